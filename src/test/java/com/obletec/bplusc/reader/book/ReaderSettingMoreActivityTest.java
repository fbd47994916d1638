/*
 * Checks that the reader's more-settings screen shows the stored settings, stores the changes made
 * on it, and that the reader uses them once it is back in front. openMoreSettings goes from the
 * reader's display settings to the screen and pauses and stops the reader first, as switching to
 * another screen would; the test later restarts and resumes the reader through the same
 * controller. The flip mode is read straight from PageFlipWidget's private animationType field,
 * because it shows only in drawing. Opening the screen a second time shows whether its controls
 * start from the stored choices.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The more-settings screen, opened from the online reader's display settings. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingMoreActivityTest {

    private ReaderScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = ReaderScreen.start();
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
    }

    /** The display settings' "more" button: the reader goes to the back, the screen opens. */
    private ActivityController<ReaderSettingMoreActivity> openMoreSettings(BookReader reader) {
        // The font size button shows the display settings panel, which holds the "more" button.
        screen.click(ChapterLoadResult.FONTSIZE);
        ReaderScreen.buttonWithText(reader.displaySettingView, reader.getString(R.string.reader_setting_more)).performClick();
        // The intent is taken from the reader's shadow and used to build the screen, so the screen
        // gets exactly the extras the reader put in.
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderSettingMoreActivity.class.getName(), started.getComponent().getClassName());
        // The reader goes to the back and stays paused and stopped while the settings screen runs.
        screen.controller.pause().stop();
        return Robolectric.buildActivity(ReaderSettingMoreActivity.class, started).setup();
    }

    private static AnimationType flipType(BookReader reader) throws Exception {
        Field type = PageFlipWidget.class.getDeclaredField("animationType");
        type.setAccessible(true);
        return (AnimationType) type.get(reader.pageFlipWidget);
    }

    @Test
    public void theChoicesMadeThereAreKeptAndTheFlipModeTurnsTheReadersPages() throws Exception {
        BookReader reader = screen.open(ContentServer.FREE_BOOK, 1);
        ActivityController<ReaderSettingMoreActivity> more = openMoreSettings(reader);
        ReaderSettingMoreActivity settings = more.get();
        // The starting value is kept because the checkbox only toggles it, and the test later
        // expects the opposite value.
        boolean volumeKeys = AppConfig.isVolumeKeyFlip();
        assertEquals(volumeKeys, ((CheckBox) settings.findViewById(R.id.volume_flip_checkbox)).isChecked());

        ((RadioButton) settings.findViewById(R.id.reader_display_setting_pagemode_simulate)).performClick();
        ((RadioButton) settings.findViewById(R.id.reader_setting_bright3_btn)).performClick();
        settings.findViewById(R.id.volume_flip_checkbox).performClick();
        settings.findViewById(R.id.eyeprotect_checkbox).performClick();
        // a font not installed opens the font management screen
        settings.findViewById(R.id.font_item_container).findViewWithTag(ChapterLoadResult.FONTGROUP).performClick();
        // The font item starts FontManagement; the test checks only the intent and does not start
        // that screen.
        Intent fonts = shadowOf(settings).getNextStartedActivity();
        assertEquals(FontManagement.class.getName(), fonts.getComponent().getClassName());

        settings.findViewById(R.id.back_layout_button).performClick();
        // The back button finishes the screen; the controller then destroys it and brings the
        // reader back through restart, start and resume, after which settle waits for any load
        // that the return starts.
        assertTrue(settings.isFinishing());
        more.pause().stop().destroy();
        screen.controller.restart().start().resume();
        screen.settle();

        // The reader's widget now uses the simulated flip chosen on the screen, and the brightness
        // choice is stored as a screen-light time of 180000.
        assertEquals(AnimationType.ANIM_SIMULATE, flipType(reader));
        assertEquals(180000, AppConfig.getScreenLightTime());
        assertEquals(!volumeKeys, AppConfig.isVolumeKeyFlip());
        assertTrue(AppConfig.isEyeProtectEnabled());

        // Opening the screen again pauses and stops the reader once more, and its controls must
        // start from the stored choices.
        ReaderSettingMoreActivity again = openMoreSettings(reader).get();
        assertTrue(((RadioButton) again.findViewById(R.id.reader_display_setting_pagemode_simulate)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.reader_setting_bright3_btn)).isChecked());
        assertEquals(!volumeKeys, ((CheckBox) again.findViewById(R.id.volume_flip_checkbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.eyeprotect_checkbox)).isChecked());
    }
}
