/*
 * Builds a horizontal bar of five tabs, each an inflated item with an icon and a label. setup()
 * fills parallel lists through initData(), then buildTabs() inflates one item per tag and calls
 * selectTab() with the starting tag. Index i in every list refers to the same tab, so the lists
 * must stay the same length and order. Hint badges sit on the find and personal tabs: refresh()
 * toggles the personal one from the new-message flag, and startBounceAnimation() shakes the
 * personal icon. release() nulls the lists, after which selectTab() returns at once.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.login.UserInfoParser;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.discovery.DiscoveryHintUtil;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements FocusTabHolder by reporting the tag last highlighted by selectTab().
 */
public class MainPageBottomNavigationView extends LinearLayout implements FocusTabHolder  {
	
	private Context context ;
	private LayoutInflater inflater ; 
	
	//底部的图标
	private ArrayList normalIcons = new ArrayList() ;
	
	//底部textview显示的文字
	private ArrayList titles = new ArrayList() ;
	
	//点击后的图标
	private ArrayList selectedIcons = new ArrayList() ;
	
	//每个tab的tag
	private ArrayList tags = new ArrayList() ;
	
	//每个button对应的图标
	private ArrayList iconViews = new ArrayList() ;
	
	//每个按钮对应的textview
	private ArrayList textViews = new ArrayList() ;
	
	private HashMap iconCache = new HashMap() ;
	
	private HashMap labelCache = new HashMap() ;
	
	// 包含于当前模块的焦点Tab
	String focusTab ;
	
	/**
	 * One listener instance is shared by all tab layouts and is built with this view, so clicks
	 * can be traced back to this bar.
	 */
	private OnClickListener tabClickListener = new MainPageTabClickListener(this) ;
	
	/**
	 * Scratch fields reused in each loop pass; after buildTabs() or selectTab(), iconView holds
	 * the last tab's icon.
	 */
	private ImageView iconView ;
	private View itemView ;
	
	private ImageView discoveryHintView ;
	
	private ImageView personalHintView;
	
	public boolean enabled; 
	
	MainPageTabListener tabListener ;
	
	/**
	 * Stays null until buildTabs() reaches the personal tab, so startBounceAnimation() does
	 * nothing before then.
	 */
	private ImageView bounceTarget = null;
	
	private AnimationDrawable animationDrawable = null;
	
	public MainPageBottomNavigationView(Context context) {
		super(context);
		this.context = context ;
	}

