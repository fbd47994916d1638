/*
 * Builds the reader's overlay menu inside a FrameLayout root: a top bar and a bottom toolbar whose
 * buttons forward clicks to a ReaderMenuListener, plus a popup slot stacked above the toolbar. The
 * activity drives it. showMenu and hideMenu toggle the bars. showPopup and dismissPopup swap a
 * single content view into the slot and remember which toolbar button opened it. The set methods
 * relabel the toggling buttons after the activity changes state, and page state is read from the
 * activity's gallery and bookmark manager.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.solraren.client.R;

/**
 * PDF阅读的菜单：顶部为目录、书签、退出，底部为进度、亮度、日夜间、裁边、放大、横竖屏；
 * 底栏上方显示进度或亮度弹出框。点击通过ReaderMenuListener交给阅读界面。
 */
public class PDFReaderMenu {

	private final Context context;

	private final PDFMainActivity activity;

	private final ReaderMenuListener listener;

	private final LinearLayout topBar;

	private final LinearLayout bottomBar;

	private final FrameLayout popupLayout;

	private final ToggleButton bookmarkButton;

	private Button dayModeButton;

	private Button zoomButton;

	private Button orientationButton;

	/**
	 * Set by showPopup and reset to null by dismissPopup, so getActiveButton reports which
	 * button's popup is up, or null when none is.
	 */
	private ChapterLoadResult activeButton;

	/**
	 * 菜单加在root(FrameLayout)上，开始时隐藏
	 */
	public PDFReaderMenu(PDFMainActivity activity, ViewGroup root, ReaderMenuListener listener) {
		this.context = activity;
		this.activity = activity;
		this.listener = listener;

		topBar = new LinearLayout(context);
		topBar.setBackgroundColor(0xEE222222);
		addMenuButton(topBar, R.string.pdf_menu_catalog, ChapterLoadResult.CHAPTERANDBOOKMARK);
		bookmarkButton = new ToggleButton(context);
		bookmarkButton.setTextOn(context.getString(R.string.pdf_menu_bookmark_remove));
		bookmarkButton.setTextOff(context.getString(R.string.pdf_menu_bookmark));
		bookmarkButton.setChecked(false);
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ToggleButton flips its checked state before onClick runs, so the flag passed is
				// the new state: true right after the user checks it on a page that had no
				// bookmark.
				PDFReaderMenu.this.listener.onMenuButtonClick(ChapterLoadResult.ADDBOOKMARK, bookmarkButton.isChecked());
			}
		});
		topBar.addView(bookmarkButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		addMenuButton(topBar, R.string.pdf_menu_exit, ChapterLoadResult.LEAVEREADERPAGE);

		bottomBar = new LinearLayout(context);
		bottomBar.setBackgroundColor(0xEE222222);
		addToolbarButton(R.string.pdf_menu_progress, ChapterLoadResult.PROGRESSBUTTON);
		addToolbarButton(R.string.pdf_menu_bright, ChapterLoadResult.BRIGHTBUTTON);
		dayModeButton = addToolbarButton(R.string.pdf_menu_night, ChapterLoadResult.DAYMODEBUTTON);
		addToolbarButton(R.string.pdf_menu_crop, ChapterLoadResult.CUTTINGBUTTON);
		zoomButton = addToolbarButton(R.string.pdf_menu_zoom, ChapterLoadResult.ZOOMBUTTON);
		orientationButton = addToolbarButton(R.string.pdf_menu_landscape, ChapterLoadResult.ORIENTATIONBUTTON);

		popupLayout = new FrameLayout(context);

		// The popup slot and the toolbar share one vertical container anchored to the bottom, so a
		// popup always appears directly above the toolbar.
		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.addView(popupLayout);
		bottom.addView(bottomBar);
		root.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		root.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// Everything starts hidden; the bottom container itself stays visible but takes no space
		// while both of its children are GONE.
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		popupLayout.setVisibility(View.GONE);
	}

	private void addMenuButton(LinearLayout bar, int textResId, final ChapterLoadResult item) {
		Button button = new Button(context);
		button.setText(textResId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMenuButtonClick(item, false);
			}
		});
		// Width 0 with weight 1 makes every button in a bar share the width equally.
		bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
	}

	/**
	 * Unlike addMenuButton, this returns the button so the constructor can keep the ones whose
	 * labels change later.
	 */
	private Button addToolbarButton(int textResId, final ChapterLoadResult button) {
		Button view = new Button(context);
		view.setText(textResId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onToolbarButtonClick(button);
			}
		});
		bottomBar.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		return view;
	}

	/**
	 * 显示菜单，书签按钮显示当前页是否已有书签
	 */
	public void showMenu(MotionEvent event) {
		activity.onMenuShow();
		// The checked state is read from the gallery's selected position each time, so the toggle
		// matches whatever page is current when the menu opens.
		bookmarkButton.setChecked(activity.bookmarkManager.hasBookmark(activity.gallery.getSelectedItemPosition()));
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
	}

	public void hideMenu() {
		// The popup is dismissed first so it cannot stay on screen above a hidden toolbar.
		dismissPopup();
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		// Only the bottom bar is checked, since showMenu and hideMenu always change both bars
		// together.
		return bottomBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * 在底栏上方显示弹出框，button为打开它的按钮
	 */
	public void showPopup(View content, ChapterLoadResult button) {
		popupLayout.removeAllViews();
		// A View can have only one parent, and addView throws if the content is still attached
		// elsewhere, so it is detached first; this lets the same view be reused between popups.
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		popupLayout.addView(content);
		popupLayout.setVisibility(View.VISIBLE);
		activeButton = button;
	}

	public void dismissPopup() {
		popupLayout.removeAllViews();
		popupLayout.setVisibility(View.GONE);
		activeButton = null;
	}

	public boolean isPopupShowing() {
		return popupLayout.getVisibility() == View.VISIBLE;
	}

	public ChapterLoadResult getActiveButton() {
		return activeButton;
	}

	/**
	 * 如同点击了底栏的按钮
	 */
	public void performAction(ChapterLoadResult button) {
		// Goes to onToolbarButtonClick exactly as a tap would, so code can open a popup without a
		// touch.
		listener.onToolbarButtonClick(button);
	}

	/**
	 * 按当前页启用或停用进度弹出框中的上一页、下一页按钮
	 */
	public void updatePageButtons() {
		// Does nothing while the activity's progressView is null.
		if (activity.progressView != null) {
			int position = activity.gallery.getSelectedItemPosition();
			// Example: with 10 pages, position 0 disables only previous, position 9 disables only
			// next, and a single page disables both.
			activity.progressView.setPageButtonsEnabled(position > 0, position < activity.gallery.getCount() - 1);
		}
	}

	public void setDayMode(boolean dayMode) {
		// The label names the mode a tap switches to: in day mode the button reads night.
		dayModeButton.setText(dayMode ? R.string.pdf_menu_night : R.string.pdf_menu_day);
	}

	public void setZoomed(boolean zoomed) {
		// Same pattern as setDayMode: the label offers the opposite of the current state.
		zoomButton.setText(zoomed ? R.string.pdf_menu_zoom_reset : R.string.pdf_menu_zoom);
	}

	public void setLandscape(boolean landscape) {
		orientationButton.setText(landscape ? R.string.pdf_menu_portrait : R.string.pdf_menu_landscape);
	}
}
