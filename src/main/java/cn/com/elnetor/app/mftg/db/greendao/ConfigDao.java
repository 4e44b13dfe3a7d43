/*
 * Maps Config objects to and from rows of the CONFIG SQLite table for greenDAO's AbstractDao,
 * which calls the methods below for every insert, update and load. Most fields are boolean flags,
 * which SQLite stores as INTEGER 1 or 0. bindValues turns each flag into 1L or 0L, and readEntity
 * turns it back with a non-zero test. The two String fields and largestZoom are nullable and are
 * written only when set, so a null field round-trips as null instead of a default. After an
 * insert, updateKeyAfterInsert writes the rowid SQLite assigned back into the id field. Column
 * positions are shared by Properties, the CREATE TABLE column order, the cursor offsets (from 0)
 * and the bind indices (from 1), and must change together.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.funbase.Config;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key is a nullable Long id, so a Config that has not been saved yet has no key until the
 * first insert.
 */
public class ConfigDao extends AbstractDao<Config, Long> {

    public static final String TABLENAME = "CONFIG";

    /**
     * Properties of entity Config.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * id is the primary key in _id; a Property's ordinal is also its cursor offset, and
         * ordinal + 1 is its bind index, e.g. ShowRegion at 2 is bound at index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive boolean maps to a NOT NULL INTEGER column holding 1 for true and 0 for
         * false.
         */
        public final static Property ShowMe = new Property(1, boolean.class, "showMe", false, "SHOW_ME");
        public final static Property ShowRegion = new Property(2, String.class, "showRegion", false, "SHOW_REGION");
        public final static Property ShowPoi = new Property(3, boolean.class, "showPoi", false, "SHOW_POI");
        public final static Property StopLarge = new Property(4, boolean.class, "stopLarge", false, "STOP_LARGE");
        /**
         * An Integer rather than int, so a missing value stays NULL in the database and null in
         * Java instead of becoming 0.
         */
        public final static Property LargestZoom = new Property(5, Integer.class, "largestZoom", false, "LARGEST_ZOOM");
        public final static Property TextOverLayer = new Property(6, boolean.class, "textOverLayer", false, "TEXT_OVER_LAYER");
        public final static Property ShowDirection = new Property(7, boolean.class, "showDirection", false, "SHOW_DIRECTION");
        public final static Property ShowDistance = new Property(8, boolean.class, "showDistance", false, "SHOW_DISTANCE");
        public final static Property PermitNav = new Property(9, boolean.class, "permitNav", false, "PERMIT_NAV");
        public final static Property ScoreIcon = new Property(10, String.class, "scoreIcon", false, "SCORE_ICON");
    }


    public ConfigDao(DaoConfig config) {
        super(config);
    }

    public ConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every boolean column is NOT NULL, because bindValues always binds 1 or 0 for it; only
        // SHOW_REGION, LARGEST_ZOOM and SCORE_ICON may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SHOW_ME\" INTEGER NOT NULL ," + // 1: showMe
                "\"SHOW_REGION\" TEXT," + // 2: showRegion
                "\"SHOW_POI\" INTEGER NOT NULL ," + // 3: showPoi
                "\"STOP_LARGE\" INTEGER NOT NULL ," + // 4: stopLarge
                "\"LARGEST_ZOOM\" INTEGER," + // 5: largestZoom
                "\"TEXT_OVER_LAYER\" INTEGER NOT NULL ," + // 6: textOverLayer
                "\"SHOW_DIRECTION\" INTEGER NOT NULL ," + // 7: showDirection
                "\"SHOW_DISTANCE\" INTEGER NOT NULL ," + // 8: showDistance
                "\"PERMIT_NAV\" INTEGER NOT NULL ," + // 9: permitNav
                "\"SCORE_ICON\" TEXT);"); // 10: scoreIcon
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of raising
        // an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(Config entity) {
        // A null entity returns null instead of throwing, so callers can ask for the key of an
        // absent object.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Config entity) {
        // This reads the id directly, so the entity must not be null; a null id means the row has
        // not been inserted yet.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset + 0 is read, which lets greenDAO look up an already loaded
        // instance before building a new one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(Config entity, long rowId) {
        // rowId is the rowid SQLite gave the new row, which is possible because _id is an INTEGER
        // PRIMARY KEY; storing it in id makes later updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Config readEntity(Cursor cursor, int offset) {
        // Each flag is read as getShort(...) != 0, so 1 gives true, 0 gives false, and any other
        // non-zero value, such as 2, also gives true; nullable columns go through isNull first so
        // NULL becomes null rather than 0.
        Config entity = new Config( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // showMe
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // showRegion
            cursor.getShort(offset + 3) != 0, // showPoi
            cursor.getShort(offset + 4) != 0, // stopLarge
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // largestZoom
            cursor.getShort(offset + 6) != 0, // textOverLayer
            cursor.getShort(offset + 7) != 0, // showDirection
            cursor.getShort(offset + 8) != 0, // showDistance
            cursor.getShort(offset + 9) != 0, // permitNav
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // scoreIcon
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Config entity, int offset) {
        // Fills an existing Config in place from the same offsets as the constructor-based
        // overload, for the case where greenDAO refreshes an object it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setShowMe(cursor.getShort(offset + 1) != 0);
        entity.setShowRegion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShowPoi(cursor.getShort(offset + 3) != 0);
        entity.setStopLarge(cursor.getShort(offset + 4) != 0);
        // Without the isNull check, getInt would turn a NULL zoom into a number and the "not set"
        // state would be lost.
        entity.setLargestZoom(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTextOverLayer(cursor.getShort(offset + 6) != 0);
        entity.setShowDirection(cursor.getShort(offset + 7) != 0);
        entity.setShowDistance(cursor.getShort(offset + 8) != 0);
        entity.setPermitNav(cursor.getShort(offset + 9) != 0);
        entity.setScoreIcon(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Config entity) {
        // Clearing is needed because the prepared statement is reused; a null field skipped below
        // would otherwise keep the previous entity's value instead of becoming SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A boolean is stored as 1L or 0L, and readEntity turns it back with a non-zero test, so
        // true becomes 1 and is read back as true.
        stmt.bindLong(2, entity.getShowMe() ? 1L: 0L);
 
        String showRegion = entity.getShowRegion();
        if (showRegion != null) {
            stmt.bindString(3, showRegion);
        }
        stmt.bindLong(4, entity.getShowPoi() ? 1L: 0L);
        stmt.bindLong(5, entity.getStopLarge() ? 1L: 0L);
 
        // This is unboxed only after the null check, because unboxing a null Integer would throw a
        // NullPointerException.
        Integer largestZoom = entity.getLargestZoom();
        if (largestZoom != null) {
            stmt.bindLong(6, largestZoom);
        }
        stmt.bindLong(7, entity.getTextOverLayer() ? 1L: 0L);
        stmt.bindLong(8, entity.getShowDirection() ? 1L: 0L);
        stmt.bindLong(9, entity.getShowDistance() ? 1L: 0L);
        stmt.bindLong(10, entity.getPermitNav() ? 1L: 0L);
 
        String scoreIcon = entity.getScoreIcon();
        if (scoreIcon != null) {
            stmt.bindString(11, scoreIcon);
        }
    }

     
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO reuse and refresh existing Config instances through the
        // three-argument readEntity.
        return true;
    }
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Config entity) {
        // This mirrors the DatabaseStatement overload for Android's SQLiteStatement; any column
        // change must be made in both bodies with the same indices.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getShowMe() ? 1L: 0L);
 
        String showRegion = entity.getShowRegion();
        if (showRegion != null) {
            stmt.bindString(3, showRegion);
        }
        stmt.bindLong(4, entity.getShowPoi() ? 1L: 0L);
        stmt.bindLong(5, entity.getStopLarge() ? 1L: 0L);
 
        Integer largestZoom = entity.getLargestZoom();
        if (largestZoom != null) {
            stmt.bindLong(6, largestZoom);
        }
        stmt.bindLong(7, entity.getTextOverLayer() ? 1L: 0L);
        stmt.bindLong(8, entity.getShowDirection() ? 1L: 0L);
        stmt.bindLong(9, entity.getShowDistance() ? 1L: 0L);
        stmt.bindLong(10, entity.getPermitNav() ? 1L: 0L);
 
        String scoreIcon = entity.getScoreIcon();
        if (scoreIcon != null) {
            stmt.bindString(11, scoreIcon);
        }
    }
    
}
