/*
 * Keeps locally stored images in line with the server list. For each entry it compares the server
 * updateTime with the one recorded in the database for that image id. It downloads the file only
 * when the two differ, then records the new time. The database row for an image holds only its
 * update time with empty content, while DownloadUtil writes the file itself.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;

import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.util.DownloadUtil;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线图片管理
 * 
 */
public class OfflineImageManager {
	private static OfflineImageManager offlineImageManager;

	private OfflineImageManager() {
	}

	public synchronized static OfflineImageManager getInstance() {
		if (offlineImageManager == null) {
			offlineImageManager = new OfflineImageManager();
		}
		return offlineImageManager;
	}

	/**
	 * 获取离线图片
	 * 
	 * @param context
	 * @param offlineImage
	 * @return
	 */
	public boolean offlineImage(Context context, JSONArray offlineImage) {
		boolean isOk = false;
		try {
			// 判断网络是否打开
			if (NetWorkUtil.netIsOpen(context)) {
				for (int i = 0; i < offlineImage.length(); i++) {
					JSONObject jsonObject = offlineImage.getJSONObject(i);
					String imageId = jsonObject.getString("id");
					String updateTime = jsonObject.getString("updateTime");
					String imageName = Resources.getImageFileName(imageId);
					// Example: a stored "5" and a server "7" trigger a download, and the row is
					// updated to "7"; equal values skip the entry.
					if (!StringUtil.equals(updateTime, getUpdateTime(context, imageId))) {
						DownloadUtil.getFileFromServer(context, Resources.imageURL() + imageName, imageName);
						// The time is recorded only after getFileFromServer returns. If the
						// download throws, the old time stays and the image is tried again on the
						// next sync.
						saveUpdateTime(context, imageId, imageName, updateTime);
					}
				}
				// True only when the network was open and every entry was handled without an
				// exception. The first exception stops the loop.
				isOk = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	private String getUpdateTime(Context context, String no) {
		return DBUtil.getDataUpdateTime(context, no, Type.IMGE.getType());
	}

	private void saveUpdateTime(Context context, String no, String imageFileName, String updateTime) {
		DBUtil.initData(context, no, Type.IMGE.getType(), "", updateTime);
	}
}
