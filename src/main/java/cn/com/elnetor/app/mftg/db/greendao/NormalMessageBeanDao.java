/*
 * Stores NormalMessageBean entities in the NORMAL_MESSAGE_BEAN table. The message's send time is
 * used as the primary key, and the trip, team, message type and sd values are copied into their
 * own columns so they can be queried. The full entity is also kept as JSON text. Reading a row
 * takes every field, including the key, from that JSON alone. Because the key comes from the
 * entity rather than from SQLite, nothing is written back to the entity after an insert.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.NormalMessageBean;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NORMAL_MESSAGE_BEAN": the key and the queried properties in columns, the entity itself as JSON.
*/
public class NormalMessageBeanDao extends AbstractDao<NormalMessageBean, Long> {

    public static final String TABLENAME = "NORMAL_MESSAGE_BEAN";

    public static class Properties {
        /**
         * Property SendTime is the key and is mapped to _id. Any other property can be used in a
         * greenDAO query by its column name; the ordinals 0 to 5 match the column order and the
         * cursor offsets.
         */
        public final static Property SendTime = new Property(0, Long.class, "sendTime", true, "_id");
        public final static Property TripId = new Property(1, long.class, "tripId", false, "TRIP_ID");
        public final static Property TeamId = new Property(2, long.class, "teamId", false, "TEAM_ID");
        public final static Property Mtype = new Property(3, int.class, "mtype", false, "MTYPE");
        public final static Property Sd = new Property(4, long.class, "sd", false, "SD");
        public final static Property Json = new Property(5, String.class, "json", false, "JSON");
    }

    public NormalMessageBeanDao(DaoConfig config) {
        super(config);
    }

    public NormalMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NORMAL_MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: sendTime
                "\"TRIP_ID\" INTEGER,"  + // 1: tripId
                "\"TEAM_ID\" INTEGER,"  + // 2: teamId
                "\"MTYPE\" INTEGER,"  + // 3: mtype
                "\"SD\" INTEGER,"  + // 4: sd
                "\"JSON\" TEXT);"); // 5: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORMAL_MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NormalMessageBean entity) {
        // Clearing matters here because five parameters are each bound only when non-null. Without
        // it, a reused statement could keep a value from the previous message.
        stmt.clearBindings();
        Object sendTime = entity.getSendTime();
        if (sendTime != null) {
            // The send time becomes the INTEGER PRIMARY KEY, so two messages with equal send times
            // share a key. A plain insert of the second one fails on the uniqueness constraint,
            // while insertOrReplace keeps only the later one.
            stmt.bindLong(1, ((Number) sendTime).longValue());
        }
        Object tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindLong(2, ((Number) tripId).longValue());
        }
        Object teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindLong(3, ((Number) teamId).longValue());
        }
        Object mtype = entity.getMtype();
        if (mtype != null) {
            // mtype is an int property; it is widened to long because SQLite INTEGER columns are
            // bound through bindLong.
            stmt.bindLong(4, ((Number) mtype).longValue());
        }
        Object sd = entity.getSd();
        if (sd != null) {
            stmt.bindLong(5, ((Number) sd).longValue());
        }
        // The JSON goes in the last parameter, 6, matching column index 5 plus one.
        stmt.bindString(6, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NormalMessageBean entity) {
        stmt.clearBindings();
        Object sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindLong(1, ((Number) sendTime).longValue());
        }
        Object tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindLong(2, ((Number) tripId).longValue());
        }
        Object teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindLong(3, ((Number) teamId).longValue());
        }
        Object mtype = entity.getMtype();
        if (mtype != null) {
            stmt.bindLong(4, ((Number) mtype).longValue());
        }
        Object sd = entity.getSd();
        if (sd != null) {
            stmt.bindLong(5, ((Number) sd).longValue());
        }
        stmt.bindString(6, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NormalMessageBean readEntity(Cursor cursor, int offset) {
        // Only the JSON at offset + 5 is read. The key and the other indexed columns are not
        // consulted, so the object reflects the text even if a column was changed by raw SQL.
        NormalMessageBean entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 5), NormalMessageBean.class);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final NormalMessageBean entity, int offset) {
        // Gson is handed the caller's object through an InstanceCreator, so the JSON overwrites
        // that object's fields in place. No column value is copied afterwards.
        new GsonBuilder().registerTypeAdapter(NormalMessageBean.class, (InstanceCreator<NormalMessageBean>) type -> entity).create()
                .fromJson(cursor.getString(offset + 5), NormalMessageBean.class);
    }

    @Override
    protected final Long updateKeyAfterInsert(NormalMessageBean entity, long rowId) {
        // The row id is returned to greenDAO but not stored. When sendTime was null at insert, the
        // entity keeps a null key even though SQLite gave the row an id.
        return rowId;
    }

    @Override
    public Long getKey(NormalMessageBean entity) {
        // The key is the send time. A null entity or a null send time gives null, which makes
        // hasKey false.
        Object key = entity != null ? entity.getSendTime() : null;
        return key != null ? ((Number) key).longValue() : null;
    }

    @Override
    public boolean hasKey(NormalMessageBean entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
