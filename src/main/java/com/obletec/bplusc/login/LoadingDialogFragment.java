/*
 * Login loading overlay. onCreateDialog schedules the first message on timeoutHandler, whose
 * messages go to LoadingProgressHandler, and dismissLoading removes them and closes the fragment.
 * setCancelled, the back-key listener and those messages share the cancelled and state fields.
 */
package com.obletec.bplusc.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * 启动登录时的加载遮罩：进度条每秒前进一格并轮换欢迎语，到55格仍未登录完成时向callbackHandler报201（超时）。
 * cancelled为true时进度快进（登录已有结果或可以取消），返回键取消登录并报1。
 */
public class LoadingDialogFragment extends DialogFragment {

    /** 进度条走完的格数 */
    static final int MAX_STATE = 55;

    boolean cancelled;

    int state;

    ProgressBar progressBar;

    TextView welcomeText;

    Handler timeoutHandler = new Handler(new LoadingProgressHandler(this));

    Handler callbackHandler;

    /**
     * The framework uses the no-argument constructor when it recreates a fragment; callbackHandler
     * is then null.
     */
    public LoadingDialogFragment() {
    }

    public LoadingDialogFragment(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.login_loading_dialog, null);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        progressBar.setMax(MAX_STATE);
        // The bar starts from the current state, so a rebuilt dialog keeps its progress.
        progressBar.setProgress(state);
        welcomeText = (TextView) view.findViewById(R.id.loading_welcome_text);
        dialog.setContentView(view);
        // Touches outside the dialog are ignored; it closes only through the key listener or
        // dismissLoading.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyListener(this));
        // The first message fires after one second; nothing else in this class posts to
        // timeoutHandler.
        timeoutHandler.sendEmptyMessageDelayed(0, 1000);
        return dialog;
    }

    /**
     * 停止进度并关闭遮罩
     */
    public void dismissLoading() {
        // Clears every pending message, so no tick runs once the overlay is gone.
        timeoutHandler.removeCallbacksAndMessages(null);
        try {
            // getFragmentManager is null when the fragment is not attached, and there is then
            // nothing to dismiss.
            if (getFragmentManager() != null) {
                dismiss();
            }
        } catch (IllegalStateException e) {
            // 界面已保存状态时不能再提交关闭事务
            e.printStackTrace();
        }
    }
}
