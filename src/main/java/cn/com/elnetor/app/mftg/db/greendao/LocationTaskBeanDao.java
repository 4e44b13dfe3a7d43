/*
 * Maps LocationTaskBean objects to rows of the LOCATION_TASK_BEAN SQLite table for greenDAO's
 * AbstractDao, which calls these hooks while it inserts, updates, loads and refreshes entities.
 * The column order in Properties, the CREATE TABLE statement, the 1-based bind indexes and the
 * 0-based cursor offsets all line up: the property with ordinal n is column n, bind index n+1 and
 * cursor column offset+n. The key is localId, held in "_id" at ordinal 1, and it is filled from
 * SQLite's row id when an insert leaves it null. The preconditionTask TaskBean is stored as text
 * through one TaskConverter, which the write and read paths share.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "LOCATION_TASK_BEAN".
*/
public class LocationTaskBeanDao extends AbstractDao<LocationTaskBean, Long> {

    /**
     * Table name for this DAO; it must stay equal to the quoted name used in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "LOCATION_TASK_BEAN";

    /**
     * Properties of entity LocationTaskBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal in the table and in every cursor read, so it
         * must match createTable and readEntity. The boolean marks the primary key, and the last
         * argument is the SQL column name.
         */
        public final static Property CoverImg = new Property(0, String.class, "coverImg", false, "COVER_IMG");
        /**
         * The only property flagged as primary key; it maps to SQLite's "_id" column and is what
         * getKey, hasKey, readKey and updateKeyAfterInsert use, though it sits at ordinal 1 rather
         * than 0.
         */
        public final static Property LocalId = new Property(1, Long.class, "localId", true, "_id");
        /**
         * Separate from localId: ID is a plain nullable INTEGER column with no key or unique
         * constraint, so several rows may share a value.
         */
        public final static Property Id = new Property(2, Long.class, "id", false, "ID");
        public final static Property MyTripModelId = new Property(3, long.class, "myTripModelId", false, "MY_TRIP_MODEL_ID");
        public final static Property PreCondition = new Property(4, String.class, "preCondition", false, "PRE_CONDITION");
        public final static Property FinishCondition = new Property(5, String.class, "finishCondition", false, "FINISH_CONDITION");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property PreconditionTask = new Property(7, String.class, "preconditionTask", false, "PRECONDITION_TASK");
        public final static Property LocationDesc = new Property(8, String.class, "locationDesc", false, "LOCATION_DESC");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        /**
         * A Date stored as its getTime() milliseconds in an INTEGER column and rebuilt with new
         * Date(long) on read.
         */
        public final static Property UpdateDate = new Property(10, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        /**
         * Unlike UpdateDate this is a primitive long, so its column is NOT NULL and the number is
         * written as is.
         */
        public final static Property TripUpdateDate = new Property(11, long.class, "tripUpdateDate", false, "TRIP_UPDATE_DATE");
        public final static Property Laititude = new Property(12, double.class, "laititude", false, "LAITITUDE");
        public final static Property Longtitude = new Property(13, double.class, "longtitude", false, "LONGTITUDE");
        public final static Property WorkRange = new Property(14, long.class, "workRange", false, "WORK_RANGE");
        public final static Property FinishDesc = new Property(15, String.class, "finishDesc", false, "FINISH_DESC");
        public final static Property Icon = new Property(16, String.class, "icon", false, "ICON");
        public final static Property Size = new Property(17, int.class, "size", false, "SIZE");
        /**
         * A boxed Boolean, so its column holds three states: NULL for null, 1 for true and 0 for
         * false. The primitive IsGps and IsUnbind use NOT NULL columns instead.
         */
        public final static Property AnchorCenter = new Property(18, Boolean.class, "anchorCenter", false, "ANCHOR_CENTER");
        public final static Property Seq = new Property(19, int.class, "seq", false, "SEQ");
        public final static Property VLatitude = new Property(20, double.class, "vLatitude", false, "V_LATITUDE");
        public final static Property VLongitude = new Property(21, double.class, "vLongitude", false, "V_LONGITUDE");
        public final static Property IsGps = new Property(22, boolean.class, "isGps", false, "IS_GPS");
        public final static Property IsUnbind = new Property(23, boolean.class, "isUnbind", false, "IS_UNBIND");
        public final static Property TriggerMode = new Property(24, int.class, "triggerMode", false, "TRIGGER_MODE");
        public final static Property ContentMode = new Property(25, int.class, "contentMode", false, "CONTENT_MODE");
        public final static Property IconShow = new Property(26, int.class, "iconShow", false, "ICON_SHOW");
        public final static Property ShowFinishedIcon = new Property(27, int.class, "showFinishedIcon", false, "SHOW_FINISHED_ICON");
        public final static Property TraceStartTime = new Property(28, int.class, "traceStartTime", false, "TRACE_START_TIME");
        public final static Property SafetyZone = new Property(29, int.class, "safetyZone", false, "SAFETY_ZONE");
    }

