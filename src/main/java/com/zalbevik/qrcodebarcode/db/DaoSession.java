/*
 * Holds one ScanResultDao built from a copy of the master's config, with its identity scope set to
 * the requested type. Callers reach that DAO through getScanResultDao.
 */
package com.zalbevik.qrcodebarcode.db;

import com.zalbevik.qrcodebarcode.bean.ScanResult;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig scanResultDaoConfig;

    private final ScanResultDao scanResultDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so the identity scope set next belongs to this session alone, and
        // the shared map entry stays unchanged.
        scanResultDaoConfig = daoConfigMap.get(ScanResultDao.class).clone();
        scanResultDaoConfig.initIdentityScope(type);

        scanResultDao = new ScanResultDao(scanResultDaoConfig, this);

        registerDao(ScanResult.class, scanResultDao);
    }

    public ScanResultDao getScanResultDao() {
        return scanResultDao;
    }

}
