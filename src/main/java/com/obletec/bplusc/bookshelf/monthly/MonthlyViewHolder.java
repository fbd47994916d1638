/*
 * Holds the row view MonthlyAdapter created, stored as that view's tag.
 */
package com.obletec.bplusc.bookshelf.monthly;

import android.view.View;

class MonthlyViewHolder {
	final MonthlyAdapter adapter;
	View itemView;
	
	MonthlyViewHolder(MonthlyAdapter adapter) {
		this.adapter = adapter;
	}
}
