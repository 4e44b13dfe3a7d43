/*
 * Maps TripBean objects to and from rows of one SQLite table through greenDAO's AbstractDao, which
 * calls the hooks here while it inserts, updates, loads and refreshes entities. The Properties
 * ordinals, the column list in createTable, the 1-based parameter positions in both bindValues
 * overloads and the cursor offsets in both readEntity methods all follow one column order, so
 * adding or moving a column means changing all of them together. Writes turn booleans into 1 or 0
 * and Dates into epoch milliseconds, and they leave null object fields unbound so the column
 * stores NULL; reads undo each of these conversions. The row key is the local key in the _id
 * column: SQLite assigns it on insert when it is null, and updateKeyAfterInsert then copies it
 * back into the entity.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.funbase.TripBean;

import java.util.Date;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "TRIP_BEAN".
*/
public class TripBeanDao extends AbstractDao<TripBean, Long> {

    /**
     * Holds the same table name that createTable and dropTable write out as literals, so a rename
     * has to change all three places.
     */
    public static final String TABLENAME = "TRIP_BEAN";

    /**
     * Properties of entity TripBean, one per column.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, the Java type, the entity field name, a primary-key flag
         * and the column name. The ordinal equals the column's position in createTable and its
         * cursor offset in readEntity, and the bind parameter is the ordinal plus one. Only this
         * entry sets the primary-key flag, and it maps to the _id column.
         */
        public final static Property LocalKey = new Property(0, Long.class, "localKey", true, "_id");
        public final static Property AppSource = new Property(1, String.class, "appSource", false, "APP_SOURCE");
        /**
         * A property with a primitive type such as int maps to a NOT NULL column and is always
         * bound. A property with an object type such as String maps to a nullable column.
         */
        public final static Property Teamset = new Property(2, int.class, "teamset", false, "TEAMSET");
        /**
         * boolean properties are stored as INTEGER 1 or 0, because the table has no separate
         * boolean column type.
         */
        public final static Property LimitTeampeople = new Property(3, boolean.class, "limitTeampeople", false, "LIMIT_TEAMPEOPLE");
        public final static Property SingleTask = new Property(4, boolean.class, "singleTask", false, "SINGLE_TASK");
        public final static Property CountJoins = new Property(5, int.class, "countJoins", false, "COUNT_JOINS");
        public final static Property CoverImg = new Property(6, String.class, "coverImg", false, "COVER_IMG");
        /**
         * Date properties are stored as INTEGER epoch milliseconds; for example, a Date of 1500 ms
         * is written as 1500 and read back as new Date(1500).
         */
        public final static Property CreateDate = new Property(7, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
        public final static Property ArtistAvatar = new Property(9, String.class, "artistAvatar", false, "ARTIST_AVATAR");
        public final static Property ArtistFirstName = new Property(10, String.class, "artistFirstName", false, "ARTIST_FIRST_NAME");
        public final static Property ETime = new Property(11, int.class, "eTime", false, "E_TIME");
        public final static Property EndTime = new Property(12, Date.class, "endTime", false, "END_TIME");
        public final static Property Finish = new Property(13, boolean.class, "finish", false, "FINISH");
        /**
         * This Long id is an ordinary nullable column, separate from the local key at ordinal 0;
         * readKey, getKey, hasKey and updateKeyAfterInsert never touch it.
         */
        public final static Property Id = new Property(14, Long.class, "id", false, "ID");
        public final static Property StartTime = new Property(15, Date.class, "startTime", false, "START_TIME");
        public final static Property Status = new Property(16, String.class, "status", false, "STATUS");
        public final static Property Title = new Property(17, String.class, "title", false, "TITLE");
        public final static Property TripStatus = new Property(18, String.class, "tripStatus", false, "TRIP_STATUS");
        public final static Property Type = new Property(19, String.class, "type", false, "TYPE");
        public final static Property StartLocation = new Property(20, String.class, "startLocation", false, "START_LOCATION");
        public final static Property TeamMaxpeople = new Property(21, int.class, "teamMaxpeople", false, "TEAM_MAXPEOPLE");
        public final static Property MaxPeople = new Property(22, int.class, "maxPeople", false, "MAX_PEOPLE");
        /**
         * double properties map to REAL NOT NULL columns and are bound with bindDouble.
         */
        public final static Property Laititude = new Property(23, double.class, "laititude", false, "LAITITUDE");
        public final static Property Longtitude = new Property(24, double.class, "longtitude", false, "LONGTITUDE");
        /**
         * long properties map to INTEGER NOT NULL columns and are stored at their full 64-bit
         * range.
         */
        public final static Property MyTeamId = new Property(25, long.class, "myTeamId", false, "MY_TEAM_ID");
        public final static Property MyArtistId = new Property(26, long.class, "myArtistId", false, "MY_ARTIST_ID");
        public final static Property WorkRange = new Property(27, long.class, "workRange", false, "WORK_RANGE");
        public final static Property Attribute = new Property(28, String.class, "attribute", false, "ATTRIBUTE");
        public final static Property EnableStart = new Property(29, boolean.class, "enableStart", false, "ENABLE_START");
        public final static Property MyTripModelId = new Property(30, long.class, "myTripModelId", false, "MY_TRIP_MODEL_ID");
        /**
         * INDEX is an SQL keyword; createTable wraps every column name in double quotes, which is
         * what lets it be used as a column name.
         */
        public final static Property Index = new Property(31, long.class, "index", false, "INDEX");
        public final static Property LocalType = new Property(32, String.class, "localType", false, "LOCAL_TYPE");
        public final static Property SkinId = new Property(33, int.class, "skinId", false, "SKIN_ID");
        public final static Property SkinResourceUrl = new Property(34, String.class, "skinResourceUrl", false, "SKIN_RESOURCE_URL");
        public final static Property SkinUpdateTime = new Property(35, String.class, "skinUpdateTime", false, "SKIN_UPDATE_TIME");
        public final static Property SkindefaultMapStyle = new Property(36, int.class, "skindefaultMapStyle", false, "SKINDEFAULT_MAP_STYLE");
        public final static Property SkindefaultMapicon = new Property(37, String.class, "skindefaultMapicon", false, "SKINDEFAULT_MAPICON");
        public final static Property Cachefile = new Property(38, int.class, "cachefile", false, "CACHEFILE");
        public final static Property SyncUpload = new Property(39, int.class, "syncUpload", false, "SYNC_UPLOAD");
        public final static Property ShowHelp = new Property(40, boolean.class, "showHelp", false, "SHOW_HELP");
        public final static Property HelpPhone = new Property(41, String.class, "helpPhone", false, "HELP_PHONE");
        public final static Property OssUrl = new Property(42, String.class, "ossUrl", false, "OSS_URL");
        public final static Property EndPoint = new Property(43, String.class, "endPoint", false, "END_POINT");
        public final static Property BucketName = new Property(44, String.class, "bucketName", false, "BUCKET_NAME");
        public final static Property IsHasMegaTask = new Property(45, boolean.class, "isHasMegaTask", false, "IS_HAS_MEGA_TASK");
        public final static Property IsHasPlaneTask = new Property(46, boolean.class, "isHasPlaneTask", false, "IS_HAS_PLANE_TASK");
        public final static Property IsHasSpatialTask = new Property(47, boolean.class, "isHasSpatialTask", false, "IS_HAS_SPATIAL_TASK");
        public final static Property IsHasMotionTask = new Property(48, boolean.class, "isHasMotionTask", false, "IS_HAS_MOTION_TASK");
        public final static Property ArMegaScanInfo = new Property(49, String.class, "arMegaScanInfo", false, "AR_MEGA_SCAN_INFO");
        public final static Property Share_to_eaccount = new Property(50, String.class, "share_to_eaccount", false, "SHARE_TO_EACCOUNT");
        public final static Property CanIntoBase = new Property(51, boolean.class, "canIntoBase", false, "CAN_INTO_BASE");
        public final static Property LeaderOnlyFlag = new Property(52, boolean.class, "leaderOnlyFlag", false, "LEADER_ONLY_FLAG");
        public final static Property MapImage = new Property(53, String.class, "mapImage", false, "MAP_IMAGE");
        /**
         * Boxed Integer properties, unlike int ones, map to nullable INTEGER columns, so a missing
         * value stays null instead of becoming 0.
         */
        public final static Property MapStyle = new Property(54, Integer.class, "mapStyle", false, "MAP_STYLE");
        public final static Property Platform = new Property(55, Integer.class, "platform", false, "PLATFORM");
        public final static Property StartType = new Property(56, int.class, "startType", false, "START_TYPE");
        public final static Property StartCode = new Property(57, String.class, "startCode", false, "START_CODE");
        public final static Property MiniProgramFlag = new Property(58, boolean.class, "miniProgramFlag", false, "MINI_PROGRAM_FLAG");
        public final static Property LastPlayDate = new Property(59, Date.class, "lastPlayDate", false, "LAST_PLAY_DATE");
        public final static Property TraceType = new Property(60, int.class, "traceType", false, "TRACE_TYPE");
        public final static Property TracePlayModelType = new Property(61, String.class, "tracePlayModelType", false, "TRACE_PLAY_MODEL_TYPE");
        public final static Property BeforeTripTest = new Property(62, boolean.class, "beforeTripTest", false, "BEFORE_TRIP_TEST");
        public final static Property SyncTeamLt = new Property(63, boolean.class, "syncTeamLt", false, "SYNC_TEAM_LT");
        public final static Property LtWipNotLimit = new Property(64, boolean.class, "ltWipNotLimit", false, "LT_WIP_NOT_LIMIT");
        public final static Property IsShowCharts = new Property(65, boolean.class, "isShowCharts", false, "IS_SHOW_CHARTS");
        public final static Property TripModelCover = new Property(66, String.class, "tripModelCover", false, "TRIP_MODEL_COVER");
        /**
         * Ordinal 67 is the last one, so a row of this table spans 68 columns, and readEntity
         * reads them from offset through offset + 67.
         */
        public final static Property TripModelCreateBy = new Property(67, String.class, "tripModelCreateBy", false, "TRIP_MODEL_CREATE_BY");
    }


