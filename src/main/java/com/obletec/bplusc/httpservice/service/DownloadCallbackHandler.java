/*
 * Handles each download-related reply posted back to a shared controller. It reads the result code
 * from arg2 and the message type from what, and it pulls the response and the original request out
 * of the message's Bundle. Codes that apply to every message type are handled first: three
 * network-style error codes, the login codes and one warning code. All other codes are dispatched
 * by message type and then by result code, leading to toasts, dialogs, a re-sent request through a
 * new DownloadTask, single, chapter-list or batch downloads, or a sendResult report for cloud-sync
 * requests. Many controller fields (state, downloadRequest, requestBundle, networkFlag,
 * progressDialog) are read and overwritten here, so they carry state from one message to the next.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.book.CleanupStore;
import com.obletec.bplusc.book.FascicleStore;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadBehavior;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.auth.BatchDownloadAuthParser;
import com.obletec.bplusc.presenter.auth.DownloadAuthRequest;
import com.obletec.bplusc.presenter.auth.DownloadAuthResult;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadChapter;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadFascicle;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.reader.ui.DialogUtil;
import com.obletec.bplusc.download.ChapterDownloadThread;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载回调句柄
 * 
 */
class DownloadCallbackHandler implements Handler.Callback
{
    /** 容器 */
    final DownloadContentController controller;
    
    /**
     * 构造方法
     * 
     * @param param
     *            容器
     */
    DownloadCallbackHandler(DownloadContentController param)
    {
        // Every branch of handleMessage works through this controller, starting with the state
        // write, so it must be non-null before the first message arrives.
        controller = param;
    }
    
