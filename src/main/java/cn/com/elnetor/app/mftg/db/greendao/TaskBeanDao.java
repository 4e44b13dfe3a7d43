/*
 * Stores TaskBean entities in the TASK_BEAN table. A local row id is the key, and the
 * location-task id and sequence number are indexed beside the full JSON copy of the task. Binding
 * writes the columns in Properties order. Reading parses the JSON and then replaces the local id
 * with the _id column. An insert without a local id lets SQLite pick one, which is written back
 * into the entity.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TaskBean;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TASK_BEAN": the key and the queried properties in columns, the entity itself as JSON.
*/
public class TaskBeanDao extends AbstractDao<TaskBean, Long> {

    public static final String TABLENAME = "TASK_BEAN";

    public static class Properties {
        /**
         * LocalId is the SQLite row id and is separate from any id carried inside the task's JSON.
         * MyLocationTaskId and Seq are stored so tasks can be filtered by location task and
         * ordered by sequence in queries.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        /**
         * MyLocationTaskId is a Long property, so it may be null; in that case bindValues leaves
         * MY_LOCATION_TASK_ID as NULL.
         */
        public final static Property MyLocationTaskId = new Property(1, Long.class, "myLocationTaskId", false, "MY_LOCATION_TASK_ID");
        public final static Property Seq = new Property(2, int.class, "seq", false, "SEQ");
        public final static Property Json = new Property(3, String.class, "json", false, "JSON");
    }

    public TaskBeanDao(DaoConfig config) {
        super(config);
    }

    public TaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TASK_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: localId
                "\"MY_LOCATION_TASK_ID\" INTEGER,"  + // 1: myLocationTaskId
                "\"SEQ\" INTEGER,"  + // 2: seq
                "\"JSON\" TEXT);"); // 3: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskBean entity) {
        // Clearing resets all four parameters, so a null localId or myLocationTaskId becomes NULL
        // instead of a leftover value from the previous bind.
        stmt.clearBindings();
        Object localId = entity.getLocalId();
        // When localId is null, _id stays unbound and SQLite generates it; updateKeyAfterInsert
        // then stores it in the task.
        if (localId != null) {
            stmt.bindLong(1, ((Number) localId).longValue());
        }
        Object myLocationTaskId = entity.getMyLocationTaskId();
        if (myLocationTaskId != null) {
            stmt.bindLong(2, ((Number) myLocationTaskId).longValue());
        }
        Object seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(3, ((Number) seq).longValue());
        }
        // The JSON is serialized with the application's shared Gson, the same instance readEntity
        // uses to parse it back.
        stmt.bindString(4, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskBean entity) {
        stmt.clearBindings();
        Object localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, ((Number) localId).longValue());
        }
        Object myLocationTaskId = entity.getMyLocationTaskId();
        if (myLocationTaskId != null) {
            stmt.bindLong(2, ((Number) myLocationTaskId).longValue());
        }
        Object seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(3, ((Number) seq).longValue());
        }
        stmt.bindString(4, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TaskBean readEntity(Cursor cursor, int offset) {
        // The JSON at offset + 3 supplies all task fields; setLocalId then makes the row's _id the
        // authoritative key.
        TaskBean entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 3), TaskBean.class);
        entity.setLocalId(cursor.getLong(offset + 0));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final TaskBean entity, int offset) {
        // This variant reloads an existing object. The InstanceCreator hands Gson the caller's
        // task, so fields are written into it, and the local id is then reset from the column as
        // in the other readEntity.
        new GsonBuilder().registerTypeAdapter(TaskBean.class, (InstanceCreator<TaskBean>) type -> entity).create()
                .fromJson(cursor.getString(offset + 3), TaskBean.class);
        entity.setLocalId(cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(TaskBean entity, long rowId) {
        // Storing the generated id in the task means a following save or update targets this row
        // instead of inserting again.
        entity.setLocalId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TaskBean entity) {
        // If there is no entity or no local id, the result is null, and hasKey and greenDAO's save
        // both treat the task as new.
        Object key = entity != null ? entity.getLocalId() : null;
        return key != null ? ((Number) key).longValue() : null;
    }

    @Override
    public boolean hasKey(TaskBean entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
