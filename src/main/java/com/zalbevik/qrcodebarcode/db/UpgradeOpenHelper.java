package com.zalbevik.qrcodebarcode.db;

import android.content.Context;

import com.renrazo.global.util.Logger;

import org.greenrobot.greendao.database.Database;

/**
 * Databases already on disk keep their SCAN_RESULT layout, because onUpgrade changes no tables.
 */
public class UpgradeOpenHelper extends DaoMaster.DevOpenHelper {

    public UpgradeOpenHelper(Context context, String name) {
        super(context, name);
    }


    // Upgrades only log the version change; existing tables are kept as they are.
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {

        Logger.logInfo("LeOpenHelper", "Upgrading schema from version " + oldVersion + " to " + newVersion);
    }
}
