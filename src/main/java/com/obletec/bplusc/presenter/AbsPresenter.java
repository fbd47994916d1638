/*
 * Sends one native request per presenter through a single bound NativeService shared by the whole
 * process, and routes the reply back to a subclass hook. A send builds the NativeRequest by
 * reflection from the name chain and the caller's Bundle. It then hands the request to the service
 * or, while the service is unbound, parks it with its callback in the static pending lists and
 * starts the bind. The reply enters through onResult and passes down the handleResult relay unless
 * a subclass overrides a step. The reply file path and the parsed document are always derived from
 * the last request built.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.httpservice.aidl.BlockParcel;
import com.solraren.client.httpservice.aidl.ICallBack;
import com.solraren.client.httpservice.aidl.NativeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every presenter: one request each. A subclass names its request (getRequestName or one
 * of its other names) and handles the reply in its result hook (handleResult or one of its other
 * names). The request goes out as the NativeRequest class of that name through the NativeService
 * of MainService; the reply arrives here as an ICallBack.
 */
public abstract class AbsPresenter implements ICallBack {

    /**
     * Shared by every presenter and tested in send under the AbsPresenter.class lock; while it is
     * null, send queues instead of calling it.
     */
    static NativeService nativeService;

    /**
     * Requests made before the service is bound, and their callbacks, kept in step.
     */
    static List pendingRequests = new ArrayList();

    /**
     * Holds the AbsPresenter callbacks; each entry sits at the same index as its request because
     * send appends both inside one locked block.
     */
    static List pendingCallbacks = new ArrayList();

    /**
     * Non-null once init has started a bind and never reset here, so this class calls bindService
     * at most once per process.
     */
    private static NativeServiceConnection connection;

    /**
     * Whether the application is running; the same value under all three names (DownloadTask
     * reads it as keepHandler: a 2016 reply reaches the handler only while the app runs).
     */
    protected static boolean active = true;

    protected static boolean enabled = true;

    /**
     * Target for reply messages; cancel sets it to null, and the subclass hooks also drop it when
     * active is false, after which nothing is posted for this presenter.
     */
    protected Handler handler;

    /**
     * Kept so that send can retry the bind through init while the service is still unbound.
     */
    protected Context presenterContext;

    /**
     * The last request built from the caller's Bundle.
     */
    protected NativeRequest data;

    protected static boolean keepHandler = true;

    /**
     * Public flag that some result hooks turn into arg2 (1 or 0); it stays false unless a caller
     * sets it.
     */
    public boolean autoStart;

    public AbsPresenter(Context context, Handler handler) {
        this.presenterContext = context;
        this.handler = handler;
        // Every construction tries the bind, so the first presenter made with a non-null Context
        // starts the service connection.
        init(context);
    }

