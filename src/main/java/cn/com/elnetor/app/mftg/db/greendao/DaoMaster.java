/*
 * Defines the schema at version 109 for 19 entity DAOs and opens sessions on it. A caller opens
 * the database through an OpenHelper subclass and wraps it in a DaoMaster, whose constructor
 * registers every DAO class into the inherited config map. It then calls newSession to get a
 * DaoSession built from that map. createAllTables and dropAllTables visit the same 19 DAOs in the
 * same order, and DevOpenHelper chains them to rebuild the schema whenever the stored version is
 * older.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 109): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to every open helper; when a database file stores a lower version, say 108, Android
     * calls onUpgrade(db, 108, 109) before handing the database out.
     */
    public static final int SCHEMA_VERSION = 109;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true each CREATE TABLE gets IF NOT EXISTS, so tables already present
        // are left untouched; with false, a table that already exists makes its statement fail.
        ADDao.createTable(db, ifNotExists);
        ArModelDao.createTable(db, ifNotExists);
        BoomedGeofenceBeanDao.createTable(db, ifNotExists);
        CacheFilesBeanDao.createTable(db, ifNotExists);
        ConfigDao.createTable(db, ifNotExists);
        CoverConfigDao.createTable(db, ifNotExists);
        EquipBeanDao.createTable(db, ifNotExists);
        LocationTaskBeanDao.createTable(db, ifNotExists);
        MessageRelationDataDao.createTable(db, ifNotExists);
        MessageTeamBeanDao.createTable(db, ifNotExists);
        NormalMessageBeanDao.createTable(db, ifNotExists);
        TTLocationBeanDao.createTable(db, ifNotExists);
        TaskBeanDao.createTable(db, ifNotExists);
        TeamInfoBeanDao.createTable(db, ifNotExists);
        TripBeanDao.createTable(db, ifNotExists);
        UserInfoBeanDao.createTable(db, ifNotExists);
        UserLocalDataDao.createTable(db, ifNotExists);
        UseJammerDao.createTable(db, ifNotExists);
        CollectionLibraryBeanDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Each DROP TABLE removes the table with all its rows; ifExists true adds IF EXISTS, so a
        // table that is not there is skipped instead of throwing.
        ADDao.dropTable(db, ifExists);
        ArModelDao.dropTable(db, ifExists);
        BoomedGeofenceBeanDao.dropTable(db, ifExists);
        CacheFilesBeanDao.dropTable(db, ifExists);
        ConfigDao.dropTable(db, ifExists);
        CoverConfigDao.dropTable(db, ifExists);
        EquipBeanDao.dropTable(db, ifExists);
        LocationTaskBeanDao.dropTable(db, ifExists);
        MessageRelationDataDao.dropTable(db, ifExists);
        MessageTeamBeanDao.dropTable(db, ifExists);
        NormalMessageBeanDao.dropTable(db, ifExists);
        TTLocationBeanDao.dropTable(db, ifExists);
        TaskBeanDao.dropTable(db, ifExists);
        TeamInfoBeanDao.dropTable(db, ifExists);
        TripBeanDao.dropTable(db, ifExists);
        UserInfoBeanDao.dropTable(db, ifExists);
        UserLocalDataDao.dropTable(db, ifExists);
        UseJammerDao.dropTable(db, ifExists);
        CollectionLibraryBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Getting the writable database runs onCreate on a new file, or the drop-and-recreate
        // onUpgrade on an older one, so stored rows can be lost by this call.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /**
     * Wraps the Android SQLiteDatabase in greenDAO's Database interface and delegates to the other
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        // Each registerDaoClass builds a DaoConfig for that DAO class and stores it in
        // daoConfigMap. DaoSession looks up all 19 of these classes, so a DAO added to the session
        // must also be registered here.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ADDao.class);
        registerDaoClass(ArModelDao.class);
        registerDaoClass(BoomedGeofenceBeanDao.class);
        registerDaoClass(CacheFilesBeanDao.class);
        registerDaoClass(ConfigDao.class);
        registerDaoClass(CoverConfigDao.class);
        registerDaoClass(EquipBeanDao.class);
        registerDaoClass(LocationTaskBeanDao.class);
        registerDaoClass(MessageRelationDataDao.class);
        registerDaoClass(MessageTeamBeanDao.class);
        registerDaoClass(NormalMessageBeanDao.class);
        registerDaoClass(TTLocationBeanDao.class);
        registerDaoClass(TaskBeanDao.class);
        registerDaoClass(TeamInfoBeanDao.class);
        registerDaoClass(TripBeanDao.class);
        registerDaoClass(UserInfoBeanDao.class);
        registerDaoClass(UserLocalDataDao.class);
        registerDaoClass(UseJammerDao.class);
        registerDaoClass(CollectionLibraryBeanDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by primary key, so loading the same row twice
        // within one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Passing IdentityScopeType.None gives a session without an entity cache, so each load
        // builds a fresh object.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link OpenHelper#onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
        
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only when the database has no schema yet, so creating without IF NOT EXISTS
            // expects to find no tables.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing on a table an older schema never had. onCreate
            // then rebuilds all 19 tables empty, so going from 108 to 109 keeps no rows at all.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
