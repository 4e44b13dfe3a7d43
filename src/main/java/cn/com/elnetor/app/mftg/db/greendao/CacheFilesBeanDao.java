/*
 * Stores CacheFilesBean entities with an auto row id, a trip model id column and the full entity
 * as JSON from the app's shared Gson. Each bind copies the id and the trip model id into their own
 * columns beside the JSON, so queries can filter on TRIP_MODEL_ID without parsing JSON. Reads
 * rebuild the bean from the JSON and then set the id from the key column. After an insert the new
 * row id is written back onto the entity, which lets later updates and deletes find the row.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.CacheFilesBean;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CACHE_FILES_BEAN": the key and the queried properties in columns, the entity itself as JSON.
*/
public class CacheFilesBeanDao extends AbstractDao<CacheFilesBean, Long> {

    public static final String TABLENAME = "CACHE_FILES_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TripModelId = new Property(1, long.class, "tripModelId", false, "TRIP_MODEL_ID");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
    }

    public CacheFilesBeanDao(DaoConfig config) {
        super(config);
    }

    public CacheFilesBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_FILES_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_MODEL_ID\" INTEGER,"  + // 1: tripModelId
                "\"JSON\" TEXT);"); // 2: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_FILES_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CacheFilesBean entity) {
        stmt.clearBindings();
        Object id = entity.getId();
        if (id != null) {
            // The id is read as Object and cast to Number, so it binds whether getId returns a
            // boxed or a primitive value. A null id leaves parameter 1 unbound, and SQLite then
            // assigns a row id.
            stmt.bindLong(1, ((Number) id).longValue());
        }
        Object tripModelId = entity.getTripModelId();
        if (tripModelId != null) {
            stmt.bindLong(2, ((Number) tripModelId).longValue());
        }
        // Parameters are 1-based, one per column in Properties order, so the JSON goes to index 3.
        stmt.bindString(3, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CacheFilesBean entity) {
        stmt.clearBindings();
        Object id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, ((Number) id).longValue());
        }
        Object tripModelId = entity.getTripModelId();
        if (tripModelId != null) {
            stmt.bindLong(2, ((Number) tripModelId).longValue());
        }
        stmt.bindString(3, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CacheFilesBean readEntity(Cursor cursor, int offset) {
        CacheFilesBean entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 2), CacheFilesBean.class);
        // The id is set after parsing, so the key column wins over any id inside the JSON.
        entity.setId(cursor.getLong(offset + 0));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final CacheFilesBean entity, int offset) {
        // The creator returns the given entity, so Gson updates its fields in place; a default
        // Gson is used here rather than the shared one.
        new GsonBuilder().registerTypeAdapter(CacheFilesBean.class, (InstanceCreator<CacheFilesBean>) type -> entity).create()
                .fromJson(cursor.getString(offset + 2), CacheFilesBean.class);
        entity.setId(cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(CacheFilesBean entity, long rowId) {
        // Writing the row id back gives the entity a key, so hasKey becomes true on later calls
        // and the row can be found by that id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CacheFilesBean entity) {
        Object key = entity != null ? entity.getId() : null;
        return key != null ? ((Number) key).longValue() : null;
    }

    @Override
    public boolean hasKey(CacheFilesBean entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
