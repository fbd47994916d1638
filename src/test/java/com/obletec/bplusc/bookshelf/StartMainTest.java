package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): runs the launcher on a first start with the content-server stand-in, through
 * the welcome delay, the new-function guide with its interest choice and result, and the tourist
 * sign-in that the first start offers; then writes the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMainTest {
    Launcher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = new Launcher();
    }

    @After
    public void tearDown() throws Exception {
        launcher.stop();
    }

    @Test
    public void firstStartEndsOnTheShelfWithTheRecommendedBooks() throws Exception {
        LocalMainActivity main = launcher.launch();

        // The guide opens for its result; the interest chosen there is kept and recorded.
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewFunctionRemindPageActivity.class.getName(), guide.intent.getComponent().getClassName());
        ActivityController<NewFunctionRemindPageActivity> remind =
                Robolectric.buildActivity(NewFunctionRemindPageActivity.class, guide.intent).setup();
        remind.get().findViewById(R.id.radio_button_preference_man).performClick();
        remind.get().findViewById(R.id.start_reading).performClick();
        assertTrue(remind.get().isFinishing());
        assertEquals("1", AppConfig.getUserChannel());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.startsWith("intro_seclectBoy")));
        shadowOf(main).receiveResult(guide.intent, shadowOf(remind.get()).getResultCode(),
                shadowOf(remind.get()).getResultIntent());
        launcher.settle();

        // With no account yet, the first start offers the sign-in screen; the reader goes on as a
        // tourist, and the recommended books then fill the empty shelf.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<LoginActivity> signIn = Robolectric.buildActivity(LoginActivity.class, login).setup();
        signIn.get().findViewById(R.id.login_visitor_button).performClick();
        launcher.settle(() -> LoginModel.isLoggedIn() && !Launcher.preloading());
        launcher.settle();
        assertTrue(signIn.get().isFinishing());

        View shelf = main.getBookShelfView();
        assertTrue(main.isBookShelfTab());
        assertTrue(shelf.findViewById(R.id._title_bar_bookshelf).isShown());
        // their order follows the update time each is stamped with as it is stored
        List<String> names = ShelfTest.texts(shelf, R.id.book_name);
        Collections.sort(names);
        assertEquals(Arrays.asList("Lanterns on the Pier", "The Quiet Harbour", "The Salt Road"), names);

        // a recommended book opens in the reader at its chapter
        ShelfTest.tap(main, "The Salt Road");
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(ContentServer.chapterId(ContentServer.CHARGED_BOOK, 1), reader.getStringExtra("CHAPTER_ID_TAG"));

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
