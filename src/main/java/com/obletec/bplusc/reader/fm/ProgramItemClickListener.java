/*
 * Handles taps on program rows and passes on only the rows that qualify. A row must have an empty
 * schedule, since ProgramListAdapter draws a non-empty schedule as a date header. Its category
 * must pass ScheduleHelper.isWeekdayMatch, its getProgram value must be non-empty, and the pair of
 * getUpdateTime and getProgram must pass isInWrappedPeriod. When all of these hold and there is no
 * network, a short toast is shown; otherwise the hosting activity's selection listener receives
 * the program.
 */
package com.obletec.bplusc.reader.fm;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.util.DeviceInfo;

class ProgramItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The owning list view, kept so its context can be used for the toast and the activity cast.
	 */
	final ProgramListView programList;
	
	ProgramItemClickListener(ProgramListView programList) {
		this.programList = programList;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {			
		RadioInfo programInfo = (RadioInfo) parent.getItemAtPosition(position);
		
		String schedule = programInfo.getSchedule();
		if (!"".equals(schedule)) {
			return;
		}

		String weekday = programInfo.getCategory();
		boolean available = ScheduleHelper.getInstance().isWeekdayMatch(weekday);
		if (!available) {
			return;
		}
		
		String name = programInfo.getUpdateTime();
		String time = programInfo.getProgram();
		if (!TextUtils.isEmpty(time)) {
			if (ScheduleHelper.getInstance().isInWrappedPeriod(name, time)) {
				boolean networkAvalible = NetworkState.getInstance().isNetworkAvailable();
				if (!networkAvalible) {
					Toast.makeText(programList.context, DeviceInfo
							.getText(""), Toast.LENGTH_SHORT).show();
				} else {
					// The context is cast to RadioFMActivity, so ProgramListView must be created
					// with that activity as its context.
					if (programList.context != null) {
						((RadioFMActivity) programList.context).getProgramSelectedListener().onProgramSelected(programInfo);
					}
				}
			}
		}		
	}	
};
