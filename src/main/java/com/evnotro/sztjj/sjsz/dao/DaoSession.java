/*
 * Opens a session over one database and gives each of the four DAOs its own copy of the master's
 * configuration, with an identity scope of the requested type. It then builds the DAOs and
 * registers them by entity class. clear empties those four identity scopes, dropping cached
 * entities so that later loads read from the database again.
 */
package com.evnotro.sztjj.sjsz.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 配置数据库里各表类
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig infoDaoConfig;
    private final DaoConfig logDaoConfig;
    private final DaoConfig dataDaoConfig;
    private final DaoConfig favortiteDaoConfig;

    private final InfoDao infoDao;
    private final LogDao logDao;
    private final DataDao dataDao;
    private final FavortiteDao favortiteDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope per session, so two sessions from the same DaoMaster do
        // not share cached entities.
        infoDaoConfig = daoConfigMap.get(InfoDao.class).clone();
        infoDaoConfig.initIdentityScope(type);

        logDaoConfig = daoConfigMap.get(LogDao.class).clone();
        logDaoConfig.initIdentityScope(type);

        dataDaoConfig = daoConfigMap.get(DataDao.class).clone();
        dataDaoConfig.initIdentityScope(type);
        
        favortiteDaoConfig = daoConfigMap.get(FavortiteDao.class).clone();
        favortiteDaoConfig.initIdentityScope(type);

        // The configs must be ready before the DAOs are built, because each DAO is created from
        // its config and this session.
        infoDao = new InfoDao(infoDaoConfig, this);
        logDao = new LogDao(logDaoConfig, this);
        dataDao = new DataDao(dataDaoConfig, this);
        favortiteDao = new FavortiteDao(favortiteDaoConfig, this);

        registerDao(Info.class, infoDao);
        registerDao(Log.class, logDao);
        registerDao(Data.class, dataDao);
        registerDao(Favortite.class, favortiteDao);
    }
    
    public void clear() {
        infoDaoConfig.getIdentityScope().clear();
        logDaoConfig.getIdentityScope().clear();
        dataDaoConfig.getIdentityScope().clear();
        favortiteDaoConfig.getIdentityScope().clear();
    }

    public InfoDao getInfoDao() {
        return infoDao;
    }

    public LogDao getLogDao() {
        return logDao;
    }

    public DataDao getDataDao() {
        return dataDao;
    }

    public FavortiteDao getFavortiteDao() {
        return favortiteDao;
    }

}
