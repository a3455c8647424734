/*
 * Generates 2048-bit RSA key pairs and encrypts or decrypts strings with a Base64-encoded private
 * key under RSA/ECB/PKCS1Padding. Cipher text is returned and taken as Base64. initKey puts the
 * two keys in a map under private tags, getPublicKey and getPrivateKey read those tags back as
 * Base64 of each key's encoded form, and getKeyObject chains the three into a JSON object. The key
 * string given to the encrypt and decrypt methods must be Base64 of PKCS#8 bytes, which is the
 * form getPrivateKey yields for the standard RSA provider.
 */
package com.evnotro.sztjj.sjsz.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class RSAServerUtil {
	
	public static final String KEY_ALGORITHM = "RSA";//非对称加密密钥算法  
	public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";//ECB加密模式
	private static final String PUBLIC_KEY = "PUBLIC";//公钥
	private static final String PRIVATE_KEY = "PRIVATE";//私钥
	/**
	 * With PKCS#1 v1.5 padding a 2048-bit (256-byte) key lets one doFinal call take at most 256 -
	 * 11 = 245 bytes, so longer input makes encryptByPrivateKey throw.
	 */
	private static final int KEY_SIZE = 2048;
		
	/** 
     * 初始化密钥 
     * @return
     * @throws Exception 
     */  
	public static Map<String, Object> initKey() throws Exception {  
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);	
		keyPairGen.initialize(KEY_SIZE); 
		KeyPair keyPair = keyPairGen.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic(); 
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();  
		// Holds exactly two entries, which getPublicKey and getPrivateKey read back through the
		// same private tags; code outside the class reaches the keys only through those getters.
		Map<String, Object> keyMap = new HashMap<String, Object>(2);
		keyMap.put(PUBLIC_KEY, publicKey); 
		keyMap.put(PRIVATE_KEY, privateKey); 
		return keyMap;  
    }		
	
	/**
	 * 私钥加密
	 * @param data 待加密数据
	 * @param key 密钥
	 * @return String 加密数据（Base64）
	 * @throws Exception
	 */
	public static String encryptByPrivateKey(String data, String key) throws Exception {
		//base64解码
		byte[] keyBytes = Base64Util.decode(key);
		//usd pk8加载
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		// Bytes that are not a PKCS#8 RSA key make generatePrivate throw InvalidKeySpecException,
		// which goes straight to the caller.
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		
		// getBytes here and new String in decryptByPrivateKey both use the platform default
		// charset, so text comes back intact only when both sides share that charset.
		byte[] dataEn = cipher.doFinal(data.getBytes());
		return Base64Util.encodeToString(dataEn);
	} 
	
	/**
	 * 私钥解密
	 * @param data 待解密数据（Base64）
	 * @param key 密钥
	 * @return String 解密数据
	 * @throws Exception
	 */
	public static String decryptByPrivateKey(String data, String key) throws Exception {
		byte[] keyBytes = Base64Util.decode(key);
		//usd pk8加载
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
				
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
				
		// data is Base64-decoded before decryption; cipher text whose padding does not check out
		// under this key makes doFinal throw BadPaddingException.
		byte[] decrypted = cipher.doFinal(Base64Util.decode(data));
		return new String(decrypted);
	}

	/** 
     * 取得私钥 
     * @param keyMap
     * @return String
     */  
    public static String getPrivateKey(Map<String, Object> keyMap) {  
        // A map without this entry gives a null key, and getEncoded then throws
        // NullPointerException.
        Key key = (Key) keyMap.get(PRIVATE_KEY);  
  
        return Base64Util.encodeToString(key.getEncoded());  
    }  
  
    /** 
     * 取得公钥 
     * @param keyMap
     * @return String
     */  
    public static String getPublicKey(Map<String, Object> keyMap)  {  
        Key key = (Key) keyMap.get(PUBLIC_KEY);  
        return Base64Util.encodeToString(key.getEncoded());  
    } 
    
    /**
     * generate a new key pair
     * public PrivateKey and PublicKey
     * @return JSONObject
     */
    public static JSONObject getKeyObject() {
		JSONObject keyObject = new JSONObject();
		try {
			Map<String, Object> keyMap = initKey();
			String publicKey = getPublicKey(keyMap);
			String privateKey = getPrivateKey(keyMap);
			keyObject.put("publicKey", publicKey);
			keyObject.put("privateKey", privateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyObject;	
    }
}
