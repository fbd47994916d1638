/*
 * Maps a tapped timer button's ChapterLoadResult tag to the matching duration field of
 * SleepTimerView and asks RadioFMService to start that timer. SleepTimerView.init sets the tags.
 * Any other enum value falls through with a duration of 0, which is still passed on together with
 * the tag.
 */
package com.obletec.bplusc.reader.fm;

import android.view.View;

import com.obletec.bplusc.reader.ChapterLoadResult;

class SleepTimerClickListener implements View.OnClickListener {
	final SleepTimerView timerView;
	
	SleepTimerClickListener(SleepTimerView timerView) {
		this.timerView = timerView;
	}
	
	public void onClick(View view) {
		ChapterLoadResult time = (ChapterLoadResult) view.getTag();
		long duration = 0;
		switch (time) {
		case TIMER10:
			duration = timerView.duration10Millis;
			break;
		case TIMER20:
			duration = timerView.duration20Millis;
			break;
		case TIMER30:
			duration = timerView.duration30Millis;
			break;
		case TIMER60:
			duration = timerView.duration60Millis;
			break;
		case TIMER90:
			duration = timerView.duration90Millis;
			break;
		case TIMER120:
			duration = timerView.duration120Millis;
			break;	
		default:
			break;
		}
		
		RadioFMService.getInstance().setTimer((ChapterLoadResult) view.getTag(), duration);
	}
}
