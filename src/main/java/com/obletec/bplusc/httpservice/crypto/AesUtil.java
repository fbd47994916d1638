/*
 * Encrypts data with AES in ECB mode with PKCS5 padding, taking the key either as raw bytes or as
 * the first 16 characters of a string. encryptToString turns the string key into UTF-8 bytes,
 * passes the plaintext's default-charset bytes to encryptBytes and Base64-encodes the result;
 * cipher errors go to the caller.
 */
package com.obletec.bplusc.httpservice.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.obletec.bplusc.codec.Base64Codec;

public class AesUtil {
    
    /**
     * A key shorter than 16 characters makes substring throw, uncaught here. "0123456789abcdefXYZ"
     * gives the 16 bytes of "0123456789abcdef"; non-ASCII characters take several UTF-8 bytes and
     * give a length that init rejects.
     */
    private static byte[] getKeyBytes(String aesKey) {
        byte[] aesKeyBytes = null;
        try {
            aesKeyBytes = aesKey.substring(0, 16).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return aesKeyBytes;
    }

    private static Key makeAesKey(byte[] data){
        return new SecretKeySpec(data, "AES");
    }

    public static byte[] encryptBytes(byte[] data, byte[] keyBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        Cipher cipher;
        byte[] cipherBytes;

        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, makeAesKey(keyBytes));
        cipherBytes = cipher.doFinal(data);
        return cipherBytes;
    }

    public static String encryptToString(String data, String aesKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String encryptedData = null;
        // 取aesKey的前16个字符作为密钥
        byte[] keyBytes = getKeyBytes(aesKey);
        byte[] encryptedBytes = encryptBytes(data.getBytes(), keyBytes);
        encryptedData = Base64Codec.encode(encryptedBytes, 0, encryptedBytes.length);
        return encryptedData;
    }
}
