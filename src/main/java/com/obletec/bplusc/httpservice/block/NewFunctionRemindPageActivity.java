/*
 * Shows a swipeable series of guide pages held in a ViewFlipper and, when no user channel is
 * stored yet, adds an interest page with three checkboxes. onCreate decides whether to add that
 * page, onTouchEvent turns horizontal swipes into page changes, and the checkbox listener keeps
 * interestSelected and the start button style in step with getInterestSelection. startReading can
 * be reached through the button or by swiping left on the last page; it stores the chosen code as
 * the user channel, sends analytics and finishes. onDestroy recycles the page bitmaps and drops
 * the view references.
 */
package com.obletec.bplusc.httpservice.block;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.PreferenceCheckBox;
import com.obletec.bplusc.view.StartExperienceTextView;
import com.obletec.bplusc.view.ViewUtils;
import com.solraren.client.R;

public class NewFunctionRemindPageActivity extends CMActivity implements View.OnTouchListener
{

	public final String tag = "NewFunctionRemindPageActivity";

	/**
	 * Static, and so shared by every instance; onCreate sets it to true and onDestroy sets it to
	 * false.
	 */
	public static boolean active = false; // set while the activity exists
                                                                                          
	private ViewFlipper flipper; // holds the guide pages

	/**
	 * Minimum horizontal travel, in touch-event pixels, that counts as a swipe; a rightward move
	 * of 10 or less is not treated as a right swipe.
	 */
	private final int touchSlop = 10;

	/**
	 * The x position of the last ACTION_DOWN; ACTION_UP measures the swipe against it, so it only
	 * holds a meaningful value within one gesture.
	 */
	private int downX = 0;

	private RelativeLayout page1Layout;

	private RelativeLayout page2Layout;

	private RelativeLayout page3Layout;

	private PreferenceCheckBox publishingCheckBox;
	
	private PreferenceCheckBox manCheckBox;
	
	private PreferenceCheckBox womanCheckBox;
	
	StartExperienceTextView startReadingButton = null;
	
	private Button startButton;
	
	/**
	 * Set in onCreate when the stored user channel is empty; it also decides whether the start
	 * button is hidden and whether a left swipe on the last page calls startReading.
	 */
	private boolean showInterest = false; //Indicate whether to show interest customization view.
	
	/**
	 * Whether any interest is selected; checked when the "开始阅读" button is clicked.
	 */
	boolean interestSelected = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    // Must run before setContentView, because window features can't be requested once content
	    // has been added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    Analytics.onEvent(this, "intro_enterPreference");
	    
		super.onCreate(savedInstanceState);
		active = true;
		
		// An empty stored channel means no interest choice has been saved yet, so the interest
		// page is added.
		if (AppConfig.getUserChannel().equals("")) {
		    showInterest = true;
		}
		
		Logger.debug(tag, "interestSelection = " + AppConfig.getUserChannel());
		Logger.debug(tag, "showInterestSelection = " + showInterest);
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flipper = (ViewFlipper)mInflater.inflate(R.layout.new_function_remind_page, null);
		int childCount = flipper.getChildCount();
		
