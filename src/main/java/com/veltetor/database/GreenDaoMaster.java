/*
 * Ties the greenDAO schema together: the constructor wraps an open SQLite database and registers
 * the downloads and ad-block rule DAOs, and each new Session builds its own DAO instances from
 * those registrations. Callers work through a Session; the master only holds the database and
 * configuration.
 */
package com.veltetor.database;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import com.veltetor.downloadprovider.downloads.Downloads;

import java.util.Map;

/**
 * Registers the DAOs of downloads and manual ad-block rules.
 */
public class GreenDaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public GreenDaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(DownloadsDao.class);
        registerDaoClass(ManualAdBlockRuleDao.class);
    }

    @Override
    public Session newSession() {
        // The default scope caches entities by key within the session, so loading the same row
        // twice in one session returns the same object.
        return new Session(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public Session newSession(IdentityScopeType type) {
        return new Session(db, type, daoConfigMap);
    }

    public static class Session extends AbstractDaoSession {

        private final DownloadsDao downloadsDao;
        private final ManualAdBlockRuleDao adBlockRuleDao;

        Session(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
            super(db);
            // Each config is cloned before its identity scope is set, so sessions do not share
            // cached entities through the master's registered config.
            DaoConfig downloadsConfig = daoConfigMap.get(DownloadsDao.class).clone();
            downloadsConfig.initIdentityScope(type);
            DaoConfig ruleConfig = daoConfigMap.get(ManualAdBlockRuleDao.class).clone();
            ruleConfig.initIdentityScope(type);
            downloadsDao = new DownloadsDao(downloadsConfig, this);
            adBlockRuleDao = new ManualAdBlockRuleDao(ruleConfig, this);
            // Registering by entity class lets the session's generic insert, load and delete find
            // the right DAO for Downloads and ManualAdBlockRule objects.
            registerDao(Downloads.class, downloadsDao);
            registerDao(ManualAdBlockRule.class, adBlockRuleDao);
        }

        public DownloadsDao getDownloadsDao() {
            return downloadsDao;
        }

        public ManualAdBlockRuleDao getAdBlockRuleDao() {
            return adBlockRuleDao;
        }
    }
}
