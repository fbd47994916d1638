/*
 * Bottom-anchored dialog offering two cloud actions, backup and sync. onCreate builds the window,
 * scales both icons to the screen width and wires the two rows to onClick. A tap highlights the
 * chosen label, sends message 2 for backup or 3 for sync to the handler given by
 * setCallbackHandler, dismisses the dialog and posts a delayed message to CloudDialogHandler,
 * which turns both labels black again. setCallbackHandler must be called before the user can tap,
 * because onClick uses the handler without a null check.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.EventTracker;
import com.solraren.client.R;

public class CloudBackupDialog extends Dialog implements View.OnClickListener
{

    private LinearLayout bakLayout;

    private LinearLayout syncLayout;

    private ImageView cloudBakIcon;

    private ImageView cloudSysIcon;

    TextView cloudBakText;

    TextView cloudSyncText;

    private Context context;

    private Handler callbackHandler;

    /**
     * Shared with CloudDialogHandler, which reads the two text fields directly when it resets
     * their colors.
     */
    private Handler dialogHandler = new CloudDialogHandler(this);

    public CloudBackupDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, replacing the default dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.bookshelf_cloud_dialog);
        bakLayout = (LinearLayout) findViewById(R.id.cloud_bak_layout);
        syncLayout = (LinearLayout) findViewById(R.id.cloud_sync_layout);

        cloudBakIcon = (ImageView) findViewById(R.id.cloud_bak_icon);
        cloudSysIcon = (ImageView) findViewById(R.id.cloud_sys_icon);

        bakLayout.setOnClickListener(this);
        syncLayout.setOnClickListener(this);

        // 初始化文字icon显示效果
        Drawable iconDrawable;
        // Only the backup icon's intrinsic size is measured; the sync icon is given the same
        // dimensions.
        iconDrawable = com.obletec.bplusc.reader.ui.ColorUtil.getDrawable(R.drawable.cloud_bak_icon);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scale by screen width: up to 320 px gives half size, 321 to 719 two thirds, 720 to 800
        // the intrinsic size, above 800 one and a half times; a 60 px icon becomes 30, 40, 60 or
        // 90.
        if (metrics.widthPixels <= 320)
        {// 初始化文字icon显示效果
            ViewGroup.LayoutParams param = cloudBakIcon.getLayoutParams();
            param.height = iconDrawable.getIntrinsicHeight() / 2;
            param.width = iconDrawable.getIntrinsicWidth() / 2;
            cloudBakIcon.setLayoutParams(param);
            // The same LayoutParams object taken from the backup icon is set on both icons, so
            // they always share one size.
            cloudSysIcon.setLayoutParams(param);
        }
        else if (metrics.widthPixels < 720)
        {// 初始化文字icon显示效果
            ViewGroup.LayoutParams param = cloudBakIcon.getLayoutParams();
            // Multiplying before dividing keeps integer precision, e.g. 50 * 2 / 3 gives 33 where
            // 50 / 3 * 2 would give 32.
            param.height = iconDrawable.getIntrinsicHeight() * 2 / 3;
            param.width = iconDrawable.getIntrinsicWidth() * 2 / 3;
            cloudBakIcon.setLayoutParams(param);
            cloudSysIcon.setLayoutParams(param);
        }
        else if (metrics.widthPixels > 800)
        {// 初始化文字icon显示效果
            ViewGroup.LayoutParams param = cloudBakIcon.getLayoutParams();
            param.height = iconDrawable.getIntrinsicHeight() * 3 / 2;
            param.width = iconDrawable.getIntrinsicWidth() * 3 / 2;
            cloudBakIcon.setLayoutParams(param);
            cloudSysIcon.setLayoutParams(param);
        }
        else
        {
            ViewGroup.LayoutParams param = cloudBakIcon.getLayoutParams();
            param.height = iconDrawable.getIntrinsicHeight();
            param.width = iconDrawable.getIntrinsicWidth();
            cloudBakIcon.setLayoutParams(param);
            cloudSysIcon.setLayoutParams(param);
        }

        cloudBakText = (TextView) findViewById(R.id.cloud_bak);
        cloudBakText.setTextColor(ColorUtil.getColor(R.color.black));
        cloudSyncText = (TextView) findViewById(R.id.cloud_sync);
        cloudSyncText.setTextColor(ColorUtil.getColor(R.color.black));

        // 设置显示位置
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        p.alpha = 0.95f;// 透明度
        p.dimAmount = 0.25f; // 黑暗度
        // Full display width, so together with bottom gravity the dialog spans the bottom edge of
        // the screen.
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画

        this.setCanceledOnTouchOutside(true);
    }

    public void setCallbackHandler(Handler handler)
    {
        this.callbackHandler = handler;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cloud_bak_layout:
            {
                logAction("bs_menu_cloudCopy", "");

                cloudBakText.setTextColor(ColorUtil.getColor(R.color.bookshelf_sort_txt_selected));
                callbackHandler.sendEmptyMessage(2);
                break;
            }
            case R.id.cloud_sync_layout:
            {
                logAction("bs_menu_cloudReset", "");

                cloudSyncText.setTextColor(ColorUtil.getColor(R.color.bookshelf_sort_txt_selected));
                callbackHandler.sendEmptyMessage(3);
                break;
            }
        }
        // Runs after either tap so the highlight is undone 200 ms later, after the dialog has
        // already been dismissed.
        dialogHandler.sendEmptyMessageDelayed(0, 200);
        dismiss();
    }

    private void logAction(String tag, String msg)
    {
        EventTracker.getInstance().trackEvent(context, tag, msg);
    }
}
