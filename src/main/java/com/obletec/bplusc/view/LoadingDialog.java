/*
 * Wraps the app's LoadingDialog with a back-key listener, a polling timeout and optional cancel,
 * dismiss and timeout callbacks. Each constructor picks the style, sets the cancelable flag from
 * the hosting context, and chooses which handler runs the timeout. show puts this instance in a
 * static queue shared by all instances and sends message 0. The handler then re-sends that message
 * every 900 ms, counting retryCount up to 60, and then calls dismiss2. dismiss2 stops the polling,
 * resets the count, hides the dialog, fires the dismiss callback once and trims the queue. release
 * drops every reference and must come last.
 */
package com.obletec.bplusc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.app.BackKeyListener;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

import java.util.LinkedList;
import java.util.Queue;

public class LoadingDialog {
    /**
     * Shared by every LoadingDialog. show adds to it, and dismiss2 removes the head once it holds
     * three or more. Either method empties it when its dialog has no window or context.
     */
    public static Queue pendingDialogs = new LinkedList();
    protected Context context;
    private com.obletec.bplusc.app.LoadingDialog dialog;
    private BackKeyListener dialogListener = null;
    TimeoutCallback timeoutCallback;
    private CancelCallback cancelCallback;

    private DismissCallback dismissCallback;

    private Handler timeoutHandler;
    private final long timeoutMillis = 900;
    private final int maxRetries = 60; // 超时时间= (时间/1000)*重试次数
    /**
     * Read and advanced by the timeout handler. dismiss2 resets it to 0, so each show starts a
     * full timeout.
     */
    int retryCount = 0;

    public LoadingDialog(Context context, boolean isFullScreen) {
        this.context = context;
        if (isFullScreen) {
            dialog = new com.obletec.bplusc.app.LoadingDialog(this.context, R.style.CMModelessDialogFullScreen);
        } else {
            dialog = new com.obletec.bplusc.app.LoadingDialog(this.context);
        }
        // Chapter-list screens get a non-cancelable dialog; every other host gets a cancelable
        // one.
        if (this.context instanceof BookChapterList) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        if (dialogListener == null) {
            dialogListener = new LoadingDialogDismissListener(this);
        }
        dialog.setBackListener(this.dialogListener);

        // This handler only dismisses on timeout. The reader constructor uses one that also shows
        // a network-error toast and calls the timeout callback.
        timeoutHandler = new LoadingTimeoutHandler(this);
    }

    public LoadingDialog(Context context, boolean isFullScreen, boolean isReaderLoadingDialog) {
        this.context = context;
        if (isFullScreen) {
            dialog = new com.obletec.bplusc.app.LoadingDialog(this.context, R.style.CMModelessDialogFullScreen,
                    isReaderLoadingDialog);
        } else {
            dialog = new com.obletec.bplusc.app.LoadingDialog(this.context, 0, isReaderLoadingDialog);
        }
        // Reader screens get a non-cancelable dialog; every other host gets a cancelable one.
        if (this.context instanceof BookReader) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        if (dialogListener == null) {
            dialogListener = new ReaderDialogDismissListener(this);
        }
        dialog.setBackListener(dialogListener);

        timeoutHandler = new NetworkTimeoutHandler(this);
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        // Any showing dialog is closed first, which also fires and clears a pending dismiss
        // callback. Only then is the new cancel callback given to the wrapped dialog.
        this.dismiss2();
        this.cancelCallback = cancelCallback;
        dialog.setLoadTask(this.cancelCallback);
    }

    /**
     * With false the back key no longer dismisses the dialog; a set cancel callback still runs.
     */
    public void setBackCancelable(boolean cancelable) {
        dialog.setBackListener(cancelable ? dialogListener : null);
    }

    public void onTimeout() {

    }

    /**
     * After this, show and dismiss2 only clear the shared queue. isShowing, hide, setMessage and
     * the other pass-through methods would throw on the null dialog.
     */
    public void release() {
        if (dialog != null) {
            dialog.reset();
            dialog = null;
        }

        context = null;
        timeoutHandler = null;
        cancelCallback = null;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    public void setTimeoutCallback(TimeoutCallback callback) {
        this.timeoutCallback = callback;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setMessage(CharSequence message) {
        dialog.setMessage(message);
    }

    public void setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
    }

    public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    }

    public void hide() {
        dialog.hide();
    }

    public synchronized void show() {
        // Proceeds only when the wrapped dialog exists and still has a window and a context.
        // Otherwise the shared queue is emptied and nothing is shown.
        if (dialog != null
                && (dialog == null || dialog.getWindow() != null && dialog.getContext() != null)) {
            pendingDialogs.offer(this);

            // The timeout count starts even when the dialog is already showing.
            timeoutHandler.sendEmptyMessage(0);

            try {
                boolean isExist = dialog.isShowing();
                if (!isExist) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pendingDialogs.clear();
        }
    }

    public synchronized void dismiss2() {
        Logger.d("", "zxc loading dismiss()");
        if (dialog != null
                && (dialog == null || dialog.getWindow() != null && dialog.getContext() != null)) {
            try {
                if (timeoutHandler != null) {
                    // Removing message 0 stops the timeout loop, so the handler no longer counts
                    // toward a dismissal.
                    timeoutHandler.removeMessages(0);
                }

                retryCount = 0;

                boolean isExist = dialog != null && dialog.isShowing();
                if (isExist) {
                    dialog.dismiss();
                }

                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                    dismissCallback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Trims one entry per dismiss once the queue holds three or more. For example,
                // three shows and then one dismiss leave two entries.
                if (pendingDialogs.size() >= 3) {
                    Logger.f("s", "#: remove " + pendingDialogs.poll());
                }
            }
        } else {
            Logger.f("s", "leak window error ,dismiss ");
            pendingDialogs.clear();
        }
    }

    /**
     * Builds and shows a fresh dialog with no timeout or callbacks. It returns null for a null
     * context, and returns the dialog unshown when it has no window.
     */
    public static Dialog showDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate,
            boolean cancelable, boolean isFullScreen) {
        com.obletec.bplusc.app.LoadingDialog progressDialog = null;
        if (context == null) {
            return null;
        }

        if (isFullScreen) {
            progressDialog = new com.obletec.bplusc.app.LoadingDialog(context, R.style.CMModelessDialogFullScreen);
        } else {
            progressDialog = new com.obletec.bplusc.app.LoadingDialog(context);
        }

        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.show();
        }
        return progressDialog;
    }
}
