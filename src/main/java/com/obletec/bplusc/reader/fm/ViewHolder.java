/*
 * Holds a program row's layout and name view, cached in the row tag by ProgramListAdapter.
 */
package com.obletec.bplusc.reader.fm;

import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
	final ProgramListAdapter adapter;
	public LinearLayout itemLayout;
	public TextView nameView;
	
	public ViewHolder(ProgramListAdapter adapter) {
		this.adapter = adapter;
	}
}
