/*
 * Shows the books of one folder in a popup over the bookshelf. The constructor reads the folder id
 * and name from the intent and builds the view, and a BookShelfView backed by a
 * FolderBookListProvider fills the list. Closing runs exit animations first.
 * DismissAnimationListener then broadcasts a shelf refresh, clears view references and posts
 * DismissRunnable, which dismisses the window and resets the dismissing flag.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

public class LocalFolderPopupWindow extends BasePopupWindow{

    private LinearLayout listLayout;
	TextView titleView;

    private String folderName;
	String folderId;
	BookShelfView folderAdapter;
	
	/**
	 * Field initializers run before the constructor body, so this listener and adapterCallback
	 * already exist when initView uses them.
	 */
	View.OnClickListener shadowClickListener = new DismissClickListener(this);
	
	
	TextView shadowTop;
	TextView shadowBottom; 
	
	/**
	 * This is set while a close is in progress, so repeated taps cannot start a second exit
	 * animation. DismissRunnable resets it, and so does a failure.
	 */
	boolean dismissing;
	
	BookItemListener adapterCallback = new ShelfItemCallback(this);
	
	public LocalFolderPopupWindow(Context context, Intent intent) {
		super(context);
		// Arguments must be read before initView, which sets folderName as the title and builds
		// the list provider that reads folderId.
		readArguments(intent);
		initView();
	}
	
	private void readArguments(Intent folderInfo) {
		folderId = folderInfo.getStringExtra("FolderID");
		folderName = folderInfo.getStringExtra("FolderName");
	}
	
	private void initView() {
		RelativeLayout content = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.bookshelf_popwindow_detail, null);
		shadowTop = (TextView) content.findViewById(R.id.popupwindow_shadow1);
		shadowBottom = (TextView) content.findViewById(R.id.popupwindow_shadow2);
		listLayout = (LinearLayout) content.findViewById(R.id.popupwindow_layout);
		
		titleView = (TextView) content.findViewById(R.id.popupwindow_name);

		shadowBottom.setOnClickListener(shadowClickListener);

		titleView.setText(folderName);
		
		setContentView(content);
		
		folderAdapter = new BookShelfView((CMActivity) context, new FolderBookListProvider(this), null, adapterCallback, true);
		folderAdapter.attachTo(listLayout);
	}
	
	public void refreshList() {
		folderAdapter.reload();
	}
	
	@Override
    public void show() {
    	// Gravity 0 with offset 0,0 places the window at the top-left. The context must be a
    	// LocalMainActivity, or the cast fails.
    	this.showAtLocation(((LocalMainActivity) context).getBookShelfView(), 0, 0, 0);
    	
    	Animation shadowAnim = AnimationUtils.loadAnimation(context, R.anim.popupwindow_shadow_show);
		shadowTop.startAnimation(shadowAnim);
		
		final Animation listAnim = AnimationUtils.loadAnimation(context, R.anim.popupwindow_list_show);
		listLayout.startAnimation(listAnim);
    }

	@Override
	public void dismissWithAnimation() {
		if(!dismissing) {
			dismissing = true;
			try {
				final Animation shadowAnim = AnimationUtils.loadAnimation(context, R.anim.popupwindow_shadow_dismiss);
				shadowTop.startAnimation(shadowAnim);
				
				final Animation listAnim = AnimationUtils.loadAnimation(context, R.anim.popupwindow_list_dismiss);
				listLayout.startAnimation(listAnim);
				// Only the list animation gets the listener, so teardown waits for the list
				// animation and not for the shadow.
				listAnim.setAnimationListener(new DismissAnimationListener(this));
			} catch (Exception e) {
				// The flag is reset so that a later tap can try the close again.
				dismissing = false;
				
				Logger.error("dv","[LocalFolderPopupWindow] closePopupWindow Exception = " + e.toString());
			}
		}
    }
	
	final void sendRefreshBroadcast() {
		Intent i = new Intent("refresh_bookshelf_broadcast");
		context.sendBroadcast(i);
	}
}
