/*
 * Stores UseJammer entities in the USE_JAMMER table, keyed by userid in _id, with the whole entity
 * kept as JSON text. Writing binds the key when present, plus the JSON. The plain readEntity
 * parses the JSON and copies a non-null _id into the result; the in-place variant only refills the
 * object from JSON. When an insert had no userid, the row id chosen by SQLite is stored as the
 * userid.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USE_JAMMER": the key in columns, the entity itself as JSON.
*/
public class UseJammerDao extends AbstractDao<UseJammer, Long> {

    public static final String TABLENAME = "USE_JAMMER";

    public static class Properties {
        /**
         * Property Userid is both the entity's user id and the table's primary key, so each user
         * id can have at most one row.
         */
        public final static Property Userid = new Property(0, Long.class, "userid", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    }

    public UseJammerDao(DaoConfig config) {
        super(config);
    }

    public UseJammerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USE_JAMMER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: userid
                "\"JSON\" TEXT);"); // 1: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USE_JAMMER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UseJammer entity) {
        // Clearing bindings means a null userid is inserted as NULL, and SQLite then generates the
        // row id.
        stmt.clearBindings();
        Object userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(1, ((Number) userid).longValue());
        }
        // The JSON comes from the application's shared Gson, so readEntity must parse it with the
        // same instance to read the same fields.
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UseJammer entity) {
        stmt.clearBindings();
        Object userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(1, ((Number) userid).longValue());
        }
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UseJammer readEntity(Cursor cursor, int offset) {
        UseJammer entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 1), UseJammer.class);
        // Both checks are needed: Gson yields null when the JSON text is null, and the key is
        // copied only when the _id column actually holds a value.
        if (entity != null && !cursor.isNull(offset + 0)) {
            entity.setUserid(cursor.getLong(offset + 0));
        }
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final UseJammer entity, int offset) {
        // Gson fills the supplied entity through the InstanceCreator. Unlike the other readEntity,
        // this one does not copy _id, so the userid comes only from the JSON.
        new GsonBuilder().registerTypeAdapter(UseJammer.class, (InstanceCreator<UseJammer>) type -> entity).create()
                .fromJson(cursor.getString(offset + 1), UseJammer.class);
    }

    @Override
    protected final Long updateKeyAfterInsert(UseJammer entity, long rowId) {
        // An insert without a userid gets SQLite's row id as its userid.
        entity.setUserid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UseJammer entity) {
        // A missing entity or userid gives null, so hasKey is false and save inserts.
        Object key = entity != null ? entity.getUserid() : null;
        return key != null ? ((Number) key).longValue() : null;
    }

    @Override
    public boolean hasKey(UseJammer entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
