/*
 * Maps MessageRelationData objects to rows of the MESSAGE_RELATION_DATA table for greenDAO's
 * AbstractDao, using the same ordinal layout as the other DAO: property ordinal n is column n,
 * bind index n+1 and cursor column offset+n. The key id is the first column, so readKey reads
 * offset + 0. After an insert that left it null, it is filled from SQLite's row id.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.funbase.MessageRelationData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "MESSAGE_RELATION_DATA".
*/
public class MessageRelationDataDao extends AbstractDao<MessageRelationData, Long> {

    public static final String TABLENAME = "MESSAGE_RELATION_DATA";

    /**
     * Properties of entity MessageRelationData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key at ordinal 0. Its column is declared AUTOINCREMENT, so SQLite never
         * reuses a deleted row's id for a new row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long, so the column is NOT NULL and the value is always bound.
         */
        public final static Property Userid = new Property(1, long.class, "userid", false, "USERID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Action = new Property(3, String.class, "action", false, "ACTION");
        /**
         * A Date kept as getTime() milliseconds in an INTEGER column; a null Date is stored as
         * NULL.
         */
        public final static Property Createtime = new Property(4, java.util.Date.class, "createtime", false, "CREATETIME");
    }


    public MessageRelationDataDao(DaoConfig config) {
        super(config);
    }

    public MessageRelationDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_RELATION_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERID\" INTEGER NOT NULL ," + // 1: userid
                "\"USERNAME\" TEXT," + // 2: username
                "\"ACTION\" TEXT," + // 3: action
                "\"CREATETIME\" INTEGER);"); // 4: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_RELATION_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageRelationData entity) {
        // Clearing first makes each skipped null field (id, username, action, createtime) end up
        // NULL instead of keeping a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With id null, "_id" is inserted as NULL and SQLite picks the next id, which
            // updateKeyAfterInsert copies back into the entity.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserid());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(4, action);
        }
 
        java.util.Date createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(5, createtime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageRelationData entity) {
        // The same mapping for Android's SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserid());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(4, action);
        }
 
        java.util.Date createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(5, createtime.getTime());
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MessageRelationData readEntity(Cursor cursor, int offset) {
        // Columns that may be NULL are checked with isNull first; userid is NOT NULL and is read
        // directly.
        MessageRelationData entity = new MessageRelationData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // action
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // createtime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageRelationData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.getLong(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The stored milliseconds become a Date again; 1000 becomes new Date(1000).
        entity.setCreatetime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MessageRelationData entity, long rowId) {
        // Copies the new row id into the entity, so the bean carries its key after an insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessageRelationData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * This dereferences the entity, so a null argument throws NullPointerException, whereas getKey
     * returns null.
     */
    @Override
    public boolean hasKey(MessageRelationData entity) {
        return entity.getId() != null;
    }

}
