/*
 * Persists BoomedGeofenceBean rows keyed by their text custom id, with the whole bean also stored
 * as JSON through the app's shared Gson. Each bind copies the id into the key column and the JSON
 * into the second column. Reads rebuild the bean from the JSON alone, while readKey takes the key
 * column. The key comes from the entity, never from SQLite's row id, and save always inserts or
 * replaces by that key.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.BoomedGeofenceBean;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BOOMED_GEOFENCE_BEAN": the key in columns, the entity itself as JSON.
*/
public class BoomedGeofenceBeanDao extends AbstractDao<BoomedGeofenceBean, String> {

    public static final String TABLENAME = "BOOMED_GEOFENCE_BEAN";

    public static class Properties {
        public final static Property CustomId = new Property(0, String.class, "customId", true, "CUSTOM_ID");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    }

    public BoomedGeofenceBeanDao(DaoConfig config) {
        super(config);
    }

    public BoomedGeofenceBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOMED_GEOFENCE_BEAN\" (" + //
                "\"CUSTOM_ID\" TEXT PRIMARY KEY ," + // 0: customId
                "\"JSON\" TEXT);"); // 1: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOMED_GEOFENCE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BoomedGeofenceBean entity) {
        stmt.clearBindings();
        String customId = entity.getCustomId();
        // A null id leaves parameter 1 unbound, so the key column gets null.
        if (customId != null) {
            stmt.bindString(1, customId);
        }
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BoomedGeofenceBean entity) {
        stmt.clearBindings();
        String customId = entity.getCustomId();
        if (customId != null) {
            stmt.bindString(1, customId);
        }
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BoomedGeofenceBean readEntity(Cursor cursor, int offset) {
        // Only the JSON column is parsed; the key column is not copied back onto the bean.
        BoomedGeofenceBean entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 1), BoomedGeofenceBean.class);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final BoomedGeofenceBean entity, int offset) {
        // Gson fills the passed entity in place because the instance creator returns it; this uses
        // a default Gson, not the shared instance.
        new GsonBuilder().registerTypeAdapter(BoomedGeofenceBean.class, (InstanceCreator<BoomedGeofenceBean>) type -> entity).create()
                .fromJson(cursor.getString(offset + 1), BoomedGeofenceBean.class);
    }

    @Override
    protected final String updateKeyAfterInsert(BoomedGeofenceBean entity, long rowId) {
        // The row id SQLite reports is ignored; the key stays whatever custom id the bean carried
        // when it was inserted.
        return entity.getCustomId();
    }

    @Override
    public String getKey(BoomedGeofenceBean entity) {
        // A null entity or a null id gives null, which makes hasKey false.
        return entity != null ? entity.getCustomId() : null;
    }

    @Override
    public boolean hasKey(BoomedGeofenceBean entity) {
        return getKey(entity) != null;
    }

    /** The key is the custom id: saving stores a new row or replaces the row with that id. */
    @Override
    public void save(BoomedGeofenceBean entity) {
        // AbstractDao's own save picks insert or update from hasKey. This override always issues
        // INSERT OR REPLACE instead, so a second save with the same id overwrites the stored row.
        insertOrReplace(entity);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
