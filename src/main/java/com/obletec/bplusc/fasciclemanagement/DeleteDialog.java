/*
 * Two-step delete confirmation. The first dialog spans the screen width with an inflated layout.
 * Clicking its delete row runs DeleteClickListener, which dismisses it and calls
 * showDownloadingDialog to open a ConfirmDialog. That ConfirmDialog is given a DeleteRunnable
 * through setOnConfirm, and the runnable calls onDelete on the DeleteListener held in callback.
 * Both dialogs close on an outside touch, and BackKeyListener consumes the search key. release
 * sets the context, the callback and the layout to null, and showDownloadingDialog and
 * DeleteRunnable both read those fields, so release belongs after the delete flow has ended.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ConfirmDialog;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.EventTracker;
import com.solraren.client.R;

/**
 * 删除确认窗口
 * */
public class DeleteDialog extends AlertDialog {
	/**
	 * Created in each constructor and attached to the delete row in initContent.
	 */
	protected View.OnClickListener deleteClickListener;

	/**
	 * Package-private so that DeleteRunnable can reach the listener when the user confirms.
	 */
	DeleteListener callback;
	private LinearLayout layout;
	private Context context;

	public DeleteDialog(Context context, BookInfo book, DeleteListener listener) {
		super(context);
		this.deleteClickListener = new DeleteClickListener(this);
		this.context = context;
		this.callback = listener;
	}

	public DeleteDialog(Context context, DeleteListener listener) {
		super(context);
		this.deleteClickListener = new DeleteClickListener(this);
		this.context = context;
		this.callback = listener;
	}

	/**
	 * Dialog.onCreate runs on the first show, so the content is built only at that point and not
	 * in the constructors.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}

	private void initialize() {
		setCanceledOnTouchOutside(true);
		setKeyListener();
		initContent();
	}

	private void setKeyListener() {
		setOnKeyListener(new BackKeyListener(this));
	}

	@SuppressWarnings("deprecation")
	private void initContent() {
		// The screen width in pixels sets the content width and also selects the image scale
		// below.
		DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.local_book_delete_dialog, null);
		this.setContentView(layout, paramsLayout);
		TextView textView = (TextView) layout.findViewById(R.id.delete);
		textView.setTextColor(ColorUtil.getColor(R.color.black));
		textView.setPadding(0, 0, 0, 0);
		ImageView imageView = (ImageView) layout.findViewById(R.id.image);
		Drawable drawable = ColorUtil.getDrawable(R.drawable.delete_image);

		// Image scale by screen width: up to 320 px gives half size, below 720 gives two thirds,
		// above 800 gives one and a half, and 720 to 800 keeps the drawable's own size. For
		// example, a 480 px screen and a 90 px tall drawable give 90 * 2 / 3 = 60 px. The
		// multiplication comes before the division so that the integer math keeps the fraction.
		if (displayMetrics.widthPixels <= 320) {
			// paramsLayout is the same object that was passed to setContentView above, and its
			// size is overwritten here for the image.
			paramsLayout.height = drawable.getIntrinsicHeight() / 2;
			paramsLayout.width = drawable.getIntrinsicWidth() / 2;
			imageView.setLayoutParams(paramsLayout);
		} else if (displayMetrics.widthPixels < 720) {
			paramsLayout.height = drawable.getIntrinsicHeight() * 2 / 3;
			paramsLayout.width = drawable.getIntrinsicWidth() * 2 / 3;
			imageView.setLayoutParams(paramsLayout);
		} else if (displayMetrics.widthPixels > 800) {
			paramsLayout.height = drawable.getIntrinsicHeight() * 3 / 2;
			paramsLayout.width = drawable.getIntrinsicWidth() * 3 / 2;
			imageView.setLayoutParams(paramsLayout);
		} else {
			paramsLayout.height = drawable.getIntrinsicHeight();
			paramsLayout.width = drawable.getIntrinsicWidth();
			imageView.setLayoutParams(paramsLayout);
		}
		LinearLayout local_book_delete_b_linearlayout = (LinearLayout) layout.findViewById(R.id.delete_linearlayout);
		local_book_delete_b_linearlayout.setOnClickListener(deleteClickListener);
	}

	/**
	 * Builds the second dialog from bookitem_delete_dialog with the delete_current_downloading
	 * text. Confirming it runs DeleteRunnable, which in turn calls callback.onDelete.
	 */
	final void showDownloadingDialog() {
		View view = LayoutInflater.from(this.context).inflate(R.layout.bookitem_delete_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.DialogText);
		textView.setTextColor(ColorUtil.getColor(R.color.black));
		textView.setText(this.context.getString(R.string.delete_current_downloading));
		ConfirmDialog confirmDialog = new ConfirmDialog(this.context, view).setOnConfirm(new DeleteRunnable(this));
		confirmDialog.getDialog().setCanceledOnTouchOutside(true);
		confirmDialog.show();
	}

	/**
	 * Sends the event through the shared EventTracker, using this dialog's context.
	 */
	final void logEvent(String event, String value) {
		EventTracker.getInstance().onEvent(this.context, event, value);
	}

	/**
	 * Clears the layout's children and drops the references. After this, the context and callback
	 * are null, so the dialog should not be shown or confirmed again.
	 */
	public void release(){
		this.context = null;
		this.callback = null;
		if(this.layout!=null){
			this.layout.removeAllViews();
			this.layout = null;
		}
		
	}
}
