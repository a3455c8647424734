package com.evnotro.sztjj.sjsz.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry point to the greenDAO schema: creates and drops all tables and opens
 * sessions for the Info, Log, Data and Favortite DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Raising this value makes DevOpenHelper drop and recreate every table on the next open,
	 * deleting all stored rows.
	 */
	public static final int SCHEMA_VERSION = 6;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		InfoDao.createTable(db, ifNotExists);
		LogDao.createTable(db, ifNotExists);
		DataDao.createTable(db, ifNotExists);
		FavortiteDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		InfoDao.dropTable(db, ifExists);
		LogDao.dropTable(db, ifExists);
		DataDao.dropTable(db, ifExists);
		FavortiteDao.dropTable(db, ifExists);
	}

	/**
	 * WARNING: Drops all table on Upgrade!
	 * Convenience class for easy set up. Simple create an instance and use it
	 * to create the SQLiteDatabase.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			android.util.Log.i("greenDAO",
					"Upgrading schema from version " + oldVersion + " to "
							+ newVersion + " by dropping all tables");
			// ifExists true lets the drop pass even when a table is absent. The tables are then
			// rebuilt empty.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public abstract static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			android.util.Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			// ifNotExists is false because SQLiteOpenHelper calls onCreate only for a database
			// with no version yet, so the tables should not exist.
			createAllTables(db, false);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Every DAO registered here is read back in DaoSession. One left out gives a null config
		// there.
		registerDaoClass(InfoDao.class);
		registerDaoClass(LogDao.class);
		registerDaoClass(DataDao.class);
		registerDaoClass(FavortiteDao.class);
	}

	@Override
	public DaoSession newSession() {
		// Session identity scope: within one session, loading the same key returns the cached
		// entity object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
