/*
 * The whole view tree is inflated in the constructor, so every setter works before show(). Most
 * public methods are other names forwarding to setTitleText, setMessageText, setLineSpacing,
 * setPadding, setBodyView or setPositiveButton. Button clicks go straight to the caller's
 * listener, so that listener decides when to dismiss.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * 通用提示框：标题、提示文字或自定义内容，以及确定/取消两个按钮。
 * 各设置方法返回本对象，可以连续调用；按钮只在设置后显示，点击只通知监听器，由监听器关闭对话框。
 */
public class ReaderDialog extends Dialog {

    private TextView titleView;

    private FrameLayout bodyLayout;

    private TextView messageView;

    private View buttonLayout;

    private Button positiveButton;

    private Button negativeButton;

    /**
     * @param theme 为0时使用R.style.CMModelessDialog
     * @param style 调用方给出的样式(0、1或2)；按钮在设置后才显示，各样式显示相同
     */
    public ReaderDialog(Context context, int theme, int style) {
        // Any nonzero theme is passed to Dialog unchanged.
        super(context, theme == 0 ? R.style.CMModelessDialog : theme);
        // The content view is set here, so the findViewById calls below can find the views
        // immediately.
        setContentView(R.layout.reader_dialog);
        titleView = (TextView) findViewById(R.id.reader_dialog_title);
        bodyLayout = (FrameLayout) findViewById(R.id.reader_dialog_body);
        messageView = (TextView) findViewById(R.id.reader_dialog_message);
        buttonLayout = findViewById(R.id.reader_dialog_buttons);
        positiveButton = (Button) findViewById(R.id.reader_dialog_positive);
        negativeButton = (Button) findViewById(R.id.reader_dialog_negative);
    }

    public ReaderDialog setTitleText(int resId) {
        // The string is resolved through the dialog's own themed context.
        return setTitleText(getContext().getString(resId));
    }

    public ReaderDialog setTitleText(String title) {
        titleView.setText(title);
        // Visibility is forced on every call, so setting even an empty title shows the title view.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ReaderDialog setDialogTitle(String title) {
        return setTitleText(title);
    }

    public ReaderDialog setMessageText(int resId) {
        return setMessageText(getContext().getString(resId));
    }

    public ReaderDialog setMessageText(String message) {
        messageView.setText(message);
        // As with the title, setting any text makes the message view visible.
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * setContentText and the following setters are all other names for setMessageText.
     */
    public ReaderDialog setContentText(int resId) {
        return setMessageText(resId);
    }

    public ReaderDialog setContentText(String message) {
        return setMessageText(message);
    }

    public ReaderDialog setDialogMessage(String message) {
        return setMessageText(message);
    }

    public ReaderDialog setDetailMessage(String message) {
        return setMessageText(message);
    }

    public ReaderDialog setMessage(String message) {
        return setMessageText(message);
    }

    /**
     * 提示文字的行距
     */
    public ReaderDialog setLineSpacing(float add, float mult) {
        messageView.setLineSpacing(add, mult);
        return this;
    }

    public ReaderDialog setMessageLineSpacing(float add, float mult) {
        return setLineSpacing(add, mult);
    }

    /**
     * 提示文字的内边距
     */
    public ReaderDialog setPadding(int left, int top, int right, int bottom) {
        // Only the message text view is padded, never a view passed to setBodyView.
        messageView.setPadding(left, top, right, bottom);
        return this;
    }

    public ReaderDialog setContentPadding(int left, int top, int right, int bottom) {
        return setPadding(left, top, right, bottom);
    }

    public ReaderDialog setMessagePadding(int left, int top, int right, int bottom) {
        return setPadding(left, top, right, bottom);
    }

    /**
     * 用自定义内容替换提示文字
     */
    public ReaderDialog setBodyView(View view) {
        // Everything already in the body frame is removed first, so calling this twice keeps only
        // the last view.
        bodyLayout.removeAllViews();
        bodyLayout.addView(view);
        return this;
    }

    public ReaderDialog setView(View view) {
        return setBodyView(view);
    }

    public ReaderDialog setCustomView(View view) {
        return setBodyView(view);
    }

    public ReaderDialog setContent(View view) {
        return setBodyView(view);
    }

    public ReaderDialog setContentLayout(View view) {
        return setBodyView(view);
    }

    public ReaderDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    /**
     * Showing either button also shows the button row.
     */
    public ReaderDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public ReaderDialog setConfirmButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public ReaderDialog setNegativeButton(int resId, View.OnClickListener listener) {
        // Only a resource id form exists for the negative button; the text is set straight from
        // the id.
        negativeButton.setText(resId);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 返回键或点击外部取消对话框时的监听
     */
    public ReaderDialog setDialogListener(DialogInterface.OnCancelListener listener) {
        // A button that calls dismiss() does not trigger this listener; it runs only on a cancel.
        setOnCancelListener(listener);
        return this;
    }

    /**
     * Drops the listeners and the custom content; the dialog is not shown again afterwards.
     */
    public void release() {
        // Clearing the listeners and the body views drops the dialog's references to caller
        // objects such as activities.
        positiveButton.setOnClickListener(null);
        negativeButton.setOnClickListener(null);
        setOnCancelListener(null);
        bodyLayout.removeAllViews();
    }

    public void recycle() {
        release();
    }
}
