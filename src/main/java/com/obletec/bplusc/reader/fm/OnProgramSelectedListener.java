/*
 * Callback that receives the RadioInfo of a program picked for playback.
 */
package com.obletec.bplusc.reader.fm;

import com.obletec.bplusc.daoframework.RadioInfo;

public interface OnProgramSelectedListener {
	public void onProgramSelected(RadioInfo radioInfo);
}
