/*
 * Adds what account screens share on top of CMActivity. One progress dialog is made on first use
 * and reused; cancelling it runs cancelRequest, which by default calls the subclass's
 * clearPresenter. onPasswordModified and onPasswordReset walk the shared activityList, let each
 * open account screen set its result through handleOperationSuccess and then finish it, the
 * calling screen included. onDestroy releases the dialog before the base class takes the screen
 * off the list.
 */
package com.obletec.bplusc.app;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obletec.bplusc.view.CancelCallback;
import com.obletec.bplusc.view.LoadingDialog;

import java.util.ArrayList;

/**
 * 帐号界面(找回密码、设置新密码等)的基类：请求进度框，收起键盘，
 * 以及密码修改成功后通知各帐号界面并关闭它们。
 */
public class CMAccountActivity extends CMActivity {

    private LoadingDialog progressDialog;

    /**
     * 显示请求进度框，按返回键取消时调用cancelRequest
     */
    public void showProgressDialog() {
        // Made once per screen, so repeated calls reuse the same dialog and its cancel callback.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, false);
            progressDialog.setCancelCallback(new CancelCallback() {
                @Override
                public void cancel() {
                    cancelRequest();
                }
            });
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Checked so dismiss2 is only called on a dialog that is showing; a null or hidden dialog
        // is left alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss2();
        }
    }

    /**
     * 取消正在进行的请求；默认释放子类持有的请求
     */
    protected void cancelRequest() {
        // Subclasses that override cancelRequest without calling super skip clearPresenter.
        clearPresenter();
    }

    /**
     * 释放子类持有的请求，子类实现
     */
    protected void clearPresenter() {
    }

    /**
     * 密码修改成功后调用，子类据此设置返回结果
     */
    protected void handleOperationSuccess(String password) {
    }

    /**
     * 密码重置成功：通知所有打开的帐号界面，然后关闭它们
     */
    protected void onPasswordReset(String password) {
        // Walks a copy, so screens that leave activityList during the loop do not break the
        // iteration.
        for (CMActivity activity : new ArrayList<CMActivity>(activityList)) {
            // Only account screens are told and finished; other screens stay open.
            if (activity instanceof CMAccountActivity) {
                ((CMAccountActivity) activity).handleOperationSuccess(password);
                activity.finish();
            }
        }
    }

    protected void onPasswordModified(String password) {
        // A modified password is handled the same way as a reset one.
        onPasswordReset(password);
    }

    /**
     * 收起软键盘
     */
    public void hideSoftInput() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideInputMethod() {
        hideSoftInput();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            // Dismissed first so the dialog is not left showing over a screen being destroyed,
            // then released and dropped.
            dismissProgressDialog();
            progressDialog.release();
            progressDialog = null;
        }
        // super comes last, so the dialog is gone before CMActivity takes the screen off
        // activityList.
        super.onDestroy();
    }
}
