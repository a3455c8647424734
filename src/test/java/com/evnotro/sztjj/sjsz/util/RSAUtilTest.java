package com.evnotro.sztjj.sjsz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The binding fields: the private key encrypts them (LoginAction), the stored public key opens them (BindingManager). */
@RunWith(RobolectricTestRunner.class)
public class RSAUtilTest {

	@Test
	public void privateKeyTextOpensWithPublicKeyOnly() throws Exception {
		JSONObject keys = RSAServerUtil.getKeyObject();
		String priv = keys.getString("privateKey"), pub = keys.getString("publicKey");
		for (String value : new String[] { "统计局 张三", "u-1001" }) {
			String sealed = RSAServerUtil.encryptByPrivateKey(value, priv);
			assertFalse(sealed.contains("\n"));
			assertEquals(value, RSAClientUtil.decryptByPublicKey(sealed, pub));
		}
		String other = RSAServerUtil.getKeyObject().getString("publicKey");
		try {
			RSAClientUtil.decryptByPublicKey(RSAServerUtil.encryptByPrivateKey("u-1001", priv), other);
			fail("opened with another key");
		} catch (Exception expected) {
		}
	}
}
