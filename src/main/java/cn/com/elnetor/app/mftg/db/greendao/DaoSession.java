/*
 * Holds one session's DAOs. For each of the 19 entity types, the constructor clones the DaoConfig
 * that DaoMaster registered and gives the copy its own identity scope. It then builds the DAO on
 * that copy and maps the entity class to the DAO. Because configs are cloned, two sessions from
 * the same DaoMaster share the table description but not their entity caches. Callers get a
 * session from DaoMaster.newSession, fetch DAOs through the getters, and call clear to empty every
 * cache at once.
 */
package cn.com.elnetor.app.mftg.db.greendao;

import cn.com.elnetor.app.mftg.funbase.AD;
import cn.com.elnetor.app.mftg.funbase.ArModel;
import cn.com.elnetor.app.mftg.funbase.BoomedGeofenceBean;
import cn.com.elnetor.app.mftg.funbase.CacheFilesBean;
import cn.com.elnetor.app.mftg.funbase.Config;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageRelationData;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.NormalMessageBean;
import cn.com.elnetor.app.mftg.funbase.TTLocationBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.UserLocalData;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.spotdetector.CollectionLibraryBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends AbstractDaoSession, which keeps the database and the entity-to-DAO map that registerDao
 * fills, so its generic insert, load and delete calls are routed by entity class to the DAOs held
 * here.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs. Each carries the identity scope its DAO reads
     * and writes, and clear empties them all.
     */
    private final DaoConfig aDDaoConfig;
    private final DaoConfig arModelDaoConfig;
    private final DaoConfig boomedGeofenceBeanDaoConfig;
    private final DaoConfig cacheFilesBeanDaoConfig;
    private final DaoConfig configDaoConfig;
    private final DaoConfig coverConfigDaoConfig;
    private final DaoConfig equipBeanDaoConfig;
    private final DaoConfig locationTaskBeanDaoConfig;
    private final DaoConfig messageRelationDataDaoConfig;
    private final DaoConfig messageTeamBeanDaoConfig;
    private final DaoConfig normalMessageBeanDaoConfig;
    private final DaoConfig tTLocationBeanDaoConfig;
    private final DaoConfig taskBeanDaoConfig;
    private final DaoConfig teamInfoBeanDaoConfig;
    private final DaoConfig tripBeanDaoConfig;
    private final DaoConfig userInfoBeanDaoConfig;
    private final DaoConfig userLocalDataDaoConfig;
    private final DaoConfig useJammerDaoConfig;
    private final DaoConfig collectionLibraryBeanDaoConfig;

    /**
     * One DAO per entity type, each bound to the matching config above and to this session. All
     * are final and set once in the constructor.
     */
    private final ADDao aDDao;
    private final ArModelDao arModelDao;
    private final BoomedGeofenceBeanDao boomedGeofenceBeanDao;
    private final CacheFilesBeanDao cacheFilesBeanDao;
    private final ConfigDao configDao;
    private final CoverConfigDao coverConfigDao;
    private final EquipBeanDao equipBeanDao;
    private final LocationTaskBeanDao locationTaskBeanDao;
    private final MessageRelationDataDao messageRelationDataDao;
    private final MessageTeamBeanDao messageTeamBeanDao;
    private final NormalMessageBeanDao normalMessageBeanDao;
    private final TTLocationBeanDao tTLocationBeanDao;
    private final TaskBeanDao taskBeanDao;
    private final TeamInfoBeanDao teamInfoBeanDao;
    private final TripBeanDao tripBeanDao;
    private final UserInfoBeanDao userInfoBeanDao;
    private final UserLocalDataDao userLocalDataDao;
    private final UseJammerDao useJammerDao;
    private final CollectionLibraryBeanDao collectionLibraryBeanDao;

    /**
     * daoConfigMap is the master's map keyed by DAO class. It must contain every DAO class read
     * below; otherwise get returns null and the clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning first means initIdentityScope sets the cache on this session's own copy, not on
        // the config held in the master's map that other sessions clone too.
        aDDaoConfig = daoConfigMap.get(ADDao.class).clone();
        // With type Session this creates an empty cache keyed by the entity's primary key; with
        // None the config is left without one. The same two steps repeat for every entity below.
        aDDaoConfig.initIdentityScope(type);

        arModelDaoConfig = daoConfigMap.get(ArModelDao.class).clone();
        arModelDaoConfig.initIdentityScope(type);

        boomedGeofenceBeanDaoConfig = daoConfigMap.get(BoomedGeofenceBeanDao.class).clone();
        boomedGeofenceBeanDaoConfig.initIdentityScope(type);

        cacheFilesBeanDaoConfig = daoConfigMap.get(CacheFilesBeanDao.class).clone();
        cacheFilesBeanDaoConfig.initIdentityScope(type);

        configDaoConfig = daoConfigMap.get(ConfigDao.class).clone();
        configDaoConfig.initIdentityScope(type);

        coverConfigDaoConfig = daoConfigMap.get(CoverConfigDao.class).clone();
        coverConfigDaoConfig.initIdentityScope(type);

        equipBeanDaoConfig = daoConfigMap.get(EquipBeanDao.class).clone();
        equipBeanDaoConfig.initIdentityScope(type);

        locationTaskBeanDaoConfig = daoConfigMap.get(LocationTaskBeanDao.class).clone();
        locationTaskBeanDaoConfig.initIdentityScope(type);

        messageRelationDataDaoConfig = daoConfigMap.get(MessageRelationDataDao.class).clone();
        messageRelationDataDaoConfig.initIdentityScope(type);

        messageTeamBeanDaoConfig = daoConfigMap.get(MessageTeamBeanDao.class).clone();
        messageTeamBeanDaoConfig.initIdentityScope(type);

        normalMessageBeanDaoConfig = daoConfigMap.get(NormalMessageBeanDao.class).clone();
        normalMessageBeanDaoConfig.initIdentityScope(type);

        tTLocationBeanDaoConfig = daoConfigMap.get(TTLocationBeanDao.class).clone();
        tTLocationBeanDaoConfig.initIdentityScope(type);

        taskBeanDaoConfig = daoConfigMap.get(TaskBeanDao.class).clone();
        taskBeanDaoConfig.initIdentityScope(type);

        teamInfoBeanDaoConfig = daoConfigMap.get(TeamInfoBeanDao.class).clone();
        teamInfoBeanDaoConfig.initIdentityScope(type);

        tripBeanDaoConfig = daoConfigMap.get(TripBeanDao.class).clone();
        tripBeanDaoConfig.initIdentityScope(type);

        userInfoBeanDaoConfig = daoConfigMap.get(UserInfoBeanDao.class).clone();
        userInfoBeanDaoConfig.initIdentityScope(type);

        userLocalDataDaoConfig = daoConfigMap.get(UserLocalDataDao.class).clone();
        userLocalDataDaoConfig.initIdentityScope(type);

        useJammerDaoConfig = daoConfigMap.get(UseJammerDao.class).clone();
        useJammerDaoConfig.initIdentityScope(type);

        collectionLibraryBeanDaoConfig = daoConfigMap.get(CollectionLibraryBeanDao.class).clone();
        collectionLibraryBeanDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready. Each takes its config for table
        // metadata and cache, and this session as its owner.
        aDDao = new ADDao(aDDaoConfig, this);
        arModelDao = new ArModelDao(arModelDaoConfig, this);
        boomedGeofenceBeanDao = new BoomedGeofenceBeanDao(boomedGeofenceBeanDaoConfig, this);
        cacheFilesBeanDao = new CacheFilesBeanDao(cacheFilesBeanDaoConfig, this);
        configDao = new ConfigDao(configDaoConfig, this);
        coverConfigDao = new CoverConfigDao(coverConfigDaoConfig, this);
        equipBeanDao = new EquipBeanDao(equipBeanDaoConfig, this);
        locationTaskBeanDao = new LocationTaskBeanDao(locationTaskBeanDaoConfig, this);
        messageRelationDataDao = new MessageRelationDataDao(messageRelationDataDaoConfig, this);
        messageTeamBeanDao = new MessageTeamBeanDao(messageTeamBeanDaoConfig, this);
        normalMessageBeanDao = new NormalMessageBeanDao(normalMessageBeanDaoConfig, this);
        tTLocationBeanDao = new TTLocationBeanDao(tTLocationBeanDaoConfig, this);
        taskBeanDao = new TaskBeanDao(taskBeanDaoConfig, this);
        teamInfoBeanDao = new TeamInfoBeanDao(teamInfoBeanDaoConfig, this);
        tripBeanDao = new TripBeanDao(tripBeanDaoConfig, this);
        userInfoBeanDao = new UserInfoBeanDao(userInfoBeanDaoConfig, this);
        userLocalDataDao = new UserLocalDataDao(userLocalDataDaoConfig, this);
        useJammerDao = new UseJammerDao(useJammerDaoConfig, this);
        collectionLibraryBeanDao = new CollectionLibraryBeanDao(collectionLibraryBeanDaoConfig, this);

        // Maps each entity class to its DAO so the inherited generic methods, such as
        // insert(entity) or load(Class, key), can find the DAO from an object's class. An entity
        // class not registered here cannot be handled by those methods.
        registerDao(AD.class, aDDao);
        registerDao(ArModel.class, arModelDao);
        registerDao(BoomedGeofenceBean.class, boomedGeofenceBeanDao);
        registerDao(CacheFilesBean.class, cacheFilesBeanDao);
        registerDao(Config.class, configDao);
        registerDao(CoverConfig.class, coverConfigDao);
        registerDao(EquipBean.class, equipBeanDao);
        registerDao(LocationTaskBean.class, locationTaskBeanDao);
        registerDao(MessageRelationData.class, messageRelationDataDao);
        registerDao(MessageTeamBean.class, messageTeamBeanDao);
        registerDao(NormalMessageBean.class, normalMessageBeanDao);
        registerDao(TTLocationBean.class, tTLocationBeanDao);
        registerDao(TaskBean.class, taskBeanDao);
        registerDao(TeamInfoBean.class, teamInfoBeanDao);
        registerDao(TripBean.class, tripBeanDao);
        registerDao(UserInfoBean.class, userInfoBeanDao);
        registerDao(UserLocalData.class, userLocalDataDao);
        registerDao(UseJammer.class, useJammerDao);
        registerDao(CollectionLibraryBean.class, collectionLibraryBeanDao);
    }
    
    /**
     * Empties the identity scope of every DAO config, so later loads read rows from the database
     * again instead of returning cached objects. Objects callers already hold stay valid but are
     * no longer the ones the session returns. A config set up with type None has no scope, and
     * clearing it does nothing.
     */
    public void clear() {
        aDDaoConfig.clearIdentityScope();
        arModelDaoConfig.clearIdentityScope();
        boomedGeofenceBeanDaoConfig.clearIdentityScope();
        cacheFilesBeanDaoConfig.clearIdentityScope();
        configDaoConfig.clearIdentityScope();
        coverConfigDaoConfig.clearIdentityScope();
        equipBeanDaoConfig.clearIdentityScope();
        locationTaskBeanDaoConfig.clearIdentityScope();
        messageRelationDataDaoConfig.clearIdentityScope();
        messageTeamBeanDaoConfig.clearIdentityScope();
        normalMessageBeanDaoConfig.clearIdentityScope();
        tTLocationBeanDaoConfig.clearIdentityScope();
        taskBeanDaoConfig.clearIdentityScope();
        teamInfoBeanDaoConfig.clearIdentityScope();
        tripBeanDaoConfig.clearIdentityScope();
        userInfoBeanDaoConfig.clearIdentityScope();
        userLocalDataDaoConfig.clearIdentityScope();
        useJammerDaoConfig.clearIdentityScope();
        collectionLibraryBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor and never creates a new one, so every
     * caller of this session shares the same instance and its cache.
     */
    public ADDao getADDao() {
        return aDDao;
    }

    public ArModelDao getArModelDao() {
        return arModelDao;
    }

    public BoomedGeofenceBeanDao getBoomedGeofenceBeanDao() {
        return boomedGeofenceBeanDao;
    }

    public CacheFilesBeanDao getCacheFilesBeanDao() {
        return cacheFilesBeanDao;
    }

    public ConfigDao getConfigDao() {
        return configDao;
    }

    public CoverConfigDao getCoverConfigDao() {
        return coverConfigDao;
    }

    public EquipBeanDao getEquipBeanDao() {
        return equipBeanDao;
    }

    public LocationTaskBeanDao getLocationTaskBeanDao() {
        return locationTaskBeanDao;
    }

    public MessageRelationDataDao getMessageRelationDataDao() {
        return messageRelationDataDao;
    }

    public MessageTeamBeanDao getMessageTeamBeanDao() {
        return messageTeamBeanDao;
    }

    public NormalMessageBeanDao getNormalMessageBeanDao() {
        return normalMessageBeanDao;
    }

    public TTLocationBeanDao getTTLocationBeanDao() {
        return tTLocationBeanDao;
    }

    public TaskBeanDao getTaskBeanDao() {
        return taskBeanDao;
    }

    public TeamInfoBeanDao getTeamInfoBeanDao() {
        return teamInfoBeanDao;
    }

    public TripBeanDao getTripBeanDao() {
        return tripBeanDao;
    }

    public UserInfoBeanDao getUserInfoBeanDao() {
        return userInfoBeanDao;
    }

    public UserLocalDataDao getUserLocalDataDao() {
        return userLocalDataDao;
    }

    public UseJammerDao getUseJammerDao() {
        return useJammerDao;
    }

    /**
     * A new entity type needs its config field, clone and initIdentityScope, DAO field,
     * registerDao call and getter added here together, plus registerDaoClass and the table calls
     * in DaoMaster. Otherwise the constructor fails or the entity cannot be reached through the
     * session.
     */
    public CollectionLibraryBeanDao getCollectionLibraryBeanDao() {
        return collectionLibraryBeanDao;
    }

}
