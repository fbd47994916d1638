/*
 * Stands in for what Android itself does for the app's services when it runs under Robolectric:
 * binding hands out MainService's real binders (Robolectric's bindService gives a null binder),
 * and services the app starts (DownloadContentService, ...) are created and given their start
 * intents. Used with the content-server stand-in by the tests and the start.
 */
package com.solraren.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.Authenticate4Presenter;
import com.solraren.client.httpservice.aidl.NativeService;
import com.solraren.client.httpservice.aidl.RemoteService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AppHost {

    private static final Map<Class<?>, ServiceController<? extends Service>> started =
            new HashMap<Class<?>, ServiceController<? extends Service>>();

    private AppHost() {
    }

    /**
     * Registers MainService's binders for its two bind actions (NativeService, RemoteService) and
     * clears the presenters' binding left from an earlier application, so the next presenter binds
     * this one's MainService. MainService is created, never destroyed (its onDestroy ends the
     * process). Call it before anything binds, right after the application starts.
     */
    public static void install(Application app) {
        uninstall();
        // a device with free storage (Robolectric's StatFs reports none), for the downloads
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        ShadowApplication shadow = shadowOf(app);
        ComponentName component = new ComponentName(app, MainService.class);
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class);
        // Both binders are registered before onCreate runs: its sign-in model makes a presenter,
        // which binds at once.
        for (Class<?> action : new Class<?>[] { NativeService.class, RemoteService.class }) {
            Intent intent = new Intent(action.getName()).setClass(app, MainService.class);
            shadow.setComponentNameAndServiceForBindServiceForIntent(intent, component,
                    controller.get().onBind(intent));
        }
        controller.create();
    }

    /**
     * Clears the presenters' binding and the started services, so that later tests without the
     * stand-in send no request.
     */
    public static void uninstall() {
        started.clear();
        resetStatic(AbsPresenter.class, "connection", null);
        resetStatic(AbsPresenter.class, "nativeService", null);
        ((List<?>) staticValue(AbsPresenter.class, "pendingRequests")).clear();
        ((List<?>) staticValue(AbsPresenter.class, "pendingCallbacks")).clear();
    }

    /**
     * Runs the services started since the last call: each service class is created once, then
     * every start intent is handed to its onStartCommand, in order. As on Android, every service
     * started is created before the work queued on the main thread runs (create() would run it).
     */
    public static void runStartedServices(Application app) {
        ShadowApplication shadow = shadowOf(app);
        List<Intent> intents = new ArrayList<Intent>();
        for (Intent intent; (intent = shadow.getNextStartedService()) != null;) {
            intents.add(intent);
            Class<? extends Service> type = serviceClass(intent);
            if (!started.containsKey(type)) {
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
                controller.get().onCreate();
                started.put(type, controller);
            }
        }
        for (Intent intent : intents) {
            // Android gives each onStartCommand call its own rising startId. Here every start gets
            // started.size(), the number of service classes started so far, so two starts of the
            // same class carry the same id. The flags are always 0.
            started.get(serviceClass(intent)).withIntent(intent).startCommand(0, started.size());
        }
    }

    /** Idles the main looper and runs started services until neither has anything left. */
    public static void idle(Application app) {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices(app);
        } while (!shadowOf(Looper.getMainLooper()).isIdle() || shadowOf(app).peekNextStartedService() != null);
    }

    /**
     * Idles the main looper, the started services and every other live looper (the request and
     * download queues, the services' threads), some rounds over, so work handed between them is
     * done; a looper whose thread is named in busy is left alone (its thread is known to wait).
     */
    public static void settle(Application app, String... busy) {
        for (int round = 0; round < 8; round++) {
            idle(app);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()
                        && !Arrays.asList(busy).contains(looper.getThread().getName())) {
                    shadowOf(looper).idle();
                }
            }
        }
        idle(app);
    }

    /**
     * Signs in through Authenticate4Presenter with the Bundle LoginModel.userPasswordLogin builds
     * (it sets LoginModel's login type to 3, the password encrypted by LoginModel); returns its
     * message (what 16, arg1 the code, obj the reply). The content server then takes this account's
     * later requests.
     */
    public static Message signIn(Application app, String account, String password) throws InterruptedException {
        LoginModel.getInstance(app).setLoginType(3);
        Bundle bundle = new Bundle();
        bundle.putBoolean("cataloglist", false);
        bundle.putBoolean("systembookmark", false);
        bundle.putBoolean("includeResponse", true);
        bundle.putString("password", LoginModel.getInstance(app).encryptPassword(password));
        bundle.putString("homeChannelID", "48");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", account);
        bundle.putSerializable("hesders", headers);
        Replies replies = new Replies();
        new Authenticate4Presenter(app, replies).sendRequest(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        return replies.next();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object staticValue(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void resetStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Handler for a presenter whose messages are kept: it runs on its own thread, since the
     * replies come from the request queue's thread, and next() waits for the next one.
     */
    public static final class Replies extends Handler {
        private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

        public Replies() {
            super(startThread());
        }

        private static Looper startThread() {
            HandlerThread thread = new HandlerThread("replies");
            thread.setDaemon(true);
            thread.start();
            return thread.getLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        /** The next message (a copy), waiting up to 20 s for it. */
        public Message next() throws InterruptedException {
            Message msg = messages.poll(20, TimeUnit.SECONDS);
            if (msg == null) {
                throw new IllegalStateException("no reply within 20 s");
            }
            return msg;
        }
    }
}
