/*
 * Renders ProgramListView's rows, using one inflated row layout for both date headers and program
 * entries. getView inflates a row or reuses a recycled one. A RadioInfo with a non-empty schedule
 * becomes a header; any other is styled by updateItemState. Styling depends on ScheduleHelper
 * checks and on currentProgramId, which ProgramListView sets before calling notifyDataSetChanged.
 */
package com.obletec.bplusc.reader.fm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.solraren.client.R;

import java.util.List;

public class ProgramListAdapter extends BaseAdapter {
	private Context context;
	private List programs;
	private String currentProgramId;
	
	/**
	 * Drops the list and the context so the adapter holds no references; getCount then returns 0,
	 * so no rows are requested.
	 */
	public void clear() {
		if (programs != null) {
			programs = null;
		}
		
		context = null;
	}
	
	public ProgramListAdapter(Context context) {
		this.context = context;
	}
	
	public void setPrograms(List programs) {
		this.programs = programs;
	}

	@Override
	public int getCount() {
		return programs == null ? 0 : programs.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list set, an empty string is returned instead of a RadioInfo.
		return programs == null ? "" : programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions; BaseAdapter reports ids as unstable by default.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder(this);
		
		// A row is inflated only when no recycled view is offered. Its child views are looked up
		// once and cached in the tag, so reused rows skip findViewById.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.listening_fm_program_item, null);
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.raido_fm_item_);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.fm_program_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (programs != null && programs.size() > 0) {
			// header
			String schedule = ((RadioInfo) programs.get(position)).getSchedule();
			if (!"".equals(schedule)) {
				// A header clears any background that a recycled program row may have left on the
				// view.
				viewHolder.itemLayout.setBackgroundDrawable(null);
				showDateHeader(viewHolder, schedule);
			} else {
				updateItemState(position, viewHolder);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Chooses the row style in priority order: current program, then playable, then unplayable. A
	 * row whose category fails isWeekdayMatch gets the unplayable style even if it is the current
	 * program.
	 */
	private void updateItemState(int position, ViewHolder viewHolder) {
		if (programs != null && programs.size() > 0) {
			RadioInfo programInfo = (RadioInfo) programs.get(position);
			String name = programInfo.getUpdateTime();
			String time = programInfo.getProgram();
			String desc = programInfo.getUrl();
			boolean available = ScheduleHelper.getInstance().isWeekdayMatch(programInfo.getCategory());
			boolean playable = ScheduleHelper.getInstance().isInWrappedPeriod(name, time);
			
			if (available) {
				// Compared against getCover, the same value that ProgramListView.scrollToProgram
				// matches on.
				if (currentProgramId != null && currentProgramId.equals(programInfo.getCover())) {
					viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blocklist_item_bg));
					viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.radio_play_program_color));
				} else if (playable) {
					viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blocklist_item_bg));
					viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.radio_replay_program_color));
				} else {
					viewHolder.itemLayout.setBackgroundDrawable(null);
					viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.radio_unplay_program_color));
				}
			} else {
				viewHolder.itemLayout.setBackgroundDrawable(null);
				viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.radio_unplay_program_color));
			}
			
			// The label is getUpdateTime and getUrl joined by one space.
			viewHolder.nameView.setText(name + " " + desc);
		}
	}

	private void showDateHeader(ViewHolder viewHolder, String schedule) {
		// A schedule of "0" selects the today label; every other non-empty value selects the
		// tomorrow label.
		if (schedule.equals("0")) {
			viewHolder.nameView.setText(context.getResources().getString(R.string.radio_fm_today_programs));
		} else {
			viewHolder.nameView.setText(context.getResources().getString(R.string.radio_fm_tomorrow_rogarams));
		}
		
		viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.radio_unplay_program_color));
	}
	
	/**
	 * Takes effect only on the next redraw, so callers follow it with notifyDataSetChanged.
	 */
	public void setCurrentProgramId(String programId) {
		currentProgramId = programId;
	}

}
