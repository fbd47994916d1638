/*
 * Popup showing the monthly list under the title taken from the intent. The constructor reads the
 * title, then builds a MonthlyAdapter ListView inside the inflated layout, with dividers chosen by
 * grid or list mode. showPopupWindow anchors it over the shelf view with show animations.
 * closePopupWindow animates out, or dismisses at once when shouldAnimate is false, and the
 * dismissing flag blocks repeat closes.
 */
package com.obletec.bplusc.bookshelf.monthly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.BasePopupWindow;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

public class MonthlyPopupWindow extends BasePopupWindow {
	
	private String title;
	private TextView shadowTop;
	private TextView shadowBottom;
	private LinearLayout listContainer;
	private TextView nameView;
	private View.OnClickListener closeListener = new MonthlyPopupClickListener(this);
	/**
	 * Static, so it applies to every instance. When false, the next close skips the animations and
	 * sets it back to true.
	 */
	public static boolean shouldAnimate = true;
	public boolean dismissing;
	
	public MonthlyPopupWindow(Context context, Intent intent) {
		super(context);
		
		// The title must be read before initView, which writes it into nameView.
		readTitleFromIntent(intent);
		initView();
	}
	
	private void readTitleFromIntent(Intent intent) {
		this.title = intent.getStringExtra("title");
	}
		
	private void initView() {
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.bookshelf_popwindow_detail, null);
		
		shadowTop = (TextView) layout.findViewById(R.id.popupwindow_shadow1);
		shadowBottom = (TextView) layout.findViewById(R.id.popupwindow_shadow2);
		listContainer = (LinearLayout)layout.findViewById(R.id.popupwindow_layout);
		nameView = (TextView)layout.findViewById(R.id.popupwindow_name);
		
		shadowBottom.setOnClickListener(closeListener);
		nameView.setText(title);
		
		ListView listView = new ListView(context);
		listView.setHeaderDividersEnabled(false);
		listView.setBackgroundResource(R.color.white);
		listView.setCacheColorHint(0);
		listView.setVerticalScrollBarEnabled(false);
		
		MonthlyAdapter adapter = new MonthlyAdapter(context);
		listView.setAdapter(adapter);
		
		// Grid mode uses white dividers and a top margin of the same height; list mode uses the
		// list-mode divider drawable and height.
		if (AppConfig.isGridMode()) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) context.getResources().getDimension(R.dimen.local_listview_dividerHeight);
			listView.setDivider(new ColorDrawable(Color.WHITE));
			listView.setDividerHeight((int) context.getResources().getDimension(R.dimen.local_listview_dividerHeight));
			listContainer.addView(listView, params);
		}
		else {
			listView.setDivider(context.getResources().getDrawable(R.drawable.recently_read_list_divider));
			listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.local_listview_dividerHeight_listMode));
			listContainer.addView(listView);
		}
		
		this.setContentView(layout);
	}
	
	@Override
	public void showPopupWindow() {
		// The context must be a LocalMainActivity, whose shelf view anchors the popup at 0, 0.
		this.showAtLocation(((LocalMainActivity)context).getBookShelfView(), Gravity.NO_GRAVITY, 0, 0);
		
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.popupwindow_shadow_show);
		shadowTop.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(context, R.anim.popupwindow_list_show);
		listContainer.startAnimation(animation);
	}

	@Override
	public void closePopupWindow() {
		if (dismissing) {
			return;
		}
		
		dismissing = true;
		// dismiss is not called on the animated path; dismissing stays true, so repeat taps return
		// early until it is cleared.
		if (shouldAnimate) {
			try {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.popupwindow_shadow_dismiss);
				shadowTop.startAnimation(animation);
				animation = AnimationUtils.loadAnimation(context, R.anim.popupwindow_list_dismiss);
				listContainer.startAnimation(animation);
				animation.setAnimationListener(new MonthlyPopupAnimationListener(this));
			} catch (Exception e) {
				dismissing = false;
				Logger.error("xr", "[MonthlyPopupWindow] closePopupWindow Exception = " + e.toString());
			}
		}
		else {
			dismiss();
			shouldAnimate = true;
			dismissing = false;
		}
	}
}
