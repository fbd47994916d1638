/*
 * Click handler that first dismisses the given ReaderDialog and then opens the system
 * developer-options screen from the activity.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DevSettingsClickListener implements View.OnClickListener
{
	final LocalMainActivity activity;
	final ReaderDialog dialog;

	DevSettingsClickListener(LocalMainActivity localMainActivity, ReaderDialog dialog)
	{
		this.activity = localMainActivity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		this.dialog.dismiss();
		// The action string is the platform value behind
		// Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS.
		this.activity
				.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
	}
}
