package com.obletec.bplusc.book;

import android.database.DatabaseUtils;

import com.obletec.bplusc.util.StringUtil;

public class SqlUtil {
    
    public static String TEXT_TYPE = "TEXT";
    
    /**
     * Replaces each ? in turn with the next argument as a quoted SQL string literal; extra
     * arguments are ignored.
     */
    public static String fillPlaceholders(String statement, String[] args) {
        String result = statement == null ? "" : statement;
        if (args != null) {
            int from = 0;
            for (String arg : args) {
                int pos = result.indexOf('?', from);
                if (pos < 0) {
                    break;
                }
                String literal = DatabaseUtils.sqlEscapeString(arg);
                result = result.substring(0, pos) + literal + result.substring(pos + 1);
                from = pos + literal.length();
            }
        }
        return result;
    }
    
    /**
     * Returns the text after the last dot, e.g. "a.txt.gz" gives "gz"; without a dot the input is
     * returned unchanged.
     */
    public static String getSuffix(String originalUrl) {
        String result = originalUrl;
        String[] bits = originalUrl.split("\\.");
        if (bits.length > 1) {
            result = bits[bits.length - 1];
        }
        return result;
    }
    
    /**
     * An empty default leaves out the DEFAULT clause; any other value is wrapped in single quotes.
     */
    public static String buildAddColumnSql(String table, String column, String type, String defaultValue) {
        String sql;
        if (StringUtil.isEmpty(defaultValue)) {
            sql = String.format("ALTER TABLE %s ADD %s %s;",
                    table, column, type);
        } else {
            sql = String.format("ALTER TABLE %s ADD %s %s DEFAULT '%s';",
                    table, column, type, defaultValue);
        }
        return sql;
    }
    
}
