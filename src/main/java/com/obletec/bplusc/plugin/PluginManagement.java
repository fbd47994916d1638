/*
 * Builds a settings screen with rows for the reading font, the PDF plugin ("0203"), the speech
 * engine and, from API level 14, the video plugin ("0202"), and keeps each row's name, status text
 * and icon in step with what is installed. onCreate lays out the rows, registers a receiver for
 * the unzip-completed broadcast and then starts a PluginListPresenter that reports through
 * pluginHandler. Before the font row is drawn, the configured font is checked against the .ttf
 * files under the reader's Fonts folder, and a missing file resets the setting to "normal".
 * onResume re-reads every row that exists, and onDestroy detaches the views and unregisters the
 * receiver.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.PluginListPresenter;
import com.obletec.bplusc.reader.book.FontReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.neusoft.track.util.TrackLog;
import com.solraren.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluginManagement extends SupportActivity {

	private RelativeLayout        fontItem;
	/**
	 * Rows built by createPluginItem; each carries its PluginInfoData as the view tag, which
	 * refreshItemStatus reads back. videoItem stays null below API level 14, so every use of it is
	 * null-checked.
	 */
	RelativeLayout                videoItem, pdfItem;
    private RelativeLayout        ttsItem;
    private LayoutInflater        inflater;
    private LinearLayout          pluginLayout;
    PluginListPresenter           pluginLoader;

	PluginInfoData selectedPlugin;
	String selectedFontName;

    List fontFiles;
    
    boolean resumed = true;

	/**
	 * Shared by every row: full width and the height from plugin_manage_item_height. It is built
	 * in initViews before the first addView that uses it.
	 */
	private LinearLayout.LayoutParams itemParams;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, or Android throws, so it
        // precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_management);
        // 初始化页面数据
        initViews();
        // The receiver is registered here and released only in onDestroy, so it stays active while
        // the activity is paused as well.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.solraren.client");
        registerReceiver(unzipReceiver, filter);
        initPluginService();
    }
	
	/**
	 * The listener, receiver and handler are created during construction with a reference to this
	 * activity, before onCreate runs, so they exist when initViews and initPluginService use them.
	 */
	private View.OnClickListener itemClickListener = new PluginItemClickListener(this);
	
	private BroadcastReceiver unzipReceiver = new UnzipReceiver(this);
	
	private Handler pluginHandler = new PluginHandler(this);
	
	/**
	 * Adds rows in the fixed order font, PDF, speech engine, video. The font check runs first so
	 * refreshFontItem already reads "normal" when the configured file is gone. The font and speech
	 * rows are inflated only if not yet built, while the PDF and video rows are inflated on every
	 * call.
	 */
	private void initViews() {
		// 如果默认字体文件缺失，则变为默认字体
		if (isFontFileMissing()) {
			// Both the stored font type and the loaded fonts are reset, so the setting and what is
			// loaded agree.
			AppConfig.setFontType("normal");
			AppConfig.reloadFonts();
		}
		
		setTitleBarText(getString(R.string.plug_in_manage_title));
		TrackLog.debug("Dev", "setTitle : " + String.valueOf(this.getClass()));
        pluginLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int height = (int)getResources().getDimension(R.dimen.plugin_manage_item_height);
        itemParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, height);
        // 默认字体
        if (fontItem == null) {
        	fontItem = (RelativeLayout) inflater.inflate(R.layout.plugin_item, null);
        	fontItem.setOnClickListener(new FontItemClickListener(this));
        }
        refreshFontItem();
        pluginLayout.addView(fontItem, itemParams);
        
        // The PDF plugin's installed state at this moment decides the row's first status text and
        // icon; later changes are picked up in onResume.
        pdfItem = createPluginItem(PluginChecker.getPluginInfo(this, "0203"), R.drawable.setting_plugin_icon_pdf_d);
        pluginLayout.addView(pdfItem, itemParams);
        
        // TTS引擎
        if (ttsItem == null) {
        	ttsItem = (RelativeLayout) inflater.inflate(R.layout.plugin_item, null);
        	ttsItem.setOnClickListener(new TtsItemClickListener(this));
        }
        refreshTtsItem();
        pluginLayout.addView(ttsItem, itemParams);
        
        // 视频播放器，4.0（含）以上版本显示
        if (Build.VERSION.SDK_INT >= 14) {
            videoItem = createPluginItem(PluginChecker.getPluginInfo(this, "0202"),
                    R.drawable.setting_plugin_icon_video_d);
            pluginLayout.addView(videoItem, itemParams);
        }
	}
	
	/**
	 * Used for the font and speech rows, which carry no PluginInfoData tag; icon, name and status
	 * come straight from resource IDs, with both texts in the same gray.
	 */
	private void setupPluginItem(RelativeLayout itemView, int iconResId, int nameResId,
			int statusResId) {
		ImageView icon = (ImageView) itemView.findViewById(R.id.plugin_item_icon);
		icon.setBackgroundDrawable(ColorUtil.getDrawable(iconResId));
		TextView name = (TextView) itemView.findViewById(R.id.plugin_item_name);
		name.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
		name.setText(nameResId);
		TextView status = (TextView) itemView.findViewById(R.id.plugin_item_status);
		status.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
		status.setText(statusResId);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (fontItem != null) {
	    	refreshFontItem();
	    }
	    if (videoItem != null) {
	    	refreshItemStatus(videoItem);
	    }
	    if (pdfItem != null) {
	    	refreshItemStatus(pdfItem);
	    }
	    if (ttsItem != null) {
	    	refreshTtsItem();
	    }
		resumed = true;
	}
	
	/**
	 * 刷新插件条目状态
	 */
	private void refreshItemStatus(RelativeLayout itemView) {
		// The tag is the PluginInfoData stored by createPluginItem. PluginChecker is asked again
		// for that plugin ID, and the answer is written back into the tag's installed flag, so
		// later reads of the tag see the current state.
		PluginInfoData plugin = (PluginInfoData) itemView.getTag();
		TextView status = (TextView) itemView.findViewById(R.id.plugin_item_status);
		ImageView icon = (ImageView) itemView.findViewById(R.id.plugin_item_icon);
    	if (PluginChecker.getPluginInfo(PluginManagement.this, plugin.pluginId).installed) {
    		plugin.installed = true;
    		status.setText(R.string.plug_in_manage_status_installed);
    		icon.setBackgroundDrawable(ColorUtil.getDrawable(plugin.installedIcon));
    	} else {
    		plugin.installed = false;
    		status.setText(R.string.plug_in_manage_status_uninstalled);
    		icon.setBackgroundDrawable(ColorUtil.getDrawable(plugin.uninstalledIcon));
    	}
	}
	/**
	 * 刷新语音引擎状态
	 */
	final void refreshTtsItem() {
	    int nameResId = R.string.plug_in_manage_status_uninstalled;
        int iconResId = R.drawable.setting_tts_icon_default_d;
	    if (PluginChecker.isTtsInstalled()) {
            nameResId = R.string.plug_in_manage_status_installed;
            iconResId = R.drawable.setting_tts_icon_default;
        }
        setupPluginItem(ttsItem, iconResId,
                R.string.tts_manage_title, nameResId);
	}
	/**
	 * 刷新默认字体条目
	 */
	private void refreshFontItem() {
	    // A fontType of "normal", or one that matches none of the four branches, keeps the default
	    // name and icon.
	    String fontType = AppConfig.getFontType();
        int nameResId = R.string.font_manage_name_default;
        int iconResId = R.drawable.setting_plugin_icon_fonts;
	    if (!fontType.equals("normal")) {
            if (fontType.equals("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular")) {// 如果字体是0301
                nameResId = R.string.plug_in_name_0301_song;
                iconResId = R.drawable.font_fangsong_icon;
            } else if (fontType.equals("\u6c49\u4eea\u6977\u4f53K Regular")) {// 如果字体是0302
                nameResId = R.string.plug_in_name_0302_kaiti;
                iconResId = R.drawable.font_kaiti_icon;
            } else if (fontType.equals("\u7fbf\u521b\u4f18\u5706K Regular")) {// 如果字体是0303
                nameResId = R.string.plug_in_name_0303_yuanti;
                iconResId = R.drawable.font_yuanti_icon;
            } else if (fontType.substring(0, 4).equals(
                    "\u6c49\u4eea\u65d7\u9ed1-40K UltraLight".substring(0, 4))) {// 如果字体是0304
                nameResId = R.string.plug_in_name_0304_hei;
                iconResId = R.drawable.font_hei_icon;
            }
	    }
        setupPluginItem(fontItem, iconResId,
                R.string.fonts_manage_title, nameResId);
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the children of each row and drops the view and font-list references. The
		// receiver registered in onCreate is released last, after super.onDestroy.
		if (pluginLayout != null) {
			pluginLayout.removeAllViews();
			pluginLayout = null;
		}
		if (fontItem != null) {
			fontItem.removeAllViews();
			fontItem = null;
		}
		if (Build.VERSION.SDK_INT >= 14) {
			if (videoItem != null) {
				videoItem.removeAllViews();
				videoItem = null;
			}
		}
		if (pdfItem != null) {
			pdfItem.removeAllViews();
			pdfItem = null;
		}
		if (ttsItem != null) {
			ttsItem.removeAllViews();
			ttsItem = null;
		}
		if (fontFiles != null) {
			fontFiles.clear();
			fontFiles = null;
		}
		super.onDestroy();
		unregisterReceiver(unzipReceiver);
	}
	
	/**
	 * 创造单个插件条目
	 */
	private RelativeLayout createPluginItem(PluginInfoData plugin, int statusIconId) {
		// When installed, the row shows the plugin's installedIcon; otherwise it shows the
		// caller's statusIconId, not the plugin's uninstalledIcon. The plugin is stored as the
		// tag, and the one shared itemClickListener is attached to every row built here.
		RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.plugin_item, null);
    	ImageView statusIcon = (ImageView) itemView.findViewById(R.id.plugin_item_icon);
    	TextView name = (TextView) itemView.findViewById(R.id.plugin_item_name);
    	name.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
    	name.setText(plugin.displayName);
    	TextView status = (TextView) itemView.findViewById(R.id.plugin_item_status);
    	if (plugin.installed) {
    		status.setText(R.string.plug_in_manage_status_installed);
    		statusIcon.setBackgroundDrawable(ColorUtil.getDrawable(plugin.installedIcon));
    	} else {
    		status.setText(R.string.plug_in_manage_status_uninstalled);
    		statusIcon.setBackgroundDrawable(ColorUtil.getDrawable(statusIconId));
    	}
    	itemView.setTag(plugin);
    	itemView.setOnClickListener(itemClickListener);
    	return itemView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
     * 判断字体文件是否缺少
     */
	public boolean isFontFileMissing() {
		String font = AppConfig.getFontType();
		if (font != null && font.equals("normal")) {
			return false;
		}
		FontReader loader = new FontReader();
		List fonts = findFontFiles(new File("/sdcard/Reader_solraren/Fonts/"));
		if (fonts.size() > 0) {
			Iterator iterator = fonts.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					return true;
				}
				File ff = (File) iterator.next();
				// A font that fails to load is printed and the scan goes on with the next file.
				try {
					loader.loadFont(ff.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String fontName = loader.getFontName();
				// Names shorter than four characters are never compared, because substring(0, 4)
				// would throw on them.
				if (font != null && fontName != null && fontName.length() >= 4
						&& font.substring(0, 4).equals(fontName.substring(0, 4))) {
					break;
				}
			}
			// 找到了对应的字体
			return false;
		}
		return true;
	}
	
	/**
	 * 递归查找目录下的ttf字体文件
	 */
	private List findFontFiles(File folderr) {
		List fontList = new ArrayList();
		if (folderr.exists() && folderr.isDirectory()) {
			File[] files = folderr.listFiles();
			if (files == null) {
				return fontList;
			}
			for (File ff : files) {
				if (ff.isDirectory()) {
					fontList.addAll(findFontFiles(ff));
				} else {
					String path = ff.getAbsolutePath();
					int lastDot = path.lastIndexOf('.');
					String fix = "";
					if (lastDot > -1) {
						fix = path.substring(lastDot);
						if (fix.equalsIgnoreCase(".ttf")) {
							fontList.add(ff);
						}
					}
				}
			}
		}
		return fontList;
	}
	
	private void initPluginService() {
		// The presenter delivers its results to pluginHandler. It is created and started once,
		// from onCreate, after the rows and the receiver are in place.
		pluginLoader = new PluginListPresenter(this, pluginHandler);
		pluginLoader.start();
	}
}
