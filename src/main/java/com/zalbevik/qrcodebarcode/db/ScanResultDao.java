/*
 * Maps ScanResult objects to rows of the SCAN_RESULT table for greenDAO. The Properties ordinals
 * fix each field's column position, and createTable lays the columns out in that order. bindValues
 * writes an entity into a statement's 1-based parameters, and readEntity reads it back from
 * 0-based cursor columns. After an insert, the generated row id is copied into the entity, so the
 * caller's object carries its new key.
 */
package com.zalbevik.qrcodebarcode.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalbevik.qrcodebarcode.bean.ScanResult;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SCAN_RESULT".
*/
public class ScanResultDao extends AbstractDao<ScanResult, Long> {

    public static final String TABLENAME = "SCAN_RESULT";

    /**
     * Properties of entity ScanResult.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the column indexes the cursor reads use. Id is the primary key,
         * stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
    }


    public ScanResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCAN_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"PATH\" TEXT," + // 2: path
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 3: timestamp
                "\"TEXT\" TEXT);"); // 4: text
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ScanResult entity) {
        // Bindings are cleared first so values from a previous entity cannot carry over. A null
        // field then stays unbound and is written as SQL NULL. Parameter n holds cursor column
        // n-1; for example, TYPE is parameter 2 and column 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        // TIMESTAMP is always bound, since it is a primitive long and the column is NOT NULL.
        stmt.bindLong(4, entity.getTimestamp());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ScanResult entity) {
        // Binds the same values in the same order as the SQLiteStatement version, through
        // greenDAO's Database wrapper.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getTimestamp());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
    }

    /** Reads the primary key of the row at the given column offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Builds an entity from the row at the given column offset. */
    @Override
    public ScanResult readEntity(Cursor cursor, int offset) {
        // offset lets a row be read when these columns start after others in the cursor. Only the
        // timestamp skips the null check, matching its NOT NULL column.
        ScanResult entity = new ScanResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.getLong(offset + 3), // timestamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // text
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, ScanResult entity, int offset) {
        // Overwrites every field of an existing entity from the row, in the same column order as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ScanResult entity, long rowId) {
        // rowId is the value SQLite assigned to the AUTOINCREMENT key, so the entity carries its
        // id after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(ScanResult entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScanResult entity) {
        // An entity with no id is treated as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
