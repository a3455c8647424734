/*
 * Static helpers over the greenDAO database named sjsz_db. Most calls open their own writable
 * database through DaoMaster.DevOpenHelper, build a DaoMaster and session on it, do one operation
 * and close it; getDatabase, getInfoDao and getFavortiteDao instead return objects bound to a
 * database they leave open. Data lookups are limited to the current user from BindingManager and
 * to Status.Normal. initData looks up a row by number and type and then updates it or inserts a
 * new one, and getDataStr and getDataUpdateTime read the newest matching row.
 */
package com.evnotro.sztjj.sjsz.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evnotro.sztjj.sjsz.constant.Status;
import com.evnotro.sztjj.sjsz.manager.BindingManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 数据库工具类
 * 
 * 功能包括：新增或更新、查询、修改数据状态的封装
 */
public class DBUtil {
	
	/**
	 * Every helper opens this same name, so changing it points the whole app at a different
	 * database file.
	 */
	private static String DB_NAME = "sjsz_db";
	
	/**
	 * 获取DB_NAME
	 * @return DB_NAME
	 */
	public static String getDB_NAME() {
		return DB_NAME;
	}
	
	/**
	 * 初始化数据
	 * @param context 上下文环境
	 * @param no 编号
	 * @param type 类型
	 * @param dataStr 数据字符串
	 * @param updateTime 数据更新时间戳
	 */
	public static void initData(Context context, String no, String type, String dataStr, String updateTime) {
		
		// The lookup is already limited to the current user and Normal status, so a row with any
		// other status is not found and a new row is inserted beside it.
		Data curData = DBUtil.getData(context, no, type);
		//数据已存在，则更新
		if(curData != null) {
			curData.setDataStr(dataStr);
			curData.setUpdateTime(updateTime);
			DBUtil.updateData(context, curData);
		} 
		//数据不存在，则新增
		else {
			Data newData = new Data();
			// The user id is read with the same arguments getData filters on, so later lookups
			// find this new row.
			newData.setUserId(BindingManager.getUserId(context, true));
			newData.setNo(no);
			newData.setType(type);
			newData.setStatus(Status.Normal.getStatus());
			newData.setDataStr(dataStr);
			newData.setUpdateTime(updateTime);
			DBUtil.insertData(context, newData);
		}
	}
	
