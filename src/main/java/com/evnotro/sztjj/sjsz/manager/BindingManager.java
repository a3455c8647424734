/*
 * Stores and reads the signed-in user's cached values and a few flags in Android
 * SharedPreferences, through static methods that each take a Context. Most values live in the
 * SP_CACHE_INFO file. setUser writes six keys in one commit and removeUser blanks them. The
 * getters read them back and, on request, pass the stored text through
 * RSAClientUtil.decryptByPublicKey with the stored PUBLICKEY. Excel HTML is kept in a separate
 * SP_EXCEL file keyed by file name, and SHOW_CHAR, BGQ and the accept state each use a file of
 * their own. Readers return "" or false when nothing is stored.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnotro.sztjj.sjsz.dao.Info;
import com.evnotro.sztjj.sjsz.util.MD5Util;
import com.evnotro.sztjj.sjsz.util.MobileUtil;
import com.evnotro.sztjj.sjsz.util.RSAClientUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.net.URLDecoder;
import java.util.Map;

/**
 * 保存登录trans与对象的关系到xml
 * Function:保存登录trans与对象的关系到xml
 *
 */
public class BindingManager {
    /**
     * Keys in SP_CACHE_INFO. setUser and removeUser touch the six user keys but not PAD, which
     * only setPad writes.
     */
    static final private String USERID = "USERID";
    static final private String USERNAME = "USERNAME";
    static final private String LOGINNAME = "LOGINNAME";
    static final private String ROLEID = "ROLEID";
    static final private String ROLENAME = "ROLENAME";
    static final private String PAD = "PAD";
    static final private String PUBLICKEY = "PUBLICKEY";

	/**
	 * 得到Pad
	 */
	public static String getPad(Context context)
	{
		SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
		return cacheInfo.getString(PAD, "");
	}
	
