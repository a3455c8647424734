/*
 * Sends a form-encoded POST to the configured url and reads a JSON reply to record whether the
 * network is usable and to refresh binding state. The single shared instance keeps the context and
 * url fields, so setContext and setUrl must be called before call() runs. The form parameters are
 * not built here: HttpClientManager receives an empty list and setExtraPairs() is called on it.
 * call() returns "success" or "failure", and every failure path marks the network status as
 * Abnormal.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;

import com.evnotro.sztjj.sjsz.action.LoginAction;
import com.evnotro.sztjj.sjsz.constant.Status;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TestWorkController implements Callable<Object> {

	private Context context;

	private String url;

	private static TestWorkController testWorkController;

	private TestWorkController() {}

	public synchronized static TestWorkController getInstance() {
		if (testWorkController == null) {
			testWorkController = new TestWorkController();
		}
		return testWorkController;
	}

	@Override
	public Object call() {
		String result = "";
		try {
			// When the network is closed nothing is sent, result stays empty, and the finally
			// block reports failure.
			if (NetWorkUtil.netIsOpen(context)) {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(new URI(url));

				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				// The empty pair list is handed to the shared HttpClientManager before
				// setExtraPairs() is called, and that same list is what gets encoded into the
				// request body below.
				HttpClientManager hcm = HttpClientManager.getInstance();
				hcm.setContext(context);
				hcm.setPairs(pairs);
				hcm.setExtraPairs(true);
				hcm.setExtraPairs();

				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				// This limits only the time to open the connection, to 3000 ms; reading the
				// response has no limit set here.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						JSONObject json = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
						// Only a reply with "status" equal to 1 marks the network Normal; any
						// other reply leaves result empty.
						if (json.has("status") && (json.getInt("status") == 1)) {
							NetWorkUtil.setNetWork(context, Status.Normal.getStatus());
							result = "success";
							String bgq = json.getString("bgq");
							if (!"".equals(bgq)) {
								BindingManager.setBgq(context, bgq);
							}
							if(StringUtil.isNull(json.getString("code"))){
								BindingManager.removeUser(context);
								DBUtil.getFavortiteDao(context).deleteAll();
							}
							result = "success";
						}
						// This check does not depend on the status result. Whenever no user id is
						// stored and the reply carries a non-empty "code", the device is bound
						// with that code.
						if (StringUtil.isNull(BindingManager.getUserId(context, false)) && json.has("code") && StringUtil.isNotNull(json.getString("code"))) {
							new LoginAction(context).bindingDevice(json.getString("code"));
						}
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Any path that leaves result empty ends here: closed network, a status other than
			// 200, a null entity, a status other than 1, or an exception before success was set.
			// An exception raised after status 1 was seen still returns "success", because result
			// is already filled.
			if (StringUtil.isNull(result)) {
				result = setFail();
			}
		}
		return result;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private String setFail() {
		NetWorkUtil.setNetWork(context, Status.Abnormal.getStatus());
		return "failure";
	}

}
