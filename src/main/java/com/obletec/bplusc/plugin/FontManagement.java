/*
 * Builds one row for the default font and one for each readable TTF file found under the font
 * folder. A tap on a row saves that font as the reader font. The two parallel lists keep each
 * row's font name and status view at the same index, and refreshStatus depends on that to mark the
 * current font.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.book.FontReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.solraren.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 字体管理：默认字体和/sdcard/Reader_solraren/Fonts/下的TTF字体各占一行，当前字体标为使用中，点击一行即改用该字体。
 */
public class FontManagement extends SupportActivity {

    private static final String FONT_PATH = "/sdcard/Reader_solraren/Fonts/";

    private LinearLayout fontLayout;

    /** 各行对应的字体名称，默认字体为"normal" */
    private List fontNames = new ArrayList();

    private List statusViews = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_management);
        setTitleBarText(R.string.fonts_manage_title);
        fontLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);
        int height = (int) getResources().getDimension(R.dimen.plugin_manage_item_height);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

        addFontItem("normal", getString(R.string.font_manage_name_default), itemParams);
        // The reader is reused for every file. A file that fails to parse is skipped, and so is
        // one that yields no font name.
        FontReader reader = new FontReader();
        List files = new ArrayList();
        findFontFiles(new File(FONT_PATH), files);
        for (int i = 0; i < files.size(); i++) {
            try {
                reader.parse(((File) files.get(i)).getAbsolutePath());
            } catch (Exception e) {
                continue;
            }
            if (reader.getFontName() != null) {
                // Two files with the same font name give two rows, and both show as in use when
                // that font is current.
                addFontItem(reader.getFontName(), reader.getFontName(), itemParams);
            }
        }
        refreshStatus();
    }

    private void addFontItem(final String fontName, String label, LinearLayout.LayoutParams itemParams) {
        RelativeLayout item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.plugin_item, null);
        ImageView icon = (ImageView) item.findViewById(R.id.plugin_item_icon);
        icon.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_plugin_icon_fonts));
        TextView name = (TextView) item.findViewById(R.id.plugin_item_name);
        name.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
        name.setText(label);
        TextView status = (TextView) item.findViewById(R.id.plugin_item_status);
        status.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The font is set, reloaded and saved before the rows are redrawn, so the status
                // shown matches the saved setting.
                AppConfig.setFontType(fontName);
                AppConfig.reloadFonts();
                AppConfig.save();
                refreshStatus();
            }
        });
        fontNames.add(fontName);
        statusViews.add(status);
        fontLayout.addView(item, itemParams);
    }

    /**
     * Compares each row's name with the saved font type. Exactly the matching rows read "using",
     * and every other row gets the use label.
     */
    private void refreshStatus() {
        String current = AppConfig.getFontType();
        for (int i = 0; i < fontNames.size(); i++) {
            ((TextView) statusViews.get(i)).setText(fontNames.get(i).equals(current)
                    ? R.string.font_manage_status_using : R.string.plug_in_manage_status_use);
        }
    }

    private void findFontFiles(File folder, List fontList) {
        // A missing or unreadable folder gives null here. The font list then stays empty and only
        // the default row appears.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findFontFiles(file, fontList);
            } else if (file.getName().toLowerCase().endsWith(".ttf")) {
                fontList.add(file);
            }
        }
    }
}
