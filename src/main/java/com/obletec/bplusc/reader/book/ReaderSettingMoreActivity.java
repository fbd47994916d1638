/*
 * Runs the reader's extra-settings screen: page-flip style, screen-light time, volume-key
 * flipping, and eye protection with blue-filter and brightness bars. It also offers a reset to
 * defaults and a row of five fonts. onCreate inflates the layout, wires the controls to listener
 * objects built from this activity, and snapshots the eye-protection settings. onResume then sets
 * the checkboxes, the flip choice, the font row and the light-time choice from AppConfig. Font,
 * page-mode and light-time choices are written to AppConfig and saved at once, and a broadcast
 * receiver registered in onCreate is released in clear, which onDestroy calls.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.settings.NightModeSettings;
import com.solraren.client.R;

import java.util.Map;

public class ReaderSettingMoreActivity extends SupportActivity {
    /**
     * Holds the day-mode background read in saveInitialSettings, the same value as savedPageMode.
     */
    int initialPageMode;
    /**
     * Holds the night-mode background read in saveInitialSettings, the same value as savedLight.
     */
    int initialLight;
    TextView blueFilterPercent;
    int initialBlueFilter;
    TextView brightnessPercent;
    int initialBrightness;
    boolean initialEyeProtect;
    Context context;
    View backLayout;

    private int savedPageMode;
    private int savedLight;
    private int savedBlueFilter;
    private int savedBrightness;
    private boolean savedEyeProtect;

    Button backButton;
    private LinearLayout fontItemContainer;

    FontItemView systemFontItem;
    FontItemView songFontItem;
    FontItemView printedFontItem;
    FontItemView groupFontItem;
    FontItemView blackFontItem;

    private View flipLayout;
    private RadioGroup pageModeGroup;
    RadioButton smoothFlipButton;
    RadioButton simulateFlipButton;
    RadioButton translateFlipButton;
    RadioButton noneFlipButton;
    private RadioGroup brightGroup;

    private RadioButton bright1Button;
    private RadioButton bright2Button;
    private RadioButton bright3Button;
    private RadioButton bright4Button;
    private RadioButton bright5Button;

    CheckBox volumeFlipCheckBox;
    CheckBox eyeProtectCheckBox;

    private SeekBar blueFilterSeekBar;
    private SeekBar brightnessSeekBar;

    /**
     * Each listener is built in a field initializer with this activity, so it exists before
     * onCreate wires it to its view.
     */
    private View.OnTouchListener touchListener = new SettingTouchListener(this);

    private View.OnClickListener clickListener = new SettingClickListener(this);

    public View.OnClickListener volumeFlipListener = new VolumeFlipClickListener(this);

    private RadioGroup.OnCheckedChangeListener pageModeListener = new PageModeCheckListener(this);
    private RadioGroup.OnCheckedChangeListener brightListener = new BrightCheckListener(this);
    public View.OnClickListener eyeProtectListener = new EyeProtectClickListener(this);

    private BroadcastReceiver unzipReceiver = new UnzipReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.reader_setting_more_layout);
        // Set before initViews because initFontItems and layoutFontItems use it.
        context = this;
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.solraren.client");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver; the
        // matching unregister happens in clear.
        registerReceiver(unzipReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The checkboxes are re-read on each resume so they follow AppConfig whenever the screen
        // returns to the front.
        if (AppConfig.isVolumeKeyFlip()) {
            volumeFlipCheckBox.setChecked(true);
        } else {
            volumeFlipCheckBox.setChecked(false);
        }

        if (AppConfig.isEyeProtectEnabled()) {
            eyeProtectCheckBox.setChecked(true);
        } else {
            eyeProtectCheckBox.setChecked(false);
        }

        // Checking a radio button fires its group's checked-change listener, so pageModeListener
        // runs here, and brightListener runs in updateSleepTimeChoice.
        selectPageMode(AppConfig.getPageMode());

        // Fonts are reloaded on every resume, so a font added while the font management screen
        // opened by onFontSelected was in front is marked available on return.
        refreshFontList();
        updateSleepTimeChoice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear runs after the superclass onDestroy and releases the receiver and the view
        // references.
        clear();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.back_layout_button);
        backLayout = findViewById(R.id.back_layout);

        backLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        backButton.setOnTouchListener(touchListener);
        backLayout.setOnTouchListener(touchListener);

        flipLayout = findViewById(R.id.reader_setting_flip_layout);

        pageModeGroup = (RadioGroup) findViewById(R.id.reader_display_setting_pagemode_group);
        smoothFlipButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_smooth);
        simulateFlipButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_simulate);
        translateFlipButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_translate);
        noneFlipButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_none);

        simulateFlipButton.setTag(ChapterLoadResult.FLIPSIMULATE);
        smoothFlipButton.setTag(ChapterLoadResult.FLIPSMOOTH);
        translateFlipButton.setTag(ChapterLoadResult.FLIPTRANSLATE);
        noneFlipButton.setTag(ChapterLoadResult.FLIPNONE);

        pageModeGroup.setOnCheckedChangeListener(pageModeListener);

        brightGroup = (RadioGroup) findViewById(R.id.reader_setting_bright_group) ;
        bright1Button = (RadioButton) findViewById(R.id.reader_setting_bright1_btn);
        bright2Button = (RadioButton) findViewById(R.id.reader_setting_bright2_btn);
        bright3Button = (RadioButton) findViewById(R.id.reader_setting_bright3_btn);
        bright4Button = (RadioButton) findViewById(R.id.reader_setting_bright4_btn);
        bright5Button = (RadioButton) findViewById(R.id.reader_setting_bright5_btn);
        brightGroup.setOnCheckedChangeListener(brightListener);

        volumeFlipCheckBox = (CheckBox) findViewById(R.id.volume_flip_checkbox);
        volumeFlipCheckBox.setOnClickListener(volumeFlipListener);

        eyeProtectCheckBox = (CheckBox) findViewById(R.id.eyeprotect_checkbox);
        eyeProtectCheckBox.setOnClickListener(eyeProtectListener);

        saveInitialSettings();
        initBlueFilter();
        initBrightness();
        initDefaultSetting();
        initFontItems();
        // Must follow initFontItems, because it sizes the font items that method creates.
        layoutFontItems();
    }

    /**
     * Maps the tapped font item to its font name and records an event for each font other than the
     * system one. If LocalFontManager does not report a non-system font, the font management
     * screen opens and the setting stays unchanged. Otherwise the name is saved to AppConfig and
     * BookReader.reportPageParameters is called. An unlisted ChapterLoadResult value keeps the
     * system font.
     */
    void onFontSelected(ChapterLoadResult which) {
        // "normal" stands for the system font
        String newFontName = "normal";

        switch (which) {
            case FONTSYSTEM:
                newFontName = "normal";
                break;
            case FONTSONGDYNASTY:
                startTrackOnEvent("book_dis_sonFont", "");
                newFontName = "汉仪书宋二K Regular";
                break;
            case FONTPRINTED:
                startTrackOnEvent("book_dis_regFont", "");
                newFontName = "汉仪楷体K Regular";
                break;
            case FONTGROUP:
                startTrackOnEvent("book_dis_optFont", "");
                newFontName = "羿创优圆K Regular";
                break;
            case FONTBLACK:
                startTrackOnEvent("book_dis_blkFont", "");
                newFontName = "汉仪旗黑-40K UltraLight";
                break;
            default:
                break;
        }

        // a font that is not installed yet opens the font management screen
        if (newFontName != "normal" && !isFontAvailable(newFontName)) {
            Intent intent = new Intent(context, FontManagement.class);
            // REORDER_TO_FRONT brings an already running font management screen forward instead of
            // starting a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        } else {
            AppConfig.setFontName(newFontName);
            AppConfig.save();
            BookReader.reportPageParameters(this);
        }
    }

    /**
     * A null name counts as unavailable and is never passed to LocalFontManager.
     */
    private boolean isFontAvailable(String fontName) {
        if (fontName != null) {
            return LocalFontManager.getInstance().hasFontName(fontName);
        } else {
            return false;
        }
    }

    private View.OnClickListener fontClickListener = new FontItemClickListener(this);

    /**
     * Stores the value as the screen-light time, saves it, and applies it through
     * NightModeSettings right away.
     */
    void saveBrightness(int brightness) {
        AppConfig.setScreenLightTime(brightness);
        AppConfig.save();
        NightModeSettings.applyScreenLightTime(this.context, brightness);
    }

    /**
     * Checks the radio button matching the stored screen-light time. -1 and Integer.MAX_VALUE
     * (2147483647) both pick the first button, and any value not listed falls back to the second
     * button, the same as 60000.
     */
    private void updateSleepTimeChoice() {
        int current = AppConfig.getScreenLightTime();
        switch (current) {
            case -1:
            case 2147483647:
                bright1Button.setChecked(true);
                break;
            case 60000:
                bright2Button.setChecked(true);
                break;
            case 180000:
                bright3Button.setChecked(true);
                break;
            case 300000:
                bright4Button.setChecked(true);
                break;
            case 600000:
                bright5Button.setChecked(true);
                break;
            default:
                bright2Button.setChecked(true);
                break;
        }
    }

    /**
     * Turns the chosen flip button into the stored page-mode number: simulate 1, smooth 2,
     * translate 3, none 0, and an unlisted value stores 3. Only the smooth choice records no
     * event.
     */
    void onPageModeSelected(ChapterLoadResult which) {
        int newMode = 3;
        switch (which) {
            case FLIPSIMULATE:
                startTrackOnEvent("book_dis_sumFlip", "");
                newMode = 1;
                break;
            case FLIPSMOOTH:
                newMode = 2;
                break;
            case FLIPTRANSLATE:
                startTrackOnEvent("book_dis_traFlip", "");
                newMode = 3;
                break;
            case FLIPNONE:
                startTrackOnEvent("book_dis_noFlip", "");
                newMode = 0;
                break;
            default:
                break;
        }

        AppConfig.setPageMode(newMode);
        AppConfig.save();
    }

    /**
     * Inverse of onPageModeSelected: numbers 0 to 3 check the matching button, and any other
     * number leaves the group as it is.
     */
    public void selectPageMode(int which) {
        switch (which) {
            case 0:
                noneFlipButton.setChecked(true);
                break;
            case 1:
                simulateFlipButton.setChecked(true);
                break;
            case 2:
                smoothFlipButton.setChecked(true);
                break;
            case 3:
                translateFlipButton.setChecked(true);
                break;
            default:
                return;
        }
    }

    private void initBlueFilter() {
        blueFilterPercent = (TextView) findViewById(R.id.eye_protection_blue_filter_percent);
        blueFilterSeekBar = (SeekBar) findViewById(R.id.eye_protection_setting_seekbar_blue_filter);
        int progress = AppConfig.getBlueFilter();
        // The progress is set before the listener is attached, so filling the bar does not reach
        // BlueFilterSeekListener.
        blueFilterSeekBar.setProgress(progress);
        blueFilterPercent.setText(progress + "%");
        SeekBar.OnSeekBarChangeListener listener = new BlueFilterSeekListener(this);
        blueFilterSeekBar.setOnSeekBarChangeListener(listener);
    }

    private void initBrightness() {
        brightnessPercent = (TextView) findViewById(R.id.eye_protection_brightness_percent);
        brightnessSeekBar = (SeekBar) findViewById(R.id.eye_protection_setting_seekbar_brightness);
        int progress = AppConfig.getEyeBrightness();
        // Same order as initBlueFilter: the bar is filled before BrightnessSeekListener is
        // attached.
        brightnessSeekBar.setProgress(progress);
        brightnessPercent.setText(progress + "%");
        SeekBar.OnSeekBarChangeListener listener = new BrightnessSeekListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(listener);
    }

    private void initDefaultSetting() {
        RelativeLayout defSettingItem = (RelativeLayout) findViewById(R.id.default_Setting);
        defSettingItem.setOnClickListener(new DefaultSettingClickListener(this));
    }

    /**
     * Puts the two bars at 40 and 30 and writes the default backgrounds, blue filter and
     * brightness to AppConfig without calling AppConfig.save. The bars already have their
     * listeners, so each setProgress that changes a value notifies them before the AppConfig
     * values below are written.
     */
    final void resetEyeProtect() {
        blueFilterSeekBar.setProgress(40);
        brightnessSeekBar.setProgress(30);

        AppConfig.setDayModeBackground(1291845632);
        AppConfig.setNightModeBackground(452931584);
        AppConfig.setBlueFilter(40);
        AppConfig.setEyeBrightness(30);
    }

    /**
     * Reads the eye-protection state, both mode backgrounds, the blue filter and the brightness
     * once into the saved fields, then copies them into the initial fields, so the two sets start
     * equal.
     */
    private void saveInitialSettings() {
        savedEyeProtect = AppConfig.isEyeProtectEnabled();
        savedPageMode = AppConfig.getDayModeBackground();
        savedLight = AppConfig.getNightModeBackground();
        savedBlueFilter = AppConfig.getBlueFilter();
        savedBrightness = AppConfig.getEyeBrightness();

        initialEyeProtect = savedEyeProtect;
        initialPageMode = savedPageMode;
        initialLight = savedLight;
        initialBlueFilter = savedBlueFilter;
        initialBrightness = savedBrightness;
    }

    /**
     * Creates the five font items and tags each with the ChapterLoadResult that onFontSelected
     * switches on. The items are added in the order system, black, song, printed, group; that add
     * order sets their on-screen order and differs from the tag order.
     */
    private void initFontItems() {
        fontItemContainer = (LinearLayout) findViewById(R.id.font_item_container);

        systemFontItem = new FontItemView(context, 0, 0);
        songFontItem = new FontItemView(context, 1, 1);
        printedFontItem = new FontItemView(context, 1, 2);
        groupFontItem = new FontItemView(context, 2, 3);
        blackFontItem = new FontItemView(context, 1, 4);

        fontItemContainer.addView(systemFontItem);
        fontItemContainer.addView(blackFontItem);
        fontItemContainer.addView(songFontItem);
        fontItemContainer.addView(printedFontItem);
        fontItemContainer.addView(groupFontItem);

        systemFontItem.setTag(ChapterLoadResult.FONTSYSTEM);
        songFontItem.setTag(ChapterLoadResult.FONTSONGDYNASTY);
        printedFontItem.setTag(ChapterLoadResult.FONTPRINTED);
        groupFontItem.setTag(ChapterLoadResult.FONTGROUP);
        blackFontItem.setTag(ChapterLoadResult.FONTBLACK);

        systemFontItem.setOnClickListener(fontClickListener);
        songFontItem.setOnClickListener(fontClickListener);
        printedFontItem.setOnClickListener(fontClickListener);
        groupFontItem.setOnClickListener(fontClickListener);
        blackFontItem.setOnClickListener(fontClickListener);
    }

    /**
     * Splits the screen width, minus the left margin counted twice, evenly: the four flip buttons
     * get a quarter each, and the five font items and five light-time buttons a fifth each.
     * Example: a 1080 px width with a 30 px margin leaves 1020, giving 255 px per flip button and
     * 204 px per font or light button. The existing LayoutParams are changed before the first
     * layout, when the widths take effect.
     */
    private void layoutFontItems() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int totalWidth = dm.widthPixels - context.getResources().
                         getDimensionPixelSize(R.dimen.mnPaper_light_marginLeft) * 2;

        ViewGroup.LayoutParams lp = smoothFlipButton.getLayoutParams();
        lp.width = totalWidth / 4;
        lp = simulateFlipButton.getLayoutParams();
        lp.width = totalWidth / 4;
        lp = translateFlipButton.getLayoutParams();
        lp.width = totalWidth / 4;
        lp = noneFlipButton.getLayoutParams();
        lp.width = totalWidth / 4;

        lp = systemFontItem.getLayoutParams();
        lp.width = totalWidth / 5;
        lp = songFontItem.getLayoutParams();
        lp.width = totalWidth / 5;
        lp = printedFontItem.getLayoutParams();
        lp.width = totalWidth / 5;
        lp = groupFontItem.getLayoutParams();
        lp.width = totalWidth / 5;
        lp = blackFontItem.getLayoutParams();
        lp.width = totalWidth / 5;

        lp = bright1Button.getLayoutParams();
        lp.width = totalWidth / 5;
        lp = bright2Button.getLayoutParams();
        lp.width = totalWidth / 5;
        lp = bright3Button.getLayoutParams();
        lp.width = totalWidth / 5;
        lp = bright4Button.getLayoutParams();
        lp.width = totalWidth / 5;
        lp = bright5Button.getLayoutParams();
        lp.width = totalWidth / 5;
    }

    /**
     * Reloads the local fonts from a fixed directory and marks the system font as always
     * available. Each other font is marked by whether its name is a key in the loaded map. Then
     * only the item whose name equals the saved font name is checked; a saved name matching none
     * of the five leaves all unchecked.
     */
    public void refreshFontList() {
        LocalFontManager.getInstance().loadLocalFonts("/sdcard/Reader_solraren/Fonts/");
        Map localFonts = LocalFontManager.getInstance().getFontFiles();
        systemFontItem.setFontAvailable(true);
        songFontItem.setFontAvailable(localFonts.containsKey("汉仪书宋二K Regular"));
        printedFontItem.setFontAvailable(localFonts.containsKey("汉仪楷体K Regular"));
        groupFontItem.setFontAvailable(localFonts.containsKey("羿创优圆K Regular"));
        blackFontItem.setFontAvailable(localFonts.containsKey("汉仪旗黑-40K UltraLight"));

        String curFont = AppConfig.getFontName();

        systemFontItem.setFontChecked("normal".equals(curFont));
        songFontItem.setFontChecked("汉仪书宋二K Regular".equals(curFont));
        printedFontItem.setFontChecked("汉仪楷体K Regular".equals(curFont));
        groupFontItem.setFontChecked("羿创优圆K Regular".equals(curFont));
        blackFontItem.setFontChecked("汉仪旗黑-40K UltraLight".equals(curFont));
    }

    /**
     * Unregisters the receiver inside try because unregisterReceiver throws when the receiver is
     * not registered; nulling unzipReceiver afterwards keeps a second clear from trying again. The
     * view fields are nulled next, so no method of this activity may touch them after onDestroy.
     */
    @Override
    public void clear() {
        super.clear();
        if (null != unzipReceiver) {
            try {
                this.unregisterReceiver(unzipReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            unzipReceiver = null;
        }
        context = null;
        backLayout = null;
        backButton = null;
        fontItemContainer = null;
        systemFontItem = null;
        songFontItem = null;
        printedFontItem = null;
        groupFontItem = null;
        blackFontItem = null;
        flipLayout = null;
        pageModeGroup = null;
        smoothFlipButton = null;
        simulateFlipButton = null;
        translateFlipButton = null;
        noneFlipButton = null;
        brightGroup = null;
        bright1Button = null;
        bright2Button = null;
        bright3Button = null;
        bright4Button = null;
        bright5Button = null;
        volumeFlipCheckBox = null;
        eyeProtectCheckBox = null;
        blueFilterSeekBar = null;
        brightnessSeekBar = null;
        blueFilterPercent = null;
        brightnessPercent = null;
    }
}
