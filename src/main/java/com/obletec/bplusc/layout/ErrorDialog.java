/*
 * Builds a ReaderDialog with a title and an error message and wires its buttons to one of two
 * listener kinds. A LoginResendListener gets a yes/no resend answer, with a relogin step first for
 * code 7071; a plain click listener is called only on retry. While a dialog is up its Context sits
 * in a static set. The entry is added just before show and removed in the dismiss listener, so
 * isShowing and its aliases answer per screen. The showDialog, showError and showWithRetry methods
 * only forward to the two show overloads.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginResendListener;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.DeviceInfo;
import com.solraren.client.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 请求出错时的提示框。错误码7071(登录失效)时"重试"先重新登录，其他错误直接重试；
 * 结果通过LoginResendListener.resendRequest告知调用方：true 可以重发请求，false 放弃。
 * 每个界面同时最多显示一个，调用方用isShowing检查。
 */
public class ErrorDialog {

    /** 登录失效，需要重新登录的错误码 */
    private static final String RELOGIN_CODE = "7071";

    /** 正在显示错误提示框的界面 */
    private static final Set<Context> showingContexts = new HashSet<Context>();

    private final Context context;

    public ErrorDialog(Context context) {
        this.context = context;
    }

    public static boolean isShowing(Context context) {
        return showingContexts.contains(context);
    }

    public static boolean isDialogShowing(Context context) {
        return isShowing(context);
    }

    public static boolean isErrorShown(Context context) {
        return isShowing(context);
    }

    /**
     * 只有确定按钮的网络错误提示
     */
    public void show(boolean retry) {
        // With no listener and no error code this shows the network-error message; the cast picks
        // the LoginResendListener overload, since a bare null would match both overloads.
        show(retry, null, (LoginResendListener) null);
    }

    /**
     * @param retry 为false时只有确定按钮，关闭后告知false
     * @param errorCode 错误码，为null时提示网络错误
     * @param listener 用户选择的结果，可为null
     */
    public void show(boolean retry, final String errorCode, final LoginResendListener listener) {
        final ReaderDialog dialog = createDialog(errorCode);
        if (retry) {
            // For 7071 the positive button gets the relogin text instead of retry, and the same
            // check below decides whether a click logs in again before answering.
            int retryText = RELOGIN_CODE.equals(errorCode) ? R.string.error_dialog_relogin : R.string.button_retry;
            dialog.setPositiveButton(retryText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (RELOGIN_CODE.equals(errorCode)) {
                        relogin(listener);
                    } else {
                        notifyResend(listener, true);
                    }
                }
            });
            dialog.setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    notifyResend(listener, false);
                }
            });
        } else {
            dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    notifyResend(listener, false);
                }
            });
        }
        // Back or a touch outside cancels the dialog, and that path also reports false, so closing
        // the dialog without a button still gives the listener an answer.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                notifyResend(listener, false);
            }
        });
        showDialog(dialog);
    }

    /**
     * 重试按钮直接执行listener，取消只关闭提示框
     */
    public void show(boolean retry, String errorCode, final View.OnClickListener listener) {
        final ReaderDialog dialog = createDialog(errorCode);
        if (retry) {
            dialog.setPositiveButton(R.string.button_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Unlike the LoginResendListener overload, the cancel and confirm buttons
                    // report nothing here; only the retry click reaches the listener.
                    listener.onClick(v);
                }
            });
            dialog.setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        showDialog(dialog);
    }

    public void showDialog(boolean retry, String errorCode, LoginResendListener listener) {
        show(retry, errorCode, listener);
    }

    public void showError(boolean retry, String errorCode, LoginResendListener listener) {
        show(retry, errorCode, listener);
    }

    public void showError(boolean retry, String errorCode, View.OnClickListener listener) {
        show(retry, errorCode, listener);
    }

    public void showWithRetry(boolean retry, String errorCode, LoginResendListener listener) {
        show(retry, errorCode, listener);
    }

    private ReaderDialog createDialog(String errorCode) {
        ReaderDialog dialog = new ReaderDialog(context, 0, 2);
        dialog.setTitleText(R.string.default_title_text);
        // A null code means a connectivity failure; any other code is turned into text by
        // DeviceInfo.getErrorMessage.
        if (errorCode == null) {
            dialog.setMessageText(R.string.network_error_hint);
        } else {
            dialog.setMessageText(DeviceInfo.getErrorMessage(errorCode));
        }
        return dialog;
    }

    private void showDialog(ReaderDialog dialog) {
        // The dismiss listener fires for button dismissals and cancels alike, so the Context
        // leaves the set however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showingContexts.remove(context);
            }
        });
        // The set holds one entry per Context, and it is added before show, so isShowing is
        // already true while the dialog opens.
        showingContexts.add(context);
        dialog.show();
    }

    /**
     * Logs in again with the saved account; message 5 from LoginModel means the login failed.
     */
    private void relogin(final LoginResendListener listener) {
        // The Handler is created on the calling thread, which is the click's UI thread, so the
        // login result arrives there; any message other than 5 counts as a successful relogin and
        // asks for a resend.
        Handler loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyResend(listener, msg.what != 5);
            }
        };
        LoginModel.getInstance(context).autoLogin(true, loginHandler);
    }

    /**
     * A null listener is allowed and simply gets no answer.
     */
    private static void notifyResend(LoginResendListener listener, boolean resend) {
        if (listener != null) {
            listener.resendRequest(resend);
        }
    }
}
