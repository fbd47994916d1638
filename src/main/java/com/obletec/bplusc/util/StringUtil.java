/*
 * Collects null-tolerant string helpers: emptiness and digit checks, number parsing with fallback
 * values, display cleanup, full-width to half-width conversion, quote escaping, date formatting
 * and a test for page resource URLs. In each group, most names after the first are aliases that
 * call a single implementation, so changing that implementation changes all of them.
 */
package com.obletec.bplusc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 为null或空串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) { return isEmpty(str); }

    /**
     * 为null或只含空白
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 只含数字且不为空
     */
    public static boolean isNumeric(String str) {
        // Signs are rejected, so -1 fails here though parseInt accepts it; length is not checked,
        // so 99999999999 passes here yet toInt returns 0 on overflow.
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 转为int，不是数字时返回0
     */
    public static int toInt(String str) {
        return toIntOrDefault(str, 0);
    }

    public static int getTypeCode(String type) { return toInt(type); }

    public static int toIntOrDefault(String str, int defaultValue) {
        try {
            // Trims first, so " 42 " gives 42; null throws NullPointerException, which the catch
            // turns into the default, just as it does for 4.2 or an overflow.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 转为int，不是数字时返回-1（结果码、计数等）
     */
    public static int parseInt(String str) {
        // Returning -1 instead of 0 lets callers tell a failed parse from the text 0, unless the
        // text itself is -1.
        return toIntOrDefault(str, -1);
    }

    public static int parseIntSafe(String str) { return parseInt(str); }

    public static int parseStatus(String status) { return parseInt(status); }

    public static int validateCode(String code) { return parseInt(code); }

    public static long parseLong(String str, long defaultValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long toLong(String str) { return parseLong(str, 0L); }

    public static double toDouble(String str, double defaultValue) {
        try {
            // Double.parseDouble also accepts forms such as 1e3 and NaN.
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * null转为空串
     */
    public static String toSafeString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 显示用文本：null显示为空串，去掉首尾空白
     */
    public static String toDisplayText(String str) {
        return str == null ? "" : str.trim();
    }

    public static String formatDisplayText(String str) { return toDisplayText(str); }

    public static String formatName(String str) { return toDisplayText(str); }

    /**
     * 全角字符转为半角，用于手机号、密码等输入
     */
    public static String normalize(String str) {
        if (str == null) {
            return null;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // U+3000 is the full-width space; U+FF01 to U+FF5E map to ASCII by subtracting 0xFEE0,
            // so U+FF21 becomes A.
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /**
     * 将字符c转义为两个c（SQL字符串中的引号）
     */
    public static String escape(String str, char c) {
        if (str == null) {
            return null;
        }
        String s = String.valueOf(c);
        // Every occurrence is doubled, so escaping it's with a single quote gives it''s.
        return str.replace(s, s + s);
    }

    /**
     * 日期，如2014-05-20
     */
    public static String formatDate(long time) {
        // Formats in the device's default time zone; a new formatter per call avoids sharing a
        // SimpleDateFormat across threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 日期时间，如2014-05-20 18:30
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis());
    }

    /**
     * 页面资源地址（样式、脚本、图片），加载到它时页面内容已可显示
     */
    public static boolean isPageResource(String url) {
        if (isEmpty(url)) {
            return false;
        }
        // Lower-casing and cutting at the first question mark lets A.CSS?v=2 match as .css; a
        // fragment is not removed, so x.js#top does not match.
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".css") || path.endsWith(".js") || path.endsWith(".png")
                || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif");
    }

    public static boolean isLoadFinishedUrl(String url) { return isPageResource(url); }

    public static boolean isLoadableUrl(String url) { return isPageResource(url); }
}
