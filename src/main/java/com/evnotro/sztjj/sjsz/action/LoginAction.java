/*
 * Binds this device to a user name on the server and, on success, stores the returned user details
 * locally in two forms. Each call gets a fresh key pair from RSAServerUtil and encrypts the Base64
 * user name and the value from MobileUtil.getIMEI with the private key. It sends both along with
 * the public key. The reply's fields are encrypted with the same private key and saved through
 * BindingManager.setUser with that public key, while the plain values go through
 * BindingManager.initInfo into DBUtil.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.manager.HttpClientManager;
import com.evnotro.sztjj.sjsz.util.Base64Util;
import com.evnotro.sztjj.sjsz.util.MobileUtil;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.RSAServerUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 动作于绑定界面类
 * 
 */
public class LoginAction {

	private Context mContext = null;

	public LoginAction(Context context) {
		this.mContext = context;
	}

	/**
	 * 绑定设备用户
	 * 
	 * @param userName
	 * @return true：绑定成功;false：绑定失败；
	 */
	public boolean bindingDevice(String userName) {

		ExecutorService executorService = Executors.newFixedThreadPool(1);
		Future future = null;

		JSONObject json = null;
		HttpClientManager manager = null;
		String encode_deviceInfo = null;
		String encode_userName = null;
		String userId = null;
		String public_key = null;
		String private_key = null;
		String roleId = null;
		String roleName = null;

		try {
			if (NetWorkUtil.netIsOpen(mContext)) {
				manager = HttpClientManager.getInstance();

				json = RSAServerUtil.getKeyObject();
				// Base64 comes first, so the private-key encryption always works on ASCII text,
				// whatever characters the name contains.
				encode_userName = Base64Util.encodeToString(userName.getBytes());
				private_key = json.getString("privateKey");
				public_key = json.getString("publicKey");
				encode_userName = RSAServerUtil.encryptByPrivateKey(
						encode_userName, private_key);
				encode_deviceInfo = MobileUtil.getIMEI(mContext);
				encode_deviceInfo = RSAServerUtil.encryptByPrivateKey(
						encode_deviceInfo, private_key);

				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("deviceInfo", encode_deviceInfo));
				pairs.add(new BasicNameValuePair("userName", encode_userName
						.trim()));
				pairs.add(new BasicNameValuePair("publicKey", public_key));

				manager.setPairs(pairs);
				manager.setUrl(Resources.bindingDeviceURL());
				manager.setContext(mContext);
				// Unlike the other actions, extra pairs are turned off for this request.
				manager.setExtraPairs(false);

				future = executorService.submit(manager);

				if (StringUtil.isNotNull(future.get().toString())) {
					json = new JSONObject(future.get().toString());
					// getBoolean throws if "success" is missing, and the catch turns that into
					// false.
					if (!json.getBoolean("success")) {
						return false;
					} else {
						userId = RSAServerUtil.encryptByPrivateKey(json
								.getString("userId"), private_key);
						userName = RSAServerUtil.encryptByPrivateKey(json
								.getString("userName"), private_key);
						String loginName = RSAServerUtil.encryptByPrivateKey(
								URLEncoder
										.encode(json.getString("loginName"),
												"UTF-8"), private_key);
						roleId = RSAServerUtil.encryptByPrivateKey(json
								.getString("roleId"), private_key);
						// The encrypted copy keeps only the first comma-separated role, e.g.
						// "admin,viewer" stores "admin"; initInfo still receives the full string.
						String roles[] = json.getString("roleName").split(",");
						roleName = RSAServerUtil.encryptByPrivateKey(URLEncoder
								.encode(roles[0], "UTF-8"), private_key);
						BindingManager.setUser(mContext, userId, userName,
								loginName, roleId, roleName, public_key);
						DBUtil
								.insertInfo(mContext, BindingManager
										.initInfo(mContext, json
												.getString("userId"), json
												.getString("userName"), json
												.getString("loginName"), json
												.getString("roleId"), json
												.getString("roleName")));
						// An exception from insertInfo still returns false, even though setUser
						// has already run by then.
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			executorService.shutdown();
		}
		// Reached when there is no network, the reply is empty, or any exception occurs.
		return false;
	}
}