		if (showInterest) {
		    ScrollView interestLayout = (ScrollView)LayoutInflater.from(this).inflate(R.layout.interest_costomization_layout, null);
            // The listener runs before the ScrollView's own touch handling and passes the events
            // on to onTouchEvent, so swipes are detected on this page too.
            interestLayout.setOnTouchListener(this);
            // Inserting at index 3 requires the inflated flipper to hold at least three children;
            // otherwise addView throws IndexOutOfBoundsException.
            flipper.addView(interestLayout, 3);
            
            // Fills the checkbox fields that getInterestSelection checks for null, so without the
            // interest page they stay null.
            initInterestViews(interestLayout);
		}
		setContentView(flipper);
		// The caller receives RESULT_CANCELED unless a later setResult replaces it.
		setResult(Activity.RESULT_CANCELED);
		// Runs after setContentView because it looks up views through the activity's content.
		initViews();
	}

	/**
	 * Get the code "1" to "7" for the user's selection, or "" if nothing is selected.
	 */
	final String getInterestSelection() {
	    // The checkboxes exist only when the interest page was built, so without that page the
	    // method returns "" just as it does when nothing is checked.
	    if (publishingCheckBox != null && manCheckBox != null && womanCheckBox != null) {
	        boolean isManChecked = manCheckBox.isChecked();
	        boolean isWomanChecked = womanCheckBox.isChecked();
	        boolean isPublishChecked = publishingCheckBox.isChecked();
	        
	        String interestSelection = "";
	        
	        // Combinations are tested from most boxes to fewest, so each set maps to one code: man
	        // gives 1, woman 2, publishing 3, man plus publishing 4, woman plus publishing 5, man
	        // plus woman 6, and all three 7. For example, woman and publishing checked gives 5.
	        if (isManChecked && isWomanChecked && isPublishChecked) {
	            interestSelection = "7";
	        } else if (isManChecked && isWomanChecked) {
	            interestSelection = "6";
	        } else if (isWomanChecked && isPublishChecked) {
	            interestSelection = "5";
	        } else if (isManChecked && isPublishChecked){
	            interestSelection = "4";
	        } else if (isPublishChecked) {
	            interestSelection = "3";
	        } else if (isWomanChecked) {
	            interestSelection = "2";
	        } else if (isManChecked) {
	            interestSelection = "1";
	        } 
	        return interestSelection;
	    }
	    
	    return "";
	}
	
	/**
	 * Init views for interest management.
	 * 
	 * @param interestLayout
	 */
	private void initInterestViews(ScrollView interestLayout) {
	    publishingCheckBox = (PreferenceCheckBox) interestLayout.findViewById(R.id.radio_button_preference_publishing);
	    publishingCheckBox.initialize();
	    // All three boxes share one InterestCheckedListener, so a change to any of them recomputes
	    // the whole selection.
	    publishingCheckBox.setOnCheckedChangeListener(checkedListener);
	    
	    manCheckBox = (PreferenceCheckBox) interestLayout.findViewById(R.id.radio_button_preference_man);
	    manCheckBox.initialize();
	    manCheckBox.setOnCheckedChangeListener(checkedListener);
	    
	    womanCheckBox = (PreferenceCheckBox) interestLayout.findViewById(R.id.radio_button_preference_woman);
	    womanCheckBox.initialize();
	    womanCheckBox.setOnCheckedChangeListener(checkedListener);
	    
	    startReadingButton = (StartExperienceTextView) interestLayout.findViewById(R.id.start_reading);
	    startReadingButton.setOnClickListener(new StartReadingClickListener(this));
	    // Starts with the unselected text color, which matches interestSelected being false until
	    // a box is checked.
	    startReadingButton.setTextColor(getResources().getColor(R.color.start_reading_button_text_color));
	}
	
	/**
     * Records analytics events for the given interest selection.
     */
    protected void recordInterestSelection(String interestSelection) {
        // Nothing is recorded for an empty code, so no analytics event fires without a selection.
        if (!StringUtil.isEmpty(interestSelection)) {
            String actionString = "";
            
            // Each code from getInterestSelection maps to one event name, for example "4" to
            // intro_selectPublishBoy; the entry event intro_clickEnter is then sent after it.
            if ("1".equalsIgnoreCase(interestSelection)) {
                actionString = "intro_seclectBoy";
            }
            if ("2".equalsIgnoreCase(interestSelection)) {
                actionString = "intro_selectGirl";
            }
            if ("3".equalsIgnoreCase(interestSelection)) {
                actionString = "intro_selectPublish";
            }
            if ("4".equalsIgnoreCase(interestSelection)) {
                actionString = "intro_selectPublishBoy";
            }
            if ("5".equalsIgnoreCase(interestSelection)) {
                actionString = "intro_selectPublishGirl";
            }
            if ("6".equalsIgnoreCase(interestSelection)) {
                actionString = "intro_selectBoyGirl";
            }
            if ("7".equalsIgnoreCase(interestSelection)) {
                actionString = "intro_selectPublishBoyGirl";
            }
            
            Analytics.onEvent(this, actionString);
            Analytics.onEvent(this, "intro_clickEnter");
        }
    }
	
	private void initViews()
	{
		page1Layout = (RelativeLayout) findViewById(R.id.new_function_page_1);
		page2Layout = (RelativeLayout) findViewById(R.id.new_function_page_2);
		page3Layout = (RelativeLayout) findViewById(R.id.new_function_page_3);
		
		startButton = (Button) findViewById(R.id.start_experience);
		startButton.setOnClickListener(startClickListener);
		// Called after startButton is assigned, because it changes that button's visibility.
		updateStartButtonVisibility();
		
		try{
			Bitmap page1Bitmap = null;
			Bitmap page2Bitmap = null;
			Bitmap page3Bitmap = null;
			int screenHeight = DeviceInfo.getScreenHeight();
			// Screens under 480 px high pass 2 as the second decode argument and all others pass
			// 1, with the same value used for all three pages.
			if (screenHeight < 480) {
				page1Bitmap = BitmapLoader.decode(R.drawable.new_function_remind_page_1,
						2, true, true);
				page2Bitmap = BitmapLoader.decode(R.drawable.new_function_remind_page_2,
						2, true, true);
				page3Bitmap = BitmapLoader.decode(R.drawable.new_function_remind_page_3,
						2, true, true);
			} else {
				page1Bitmap = BitmapLoader.decode(R.drawable.new_function_remind_page_1,
						1, true, true);
				page2Bitmap = BitmapLoader.decode(R.drawable.new_function_remind_page_2,
						1, true, true);
				page3Bitmap = BitmapLoader.decode(R.drawable.new_function_remind_page_3,
						1, true, true);
			}
			ViewUtils.setBackgroundCompat(page1Layout, new BitmapDrawable(getResources(), page1Bitmap));
			ViewUtils.setBackgroundCompat(page2Layout, new BitmapDrawable(getResources(), page2Bitmap));
			ViewUtils.setBackgroundCompat(page3Layout, new BitmapDrawable(getResources(), page3Bitmap));
		}catch (OutOfMemoryError e) {
		    Logger.error("xr", "[NewFunctionRemindPageActivity] initView OutOfMemoryError");
		    // On OutOfMemoryError the error is logged and the activity finishes instead of
		    // crashing; any backgrounds set before the failure are still recycled in onDestroy.
		    finish();
		}
	}
	
	/**
	 * Show the "立即体验" button only when the interest page is not shown.
	 */
	private void updateStartButtonVisibility() {
		// With the interest page shown the start button is hidden, so leaving goes through
		// startReading instead.
		if (showInterest) {
			startButton.setVisibility(View.GONE);
		} else {
			startButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		// ACTION_UP compares its x with downX from ACTION_DOWN. A rightward move of more than
		// touchSlop goes back one page, and anything else moves forward unless the current page is
		// the last one.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int)event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// For example, down at 200 and up at 250 gives 50 > 10, a right swipe. Up at 205 gives
			// only 5 and falls to the else branch, so a tap or a short drag advances the same way
			// a left swipe does.
			if (event.getX() - downX > touchSlop) {
			    // Swipe right: go back unless on the first page.
			    if (!flipper.getCurrentView().equals(flipper.getChildAt(0))) {
			        flipper.setInAnimation(this, R.anim.in_anim_right_to_left);
	                flipper.setOutAnimation(this, R.anim.out_anim_left_to_right);
	                flipper.showPrevious();
			    } else {
			        // On the first page a right swipe returns false without passing the event to
			        // the superclass.
			        return result;
			    }
			} else {
			    int childCount = flipper.getChildCount();
			    Logger.debug(tag, "childCount = " + childCount);
                // The last page never advances. Only with the interest page shown does a left
                // swipe of more than touchSlop (for example, down at 200 and up at 150) call
                // startReading, after which break lets the superclass see the event.
                if (flipper.getCurrentView().equals(flipper.getChildAt(childCount - 1))) {
                	if (showInterest) {
                		if (downX - event.getX() > touchSlop) {
                			startReading();
	        		    }
                		break;
			        }
                    // Without the interest page, the last page swallows the gesture and returns
                    // false.
                    return result;
                }
			    flipper.setInAnimation(this, R.anim.in_anim_left_to_right);
                flipper.setOutAnimation(this, R.anim.out_anim_right_to_left);
                flipper.showNext();
			}
			break;
		default:
			break;
		}
		// Reached after a page change, on ACTION_DOWN and for other actions, so in those cases the
		// superclass's answer becomes the result.
		result = super.onTouchEvent(event);
		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Returns false without calling super, so key events (the back key included) never reach
		// the views or the activity's key callbacks, and keys can't dismiss the guide.
		return false;
	}

	/**
	 * Listener for start-experience-clicking.
	 */
	private View.OnClickListener startClickListener = new StartExperienceClickListener(this);
	
	/**
	 * Listener for preference-checked.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new InterestCheckedListener(this);

	@Override
	protected void onDestroy()
	{
		active = false;
		
		// The page layouts are still referenced after the flipper is emptied, so recycleBackground
		// can still reach their bitmaps below.
		flipper.removeAllViews();
		flipper.clearAnimation();
		flipper = null;
		
		if (page1Layout != null)
		{
			// Frees the bitmap decoded in initViews before the layout reference is dropped.
			recycleBackground(page1Layout);
			page1Layout.removeAllViews();
			page1Layout = null;
		}
		if (page2Layout != null)
		{
			recycleBackground(page2Layout);
			page2Layout.removeAllViews();
			page2Layout = null;
		}
		if (page3Layout != null)
		{
			recycleBackground(page3Layout);
			page3Layout.removeAllViews();
			page3Layout = null;
		}

		// Drops the activity's references to its listeners and views.
		checkedListener = null;
		startClickListener = null;
		startReadingButton = null;
		publishingCheckBox = null;
		manCheckBox = null;
		womanCheckBox = null;

		startButton = null;
		super.onDestroy();
		System.gc();
		System.gc();
		System.gc();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Calling performClick on ACTION_UP keeps the view's click and accessibility handling,
			// since this listener takes the touch.
			v.performClick();
			break;
		default:
			break;
		}
		// The coordinates here are relative to the interest page rather than the window, but
		// onTouchEvent only uses differences within one gesture, so the swipe distances still
		// hold. The returned value decides whether the ScrollView also handles the event.
		return onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event)
	{
		// Only delegates to the superclass, so shortcut events take the normal path even though
		// dispatchKeyEvent drops plain key events.
		return super.dispatchKeyShortcutEvent(event);
	}

	/**
	 * Recycle the bitmap of the view's background.
	 * @param v
	 */
	private void recycleBackground(View v) {
		if (v != null) {
			Drawable drawable = v.getBackground();
			// Only a BitmapDrawable background owns a bitmap to recycle, so other drawables are
			// left alone. An already recycled bitmap is skipped, which makes a second call
			// harmless.
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Functions for start experience.
	 */
	final void startReading() {
		// Uses the flag kept by InterestCheckedListener rather than recomputing the code, so with
		// no box checked it shows a toast and the activity stays open.
		if (!interestSelected) {
			Toast.makeText(NewFunctionRemindPageActivity.this, 
					getString(R.string.start_reading_button_no_interest_selected),
					Toast.LENGTH_SHORT).show();
		} else {
			String interestSelection = getInterestSelection();
			Logger.debug(tag, "interestSelection = " + interestSelection);
			// Stored first, so the saved channel is no longer empty and the interest page is not
			// added the next time this activity is created.
			AppConfig.setUserChannel(interestSelection);
			
			// Record interest selection.
			recordInterestSelection(interestSelection);
			
			Analytics.startTiming("time_visitorLogin");
            // The parentheses make base plus 29 an integer sum before it is appended to the string
            // prefix; for example, base 100 gives the prefix followed by 129.
            String operCode = AppConfig.operCodePrefix + (AppConfig.operCodeBase + 29);
            ErrorInfo errorInfo = new ErrorInfo("Service", operCode, null);
            ErrorReporter.getInstance().report(DeviceInfo.getAppContext(), errorInfo, null, interestSelection);
	    	
			finish();
			// Build.VERSION.SDK is a string, so it is parsed first; the custom transition applies
			// only on SDK levels above 5 and has to follow finish.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() > 5) {
			    overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.out_anim_right_to_left);
			}
		}
	}
	
	
}
