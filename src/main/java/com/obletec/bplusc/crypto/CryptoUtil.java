/*
 * Singleton that turns bytes into Base64 text bytes, on one line with no newlines, through
 * Base64Codec.
 */
package com.obletec.bplusc.crypto;

import com.obletec.bplusc.codec.Base64Codec;

/**
 * 客户端信息编码工具：把字节编码为可放进请求头的Base64字节
 */
public final class CryptoUtil {

    private static CryptoUtil instance;

    private CryptoUtil() {
    }

    public static synchronized CryptoUtil getInstance() {
        if (instance == null) {
            instance = new CryptoUtil();
        }
        return instance;
    }

    public byte[] encode(byte[] data) {
        // Encodes the whole array; a null array throws NullPointerException at data.length.
        return Base64Codec.encode(data, 0, data.length).getBytes();
    }
}
