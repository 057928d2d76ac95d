/*
 * Sets up the greenDAO schema at version 1 with ScanResultDao as its only DAO. createAllTables
 * builds that DAO's table, the constructors wrap a database and register the DAO's config, and
 * newSession passes the resulting config map to a DaoSession. DevOpenHelper creates the tables
 * when the database file is first made.
 */
package com.zalbevik.qrcodebarcode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ScanResultDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Schema version 1 is the same number DevOpenHelper opens the file with.
        super(db, 1);
        registerDaoClass(ScanResultDao.class);
    }

    public DaoSession newSession() {
        // Defaults to a session-scoped identity cache, so within one session a key loads as the
        // same object each time.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " +  1);
            createAllTables(db, false);
        }
    }
}