    /**
     * Binds MainService's NativeService once; NativeServiceConnection then sends the pending
     * requests.
     */
    public static synchronized void init(Context context) {
        // A second call does nothing once connection exists, while a null Context leaves
        // connection null so a later call can still bind.
        if (connection == null && context != null) {
            connection = new NativeServiceConnection();
            // The action is the NativeService interface name, and setClass makes the Intent
            // explicit for MainService.
            Intent intent = new Intent(NativeService.class.getName());
            intent.setClass(context, MainService.class);
            // Binding through the application context ties the connection to the process rather
            // than to the component that built the presenter.
            context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void setActive(boolean isActive) {
        // After this call all three flags always hold the same value; setActive(false) makes the
        // hooks that check active drop their handler for good.
        active = isActive;
        enabled = isActive;
        keepHandler = isActive;
    }

    /**
     * The public entry points below differ only in name and in whether a Bundle is given; a
     * missing Bundle reaches the request's setData as null.
     */
    public void sendRequest(Bundle bundle) {
        send(bundle, false);
    }

    public void sendRequest() {
        send(null, false);
    }

    public void request(Bundle bundle) {
        send(bundle, false);
    }

    public void request() {
        send(null, false);
    }

    public void start(Bundle bundle) {
        send(bundle, false);
    }

    public void start() {
        send(null, false);
    }

    public void startRequest(Bundle bundle) {
        send(bundle, false);
    }

    public void execute(Bundle bundle) {
        send(bundle, false);
    }

    /**
     * Queued by the service until the network or the sign-in comes back.
     */
    public void sendDelayedRequest(Bundle bundle) {
        send(bundle, true);
    }

    /**
     * Same path as sendDelayedRequest: the true flag picks sendRequestAsync once the service is
     * bound.
     */
    public void sendLocalRequest(Bundle bundle) {
        send(bundle, true);
    }

    private void send(Bundle bundle, boolean delayed) {
        // Rebuilds data on every send, so the previous request object is replaced even when this
        // build fails.
        restoreState(bundle);
        // No request class could be built; the failure was logged in loadArguments, and nothing is
        // queued or sent.
        if (data == null) {
            return;
        }
        // Subclass hook for adjusting the request before it leaves; the base version does nothing.
        applyRequestType(data);
        // Same monitor as the static synchronized init, so the null check, the queueing and the
        // re-entrant init call cannot interleave with another sender.
        synchronized (AbsPresenter.class) {
            if (nativeService == null) {
                // Appended as a pair so that index i of both lists stays matched.
                pendingRequests.add(data);
                pendingCallbacks.add(this);
                // Retries the bind in case the first attempt had no Context; if connection already
                // exists, init returns at once.
                init(presenterContext);
            } else if (delayed) {
                nativeService.sendRequestAsync(data, this);
            } else {
                nativeService.sendRequest(data, this);
            }
        }
    }

    /**
     * Results that arrive after cancel are dropped. Cancel waits for a result being handled on the
     * request thread, so a hook that found the handler set still has it when it posts.
     */
    public synchronized void cancel() {
        handler = null;
    }

    /**
     * Same as cancel: only the handler is cleared, and nothing is sent to the service.
     */
    public void release() {
        cancel();
    }

    public void destroy() {
        cancel();
    }

    public void restoreState(Bundle bundle) {
        loadArguments(bundle);
    }

    /**
     * Builds the request named by getRequestName from the Bundle.
     */
    public void loadArguments(Bundle bundle) {
        // Example: with getServiceName returning "chkAccountInUse", the class looked up is the
        // HttpUtils.getNativeRequestAction() prefix followed by ".chkAccountInUse". If nothing in
        // the chain is overridden, the suffix is ".null" and the lookup fails.
        String name = HttpUtils.getNativeRequestAction() + "." + getRequestName();
        try {
            // Needs a public no-argument constructor; a missing class, a wrong type or an
            // exception thrown by setData all land in the catch.
            data = (NativeRequest) Class.forName(name).newInstance();
            data.setData(bundle);
        } catch (Exception e) {
            Logger.error("AbsPresenter", "no request " + name + ": " + e.toString());
            // Null makes send stop and makes the reply-file getters return null.
            data = null;
        }
    }

    protected void applyRequestType(NativeRequest request) {
    }

    /**
     * The name chain runs getRequestName, getServiceName, getActionName, getPresenterName;
     * overriding any one step supplies the name, and the presenters in this package override
     * getServiceName.
     */
    protected String getRequestName() {
        return getServiceName();
    }

    protected String getServiceName() {
        return getActionName();
    }

    protected String getActionName() {
        return getPresenterName();
    }

    protected String getPresenterName() {
        return null;
    }

    @Override
    public synchronized void onResult(String method, BlockParcel result, Bundle resultInfo) {
        handleResult(method, resultInfo);
    }

    /**
     * The result hook: code is the reply's result code, result the reply Bundle.
     */
    public void handleResult(String code, Bundle result) {
        // Default relay from handleResult to request, requestData and finally the empty
        // onDownloadResult, so a subclass can override whichever level it needs.
        request(code, result);
    }

    /**
     * Told apart from request(Bundle) by its String parameter; this overload belongs to the result
     * chain, not to the send path.
     */
    public void request(String code, Bundle result) {
        requestData(code, result);
    }

    public void requestData(String code, Bundle result) {
        onDownloadResult(code, result);
    }

    public void onDownloadResult(String code, Bundle result) {
    }

    /**
     * The file the reply was saved to: response dir + request name + "_" + request id
     * [+ "_" + suffix] + ".xml".
     */
    public String getResponseFilePath() {
        // No request was built, so there is no reply file to name.
        if (data == null) {
            return null;
        }
        // Example: a request built as chkAccountInUse with id 7 gives the response dir followed by
        // chkAccountInUse_7.xml, or chkAccountInUse_7_p2.xml with suffix p2. The directory string
        // is appended directly, with no separator added.
        StringBuilder path = new StringBuilder(StoragePaths.getResponseDir())
                .append(data.getClass().getSimpleName()).append('_').append(data.getmReq_Id());
        if (!StringUtil.isEmpty(data.getCustomSuffix())) {
            path.append('_').append(data.getCustomSuffix());
        }
        return path.append(".xml").toString();
    }

    public String getFilePath() {
        return getResponseFilePath();
    }

    /**
     * Returns the full reply file path, not the request id alone.
     */
    public String getRequestId() {
        return getResponseFilePath();
    }

    /**
     * The reply file read into a ResponseData, or null when it cannot be read.
     */
    public ResponseData getResponseData() {
        // A new DocumentParser parses the file on every call, and nothing is cached between calls.
        return new DocumentParser().parse(getResponseFilePath());
    }

    public ResponseData getResponseDocument() {
        return getResponseData();
    }

    public ResponseData getResult() {
        return getResponseData();
    }

    public ResponseData getDocument() {
        return getResponseData();
    }
}
