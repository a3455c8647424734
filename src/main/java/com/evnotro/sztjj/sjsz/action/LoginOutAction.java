/*
 * Asks the server to drop this device's binding for the stored user and, when the server reports
 * success, clears the local binding and the cached Info rows. removeBindingDevice reads the device
 * id and user name, encrypts both with the private key from RSAServerUtil.getKeyObject, and sends
 * them with the public key through the HttpClientManager on a one-thread pool, then waits for the
 * reply. It returns false when there is no network, the reply is empty, the success flag is false
 * or any exception occurs.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Info;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.manager.HttpClientManager;
import com.evnotro.sztjj.sjsz.util.MobileUtil;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.RSAServerUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginOutAction {

    /**
     * 上下文
     */
    private Context mContext = null;

    public LoginOutAction(Context context) {
        this.mContext = context;
    }

    /**
     * 脱离关联
     */
    public boolean removeBindingDevice() {
        // A single-thread pool runs the request; the finally block shuts it down on every exit
        // path, including the early return when there is no network.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            // 网络不可用时直接返回失败
            if (!NetWorkUtil.netIsOpen(mContext)) {
                return false;
            }
            HttpClientManager manager = HttpClientManager.getInstance();
            JSONObject keyObject = RSAServerUtil.getKeyObject();

            String imei = MobileUtil.getIMEI(mContext);
            List<Info> infoList = DBUtil.getInfoDao(mContext).queryBuilder().list();
            // With several Info rows the loop keeps the last row's name; with no rows the name
            // stays empty and is still encrypted and sent.
            String userName = "";
            for (int i = 0; i < infoList.size(); i++) {
                userName = infoList.get(i).getUserName();
            }
            imei = RSAServerUtil.encryptByPrivateKey(imei, keyObject.getString("privateKey"));
            userName = RSAServerUtil.encryptByPrivateKey(userName, keyObject.getString("privateKey"));
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("deviceInfo", imei));
            pairs.add(new BasicNameValuePair("userName", userName));
            pairs.add(new BasicNameValuePair("publicKey", keyObject.getString("publicKey")));

            // The manager is set up only through setters, so every one of them must run before it
            // is submitted.
            manager.setPairs(pairs);
            manager.setUrl(Resources.removeBindingDeviceURL());
            manager.setContext(mContext);
            manager.setExtraPairs(false);

            Future future = pool.submit(manager);
            // get blocks until the request finishes; the result is turned into text twice, once to
            // test it for content and once to parse it.
            if (StringUtil.isNotNull(future.get().toString())) {
                JSONObject jsonObject = new JSONObject(future.get().toString());
                if (jsonObject.getBoolean("success")) {
                    // 清除绑定信息
                    BindingManager.removeUser(mContext);
                    //清除数据库缓存
                    DBUtil.getInfoDao(mContext).deleteAll();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            pool.shutdown();
        }
        return true;
    }
}
