/*
 * Stores MessageTeamBean entities for greenDAO in the MESSAGE_TEAM_BEAN table. The key and the
 * trip id are kept as real columns so queries can filter on them, while the whole entity is
 * serialized into the JSON column with the application's shared Gson. Writing binds values in the
 * same order as Properties. Reading parses the JSON back and then overwrites the id from the _id
 * column. When an entity has no id, SQLite chooses the row id, and updateKeyAfterInsert copies it
 * into the entity.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE_TEAM_BEAN": the key and the queried properties in columns, the entity itself as JSON.
*/
public class MessageTeamBeanDao extends AbstractDao<MessageTeamBean, Long> {

    public static final String TABLENAME = "MESSAGE_TEAM_BEAN";

    /**
     * Each ordinal matches the column's position in createTable and the cursor offsets used by
     * readKey and readEntity: 0 is the key, 1 is the trip id and 2 is the JSON text.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tripid = new Property(1, long.class, "tripid", false, "TRIPID");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
    }

    public MessageTeamBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageTeamBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_TEAM_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIPID\" INTEGER,"  + // 1: tripid
                "\"JSON\" TEXT);"); // 2: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_TEAM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageTeamBean entity) {
        // greenDAO reuses its prepared statements, so clearing first means a parameter skipped for
        // a null value is bound as NULL rather than holding the previous entity's value.
        stmt.clearBindings();
        Object id = entity.getId();
        // A null id leaves _id unbound; because _id is an INTEGER PRIMARY KEY, SQLite then assigns
        // the next row id.
        if (id != null) {
            stmt.bindLong(1, ((Number) id).longValue());
        }
        Object tripid = entity.getTripid();
        if (tripid != null) {
            stmt.bindLong(2, ((Number) tripid).longValue());
        }
        // The JSON is produced from the entity as it is at bind time, so the text always reflects
        // the entity that was written.
        stmt.bindString(3, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageTeamBean entity) {
        stmt.clearBindings();
        Object id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, ((Number) id).longValue());
        }
        Object tripid = entity.getTripid();
        if (tripid != null) {
            stmt.bindLong(2, ((Number) tripid).longValue());
        }
        stmt.bindString(3, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageTeamBean readEntity(Cursor cursor, int offset) {
        // The entity is rebuilt from the JSON at offset + 2. The id is set afterwards so the _id
        // column takes precedence over any id stored in the text.
        MessageTeamBean entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 2), MessageTeamBean.class);
        entity.setId(cursor.getLong(offset + 0));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final MessageTeamBean entity, int offset) {
        // The InstanceCreator returns the caller's entity, so Gson fills that existing object in
        // place instead of creating a new bean. A separate Gson is built on each call with only
        // this adapter registered.
        new GsonBuilder().registerTypeAdapter(MessageTeamBean.class, (InstanceCreator<MessageTeamBean>) type -> entity).create()
                .fromJson(cursor.getString(offset + 2), MessageTeamBean.class);
        entity.setId(cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageTeamBean entity, long rowId) {
        // Copying the row id back lets later updates and deletes of this object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageTeamBean entity) {
        // A null entity or a null id both return null; hasKey then returns false, and greenDAO
        // treats the entity as not yet stored.
        Object key = entity != null ? entity.getId() : null;
        return key != null ? ((Number) key).longValue() : null;
    }

    @Override
    public boolean hasKey(MessageTeamBean entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
