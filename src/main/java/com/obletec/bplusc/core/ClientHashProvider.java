/*
 * Lazily computes and caches the client hash: MD5 of the client version followed by the device id,
 * stored as lowercase hex text in bytes. The synchronized getter ensures the first computation
 * happens only once.
 */
package com.obletec.bplusc.core;

import com.obletec.bplusc.util.DeviceInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 客户端摘要：鉴权请求中的clientHash，由客户端版本和设备号算出的MD5（十六进制文字）。
 */
public class ClientHashProvider {
    private static ClientHashProvider instance;

    private byte[] clientHash;

    public static synchronized ClientHashProvider getInstance() {
        if (instance == null) {
            instance = new ClientHashProvider();
        }
        return instance;
    }

    private ClientHashProvider() {
    }

    public synchronized byte[] getClientHash() {
        if (clientHash == null) {
            String source = DeviceInfo.getClientVersion() + DeviceInfo.getDeviceId();
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    // & 0xff makes negative bytes unsigned, so each byte becomes exactly two hex
                    // digits; -1 gives ff, and the 16-byte digest yields 32 characters.
                    sb.append(String.format("%02x", digest[i] & 0xff));
                }
                clientHash = sb.toString().getBytes();
            } catch (NoSuchAlgorithmException e) {
                // The empty array is cached too, so the digest is never retried.
                clientHash = new byte[0];
            }
        }
        return clientHash;
    }
}
