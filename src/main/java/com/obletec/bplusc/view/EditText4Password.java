/*
 * Shows a password field that is masked by default and uses the right compound drawable as a
 * show-or-hide toggle. init loads the show icon and masks the text. setDrawables must then supply
 * the hide icon, because touches toggle only once it is set. onTouchEvent detects a release over
 * the right icon, and togglePasswordVisible swaps the transformation and the icon while keeping
 * the left, top and bottom drawables.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solraren.client.R;

/**
 * 密码输入框：默认不显示密码，点击右侧图标在显示和隐藏之间切换。
 */
public class EditText4Password extends EditText {

    /** 密码隐藏时右侧的图标，由setDrawables给出 */
    private Drawable hideIcon;

    /** 密码显示时右侧的图标 */
    private Drawable showIcon;

    private boolean passwordVisible;

    public EditText4Password(Context context) {
        super(context);
        init();
    }

    public EditText4Password(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditText4Password(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        showIcon = getResources().getDrawable(R.drawable.icon_password_show);
        // Bounds are set here because the toggle uses setCompoundDrawables, which draws at
        // existing bounds rather than intrinsic ones.
        showIcon.setBounds(0, 0, showIcon.getIntrinsicWidth(), showIcon.getIntrinsicHeight());
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Sets the four compound drawables at their own sizes; right is the visibility toggle. The
     * flag is accepted as in NewEditTextWithDel.setDrawablesWithFlag and has no effect.
     */
    public void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom,
            boolean setTextViewSamllPaddingCompoundDrawables) {
        hideIcon = right;
        // If the password is already visible, the show icon stays on the right so icon and state
        // agree, while right is still remembered as the hide icon.
        setCompoundDrawablesWithIntrinsicBounds(left, top, passwordVisible ? showIcon : right, bottom);
    }

    public void setPasswordIcons(Drawable left, Drawable top, Drawable right, Drawable bottom,
            boolean setTextViewSamllPaddingCompoundDrawables) {
        setDrawables(left, top, right, bottom, setTextViewSamllPaddingCompoundDrawables);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release over the right icon toggles; the event still goes on to the text field.
        Drawable right = getCompoundDrawables()[2];
        // The hit test counts from the right edge: with width 600, right padding 20 and a 48-pixel
        // icon, a release at x of 532 or more toggles.
        if (event.getAction() == MotionEvent.ACTION_UP && hideIcon != null && right != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            togglePasswordVisible();
        }
        return super.onTouchEvent(event);
    }

    private void togglePasswordVisible() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            // HideReturnsTransformationMethod shows the text as typed.
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Keeps the cursor at the end after the text is redrawn.
        setSelection(length());
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], passwordVisible ? showIcon : hideIcon, drawables[3]);
    }
}
