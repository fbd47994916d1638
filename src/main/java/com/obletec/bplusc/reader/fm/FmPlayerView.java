/*
 * Builds the radio player screen: it inflates the layout, places a program list page and a program
 * page in a two-page pager, tags each control with its ListenControl value and gives them one
 * shared ControlClickListener. Callers push state in through setControlState, setTitle,
 * setPrograms and sendTimerEvent, while taps flow out through that listener to the activity. The
 * sleep-timer popup is built on its first showing and then reused. Each path that closes it also
 * restores the timer icon background. release nulls most child references, so later calls that use
 * those fields would throw NullPointerException.
 */
package com.obletec.bplusc.reader.fm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

public class FmPlayerView extends LinearLayout {
	public FmPlayerView(Context context1)

	{
		super(context1);
		// The listeners are built before initViews because it attaches them to the views it
		// inflates.
		pageChangeListener = new PageIndicatorListener(this);

		clickListener = new ControlClickListener(this);

		touchListener = new ViewTouchListener(this);
		// The context must be an Activity, since getVisibleWidth and computeListHeight cast it.
		context = context1;
		inflater = (LayoutInflater) context1
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
	}

	private void initViews() {

		listPage = new ProgramListView(context);
		programPage = new ListenBookView(context);
		// Index 0 is the list page and index 1 the program page; PageIndicatorListener ties these
		// indexes to the two indicator dots.
		List viewLst = new ArrayList();
		viewLst.add(listPage);
		viewLst.add(programPage);
		// Inflating with this as root attaches the layout to this view, so the findViewById calls
		// below search its children.
		View view = inflater.inflate(R.layout.listening_fm, this);

		backLayout = (RelativeLayout) view.findViewById(R.id.back_fm_layout);
		backButton = (Button) view.findViewById(R.id.go_back);
		titleText = (TextView) view.findViewById(R.id.fm_title_text);
		viewPager = (RadioViewPager) view.findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewListPagerAdapter(viewLst));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);

		pageIndicator = (LinearLayout) view.findViewById(R.id.director);

		bottomPart = (LinearLayout) view.findViewById(R.id.lastpart);
		favoriteButton = (Button) view.findViewById(R.id.favorite_image);
		favorited = false;

		prevButton = (Button) view.findViewById(R.id.prev_image);
		// Previous and next start out disabled until setControlState enables them.
		setPrevEnabled(false);

		playButton = (Button) view.findViewById(R.id.play);
		nextButton = (Button) view.findViewById(R.id.next_image);
		setNextEnabled(false);

		timerIcon = (ImageView) view.findViewById(R.id.timer_image);

		backButton.setTag(ListenControl.close);
		backLayout.setTag(ListenControl.close);
		favoriteButton.setTag(ListenControl.favor);
		prevButton.setTag(ListenControl.pre);
		playButton.setTag(ListenControl.play);
		nextButton.setTag(ListenControl.next);
		timerIcon.setTag(ListenControl.timer);

		backLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		favoriteButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		timerIcon.setOnClickListener(clickListener);

		// The list is sized to the screen height that remains once the header, indicator and
		// control bar are taken off.
		listPage.setListWidth(computeListHeight());

	}

	protected void showTimerPopup() {
		// A tap while the popup shows closes it; otherwise the popup is created if needed and
		// shown.
		if (timerPopup == null || !timerPopup.isShowing()) {
			if (timerPopup == null) {
				timerPopup = new PopupWindow(this);
				timerPopup.setWidth(getVisibleWidth());
				// The height is two thirds of the visible width, truncated: a width of 720 px
				// gives 475 px (475.2).
				timerPopup.setHeight((int) (getVisibleWidth() * 0.66D));
				timerPopup.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.listening_popup_bg_up));
				int[] location = new int[2];
				timerIcon.getLocationOnScreen(location);
				timerPanel = new SleepTimerView(context);
				timerPopup.setOutsideTouchable(true);

				// Because the popup is outside-touchable, the interceptor receives outside touches
				// and ViewTouchListener closes the popup after a delay.
				timerPopup.setTouchInterceptor(touchListener);
				timerPopup.setContentView(timerPanel);
			}
			timerIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radio_timer_icon_click));
			// The y offset raises the popup above the bottom bar by the bar's height less
			// popup_anchor_bottom_height.
			timerPopup.showAtLocation(bottomPart, 80, 0, bottomPart
					.getHeight()
					- (int) context
							.getResources()
							.getDimension(R.dimen.popup_anchor_bottom_height));
			// Only the opening path notifies the activity; a closing tap reports nothing.
			RadioFMActivity.getInstance().getListener().onControlClicked(ListenControl.timer);
		} else {
			timerIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radio_timer_background));
			timerPopup.dismiss();
		}
	}

	/**
	 * Returns false when this call closed a popup that was showing, and true when there was
	 * nothing to close.
	 */
	public boolean toggleTimerPopup() {
		boolean toggled = true;
		if (timerPopup != null && timerPopup.isShowing()) {
			timerIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radio_timer_background));
			timerPopup.dismiss();
			toggled = false;
		} else {
			toggled = true;
		}
		return toggled;
	}

	private int getVisibleWidth() {
		Rect r = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(r);
		return r.right;
	}

	public int computeListHeight() {
		int value = 0;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int alternateHeight = dm.heightPixels;
		// Screen height less the status bar and five layout dimensions; for example 1280 - 50 -
		// 400 = 830 px.
		value = alternateHeight
				- AppConfig.getStatusBarHeight()
				- getResources().getDimensionPixelSize(R.dimen.title_height)
				- getResources().getDimensionPixelSize(
						R.dimen.listening_director_margin_bottom)
				- getResources().getDimensionPixelSize(
						R.dimen.radio_director_dimen)
				- getResources().getDimensionPixelSize(
						R.dimen.listening_contorl_button_height)
				- getResources().getDimensionPixelSize(
						R.dimen.radio_listview_margin_top);
		return value;
	}

	public void setControlState(ListenControl control, boolean state) {
		if (control == ListenControl.favor) {
			setFavorite(state);
		} else if (control == ListenControl.play) {
			setPlaying(state);
		} else if (control == ListenControl.pre) {
			setPrevEnabled(state);
		} else if (control == ListenControl.next) {
			setNextEnabled(state);
		}
	}

	public void setTitle(String str) {
		if (str != null) {
			titleText.setText(str);
		}
	}

	/**
	 * ControlClickListener reads favorited to decide which state a favor tap requests.
	 */
	public void setFavorite(boolean flag) {
		if (flag) {
			favorited = true;
			favoriteButton.setBackgroundResource(R.drawable.radio_collect_icon_click);
		} else {
			favorited = false;
			favoriteButton.setBackgroundResource(R.drawable.radio_collect_background);
		}
	}

	public void setPlaying(boolean flag) {
		if (flag) {
			playButton.setBackgroundResource(R.drawable.listenbook_pause);
			if (programPage != null) {
				// The program page is refreshed every time the view switches to playing.
				programPage.refresh();
			}
		} else {
			playButton.setBackgroundResource(R.drawable.listenbook_play);
		}
	}

	private void setNextEnabled(boolean flag) {
		if (flag) {
			nextButton.setClickable(true);
			nextButton
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.listenbook_next));
		} else {
			nextButton.setClickable(false);
			nextButton
					.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.listening_book_next_disabled));
		}
	}

	private void setPrevEnabled(boolean flag) {
		if (flag) {
			prevButton.setClickable(true);
			prevButton
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.listenbook_pre));
		} else {
			prevButton.setClickable(false);
			prevButton
					.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.listening_book_prev_disable));
		}
	}

	public void setPrograms(List list, boolean flag) {
		listPage.setPrograms(list, flag);
	}

	public void setListName(String str) {
		listPage.selectProgram(str);
	}

	/**
	 * Timer updates are ignored until the popup has been opened once, because timerPanel is
	 * created there.
	 */
	public void sendTimerEvent(ChapterLoadResult result, long delay) {
		if (timerPanel != null) {
			timerPanel.setTimerLabel(result, delay);
		}
	}

	/**
	 * While the popup shows, a touch anywhere on this view only closes it and counts as consumed;
	 * child views never receive it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = true;
		if (timerPopup != null && timerPopup.isShowing()) {

			timerIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radio_timer_background));
			timerPopup.dismiss();
		} else {
			try {
				flag = super.dispatchTouchEvent(ev);
			} catch (Exception exception) {
			}
		}
		return flag;
	}

	/**
	 * Dismisses the popup, releases both pages and nulls the inflated views. context, bottomPart,
	 * timerPanel and the listeners are kept.
	 */
	public void release() {
		inflater = null;
		if (backLayout != null) {
			backLayout.destroyDrawingCache();
			backLayout = null;
		}
		if (backButton != null) {
			backButton.destroyDrawingCache();
			backButton = null;
		}
		if (titleText != null) {
			titleText.destroyDrawingCache();
			titleText = null;
		}
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager.destroyDrawingCache();
			viewPager = null;
		}
		if (pageIndicator != null) {
			pageIndicator.destroyDrawingCache();
			pageIndicator = null;
		}
		if (favoriteButton != null) {
			favoriteButton.destroyDrawingCache();
			favoriteButton = null;
		}
		if (prevButton != null) {
			prevButton.destroyDrawingCache();
			prevButton = null;
		}
		if (playButton != null) {
			playButton.destroyDrawingCache();
			playButton = null;
		}
		if (nextButton != null) {
			nextButton.destroyDrawingCache();
			nextButton = null;
		}
		if (timerIcon != null) {
			timerIcon.destroyDrawingCache();
			timerIcon = null;
		}
		if (listPage != null) {
			listPage.release();
			listPage.destroyDrawingCache();
			listPage = null;
		}
		if (programPage != null) {
			programPage.release();
			programPage.destroyDrawingCache();
			programPage = null;
		}
		if (timerPopup != null) {
			timerPopup.dismiss();
			timerPopup = null;
		}
	}

	private Context context;
	private LayoutInflater inflater;
	private RelativeLayout backLayout;
	private Button backButton;
	private TextView titleText;
	private ViewPager viewPager;
	LinearLayout pageIndicator;
	private LinearLayout bottomPart;
	private Button favoriteButton;
	boolean favorited;
	private Button prevButton;
	private Button playButton;
	private Button nextButton;
	/**
	 * Package-visible so HidePopupRunnable can reset its background when it closes the popup.
	 */
	ImageView timerIcon;
	private ProgramListView listPage;
	private ListenBookView programPage;
	private SleepTimerView timerPanel;
	/**
	 * Read directly by HidePopupRunnable; it is null before the first showTimerPopup and after
	 * release.
	 */
	public PopupWindow timerPopup;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private android.view.View.OnClickListener clickListener;
	private android.view.View.OnTouchListener touchListener;

}