    /**
     * One converter instance serves both bindValues overloads and both readEntity methods. A
     * TaskBean comes back after a save and a load only as far as convertToDatabaseValue and
     * convertToEntityProperty undo each other, and a null TaskBean or a NULL column never reaches
     * the converter.
     */
    private final TaskConverter preconditionTaskConverter = new TaskConverter();

    /**
     * Builds the DAO without a session; the second constructor also passes the DaoSession to
     * AbstractDao.
     */
    public LocationTaskBeanDao(DaoConfig config) {
        super(config);
    }

    public LocationTaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns whose Java type is primitive are declared NOT NULL, while boxed and object types
        // stay nullable. "_id" is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases
        // SQLite's row id and the id of a deleted row can be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_TASK_BEAN\" (" +
                "\"COVER_IMG\" TEXT," + // 0: coverImg
                "\"_id\" INTEGER PRIMARY KEY ," + // 1: localId
                "\"ID\" INTEGER," + // 2: id
                "\"MY_TRIP_MODEL_ID\" INTEGER NOT NULL ," + // 3: myTripModelId
                "\"PRE_CONDITION\" TEXT," + // 4: preCondition
                "\"FINISH_CONDITION\" TEXT," + // 5: finishCondition
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"PRECONDITION_TASK\" TEXT," + // 7: preconditionTask
                "\"LOCATION_DESC\" TEXT," + // 8: locationDesc
                "\"TITLE\" TEXT," + // 9: title
                "\"UPDATE_DATE\" INTEGER," + // 10: updateDate
                "\"TRIP_UPDATE_DATE\" INTEGER NOT NULL ," + // 11: tripUpdateDate
                "\"LAITITUDE\" REAL NOT NULL ," + // 12: laititude
                "\"LONGTITUDE\" REAL NOT NULL ," + // 13: longtitude
                "\"WORK_RANGE\" INTEGER NOT NULL ," + // 14: workRange
                "\"FINISH_DESC\" TEXT," + // 15: finishDesc
                "\"ICON\" TEXT," + // 16: icon
                "\"SIZE\" INTEGER NOT NULL ," + // 17: size
                "\"ANCHOR_CENTER\" INTEGER," + // 18: anchorCenter
                "\"SEQ\" INTEGER NOT NULL ," + // 19: seq
                "\"V_LATITUDE\" REAL NOT NULL ," + // 20: vLatitude
                "\"V_LONGITUDE\" REAL NOT NULL ," + // 21: vLongitude
                "\"IS_GPS\" INTEGER NOT NULL ," + // 22: isGps
                "\"IS_UNBIND\" INTEGER NOT NULL ," + // 23: isUnbind
                "\"TRIGGER_MODE\" INTEGER NOT NULL ," + // 24: triggerMode
                "\"CONTENT_MODE\" INTEGER NOT NULL ," + // 25: contentMode
                "\"ICON_SHOW\" INTEGER NOT NULL ," + // 26: iconShow
                "\"SHOW_FINISHED_ICON\" INTEGER NOT NULL ," + // 27: showFinishedIcon
                "\"TRACE_START_TIME\" INTEGER NOT NULL ," + // 28: traceStartTime
                "\"SAFETY_ZONE\" INTEGER NOT NULL );"); // 29: safetyZone
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes the statement fail; with
        // true it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_TASK_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity. Each property goes to bind index
     * ordinal + 1 because SQLite parameters count from 1; for example title (ordinal 9) is bound
     * at 10. The SQLiteStatement overload below does the same for Android's own statement type,
     * and the two must change together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationTaskBean entity) {
        // Clearing first matters if the statement is reused: a null field is skipped rather than
        // bound, and without this reset it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(1, coverImg);
        }
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            // When localId is null nothing is bound at index 2, so "_id" is inserted as NULL and
            // SQLite assigns the next row id, which updateKeyAfterInsert then stores on the
            // entity.
            stmt.bindLong(2, localId);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
        // Primitive getters cannot return null, so these values are bound without a check,
        // matching their NOT NULL columns.
        stmt.bindLong(4, entity.getMyTripModelId());
 
        String preCondition = entity.getPreCondition();
        if (preCondition != null) {
            stmt.bindString(5, preCondition);
        }
 
        String finishCondition = entity.getFinishCondition();
        if (finishCondition != null) {
            stmt.bindString(6, finishCondition);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        TaskBean preconditionTask = entity.getPreconditionTask();
        if (preconditionTask != null) {
            // Only a non-null TaskBean is passed to the converter, and its string result is what
            // goes into PRECONDITION_TASK.
            stmt.bindString(8, preconditionTaskConverter.convertToDatabaseValue(preconditionTask));
        }
 
        String locationDesc = entity.getLocationDesc();
        if (locationDesc != null) {
            stmt.bindString(9, locationDesc);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
 
        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            // Stored as epoch milliseconds; a Date whose getTime() is 1000 is written as 1000.
            stmt.bindLong(11, updateDate.getTime());
        }
        stmt.bindLong(12, entity.getTripUpdateDate());
        stmt.bindDouble(13, entity.getLaititude());
        stmt.bindDouble(14, entity.getLongtitude());
        stmt.bindLong(15, entity.getWorkRange());
 
        String finishDesc = entity.getFinishDesc();
        if (finishDesc != null) {
            stmt.bindString(16, finishDesc);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(17, icon);
        }
        stmt.bindLong(18, entity.getSize());
 
        Boolean anchorCenter = entity.getAnchorCenter();
        if (anchorCenter != null) {
            // A Boolean becomes 1 or 0, and a null Boolean leaves index 19 unbound, so the column
            // is NULL.
            stmt.bindLong(19, anchorCenter ? 1L: 0L);
        }
        stmt.bindLong(20, entity.getSeq());
        stmt.bindDouble(21, entity.getVLatitude());
        stmt.bindDouble(22, entity.getVLongitude());
        // Primitive booleans are always written as 1 or 0.
        stmt.bindLong(23, entity.getIsGps() ? 1L: 0L);
        stmt.bindLong(24, entity.getIsUnbind() ? 1L: 0L);
        stmt.bindLong(25, entity.getTriggerMode());
        stmt.bindLong(26, entity.getContentMode());
        stmt.bindLong(27, entity.getIconShow());
        stmt.bindLong(28, entity.getShowFinishedIcon());
        stmt.bindLong(29, entity.getTraceStartTime());
        stmt.bindLong(30, entity.getSafetyZone());
    }

    /**
     * The same mapping as the DatabaseStatement overload, written against
     * android.database.sqlite.SQLiteStatement; any column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationTaskBean entity) {
        stmt.clearBindings();
 
        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(1, coverImg);
        }
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(2, localId);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
        stmt.bindLong(4, entity.getMyTripModelId());
 
        String preCondition = entity.getPreCondition();
        if (preCondition != null) {
            stmt.bindString(5, preCondition);
        }
 
        String finishCondition = entity.getFinishCondition();
        if (finishCondition != null) {
            stmt.bindString(6, finishCondition);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        TaskBean preconditionTask = entity.getPreconditionTask();
        if (preconditionTask != null) {
            stmt.bindString(8, preconditionTaskConverter.convertToDatabaseValue(preconditionTask));
        }
 
        String locationDesc = entity.getLocationDesc();
        if (locationDesc != null) {
            stmt.bindString(9, locationDesc);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
 
        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(11, updateDate.getTime());
        }
        stmt.bindLong(12, entity.getTripUpdateDate());
        stmt.bindDouble(13, entity.getLaititude());
        stmt.bindDouble(14, entity.getLongtitude());
        stmt.bindLong(15, entity.getWorkRange());
 
        String finishDesc = entity.getFinishDesc();
        if (finishDesc != null) {
            stmt.bindString(16, finishDesc);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(17, icon);
        }
        stmt.bindLong(18, entity.getSize());
 
        Boolean anchorCenter = entity.getAnchorCenter();
        if (anchorCenter != null) {
            stmt.bindLong(19, anchorCenter ? 1L: 0L);
        }
        stmt.bindLong(20, entity.getSeq());
        stmt.bindDouble(21, entity.getVLatitude());
        stmt.bindDouble(22, entity.getVLongitude());
        stmt.bindLong(23, entity.getIsGps() ? 1L: 0L);
        stmt.bindLong(24, entity.getIsUnbind() ? 1L: 0L);
        stmt.bindLong(25, entity.getTriggerMode());
        stmt.bindLong(26, entity.getContentMode());
        stmt.bindLong(27, entity.getIconShow());
        stmt.bindLong(28, entity.getShowFinishedIcon());
        stmt.bindLong(29, entity.getTraceStartTime());
        stmt.bindLong(30, entity.getSafetyZone());
    }

    /**
     * Reports entities as mutable, which the setter-based readEntity and updateKeyAfterInsert rely
     * on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Reads only the key from a cursor row. It looks at offset + 1 because "_id" is the second
     * column, and it returns null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /**
     * Builds a new entity from the row whose columns start at offset, so an entity can also be
     * read from a cursor where its columns begin after index 0. Nullable columns are checked with
     * isNull and yield null; NOT NULL columns are read directly. The argument order follows the
     * ordinals and must match the LocationTaskBean constructor.
     */
    @Override
    public LocationTaskBean readEntity(Cursor cursor, int offset) {
        LocationTaskBean entity = new LocationTaskBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // coverImg
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // id
            cursor.getLong(offset + 3), // myTripModelId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // preCondition
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // finishCondition
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : preconditionTaskConverter.convertToEntityProperty(cursor.getString(offset + 7)), // preconditionTask
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // locationDesc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // updateDate
            cursor.getLong(offset + 11), // tripUpdateDate
            cursor.getDouble(offset + 12), // laititude
            cursor.getDouble(offset + 13), // longtitude
            cursor.getLong(offset + 14), // workRange
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // finishDesc
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // icon
            cursor.getInt(offset + 17), // size
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // anchorCenter
            cursor.getInt(offset + 19), // seq
            cursor.getDouble(offset + 20), // vLatitude
            cursor.getDouble(offset + 21), // vLongitude
            cursor.getShort(offset + 22) != 0, // isGps
            cursor.getShort(offset + 23) != 0, // isUnbind
            cursor.getInt(offset + 24), // triggerMode
            cursor.getInt(offset + 25), // contentMode
            cursor.getInt(offset + 26), // iconShow
            cursor.getInt(offset + 27), // showFinishedIcon
            cursor.getInt(offset + 28), // traceStartTime
            cursor.getInt(offset + 29) // safetyZone
        );
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place from the row at offset. Every property is set, localId
     * included, and each is read the same way as in the constructor path above.
     */
    @Override
    public void readEntity(Cursor cursor, LocationTaskBean entity, int offset) {
        entity.setCoverImg(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMyTripModelId(cursor.getLong(offset + 3));
        entity.setPreCondition(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFinishCondition(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // NULL stays null; otherwise the stored text goes through convertToEntityProperty to
        // rebuild the TaskBean.
        entity.setPreconditionTask(cursor.isNull(offset + 7) ? null : preconditionTaskConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setLocationDesc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdateDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setTripUpdateDate(cursor.getLong(offset + 11));
        entity.setLaititude(cursor.getDouble(offset + 12));
        entity.setLongtitude(cursor.getDouble(offset + 13));
        entity.setWorkRange(cursor.getLong(offset + 14));
        entity.setFinishDesc(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIcon(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSize(cursor.getInt(offset + 17));
        // Any non-zero stored value reads as true (1 gives true, 0 gives false), while NULL stays
        // a null Boolean.
        entity.setAnchorCenter(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setSeq(cursor.getInt(offset + 19));
        entity.setVLatitude(cursor.getDouble(offset + 20));
        entity.setVLongitude(cursor.getDouble(offset + 21));
        entity.setIsGps(cursor.getShort(offset + 22) != 0);
        entity.setIsUnbind(cursor.getShort(offset + 23) != 0);
        entity.setTriggerMode(cursor.getInt(offset + 24));
        entity.setContentMode(cursor.getInt(offset + 25));
        entity.setIconShow(cursor.getInt(offset + 26));
        entity.setShowFinishedIcon(cursor.getInt(offset + 27));
        entity.setTraceStartTime(cursor.getInt(offset + 28));
        entity.setSafetyZone(cursor.getInt(offset + 29));
     }
    
    /**
     * After an insert the row id from SQLite becomes the entity's localId, so a bean saved with a
     * null key carries its new key afterwards; the same value is returned to the base class as the
     * key.
     */
    @Override
    protected final Long updateKeyAfterInsert(LocationTaskBean entity, long rowId) {
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity, and also for an entity whose localId has not been set yet.
     */
    @Override
    public Long getKey(LocationTaskBean entity) {
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /**
     * True once localId is set, either by the caller or by updateKeyAfterInsert. Unlike getKey,
     * this dereferences the entity, so a null argument throws NullPointerException.
     */
    @Override
    public boolean hasKey(LocationTaskBean entity) {
        return entity.getLocalId() != null;
    }

}
