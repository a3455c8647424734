/*
 * Encrypts and decrypts strings with an RSA public key given as Base64-encoded X.509 bytes, using
 * PKCS#1 v1.5 padding, and passes ciphertext as Base64. Each method rebuilds the key and cipher on
 * every call, so the class keeps no shared state.
 */
package com.evnotro.sztjj.sjsz.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 类RSAClientUtil.java的实现描述：用公钥加密和解密的工具，密文以base64传递。
 */
public class RSAClientUtil {
	public static final String KEY_ALGORITHM = "RSA";
	public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	
	/**
     * 用公钥加密
     */
    public static String encryptByPublicKey(String data, String keyStr) throws Exception {
        //取得公钥  
    	X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64Util.decode(keyStr));
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        
        // 对数据加密  
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With PKCS#1 padding, the plaintext can be at most the key length in bytes minus 11,
        // which is 117 bytes for a 1024-bit key. Longer input makes doFinal throw.
        byte[] raw = cipher.doFinal(data.getBytes());  
        return Base64Util.encodeToString(raw);
    }
	
	/**
     * 用公钥解密
     */
    public static String decryptByPublicKey(String data, String keyStr) throws Exception {
        //取得公钥  
    	X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64Util.decode(keyStr));
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // After Base64 decoding, the input must be exactly one ciphertext block that matches the
        // key length.
        byte[] encryByte = Base64Util.decode(data);
        byte[] result = cipher.doFinal(encryByte);
        // Decodes the plaintext bytes with the platform default charset.
        return new String(result);
    }
}
