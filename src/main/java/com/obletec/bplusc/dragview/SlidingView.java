/*
 * Wraps an activity's existing content in a ContentWraperView layered over an optional underlay,
 * so the content can be dragged aside to show what lies behind it. The setters forward to the
 * wrapper. attachToActivity then moves the activity's content root into the wrapper and puts this
 * view in its place inside the window's content frame.
 */
package com.obletec.bplusc.dragview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingView extends FrameLayout {
    private ContentWraperView contentWraper;
    private View underlayView;

    public SlidingView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        contentWraper =  new ContentWraperView(context);
    }

    public SlidingView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
        contentWraper =  new ContentWraperView(context);
    }

    public SlidingView(Context context){
        this(context, null);
        contentWraper =  new ContentWraperView(context);
    }

    /**
     * The underlay is also the wrapper's background view, whose background alpha follows the drag;
     * it must be set before attachToActivity to be added.
     */
    public void setUnderlayView(View underlayView){
        this.underlayView = underlayView;
        contentWraper.setBackgroundView(underlayView);
    }

    public void setUnderlayLayout(int underlayLayoutId){
        // Inflated without a parent, so the layout params of the root element are not applied.
        setUnderlayView(LayoutInflater.from(getContext()).inflate(underlayLayoutId, null));
    }

    public void setSideView(View view){
        contentWraper.setSideView(view);
    }

    /**
     * Must run after the activity's content view is set, because it takes the first child of
     * android.R.id.content. The underlay is added first so the wrapper draws on top of it. A
     * content root with no background of its own gets the theme's windowBackground, so the
     * underlay does not show through while the content is at rest.
     */
    public void attachToActivity(Activity activity){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);

        if(underlayView != null){
            addView(underlayView, lp);
        }

        addView(contentWraper, lp);

        // Theme resource id of the window background, or 0 when none is set.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground});
        final int windowBackGroundId = a.getResourceId(0, 0);
        a.recycle();

        final ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        final View originalContent = contentParent.getChildAt(0);
        // The original content is detached here because a view can have only one parent before it
        // is re-added inside the wrapper.
        contentParent.removeAllViews();
        contentParent.addView(this);


        if (originalContent.getBackground() == null){
            originalContent.setBackgroundResource(windowBackGroundId);
        }
        contentWraper.setContent(originalContent);
    }

    public void setSlideCloseListener(SlideCloseListener listener){
        contentWraper.setSlideCloseListener(listener);
    }

    public void setDragListener(DragListener listener){
        contentWraper.setDragListener(listener);
    }

    public void setSideViewEnabled(boolean enabled){
        contentWraper.setSideViewEnabled(enabled);
    }

    public void setSlidingEnabled(boolean slidingEnabled){
        contentWraper.setSlidingEnabled(slidingEnabled);
    }

    public void setLeftThresholds(int dragEdge, int threshold){
        contentWraper.setLeftThresholds(dragEdge, threshold);
    }

    public void setRightThresholds(int dragEdge, int threshold){
        contentWraper.setRightThresholds(dragEdge, threshold);
    }

    public void setPageScrollListener(PageScrollListener listener){
        contentWraper.setPageScrollListener(listener);
    }
}
