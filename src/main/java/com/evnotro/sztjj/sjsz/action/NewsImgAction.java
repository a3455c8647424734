/*
 * Loads a list of news images and stores each image as a file in a folder on external storage.
 * loadNewsImgJson fetches the image list without request parameters, caches it under the NEWSIMG
 * key with the given number, and falls back to that cache when nothing usable arrives.
 * downloadNewsImg then walks the entries, reusing files already on disk and downloading missing
 * ones while the network is up. It returns only the entries that gained a filePath.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;
import android.os.Environment;

import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.manager.HttpClientManager;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsImgAction {

    private Context mContext = null;

    /**
     * This cache key is paired with the number passed to loadNewsImgJson, for both the save and
     * the fallback read.
     */
    private static final String NEWSIMG = "NEWSIMG";

    public NewsImgAction(Context context) {
        this.mContext = context;
    }

    /**
     * 加载新闻图片json对象
     * @param no 栏目编号
     * @return
     * @throws Exception
     */
    public JSONArray loadNewsImgJson(String no) throws Exception {
        JSONArray jsonArray = new JSONArray();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            // 网络不可用时，使用数据库里的数据
            if (NetWorkUtil.netIsOpen(mContext)) {
                HttpClientManager manager = HttpClientManager.getInstance();
                // The request carries an empty parameter list; the number is used only as the
                // cache key.
                manager.setPairs(new ArrayList<>());
                manager.setUrl(Resources.newsImgURL());
                manager.setContext(mContext);

                Future future = pool.submit(manager);

                if (StringUtil.isNotNull(future.get().toString())) {
                    jsonArray = new JSONArray(future.get().toString());
                    DBUtil.initData(mContext, NEWSIMG, no, jsonArray.toString(), String.valueOf(System.currentTimeMillis()));
                }
            }
        } catch (Exception e) {
            // 出错时使用数据库里的数据
        } finally {
            pool.shutdown();
            if (jsonArray.length() == 0) {
                jsonArray = new JSONArray(DBUtil.getDataStr(mContext, NEWSIMG, no));
            }
        }
        return jsonArray;
    }

    /**
     * 下载新闻图片
     * @param jsonArray
     * @return
     * @throws Exception
     */
    public JSONArray downloadNewsImg(JSONArray jsonArray) throws Exception {
        // Collects only the items that end up with a local file; skipped items are left out rather
        // than returned without a path.
        JSONArray newJsonArray = new JSONArray();
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection urlConnection = null;
        File partFile = null;
        try {
            String rootPath = getRootPath();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String url = item.getString("url");
                // The file name is the URL's last segment including its leading slash, so
                // .../img/a.jpg becomes rootPath + "/a.jpg"; two URLs that end in the same name
                // share one file.
                String filePath = url.substring(url.lastIndexOf("/"), url.length());
                File file = new File(rootPath + filePath);
                // An existing file is reused without touching the network, so images already
                // downloaded are still returned offline.
                if (file.exists()) {
                    item.put("filePath", rootPath + filePath);
                    newJsonArray.put(item);
                    continue;
                }

                // 发现网络不可用时，直接跳过
                if (!NetWorkUtil.netIsOpen(mContext)) {
                    continue;
                }

                // Remembers the file being written so the catch block can delete a partial
                // download; it is cleared once the copy finishes.
                partFile = file;
                file.createNewFile();
                URL urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                in = urlConnection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Each item's streams are closed here; the finally block closes the last ones
                // again, which also covers an exception in the middle of a copy.
                in.close();
                out.close();
                partFile = null;
                urlConnection.disconnect();
                item.put("filePath", rootPath + filePath);
                newJsonArray.put(item);
            }
        } catch (Exception e) {
            // Any failure ends the loop. Entries collected before it are still returned; the file
            // being written is removed, so a later call downloads it again.
            e.printStackTrace();
            if (partFile != null) {
                partFile.delete();
            }
        } finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {

                out.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return newJsonArray;
    }

    /**
     * 获取根目录
     * @return
     */
    private String getRootPath() {
        // Creates the download folder under the external storage root on first use and returns its
        // path with no trailing slash, which matches the slash-led names built from URLs.
        File sdcard = Environment.getExternalStorageDirectory();
        File folder = new File(sdcard.getPath() + "/sjszdownlod");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return sdcard.getPath() + "/sjszdownlod";
    }
}
