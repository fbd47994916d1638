/*
 * Callback contract between the radio screen and its controller, covering control clicks and
 * toggles, program and title changes, loaded program lists, timer settings, loading state and
 * messages. ControlClickListener calls onControlClicked and onControlToggled.
 */
package com.obletec.bplusc.reader.fm;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.reader.ChapterLoadResult;

import java.util.List;

public interface RadioFMListener {

	void onProgramChanged(RadioInfo info);

	void onTimerSet(ChapterLoadResult chapterloadresult, long l);

	void onControlClicked(ListenControl listencontrol);

	void onControlStateChanged(ListenControl listencontrol, boolean flag);

	void onTitleChanged(String s1);

	void onProgramsLoaded(List<RadioInfo> list, boolean flag);

	void onFavoriteChanged(boolean flag);

	void onControlToggled(ListenControl listencontrol, boolean flag);

	void onListNameChanged(String s1);

	void onLoading(boolean loading);

	void onMessage(String message);

}