	public MainPageBottomNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
	}
	
	/**
	 * Clears and refills the lists in one fixed order, so tags.get(0) ("TAB_TAG_RECOMMEND") is the
	 * default focus in setup(); calling it after release() fails because the lists are null.
	 */
	private void initData(){
		normalIcons.clear();
		titles.clear();
		selectedIcons.clear();
		tags.clear();
		iconCache.clear();
		labelCache.clear();
		//初始化所有图片
		
		normalIcons.add(R.drawable.bottom_navigation_recommend_default);
		normalIcons.add(R.drawable.bottom_navigation_classification_default);
		normalIcons.add(R.drawable.bottom_navigation_rank_default);
		
		normalIcons.add(R.drawable.bottombar_findpage_button_default);
		normalIcons.add(R.drawable.bottombar_personpage_button_default);
		
		selectedIcons.add(R.drawable.bottom_navigation_recommend_selected);
		selectedIcons.add(R.drawable.bottom_navigation_classification_selected);
		selectedIcons.add(R.drawable.bottom_navigation_rank_selected);
		
		selectedIcons.add(R.drawable.bottombar_findpage_button_click);
		selectedIcons.add(R.drawable.bottombar_personpage_button_click);		
		
		titles.add(R.string.bottom_navigation_recommend_text) ;
		titles.add(R.string.bottom_navigation_classification_text) ;
		titles.add(R.string.bottom_navigation_rank_text) ;
		titles.add(R.string.bottom_navigation_findpage_text) ;
		titles.add(R.string.bottom_navigation_personpage_text) ;

		tags.add("TAB_TAG_RECOMMEND") ;
		tags.add("TAB_TAG_CLASSIFICATION") ;
		tags.add("TAB_TAG_RANK") ;
		tags.add("TAB_TAG_FIND") ;
		tags.add("TAB_TAG_PERSONAL") ;
	}
	
	/**
	 * Needs initData() first, because the loop length comes from tags and selectTab() reads every
	 * parallel list by the same index.
	 */
	private void buildTabs(){
		
		//清空集合数据
		iconViews.clear() ;
		textViews.clear() ;
		//刷新视图
		removeAllViews() ;
		//设置当前视图的方向
		setOrientation(LinearLayout.HORIZONTAL) ;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		
		for (int i = 0 ; i< tags.size() ; i++){
			//将指定id的布局加载为 view 作为子view添加到当前视图
			itemView = inflater.inflate(R.layout.bottom_navigation_item, null) ;
			// Each item gets weight 1.0, so the five items split the bar's width equally.
			itemView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1.0f)) ;
			LinearLayout linearLayout = (LinearLayout)itemView.findViewById(R.id.bottom_navigation_layout) ;
			linearLayout.setTag(tags.get(i)) ;
			linearLayout.setWeightSum(4) ;
			iconView = (ImageView)itemView.findViewById(R.id.bottom_navigation_item_imageview) ;
			// Tagging the layout, icon and text with the tab's tag lets the shared click listener
			// tell which tab was pressed from the view alone.
			iconView.setTag(tags.get(i)) ;
			linearLayout.setOnClickListener(tabClickListener) ;
			TextView textView = (TextView)itemView.findViewById(R.id.bottom_navigation_item_text) ;
			textView.setTag(tags.get(i)) ;
			iconViews.add(iconView) ;
			textViews.add(textView) ;
			
			//发现的提示标识右上角
			if(((String)tags.get(i)).equalsIgnoreCase("TAB_TAG_FIND") && DiscoveryHintUtil.shouldShowHint(context)) {
				// Left margin is an eighth of screen width plus half the icon size minus seven
				// hint offsets; for example 1080/8 + 24/2 - 7*2 gives 133 pixels, truncated to
				// int.
				int left = (int) (context.getResources().getDisplayMetrics().widthPixels/8 + context.getResources().getDimension(R.dimen.bottom_navigation_img_size)/2 - 7*context.getResources().getDimension(R.dimen.discovery_hint_right)) ;
				// Top margin is the bar's top margin plus a sixth of the icon size minus the hint
				// offset, e.g. 8 + 24/6 - 2 = 10.
				int top = (int) (context.getResources().getDimension(R.dimen.bottom_navigation_margin_top) + context.getResources().getDimension(R.dimen.bottom_navigation_img_size)/6
						- context.getResources().getDimension(R.dimen.discovery_hint_top)) ;
				// The find badge is only assigned and shown when DiscoveryHintUtil says so;
				// otherwise hideDiscoveryHint() has nothing to hide.
				discoveryHintView = (ImageView)itemView.findViewById(R.id.bottom_navigaton_item_new_hint);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(left, top, 0, 0);
				discoveryHintView.setLayoutParams(params);
				discoveryHintView.setVisibility(View.VISIBLE);
			}
			
			// The personal badge is always placed, with the same margin formula as the find badge,
			// but its visibility depends on the new-message flag.
			if(((String)tags.get(i)).equalsIgnoreCase("TAB_TAG_PERSONAL")){
				int left = (int) (context.getResources().getDisplayMetrics().widthPixels/8 + context.getResources().getDimension(R.dimen.bottom_navigation_img_size)/2 - 7*context.getResources().getDimension(R.dimen.discovery_hint_right)) ;
				int top = (int) (context.getResources().getDimension(R.dimen.bottom_navigation_margin_top) + context.getResources().getDimension(R.dimen.bottom_navigation_img_size)/6
						- context.getResources().getDimension(R.dimen.discovery_hint_top)) ;
				personalHintView = (ImageView)itemView.findViewById(R.id.bottom_navigaton_item_new_hint);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(left, top, 0, 0);
				personalHintView.setLayoutParams(params);
				
				// At this point iconView is the personal tab's icon, which becomes the target of
				// startBounceAnimation().
				bounceTarget=iconView;
				//无新消息标记时隐藏个人页提示
	    		if (StringUtil.isEmpty(UserInfoParser.getInstance().getHasNewMsg()) || UserInfoParser.getInstance().getHasNewMsg().equals("0")) {
	    			hidePersonalHint();
	    		} else {
	    			if (StringUtil.isEmpty(UserInfoParser.getInstance().getHasNewMsg()) || UserInfoParser.getInstance().getHasNewMsg().equals("0")) {
				    	hidePersonalHint();
				    } else {
						showPersonalHint();
					}
	    		}
			}
			// Items are added in tag order, so they appear left to right as recommend,
			// classification, rank, find, personal.
			addView(itemView) ;
		}
        // Runs after all items exist, because selectTab() indexes iconViews and textViews for
        // every tag.
        selectTab(focusTab);
	}
	
	//选中tab
	public void selectTab(String focusTabTag){
		if(tags == null){
			return ;
		}
		for (int i= 0 ; i< tags.size() ; i++){
			iconView = (ImageView)iconViews.get(i) ;
			TextView textView = (TextView)textViews.get(i) ;

			if(((String)tags.get(i)).equalsIgnoreCase(focusTabTag)){
				iconView.setImageDrawable(ColorUtil.getDrawable((Integer)selectedIcons.get(i))) ;
				textView.setText((Integer)titles.get(i)) ;
				textView.setTextColor(ColorUtil.getColor(R.color.booklist_title_click_color)) ;
				
				focusTab = focusTabTag ;
			}else{
				iconView.setImageDrawable(ColorUtil.getDrawable((Integer)normalIcons.get(i))) ;
				textView.setText((Integer)titles.get(i)) ;
				textView.setTextColor(ColorUtil.getColor(R.color.bottom_bar_text_color)) ;
				iconView.setBackgroundDrawable(null) ;
			}
		}
		// Selecting the find tab dismisses its badge and records that it was seen.
		if(focusTabTag.equalsIgnoreCase("TAB_TAG_FIND")) {
			hideDiscoveryHint();
		}
	}
	
	/**
	 * After this the lists are null, so selectTab() returns early and setup() can no longer be
	 * used on this instance.
	 */
	public void release(){
		if(normalIcons != null){
			normalIcons.clear() ;
			normalIcons = null ;
		}
		if(selectedIcons != null){
			selectedIcons.clear() ;
			selectedIcons = null ;
		}
		if(tags != null){
			tags.clear() ;
			tags = null ;
		}
		if(iconViews != null){
			iconViews.clear() ;
			iconViews = null ;
		}
		if(textViews != null){
			textViews.clear() ;
			textViews = null ;
		}
		if(iconCache != null){
			iconCache.clear() ;
			iconCache = null ;
		}
		context = null ;
		inflater = null ;
		focusTab = null ;
	}
	
	@Override
	public String getFocusTab() {
		return focusTab ;
	}

	/**
	 * Only arg1 is read: it is the starting tab tag, and null falls back to the first tag.
	 */
	public void setup(String arg0, String arg1, String arg2) {
		initData();
		//focusTab默认tag
		focusTab = arg1 == null ? (String)tags.get(0) : arg1 ;
		try{
			buildTabs() ;
		}catch(Exception ex){
			
		}
	}
	
	public void setTabListener(MainPageTabListener tabListener) {
		this.tabListener = tabListener ;
	}
	
	/**
	 * Acts only while the badge is visible, so the shown flag is written through AppConfig once
	 * per displayed hint and then committed.
	 */
	private void hideDiscoveryHint(){
		if(discoveryHintView != null && discoveryHintView.getVisibility() == View.VISIBLE) {
			discoveryHintView.setVisibility(View.GONE);
			//标记为已点击
			AppConfig.init(context);
			AppConfig.setDiscoveryHintShown(true);
			AppConfig.commit();
		}
	}
	
	public void showPersonalHint(){
		// Before buildTabs() the badge view is null, so this has no effect.
		if(personalHintView != null){
			personalHintView.setVisibility(View.VISIBLE) ;
		}
	}
	
	public void hidePersonalHint(){
		if(personalHintView!=null && personalHintView.getVisibility() == View.VISIBLE){
			personalHintView.setVisibility(View.GONE) ;
		}
	}

	/**
	 * 按新消息标记重新显示或隐藏个人页提示
	 */
	public void refresh(){
		if (StringUtil.isEmpty(UserInfoParser.getInstance().getHasNewMsg()) || UserInfoParser.getInstance().getHasNewMsg().equals("0")) {
			hidePersonalHint();
		} else {
			showPersonalHint();
		}
	}

	/**
	 * Over the duration, scale dips to 0.9 in the first 20%, holds at 1.1 from 30% to 90%, and
	 * returns to 1. Rotation swings between -3*shake and +3*shake degrees and ends at 0; with
	 * shake 5 that is ±15 degrees, switching every 100 ms over 1000 ms.
	 */
	private ObjectAnimator createBounceAnimator( View target, float shake ) {
		Keyframe kf0 = Keyframe.ofFloat( 0, 1f );
		Keyframe kf1 = Keyframe.ofFloat( .1f, 0.9f );
		Keyframe kf2 = Keyframe.ofFloat( .2f, 0.9f );
		Keyframe kf3 = Keyframe.ofFloat( .3f, 1.1f );
		Keyframe kf4 = Keyframe.ofFloat(.4f, 1.1f);
		Keyframe kf5 = Keyframe.ofFloat( .5f, 1.1f );
		Keyframe kf6 = Keyframe.ofFloat(.6f, 1.1f);
		Keyframe kf7 = Keyframe.ofFloat(.7f, 1.1f);
		Keyframe kf8 = Keyframe.ofFloat( .8f, 1.1f );
		Keyframe kf9 = Keyframe.ofFloat( .9f, 1.1f );
		Keyframe kf10 = Keyframe.ofFloat(1f, 1f);

		PropertyValuesHolder pvhZoomX = PropertyValuesHolder.ofKeyframe( View.SCALE_X, kf0, kf1, kf2,  kf3, kf4, kf5, kf6, kf7, kf8, kf9, kf10);
		PropertyValuesHolder pvhZoomY = PropertyValuesHolder.ofKeyframe( View.SCALE_Y, kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7, kf8, kf9, kf10);
		Keyframe rf0 = Keyframe.ofFloat( 0f, 0f );
		Keyframe rf1 = Keyframe.ofFloat( .1f, -3f * shake );
		Keyframe rf2 = Keyframe.ofFloat(.2f, -3f * shake);
		Keyframe rf3 = Keyframe.ofFloat(.3f, 3f * shake);
		Keyframe rf4 = Keyframe.ofFloat(.4f, -3f * shake);
		Keyframe rf5 = Keyframe.ofFloat(.5f, 3f * shake);
		Keyframe rf6 = Keyframe.ofFloat(.6f, -3f * shake);
		Keyframe rf7 = Keyframe.ofFloat(.7f, 3f * shake);
		Keyframe rf8 = Keyframe.ofFloat(.8f, -3f * shake);
		Keyframe rf9 = Keyframe.ofFloat(.9f, 3f * shake);
		Keyframe rf10 = Keyframe.ofFloat( 1f, 0f );
		PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, rf0, rf1, rf2,  rf3, rf4, rf5, rf6, rf7, rf8, rf9, rf10);
		return ObjectAnimator.ofPropertyValuesHolder(target, pvhZoomX, pvhZoomY, pvhRotate).setDuration(1000);
	}

	public void startBounceAnimation(){
		// Runs only above API level 11 and only after the personal icon has been recorded.
		if(bounceTarget == null || Build.VERSION.SDK_INT <= 11) return;

		// Lifts the icon 10 pixels up and brings it back to rest.
		ObjectAnimator dropdown = ObjectAnimator.ofFloat(bounceTarget, "translationY", 0, -10f, 0f);
		ObjectAnimator bounce = createBounceAnimator(bounceTarget, 5);
		bounce.setDuration(1000);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(dropdown).with(bounce);
		// The set's duration overrides each child's, so the lift and the shake both last one
		// second and run together.
		animatorSet.setDuration(1000);
		animatorSet.start();
	}

}
