/*
 * Holds the regex that picks a six-digit code out of SMS text.
 */
package com.obletec.bplusc.layout;

/**
 * 短信验证码
 */
final class VerificationCode {

    /** 短信正文里的6位数字验证码 */
    static final String MATCHES_PATTERN = "(?<!\\d)\\d{6}(?!\\d)";

    private VerificationCode() {
    }
}
