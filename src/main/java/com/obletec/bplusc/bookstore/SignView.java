/*
 * Shows a check-in entry panel that slides up from below, sized from the screen width. The
 * constructor measures the display and inflates the panel. show re-inflates it if signLayout is
 * null, fills the prompt, starts the slide and records the sign date and merged user ids in
 * AppConfig. hide makes it gone, releases its children and saves the sign date. The button,
 * animation and handler helpers receive this view and use its package-private fields.
 */
package com.obletec.bplusc.bookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.StringUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.neusoft.track.util.TrackLog;
import com.solraren.client.R;

/**
 * 刮刮乐签到入口界面
 */
public class SignView extends LinearLayout {
    Context context = null;
    private View signLayout = null;

    private LayoutInflater inflater = null; // 加载布局管理
    private ImageView closeButton = null; // 关闭按钮
    private TextView tipText = null; // 签到界面刮刮乐签到提示信息
    ImageView signButton = null; // 签到按钮
    ImageView personImage = null;
    ViewGroup operateLayout = null; // 签到操作区域

    private SignView self = null;

    ObjectAnimator enterAnimator = null;
    ObjectAnimator finishAnimator = null;
    
    // slide动画
    private ObjectAnimator slideAnimator = null;

    private boolean showing = false; // 显示时为true，释放时为false
    Dialog dialog = null;
    /**
     * Returned from onTouchEvent; release and startFinishAnimation clear it so touches pass
     * through once the panel is leaving.
     */
    private boolean touchable = true;