    /**
     * Returns true when this callback has fully handled the message, in which case Android's
     * Handler does not call its own handleMessage; false lets that method run as well. Several
     * paths act and still return false: offline-download requests, content that is already
     * downloading, reader downloads queued locally, and a started batch task. For those, whatever
     * the Handler itself does also runs.
     */
    @Override
    public boolean handleMessage(Message message)
    {
        // Starts false. A path that ends without setting it, such as an unknown message type,
        // returns false.
        boolean isHandled = false;
        // The result code travels in arg2 and the message type in what. arg1 is read only for
        // message type 11.
        int resultCode = message.arg2;
        
        // Only these four login codes are reported on entry. 9004 reaches the same login branch
        // below but is not reported.
        if (resultCode == 9001
            || resultCode == 9002
            || resultCode == 9003
            || resultCode == 9009)
        {
            // The parentheses make errorBase + 7014 evaluate before it is appended to the prefix,
            // so with a numeric errorBase the code is the prefix followed by their sum.
            String errorCode = AppConfig.errorPrefix
                + (AppConfig.errorBase + 7014); // 7014:Download回调进入
            String additional = "DownloadContentController.Callback() entered: resultCode = " + Integer.toString(resultCode);
            ErrorReporter.getInstance().report(HttpUtils.getContext(),
                new ErrorInfo("Service", errorCode, null), null, additional);
        }
        
        // 下载回调
        int msgId = message.what;
        // The message type is stored on the controller before any branch runs, so it holds the
        // last type seen even when the message ends up unhandled.
        controller.state = msgId;
        Bundle bundle = message.getData();
        // getSerializable returns null for a missing key, so respData may be null. It is passed
        // unchecked to the auth parsers and to startChapterProductActivity.
        ResponseData respData = (ResponseData)bundle.getSerializable("doc");
        // These locals keep their defaults unless the request matches one of the three request
        // types below. A null or different request leaves mDownloadData null, and several type
        // branches dereference it.
        BookInfo mDownloadData = null;
        ArrayList<BookInfo> mBatchDownloadDatas = null;
        DownloadBehavior behavior = null;
        boolean isCloudSyncDownloadRequest = false;
        // Defaults to true, so for unrecognised requests the cloud-sync report branches, which
        // need it false, never fire.
        boolean isFromMyBookShelf = true;
        
        // 获取顺订标志
        NativeRequest nativeRequest = (NativeRequest)bundle
            .getSerializable("reqInfo");
        // The three request classes expose the same four values under the same getter names, but
        // each needs its own cast. Single-content and fascicle requests fill mDownloadData, while
        // chapter batches fill mBatchDownloadDatas instead and leave mDownloadData null.
        if (nativeRequest instanceof downloadContent)
        {
            mDownloadData = ((downloadContent)nativeRequest)
                .getmDownloadData();
            behavior = ((downloadContent)nativeRequest).get_behaviour();
            isCloudSyncDownloadRequest = ((downloadContent)nativeRequest)
                .isCloudHandler();
            // The request's isOrdered flag is used as isFromMyBookShelf. Together with the cloud
            // flag it decides whether outcomes go back through sendResult, and it also gates start
            // toasts and the stored-chapter check further down.
            isFromMyBookShelf = ((downloadContent)nativeRequest).isOrdered();
        }
        else if (nativeRequest instanceof batchDownloadChapter)
        {
            mBatchDownloadDatas = ((batchDownloadChapter)nativeRequest)
                .getBatchDownloadDatas();
            behavior = ((batchDownloadChapter)nativeRequest).get_behaviour();
            isCloudSyncDownloadRequest = ((batchDownloadChapter)nativeRequest)
                .isCloudHandler();
            isFromMyBookShelf = ((batchDownloadChapter)nativeRequest)
                .isOrdered();
        }
        else if (nativeRequest instanceof batchDownloadFascicle)
        {
            mDownloadData = ((batchDownloadFascicle)nativeRequest)
                .getmDownloadData();
            behavior = ((batchDownloadFascicle)nativeRequest).get_behaviour();
            isCloudSyncDownloadRequest = ((batchDownloadFascicle)nativeRequest).isCloudHandler();
            isFromMyBookShelf = ((batchDownloadFascicle)nativeRequest).isOrdered();
        }
        
        // Built for every message, but passed on only to the error dialog for codes -1, 2005 and
        // 7071.
        ResendRequestListener l = new ResendRequestListener(this, msgId);
        
        // The label lets inner switches jump straight to the final return. An unlabeled break
        // inside an inner resultCode switch leaves only that switch, so the lines after it still
        // run (usually a dismiss and isHandled = true). Java matches case values regardless of
        // their order, so the 9001 to 9009 cases listed after default are still taken before it.
        resultSwitch: switch (resultCode)
        {
            // Shows the mapped error text for -2 and closes the progress dialog. A cloud-sync
            // request not marked ordered also reports failure through sendResult with false; for
            // batch chapter requests the data passed is null.
            case -2:
                Toast.makeText(
                    DownloadContentController.appContext,
                    DeviceInfo
                            .getErrorMessage(String.valueOf(resultCode)),
                    Toast.LENGTH_SHORT).show();
                controller.dismissProgressDialog();
                // 章节云同步
                if (!isFromMyBookShelf && isCloudSyncDownloadRequest)
                {
                    controller.sendResult(mDownloadData, false);
                }
                isHandled = true;
                break;
            case -1:
            case 2005:
            case 7071:
                // For these three codes an error dialog with the result code is shown only when
                // none is already showing in the app context. This keeps several failing replies
                // from stacking dialogs.
                controller.dismissProgressDialog();
                // 标志该请求是离线下载请求，于是在此不弹出提示
                if (behavior == DownloadBehavior.OFFLINE_DOWNLOAD)
                {
                    isHandled = false;
                    break;
                }
                if (!ErrorDialog.isShowing(DownloadContentController.appContext))
                {
                    ErrorDialog dialog = new ErrorDialog(DownloadContentController.appContext);
                    dialog.show(true,
                        String.valueOf(resultCode), l);
                }
                isHandled = true;
                break;
            // After the warning dialog, control falls into default, so the message is still
            // dispatched by type with resultCode 7187. That code reaches each type's default
            // result branch, mostly a toast with the mapped error text; for type 94 it then goes
            // on to the batch parsing.
            case 7187:
                controller.dismissProgressDialog();
                LoginDialogs.showDefaultWarningDialog(DownloadContentController.appContext);
                // 继续按消息类型处理
            default:
                // Message types not listed here break out of this switch to isHandled = false at
                // the end of the default case.
                switch (msgId)
                {
                    case 8:
                    case 9:
                        switch (resultCode)
                        {
                            // For types 8 and 9, success and the three listed codes all re-request
                            // the current content. Code 0 gets the reserve-success text and the
                            // other three get the 2023 text.
                            case 0:
                            case 2017:
                            case 2022:
                            case 2023:
                            {
                                if (resultCode == 0)
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DownloadContentController.appContext.getString(R.string.boutique_reserve_success),
                                        Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DownloadContentController.appContext.getString(R.string.server_response_2023),
                                        Toast.LENGTH_SHORT).show();
                                }
                                // For a preset controller, the preset copy is deleted before the
                                // content is requested again with presetCallback.
                                if (controller.isPreset && null != controller.currentContent)
                                {
                                    controller.deletePresetBook(controller.currentContent);
                                }
                                controller.dismissProgressDialog();
                                
                                // Only a preset controller passes its presetCallback to the new
                                // task; otherwise the callback is null.
                                if (controller.isPreset)
                                {
                                    controller.downloadRequest = new DownloadTask(
                                        DownloadContentController.appContext, controller.handler,
                                        DownloadAction.GENERALIZATION_HTTP, controller.presetCallback);
                                }
                                else
                                {
                                    controller.downloadRequest = new DownloadTask(
                                        DownloadContentController.appContext, controller.handler,
                                        DownloadAction.GENERALIZATION_HTTP, null);
                                }
                                
                                // The controller's request bundle is cleared and reused, so no key
                                // from an earlier request is sent again. It is created only when
                                // none exists yet.
                                if (controller.requestBundle != null)
                                {
                                    controller.requestBundle.clear();
                                }
                                else
                                {
                                    controller.requestBundle = new Bundle();
                                }
                                // A description carried in the reply overwrites currentContent's
                                // before currentContent is put into the bundle, so the re-sent
                                // request carries the updated text.
                                String description = bundle.getString("description");
                                if (null != description)
                                {
                                    // 更新商品描述
                                    controller.currentContent.description = description;
                                }
                                controller.requestBundle.putSerializable("downloadData",
                                    controller.currentContent);
                                controller.requestBundle.putBoolean("isHaveOrdered",
                                    controller.isHaveOrdered);
                                controller.downloadRequest.sendRequest(controller.requestBundle);
                                // This break leaves only the inner switch, so the dialog is
                                // dismissed and true is returned below.
                                break;
                            }
                            // 2049 shows a titled message dialog instead of a toast, then
                            // dismisses the progress dialog and returns true directly.
                            case 2049:
                                DialogUtil.showMessageDialog(
                                    DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.consume_warning_title),
                                    DownloadContentController.appContext.getString(R.string.server_response_2049));
                                controller.dismissProgressDialog();
                                isHandled = true;
                                break resultSwitch;
                            case 2053:
                                // 2053 hands the raw response to startChapterProductActivity, and
                                // that method's result becomes the return value. The progress
                                // dialog is not dismissed here.
                                isHandled = controller.startChapterProductActivity(msgId, respData);
                                break resultSwitch;
                            default:
                                // Any other code toasts its mapped error text. The dismiss and the
                                // true return follow after the switch.
                                if (resultCode != 0)
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DeviceInfo.getErrorMessage(String.valueOf(resultCode)),
                                        Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                        controller.dismissProgressDialog();
                        isHandled = true;
                        break resultSwitch;
                    case 11:
                    {
                        // When requestType is 3 the follow-up is a chapter download; any other
                        // value re-sends the current content instead.
                        int requestType = message.arg1;
                        switch (resultCode)
                        {
                            case 0:
                            case 2017:
                            case 2022:
                            case 2023:
                            {
                                Toast.makeText(DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.boutique_reserve_success1)
                                        + controller.productName
                                        + DownloadContentController.appContext.getString(R.string.boutique_reserve_success2),
                                    Toast.LENGTH_SHORT).show();
                                if (requestType == 3)
                                {
                                    // Chapter ids come from the batch request when it is a
                                    // batchDownloadChapter, otherwise from the controller's
                                    // chapterIds.
                                    if (nativeRequest instanceof batchDownloadChapter)
                                    {
                                        controller.downloadChapters(((batchDownloadChapter)nativeRequest)
                                            .getChapterIdList());
                                        // Both breaks leave only the inner switch, so the dialog
                                        // is still dismissed and true returned.
                                        break;
                                    }
                                    controller.downloadChapters(controller.chapterIds);
                                    break;
                                }
                                // Unlike types 8 and 9, this path uses the three-argument
                                // DownloadTask constructor, never deletes a preset copy and does
                                // not apply a reply description.
                                controller.downloadRequest = new DownloadTask(
                                    DownloadContentController.appContext, controller.handler,
                                    DownloadAction.GENERALIZATION_HTTP);
                                if (controller.requestBundle != null)
                                {
                                    controller.requestBundle.clear();
                                }
                                else
                                {
                                    controller.requestBundle = new Bundle();
                                }
                                controller.requestBundle.putSerializable("downloadData",
                                    controller.currentContent);
                                controller.requestBundle.putBoolean("isHaveOrdered",
                                    controller.isHaveOrdered);
                                controller.downloadRequest.sendRequest(controller.requestBundle);
                                break;
                            }
                            // The remaining type 11 branches only inform the user, with 2027 and
                            // 7086 shown as long toasts. All of them end in the dismiss and true
                            // return after the switch.
                            case 2027:
                                Toast.makeText(DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.subscribe_catalog_limit_non_cm_user),
                                    Toast.LENGTH_LONG).show();
                                break;
                            case 2049:
                                DialogUtil.showMessageDialog(
                                    DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.consume_warning_title),
                                    DownloadContentController.appContext.getString(R.string.server_response_2049));
                                break;
                            case 7086:
                                Toast.makeText(DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.subscribe_catalog_failed),
                                    Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.boutique_reserve_failed),
                                    Toast.LENGTH_SHORT).show();
                                break;
                        }
                        controller.dismissProgressDialog();
                        isHandled = true;
                        break resultSwitch;
                    }
                    case 20:
                        // An exception anywhere in this block, for example from a null
                        // mDownloadData or a non-numeric contentType, is caught below. The catch
                        // dismisses the dialog, and the method returns true. Work done before the
                        // throw, such as a request already sent, is not undone.
                        try
                        {
                            switch (resultCode)
                            {
                                case 0:
                                case 2017:
                                case 2022:
                                case 2023:
                                {
                                    // A cloud-sync request not marked ordered has its success
                                    // reported first, before any local checks or the download
                                    // itself.
                                    if (!isFromMyBookShelf && isCloudSyncDownloadRequest)
                                    {
                                        controller.sendResult(mDownloadData, true);
                                    }
                                    // The numeric category feeds isContentDownloaded and the toast
                                    // choice below, where 7 selects the newspaper texts.
                                    int newCategroy = StringUtil
                                        .toInt(mDownloadData.contentType);
                                    
                                    // 判断是否正在下载
                                    List downloadingChapters = controller.downloadManager
                                        .getPartsByKey(mDownloadData.contentId);
                                    BookInfo oldInfo = controller.downloadManager
                                        .getTaskByKey(mDownloadData.contentId);
                                    // When the download manager already lists parts for this
                                    // content, the cleanup store is called with the stored task's
                                    // category id before the new download. oldInfo is used without
                                    // a null check here.
                                    if ((downloadingChapters != null ? downloadingChapters.size() : 0) > 0)
                                    {
                                        // 代表改变下载类型
                                        CleanupStore.getInstance().cleanup(Long.valueOf(oldInfo.categoryId),
                                            mDownloadData.contentId);
                                    }
                                    
                                    // 判断是不是等候预置
                                    String mFileName = null;
                                    if (null != mDownloadData.filePath)
                                    {
                                        // Takes the text after the last slash. For example,
                                        // "books/pre_a.txt" gives "pre_a.txt", and a path without
                                        // a slash gives the whole string, because lastIndexOf
                                        // returns -1 and -1 + 1 is 0.
                                        mFileName = mDownloadData.filePath
                                            .substring(mDownloadData.filePath.lastIndexOf("/") + 1);
                                    }
                                    // A preset file name or a preset controller wins over the
                                    // already-downloaded check, so such books always go through
                                    // deletePresetBook before the download below.
                                    if (null != mFileName && mFileName.startsWith("pre"))
                                    {
                                        controller.deletePresetBook(mDownloadData);
                                    }
                                    else if (controller.isPreset)
                                    {
                                        controller.deletePresetBook(mDownloadData);
                                    }
                                    else if (controller.isContentDownloaded(mDownloadData.contentId,
                                        mDownloadData.chapterId, newCategroy))
                                    {
                                        // Already downloaded content restarts its download thread
                                        // only when downloadFlag is set. Either way the
                                        // message returns false.
                                        if (mDownloadData.downloadFlag)
                                        {
                                            controller.startDownloadThread(mDownloadData.contentId,
                                                mDownloadData.chapterId, mDownloadData.contentType);
                                        }
                                        // Category 7 gets the newspaper text; any other value gets
                                        // the book text.
                                        if (newCategroy == 7)
                                        {
                                            Toast.makeText(DownloadContentController.appContext,
                                                DownloadContentController.appContext.getString(R.string.newspaper_downloading),
                                                Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            Toast.makeText(DownloadContentController.appContext,
                                                DownloadContentController.appContext.getString(R.string.book_downloading),
                                                Toast.LENGTH_SHORT).show();
                                        }
                                        controller.dismissProgressDialog();
                                        isHandled = false;
                                        break resultSwitch;
                                    }
                                    
                                    // Reached after either preset deletion or a not-yet-downloaded
                                    // result. The remind dialog is shown, then the reply is
                                    // parsed; a null auth result ends with the dialog dismissed
                                    // and true returned.
                                    controller.showRemindDialog(String.valueOf(resultCode));
                                    DownloadAuthResult result = new DownloadAuthRequest(
                                        respData).parse();
                                    if (result == null)
                                    {
                                        controller.dismissProgressDialog();
                                        isHandled = true;
                                        break resultSwitch;
                                    }
                                    String authUrl = result.getAuthUrl();
                                    String sessionId = result.getSessionId();
                                    long contentSize = result.getContentSize();
                                    // Only a non-null URL that HttpUtils accepts leads to a
                                    // download. Otherwise control drops to the
                                    // dismiss-and-return-true lines after this block.
                                    if (authUrl != null
                                        && HttpUtils.isValidUrl(authUrl))
                                    {
                                        // 未返回有效资源
                                        if (contentSize == 0L)
                                        {
                                            Toast.makeText(DownloadContentController.appContext,
                                                R.string.download_resources_error,
                                                Toast.LENGTH_LONG).show();
                                            // Here the progress dialog is closed through dismiss2
                                            // and the controller's reference is set to null
                                            // directly, rather than through dismissProgressDialog.
                                            if (controller.progressDialog != null
                                                && controller.progressDialog.isShowing())
                                            {
                                                controller.progressDialog
                                                    .dismiss2();
                                                controller.progressDialog = null;
                                            }
                                            isHandled = true;
                                            break resultSwitch;
                                        }
                                        // The auth fields are written onto the same BookInfo that
                                        // is sent below. The task therefore receives URL, session,
                                        // size as decimal text, charge mode and transaction id
                                        // together.
                                        mDownloadData.authUrl = authUrl;
                                        mDownloadData.sessionId = sessionId;
                                        mDownloadData.contentSize = String
                                            .valueOf(contentSize);
                                        mDownloadData.chargeMode = result.getChargeMode();
                                        mDownloadData.transactionId = result.getTransactionId();
                                        Logger.debug("authlog",
                                            "_data.transactionId is "
                                                + mDownloadData.transactionId);
                                        // Copies the request's ordered flag onto the data handed
                                        // to the download task.
                                        mDownloadData.isOrdered = isFromMyBookShelf;
                                        String orderResult = result.getOrderResult();
                                        
                                        // 包月免费章节
                                        if ("2".equals(mDownloadData.contentType) && "2".equals(orderResult))
                                        {
                                            // The content type is rewritten before the request below
                                            // is built, so both the download and the newspaper
                                            // check use the new value.
                                            mDownloadData.contentType = "6";
                                        }
                                        
                                        controller.downloadRequest = new DownloadTask(
                                            DownloadContentController.appContext, controller.handler,
                                            DownloadAction.DOWNLOAD_START);
                                        // A fresh Bundle is used instead of the controller's
                                        // requestBundle. isFlexible is added only when true, so
                                        // otherwise the key is absent rather than false.
                                        Bundle send = new Bundle();
                                        
                                        if (controller.isFlexible)
                                        {
                                            send.putBoolean("isFlexible",
                                                controller.isFlexible);
                                        }
                                        send.putSerializable("downloadData",
                                            mDownloadData);
                                        controller.downloadRequest
                                            .sendRequest(send);
                                        
                                        // Start toasts appear only for requests marked ordered.
                                        // Integer.parseInt throws on non-numeric text, and the
                                        // catch then returns true even though the request has
                                        // already been sent.
                                        if (isFromMyBookShelf)
                                        {
                                            // 判断是不是报纸
                                            if (7 == Integer.parseInt(mDownloadData.contentType))
                                            {
                                                Toast.makeText(DownloadContentController.appContext,
                                                    DownloadContentController.appContext.getString(R.string.newspaper_downloading_start),
                                                    Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                Toast.makeText(DownloadContentController.appContext,
                                                    DownloadContentController.appContext.getString(R.string.book_downloading_start),
                                                    Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        
                                        // networkFlag is refreshed from HttpUtils after each
                                        // download started here.
                                        controller.networkFlag = HttpUtils
                                            .hasUnfinishedDownloads();
                                        // dismiss dialog
                                        controller.dismissProgressDialog();
                                        // This break leaves only the resultCode switch, so the
                                        // method returns true through the lines after the catch.
                                        break;
                                    }
                                    controller.dismissProgressDialog();
                                    isHandled = true;
                                    break resultSwitch;
                                }
                                // For reader downloads a stored task for the content returns false
                                // at once. Otherwise the data is marked downloadable and inserted,
                                // and serialFlag "1" content first gets one extra chapter item
                                // with the fixed id 99999 and goes in with its parts. A broadcast
                                // then announces it, and false is returned.
                                case 2016:
                                    if (mDownloadData.isReaderDownload)
                                    {
                                        if (controller.downloadManager.getTaskByKey(mDownloadData.contentId) != null)
                                        {
                                            isHandled = false;
                                            break resultSwitch;
                                        }
                                        // 标记为可下载
                                        mDownloadData.canDownload = true;
                                        if (mDownloadData.serialFlag != null && "1".equals(mDownloadData.serialFlag))
                                        {
                                            DownloadChapterItem chapterItem = new DownloadChapterItem();
                                            chapterItem.contentId = mDownloadData.contentId;
                                            chapterItem.chapterId = "99999";
                                            mDownloadData.fascicles.add(chapterItem);
                                            controller.downloadManager.insertTaskWithParts(mDownloadData);
                                        }
                                        else
                                        {
                                            controller.downloadManager
                                                .insertTask(mDownloadData);
                                        }
                                        // The inserted data and db_type 1 go out as extras on a
                                        // broadcast with this fixed action string.
                                        Intent mIntent = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client");
                                        mIntent.putExtra("downloadData", mDownloadData);
                                        mIntent.putExtra("db_type", 1);
                                        DownloadContentController.appContext.sendBroadcast(mIntent);
                                        isHandled = false;
                                        break resultSwitch;
                                    }
                                    // For non-reader downloads, offline requests return false
                                    // without a prompt. Cloud-sync requests not marked ordered
                                    // report failure and return false. Only the rest open the
                                    // chapter product screen with message.obj.
                                    controller.dismissProgressDialog();
                                    // 标志该请求是离线下载请求，于是在此不弹出提示
                                    if (behavior == DownloadBehavior.OFFLINE_DOWNLOAD)
                                    {
                                        isHandled = false;
                                        break resultSwitch;
                                    }
                                    // 收费资源云同步下载处理
                                    if (!isFromMyBookShelf && isCloudSyncDownloadRequest)
                                    {
                                        controller.sendResult(mDownloadData, false);
                                        isHandled = false;
                                        break resultSwitch;
                                    }
                                    isHandled = controller.startChapterProductActivity(msgId, message.obj);
                                    break resultSwitch;
                                // 6201 and the default both toast, record a result for the content
                                // type under "others" when data exists, and show the remind
                                // dialog. 6201 passes the result code to the remind dialog, while
                                // the default passes the mapped message text.
                                case 6201:
                                    Toast.makeText(DownloadContentController.appContext,
                                        DeviceInfo.getErrorMessage(String.valueOf(resultCode)),
                                        Toast.LENGTH_LONG).show();
                                    controller.dismissProgressDialog();
                                    // 数据上报
                                    if (mDownloadData != null)
                                    {
                                        DownloadContentController.recordSuccessRate(
                                            DownloadContentController.appContext, mDownloadData.contentType,
                                            "others");
                                    }
                                    controller.showRemindDialog(String.valueOf(resultCode));
                                    isHandled = true;
                                    break resultSwitch;
                                default:
                                {
                                    String str = DeviceInfo
                                        .getErrorMessage(String
                                            .valueOf(resultCode));
                                    // The mapped text is toasted only when it is neither null nor
                                    // empty.
                                    if (!"".equals(str) && str != null)
                                    {
                                        Toast.makeText(DownloadContentController.appContext,
                                            str, Toast.LENGTH_LONG)
                                            .show();
                                    }
                                    controller.showRemindDialog(String.valueOf(str));
                                    // 数据上报
                                    if (mDownloadData != null)
                                    {
                                        DownloadContentController.recordSuccessRate(
                                            DownloadContentController.appContext,
                                            mDownloadData.contentType, "others");
                                    }
                                    controller.dismissProgressDialog();
                                    isHandled = true;
                                    break resultSwitch;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            controller.dismissProgressDialog();
                            e.printStackTrace();
                        }
                        isHandled = true;
                        break resultSwitch;
                    case 77:
                        switch (resultCode)
                        {
                            case 0:
                            {
                                if (!isFromMyBookShelf && isCloudSyncDownloadRequest)
                                {
                                    controller.sendResult(mDownloadData, true);
                                }
                                // Only a file name starting with "pre" triggers deletePresetBook
                                // here; controller.isPreset is not consulted on this path.
                                String mFileName = null;
                                if (null != mDownloadData.filePath)
                                {
                                    mFileName = mDownloadData.filePath
                                        .substring(mDownloadData.filePath.lastIndexOf("/") + 1);
                                }
                                if (null != mFileName && mFileName.startsWith("pre"))
                                {
                                    controller.deletePresetBook(mDownloadData);
                                }
                                // message.obj carries the chapter list of this reply. It is cast
                                // unchecked and iterated as DownloadChapterItem elements below.
                                List chapters = (List)message.obj;
                                BookInfo oldInfo = controller.downloadManager
                                    .getTaskWithParts(mDownloadData.contentId);
                                // A stored task whose downloadState is 0 counts as still
                                // downloading. The user is told, the dialog closes and false is
                                // returned without starting anything.
                                if (oldInfo != null && oldInfo.downloadState == 0)
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DownloadContentController.appContext.getString(R.string.book_downloading),
                                        Toast.LENGTH_SHORT).show();
                                    controller.dismissProgressDialog();
                                    isHandled = false;
                                    break resultSwitch;
                                }
                                List oldChapters;
                                if (oldInfo == null)
                                {
                                    oldChapters = null;
                                }
                                else
                                {
                                    oldChapters = oldInfo.fascicles;
                                }
                                // needDownload stays 0 only when every requested chapter already
                                // has a complete file. chapterIdList is filled only inside the
                                // loop and used only in that all-complete case.
                                List chapterIdList = new ArrayList<>();
                                // 是否存在尚未下载完成的章节
                                int needDownload;
                                // Without stored chapters, or for requests not marked ordered,
                                // needDownload is 1 and the whole list goes to
                                // startChapterListDownload.
                                if (oldChapters != null && isFromMyBookShelf)
                                {
                                    needDownload = 0;
                                    // Example: c1 and c2 are requested. Stored c1 has status 3 and
                                    // its file exists, so it counts as downloaded. Stored c2 has
                                    // status 3 but its file is gone, so its record is deleted and
                                    // it stays undownloaded. needDownload ends at 1 and the list
                                    // download starts.
                                    for (DownloadChapterItem item : (List<DownloadChapterItem>)chapters)
                                    {
                                        int downloaded = 0;
                                        String chapterId = item.chapterId;
                                        chapterIdList.add(chapterId);
                                        for (DownloadChapterItem oldItem : (List<DownloadChapterItem>)oldChapters)
                                        {
                                            String oldChapterId = oldItem.chapterId;
                                            if (chapterId != null && chapterId.equals(oldChapterId))
                                            {
                                                if (oldItem.filePath != null)
                                                {
                                                    File file = new File(oldItem.filePath);
                                                    // Status 3 with an existing file is the only case
                                                    // counted as downloaded. Status 3 without the file
                                                    // has its FascicleStore record removed, so the
                                                    // chapter is not treated as done.
                                                    if (file.exists() && oldItem.status == 3)
                                                    {
                                                        downloaded = 1;
                                                    }
                                                    else if (!file.exists() && oldItem.status == 3)
                                                    {
                                                        FascicleStore.getInstance().deleteByKeys(oldItem.contentId,
                                                            oldItem.chapterId);
                                                    }
                                                    // continue moves to the next stored chapter, so the
                                                    // deletion below runs only for stored items without
                                                    // a file path.
                                                    continue;
                                                }
                                                if (oldItem.status == 3)
                                                {
                                                    FascicleStore.getInstance().deleteByKeys(oldItem.contentId,
                                                        oldItem.chapterId);
                                                }
                                            }
                                        }
                                        // Once any requested chapter lacks a downloaded copy,
                                        // needDownload becomes 1 and stays 1. An empty request
                                        // list leaves it at 0.
                                        needDownload = downloaded == 0 ? 1 : needDownload;
                                    }
                                }
                                else
                                {
                                    needDownload = 1;
                                }
                                if (needDownload == 0)
                                {
                                    // With an empty request list no thread starts, but the
                                    // "downloading" toast still appears.
                                    if (chapterIdList != null && chapterIdList.size() > 0)
                                    {
                                        // The ids are copied into an array because
                                        // ChapterDownloadThread is built from a String[].
                                        String[] chapterIds = new String[chapterIdList.size()];
                                        for (int i = 0; i < chapterIdList.size(); i++)
                                        {
                                            chapterIds[i] = (String)chapterIdList.get(i);
                                        }
                                        new ChapterDownloadThread(mDownloadData.contentId, chapterIds).start();
                                    }
                                    Toast.makeText(DownloadContentController.appContext,
                                        DownloadContentController.appContext.getString(R.string.book_downloading),
                                        Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // The full requested list and the download data are handed to
                                    // startChapterListDownload, including chapters already
                                    // complete.
                                    controller.startChapterListDownload(mDownloadData.contentId, chapters,
                                        mDownloadData);
                                }
                                controller.dismissProgressDialog();
                                break;
                            }
                            // 章节限免时间过期
                            case 2016:
                                // Same local queueing as type 20's 2016 branch: an existing task
                                // returns false, and otherwise the data is inserted and broadcast.
                                if (mDownloadData.isReaderDownload)
                                {
                                    if (controller.downloadManager
                                        .getTaskByKey(mDownloadData.contentId) != null)
                                    {
                                        isHandled = false;
                                        break resultSwitch;
                                    }
                                    // 标记为可下载
                                    mDownloadData.canDownload = true;
                                    if (mDownloadData.serialFlag != null && "1".equals(mDownloadData.serialFlag))
                                    {
                                        DownloadChapterItem chapterItem = new DownloadChapterItem();
                                        chapterItem.contentId = mDownloadData.contentId;
                                        chapterItem.chapterId = "99999";
                                        mDownloadData.fascicles.add(chapterItem);
                                        controller.downloadManager
                                            .insertTaskWithParts(mDownloadData);
                                    }
                                    else
                                    {
                                        controller.downloadManager
                                            .insertTask(mDownloadData);
                                    }
                                    Intent mIntent = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client");
                                    mIntent.putExtra("downloadData", mDownloadData);
                                    mIntent.putExtra(
                                        "db_type", 1);
                                    DownloadContentController.appContext.sendBroadcast(mIntent);
                                    isHandled = false;
                                    break resultSwitch;
                                }
                                controller.dismissProgressDialog();
                                // 收费资源云同步下载处理
                                if (!isFromMyBookShelf && isCloudSyncDownloadRequest)
                                {
                                    controller.sendResult(mDownloadData, false);
                                    isHandled = false;
                                    break resultSwitch;
                                }
                                // 标志该请求是离线下载请求，于是在此不弹出提示
                                isHandled = behavior == DownloadBehavior.OFFLINE_DOWNLOAD ? false
                                    : controller.startChapterProductActivity(msgId, message.obj);
                                break resultSwitch;
                            // Other codes dismiss the dialog, toast the mapped text, show the
                            // remind dialog and record an "others" result when data exists.
                            default:
                                controller.dismissProgressDialog();
                                if (resultCode != 0)
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DeviceInfo.getErrorMessage(String.valueOf(resultCode)),
                                        Toast.LENGTH_SHORT).show();
                                }
                                controller.showRemindDialog(String.valueOf(resultCode));
                                // 数据上报
                                if (mDownloadData != null)
                                {
                                    DownloadContentController.recordSuccessRate(
                                        DownloadContentController.appContext,
                                        mDownloadData.contentType, "others");
                                }
                                break;
                        }
                        isHandled = true;
                        break resultSwitch;
                    case 82:
                        // For type 82 the dialog is dismissed before branching. Both success
                        // groups continue through downloadByPresenter; only the toast text
                        // differs.
                        controller.dismissProgressDialog();
                        switch (resultCode)
                        {
                            // 正常返回
                            case 0:
                                Toast.makeText(DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT).show();
                                controller.downloadByPresenter();
                                break;
                            case 2017:
                            case 2022:
                            case 2023:
                                Toast.makeText(DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.server_response_2023),
                                    Toast.LENGTH_SHORT).show();
                                // 再走原流程
                                controller.downloadByPresenter();
                                break;
                            case 2049:
                                DialogUtil.showMessageDialog(
                                    DownloadContentController.appContext,
                                    DownloadContentController.appContext.getString(R.string.consume_warning_title),
                                    DownloadContentController.appContext.getString(R.string.server_response_2049));
                                controller.dismissProgressDialog();
                                isHandled = true;
                                break resultSwitch;
                            case 2053:
                                // 2053 passes the raw response, as types 8 and 9 do, and returns
                                // that method's result.
                                isHandled = controller.startChapterProductActivity(msgId, respData);
                                break resultSwitch;
                            default:
                                if (resultCode != 0)
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DeviceInfo.getErrorMessage(String
                                            .valueOf(resultCode)),
                                        Toast.LENGTH_SHORT)
                                        .show();
                                }
                                break;
                        }
                        isHandled = true;
                        break resultSwitch;
                    case 94:
                    {
                        // For type 94, success and the default branch fall through to the batch
                        // auth parsing below. 2016 and 2045 return early.
                        switch (resultCode)
                        {
                            // 正常返回
                            case 0:
                                // Success of a cloud-sync request not marked ordered is reported
                                // before the batch parsing.
                                if (!isFromMyBookShelf && isCloudSyncDownloadRequest)
                                {
                                    controller.sendResult(mDownloadData, true);
                                }
                                break;
                            // 2016 dismisses the dialog, then applies the offline and cloud-sync
                            // checks before opening the chapter product screen with message.obj.
                            case 2016:
                                controller.dismissProgressDialog();
                                Logger.debug("batchlog_6", "batchDownloadChapter return 2016");
                                // 标志该请求是离线下载请求，于是在此不弹出提示
                                if (behavior == DownloadBehavior.OFFLINE_DOWNLOAD)
                                {
                                    isHandled = false;
                                    break resultSwitch;
                                }
                                // 收费资源云同步下载处理
                                if (!isFromMyBookShelf && isCloudSyncDownloadRequest)
                                {
                                    controller.sendResult(mDownloadData, false);
                                    isHandled = false;
                                    break resultSwitch;
                                }
                                
                                isHandled = controller.startChapterProductActivity(msgId, message.obj);
                                break resultSwitch;
                            // 2045 toasts and returns false without parsing the batch reply.
                            case 2045:
                                controller.dismissProgressDialog();
                                if (resultCode != 0)
                                {
                                    Toast.makeText(
                                        DownloadContentController.appContext,
                                        DeviceInfo.getErrorMessage(String.valueOf(resultCode)),
                                        Toast.LENGTH_SHORT).show();
                                }
                                isHandled = false;
                                break resultSwitch;
                            default:
                                if (resultCode != 0)
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DeviceInfo.getErrorMessage(String.valueOf(resultCode)), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                controller.showRemindDialog(String.valueOf(resultCode));
                                break;
                        }
                        
                        // 从协议层解析下载鉴权
                        ArrayList<DownloadAuthResult> authDatas = BatchDownloadAuthParser
                            .parse(respData);
                        // The batch task starts only when both the request's data list and the
                        // parsed auth list are non-null. A single-content request leaves
                        // mBatchDownloadDatas null and never starts it.
                        if (mBatchDownloadDatas != null
                            && authDatas != null)
                        {
                            // The task receives three lists in a raw array: the requested BookInfo
                            // items, the parsed auth results, and a third list that is empty when
                            // isHaveOrdered is set and null otherwise.
                            ArrayList[] lists = new ArrayList[3];
                            lists[0] = mBatchDownloadDatas;
                            lists[1] = authDatas;
                            if (controller.isHaveOrdered)
                            {
                                lists[2] = new ArrayList<>();
                            }
                            else
                            {
                                lists[2] = null;
                            }
                            new BatchDownloadTask(controller).execute(lists);
                            // This unlabeled break sits outside the inner switch, so it leaves the
                            // message-type switch. The method then returns false after starting
                            // the batch task.
                            break;
                        }
                        
                        // Reached when either list is null. Among codes that get this far, only
                        // 3115 gets a toast here.
                        Logger.debug("batchlog_8",
                            "batchDownloadChapter datas is NULL");
                        if (resultCode == 3115)
                        {
                            Toast.makeText(
                                DownloadContentController.appContext,
                                DeviceInfo.getErrorMessage(String.valueOf(resultCode)),
                                Toast.LENGTH_SHORT).show();
                        }
                        controller.dismissProgressDialog();
                        // mDownloadData is set only by single-content and fascicle requests, so a
                        // batch chapter request records nothing here.
                        if (mDownloadData != null)
                        {
                            DownloadContentController.recordSuccessRate(
                                DownloadContentController.appContext,
                                mDownloadData.contentType,
                                "others");
                        }
                        isHandled = false;
                        break resultSwitch;
                    }
                    case 95:
                        // Type 95 success shows a toast and the remind dialog, then downloads
                        // chapters from the batch request's id list or else the controller's
                        // chapterIds. This path does not dismiss the progress dialog itself.
                        switch (resultCode)
                        {
                            case 0:
                            case 2017:
                            case 2022:
                            case 2023:
                            {
                                if (resultCode == 0)
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DownloadContentController.appContext.getString(R.string.boutique_reserve_success),
                                        Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DownloadContentController.appContext.getString(R.string.server_response_2023),
                                        Toast.LENGTH_SHORT).show();
                                }
                                controller.showRemindDialog(String.valueOf(resultCode));
                                
                                if (nativeRequest instanceof batchDownloadChapter)
                                {
                                    controller.downloadChapters(((batchDownloadChapter)nativeRequest)
                                        .getChapterIdList());
                                    break;
                                }
                                controller.downloadChapters(controller.chapterIds);
                                break;
                            }
                            // 2016 dismisses the dialog and, unlike types 20, 77 and 94, has no
                            // offline check. Cloud-sync requests not marked ordered report
                            // failure; others open the chapter product screen.
                            case 2016:
                                controller.dismissProgressDialog();
                                // 收费资源云同步下载处理
                                if (!isFromMyBookShelf && isCloudSyncDownloadRequest)
                                {
                                    controller.sendResult(mDownloadData, false);
                                    isHandled = false;
                                    break resultSwitch;
                                }
                                isHandled = controller.startChapterProductActivity(msgId, message.obj);
                                break resultSwitch;
                            default:
                                // 正常返回不进行提示
                                if (resultCode != 0)
                                {
                                    Toast.makeText(DownloadContentController.appContext,
                                        DeviceInfo.getErrorMessage(String.valueOf(resultCode)),
                                        Toast.LENGTH_SHORT).show();
                                }
                                // The remind dialog gets the result code as text, after a toast
                                // for any non-zero code.
                                controller.showRemindDialog(String.valueOf(resultCode));
                                break;
                        }
                        isHandled = true;
                        break resultSwitch;
                    default:
                        break;
                }
                // Only unknown message types reach this line, and the break after the batch task
                // for type 94; both return false.
                isHandled = false;
                break;
            case 9001:
            case 9002:
            case 9003:
            case 9004:
            case 9009:
                // Login codes dismiss the dialog first. Offline requests return false without a
                // login dialog; all others open the login dialog with the controller's
                // loginListener and return true.
                controller.dismissProgressDialog();
                // 标志该请求是离线下载请求，于是在此不弹出登录框
                if (behavior == DownloadBehavior.OFFLINE_DOWNLOAD)
                {
                    isHandled = false;
                    break;
                }
                LoginHelper.showLoginDialog(DownloadContentController.appContext, controller.loginListener);
                isHandled = true;
                break;
        }
        return isHandled;
    }
}
