/*
 * Wraps a ListView of FM programs in an inflated layout and ties it to ProgramListAdapter and
 * ProgramItemClickListener. setPrograms feeds the adapter and reports the current program to the
 * activity. selectProgram, through scrollToProgram, attaches the adapter, scrolls the matching
 * program into position and marks it current. setListWidth must be called before scrolling for the
 * offset to mean anything. release drops every reference.
 */
package com.obletec.bplusc.reader.fm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.solraren.client.R;

import java.util.List;

public class ProgramListView extends LinearLayout {
	/**
	 * Package-visible so ProgramItemClickListener can read it.
	 */
	Context context = null;
	private LayoutInflater inflater;
	private ListView listView;
	private ProgramListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private List programs;
	private int listWidth;
	
	public ProgramListView(Context context) {
		super(context);
		this.context = context;
		// Created before init because init installs it on the list view; in the reverse order the
		// list view would receive a null listener.
		itemClickListener = new ProgramItemClickListener(this);
		init();
	}
	
	private void init() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listening_fm_program_list, this);
		
		findViewById(R.id.fm_del_button).setVisibility(View.GONE);
		findViewById(R.id.blank_view).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.fm_program_listview);
		// A transparent selector hides the default pressed highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setOnItemClickListener(itemClickListener);
			
		if (adapter == null) {
			adapter = new ProgramListAdapter(context);
		}
	}
	
	public void selectProgram(String coverId) {
		scrollToProgram(coverId);
	}
		
	public void setPrograms(List programs, boolean isNotifyService) {	
		if (programs != null) {
			adapter.setPrograms(programs);
			adapter.notifyDataSetChanged();
			RadioInfo currentProgram = ScheduleHelper.getInstance().findCurrentProgram(programs);
			// Unless the caller is notifying the service, the program that findCurrentProgram
			// returns is pushed to the activity's selection listener.
			if (!isNotifyService) {
				RadioFMActivity.getInstance().getProgramSelectedListener().onProgramSelected(currentProgram);
			}
			
			// Stored only after the adapter receives it, so scrollToProgram searches the same data
			// the rows show.
			this.programs = programs;
		}
	}	
	
	private void scrollToProgram(String programId) {
		if (programs == null || adapter == null || listView == null || programId == null) {
			return;
		}
		
		int index = 0;
		// The index counts header rows too, so it matches adapter positions.
		for (RadioInfo programInfo : (List<RadioInfo>) programs) {
			if (programId.equals(programInfo.getCover())) {
				listView.setAdapter(adapter);
				// Places the item's centre at half of listWidth. For example, listWidth 800 and an
				// item height of 60 give a top of 400 - 30 = 370 pixels.
				int top = (int) (listWidth / 2 - context.getResources()
						.getDimension(R.dimen.radio_program_item_height) / 2);
				listView.setSelectionFromTop(index, top);
				adapter.setCurrentProgramId(programId);
				adapter.notifyDataSetChanged();
				break;
			}
			index++;
		}		
	}
	
	/**
	 * Nulls listView and adapter, so neither setPrograms nor a second release may follow; both
	 * dereference them without a check.
	 */
	public void release() {
		listView.destroyDrawingCache();
		listView = null;
		
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		
		programs = null;	
		inflater = null;
		context = null;
	}
	
	public void setListWidth(int width) {
		listWidth = width;
	}
}
