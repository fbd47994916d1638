/*
 * Checks what CMActivity does when PayAccountManagerActivity starts while LocalMainActivity has no
 * active instance. Every screen in CMActivity.activityList is expected to finish, including the
 * CommentIssue started before it. The list is expected to end empty, and LocalMainActivity is
 * expected to be the next started activity. The statics are reset by reflection before and after
 * each test, so screens left by other tests neither count here nor stay behind.
 */
package com.obletec.bplusc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.PayAccountManagerActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMActivityTest {

    @Before
    @After
    public void resetStatics() throws Exception {
        CMActivity.activityList.clear();
        setStatic(CMActivity.class, "currentActivity", null);
        setStatic(LocalMainActivity.class, "activeInstance", null);
    }

    /**
     * Passing null as the target to Field.set works only because every field named here is static.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void accountScreenWithoutMainScreenClosesEveryScreenAndRestartsTheMainOne() {
        CommentIssue comment = Robolectric.buildActivity(CommentIssue.class).setup().get();
        PayAccountManagerActivity account =
                Robolectric.buildActivity(PayAccountManagerActivity.class).setup().get();

        assertTrue(comment.isFinishing());
        assertTrue(account.isFinishing());
        assertTrue(CMActivity.activityList.isEmpty());
        // The restart intent is read from the shadow of the account screen, which is where the
        // close-everything path is expected to start LocalMainActivity.
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(LocalMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
