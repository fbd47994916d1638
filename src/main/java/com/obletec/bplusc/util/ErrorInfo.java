/*
 * Carries an error type, code and optional extra; toString joins them with pipes and drops the
 * extra column entirely when it is null.
 */
package com.obletec.bplusc.util;

/**
 * 错误记录的类型、错误码及附加信息
 */
public class ErrorInfo {
    final String type;
    final String code;
    final Object extra;

    public ErrorInfo(String type, String code, Object extra) {
        this.type = type;
        this.code = code;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return type + "|" + code + (extra == null ? "" : "|" + extra);
    }
}
