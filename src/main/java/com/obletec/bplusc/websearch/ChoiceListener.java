/*
 * Callback that SearchChoiceView calls with the tag of the search-type button that was pressed.
 */
package com.obletec.bplusc.websearch;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * 选择类型监听器
 */
public interface ChoiceListener {
	
	public void onChoiceSelected(ChapterLoadResult choiceResult);
	
}
