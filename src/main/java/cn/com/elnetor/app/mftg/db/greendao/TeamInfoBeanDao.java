/*
 * Stores TeamInfoBean entities in the TEAM_INFO_BEAN table, with the id as the _id key and the
 * whole team as JSON text. Reading parses the JSON and then sets the id from _id. Since the key is
 * assigned elsewhere rather than by SQLite, saveInTx replaces rows by id instead of choosing
 * between insert and update. An insert with a null id still gets a row id from SQLite, which is
 * copied into the entity.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TEAM_INFO_BEAN": the key in columns, the entity itself as JSON.
*/
public class TeamInfoBeanDao extends AbstractDao<TeamInfoBean, Long> {

    public static final String TABLENAME = "TEAM_INFO_BEAN";

    public static class Properties {
        /**
         * The ordinals match the two columns, _id and JSON, and the cursor offsets 0 and 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    }

    public TeamInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public TeamInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"JSON\" TEXT);"); // 1: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamInfoBean entity) {
        // Clearing first ensures that a null id binds as NULL on a reused statement, letting
        // SQLite assign a row id.
        stmt.clearBindings();
        Object id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, ((Number) id).longValue());
        }
        // The JSON column is written with the application's shared Gson, the same instance
        // readEntity uses.
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamInfoBean entity) {
        stmt.clearBindings();
        Object id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, ((Number) id).longValue());
        }
        stmt.bindString(2, TasktourApplication.getGson().toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeamInfoBean readEntity(Cursor cursor, int offset) {
        // The team is built from the JSON at offset + 1. The id from _id is applied afterwards, so
        // it overrides any id in the text.
        TeamInfoBean entity = TasktourApplication.getGson().fromJson(cursor.getString(offset + 1), TeamInfoBean.class);
        entity.setId(cursor.getLong(offset + 0));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, final TeamInfoBean entity, int offset) {
        // Gson writes the JSON into the caller's existing team through the InstanceCreator, then
        // the id is refreshed from the column.
        new GsonBuilder().registerTypeAdapter(TeamInfoBean.class, (InstanceCreator<TeamInfoBean>) type -> entity).create()
                .fromJson(cursor.getString(offset + 1), TeamInfoBean.class);
        entity.setId(cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(TeamInfoBean entity, long rowId) {
        // This only matters when the team was inserted without an id; the generated row id becomes
        // its id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeamInfoBean entity) {
        Object key = entity != null ? entity.getId() : null;
        return key != null ? ((Number) key).longValue() : null;
    }

    @Override
    public boolean hasKey(TeamInfoBean entity) {
        return getKey(entity) != null;
    }

    /** The key is the server's id: saving stores a new row or replaces the row with that id. */
    @Override
    public void saveInTx(Iterable<TeamInfoBean> entities) {
        // greenDAO's default saveInTx updates any entity that already has a key. An update of an
        // id not yet in the table changes no row, so replacing ensures teams fetched with new ids
        // are stored.
        insertOrReplaceInTx(entities);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
