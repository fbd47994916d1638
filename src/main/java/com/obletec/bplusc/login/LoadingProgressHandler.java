/*
 * Moves a loading dialog's progress one step per message, or four steps once cancelled, and
 * rotates the welcome text along the way. At state 55 it ends the loading and reports the outcome
 * to the dialog's callback handler; below that it posts message 0 to the timeout handler again,
 * after 1000 ms normally or at once when cancelled.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

class LoadingProgressHandler implements Handler.Callback {
    final LoadingDialogFragment dialog;

    LoadingProgressHandler(LoadingDialogFragment dialogFragmentLoading) {
        dialog = dialogFragmentLoading;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Stays true only in the finished, not-cancelled branch; returning false lets the
        // Handler's own handleMessage run as well.
        boolean res = true;
        if (dialog.cancelled) {
            dialog.state += 4;
        } else {
            dialog.state++;
        }
        dialog.progressBar.setProgress(dialog.state);
        // Not cancelled on a non-WAP network, s is 1 and sp is 3, so state 4 gives 4 % 3 = 1 and
        // shows text1, and state 6 gives 0 and shows text3. Once cancelled, s is 10, so the text
        // changes only on states that are multiples of 10.
        int s = dialog.cancelled ? 10 : 1;
        int sp = NetworkState.getInstance().getNetworkType() == NetworkType.MOBILE_WAP ? 4 : 3;
        if (dialog.state % (sp * s) == 1 * s) {
            dialog.welcomeText.setText(R.string.loading_welcome_text1);
        } else if (dialog.state % (sp * s) == 2 * s) {
            dialog.welcomeText.setText(R.string.loading_welcome_text2);
        } else if (dialog.state % (sp * s) == 3 * s) {
            dialog.welcomeText.setText(R.string.loading_welcome_text3);
        } else if (dialog.state % (s * sp) == 0) {
            if (NetworkState.getInstance().getNetworkType() == NetworkType.MOBILE_WAP) {
                dialog.welcomeText.setText(R.string.loading_welcome_text4);
            } else {
                dialog.welcomeText.setText(R.string.loading_welcome_text3);
            }
        }
        // Reaching 55 without a cancel counts as failure: every pending timeout message is
        // removed, 201 is sent and the dialog closes.
        if (dialog.state >= 55 && !dialog.cancelled) {
            dialog.timeoutHandler.removeCallbacksAndMessages(null);
            if (dialog.callbackHandler != null) {
                Logger.debug("demo_user","AlertDialogForLogin.PROGRESS_FINISH_FIALED  05");
                dialog.callbackHandler.sendEmptyMessage(201);
            }

            dialog.dismissLoading();
        } else {
            // After a cancel, reaching 55 reports 200 when the network is connected and 201
            // otherwise.
            if (dialog.state >= 55 && dialog.cancelled) {
                dialog.timeoutHandler.removeMessages(0);
                if (dialog.callbackHandler != null) {
                    if (NetworkState.getInstance().isConnected()) {
                        dialog.callbackHandler.sendEmptyMessage(200);
                    } else {
                        Logger.debug("demo_user","AlertDialogForLogin.PROGRESS_FINISH_FIALED  06");
                        dialog.callbackHandler.sendEmptyMessage(201);
                    }
                }
                dialog.dismissLoading();
            } else if (dialog.state < 55 && dialog.cancelled) {
                // A zero delay makes the remaining cancelled steps run back to back.
                dialog.timeoutHandler.sendEmptyMessageDelayed(0, 0);
            } else if (dialog.state < 55 && !dialog.cancelled) {
                dialog.timeoutHandler.sendEmptyMessageDelayed(0, 1000);
            }
            res = false;
        }
        return res;
    }
}
