/*
 * Maps Favortite objects to and from the FAVORTITE table for greenDAO's AbstractDao, which calls
 * these overrides when it inserts, loads, updates or deletes rows. The eleven columns are tied
 * together by position. Each Property's ordinal equals its column's index from the cursor offset
 * and is one less than its bind index, so FAVOR_TYPE is ordinal 7, read at offset + 7 and bound at
 * 8. The CREATE TABLE text, Properties, bindValues and both readEntity methods must stay in step
 * whenever a column changes.
 */
package com.evnotro.sztjj.sjsz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table FAVORTITE.
 * Written by hand in the form greenDAO 1.3.7's generator produces.
 */
public class FavortiteDao extends AbstractDao<Favortite, Long> {

    public static final String TABLENAME = "FAVORTITE";

    /**
     * Properties of entity Favortite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        /**
         * INDEX is an SQL keyword. createTable quotes it so it can stand as a column name, and any
         * hand-written SQL that names this column must quote it as well.
         */
        public final static Property Index = new Property(2, String.class, "index", false, "INDEX");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property CreatTime = new Property(4, String.class, "creatTime", false, "CREAT_TIME");
        public final static Property DataId = new Property(5, String.class, "dataId", false, "DATA_ID");
        public final static Property FileType = new Property(6, String.class, "fileType", false, "FILE_TYPE");
        public final static Property FavorType = new Property(7, String.class, "favorType", false, "FAVOR_TYPE");
        public final static Property SubRegionId = new Property(8, String.class, "subRegionId", false, "SUB_REGION_ID");
        public final static Property IndustryId = new Property(9, String.class, "industryId", false, "INDUSTRY_ID");
        /**
         * Field name cName maps to column C_NAME; the last ordinal, 10, matches the last bind
         * index, 11.
         */
        public final static Property CName = new Property(10, String.class, "cName", false, "C_NAME");
    };


    public FavortiteDao(DaoConfig config) {
        super(config);
    }
    
    public FavortiteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so creating a table that
        // already exists does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column but _id is TEXT, so values compare as strings in SQL: a creatTime of "9"
        // sorts after "10".
        db.execSQL("CREATE TABLE " + constraint + "'FAVORTITE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT ," + // 1: type
                "'INDEX' TEXT ," + // 2: index
                "'TITLE' TEXT ," + // 3: title
                "'CREAT_TIME' TEXT ," + // 4: creatTime
                "'DATA_ID' TEXT ," + // 5: dataId
                "'FILE_TYPE' TEXT ," + // 6: fileType
                "'FAVOR_TYPE' TEXT ," + // 7: favorType
                "'SUB_REGION_ID' TEXT ," + // 8: subRegionId
                "'INDUSTRY_ID' TEXT ," + // 9: industryId
                "'C_NAME' TEXT);"); // 10: cName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORTITE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Favortite entity) {
        // The statement is reused between entities, and null fields below are skipped instead of
        // bound. Clearing first makes each skipped parameter NULL rather than the previous
        // favourite's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the INTEGER PRIMARY KEY itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(3, index);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String creatTime = entity.getCreatTime();
        if (creatTime != null) {
            stmt.bindString(5, creatTime);
        }
 
        String dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindString(6, dataId);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(7, fileType);
        }
 
        String favorType = entity.getFavorType();
        if (favorType != null) {
            stmt.bindString(8, favorType);
        }
 
        String subRegionId = entity.getSubRegionId();
        if (subRegionId != null) {
            stmt.bindString(9, subRegionId);
        }
 
        String industryId = entity.getIndustryId();
        if (industryId != null) {
            stmt.bindString(10, industryId);
        }
 
        String cName = entity.getcName();
        if (cName != null) {
            stmt.bindString(11, cName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row; with offset 0 the key is
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Favortite readEntity(Cursor cursor, int offset) {
        // Arguments are positional and all but the first are Strings, so two swapped lines would
        // still compile but fill the wrong fields.
        Favortite entity = new Favortite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // index
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // creatTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dataId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // favorType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // subRegionId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // industryId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // cName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Favortite entity, int offset) {
        // Same column-to-field mapping as the constructor call above, applied to an existing
        // object so callers can reuse it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIndex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDataId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFavorType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSubRegionId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIndustryId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setcName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Favortite entity, long rowId) {
        // rowId is the new row's SQLite row id, which is also the _id key because that column is
        // an INTEGER PRIMARY KEY; storing it makes the object usable for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Favortite entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True allows AbstractDao to update existing rows by key as well as insert and delete
        // them.
        return true;
    }
    
}
