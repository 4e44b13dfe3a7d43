/*
 * Maps UserLocalData objects to and from rows of the USER_LOCAL_DATA SQLite table through
 * greenDAO's AbstractDao. The column order is defined in three places that must agree: the
 * Properties ordinals, the column list in createTable, and the indexes used by bindValues and
 * readEntity. Writes go entity → bindValues → prepared statement. Reads go cursor → readEntity or
 * readKey. The key is the nullable tripid stored in _id; after an insert, updateKeyAfterInsert
 * copies the new row id back into the entity.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.funbase.UserLocalData;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "USER_LOCAL_DATA".
*/
public class UserLocalDataDao extends AbstractDao<UserLocalData, Long> {

    public static final String TABLENAME = "USER_LOCAL_DATA";

    /**
     * Properties of entity UserLocalData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only tripid is the primary key, mapped to the "_id" column; its ordinal 0 matches cursor
         * offset + 0 and statement bind index 1.
         */
        public final static Property Tripid = new Property(0, Long.class, "tripid", true, "_id");
        public final static Property Locationtaskid = new Property(1, long.class, "locationtaskid", false, "LOCATIONTASKID");
        public final static Property Basetaskid = new Property(2, long.class, "basetaskid", false, "BASETASKID");
        public final static Property Answeruser = new Property(3, String.class, "answeruser", false, "ANSWERUSER");
        public final static Property Score = new Property(4, int.class, "score", false, "SCORE");
        public final static Property Action = new Property(5, String.class, "action", false, "ACTION");
        public final static Property Teamid = new Property(6, long.class, "teamid", false, "TEAMID");
        /**
         * Boolean properties such as this one and HasStory are stored as INTEGER 0 or 1, because
         * SQLite has no boolean column type.
         */
        public final static Property IsTripOver = new Property(7, boolean.class, "isTripOver", false, "IS_TRIP_OVER");
        public final static Property StoryId = new Property(8, String.class, "storyId", false, "STORY_ID");
        public final static Property Type = new Property(9, String.class, "type", false, "TYPE");
        public final static Property HasStory = new Property(10, boolean.class, "hasStory", false, "HAS_STORY");
        public final static Property TaskResult = new Property(11, String.class, "taskResult", false, "TASK_RESULT");
    }


    public UserLocalDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This overload also passes the session to the superclass; the first constructor omits it.
     */
    public UserLocalDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // again on an existing database does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are exactly the ones backed by primitive fields, while the TEXT
        // columns and _id accept NULL; the trailing comments give each column's ordinal in
        // Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_LOCAL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: tripid
                "\"LOCATIONTASKID\" INTEGER NOT NULL ," + // 1: locationtaskid
                "\"BASETASKID\" INTEGER NOT NULL ," + // 2: basetaskid
                "\"ANSWERUSER\" TEXT," + // 3: answeruser
                "\"SCORE\" INTEGER NOT NULL ," + // 4: score
                "\"ACTION\" TEXT," + // 5: action
                "\"TEAMID\" INTEGER NOT NULL ," + // 6: teamid
                "\"IS_TRIP_OVER\" INTEGER NOT NULL ," + // 7: isTripOver
                "\"STORY_ID\" TEXT," + // 8: storyId
                "\"TYPE\" TEXT," + // 9: type
                "\"HAS_STORY\" INTEGER NOT NULL ," + // 10: hasStory
                "\"TASK_RESULT\" TEXT);"); // 11: taskResult
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true yields DROP TABLE IF EXISTS "USER_LOCAL_DATA", while false
        // fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_LOCAL_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserLocalData entity) {
        // The statement may be reused, so bindings are cleared first; otherwise a null field,
        // which is skipped below, would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        // A null tripid is left unbound, so _id is inserted as NULL and SQLite assigns a fresh row
        // id.
        Long tripid = entity.getTripid();
        if (tripid != null) {
            stmt.bindLong(1, tripid);
        }
        // Bind indexes are 1-based, so the property with ordinal n binds at index n + 1; for
        // example, locationtaskid (ordinal 1) binds at 2.
        stmt.bindLong(2, entity.getLocationtaskid());
        stmt.bindLong(3, entity.getBasetaskid());
 
        String answeruser = entity.getAnsweruser();
        if (answeruser != null) {
            stmt.bindString(4, answeruser);
        }
        stmt.bindLong(5, entity.getScore());
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(6, action);
        }
        stmt.bindLong(7, entity.getTeamid());
        // Writes true as 1 and false as 0; readEntity reverses this with != 0.
        stmt.bindLong(8, entity.getIsTripOver() ? 1L: 0L);
 
        String storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindString(9, storyId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }
        stmt.bindLong(11, entity.getHasStory() ? 1L: 0L);
 
        String taskResult = entity.getTaskResult();
        if (taskResult != null) {
            stmt.bindString(12, taskResult);
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement; any column change must be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserLocalData entity) {
        stmt.clearBindings();
 
        Long tripid = entity.getTripid();
        if (tripid != null) {
            stmt.bindLong(1, tripid);
        }
        stmt.bindLong(2, entity.getLocationtaskid());
        stmt.bindLong(3, entity.getBasetaskid());
 
        String answeruser = entity.getAnsweruser();
        if (answeruser != null) {
            stmt.bindString(4, answeruser);
        }
        stmt.bindLong(5, entity.getScore());
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(6, action);
        }
        stmt.bindLong(7, entity.getTeamid());
        stmt.bindLong(8, entity.getIsTripOver() ? 1L: 0L);
 
        String storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindString(9, storyId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }
        stmt.bindLong(11, entity.getHasStory() ? 1L: 0L);
 
        String taskResult = entity.getTaskResult();
        if (taskResult != null) {
            stmt.bindString(12, taskResult);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset lets the entity's columns start later in a wider row,
        // so with offset 3 the key is taken from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserLocalData readEntity(Cursor cursor, int offset) {
        // Cursor index offset + n must match Properties ordinal n. Nullable columns are checked
        // with isNull first, while primitive columns are read directly because the schema declares
        // them NOT NULL.
        UserLocalData entity = new UserLocalData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tripid
            cursor.getLong(offset + 1), // locationtaskid
            cursor.getLong(offset + 2), // basetaskid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // answeruser
            cursor.getInt(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // action
            cursor.getLong(offset + 6), // teamid
            cursor.getShort(offset + 7) != 0, // isTripOver
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // storyId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // type
            cursor.getShort(offset + 10) != 0, // hasStory
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // taskResult
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserLocalData entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the
        // constructor-based readEntity, so both must be changed together.
        entity.setTripid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationtaskid(cursor.getLong(offset + 1));
        entity.setBasetaskid(cursor.getLong(offset + 2));
        entity.setAnsweruser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.getInt(offset + 4));
        entity.setAction(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTeamid(cursor.getLong(offset + 6));
        entity.setIsTripOver(cursor.getShort(offset + 7) != 0);
        entity.setStoryId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHasStory(cursor.getShort(offset + 10) != 0);
        entity.setTaskResult(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserLocalData entity, long rowId) {
        // The row id returned by the insert becomes the entity's key; for example, rowId 8 sets
        // tripid to 8, so a later hasKey returns true.
        entity.setTripid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserLocalData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getTripid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserLocalData entity) {
        // Reports true once tripid is non-null, whether it was set by the caller or by
        // updateKeyAfterInsert.
        return entity.getTripid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the superclass that existing rows of this entity may be updated.
        return true;
    }
    
}
