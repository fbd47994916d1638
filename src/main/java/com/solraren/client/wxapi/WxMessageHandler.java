/*
 * Reacts on the main thread to the results of share-preparation requests: msg.arg1 carries a
 * result code and msg.what names the request that answered. Every non-zero code closes the
 * activity, with a toast for 9009, -1 and -2 and an error dialog for 7071. With code 0, the
 * replies for the share link (115), resources (1) and recommendation text (118) each store their
 * piece on the activity. The shared pendingRequestCount then decides when the last reply has
 * arrived, so sharing can start.
 */
package com.solraren.client.wxapi;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.parser.ShareLinkParser;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class WxMessageHandler extends Handler {
    
    final WXEntryActivity activity;
    
    WxMessageHandler(WXEntryActivity entryActivity) {
        activity = entryActivity;
    }
    
    @Override
    public void handleMessage(final Message msg) {

        // Messages that arrive after the activity has finished are dropped, so no dialog or share
        // starts on a closing screen.
        if (msg == null || activity.finished) {
            return;
        }

        // arg1 becomes a string so it can be matched against the code strings below; 9009 becomes
        // "9009".
        String nErrorCode = String.valueOf(msg.arg1);
        int message = msg.what;

        if (nErrorCode != null
                && nErrorCode
                        .equalsIgnoreCase("7071")) {
            // 7071 shows the error dialog unless one is already up. There is no return, so the
            // code then falls into the non-zero branch below, which also dismisses loading and
            // finishes the activity.
            activity.dismissLoadingDialog();
            if (!ErrorDialog.isShowing(activity)) {
                new ErrorDialog(activity).show(true, nErrorCode,
                        new WxNoopResendListener(this));
            }
        }

        if (nErrorCode != null
                && nErrorCode.equalsIgnoreCase("9009")) {
            // 9009 ends the flow with a toast holding the message DeviceInfo gives for that code.
            activity.dismissLoadingDialog();
            activity.finish();
            Toast.makeText(activity, DeviceInfo.getErrorMessage(nErrorCode),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (nErrorCode != null
                && (nErrorCode.equalsIgnoreCase("-1") || nErrorCode
                        .equalsIgnoreCase("-2"))) {
            activity.dismissLoadingDialog();
            activity.finish();
            Toast.makeText(activity, DeviceInfo.getErrorMessage(nErrorCode),
                    Toast.LENGTH_SHORT).show();
        }
        else if (nErrorCode != null
                && !nErrorCode
                        .equalsIgnoreCase("0")) {
            // Any other non-zero code closes the screen without a message.
            activity.dismissLoadingDialog();
            activity.finish();
        } else {
            // Only a code of 0 reaches this switch on msg.what.
            switch (message) {
            case 115: {
                ResponseData obj = (ResponseData) msg.obj;

                // A null response document leaves no share link to build, so the flow stops and
                // the screen closes.
                if (obj == null) {
                    activity.dismissLoadingDialog();
                    Logger.debug(activity.logTag,
                            "Handler doc = " + (obj == null));
                    activity.finish();
                    return;
                }

                // Share link taken from the response document
                activity.shareUrl = ShareLinkParser.getInstance().parseShareUrl(obj);
                Logger.debug(activity.logTag, "shareURL = " + activity.shareUrl);
                // Countdown shared by cases 115, 1 and 118. With a count of 2, the first reply
                // takes it to 1 without sharing and the second takes it to 0 and calls
                // prepareAndShare. With 0 or 1, the first reply shares at once.
                if (activity.pendingRequestCount == 0) {
                    activity.dismissLoadingDialog();
                    activity.prepareAndShare();
                } else {
                    activity.pendingRequestCount--;

                    if (activity.pendingRequestCount == 0) {
                        activity.dismissLoadingDialog();
                        activity.prepareAndShare();
                    }
                }
                Logger.debug(activity.logTag, "Handler GETSHARELINK mWaitingRequestCount = "
                        + activity.pendingRequestCount);
            }
                break;

            case 1:

                // Same countdown as case 115; the big logo download starts only on the path where
                // no count was pending.
                if (activity.pendingRequestCount == 0) {
                    activity.dismissLoadingDialog();
                    activity.downloadBigLogo(activity.bigLogoUrl);
                    activity.prepareAndShare();
                } else {
                    activity.pendingRequestCount--;

                    if (activity.pendingRequestCount == 0) {
                        activity.dismissLoadingDialog();
                        activity.prepareAndShare();
                    }
                }
                Logger.debug(activity.logTag, "Handler GET_RESOURCES mWaitingRequestCount = "
                        + activity.pendingRequestCount);
                break;

            case 118: {
                byte[] data = null;

                // Without bytes there is no recommendation text, so the flow stops here.
                if (msg.obj == null) {
                    activity.dismissLoadingDialog();
                    Logger.debug(activity.logTag,
                            "Handler ID_GET_WX_RECOMMEND_WORD obj = "
                                    + (msg.obj == null));
                    activity.finish();
                    return;
                }

                data = (byte[]) msg.obj;

                if (data != null) {
                    // The bytes are copied through in-memory streams;
                    // ByteArrayOutputStream.toString then decodes them with the platform default
                    // charset.
                    InputStream in = new ByteArrayInputStream(data);
                    OutputStream out = new ByteArrayOutputStream();

                    byte[] buff = new byte[1024];

                    int c = 0;

                    try {
                        while ((c = in.read(buff)) != -1) {
                            out.write(buff, 0, c);
                        }

                        String json = new String(out.toString());
                        // The parsed result becomes the share description; the countdown below
                        // then works as in case 115.
                        activity.shareDescription = activity.parseRecommendJson(json);

                        if (activity.pendingRequestCount == 0) {
                            activity.dismissLoadingDialog();
                            activity.prepareAndShare();
                        } else {
                            activity.pendingRequestCount--;

                            if (activity.pendingRequestCount == 0) {
                                activity.dismissLoadingDialog();
                                activity.prepareAndShare();
                            }
                        }
                        Logger.debug(activity.logTag, "Handler ID_GET_WX_RECOMMEND_WORD mWaitingRequestCount = "
                                + activity.pendingRequestCount);
                    } catch (IOException e) {
                        // On IOException the countdown is skipped and only the stack trace is
                        // printed.
                        e.printStackTrace();
                    } finally {
                        try {
                            in.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
                break;

            default:
                break;
            }
        }
    }
}