    private LinearLayout.LayoutParams layoutParams = null;
    /**
     * Display size in pixels, read once in the constructor; every size set below derives from the
     * width.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private LinearLayout mainLayout = null;
    boolean dismissed = false;
    Handler handler = new SignViewHandler(this);

    /**
     * The context must be an Activity, because initScreenMetrics casts it to reach the window
     * manager. Metrics are read before initViews because the resize methods use them.
     */
    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context; 
        initScreenMetrics();
        initViews();
    }
    
    private void initScreenMetrics(){
    		DisplayMetrics metrics = new DisplayMetrics();
    		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	screenWidth = metrics.widthPixels;
        	screenHeight = metrics.heightPixels;
    }
    
    /**
     * release removes the inflated children, so the next show has to inflate again.
     */
    public void hide() {
    	setVisibility(View.GONE);
    	release();
    	AppConfig.setSignDate(StringUtil.getCurrentDate());
        AppConfig.save();
    }
    

    /**
     * Decodes the sign button drawable and returns its pixel width, or -1 when decoding yields
     * null. layoutSignButton only checks that the result is not negative.
     */
    private int getSignBitmapWidth() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.sign_btn_bg);
        if (bitmap == null) {
            return -1;
        }
        return bitmap.getWidth();
    }

    private void layoutSignButton() {
		// The button is 90% of 44% of the screen width with a 288:162 aspect. On a 720 px screen,
		// (int)(0.44*720*0.9) = 285 px wide and 285*162/288 = 160 px high.
		int width = (int) (0.44 * screenWidth * 0.9);
        if (getSignBitmapWidth() >= 0) {
            RelativeLayout.LayoutParams signBtnLayoutParams = (RelativeLayout.LayoutParams) signButton
                    .getLayoutParams();
            signBtnLayoutParams.width = width;
            signBtnLayoutParams.height =  (width * 162)/288;   
            signBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            signButton.requestLayout();
            
            ViewGroup.LayoutParams layoutParams = closeButton.getLayoutParams(); 
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            Bitmap closeBtnBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.sign_close_btn_bg);
            if (closeBtnBitmap != null){
            	//按0.9的比例缩小
               layoutParams.width = (int)(closeBtnBitmap.getWidth()*0.90);
               layoutParams.height =(int)(closeBtnBitmap.getHeight()*0.90);
            }
            
        }
    }
    @Override
    public void onAttachedToWindow(){
    	super.onAttachedToWindow();   	
    }
     

    /**
     * Resets dismissed and touchable before the slide-in. Setting hasCheckIn to "false" stops
     * showSignViewIfNeeded from showing the entry again until it is set back to "true".
     */
    public void show() {
    	if(signLayout == null){
    		initViews();
    	}
    	dismissed = false;
        touchable = true;
        setVisibility(View.VISIBLE);
        updateText();
        showing = true;
        startEnterAnimation();
        SignInfo.getInstance().hasCheckIn = "false";
        AppConfig.setSignDate(StringUtil.getCurrentDate());
        // 合并新旧用户ID
        String userUserId = AppConfig.getUserId();
        // The current id is put in front of the stored previous ids with '@'; current "u2" and
        // stored "u1" give "u2@u1". Another show with the same id puts it in front again.
        if(!StringUtil.isEmpty(userUserId)) {
            if(!StringUtil.isEmpty(AppConfig.getPreUserId())) {
                AppConfig.setPreUserId(userUserId + "@" + AppConfig.getPreUserId());
            } else {
                AppConfig.setPreUserId(userUserId);
            }
            
        }
        // One save stores both the sign date and the previous-id change.
        AppConfig.save();
        TrackLog.info("userSign", "SignView userUserId:" + AppConfig.getUserId() + " ");
        TrackLog.info("userSign", "SignView userPreUserId:" + AppConfig.getPreUserId() + " ");
        Analytics.trackEvent(context, "bookstore_sign_show"); 
        
    }

    private void startEnterAnimation() {
        
        // The panel starts lowered by the entry height plus the bottom navigation height and
        // slides to translationY 0 over 500 ms.
        int animDestinationY = (int)context.getResources().getDimension(R.dimen.sign_view_height) +
                                (int)context.getResources().getDimension(R.dimen.bottom_navigation_view_height);
        
        // 从下方滑入到原位置
        slideAnimator = ObjectAnimator.ofFloat(this, "translationY", 
                new float[] { animDestinationY, 0f });
        slideAnimator.setDuration(500L);
        
        slideAnimator.addListener(new SignAnimatorListener(this));
        slideAnimator.start();
    }

    /**
     * 初始化view
     */
    private void initViews() {

        // Inflates the layout into this view itself, so release's removeAllViews undoes it.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.checkin_entrance_layout, this);
        
        signLayout = findViewById(R.id.sign_layout);
        operateLayout =  (ViewGroup) signLayout.findViewById(R.id.checkin_operate_layout);
        tipText = (TextView) signLayout.findViewById(R.id.checkin_info_txt);
        signButton = (ImageView) signLayout.findViewById(R.id.checkin_btn);
        closeButton = (ImageView) signLayout.findViewById(R.id.close_btn);
        personImage = (ImageView) signLayout.findViewById(R.id.person_iv);
        mainLayout = (LinearLayout) signLayout.findViewById(R.id.sign_main_layout);
        
        signButton.setOnClickListener(new SignButtonClickListener(this));

        closeButton.setOnClickListener(new SignCloseClickListener(this));
        
        // updateText needs tipText, so it runs after the lookups.
        updateText();
        
        self = this;
        resizeMainLayout();
        layoutSignButton();
        resizePersonImage();
    }
    
    private void resizePersonImage(){
    	if(personImage != null){
    		ViewGroup.LayoutParams layoutParams = personImage.getLayoutParams();
    		if(layoutParams != null){
				// The person image is 233/720 of the screen width with a 233:129 aspect. At 720 px
				// that is 233 by 129 px; at 1080 px it is 349 by 193 px.
				int personWidth = (screenWidth * 233)/720;
				int personHeight = (personWidth * 129)/233;
				layoutParams.width = personWidth;
				layoutParams.height = personHeight;
				TrackLog.info("signView", "signPerson height:" + personHeight
						+ " signPerson width:" + personWidth);
			}
    	}
    }   
    
    /**
     * 重设置签到入口主区域
     */
    private void resizeMainLayout(){  
    	
    	// Height is 244/720 of the width, multiplied before dividing, so a 1080 px screen gives
    	// 366 px.
    	int signMainViewHeight = screenWidth *244/720;
		int signMainViewWidth = screenWidth;
		// 重新调整签到main区域
    	if(mainLayout != null){
    		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
    		layoutParams.height = signMainViewHeight;
    		layoutParams.width = signMainViewWidth;
    		mainLayout.requestLayout();
    		TrackLog.info("signView", "signMainViewHeight" + signMainViewHeight
    				+ " signMainViewWidth:" + signMainViewWidth);
    	}
    }

    private void updateText() {   
        Paint paint = tipText.getPaint();
        paint.setAntiAlias(true);
        // A negative skew slants the text like italics. A missing prompt from SignInfo falls back
        // to the built-in text.
        paint.setTextSkewX(-0.3f);            
        String checkIninfo = SignInfo.getInstance().checkInPrompt;
        if (StringUtil.isEmpty(checkIninfo)) {
            checkIninfo = "签到领书券#豪礼送不停";
        }
        //签到提示语，#换行显示
        checkIninfo = checkIninfo.replace("#", "\n");
        // Each '#' becomes a line break, and two leading spaces indent the first line.
        String text = "  " + checkIninfo;
        tipText.setText(text);
    }

    // 屏蔽onTouchEvent防止点击事件下漏
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After release or the start of the finish animation this returns false, so touches fall
		// through.
		return touchable;
	}

    
    /**
     * Touch is disabled first so taps during the exit animation pass through;
     * SignAnimationListener receives the animation's events.
     */
    final void startFinishAnimation() {
        touchable = false;
        Animation finishAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.finish_sign_anim); 
        finishAnimation.setAnimationListener(new SignAnimationListener(this));
        startAnimation(finishAnimation);
    }
    
    public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Drops every child and nulls the widget fields, so updateText and the layout methods must not
	 * run until initViews runs again. signLayout is nulled only when it is a RelativeLayout, and
	 * show re-inflates only when signLayout is null.
	 */
	public void release() {
        touchable = false;
        showing = false;      
        removeAllViews();
        
        if(signLayout != null && signLayout instanceof RelativeLayout) {
        	((RelativeLayout) signLayout).removeAllViews();
        	signLayout = null;
        }

	    if (mainLayout != null) {
	        mainLayout.setBackgroundResource(0);
	        mainLayout.removeAllViews();
	        mainLayout = null;
	    }
	    if (inflater != null) {	        
	        inflater = null;
	    }
	    
	    if (closeButton != null) {
	        closeButton.clearAnimation();
	        closeButton.setBackgroundResource(0);
	        closeButton.setBackgroundDrawable(null);
	        closeButton = null;
	    }
	    if (tipText != null) {
	    	tipText = null;
	    }
	    if (signButton != null) {
	        signButton.setBackgroundResource(0);
	        signButton.setBackgroundDrawable(null);
	        signButton = null;
	    }
	    if (personImage != null) {
	        personImage.clearAnimation();
	        personImage.setBackgroundDrawable(null);
	        personImage = null;
	    }     
    }
}
