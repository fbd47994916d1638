/*
 * Binds MainService with RemoteService's name as the action, then talks to the returned binder the
 * way generated AIDL code in another app would. Each call writes an interface token and the
 * arguments in order, calls transact with the method's code, and checks the reply with
 * readException. The two callback stubs refuse local lookup, so the service reaches them only
 * through proxies and every answer is marshalled. Each stub queues the calls it receives for the
 * test thread to take. A content request is answered only after it has gone to the content server,
 * which is why the first test waits on its queue.
 */
package com.solraren.client.httpservice.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginModel;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainService's remote binder as another app uses it: the calls arrive as parcels (the request
 * through RemoteRequest's creator), the answers go back through the caller's callback binder,
 * which lives in the other process, so through the callback proxies (the result through
 * BlockParcel's creator).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    /**
     * Written first in every call. The service's stub checks this token before reading any
     * argument, so it must be the interface's full name.
     */
    private static final String DESCRIPTOR = "com.solraren.client.httpservice.aidl.RemoteService";

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
    }

    @After
    public void tearDown() {
        AppHost.uninstall();
        server.stop();
    }

    /** The other app's callback: its binder is not local to the service, which calls it through the proxy. */
    static final class OtherAppCallBack extends IRemoteCallBack$Stub {
        /**
         * A blocking queue, so the test can wait with a timeout for an answer delivered from
         * another thread.
         */
        final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes the service's asInterface wrap this binder in a proxy instead
            // of casting it. onComplete is then reached through parcels, as it would be across
            // processes.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onComplete(BlockParcel result, String resultInfo) {
            calls.add(new Object[] { result, resultInfo });
        }
    }

    static final class OtherAppLoginCallBack extends IRemoteLoginCallBack$Stub {
        final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * onLoginResult queues four values and onLoginStatus two, so a test tells them apart by
         * what it finds at each index.
         */
        @Override
        public void onLoginResult(String status, String type, boolean autoStatus, String nextAction) {
            calls.add(new Object[] { status, type, autoStatus, nextAction });
        }

        @Override
        public void onLoginStatus(boolean needLogin, int loginType) {
            calls.add(new Object[] { needLogin, loginType });
        }
    }

    private IBinder bind() {
        // A one-slot array, because the anonymous connection cannot assign to a local variable.
        final IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(RemoteService.class.getName()).setClass(app, MainService.class),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        bound[0] = service;
                    }

                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        // The connection is delivered on the main looper; idling it runs onServiceConnected before
        // the binder is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bound[0]);
        return bound[0];
    }

    @Test
    public void otherAppsRequestIsAnsweredThroughItsCallback() throws Exception {
        IBinder service = bind();
        RemoteRequest request = new RemoteRequest();
        request.name = "getContentProductInfo";
        request.bundle = new Bundle();
        request.bundle.putString("contentId", ContentServer.CHARGED_BOOK);
        OtherAppCallBack callBack = new OtherAppCallBack();

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // Following AIDL's layout, 1 marks a non-null parcelable ahead of RemoteRequest's own
        // fields; the callback binder comes after them.
        data.writeInt(1);
        request.writeToParcel(data, 0);
        data.writeStrongBinder(callBack);
        // FIRST_CALL_TRANSACTION is the interface's first method; AIDL numbers the rest in
        // declaration order.
        assertTrue(service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0));
        // Rewound so readException reads from the start of the reply; it throws if the service
        // wrote an exception back.
        reply.setDataPosition(0);
        reply.readException();

        // Waits up to 20 seconds for the round trip to the content server; null means no answer
        // came.
        Object[] call = callBack.calls.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer within 20 s", call);
        BlockParcel result = (BlockParcel) call[0];
        // resultInfo is "0", and the result echoes the request's name both in methodName and in
        // its bundle under reqInterfaceName. The server's log shows the request really reached it.
        assertEquals("0", call[1]);
        assertEquals("getContentProductInfo", result.methodName);
        assertEquals("getContentProductInfo", result.bundle.getString("reqInterfaceName"));
        assertTrue(server.received().contains("getContentProductInfo"));
    }

    @Test
    public void registeredLoginCallbackHearsThatASignInIsNeeded() throws Exception {
        IBinder service = bind();
        OtherAppLoginCallBack callBack = new OtherAppLoginCallBack();

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(callBack);
        // The fourth method, whose only argument is the callback binder.
        assertTrue(service.transact(IBinder.FIRST_CALL_TRANSACTION + 3, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();

        // The reply holds 1. onLoginStatus is already queued when transact returns, so poll takes
        // it without waiting. It reports that a sign-in is needed, since no account signs in
        // during this test, and gives LoginModel's login type.
        assertEquals(1, reply.readInt());
        Object[] call = callBack.calls.poll();
        assertEquals(Boolean.TRUE, call[0]);
        assertEquals(LoginModel.getInstance(app).getLoginType(), call[1]);
    }
}
