/*
 * Supplies date helpers and a once-per-day hint check backed by AppConfig: shouldShowHint stores
 * today's date and resets the shown flag on the first call each day, then answers from that flag.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.StringUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class DiscoveryHintUtil {

	// 获得当天日期
	public static String today() {

		// Month and day only, so the text repeats every year; a new SimpleDateFormat is made per
		// call rather than shared.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	// 获得当前日期和时间
	public static String nowDateTime() {
		// The trailing space in the pattern is kept in the returned text.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm ");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	public static boolean shouldShowHint(Context context) {
		String current = new SimpleDateFormat("yyyy-MM-dd").format(new Date(
				System.currentTimeMillis()));
		// AppConfig is loaded on demand so that the stored date can be read.
		if (!AppConfig.isLoaded()) {
			AppConfig.load(context);
		}
		String saveDate = AppConfig.getDiscoveryHintDate();
		// if saveDate empty or not current date, reset the stored state and show the hint
		if (StringUtil.isEmpty(saveDate) || !current.equalsIgnoreCase(saveDate)) {
			AppConfig.setDiscoveryHintDate(current);
			AppConfig.setDiscoveryHintShown(false);
			AppConfig.save();
			return true;
		}

		// already shown today
		if (AppConfig.isDiscoveryHintShown()) {
			return false;
		}
		return true;
	}
}