	/**
	 * 新增数据
	 * @param context 上下文环境
	 * @param data 数据
	 */
	public static void insertData(Context context, Data data) {
		 
		// DevOpenHelper drops and recreates every table when the stored schema version is older
		// than DaoMaster.SCHEMA_VERSION, so the first open after a version bump loses all rows.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
	     try{
		    DaoMaster daoMaster = new DaoMaster(db);
		    DaoSession daoSession = daoMaster.newSession();
		    DataDao dataDao = daoSession.getDataDao();
		    dataDao.insert(data);
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally{
			if(db.isOpen())
		     db.close();
		 }
	}
	
	/**
	 * 更新数据
	 * @param context 上下文环境
	 * @param data 数据
	 */
	public static void updateData(Context context, Data data) {
		 
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
	     try{
		    DaoMaster daoMaster = new DaoMaster(db);
		    DaoSession daoSession = daoMaster.newSession();
		    DataDao dataDao = daoSession.getDataDao();
		    dataDao.update(data);
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally{
			if(db.isOpen())
		     db.close();
		 }
	}
	
	/**
	 * 根据编号与类型返回数据
	 * @param context 上下文环境
	 * @param no 编号
	 * @param type 类型
	 * @return data 相应的数据
	 */
	public static Data getData(Context context, String no, String type) {
		
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
		
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		DataDao dataDao = daoSession.getDataDao();
		QueryBuilder<Data> qb = dataDao.queryBuilder();
		qb.where(qb.and(DataDao.Properties.No.eq(no),DataDao.Properties.UserId.eq(BindingManager.getUserId(context, true)), DataDao.Properties.Type.eq(type), DataDao.Properties.Status.eq(Status.Normal.getStatus())));
		// Newest first, so when several rows match, the one with the greatest update time is
		// returned; UpdateTime holds strings, so the order is textual and "9" sorts ahead of "10".
		qb.orderDesc(DataDao.Properties.UpdateTime);
		List<Data> dataList = qb.list();
		// qb.list() loads every entity before the close, so the returned objects stay usable
		// afterwards.
		db.close();
		
		// No match returns null, which initData and the two getters below treat as nothing stored.
		if(dataList.size() != 0) {
			return dataList.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * 根据类型返回数据列表
	 * @param context 上下文环境
	 * @param type 类型
	 * @return dataList 数据列表
	 */
	public static List<Data> getDataList(Context context, String type) {
		
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
		
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		DataDao dataDao = daoSession.getDataDao();
		QueryBuilder<Data> qb = dataDao.queryBuilder();
		qb.where(qb.and(DataDao.Properties.UserId.eq(BindingManager.getUserId(context, true)), DataDao.Properties.Type.eq(type), DataDao.Properties.Status.eq(Status.Normal.getStatus())));
		qb.orderDesc(DataDao.Properties.UpdateTime);
		List<Data> dataList = qb.list();
		db.close();
		return dataList;
		
	}
	
	/**
	 * 根据编号、类型返回数据字符串
	 * @param context 上下文环境
	 * @param no 编号
	 * @param type 类型
	 * @return 数据字符串
	 */
	public static String getDataStr(Context context, String no, String type) {
		
		Data curData = DBUtil.getData(context, no, type);
		if(curData != null) {
			return curData.getDataStr();
		} else {
			return "";
		}
	}
	
	/**
	 * 根据编号、类型返回数据更新时间
	 * @param context 上下文环境
	 * @param no 编号
	 * @param type 类型
	 * @return 数据更新时间
	 */
	public static String getDataUpdateTime(Context context, String no, String type) {
		
		Data curData = DBUtil.getData(context, no, type);
		if(curData != null) {
			return curData.getUpdateTime();
		} else {
			// With no stored row this returns "0" instead of null, so callers can use the result
			// without a null check.
			return "0";
		}
		
	}
	
	/**
	 * 根据用户Id修改数据状态
	 * @param context 上下文环境
	 * @param userId 用户Id
	 * @param status 需修改的状态
	 */
	public static void changeDataStatus(Context context, String userId, int status) {
		
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
		
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		DataDao dataDao = daoSession.getDataDao();
		
		QueryBuilder<Data> qb = dataDao.queryBuilder();
		// Unlike the getters, this query ignores type and status, so every row of the user,
		// whatever its status, gets the new status.
		qb.where(DataDao.Properties.UserId.eq(userId));
		
		for (Data data:qb.list()) {
			data.setStatus(status);
			// Each row is written with its own update call, and no transaction wraps the loop.
			dataDao.update(data);
		}
		db.close();
	}
	
	/**
	 * 获取数据库
	 * @param context 上下文环境
	 * @return SQLiteDatabase
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		
		// The returned database stays open; closing it is up to the caller.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
		
		return db;
	}
	
	/**
	 * 新增资料/新闻
	 */		
	public static void insertInfo(Context context,Info info){ 
		 
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
	     try{
		    DaoMaster daoMaster = new DaoMaster(db);
		    DaoSession daoSession = daoMaster.newSession();
		    InfoDao infoDao = daoSession.getInfoDao();
		    // Unlike insertData there is no catch, so an insert error reaches the caller after the
		    // finally block closes the database.
		    infoDao.insert(info);
		 }finally{
		     db.close();
		 }
	}
	
	/**
	 * 删除资料/新闻
	 */		
	public static void deleteInfo(Context context,Info info){ 
		 
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
	     try{
		    DaoMaster daoMaster = new DaoMaster(db);
		    DaoSession daoSession = daoMaster.newSession();
		    InfoDao infoDao = daoSession.getInfoDao();
		    infoDao.delete(info);
		 }finally{
		     db.close();
		 }
	}

/**
 * 获取DAO
 * @return InfoDao
 */
	public static InfoDao getInfoDao(Context context) {
		
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
		
		// The returned DAO works on the database opened here, which this method never closes.
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		InfoDao infoDao = daoSession.getInfoDao();
		
		return infoDao;
	}
	
	
	/**
	 * 新增日志
	 */		
	public static void insertLog(Context context,Log log){ 
		 
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
	     try{
		    DaoMaster daoMaster = new DaoMaster(db);
		    DaoSession daoSession = daoMaster.newSession();
		    LogDao logDao = daoSession.getLogDao();
		    logDao.insert(log);
		 }finally{
		     db.close();
		 }
	}
	
	/**
	 * 新增收藏
	 */		
	public static boolean insertFavortite(Context context, Favortite favortite){ 
		 
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
	     try{
		    DaoMaster daoMaster = new DaoMaster(db);
		    DaoSession daoSession = daoMaster.newSession();
		    FavortiteDao favortiteDao = daoSession.getFavortiteDao();
		    favortiteDao.insert(favortite);
		 }catch(Exception e){
			 e.printStackTrace();
			 // false reports a failed insert; the finally block still runs and closes the database
			 // before the method returns.
			 return false;
		 }finally{
			if(db!=null)
		     db.close();
		 }
	     return true;
		  
	}
	
	/**
	 * 获取收藏DAO
	 * @return FavortiteDao
	 */
	public static FavortiteDao getFavortiteDao(Context context) {
		
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME,
				null).getWritableDatabase();
		
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		FavortiteDao favortiteDao = daoSession.getFavortiteDao();
		
		return favortiteDao;
	}
}
