/*
 * Opens the comment screen through Robolectric and checks its title bar: the back button is shown,
 * the search button is gone, and the title comes from resources. It also checks that a back press
 * reaches the screen's own listener. The test sets the shared controller, and the @After method
 * closes that activity, so each run starts from a fresh screen.
 */
package com.obletec.bplusc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.CommentIssue;
import com.solraren.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CMTitleBarTest {

    private ActivityController<CommentIssue> controller;

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    @Test
    public void backButtonOfTheCommentScreenReachesItsListener() {
        // The comment screen's layout turns the back button on through the title bar's attributes.
        controller = Robolectric.buildActivity(CommentIssue.class).setup();
        CommentIssue activity = controller.get();
        CMTitleBar bar = activity.findViewById(R.id.commentissue_title_bar);
        View back = bar.findViewById(R.id.titlebar_level_2_back_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.titlebar_button_search).getVisibility());
        assertEquals(activity.getString(R.string.comment_issue_title2),
                ((TextView) bar.findViewById(R.id.titlebar_text)).getText().toString());

        // With text typed, the screen's onBackClickListener asks before leaving.
        ((EditText) activity.findViewById(R.id.commentissue_info)).setText("good book");
        back.performClick();
        // Idling runs whatever the click posted, so a dialog shown through the looper is visible
        // before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Only the dialog is up; the screen stays open until an answer is given.
        assertFalse(activity.isFinishing());

        // The positive button is the one that lets the screen finish.
        ask.findViewById(R.id.reader_dialog_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
