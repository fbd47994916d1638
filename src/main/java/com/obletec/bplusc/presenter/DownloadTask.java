/*
 * Turns the outcome of one download request into app-side effects: a message for the presenter's
 * handler, an optional callback, and broadcasts. The DownloadAction given at construction selects
 * both the request name reported to AbsPresenter and the branch taken in onDownloadResult.
 * restoreState must run before a result arrives, or the callback's content id and the zip unpack
 * path stay null. For plugin downloads, each result rewrites the stored plugin config. When a
 * plugin download finishes, it also triggers an install or unpack broadcast, chosen by the file
 * extension.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentCallback;
import com.obletec.bplusc.presenter.parser.ContentProductInfoParser;
import com.obletec.bplusc.presenter.auth.DownloadAuthRequest;
import com.obletec.bplusc.presenter.auth.DownloadAuthResult;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.recentlyread.RecentReadHelper;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class DownloadTask extends AbsPresenter
{
    protected final String logTag = "DownloadContentPresenter";

    /**
     * Optional listener, set only by the four-argument constructor and called before the handler
     * message is sent.
     */
    private DownloadContentCallback callback;

    /**
     * Target folder for unpacking zip plugins, read from the UNZIP_PATH extra in restoreState;
     * null until then.
     */
    private String unzipPath;

    /**
     * Content id passed to the callback, taken from the downloadData BookInfo in restoreState;
     * stays null if that entry is missing.
     */
    private String contentId;

    /**
     * Chooses the presenter name, the type stamped onto outgoing requests, and the branch taken
     * when a result comes back.
     */
    public DownloadAction requestType;

    /**
     * Without a callback, results reach only the handler.
     */
    public DownloadTask(Context context, Handler handler,
                        DownloadAction type)
    {
        super(context, handler);
        requestType = type;
    }

    public DownloadTask(Context context, Handler handler,
                        DownloadAction type, DownloadContentCallback callback)
    {
        super(context, handler);
        requestType = type;
        this.callback = callback;
    }

    /**
     * Synchronized so two results for the same task cannot interleave their writes to handler and
     * data. Each branch sets msg.what: 1 for image, 20 for generalization and start, and 0
     * otherwise. Common code then attaches data and the parsed status as arg2 and delivers the
     * message.
     */
    @Override
    public synchronized void onDownloadResult(String status,
                                              Bundle data)
    {

        data.getByteArray("bytes");
        Message msg = Message.obtain();
        // A finished zip plugin is unpacked only after the handler has been told it finished, so
        // the unpacked state is not overwritten by the finished one.
        Intent unzipIntent = null;
        String requestId = getRequestId();
        switch (requestType)
        {
            case DOWNLOAD_IMAGE_HTTP:
            {
                msg.what = 1;
            }
                break;
            case GENERALIZATION_HTTP:
            {
                BookInfo bitem = null;
                // Any failure while reading reqInfo is swallowed, leaving bitem null so the
                // broadcast below falls back to placeholder values.
                try
                {
                    Object obj = data.getSerializable("reqInfo");
                    downloadContent download = null;
                    if (obj != null && obj instanceof downloadContent)
                    {
                        download = (downloadContent) obj;
                    }
                    if (download != null)
                    {
                        bitem = download.getmDownloadData();
                    }
                }
                catch (Exception e)
                {
                }

                // Statuses "0" and "2016" send no acknowledgement; every other status, including
                // null, broadcasts one.
                if (!("0".equalsIgnoreCase(status) || "2016".equalsIgnoreCase(status)))
                {
                    DownloadAuthRequest downAuthRequest = new DownloadAuthRequest(getDocument());
                    DownloadAuthResult authResult = downAuthRequest.getResult();

                    Intent intent = new Intent("DOWNLOADCONTENT_ACK_ACTION");
                    Bundle bundle = new Bundle();
                    // Without the request's BookInfo, all three extras are the literal text "null"
                    // and the auth result is not read.
                    if (bitem == null)
                    {
                        bundle.putString("transactionId", "null");
                        bundle.putString("contentId", "null");
                        bundle.putString("chapterId", "null");
                    }
                    else
                    {
                        bundle.putString("transactionId", authResult.getTransactionId());
                        bundle.putString("contentId", bitem.contentId);
                        bundle.putString("chapterId", bitem.chapterId);
                    }
                    intent.putExtras(bundle);
                    if (HttpUtils.getContext() != null)
                    {
                        HttpUtils.getContext().sendBroadcast(intent);
                    }
                }
                msg.what = 20;
                break;
            }
            case DOWNLOAD_START:
                msg.what = 20;

                break;
            case DOWNLOAD_PLUGIN:
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
            {
                Logger.verbose("sunyu_8","plugin download req type is "+requestType.toString());
                // The BookInfo is cloned, and the clone is what is saved to config and placed in
                // data under plugin_down_data.
                downloadContent request = (downloadContent) data.getSerializable("download");
                BookInfo plugData;
                try
                {
                    plugData = (BookInfo) request.getmDownloadData().clone();
                    // map the download state to the plugin status code
                    String ac = null;
                    // States 1 and 4 both map to "5"; a state outside 0 to 4 leaves ac null, and
                    // that null is saved as the status.
                    switch (plugData.state)
                    {
                        case 0:
                            ac = "1";
                            break;
                        case 1:
                            ac = "5";
                            break;
                        case 2:
                            ac = "6";
                            break;
                        case 3:
                            ac = "8";
                            break;
                        case 4:
                            ac = "5";
                            break;
                        default:
                            break;
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("plugin_name", plugData.contentId);
                    // The total size is stored as text.
                    map.put("totalSize", String.valueOf(plugData.totalSize));
                    map.put("localPath", plugData.filePath);
                    map.put("status", ac);
                    map.put("url", plugData.url);
                    map.put("downloadSize", String.valueOf(plugData.downloadSize));
                    // Config is keyed by the plugin's content id, so every result for one plugin
                    // writes to the same entry.
                    HttpUtils.saveConfig(plugData.contentId, map);

                    Logger.debug("DownloadContentPresenter", "downloadcontentpresenter response plugin id is " + plugData.contentId + " status is" + ac + "    totalSize  is" + plugData.totalSize + "   downloadSize is   :" + plugData.downloadSize);

                    if (plugData.state == DownloadState.DOWNLOAD_FINISH.ordinal())
                    {
                        RecentReadHelper.showDownloadNotification(HttpUtils.getContext(), plugData, DownloadState.DOWNLOAD_FINISH.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
                        String flag = null;
                        String pluginPath = plugData.filePath;
                        // The extension is taken only when a dot exists past the first character
                        // and is not the last character. For example, "/p/a.zip" gives "zip",
                        // while "file." or ".zip" give none, and then neither broadcast is sent.
                        if (pluginPath != null && pluginPath.lastIndexOf(".") > 0 && pluginPath.lastIndexOf(".") < pluginPath.length() - 1)
                        {
                            flag = pluginPath.substring(pluginPath.lastIndexOf(".") + 1);
                            if ("apk".equals(flag))
                            {
                                // An apk is installed at once via a broadcast limited to this
                                // app's package; a zip only prepares its intent here.
                                Intent installIntent = new Intent("PLUGIN_INSTALL_ACTIONcom.solraren.client");
                                installIntent.putExtra("APK_PATH", pluginPath);
                                if (HttpUtils.getContext() != null)
                                {
                                    installIntent.setPackage(HttpUtils.getContext().getPackageName());
                                    HttpUtils.getContext().sendBroadcast(installIntent);
                                }
                            }
                            else if ("zip".equals(flag))
                            {
                                unzipIntent = new Intent("PLUGIN_UNZIP_ACTIONcom.solraren.client");
                                unzipIntent.putExtra("ZIP_PATH", pluginPath);
                                unzipIntent.putExtra("UNZIP_PATH", unzipPath);
                                unzipIntent.putExtra("PLUGIN_ID_TAG", plugData.contentId);
                            }
                        }
                    }
                    data.putSerializable("plugin_down_data", plugData);
                }
                catch (CloneNotSupportedException e)
                {
                    e.printStackTrace();
                }
            }
                break;
            case DOWNLOAD_PLUGIN_DELETE:
                // Delete results return early, with no message, callback or unzip broadcast.
                return;
        }

        // For status "2016" the product info stored under the request id is parsed into msg.obj
        // and then deleted. While the app is not running (keepHandler, AbsPresenter.setActive) the
        // handler is cleared, so the check below then sends no message.
        if ("2016".equals(status))
        {
            msg.obj = ContentProductInfoParser.parse(requestId);
            HttpUtils.deleteFile(requestId);
            if (!keepHandler)
                this.handler = null;
        }
        else
        {
            // Any status other than "2016" carries the current document in data under "doc".
            data.putSerializable("doc", getDocument());
        }

        // Status "2013" also shows a short toast with the text DeviceInfo gives for it, but only
        // while an activity is current.
        if ("2013".equals(status) && CMActivity.getCurrentActivity() != null)
        {
            Toast.makeText(CMActivity.getCurrentActivity(),
                    DeviceInfo.getErrorMessage(status),
                    Toast.LENGTH_SHORT).show();
        }

        // A null status becomes -1; any other status must parse as an integer.
        int requestStatus = status == null ? -1 : Integer.valueOf(status);
        msg.arg2 = requestStatus;
        msg.setData(data);

        // The callback gets the content id from restoreState, not the one in this result's data.
        if (callback != null)
        {
            callback.onResult(status, contentId);
        }
        if (handler != null)
        {
            handler.sendMessage(msg);
        }

        // Limited to this app's package, like the install broadcast.
        if (unzipIntent != null && HttpUtils.getContext() != null)
        {
            unzipIntent.setPackage(HttpUtils.getContext().getPackageName());
            HttpUtils.getContext().sendBroadcast(unzipIntent);
        }
    }

    /**
     * The presenter name is the request type name, so all actions in one group report the same
     * name.
     */
    @Override
    protected String getPresenterName()
    {
        return getRequestTypeName();
    }

    /**
     * Only downloadContent requests receive the action; other request types pass through
     * unchanged.
     */
    @Override
    protected void applyRequestType(NativeRequest request)
    {
        if (request instanceof downloadContent)
        {
            ((downloadContent) request).setmDownloadType(requestType);
        }
    }

    /**
     * Groups actions by request name, e.g. DOWNLOAD_PAUSE and DOWNLOAD_ALL_PAUSE both give
     * "PauseDownloadContent"; an action not listed yields the empty string.
     */
    public String getRequestTypeName()
    {
        String name = "";
        switch (requestType)
        {
            case GENERALIZATION_HTTP:
            case DOWNLOAD_START:
            case DOWNLOAD_START_FASCICLE:
            case DOWNLOAD_START_NEWSPAPER:
                name = "downloadContent";
                break;

            case DOWNLOAD_PAUSE:
            case DOWNLOAD_ALL_PAUSE:
                name = "PauseDownloadContent";
                break;

            case DOWNLOAD_DELETE:
                name = "DeleteDownloadContent";
                break;

            case DOWNLOAD_UPDATE:
                name = "UpdateDownloadContent";
                break;

            case DOWNLOAD_IMAGE_HTTP:
                name = "ImageDownloadContent";
                break;
            case DOWNLOAD_PLUGIN:
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
            case DOWNLOAD_PLUGIN_DELETE:
                name = "PlugInDownloadContent";
                break;
            case DOWNLOAD_APK:
            case DOWNLOAD_APK_PAUSE:
            case DOWNLOAD_APK_ALL_PAUSE:
            case DOWNLOAD_APK_DELETE:
                name = "ApkDownloadContent";
                break;
            case DOWNLOAD_PART_CONTENT:
            case DOWNLOAD_PART_LISTENBOOK:
                name = "PartDownloadContent";
                break;
        }
        return name;
    }

    /**
     * Reads this class's fields before delegating to AbsPresenter; a null bundle leaves unzipPath
     * and contentId as they were.
     */
    @Override
    public void restoreState(Bundle data)
    {
        if (data != null)
        {
            unzipPath = data.getString("UNZIP_PATH");
            BookInfo info = (BookInfo) data.getSerializable("downloadData");
            if (info != null)
            {
                contentId = info.contentId;
            }
        }
        super.restoreState(data);
    }
}
