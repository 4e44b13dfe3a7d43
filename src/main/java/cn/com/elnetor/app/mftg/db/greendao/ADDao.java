/*
 * Maps AD entities to a two-column table: an integer row id, and the whole entity serialised with
 * the app's shared Gson. Writing binds only the JSON, so SQLite assigns the row id. Reading parses
 * the JSON back into a new AD or into an instance that is passed in. The row id returned after an
 * insert is not stored on the entity, and getKey answers null for every entity, so hasKey is
 * always false.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.AD;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "AD": the key in columns, the entity itself as JSON.
*/
public class ADDao extends AbstractDao<AD, Long> {

    public static final String TABLENAME = "AD";

    public static class Properties {
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    }

    public ADDao(DaoConfig config) {
        super(config);
    }

    public ADDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: rowId
                "\"JSON\" TEXT);"); // 1: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AD entity) {
        stmt.clearBindings();
        // Parameter 1 stays unbound after clearBindings, so _id is null and SQLite picks the next
        // row id on insert.
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AD entity) {
        stmt.clearBindings();
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AD readEntity(Cursor cursor, int offset) {
        // Column offset+1 holds the JSON; offset is where this entity's columns start in the
        // cursor, and column order follows Properties.
        AD entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 1), AD.class);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final AD entity, int offset) {
        // The instance creator hands Gson the given entity, so its fields are overwritten in place
        // from the JSON. This builds a new default Gson rather than using the shared one, so
        // settings made on the shared instance don't apply here.
        new GsonBuilder().registerTypeAdapter(AD.class, (InstanceCreator<AD>) type -> entity).create()
                .fromJson(cursor.getString(offset + 1), AD.class);
    }

    @Override
    protected final Long updateKeyAfterInsert(AD entity, long rowId) {
        return rowId;
    }

    @Override
    public Long getKey(AD entity) {
        return null;
    }

    @Override
    public boolean hasKey(AD entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
