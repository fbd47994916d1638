/*
 * Lists the recently played radio programs and lets the user replay or clear them. The constructor
 * inflates the layout, hooks the clear button to a confirmation dialog, routes row taps to
 * RadioFMActivity's program-selected listener, and then fills the list once through refresh.
 * refresh reloads RadioStore and swaps a fresh, reversed list into the adapter. release detaches
 * the adapter and drops the context; after it, refresh does nothing, so release must be the last
 * call.
 */
package com.obletec.bplusc.reader.fm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.book.RadioStore;
import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The second page of the radio screen: the programs listened to lately (RadioStore), newest
 * first. A tap plays a program again; the clear button empties the list after a confirmation.
 */
public class ListenBookView extends LinearLayout {
	Context context;
	RecentProgramAdapter programAdapter;
	private ListView listView;

	public ListenBookView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.listening_fm_program_list, this);
		// Nothing in this class shows the blank view again, so it stays hidden even when the list
		// is empty.
		findViewById(R.id.blank_view).setVisibility(View.GONE);
		findViewById(R.id.fm_del_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showClearDialog();
			}
		});
		programAdapter = new RecentProgramAdapter();
		listView = (ListView) findViewById(R.id.fm_program_listview);
		// A fully transparent selector, so a pressed row gets no highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setAdapter(programAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The activity instance is null once it has been destroyed, and a tap is then
				// ignored instead of throwing.
				if (RadioFMActivity.getInstance() != null) {
					RadioFMActivity.getInstance().getProgramSelectedListener()
							.onProgramSelected((RadioInfo) programAdapter.getItem(position));
				}
			}
		});
		refresh();
	}

	private void showClearDialog() {
		ReaderDialog dialog = new ReaderDialog(context, 0, 2);
		dialog.setMessageText(R.string.radio_fm_clear_history_confirm)
				.setPositiveButton(R.string.button_confirm, new TogglePlayListener(this, true, dialog))
				.setNegativeButton(R.string.button_cancel, new PopupDismissListener(this, dialog));
		dialog.show();
	}

	/**
	 * Reloads the list from RadioStore.
	 */
	public void refresh() {
		// The adapter is null after release. The constructor creates the adapter before it calls
		// refresh, so that first call always fills the list.
		if (programAdapter == null) {
			return;
		}
		List programs = RadioStore.getInstance().loadAll();
		ArrayList<RadioInfo> newestFirst = new ArrayList<RadioInfo>();
		// Inserting each element at index 0 reverses the order: loadAll giving [A, B, C] yields
		// [C, B, A]. Every element must be a RadioInfo, or the cast throws ClassCastException.
		for (Object program : programs) {
			newestFirst.add(0, (RadioInfo) program);
		}
		// The adapter gets a whole new list rather than an edited one, so it never sees a
		// half-built list before notifyDataSetChanged.
		programAdapter.programs = newestFirst;
		programAdapter.notifyDataSetChanged();
	}

	public void release() {
		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}
		programAdapter = null;
		context = null;
	}

	/**
	 * The recent programs; the current program is the one the radio plays.
	 */
	class RecentProgramAdapter extends BaseAdapter {
		List<RadioInfo> programs = new ArrayList<RadioInfo>();

		/**
		 * Asks the running RadioFMService for its program, and returns null when no service
		 * instance exists.
		 */
		RadioInfo getCurrentProgram() {
			return RadioFMService.getInstance() == null ? null : RadioFMService.getInstance().getCurrentProgram();
		}

		public int getCount() {
			return programs.size();
		}

		public Object getItem(int position) {
			return programs.get(position);
		}

		public long getItemId(int position) {
			// The id is only the position, so it points at a different program after a refresh
			// changes the order.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView offers one. Otherwise it inflates without a
			// parent, using the context that release clears.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listening_fm_program_item, null);
			}
			RadioInfo program = programs.get(position);
			TextView nameView = (TextView) convertView.findViewById(R.id.fm_program_name);
			// Name and title are joined with one space; a null part is printed as "null" by string
			// concatenation.
			nameView.setText(program.getName() + " " + program.getTitle());
			// Every row gets the same replay colour, whether or not it is the program now playing.
			nameView.setTextColor(getResources().getColor(R.color.radio_replay_program_color));
			return convertView;
		}
	}
}
