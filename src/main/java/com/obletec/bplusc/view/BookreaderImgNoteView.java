/*
 * A note panel laid over a single image, holding a scrolling note text and a fold button. The
 * scroll area is sized to three text lines, and touches are routed by raw screen position. Touches
 * whose recorded Y falls in a band starting at four fifths of the screen height go to the scroll
 * area. On a release outside that band, toggleFold hides or shows the note if the press landed in
 * the bottom-right corner where the button sits. Only the (Context, String) constructor measures
 * the screen, so the other constructors leave both sizes at zero.
 */
package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * 单图显示注释界面
 * 
 */
public class BookreaderImgNoteView extends RelativeLayout {
    /** 展开/收起按钮 */
    private TextView foldButton;

    /** 上下文 */
    private Context  context;

    /** 注释信息 */
    private String   note;

    /** 注释显示区域 */
    private TextView noteText;

    /** 滚动区域 */
    private ScrollView scrollView;

    /** 触摸的X坐标 */
    private float    touchX;

    /** 触摸的Y坐标 */
    private float    touchY;

    /** 屏幕宽度 */
    private int      screenWidth;

    /** 屏幕高度 */
    private int      screenHeight;

    /**
     * @param context
     *            上下文
     * @param attrs
     *            属性集合
     */
    public BookreaderImgNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * @param context
     *            上下文
     * @param note
     *            注释信息
     */
    public BookreaderImgNoteView(Context context, String note) {
        super(context);
        this.context = context;
        this.note = note;

        // Screen size must be known before any touch arrives, because both the scroll band and the
        // fold-button corner are computed from it. The context is cast to Activity, so this
        // constructor needs an Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        initView();

    }

    public BookreaderImgNoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * 初始化各组件
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.bookreader_img_note, this);
        scrollView = (ScrollView) root.findViewById(R.id.img_note_scrollview);
        noteText = (TextView) root.findViewById(R.id.img_note_textview);
        foldButton = (TextView) root.findViewById(R.id.showorhide_img_note_button);
        this.setBackgroundColor(this.context.getResources().getColor(R.color.bookreader_img_note));
        noteText.setText(note);
        // The scroll area height is fixed at three lines of the note text. For example, a 20 px
        // line height gives a 60 px scroll area.
        float lineheight = noteText.getLineHeight();

        RelativeLayout.LayoutParams rl_mparams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        rl_mparams.height = (int) (lineheight * 3);
        scrollView.setLayoutParams(rl_mparams);
    }

    /**
     * 按钮展开关闭函数
     */
    private void toggleFold() {

        // The press must lie within the button's width plus twice its right padding, and its
        // height plus twice its bottom padding, of the screen's bottom-right corner. For example,
        // on a 1080x1920 screen with a 100x50 button and padding 10, this needs x > 960 and y >
        // 1850.
        if (touchX > screenWidth - foldButton.getWidth() - foldButton.getPaddingRight() * 2 && touchY > screenHeight - foldButton.getHeight() - foldButton.getPaddingBottom() * 2) {
            if (scrollView.getVisibility() == View.VISIBLE) {
                scrollView.setVisibility(View.GONE);
                foldButton.setText(this.getResources().getString(R.string.bookreader_img_note_unfold));
                // The folded state switches to the transparent background, and unfolding restores
                // the note color first set in initView.
                this.setBackgroundColor(this.context.getResources().getColor(R.color.dialog_transparent));
            } else {
                scrollView.setVisibility(View.VISIBLE);
                foldButton.setText(this.getResources().getString(R.string.bookreader_img_note_fold));
                this.setBackgroundColor(this.context.getResources().getColor(R.color.bookreader_img_note));
            }
        }
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean flag = false;

        // Coordinates are captured only on ACTION_DOWN, so later MOVE and UP events are routed by
        // where the gesture began rather than where they occur.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getRawX();
            touchY = event.getRawY();
        }

        // 点击在滚动区域内时交给滚动区域处理，否则返回假
        if (touchY > (screenHeight * 4) / 5 && touchY - (screenHeight * 4) / 5 < scrollView.getHeight() + scrollView.getPaddingTop() * 2) {
            flag = scrollView.dispatchTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                toggleFold();
            }
        }

        // Returns false for touches outside the scroll band, including the release that toggles,
        // so those events are reported as unhandled.
        return flag;
    }
}
