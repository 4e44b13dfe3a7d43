/*
 * Maps CoverConfig objects to and from rows of the COVER_CONFIG SQLite table for greenDAO's
 * AbstractDao, which calls the methods below when inserting, updating and loading. Each row holds
 * a nullable tripModelId plus several int settings, nullable text and media strings, and one
 * boolean. On a write, bindValues puts the fields into a reused prepared statement; after an
 * insert, updateKeyAfterInsert stores the assigned rowid in id. On a read, readEntity builds or
 * refreshes an entity from cursor columns starting at a given offset. The fourteen columns keep
 * the same position in Properties, CREATE TABLE, the cursor offsets (0 to 13) and the bind indices
 * (1 to 14).
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.mftg.funbase.CoverConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is a nullable Long id, null until the row is first inserted.
 */
public class CoverConfigDao extends AbstractDao<CoverConfig, Long> {

    public static final String TABLENAME = "COVER_CONFIG";

    /**
     * Properties of entity CoverConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key is stored in _id; each ordinal is the column's cursor offset, and
         * ordinal + 1 is its bind index, e.g. CoverSkip at 13 is bound at 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A plain nullable INTEGER column; the table declares no foreign-key constraint for it, so
         * no row elsewhere has to exist for a value stored here.
         */
        public final static Property TripModelId = new Property(1, Long.class, "tripModelId", false, "TRIP_MODEL_ID");
        public final static Property CoverType = new Property(2, int.class, "coverType", false, "COVER_TYPE");
        public final static Property CoverImg = new Property(3, String.class, "coverImg", false, "COVER_IMG");
        public final static Property CoverAudio = new Property(4, String.class, "coverAudio", false, "COVER_AUDIO");
        public final static Property CoverVideo = new Property(5, String.class, "coverVideo", false, "COVER_VIDEO");
        /**
         * Primitive int fields such as this become NOT NULL columns and are always bound, so they
         * can never read back as NULL.
         */
        public final static Property PicShowType = new Property(6, int.class, "picShowType", false, "PIC_SHOW_TYPE");
        public final static Property JumpOverType = new Property(7, int.class, "jumpOverType", false, "JUMP_OVER_TYPE");
        public final static Property ScreenText = new Property(8, String.class, "screenText", false, "SCREEN_TEXT");
        public final static Property ScreenBtnText = new Property(9, String.class, "screenBtnText", false, "SCREEN_BTN_TEXT");
        public final static Property VideoShowType = new Property(10, int.class, "videoShowType", false, "VIDEO_SHOW_TYPE");
        public final static Property VideoReplay = new Property(11, int.class, "videoReplay", false, "VIDEO_REPLAY");
        public final static Property VideoProcessBar = new Property(12, int.class, "videoProcessBar", false, "VIDEO_PROCESS_BAR");
        /**
         * The only boolean field: it is written as 1 or 0 and read back as true for any non-zero
         * value.
         */
        public final static Property CoverSkip = new Property(13, boolean.class, "coverSkip", false, "COVER_SKIP");
    }


    public CoverConfigDao(DaoConfig config) {
        super(config);
    }

    public CoverConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The nullable columns are exactly the Long and String fields; every int and boolean
        // column is NOT NULL because bindValues binds it unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"COVER_CONFIG\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_MODEL_ID\" INTEGER," + // 1: tripModelId
                "\"COVER_TYPE\" INTEGER NOT NULL ," + // 2: coverType
                "\"COVER_IMG\" TEXT," + // 3: coverImg
                "\"COVER_AUDIO\" TEXT," + // 4: coverAudio
                "\"COVER_VIDEO\" TEXT," + // 5: coverVideo
                "\"PIC_SHOW_TYPE\" INTEGER NOT NULL ," + // 6: picShowType
                "\"JUMP_OVER_TYPE\" INTEGER NOT NULL ," + // 7: jumpOverType
                "\"SCREEN_TEXT\" TEXT," + // 8: screenText
                "\"SCREEN_BTN_TEXT\" TEXT," + // 9: screenBtnText
                "\"VIDEO_SHOW_TYPE\" INTEGER NOT NULL ," + // 10: videoShowType
                "\"VIDEO_REPLAY\" INTEGER NOT NULL ," + // 11: videoReplay
                "\"VIDEO_PROCESS_BAR\" INTEGER NOT NULL ," + // 12: videoProcessBar
                "\"COVER_SKIP\" INTEGER NOT NULL );"); // 13: coverSkip
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COVER_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    public Long getKey(CoverConfig entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CoverConfig entity) {
        // The entity must be non-null here; a null id marks an entity that has not been saved.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this table's part of the cursor, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CoverConfig entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so rowId is that column's value; copying it into the
        // entity ties the object to its row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public CoverConfig readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 13; String and Long columns go through
        // isNull so SQL NULL stays null, while the int columns are read directly because they are
        // NOT NULL.
        CoverConfig entity = new CoverConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tripModelId
            cursor.getInt(offset + 2), // coverType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverImg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coverAudio
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coverVideo
            cursor.getInt(offset + 6), // picShowType
            cursor.getInt(offset + 7), // jumpOverType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // screenText
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // screenBtnText
            cursor.getInt(offset + 10), // videoShowType
            cursor.getInt(offset + 11), // videoReplay
            cursor.getInt(offset + 12), // videoProcessBar
            cursor.getShort(offset + 13) != 0 // coverSkip
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CoverConfig entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, using the same offsets
        // as the constructor-based overload, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTripModelId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCoverType(cursor.getInt(offset + 2));
        entity.setCoverImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverAudio(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverVideo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPicShowType(cursor.getInt(offset + 6));
        entity.setJumpOverType(cursor.getInt(offset + 7));
        entity.setScreenText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScreenBtnText(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVideoShowType(cursor.getInt(offset + 10));
        entity.setVideoReplay(cursor.getInt(offset + 11));
        entity.setVideoProcessBar(cursor.getInt(offset + 12));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean; a stored value of 1
        // gives true.
        entity.setCoverSkip(cursor.getShort(offset + 13) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CoverConfig entity) {
        // The statement is reused, so earlier bindings are cleared; each nullable field skipped
        // below is then inserted as SQL NULL rather than left with a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Binding only when non-null avoids unboxing a null Long, which would throw, and leaves
        // the column NULL.
        Long tripModelId = entity.getTripModelId();
        if (tripModelId != null) {
            stmt.bindLong(2, tripModelId);
        }
        // The int is widened to long for bindLong, so every int value fits without loss.
        stmt.bindLong(3, entity.getCoverType());
 
        // Each nullable String is bound only when present; an empty string is still bound, and
        // only null becomes SQL NULL.
        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(4, coverImg);
        }
 
        String coverAudio = entity.getCoverAudio();
        if (coverAudio != null) {
            stmt.bindString(5, coverAudio);
        }
 
        String coverVideo = entity.getCoverVideo();
        if (coverVideo != null) {
            stmt.bindString(6, coverVideo);
        }
        // Indices 7 and 8 match ordinals 6 and 7; shifting any index here without changing
        // Properties and readEntity would put values in the wrong columns.
        stmt.bindLong(7, entity.getPicShowType());
        stmt.bindLong(8, entity.getJumpOverType());
 
        String screenText = entity.getScreenText();
        if (screenText != null) {
            stmt.bindString(9, screenText);
        }
 
        String screenBtnText = entity.getScreenBtnText();
        if (screenBtnText != null) {
            stmt.bindString(10, screenBtnText);
        }
        stmt.bindLong(11, entity.getVideoShowType());
        stmt.bindLong(12, entity.getVideoReplay());
        stmt.bindLong(13, entity.getVideoProcessBar());
        // true is stored as 1L and false as 0L, which suits the NOT NULL INTEGER column.
        stmt.bindLong(14, entity.getCoverSkip() ? 1L: 0L);
    }

     
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to refresh an already loaded CoverConfig in place through
        // the three-argument readEntity.
        return true;
    }
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CoverConfig entity) {
        // This repeats the DatabaseStatement binding for Android's SQLiteStatement; both overloads
        // must bind the same fields at the same indices or rows would differ by path.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long tripModelId = entity.getTripModelId();
        if (tripModelId != null) {
            stmt.bindLong(2, tripModelId);
        }
        stmt.bindLong(3, entity.getCoverType());
 
        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(4, coverImg);
        }
 
        String coverAudio = entity.getCoverAudio();
        if (coverAudio != null) {
            stmt.bindString(5, coverAudio);
        }
 
        String coverVideo = entity.getCoverVideo();
        if (coverVideo != null) {
            stmt.bindString(6, coverVideo);
        }
        stmt.bindLong(7, entity.getPicShowType());
        stmt.bindLong(8, entity.getJumpOverType());
 
        String screenText = entity.getScreenText();
        if (screenText != null) {
            stmt.bindString(9, screenText);
        }
 
        String screenBtnText = entity.getScreenBtnText();
        if (screenBtnText != null) {
            stmt.bindString(10, screenBtnText);
        }
        stmt.bindLong(11, entity.getVideoShowType());
        stmt.bindLong(12, entity.getVideoReplay());
        stmt.bindLong(13, entity.getVideoProcessBar());
        stmt.bindLong(14, entity.getCoverSkip() ? 1L: 0L);
    }
}