    /**
     * Builds the DAO from its table configuration without a session, handing the config straight
     * to AbstractDao.
     */
    public TripBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO tied to a DaoSession, which AbstractDao keeps together with the config.
     */
    public TripBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing; with false the
        // statement fails if the table is already there. The trailing space keeps the clause apart
        // from the table name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns must appear in Property ordinal order. Because _id is declared INTEGER PRIMARY
        // KEY it is the SQLite rowid, so inserting NULL there makes SQLite pick the key. NOT NULL
        // is declared on the columns of primitive-typed properties, and boolean and Date
        // properties use INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: localKey
                "\"APP_SOURCE\" TEXT," + // 1: appSource
                "\"TEAMSET\" INTEGER NOT NULL ," + // 2: teamset
                "\"LIMIT_TEAMPEOPLE\" INTEGER NOT NULL ," + // 3: limitTeampeople
                "\"SINGLE_TASK\" INTEGER NOT NULL ," + // 4: singleTask
                "\"COUNT_JOINS\" INTEGER NOT NULL ," + // 5: countJoins
                "\"COVER_IMG\" TEXT," + // 6: coverImg
                "\"CREATE_DATE\" INTEGER," + // 7: createDate
                "\"DESCRIPTION\" TEXT," + // 8: description
                "\"ARTIST_AVATAR\" TEXT," + // 9: artistAvatar
                "\"ARTIST_FIRST_NAME\" TEXT," + // 10: artistFirstName
                "\"E_TIME\" INTEGER NOT NULL ," + // 11: eTime
                "\"END_TIME\" INTEGER," + // 12: endTime
                "\"FINISH\" INTEGER NOT NULL ," + // 13: finish
                "\"ID\" INTEGER," + // 14: id
                "\"START_TIME\" INTEGER," + // 15: startTime
                "\"STATUS\" TEXT," + // 16: status
                "\"TITLE\" TEXT," + // 17: title
                "\"TRIP_STATUS\" TEXT," + // 18: tripStatus
                "\"TYPE\" TEXT," + // 19: type
                "\"START_LOCATION\" TEXT," + // 20: startLocation
                "\"TEAM_MAXPEOPLE\" INTEGER NOT NULL ," + // 21: teamMaxpeople
                "\"MAX_PEOPLE\" INTEGER NOT NULL ," + // 22: maxPeople
                "\"LAITITUDE\" REAL NOT NULL ," + // 23: laititude
                "\"LONGTITUDE\" REAL NOT NULL ," + // 24: longtitude
                "\"MY_TEAM_ID\" INTEGER NOT NULL ," + // 25: myTeamId
                "\"MY_ARTIST_ID\" INTEGER NOT NULL ," + // 26: myArtistId
                "\"WORK_RANGE\" INTEGER NOT NULL ," + // 27: workRange
                "\"ATTRIBUTE\" TEXT," + // 28: attribute
                "\"ENABLE_START\" INTEGER NOT NULL ," + // 29: enableStart
                "\"MY_TRIP_MODEL_ID\" INTEGER NOT NULL ," + // 30: myTripModelId
                "\"INDEX\" INTEGER NOT NULL ," + // 31: index
                "\"LOCAL_TYPE\" TEXT," + // 32: localType
                "\"SKIN_ID\" INTEGER NOT NULL ," + // 33: skinId
                "\"SKIN_RESOURCE_URL\" TEXT," + // 34: skinResourceUrl
                "\"SKIN_UPDATE_TIME\" TEXT," + // 35: skinUpdateTime
                "\"SKINDEFAULT_MAP_STYLE\" INTEGER NOT NULL ," + // 36: skindefaultMapStyle
                "\"SKINDEFAULT_MAPICON\" TEXT," + // 37: skindefaultMapicon
                "\"CACHEFILE\" INTEGER NOT NULL ," + // 38: cachefile
                "\"SYNC_UPLOAD\" INTEGER NOT NULL ," + // 39: syncUpload
                "\"SHOW_HELP\" INTEGER NOT NULL ," + // 40: showHelp
                "\"HELP_PHONE\" TEXT," + // 41: helpPhone
                "\"OSS_URL\" TEXT," + // 42: ossUrl
                "\"END_POINT\" TEXT," + // 43: endPoint
                "\"BUCKET_NAME\" TEXT," + // 44: bucketName
                "\"IS_HAS_MEGA_TASK\" INTEGER NOT NULL ," + // 45: isHasMegaTask
                "\"IS_HAS_PLANE_TASK\" INTEGER NOT NULL ," + // 46: isHasPlaneTask
                "\"IS_HAS_SPATIAL_TASK\" INTEGER NOT NULL ," + // 47: isHasSpatialTask
                "\"IS_HAS_MOTION_TASK\" INTEGER NOT NULL ," + // 48: isHasMotionTask
                "\"AR_MEGA_SCAN_INFO\" TEXT," + // 49: arMegaScanInfo
                "\"SHARE_TO_EACCOUNT\" TEXT," + // 50: share_to_eaccount
                "\"CAN_INTO_BASE\" INTEGER NOT NULL ," + // 51: canIntoBase
                "\"LEADER_ONLY_FLAG\" INTEGER NOT NULL ," + // 52: leaderOnlyFlag
                "\"MAP_IMAGE\" TEXT," + // 53: mapImage
                "\"MAP_STYLE\" INTEGER," + // 54: mapStyle
                "\"PLATFORM\" INTEGER," + // 55: platform
                "\"START_TYPE\" INTEGER NOT NULL ," + // 56: startType
                "\"START_CODE\" TEXT," + // 57: startCode
                "\"MINI_PROGRAM_FLAG\" INTEGER NOT NULL ," + // 58: miniProgramFlag
                "\"LAST_PLAY_DATE\" INTEGER," + // 59: lastPlayDate
                "\"TRACE_TYPE\" INTEGER NOT NULL ," + // 60: traceType
                "\"TRACE_PLAY_MODEL_TYPE\" TEXT," + // 61: tracePlayModelType
                "\"BEFORE_TRIP_TEST\" INTEGER NOT NULL ," + // 62: beforeTripTest
                "\"SYNC_TEAM_LT\" INTEGER NOT NULL ," + // 63: syncTeamLt
                "\"LT_WIP_NOT_LIMIT\" INTEGER NOT NULL ," + // 64: ltWipNotLimit
                "\"IS_SHOW_CHARTS\" INTEGER NOT NULL ," + // 65: isShowCharts
                "\"TRIP_MODEL_COVER\" TEXT," + // 66: tripModelCover
                "\"TRIP_MODEL_CREATE_BY\" TEXT);"); // 67: tripModelCreateBy
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; with true it is
        // skipped quietly. In both cases every stored TripBean row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement that AbstractDao prepared for an insert or update, binding the property
     * with ordinal n at parameter n + 1 because SQLite parameters start at 1. The SQLiteStatement
     * overload below must bind exactly the same values, since either one may be used to write the
     * same entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TripBean entity) {
        // A compiled statement can be reused for one entity after another, so old bindings are
        // cleared first. Each nullable field that is skipped below then stays NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null local key is left unbound, so parameter 1 is NULL and SQLite assigns the next
        // rowid on insert; a non-null key is written as given.
        Long localKey = entity.getLocalKey();
        if (localKey != null) {
            stmt.bindLong(1, localKey);
        }
 
        String appSource = entity.getAppSource();
        if (appSource != null) {
            stmt.bindString(2, appSource);
        }
        // Primitive fields are bound without a null check because their NOT NULL columns never
        // take NULL, and an int widens to long without loss.
        stmt.bindLong(3, entity.getTeamset());
        // Booleans become 1L for true and 0L for false; readEntity later turns any nonzero value
        // back into true.
        stmt.bindLong(4, entity.getLimitTeampeople() ? 1L: 0L);
        stmt.bindLong(5, entity.getSingleTask() ? 1L: 0L);
        stmt.bindLong(6, entity.getCountJoins());
 
        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(7, coverImg);
        }
 
        // Dates are stored as the milliseconds from getTime(); a null Date leaves CREATE_DATE
        // NULL.
        Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(8, createDate.getTime());
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        String artistAvatar = entity.getArtistAvatar();
        if (artistAvatar != null) {
            stmt.bindString(10, artistAvatar);
        }
 
        String artistFirstName = entity.getArtistFirstName();
        if (artistFirstName != null) {
            stmt.bindString(11, artistFirstName);
        }
        // The int from getETime goes to parameter 12, the E_TIME column at ordinal 11.
        stmt.bindLong(12, entity.getETime());
 
        Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(13, endTime.getTime());
        }
        stmt.bindLong(14, entity.getFinish() ? 1L: 0L);
 
        // Parameter 15 carries the separate id field, which is bound like any other nullable Long
        // and plays no part in identifying the row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(15, id);
        }
 
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(16, startTime.getTime());
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(17, status);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(18, title);
        }
 
        String tripStatus = entity.getTripStatus();
        if (tripStatus != null) {
            stmt.bindString(19, tripStatus);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(20, type);
        }
 
        String startLocation = entity.getStartLocation();
        if (startLocation != null) {
            stmt.bindString(21, startLocation);
        }
        stmt.bindLong(22, entity.getTeamMaxpeople());
        stmt.bindLong(23, entity.getMaxPeople());
        // Latitude and longitude are bound as doubles into REAL columns, with no rounding or range
        // check.
        stmt.bindDouble(24, entity.getLaititude());
        stmt.bindDouble(25, entity.getLongtitude());
        // long fields go straight to bindLong at parameters 26 to 28, matching ordinals 25 to 27.
        stmt.bindLong(26, entity.getMyTeamId());
        stmt.bindLong(27, entity.getMyArtistId());
        stmt.bindLong(28, entity.getWorkRange());
 
        String attribute = entity.getAttribute();
        if (attribute != null) {
            stmt.bindString(29, attribute);
        }
        stmt.bindLong(30, entity.getEnableStart() ? 1L: 0L);
        stmt.bindLong(31, entity.getMyTripModelId());
        // getIndex fills the INDEX column at parameter 32, which is ordinal 31.
        stmt.bindLong(32, entity.getIndex());
 
        String localType = entity.getLocalType();
        if (localType != null) {
            stmt.bindString(33, localType);
        }
        stmt.bindLong(34, entity.getSkinId());
 
        String skinResourceUrl = entity.getSkinResourceUrl();
        if (skinResourceUrl != null) {
            stmt.bindString(35, skinResourceUrl);
        }
 
        String skinUpdateTime = entity.getSkinUpdateTime();
        if (skinUpdateTime != null) {
            stmt.bindString(36, skinUpdateTime);
        }
        // skindefaultMapStyle is a primitive int, so unlike the Integer mapStyle further down it
        // is always written, with 0 when it was never set.
        stmt.bindLong(37, entity.getSkindefaultMapStyle());
 
        String skindefaultMapicon = entity.getSkindefaultMapicon();
        if (skindefaultMapicon != null) {
            stmt.bindString(38, skindefaultMapicon);
        }
        stmt.bindLong(39, entity.getCachefile());
        stmt.bindLong(40, entity.getSyncUpload());
        stmt.bindLong(41, entity.getShowHelp() ? 1L: 0L);
 
        String helpPhone = entity.getHelpPhone();
        if (helpPhone != null) {
            stmt.bindString(42, helpPhone);
        }
 
        String ossUrl = entity.getOssUrl();
        if (ossUrl != null) {
            stmt.bindString(43, ossUrl);
        }
 
        String endPoint = entity.getEndPoint();
        if (endPoint != null) {
            stmt.bindString(44, endPoint);
        }
 
        String bucketName = entity.getBucketName();
        if (bucketName != null) {
            stmt.bindString(45, bucketName);
        }
        stmt.bindLong(46, entity.getIsHasMegaTask() ? 1L: 0L);
        stmt.bindLong(47, entity.getIsHasPlaneTask() ? 1L: 0L);
        stmt.bindLong(48, entity.getIsHasSpatialTask() ? 1L: 0L);
        stmt.bindLong(49, entity.getIsHasMotionTask() ? 1L: 0L);
 
        String arMegaScanInfo = entity.getArMegaScanInfo();
        if (arMegaScanInfo != null) {
            stmt.bindString(50, arMegaScanInfo);
        }
 
        String share_to_eaccount = entity.getShare_to_eaccount();
        if (share_to_eaccount != null) {
            stmt.bindString(51, share_to_eaccount);
        }
        stmt.bindLong(52, entity.getCanIntoBase() ? 1L: 0L);
        stmt.bindLong(53, entity.getLeaderOnlyFlag() ? 1L: 0L);
 
        String mapImage = entity.getMapImage();
        if (mapImage != null) {
            stmt.bindString(54, mapImage);
        }
 
        // The boxed Integer is checked for null before it is unboxed into bindLong, which would
        // otherwise throw; a null mapStyle leaves MAP_STYLE NULL instead of storing 0.
        Integer mapStyle = entity.getMapStyle();
        if (mapStyle != null) {
            stmt.bindLong(55, mapStyle);
        }
 
        Integer platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindLong(56, platform);
        }
        stmt.bindLong(57, entity.getStartType());
 
        String startCode = entity.getStartCode();
        if (startCode != null) {
            stmt.bindString(58, startCode);
        }
        stmt.bindLong(59, entity.getMiniProgramFlag() ? 1L: 0L);
 
        // The last Date column follows the same pattern as the others: epoch milliseconds at
        // parameter 60, or NULL.
        Date lastPlayDate = entity.getLastPlayDate();
        if (lastPlayDate != null) {
            stmt.bindLong(60, lastPlayDate.getTime());
        }
        stmt.bindLong(61, entity.getTraceType());
 
        String tracePlayModelType = entity.getTracePlayModelType();
        if (tracePlayModelType != null) {
            stmt.bindString(62, tracePlayModelType);
        }
        stmt.bindLong(63, entity.getBeforeTripTest() ? 1L: 0L);
        stmt.bindLong(64, entity.getSyncTeamLt() ? 1L: 0L);
        stmt.bindLong(65, entity.getLtWipNotLimit() ? 1L: 0L);
        stmt.bindLong(66, entity.getIsShowCharts() ? 1L: 0L);
 
        String tripModelCover = entity.getTripModelCover();
        if (tripModelCover != null) {
            stmt.bindString(67, tripModelCover);
        }
 
        // Parameter 68 is the last one, matching 68 columns; of these, 34 primitive columns are
        // bound for every entity, and the other 34 only when their field is non-null.
        String tripModelCreateBy = entity.getTripModelCreateBy();
        if (tripModelCreateBy != null) {
            stmt.bindString(68, tripModelCreateBy);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload above, written against the Android
     * SQLiteStatement type. A change to either overload must be copied to the other, or the two
     * write paths would store different rows for the same entity.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TripBean entity) {
        // Clearing first matters here for the same reason: a null field skipped later must leave
        // NULL, not an earlier entity's value.
        stmt.clearBindings();
 
        // A null key stays unbound, so the insert lets SQLite choose the rowid.
        Long localKey = entity.getLocalKey();
        if (localKey != null) {
            stmt.bindLong(1, localKey);
        }
 
        String appSource = entity.getAppSource();
        if (appSource != null) {
            stmt.bindString(2, appSource);
        }
        stmt.bindLong(3, entity.getTeamset());
        // 1L and 0L here must keep matching the getShort(...) != 0 test in readEntity.
        stmt.bindLong(4, entity.getLimitTeampeople() ? 1L: 0L);
        stmt.bindLong(5, entity.getSingleTask() ? 1L: 0L);
        stmt.bindLong(6, entity.getCountJoins());
 
        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(7, coverImg);
        }
 
        // A non-null Date is written as epoch milliseconds, for example 1500 for a Date of 1500
        // ms.
        Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(8, createDate.getTime());
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        String artistAvatar = entity.getArtistAvatar();
        if (artistAvatar != null) {
            stmt.bindString(10, artistAvatar);
        }
 
        String artistFirstName = entity.getArtistFirstName();
        if (artistFirstName != null) {
            stmt.bindString(11, artistFirstName);
        }
        stmt.bindLong(12, entity.getETime());
 
        Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(13, endTime.getTime());
        }
        stmt.bindLong(14, entity.getFinish() ? 1L: 0L);
 
        // The id field is optional and is bound only when present.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(15, id);
        }
 
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(16, startTime.getTime());
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(17, status);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(18, title);
        }
 
        String tripStatus = entity.getTripStatus();
        if (tripStatus != null) {
            stmt.bindString(19, tripStatus);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(20, type);
        }
 
        String startLocation = entity.getStartLocation();
        if (startLocation != null) {
            stmt.bindString(21, startLocation);
        }
        stmt.bindLong(22, entity.getTeamMaxpeople());
        stmt.bindLong(23, entity.getMaxPeople());
        // Coordinates are bound as plain doubles, as in the other overload.
        stmt.bindDouble(24, entity.getLaititude());
        stmt.bindDouble(25, entity.getLongtitude());
        stmt.bindLong(26, entity.getMyTeamId());
        stmt.bindLong(27, entity.getMyArtistId());
        stmt.bindLong(28, entity.getWorkRange());
 
        String attribute = entity.getAttribute();
        if (attribute != null) {
            stmt.bindString(29, attribute);
        }
        stmt.bindLong(30, entity.getEnableStart() ? 1L: 0L);
        stmt.bindLong(31, entity.getMyTripModelId());
        stmt.bindLong(32, entity.getIndex());
 
        String localType = entity.getLocalType();
        if (localType != null) {
            stmt.bindString(33, localType);
        }
        stmt.bindLong(34, entity.getSkinId());
 
        String skinResourceUrl = entity.getSkinResourceUrl();
        if (skinResourceUrl != null) {
            stmt.bindString(35, skinResourceUrl);
        }
 
        String skinUpdateTime = entity.getSkinUpdateTime();
        if (skinUpdateTime != null) {
            stmt.bindString(36, skinUpdateTime);
        }
        stmt.bindLong(37, entity.getSkindefaultMapStyle());
 
        String skindefaultMapicon = entity.getSkindefaultMapicon();
        if (skindefaultMapicon != null) {
            stmt.bindString(38, skindefaultMapicon);
        }
        stmt.bindLong(39, entity.getCachefile());
        stmt.bindLong(40, entity.getSyncUpload());
        stmt.bindLong(41, entity.getShowHelp() ? 1L: 0L);
 
        String helpPhone = entity.getHelpPhone();
        if (helpPhone != null) {
            stmt.bindString(42, helpPhone);
        }
 
        String ossUrl = entity.getOssUrl();
        if (ossUrl != null) {
            stmt.bindString(43, ossUrl);
        }
 
        String endPoint = entity.getEndPoint();
        if (endPoint != null) {
            stmt.bindString(44, endPoint);
        }
 
        String bucketName = entity.getBucketName();
        if (bucketName != null) {
            stmt.bindString(45, bucketName);
        }
        stmt.bindLong(46, entity.getIsHasMegaTask() ? 1L: 0L);
        stmt.bindLong(47, entity.getIsHasPlaneTask() ? 1L: 0L);
        stmt.bindLong(48, entity.getIsHasSpatialTask() ? 1L: 0L);
        stmt.bindLong(49, entity.getIsHasMotionTask() ? 1L: 0L);
 
        String arMegaScanInfo = entity.getArMegaScanInfo();
        if (arMegaScanInfo != null) {
            stmt.bindString(50, arMegaScanInfo);
        }
 
        String share_to_eaccount = entity.getShare_to_eaccount();
        if (share_to_eaccount != null) {
            stmt.bindString(51, share_to_eaccount);
        }
        stmt.bindLong(52, entity.getCanIntoBase() ? 1L: 0L);
        stmt.bindLong(53, entity.getLeaderOnlyFlag() ? 1L: 0L);
 
        String mapImage = entity.getMapImage();
        if (mapImage != null) {
            stmt.bindString(54, mapImage);
        }
 
        // Unboxing a null Integer would throw, so mapStyle and platform are only bound when they
        // are non-null.
        Integer mapStyle = entity.getMapStyle();
        if (mapStyle != null) {
            stmt.bindLong(55, mapStyle);
        }
 
        Integer platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindLong(56, platform);
        }
        stmt.bindLong(57, entity.getStartType());
 
        String startCode = entity.getStartCode();
        if (startCode != null) {
            stmt.bindString(58, startCode);
        }
        stmt.bindLong(59, entity.getMiniProgramFlag() ? 1L: 0L);
 
        // lastPlayDate is stored as milliseconds or left NULL.
        Date lastPlayDate = entity.getLastPlayDate();
        if (lastPlayDate != null) {
            stmt.bindLong(60, lastPlayDate.getTime());
        }
        stmt.bindLong(61, entity.getTraceType());
 
        String tracePlayModelType = entity.getTracePlayModelType();
        if (tracePlayModelType != null) {
            stmt.bindString(62, tracePlayModelType);
        }
        stmt.bindLong(63, entity.getBeforeTripTest() ? 1L: 0L);
        stmt.bindLong(64, entity.getSyncTeamLt() ? 1L: 0L);
        stmt.bindLong(65, entity.getLtWipNotLimit() ? 1L: 0L);
        stmt.bindLong(66, entity.getIsShowCharts() ? 1L: 0L);
 
        String tripModelCover = entity.getTripModelCover();
        if (tripModelCover != null) {
            stmt.bindString(67, tripModelCover);
        }
 
        // This is the final parameter, 68, and it must match the last column in createTable.
        String tripModelCreateBy = entity.getTripModelCreateBy();
        if (tripModelCreateBy != null) {
            stmt.bindString(68, tripModelCreateBy);
        }
    }

    /**
     * Reads the key from the first column of this entity's block, returning null when _id is NULL.
     * offset is that column's index, for example 0 for a plain query on this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Returns the local key, or null both for a null entity and for an entity that has not been
     * inserted yet and has no key.
     */
    @Override
    public Long getKey(TripBean entity) {
        if(entity != null) {
            return entity.getLocalKey();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this calls the entity directly, so it expects a non-null entity; it returns
     * false while the local key is still unset.
     */
    @Override
    public boolean hasKey(TripBean entity) {
        return entity.getLocalKey() != null;
    }

    /**
     * Tells AbstractDao that TripBean entities may be updated; the value is fixed for this table.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Creates a TripBean from 68 consecutive columns starting at offset, passing them to the
     * constructor in Property ordinal order, so the constructor's parameter order must match.
     * Nullable columns are checked with isNull and become null; NOT NULL columns are read
     * directly. With offset 3, for example, _id comes from column 3 and TRIP_MODEL_CREATE_BY from
     * column 70.
     */
    @Override
    public TripBean readEntity(Cursor cursor, int offset) {
        // Booleans are read with getShort and compared with zero, so a stored 1 gives true and 0
        // gives false. Date columns rebuild a Date from the stored milliseconds, and nullable
        // Integer columns use isNull so that NULL stays null.
        TripBean entity = new TripBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appSource
            cursor.getInt(offset + 2), // teamset
            cursor.getShort(offset + 3) != 0, // limitTeampeople
            cursor.getShort(offset + 4) != 0, // singleTask
            cursor.getInt(offset + 5), // countJoins
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverImg
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // createDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // artistAvatar
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // artistFirstName
            cursor.getInt(offset + 11), // eTime
            cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // endTime
            cursor.getShort(offset + 13) != 0, // finish
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // id
            cursor.isNull(offset + 15) ? null : new Date(cursor.getLong(offset + 15)), // startTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // status
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // title
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // tripStatus
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // type
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // startLocation
            cursor.getInt(offset + 21), // teamMaxpeople
            cursor.getInt(offset + 22), // maxPeople
            cursor.getDouble(offset + 23), // laititude
            cursor.getDouble(offset + 24), // longtitude
            cursor.getLong(offset + 25), // myTeamId
            cursor.getLong(offset + 26), // myArtistId
            cursor.getLong(offset + 27), // workRange
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // attribute
            cursor.getShort(offset + 29) != 0, // enableStart
            cursor.getLong(offset + 30), // myTripModelId
            cursor.getLong(offset + 31), // index
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // localType
            cursor.getInt(offset + 33), // skinId
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // skinResourceUrl
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // skinUpdateTime
            cursor.getInt(offset + 36), // skindefaultMapStyle
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // skindefaultMapicon
            cursor.getInt(offset + 38), // cachefile
            cursor.getInt(offset + 39), // syncUpload
            cursor.getShort(offset + 40) != 0, // showHelp
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // helpPhone
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // ossUrl
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // endPoint
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // bucketName
            cursor.getShort(offset + 45) != 0, // isHasMegaTask
            cursor.getShort(offset + 46) != 0, // isHasPlaneTask
            cursor.getShort(offset + 47) != 0, // isHasSpatialTask
            cursor.getShort(offset + 48) != 0, // isHasMotionTask
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // arMegaScanInfo
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // share_to_eaccount
            cursor.getShort(offset + 51) != 0, // canIntoBase
            cursor.getShort(offset + 52) != 0, // leaderOnlyFlag
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // mapImage
            cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54), // mapStyle
            cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55), // platform
            cursor.getInt(offset + 56), // startType
            cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57), // startCode
            cursor.getShort(offset + 58) != 0, // miniProgramFlag
            cursor.isNull(offset + 59) ? null : new Date(cursor.getLong(offset + 59)), // lastPlayDate
            cursor.getInt(offset + 60), // traceType
            cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61), // tracePlayModelType
            cursor.getShort(offset + 62) != 0, // beforeTripTest
            cursor.getShort(offset + 63) != 0, // syncTeamLt
            cursor.getShort(offset + 64) != 0, // ltWipNotLimit
            cursor.getShort(offset + 65) != 0, // isShowCharts
            cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66), // tripModelCover
            cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67) // tripModelCreateBy
        );
        // Returns the filled entity; nothing in this method caches or tracks it.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the cursor row, using the same offsets and
     * null handling as the constructing readEntity. The refreshed object therefore ends up with
     * the same field values as a freshly read one.
     */
    @Override
    public void readEntity(Cursor cursor, TripBean entity, int offset) {
        // The local key is replaced as well, so the entity takes the key of whichever row the
        // cursor is on.
        entity.setLocalKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppSource(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // NOT NULL columns are read without isNull, because the schema guarantees a value.
        entity.setTeamset(cursor.getInt(offset + 2));
        entity.setLimitTeampeople(cursor.getShort(offset + 3) != 0);
        entity.setSingleTask(cursor.getShort(offset + 4) != 0);
        entity.setCountJoins(cursor.getInt(offset + 5));
        entity.setCoverImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A NULL CREATE_DATE sets the field to null instead of keeping its old value, so a refresh
        // leaves no stale dates behind.
        entity.setCreateDate(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setArtistAvatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArtistFirstName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setETime(cursor.getInt(offset + 11));
        entity.setEndTime(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        // Any nonzero stored value makes finish true, matching the 1 or 0 that bindValues writes.
        entity.setFinish(cursor.getShort(offset + 13) != 0);
        // The separate id column is refreshed like the other nullable Longs and does not affect
        // the key.
        entity.setId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setStartTime(cursor.isNull(offset + 15) ? null : new Date(cursor.getLong(offset + 15)));
        entity.setStatus(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTitle(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTripStatus(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setType(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setStartLocation(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTeamMaxpeople(cursor.getInt(offset + 21));
        entity.setMaxPeople(cursor.getInt(offset + 22));
        // Coordinates come back exactly as the doubles stored in the REAL columns.
        entity.setLaititude(cursor.getDouble(offset + 23));
        entity.setLongtitude(cursor.getDouble(offset + 24));
        entity.setMyTeamId(cursor.getLong(offset + 25));
        entity.setMyArtistId(cursor.getLong(offset + 26));
        entity.setWorkRange(cursor.getLong(offset + 27));
        entity.setAttribute(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setEnableStart(cursor.getShort(offset + 29) != 0);
        entity.setMyTripModelId(cursor.getLong(offset + 30));
        // INDEX at offset + 31 is read back as a long, as it was written with bindLong.
        entity.setIndex(cursor.getLong(offset + 31));
        entity.setLocalType(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setSkinId(cursor.getInt(offset + 33));
        entity.setSkinResourceUrl(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setSkinUpdateTime(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setSkindefaultMapStyle(cursor.getInt(offset + 36));
        entity.setSkindefaultMapicon(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setCachefile(cursor.getInt(offset + 38));
        entity.setSyncUpload(cursor.getInt(offset + 39));
        entity.setShowHelp(cursor.getShort(offset + 40) != 0);
        entity.setHelpPhone(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setOssUrl(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setEndPoint(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setBucketName(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setIsHasMegaTask(cursor.getShort(offset + 45) != 0);
        entity.setIsHasPlaneTask(cursor.getShort(offset + 46) != 0);
        entity.setIsHasSpatialTask(cursor.getShort(offset + 47) != 0);
        entity.setIsHasMotionTask(cursor.getShort(offset + 48) != 0);
        entity.setArMegaScanInfo(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setShare_to_eaccount(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setCanIntoBase(cursor.getShort(offset + 51) != 0);
        entity.setLeaderOnlyFlag(cursor.getShort(offset + 52) != 0);
        entity.setMapImage(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        // Nullable Integer columns are checked with isNull first, so NULL becomes null instead of
        // whatever getInt returns for NULL.
        entity.setMapStyle(cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54));
        entity.setPlatform(cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55));
        entity.setStartType(cursor.getInt(offset + 56));
        entity.setStartCode(cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57));
        entity.setMiniProgramFlag(cursor.getShort(offset + 58) != 0);
        // lastPlayDate becomes new Date(millis), or null when the column is NULL.
        entity.setLastPlayDate(cursor.isNull(offset + 59) ? null : new Date(cursor.getLong(offset + 59)));
        entity.setTraceType(cursor.getInt(offset + 60));
        entity.setTracePlayModelType(cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61));
        entity.setBeforeTripTest(cursor.getShort(offset + 62) != 0);
        entity.setSyncTeamLt(cursor.getShort(offset + 63) != 0);
        entity.setLtWipNotLimit(cursor.getShort(offset + 64) != 0);
        entity.setIsShowCharts(cursor.getShort(offset + 65) != 0);
        entity.setTripModelCover(cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66));
        // This is the last column, offset + 67, so the method has now set all 68 fields.
        entity.setTripModelCreateBy(cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67));
     }
    
    /**
     * AbstractDao calls this after an insert with the rowid SQLite reported. Storing it as the
     * local key lets later updates and deletes find the same row, and the rowid is also returned.
     * For example, inserting with a null key into an empty table gives rowId 1, which becomes
     * localKey 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(TripBean entity, long rowId) {
        // Any key already set is overwritten; when the caller supplied a key, the rowid equals
        // that key because _id is the rowid.
        entity.setLocalKey(rowId);
        return rowId;
    }
    
}
