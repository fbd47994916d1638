/*
 * Thin wrapper over android.util.Base64 that turns decoding errors into IOException.
 */
package com.obletec.bplusc.codec;

import java.io.IOException;

import android.util.Base64;

/**
 * Base64编解码（标准字母表，不换行）
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    /**
     * 把data中从offset起的len个字节编码为Base64字符串
     */
    public static String encode(byte[] data, int offset, int len) {
        // NO_WRAP keeps the whole output on one line without newline characters.
        return Base64.encodeToString(data, offset, len, Base64.NO_WRAP);
    }

    /**
     * 解码Base64字符串
     * 
     * @throws IOException 字符串不是合法的Base64时
     */
    public static byte[] decode(String data) throws IOException {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The unchecked IllegalArgumentException becomes a checked IOException that callers
            // must handle; only its message is kept.
            throw new IOException(e.getMessage());
        }
    }
}
