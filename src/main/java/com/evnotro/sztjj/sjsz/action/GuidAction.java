/*
 * Fetches a guide as JSON with a local cache, and exports report data as a spreadsheet file to
 * external storage. loadGuidJson sends the cached update time, stores fresh content under the
 * guide id, and falls back to the cache when the reply has no content or the request fails.
 * exportToExcel asks the server to build a file and checks that the server-given file name stays
 * inside the export folder. It then downloads the file there, stores the returned HTML through
 * BindingManager and finally asks the server to delete its copy.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;
import android.os.Environment;

import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.manager.HttpClientManager;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 指南动作处理类
 * 
 */
public class GuidAction {

	private Context mContext = null;

	public GuidAction(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取指南Json字符串
	 * 
	 * @param guidId
	 * @return
	 * @throws Exception
	 */
	public JSONObject loadGuidJson(String guidId) throws Exception {
		JSONObject jsonResult = new JSONObject();

		ExecutorService executorService = Executors.newFixedThreadPool(1);
		Future future = null;

		try {
			if (NetWorkUtil.netIsOpen(mContext)) {
				HttpClientManager manager = HttpClientManager.getInstance();

				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("no", guidId));
				// Sends the update time of the cached copy; a reply whose "html" is empty or
				// absent is handled below by reading the cache instead.
				pairs.add(new BasicNameValuePair("updateTime", DBUtil
						.getDataUpdateTime(mContext, guidId, Type.GUID
								.getType())));

				manager.setPairs(pairs);
				manager.setUrl(Resources.guidURL());
				manager.setContext(mContext);
				manager.setExtraPairs(true);

				future = executorService.submit(manager);

				if (StringUtil.isNotNull(future.get().toString())) {
					JSONObject json = new JSONObject(future.get().toString());
					String html = "";
					if (json.has("html")) {
						html = json.getString("html");
						if (StringUtil.isNotNull(html)) {
							// "html" holds a JSON object in text form; if it does not parse, the
							// exception skips the save and the finally block falls back to the
							// cache.
							jsonResult = new JSONObject(html);
						}
					}
					if (StringUtil.isNotNull(html)) {
						DBUtil.initData(mContext, guidId, Type.GUID.getType(),
								html, json.getString("updateTime"));
					} else {
						jsonResult = new JSONObject(DBUtil.getDataStr(mContext,
								guidId, Type.GUID.getType()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			executorService.shutdown();

			// An empty object here covers no network, a failed request and an unparseable reply.
			// An empty cached string leaves the result empty rather than being parsed, while a
			// malformed cached string throws to the caller.
			if (jsonResult.length() == 0) {
				String json = DBUtil.getDataStr(mContext, guidId, Type.GUID
						.getType());
				if (!"".equals(json)) {
					jsonResult = new JSONObject(json);
				}
			}
		}

		return jsonResult;

	}

	/**
	 * 离线化Excel
	 * 
	 * @param f_area_id
	 * @param no
	 * @param bgq_lx
	 * @param start_bgq
	 * @param end_bgq
	 * @param root
	 * @return 3：导出成功；4：网络可用但导出失败；6：网络不可用
	 * @throws Exception
	 */
	public int exportToExcel(String f_area_id, String no, String bgq_lx,
			String start_bgq, String end_bgq, String root) throws Exception {
		// Returns 3 when the file is downloaded and the delete request completes, and 6 when the
		// network is found off. Every other outcome returns 4; each failure path re-checks the
		// network to choose between 4 and 6.
		try {
			if (NetWorkUtil.netIsOpen(mContext)) {

				String responseBody = "";

				// Uses its own HttpClient instead of HttpClientManager, so this request runs on
				// the calling thread.
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(new URI(
						Resources.exportToExcelURL()));

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("f_area_id", f_area_id));
				// The id is sent without "GUID_", e.g. "GUID_1024" becomes "1024".
				params.add(new BasicNameValuePair("no", no.replace("GUID_", "")));
				params.add(new BasicNameValuePair("bgq_lx", bgq_lx));
				params.add(new BasicNameValuePair("start_bgq", start_bgq));
				params.add(new BasicNameValuePair("end_bgq", end_bgq));
				// With no end period, the start value is also sent as URL-encoded "selecttext";
				// the form entity encodes it again when it builds the body.
				if ("".equals(end_bgq)) {
					params.add(new BasicNameValuePair("selecttext", URLEncoder
							.encode(start_bgq, "UTF-8")));
				}
				params.add(new BasicNameValuePair("osType", "android"));
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Any non-200 status leaves responseBody empty, which leads to the 4/6 branch
				// below.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity, "UTF-8");
					}
				}
				if (StringUtil.isNotNull(responseBody)) {
					JSONObject json = new JSONObject(responseBody);
					String name = json.getString("name");
					// "&nbsp" is stripped from the file name before it becomes part of the local
					// path.
					String fileName = json.getString("fileName").replace(
							"&nbsp", "");
					String html = json.getString("fileHtml");
					String rootPath = getDocumentRootPath();
					// root is joined directly to fileName, so a subfolder in root needs its own
					// trailing slash; e.g. root "a/" and fileName "b.xls" give
					// ".../sjszdownload/Excel/a/b.xls".
					String path = rootPath + "/" + root + fileName;
					File file = new File(path);
					// Rejects names that resolve outside the export folder, such as a fileName
					// containing "../", before anything is written.
					if (!isInsideFolder(new File(rootPath), file)) {
						if (NetWorkUtil.netIsOpen(mContext)) {
							return 4;
						} else {
							return 6;
						}
					}
					// The HTML is stored under the same relative name before the download starts.
					BindingManager.setExcelHtml(mContext, root + fileName, html);

					String excelDownloadUrl = Resources.downLoadExcelURL()
							+ "/" + name;
					HttpURLConnection conn = null;
					InputStream is = null;
					OutputStream os = null;
					FileOutputStream fos = null;

					// Any earlier file with the same name is replaced.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();

					try {
						URL url = new URL(excelDownloadUrl);
						conn = (HttpURLConnection) url.openConnection();
						is = conn.getInputStream();
						fos = new FileOutputStream(file);

						int count;
						byte[] buff = new byte[1024];
						while ((count = is.read(buff)) != -1) {
							fos.write(buff, 0, count);
						}

						is.close();
						fos.close();

						// 下载完成后通知服务器删除临时文件
						URL delURL = new URL(Resources.deleteExcelURL());
						conn = (HttpURLConnection) delURL.openConnection();
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						os = conn.getOutputStream();
						os.write(("anotherFileName=" + name).getBytes());
						BufferedReader buffReader = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						StringBuffer strBuff = new StringBuffer();
						String str = null;
						while ((str = buffReader.readLine()) != null) {
							strBuff.append(str);
						}

						return 3;
					} catch (Exception e) {
						e.printStackTrace();
						if (NetWorkUtil.netIsOpen(mContext)) {
							return 4;
						} else {
							return 6;
						}
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
						if (is != null) {
							is.close();
						}
						if (os != null) {
							os.close();
						}
						if (fos != null) {
							fos.close();
						}
					}
				} else {
					if (NetWorkUtil.netIsOpen(mContext)) {
						return 4;
					} else {
						return 6;
					}
				}
			} else {
				return 6;
			}
		} catch (Exception e) {
			if (NetWorkUtil.netIsOpen(mContext)) {
				return 4;
			} else {
				return 6;
			}
		}
	}

	/**
	 * Excel导出存放地址
	 * 
	 * @return
	 */
	private String getDocumentRootPath() {
		File sdPath = android.os.Environment.getExternalStorageDirectory();
		File fileDir = new File(sdPath.getPath() + "/sjszdownload/Excel");
		// Creates the folder if it is absent so the download has a place to write.
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		return sdPath.getPath() + "/sjszdownload/Excel";
	}

	private boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Canonical paths resolve ".." and symbolic links; the added separator rejects the folder
		// itself and any sibling that shares its prefix, e.g. ".../Excel2/x.xls" against
		// ".../Excel".
		return target.startsWith(base + File.separator);
	}

}
