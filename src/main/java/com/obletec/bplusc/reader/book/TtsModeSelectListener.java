/*
 * Callback interface that TTSModeSelectView calls with the mode of the clicked button.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * Choice made in TTSModeSelectView: DEFAULTTTS (speech) or HQTTS (listen-book).
 */
interface TtsModeSelectListener {

    void onTtsModeSelected(ChapterLoadResult mode);
}
