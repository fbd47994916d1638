/*
 * Flips the owner's checkbox on each click, so a tap on the attached view acts like a tap on the
 * checkbox itself.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class CheckBoxToggleListener implements View.OnClickListener {
	final LocalLoginUtil owner;
	
	CheckBoxToggleListener(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if(owner.checkBox.isChecked()){
			owner.checkBox.setChecked(false);
		}else {
			owner.checkBox.setChecked(true);
		}
	}
}
