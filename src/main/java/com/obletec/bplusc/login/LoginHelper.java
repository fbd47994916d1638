/*
 * Gate for actions that need a login. startLogin runs the task at once for a logged-in user;
 * otherwise reLogin parks it in a single static slot, from which takeCallback hands it out once,
 * and opens LoginActivity. The six methods at the end are plain aliases of these two.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.LoginActivity;

/**
 * 登录入口：已登录时直接执行操作，否则打开登录页，登录页结束后把结果交给保存的操作
 */
public final class LoginHelper {

    /** 等待登录结果的操作，由登录页取走 */
    private static LoginTask callback;

    private LoginHelper() {
    }

    public static LoginTask getCallback() {
        return callback;
    }

    /**
     * 取走等待登录结果的操作（只交付一次）
     */
    public static LoginTask takeCallback() {
        // getCallback leaves the slot filled; this method clears it, so a second call returns
        // null.
        LoginTask task = callback;
        callback = null;
        return task;
    }

    /**
     * 已登录（非游客）时直接执行task，否则打开登录页
     * 
     * @param context 为null时使用当前界面
     */
    public static void startLogin(Context context, LoginTask task) {
        if (LoginModel.isUserLoggedIn()) {
            // A null task is allowed and means nothing runs; the parked callback is left as it
            // was.
            if (task != null) {
                task.execute();
            }
        } else {
            reLogin(context, task);
        }
    }

    /**
     * 打开登录页重新登录（如会话过期），登录结果交给task
     */
    public static void reLogin(Context context, LoginTask task) {
        // There is a single slot, so a second reLogin before the first task is taken replaces it.
        callback = task;
        // A null context falls back to the current activity.
        Context ctx = context != null ? context : CMActivity.getCurrentActivity();
        Intent intent = new Intent(ctx, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void runAfterLogin(Context context, LoginTask task) { startLogin(context, task); }

    public static void checkLogin(Context context, LoginTask task) { startLogin(context, task); }

    public static void loginAndExecute(Context context, LoginTask task) { startLogin(context, task); }

    public static void startCloudSync(Context context, LoginTask task) { startLogin(context, task); }

    public static void login(Context context, LoginTask task) { reLogin(context, task); }

    public static void showLoginDialog(Context context, LoginTask task) { reLogin(context, task); }
}
