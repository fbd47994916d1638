/*
 * Runs once when the process starts, before any activity: onCreate passes this Application object
 * to six shared helpers, so they hold the process-wide context rather than a screen's, which would
 * end with that screen.
 */
package com.obletec.bplusc.app;

import android.app.Application;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StoragePaths;

/**
 * 应用入口：在任何界面创建之前设置各工具类共用的应用上下文。
 */
public class BPlusCApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The database holder, the main screen and the services read these before they set
        // them themselves, if they ever do.
        DeviceInfo.setContext(this);
        // ContextUtil is set by a direct field write rather than through an init method like the
        // others.
        ContextUtil.appContext = this;
        HttpUtils.init(this);
        AppConfig.init(this);
        ColorUtil.init(this);
        StoragePaths.init(this);
    }
}
