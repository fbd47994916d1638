/*
 * A clickable text span that closes the current no-context alert and opens a system settings
 * screen. It is drawn in the link colour and without an underline.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.login.NoContextAlertDialog;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.solraren.client.R;

public class OfflineSettingsSpan extends ClickableSpan{

	private Context context;
	public OfflineSettingsSpan(Context context) {
		this.context = context;
	}
	@Override
	public void onClick(View widget) {
		NoContextAlertDialog.dismissCurrent();
		// The target is chosen by the id of the view holding the text. The offline text view opens
		// airplane-mode settings, and any other view opens wireless settings.
		if (widget.getId() == R.id.alert_offline_text) {
			Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			context.startActivity(intent);
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ColorUtil.getColor(R.color.offline_dns_dialog_link_color));
		ds.setUnderlineText(false);
	}
}
