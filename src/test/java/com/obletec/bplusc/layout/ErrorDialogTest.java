/*
 * Checks what ErrorDialog's positive button reports to a LoginResendListener. Each test shows the
 * dialog on a plain activity with an error code, clicks the button, drains the main looper and
 * reads from answers what the dialog passed to resendRequest. The same method runs before and
 * after each test and clears the statics of LoginModel and AbsPresenter and ErrorDialog's set of
 * showing contexts, so a dialog or request left by one test can't change the next.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginResendListener;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.solraren.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

    /**
     * One entry per resendRequest call, in call order; each test expects exactly one.
     */
    private final List<Boolean> answers = new ArrayList<Boolean>();
    private final LoginResendListener listener = new LoginResendListener() {
        @Override
        public void resendRequest(boolean resend) {
            answers.add(resend);
        }
    };
    private Activity activity;

    /**
     * Running it after each test as well as before also cleans up when a test fails midway.
     */
    @Before
    @After
    public void resetStatics() throws Exception {
        setStatic(LoginModel.class, "instance", null);
        setStatic(AbsPresenter.class, "connection", null);
        setStatic(AbsPresenter.class, "nativeService", null);
        ((List<?>) getStatic(AbsPresenter.class, "pendingRequests")).clear();
        ((List<?>) getStatic(AbsPresenter.class, "pendingCallbacks")).clear();
        ((java.util.Set<?>) getStatic(ErrorDialog.class, "showingContexts")).clear();
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Shows the dialog with true as the first argument and returns its positive button, taken from
     * the latest dialog Robolectric recorded.
     */
    private Button showAndGetRetry(String errorCode) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ErrorDialog(activity).show(true, errorCode, listener);
        assertTrue(ErrorDialog.isShowing(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (Button) dialog.findViewById(R.id.reader_dialog_positive);
    }

    @Test
    public void expiredSignInRetriesTheLoginFirstAndAFailedLoginTellsTheCallerToGiveUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the sign-in that the button starts can't succeed, so the
        // listener is expected to receive false and the dialog to close.
        shadowOf(cm).setActiveNetworkInfo(null);

        Button relogin = showAndGetRetry("7071");
        assertEquals(activity.getString(R.string.error_dialog_relogin), relogin.getText().toString());
        relogin.performClick();
        // Idling runs anything the click posted to the main looper before answers is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
        assertFalse(ErrorDialog.isShowing(activity));
    }

    @Test
    public void otherErrorsRetryAtOnce() {
        // A code other than the expired-sign-in one is expected to label the button as retry and
        // answer true straight away, with no sign-in in between.
        Button retry = showAndGetRetry("3001");
        assertEquals(activity.getString(R.string.button_retry), retry.getText().toString());
        retry.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertFalse(ErrorDialog.isShowing(activity));
    }
}
