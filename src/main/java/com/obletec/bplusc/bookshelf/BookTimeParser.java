/*
 * Converts bookmark times between text and epoch milliseconds, trying a fixed list of text
 * formats.
 */
package com.obletec.bplusc.bookshelf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 书签时间的转换：服务器和旧数据库中的文字时间与毫秒数之间互转。
 */
public class BookTimeParser {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 依次尝试的文字时间格式 */
    private static final String[] PATTERNS = {TIME_FORMAT, "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss", "yyyy-MM-dd"};

    /**
     * @return 毫秒数；纯数字按毫秒数读取，无法识别时返回0
     */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        time = time.trim();
        if (time.length() == 0) {
            return 0;
        }
        // A 14-digit string is read as yyyyMMddHHmmss, not as milliseconds; any other all-digit
        // string, such as a 13-digit epoch value, is returned as is.
        if (time.matches("\\d+") && time.length() != 14) {
            return Long.parseLong(time);
        }
        for (int i = 0; i < PATTERNS.length; i++) {
            try {
                // A new formatter each time because SimpleDateFormat is not thread-safe.
                return new SimpleDateFormat(PATTERNS[i], Locale.CHINA).parse(time).getTime();
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return 0;
    }

    /**
     * Uses the same first pattern, so parseTime reads its output back.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(time));
    }
}
