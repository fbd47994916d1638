/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text through Base64Codec. The key comes from one of three sources: raw key
 * bytes used as given, a seed that drives a seeded SHA1PRNG feeding a 128-bit KeyGenerator, or a
 * password hashed by md5Digest into 16 bytes, with defaultKey standing in for an empty password.
 * Each decrypt method only works on output from the encrypt method that derives its key the same
 * way. Exceptions inside the try blocks are caught and printed; the encrypt methods then return
 * null and the decrypt methods return an empty string.
 */
package com.obletec.bplusc.httpservice.crypto;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import com.obletec.bplusc.codec.Base64Codec;
import com.obletec.bplusc.util.DeviceInfo;

/**
 * 利用JCA的API实现AES密码器
 */
public class AesCipherHelper {
    
    // 密码为空时使用的默认密码
    private static String defaultKey = DeviceInfo.getKeyPrefix()
            + DeviceInfo.getKeySuffix();
    
    /**
     * 返回加密后的String
     * 
     * @param srcString 原文字符串
     * @param key 加密key
     * @return encoded String 加密后的字符串
     */
    public static String encrypt(String srcString, byte[] key) {
        // Stays null if any step throws, so the caller gets null instead of an exception; a key
        // that is not 16, 24 or 32 bytes long fails this way at init.
        String base64Result = null;
        try {
            // 创建密匙
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            // 创建密码器
            Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 用密匙初始化Cipher对象
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // 执行加密操作
            byte[] cipherText = encryptCipher.doFinal(srcString.getBytes());
            base64Result = Base64Codec.encode(cipherText, 0, cipherText.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64Result;
    }
    
    /**
     * AES加密过程：<br>
     * 1, 通过seed产生AES keyset<br>
     * 2, 使用密码器Cipher，编码模式为"AES/ECB/PKCS5Padding"<br>
     * 3, 生成关键变量Key<br>
     * 4, 通过seed对加密明文进行加密<br>
     * 5, Base64加密得到加密后字符串<br>
     * @param srcString 加密明文
     * @param seed 加密过程中需要的key
     * @return encoded String
     */
    public static String encryptWithSeed(String srcString, byte[] seed) {
        String base64Result = null;
        try {
        	// The key is rebuilt from the seed, not stored, so decryptWithSeed must repeat these
        	// same steps in the same order for the two keys to match.
        	KeyGenerator kgen = KeyGenerator.getInstance("AES");
	        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
	        sr.setSeed(seed);
	        kgen.init(128, sr);
	        byte[] raw = kgen.generateKey().getEncoded();
        	
            // 创建密匙
        	SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            
            // 创建密码器
            Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            
            // 用密匙初始化Cipher对象
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            
            // 执行加密操作
            byte[] cipherText = encryptCipher.doFinal(srcString.getBytes());
            base64Result = Base64Codec.encode(cipherText, 0, cipherText.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64Result;
    }
    
    /**
     * AES解密过程：
     * @param cipherString 待解密的Base64字符串
     * @param seed 生成密钥的种子
     * @return 原文字符串
     */
    public static String decryptWithSeed(String cipherString, byte[] seed) {
        // An empty string, not null, is returned when decoding or decryption fails, so a caller
        // cannot tell a failure from an empty plaintext.
        String decryptedString = "";
        try {
        	byte[] cipherText = Base64Codec.decode(cipherString);
        	KeyGenerator kgen = KeyGenerator.getInstance("AES");
	        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
	        sr.setSeed(seed);
	        kgen.init(128, sr);
	        byte[] raw = kgen.generateKey().getEncoded();
            // 创建密匙
            SecretKeySpec skey = new SecretKeySpec(raw, "AES");
            
            // Decryptor
            Cipher decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            
            // initialize cipher
            decryptCipher.init(Cipher.DECRYPT_MODE, skey);
            byte[] decryptedDataBytes = decryptCipher.doFinal(cipherText);
            // new String uses the platform default charset, as srcString.getBytes() does when
            // encrypting, so text only round-trips when both ends share that default.
            decryptedString = new String(decryptedDataBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }
    
    /**
     * AES加密过程：
     * @param plainText 加密明文
     * @param password 加密过程中需要的key
     * @return encoded String
     */
    public static String encryptWithPassword(String plainText, String password){
    	String encodedString = null;
    	// A null or empty password falls back to defaultKey; decryptWithPassword does the same, so
    	// the two still pair up when no password is given.
    	if(password == null || "".equals(password)){//密码为空时采用默认的密码
    		password = defaultKey;
    	}
    	// A null plainText skips all work and returns null.
    	if(plainText != null){
    		// MD5 always gives 16 bytes, so any password yields an AES-128 key; a 3-character and
    		// a 40-character password both give a 16-byte key.
    		byte[] digestedPassword = md5Digest(password);
    		SecretKeySpec skeySpec = new SecretKeySpec(digestedPassword, "AES");
    		Cipher encryptCipher = null;
    		try {
    			encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    		} catch (Exception e2) {
    			e2.printStackTrace();
    		}
    		try {
    			encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    		} catch (InvalidKeyException e1) {
    			e1.printStackTrace();
    		}
    		byte[] cipherText = null;
    		try {
    			cipherText = encryptCipher.doFinal(plainText.getBytes());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// cipherText stays null when doFinal throws, and encodedString then stays null too.
    		if(cipherText != null){
    			encodedString = Base64Codec.encode(cipherText, 0, cipherText.length);
    		}
    	}
    	return encodedString;
    }
    
    /**
     * AES解密过程：
     * @param cipherString 待解密的Base64字符串
     * @param password 解密密码
     * @return 原文字符串
     */
    public static String decryptWithPassword(String cipherString, String password){
    	String decryptedString = "";
    	if(password == null || "".equals(password)){//密码为空时采用默认的密码
    		password = defaultKey;
    	}
        try {
            byte[] cipherText = null;
             try {
                // If decoding throws, cipherText stays null and the doFinal call below fails into
                // the outer catch, which leaves an empty result.
                cipherText = Base64Codec.decode(cipherString);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
    		byte[] digestedPassword = md5Digest(password);
            SecretKeySpec skey = new SecretKeySpec(digestedPassword, "AES");
    
            Cipher decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, skey);
            byte[] decryptedDataBytes = decryptCipher.doFinal(cipherText);
            decryptedString = new String(decryptedDataBytes);
        } catch (Exception e) {
            e.printStackTrace(); 
        }
        return decryptedString;
    }
    
    /**
     * Returns the 16-byte MD5 hash of src's default-charset bytes, or null when src is null; the
     * callers in this class pass the result straight to SecretKeySpec as the AES key.
     */
    private static byte[] md5Digest(String src){
    	MessageDigest messageDigest = null;
    	byte[] digest = null;
    	if (null != src) {
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            messageDigest.update(src.getBytes());
            digest = messageDigest.digest();
        }
    	return digest;
    }
    
    /**
     * AES解密，不使用默认密码；填充错误时返回"BadPaddingException"
     */
    public static String decryptWithPasswordChecked(String cipherString, String password) {
        // There is no defaultKey fallback here: a null password gives a null digest, SecretKeySpec
        // rejects it, and the general catch leaves the result empty, while an empty password still
        // hashes to a usable key.
        String decryptedString = "";
        try {
            byte[] cipherText = null;
             try {
                cipherText = Base64Codec.decode(cipherString);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        byte[] digestedPassword = md5Digest(password);
        SecretKeySpec skey = new SecretKeySpec(digestedPassword, "AES");
          
        Cipher decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, skey);
        byte[] decryptedDataBytes = decryptCipher.doFinal(cipherText);
        decryptedString = new String(decryptedDataBytes);
        } catch (BadPaddingException e) {
            // This marker lets the caller tell a padding failure, which a wrong password commonly
            // causes, apart from the other failures, which return an empty string.
            decryptedString = "BadPaddingException";
            e.printStackTrace(); 
        } catch (Exception e) {
            e.printStackTrace(); 
        }
        return decryptedString;
    }
}
