/*
 * Settings screen whose checkbox and two seek bars edit the eye-protection values held in
 * AppConfig. onCreate loads each stored value into its control and its percent label before it
 * attaches this activity as listener. From then on, every change is written straight back to
 * AppConfig and the label is refreshed.
 */
package com.obletec.bplusc.settings;

import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;

/**
 * 护眼设置：护眼模式开关、蓝光过滤和亮度百分比，均保存在 AppConfig
 */
public class EyeProtectionSettingPage extends CMActivity
        implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private TextView blueFilterPercent;

    private TextView brightnessPercent;

    private SeekBar blueFilterSeekBar;

    private SeekBar brightnessSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, which is why it comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eye_protection_setting);
        setTitleBarText(R.string.eye_protection_setting_title);

        CheckBox eyeProtectSwitch = (CheckBox) findViewById(R.id.eye_protection_switch);
        // The state is set before the listener is attached, so loading the stored value does not
        // trigger a write back.
        eyeProtectSwitch.setChecked(AppConfig.isEyeProtectionOn());
        eyeProtectSwitch.setOnCheckedChangeListener(this);

        blueFilterPercent = (TextView) findViewById(R.id.eye_protection_blue_filter_percent);
        blueFilterSeekBar = (SeekBar) findViewById(R.id.eye_protection_setting_seekbar_blue_filter);
        // Both seek bars follow the same order: setProgress runs before the listener exists, so
        // onProgressChanged is not called for the initial value.
        blueFilterSeekBar.setProgress(AppConfig.getBlueFilter());
        blueFilterPercent.setText(AppConfig.getBlueFilter() + "%");
        blueFilterSeekBar.setOnSeekBarChangeListener(this);

        brightnessPercent = (TextView) findViewById(R.id.eye_protection_brightness_percent);
        brightnessSeekBar = (SeekBar) findViewById(R.id.eye_protection_setting_seekbar_brightness);
        brightnessSeekBar.setProgress(AppConfig.getEyeBrightness());
        brightnessPercent.setText(AppConfig.getEyeBrightness() + "%");
        brightnessSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppConfig.setEyeProtectionOn(isChecked);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any seek bar other than the blue-filter one is treated as brightness; fromUser is
        // ignored, so every reported progress is stored immediately, not only when tracking stops.
        if (seekBar == blueFilterSeekBar) {
            AppConfig.setBlueFilter(progress);
            blueFilterPercent.setText(progress + "%");
        } else {
            AppConfig.setEyeBrightness(progress);
            brightnessPercent.setText(progress + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
