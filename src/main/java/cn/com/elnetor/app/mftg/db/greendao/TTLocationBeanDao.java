/*
 * Stores TTLocationBean entities in the TTLOCATION_BEAN table purely as JSON text. The _id column
 * is never bound, so SQLite gives every inserted row a fresh row id. The entity never receives
 * that id, and getKey returns null for every entity. As a result greenDAO treats each location as
 * unsaved, and saving one always inserts a new row. Reading a row parses the JSON and nothing
 * else.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TTLocationBean;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TTLOCATION_BEAN": the key in columns, the entity itself as JSON.
*/
public class TTLocationBeanDao extends AbstractDao<TTLocationBean, Long> {

    public static final String TABLENAME = "TTLOCATION_BEAN";

    public static class Properties {
        /**
         * RowId names column 0 (_id), but no method in this class reads it into or writes it from
         * the entity.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    }

    public TTLocationBeanDao(DaoConfig config) {
        super(config);
    }

    public TTLocationBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TTLOCATION_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: rowId
                "\"JSON\" TEXT);"); // 1: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TTLOCATION_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TTLocationBean entity) {
        // Only the JSON is bound, as parameter 2. After clearBindings, parameter 1 (_id) is NULL,
        // so SQLite assigns the next row id on each insert.
        stmt.clearBindings();
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TTLocationBean entity) {
        stmt.clearBindings();
        // This overload follows the same one-parameter pattern for Android's SQLiteStatement.
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TTLocationBean readEntity(Cursor cursor, int offset) {
        // The bean comes entirely from the JSON at offset + 1; the _id value does not become part
        // of the object.
        TTLocationBean entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 1), TTLocationBean.class);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final TTLocationBean entity, int offset) {
        // Gson fills the caller's entity through the registered InstanceCreator instead of
        // allocating a new one.
        new GsonBuilder().registerTypeAdapter(TTLocationBean.class, (InstanceCreator<TTLocationBean>) type -> entity).create()
                .fromJson(cursor.getString(offset + 1), TTLocationBean.class);
    }

    @Override
    protected final Long updateKeyAfterInsert(TTLocationBean entity, long rowId) {
        // The new row id is handed back to greenDAO only, so the bean stays without an identity.
        return rowId;
    }

    @Override
    public Long getKey(TTLocationBean entity) {
        // Every entity, including null, yields no key. hasKey is therefore false, and greenDAO's
        // save always takes the insert path.
        return null;
    }

    @Override
    public boolean hasKey(TTLocationBean entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
