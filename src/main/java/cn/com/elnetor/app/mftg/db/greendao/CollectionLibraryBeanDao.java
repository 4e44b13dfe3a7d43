/*
 * Maps CollectionLibraryBean objects to and from rows of the COLLECTION_LIBRARY_BEAN SQLite table
 * for greenDAO's AbstractDao, which routes every insert, update and load through the hooks below.
 * On a write, the entity's fields go into a reused prepared statement in bindValues, and after an
 * insert updateKeyAfterInsert copies the new row id back into localKey. On a read, the cursor is
 * turned into an entity in readEntity. The Properties ordinals, the CREATE TABLE column order, the
 * cursor offsets and the 1-based bind indices form one shared layout, so adding or moving a column
 * means changing all four together.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.spotdetector.CollectionLibraryBean;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is Long because the primary key localKey can be null before the first insert; the
 * separate id field is an ordinary nullable column, not the key.
 */
public class CollectionLibraryBeanDao extends AbstractDao<CollectionLibraryBean, Long> {

    public static final String TABLENAME = "COLLECTION_LIBRARY_BEAN";

    /**
     * Properties of entity CollectionLibraryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset used in readEntity and is one less than the bind
         * index used in bindValues; ordinal 0 is the primary key, stored in _id.
         */
        public final static Property LocalKey = new Property(0, Long.class, "localKey", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Style = new Property(2, int.class, "style", false, "STYLE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property GpsNum = new Property(4, int.class, "gpsNum", false, "GPS_NUM");
        public final static Property PhotoNum = new Property(5, int.class, "photoNum", false, "PHOTO_NUM");
        /**
         * The Date is kept as epoch milliseconds in an INTEGER column, e.g. a Date 1000 ms after
         * the epoch is stored as 1000.
         */
        public final static Property CreateDate = new Property(6, Date.class, "createDate", false, "CREATE_DATE");
    }


    public CollectionLibraryBeanDao(DaoConfig config) {
        super(config);
    }

    public CollectionLibraryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, running this against an existing schema does nothing instead
        // of failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is an INTEGER PRIMARY KEY, it is SQLite's rowid, so the database can fill in
        // a null localKey on insert; primitive int fields get NOT NULL, while wrapper and String
        // fields may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_LIBRARY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: localKey
                "\"ID\" INTEGER," + // 1: id
                "\"STYLE\" INTEGER NOT NULL ," + // 2: style
                "\"TITLE\" TEXT," + // 3: title
                "\"GPS_NUM\" INTEGER NOT NULL ," + // 4: gpsNum
                "\"PHOTO_NUM\" INTEGER NOT NULL ," + // 5: photoNum
                "\"CREATE_DATE\" INTEGER);"); // 6: createDate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_LIBRARY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(CollectionLibraryBean entity) {
        // A null entity yields null instead of throwing; hasKey below has no such guard and needs
        // a non-null entity.
        if (entity != null) {
            return entity.getLocalKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectionLibraryBean entity) {
        return entity.getLocalKey() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CollectionLibraryBean entity, long rowId) {
        // rowId is the rowid SQLite assigned; writing it into the entity lets later updates and
        // deletes find the row by localKey.
        entity.setLocalKey(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public CollectionLibraryBean readEntity(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor, so the same code also
        // works when other columns come first; nullable columns are checked with isNull so that
        // SQL NULL becomes Java null rather than 0.
        CollectionLibraryBean entity = new CollectionLibraryBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localKey
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.getInt(offset + 2), // style
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.getInt(offset + 4), // gpsNum
            cursor.getInt(offset + 5), // photoNum
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // createDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectionLibraryBean entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor-based
        // overload; the two must be kept in step.
        entity.setLocalKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStyle(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGpsNum(cursor.getInt(offset + 4));
        entity.setPhotoNum(cursor.getInt(offset + 5));
        entity.setCreateDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectionLibraryBean entity) {
        // The statement is reused from entity to entity, so old bindings are cleared first; any
        // parameter then left unbound because its field is null goes in as SQL NULL.
        stmt.clearBindings();
 
        Long localKey = entity.getLocalKey();
        if (localKey != null) {
            stmt.bindLong(1, localKey);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
        stmt.bindLong(3, entity.getStyle());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getGpsNum());
        stmt.bindLong(6, entity.getPhotoNum());
 
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(7, createDate.getTime());
        }
    }

     
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO copy cursor values into an entity it already holds through
        // the three-argument readEntity.
        return true;
    }
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectionLibraryBean entity) {
        // This does the same binding as the DatabaseStatement overload, but for Android's
        // SQLiteStatement; the two bodies must stay identical or rows written by the two paths
        // would differ.
        stmt.clearBindings();
 
        Long localKey = entity.getLocalKey();
        if (localKey != null) {
            stmt.bindLong(1, localKey);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
        stmt.bindLong(3, entity.getStyle());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getGpsNum());
        stmt.bindLong(6, entity.getPhotoNum());
 
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(7, createDate.getTime());
        }
    }
    
}