	/**
	 * 设定Pad
	 */
	public static void setPad(Context context)
	{
		String imei = MobileUtil.getIMEI(context);

		// Any exception, including one from hashing or from substring, is printed and leaves the
		// stored PAD as it was.
		try {
			// substring(4, 10) keeps the characters at indices 4 to 9, six in all, then
			// upper-cases them; for a hash string "0123456789ab…" the result is "456789". A string
			// shorter than 10 characters throws here.
			String pad = MD5Util.md5CodeofString(imei).substring(4, 10).toUpperCase();
			SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = cacheInfo.edit();
			editor.putString(PAD, pad);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 得到登录用户登录名
     */
    public static String getLoginName(Context context, boolean isDecode)
    {
    	// 载入已缓存的用户信息
    	SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
    	String name = cacheInfo.getString(LOGINNAME, "");

    	// Decoding runs only when asked and the stored value passes isNotNull. If decryption
    	// throws, the raw stored text is returned; if URL decoding throws, the decrypted text is
    	// returned.
    	if (isDecode && StringUtil.isNotNull(name)) {
    		try {
    			// 解密
    			name = RSAClientUtil.decryptByPublicKey(name, cacheInfo.getString(PUBLICKEY, ""));
    			name = URLDecoder.decode(name, "UTF-8");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	// 返回用户名
        return name;
    }

	/**
	 * 设定清册
	 * @param fileName 清册文件名
	 * @param html 清册的HTML
	 */
	public static void setExcelHtml(Context context, String fileName,String html) {
		// fileName is the key and html the value. They live in their own SP_EXCEL file, so
		// getAllExcelHtml returns only these pairs.
		SharedPreferences excel = context.getSharedPreferences(Resources.SP_EXCEL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = excel.edit();
		// The file name is the key and the HTML is the value; a second call with the same name
		// replaces the earlier HTML.
		editor.putString(fileName,	html);
		editor.commit();
	}

	/**
	 * 得到清册
	 * @param fileName 清册文件名
	 * @return
	 */
	public static String getExcelHtml( Context context,String fileName) {
		SharedPreferences excel = context.getSharedPreferences(Resources.SP_EXCEL, Context.MODE_PRIVATE);
		return excel.getString(fileName,"");
	}
    
	/**
	 * 取得全部已保存的清册
	 * @param context
	 * @return
	 */
	public static Map<String, String> getAllExcelHtml( Context context) {
		SharedPreferences excel = context.getSharedPreferences(Resources.SP_EXCEL, Context.MODE_PRIVATE);
		// The map holds every key in SP_EXCEL, so it lists each name saved by setExcelHtml and not
		// yet deleted.
		return (Map<String, String>) excel.getAll();
	}
	
	/**
	 * 删除已保存的清册
	 * @param context
	 * @param fileName 清册文件名
	 */
	public static void deleteExcelHtml(Context context, String fileName) {
		SharedPreferences excel = context.getSharedPreferences(Resources.SP_EXCEL, Context.MODE_PRIVATE);
		String str = excel.getString(fileName, "");
		if(str != "" ){
			// Removing the key, rather than storing "", drops the entry from getAllExcelHtml as
			// well.
			SharedPreferences.Editor editor = excel.edit();
			editor.remove(fileName);
			editor.commit();
		}
	}

	/**
	 *  角色名称
	 */
	public static String getRoleName(Context context, boolean isDecode)
	{
		SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
		String roleName = cacheInfo.getString(ROLENAME, "");
		// Same decrypt-then-URL-decode path as getLoginName, with the same fallback when a step
		// throws.
		if (isDecode && StringUtil.isNotNull(roleName)) {
      		try {
    			roleName = RSAClientUtil.decryptByPublicKey(roleName, cacheInfo.getString(PUBLICKEY, ""));
				roleName = URLDecoder.decode(roleName, "UTF-8");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
		return roleName;
	}

    /**
     * 用户名
     */
    public static String getUserName(Context context, boolean isDecode)
    {
    	SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
    	String userName = cacheInfo.getString(USERNAME, "");
        // The user name is decrypted but not URL-decoded, unlike the login and role names.
        if (isDecode && StringUtil.isNotNull(userName)) {
      		try {
    			userName = RSAClientUtil.decryptByPublicKey(userName, cacheInfo.getString(PUBLICKEY, ""));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
        return userName;
    }

    /**
     * 用户ID
     */
    public static String getUserId(Context context, boolean isDecode)
    {
    	SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
    	String userId = cacheInfo.getString(USERID, "");
        // If decryption throws, the stored, still-encrypted value is returned.
        if (isDecode && StringUtil.isNotNull(userId)) {
      		try {
      			userId =  RSAClientUtil.decryptByPublicKey(userId, cacheInfo.getString(PUBLICKEY, ""));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
        
        return userId;
    }

    /**
     * 角色ID
     */
    public static String getRoleId(Context context, boolean isDecode)
    {
    	SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
    	String roleId = cacheInfo.getString(ROLEID, "");
        if (isDecode && StringUtil.isNotNull(roleId)) {
      		try {
  			  roleId = RSAClientUtil.decryptByPublicKey(roleId, cacheInfo.getString(PUBLICKEY, ""));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
        
        return roleId;
    }

	/**
	 * 保存用户信息（用户ID，用户姓名，登录名，角色ID，角色名称，公开密钥）
	 * 
	 * @param context
	 *            上下文
	 * @param userId
	 *            用户ID
	 * @param userName
	 *            用户姓名
	 * @param loginName
	 *            登录名
	 * @param roleId
	 *            角色ID
	 * @param roleName
	 *            角色名称
	 * @param publicKey
	 *            公开密钥
	 */
	public static void setUser(Context context, String userId,
			String userName, String loginName, String roleId, String roleName, String publicKey) {
		// 保存用户信息
		SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);		
		// All six values go through one editor and one commit, so they are saved together. commit
		// writes synchronously, and its boolean result is ignored.
		SharedPreferences.Editor editor = cacheInfo.edit();
		editor.putString(USERID, userId);
		editor.putString(USERNAME, userName);
		editor.putString(LOGINNAME, loginName);
		editor.putString(ROLEID, roleId);
		editor.putString(ROLENAME, roleName);
		editor.putString(PUBLICKEY, publicKey);
		editor.commit();
	}

    /**
     * 删除用户信息（用户ID，用户姓名，登录名，角色ID，角色名称，公开密钥）
     * @param context 上下文
     */
    public static void removeUser(Context context)
    {
		SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);		
		// Keys are set to "" rather than removed, so each getter then returns "", the same as when
		// nothing was ever stored. PAD and SHOW_SZ are left as they were.
		SharedPreferences.Editor editor = cacheInfo.edit();
		editor.putString(USERID, "");
		editor.putString(USERNAME, "");
		editor.putString(LOGINNAME, "");
		editor.putString(ROLEID, "");
		editor.putString(ROLENAME, "");
		editor.putString(PUBLICKEY, "");
		editor.commit();
    }
    
    /**
     * 初始化公用信息
     * @param context 上下文
     * @param roleName 岗位名称
     */
	public static Info initInfo(Context context, String userId,
			String userName, String loginName, String roleId, String roleName) {
    	// Uses the values passed in, not the stored ones. padNo comes from getPad, so it is ""
    	// unless setPad has run at some point.
    	Info info = new Info();
    	info.setUserId(userId);
    	info.setUserName(userName);
    	info.setLoginName(loginName);
    	info.setRoleId(roleId);
    	info.setRoleName(roleName);
    	info.setDeviceId(MobileUtil.getIMEI(context));
    	info.setPadNo(getPad(context));
    	return info;
    }
    
    /**
     * 公开密钥
     */
    public static String getPublicKey(Context context)
    {
    	SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
		return cacheInfo.getString(PUBLICKEY, "");

    }

	/**
	 * 得到 是否显示SZ
	 */
	public static boolean getIsShowSZ(Context context)
	{
		SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
		// Defaults to false until setShowSZ stores a value.
		return cacheInfo.getBoolean("SHOW_SZ", false);
	}
	
	/**
	 * 设定 是否显示SZ
	 */
	public static void setShowSZ(Context context, boolean show)
	{
		SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cacheInfo.edit();
		editor.putBoolean("SHOW_SZ", show);
		editor.commit();
	}

	/**
	 * Uses the SP_CACHE_CHAR file, apart from the user cache.
	 */
	public static void setShowChar(Context context,boolean show){
        SharedPreferences cacheInfo = context.getSharedPreferences(Resources.SP_CACHE_CHAR, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cacheInfo.edit();
		editor.putBoolean("SHOW_CHAR", show);
		editor.commit();
	}
	public static boolean getIsShowChar(Context context){
		SharedPreferences character = context.getSharedPreferences(Resources.SP_CACHE_CHAR, Context.MODE_PRIVATE);
		return character.getBoolean("SHOW_CHAR",false);
	}


	/*
	* BGQ的保存与读取
	* **/
	private static final String BGQ = "BGQ";
	/**
	 * BGQ has its own SP_BGQ file and reads back as "" until set.
	 */
	public static void setBgq(Context context,String bgq){
		SharedPreferences bgqPrefs = context.getSharedPreferences(Resources.SP_BGQ, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = bgqPrefs.edit();
		editor.putString(BGQ, bgq);
		editor.commit();
	}

	public static String getBgq(Context context){
		SharedPreferences bgqPrefs = context.getSharedPreferences(Resources.SP_BGQ, Context.MODE_PRIVATE);
		return bgqPrefs.getString(BGQ, "");
	}

	/*
	* 接受状态的保存与读取
	* **/
	private static final String ACCEPTSTATE = "ACCEPTSTATE";
	/**
	 * Always stores "1". Nothing in this class clears it, and getAcceptState returns "" until this
	 * method has run.
	 */
	public static void setAcceptState(Context context){
		SharedPreferences acceptPrefs = context.getSharedPreferences("ACCEPT_STATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = acceptPrefs.edit();
		editor.putString(ACCEPTSTATE, "1");
		editor.commit();
	}

	public static String getAcceptState(Context context){
		SharedPreferences acceptPrefs = context.getSharedPreferences("ACCEPT_STATE", Context.MODE_PRIVATE);
		return acceptPrefs.getString(ACCEPTSTATE, "");
	}

}
