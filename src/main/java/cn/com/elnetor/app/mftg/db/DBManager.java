package cn.com.elnetor.app.mftg.db;

import org.greenrobot.greendao.query.QueryBuilder;

import cn.com.elnetor.app.mftg.db.greendao.BoomedGeofenceBeanDao;
import cn.com.elnetor.app.mftg.db.greendao.CacheFilesBeanDao;
import cn.com.elnetor.app.mftg.db.greendao.CollectionLibraryBeanDao;
import cn.com.elnetor.app.mftg.db.greendao.LocationTaskBeanDao;
import cn.com.elnetor.app.mftg.db.greendao.NormalMessageBeanDao;
import cn.com.elnetor.app.mftg.db.greendao.TaskBeanDao;
import cn.com.elnetor.app.mftg.db.greendao.TeamInfoBeanDao;
import cn.com.elnetor.app.mftg.db.greendao.TripBeanDao;
import cn.com.elnetor.app.mftg.db.greendao.UseJammerDao;
import cn.com.elnetor.app.mftg.db.greendao.UserInfoBeanDao;
import cn.com.elnetor.app.mftg.funbase.BoomedGeofenceBean;
import cn.com.elnetor.app.mftg.funbase.CacheFilesBean;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.NormalMessageBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.spotdetector.CollectionLibraryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import store.BundleStore;

/**
 * Description:数据库支持类
 */
public class DBManager {
    private static  DBManager instance;
    private String TAG = DBManager.class.getName();
    private UserInfoBeanDao mUserInfoBeanDao;
    private TeamInfoBeanDao mTeamBeanDao;
    private NormalMessageBeanDao mNormalMessageBeanDao;
    private TripBeanDao mTripBeanDao;
    private CacheFilesBeanDao cacheFilesBeanDao;
    private UseJammerDao useJammerDao;
    private LocationTaskBeanDao mLocationTaskBeanDao;
    private TaskBeanDao mTaskBeanDao;
    private CollectionLibraryBeanDao collectionLibraryBeanDao;
    private BoomedGeofenceBeanDao boomedGeofenceBeanDao;//本地的触发后的地理围栏配置

    private DBManager() {

    }

    /**
     * This is a lazily created single instance. Every DAO field inside it is fetched from
     * DBHelper's session on first use and then reused.
     */
    public final static DBManager getInsatance(){
        if (instance ==null) instance=new DBManager();
        return instance;
    }

    /**
     * 释放缓存的队伍、行程、用户和任务的Dao引用
     */
    public void clearAllDao(){

        if (mTeamBeanDao != null) {
            mTeamBeanDao = null;
        }
        if (mTripBeanDao != null) {
            mTripBeanDao = null;
        }
        if (mUserInfoBeanDao != null) {
            mUserInfoBeanDao = null;
        }
        if (mLocationTaskBeanDao != null) {
            mLocationTaskBeanDao = null;
        }
        if (mTaskBeanDao != null) {
            mTaskBeanDao = null;
        }

    }


    /**
     * Trips are deleted before clearAllDao runs, because clearAllDao nulls mTripBeanDao.
     * Afterwards the cached team, trip, user, location-task and task DAOs are fetched again from
     * DBHelper on next use.
     */
    public void clearAllData() {

        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        BundleStore.getInstance().clear();
        mTripBeanDao.deleteAll();
        clearAllDao();

    }

    /**
     * 删除所有的行程数据
     */
    public void clearAllTrips() {
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        mTripBeanDao.deleteAll();
    }
    /**
     * 删除所有已加入(MY_JOINED)的行程数据
     */
    public void deleteAllLocalTrip(String localType) {
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq("MY_JOINED")).buildDelete().executeDeleteWithoutDetachingEntities();
    }
    /**
     * 删除所有的缓存文件记录
     */
    public void deleteCacheFiles() {
        if(cacheFilesBeanDao==null)cacheFilesBeanDao=DBHelper.getInstance().getSession().getCacheFilesBeanDao();
        cacheFilesBeanDao.deleteAll();
        // The reference is dropped so the next cache-file call fetches the DAO from the session
        // again.
        cacheFilesBeanDao =null;
    }

    /**
     * 删除有本地id的任务
     */

    public void deleteLocationTaskes(List<LocationTaskBean> localTaskes){

        if(mLocationTaskBeanDao==null) mLocationTaskBeanDao=DBHelper.getInstance().getSession().getLocationTaskBeanDao();
        // Null or empty input returns at once, after the DAO has been fetched.
        if (localTaskes==null||localTaskes.size()==0)return;
        // This removes every entry without a local id from the caller's own list. After the call,
        // the list holds only the tasks that were deleted.
        Iterator<LocationTaskBean> iterator = localTaskes.iterator();
        while (iterator.hasNext()){
            LocationTaskBean tem= iterator.next();
            if (tem.getLocalId()==null){
                iterator.remove();
            }
        }
        if (localTaskes.size()>0) mLocationTaskBeanDao.deleteInTx(localTaskes);
    }

    /**
     * 删除素材
     */
    public boolean deleteMaterial(long key) {
        // The DAO is fetched here as in every other method, so a material screen opened before the
        // list has been loaded still reaches the database.
        if (collectionLibraryBeanDao == null) collectionLibraryBeanDao = DBHelper.getInstance().getSession().getCollectionLibraryBeanDao();
        try {
            collectionLibraryBeanDao.deleteByKey(key);
            // The result is false when the delete throws.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除有本地id的任务
     */
    public void deleteTaskBeans(List<TaskBean> taskBeans){
        if(mTaskBeanDao==null)  mTaskBeanDao=DBHelper.getInstance().getSession().getTaskBeanDao();
        if (taskBeans==null||taskBeans.size()==0)return;

        // 没有本地id的任务不删除
        Iterator<TaskBean> iterator= taskBeans.iterator();
        // As in deleteLocationTaskes, the caller's list is changed in place. If every entry lacks
        // a local id, nothing is deleted.
        while (iterator.hasNext()){
            TaskBean tem= iterator.next();
            if (tem.getLocalId()==null){
                iterator.remove();
            }
        }
        if (taskBeans.size()>0) mTaskBeanDao.deleteInTx(taskBeans);
    }

    public void deleteUseJammer(UseJammer useJammer) {
        if (useJammerDao==null) useJammerDao = DBHelper.getInstance().getSession().getUseJammerDao();
         useJammerDao.delete(useJammer);
    }

    public List<UserInfoBean> getALLUsers() {
        if (mUserInfoBeanDao == null) mUserInfoBeanDao = DBHelper.getInstance().getSession().getUserInfoBeanDao();
        return mUserInfoBeanDao.loadAll();
    }



    public List<LocationTaskBean> getAllLocatontasksByModelId(Long tripModelId){
        // A null model id yields null instead of a query.
        if (tripModelId==null)return null;
        if(mLocationTaskBeanDao==null) mLocationTaskBeanDao= DBHelper.getInstance().getSession().getLocationTaskBeanDao();
        return mLocationTaskBeanDao.queryBuilder().where(LocationTaskBeanDao.Properties.MyTripModelId.eq(tripModelId)).orderAsc(LocationTaskBeanDao.Properties.Seq).build().list();
    }



    public List<CollectionLibraryBean> getAllMaterialLibrary() {
        if (collectionLibraryBeanDao == null)
            collectionLibraryBeanDao = DBHelper.getInstance().getSession().getCollectionLibraryBeanDao();
        return collectionLibraryBeanDao.loadAll();
    }

    public List<TaskBean> getAllTaskesByLocationTaskId(Long locationTaskId){

        if(mTaskBeanDao==null) mTaskBeanDao=DBHelper.getInstance().getSession().getTaskBeanDao();
        return mTaskBeanDao.queryBuilder().where(TaskBeanDao.Properties.MyLocationTaskId.eq(locationTaskId)).orderAsc(TaskBeanDao.Properties.Seq).list();
    }

    /**
     * 加载队伍从指定日期到现在的全部消息
     */
    public List<NormalMessageBean> getAllTeamMessageFrom(long tripId, long teamId, Date startDate) {
        // A zero trip or team id, or a missing start date, yields null rather than an empty list.
        // The upper bound is the time of the call, so messages sent after that are not included.
        if (tripId == 0 || teamId == 0 || startDate==null) return null;
        if (mNormalMessageBeanDao == null) mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        Long start =startDate.getTime();
        // Team queries match Mtype 1 and trip queries match Mtype 2. That keeps the team and trip
        // message lists apart, and writers of NormalMessageBean must use the same values.
        QueryBuilder<NormalMessageBean> whereCondition = mNormalMessageBeanDao.queryBuilder().where(NormalMessageBeanDao.Properties.TripId
                .eq(tripId)).where(NormalMessageBeanDao.Properties.TeamId.eq(teamId)).where(NormalMessageBeanDao.Properties.Mtype.eq(1));
        return whereCondition.where(NormalMessageBeanDao.Properties.Sd.between(start,new Date().getTime())).orderAsc(NormalMessageBeanDao.Properties.Sd).build().list();
    }

    /**
     * 加载所有的队伍信息
     */
    public List<TeamInfoBean> getAllTeams() {
        if (mTeamBeanDao == null) mTeamBeanDao = DBHelper.getInstance().getSession().getTeamInfoBeanDao();
        return mTeamBeanDao.loadAll();
    }

    /**
     * 按类型加载行程
     */
    public List<TripBean> getAllTripByType(String localType) {
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        // The check ignores case, so "all" or "ALL" returns every trip whatever its LocalType.
        // "newest" is limited to MY_JOINED trips and uses LastPlayDate. Any other value must equal
        // a stored LocalType exactly.
        if ("all".equalsIgnoreCase(localType)){

            return mTripBeanDao.queryBuilder().orderAsc(TripBeanDao.Properties.Index).build().list();
        }else if ("newest".equalsIgnoreCase(localType)) {
            return mTripBeanDao.queryBuilder().orderDesc(TripBeanDao.Properties.LastPlayDate).where(TripBeanDao.Properties.LocalType.eq("MY_JOINED")).build().list();
        } else {
            return mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq(localType)).build().list();
        }
    }

    /**
     * 加载行程从指定日期到现在的全部消息
     */
    public List<NormalMessageBean> getAllTripMessageFrom(long tripId, Date startDate) {
        if (tripId == 0 || startDate==null) return null;
        if (mNormalMessageBeanDao == null) mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        Long start =startDate.getTime();
        QueryBuilder<NormalMessageBean> whereCondition = mNormalMessageBeanDao.queryBuilder().where(NormalMessageBeanDao.Properties.TripId
                .eq(tripId)).where(NormalMessageBeanDao.Properties.Mtype.eq(2));
        return whereCondition.where(NormalMessageBeanDao.Properties.Sd.between(start,new Date().getTime())).orderAsc(NormalMessageBeanDao.Properties.Sd).build().list();
    }

    public BoomedGeofenceBean getBoomedGeofence(String customId){
        // A null customId yields null.
        if (customId==null) return null;
        if (boomedGeofenceBeanDao==null) boomedGeofenceBeanDao=DBHelper.getInstance().getSession().getBoomedGeofenceBeanDao();
        return boomedGeofenceBeanDao.queryBuilder().where(BoomedGeofenceBeanDao.Properties.CustomId.eq(customId)).unique();
    }

    /**
     * 根据tripModelId获取缓存文件记录
     */
    public CacheFilesBean getCacheFiles(long tripModelId) {
        if(cacheFilesBeanDao==null)cacheFilesBeanDao=DBHelper.getInstance().getSession().getCacheFilesBeanDao();
        return cacheFilesBeanDao.queryBuilder().where(CacheFilesBeanDao.Properties.TripModelId.eq(tripModelId)).build().unique();
    }

    /**
     * 根据id来加载单个的组
     */
    public TeamInfoBean getTeamDetailById(long id) {
        if (mTeamBeanDao == null) mTeamBeanDao = DBHelper.getInstance().getSession().getTeamInfoBeanDao();
        return mTeamBeanDao.queryBuilder().where(TeamInfoBeanDao.Properties.Id.eq(id)).unique();
    }

    /**
     * 加载发送时间不晚于指定日期的最近20条队伍消息,按发送时间升序返回
     */
    public List<NormalMessageBean> getTeamMessage(long tripId, long teamId, Date latestSendDate) {

        // Zero ids give null, so callers must check for it. A null latestSendDate is treated as
        // the current time.
        if (tripId == 0 || teamId == 0) return null;
        if (mNormalMessageBeanDao == null)
            mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        if (latestSendDate==null)latestSendDate=new Date();
        Long latestTime =latestSendDate.getTime();
        QueryBuilder<NormalMessageBean> whereCondition = mNormalMessageBeanDao.queryBuilder().where(NormalMessageBeanDao.Properties.TripId
                .eq(tripId)).where(NormalMessageBeanDao.Properties.TeamId.eq(teamId)).where(NormalMessageBeanDao.Properties.Mtype.eq(1));
        List<NormalMessageBean> list = whereCondition.where(NormalMessageBeanDao.Properties.Sd.le(latestTime)).orderDesc(NormalMessageBeanDao.Properties.Sd).limit(20).build().list();
        // The list is reversed in place so the caller gets the 20 messages in ascending send-time
        // order.
        Collections.reverse(list);
        return list;
    }

    /**
     * 加载发送时间不晚于指定日期的最近20条行程消息,按发送时间升序返回
     */
    public List<NormalMessageBean> getTripMessage(long tripId, Date latestSendDate) {
        // A zero trip id gives null. A null date means now, so the first call loads the latest 20
        // messages.
        if (tripId == 0) return null;
        if (mNormalMessageBeanDao == null) mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        if (latestSendDate==null)latestSendDate=new Date();
        Long latestTime =latestSendDate.getTime();
        QueryBuilder<NormalMessageBean> whereCondition = mNormalMessageBeanDao.queryBuilder().where(NormalMessageBeanDao.Properties.TripId
                .eq(tripId)).where(NormalMessageBeanDao.Properties.Mtype.eq(2));
        List<NormalMessageBean> list = whereCondition.where(NormalMessageBeanDao.Properties.Sd.le(latestTime)).orderDesc(NormalMessageBeanDao.Properties.Sd).limit(20).build().list();
        Collections.reverse(list) ;
        return list;
    }

    public List<TripBean> getTripsByPageAndType(int startIndex, int pageSize, String type) {
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        // startIndex is a zero-based page number, not a row offset. For example, startIndex 2 with
        // pageSize 20 skips 40 rows and returns rows 41 to 60.
        return mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq(type)).orderAsc(TripBeanDao.Properties.Index).limit(pageSize).offset(startIndex * pageSize).list();
    }

    public List<UseJammer> getUseJammer(long userid) {
        if (useJammerDao==null) useJammerDao = DBHelper.getInstance().getSession().getUseJammerDao();
        return useJammerDao.queryBuilder().where(UseJammerDao.Properties.Userid.eq(userid)).list();
    }

    public List<UseJammer> getUseJammerList() {
        if (useJammerDao==null) useJammerDao = DBHelper.getInstance().getSession().getUseJammerDao();
        return useJammerDao.queryBuilder().list();
    }

    /**
     * 根据id来加载单个的user
     */
    public UserInfoBean getUserById(long id) {
        if (mUserInfoBeanDao == null) mUserInfoBeanDao = DBHelper.getInstance().getSession().getUserInfoBeanDao();
        return mUserInfoBeanDao.queryBuilder().where(UserInfoBeanDao.Properties.Id.eq(id)).unique();
    }


    public boolean isLocalContainsTrip(Long remoteId){
    TripBean  trip=null;
            try {
                if (mTripBeanDao==null) mTripBeanDao=DBHelper.getInstance().getSession().getTripBeanDao();
                  // Any failure during the lookup is treated as the trip not being stored locally,
                  // and the method returns false.
                  trip=mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq("MY_JOINED")).where(TripBeanDao.Properties.Id.eq(remoteId)).build().unique();
            }catch (Exception e){
                e.printStackTrace();
            }
        if (trip!=null){
            return true;
        }
        return false;
    }

    public CollectionLibraryBean queryByKey(long key) {
        if (collectionLibraryBeanDao == null) collectionLibraryBeanDao = DBHelper.getInstance().getSession().getCollectionLibraryBeanDao();
        try {
            // null is returned both when no row has this key and when loading throws.
            return collectionLibraryBeanDao.load(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CollectionLibraryBean> queryByTitleWithSort(String title) {
        if (collectionLibraryBeanDao == null) collectionLibraryBeanDao = DBHelper.getInstance().getSession().getCollectionLibraryBeanDao();
        // The title is wrapped in % on both sides. For example, "lake" becomes "%lake%" and
        // matches any title containing it.
        return collectionLibraryBeanDao.queryBuilder()
                .where(CollectionLibraryBeanDao.Properties.Title.like("%" + title + "%"))
                .orderDesc(CollectionLibraryBeanDao.Properties.CreateDate)
                .list();
    }

    /**
     * 根据类型和标题关键字查询行程数据
     */

    public List<TripBean> queryTripsByTypeAndKeyWord(String typeNeedSearch, String keyWord){
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        // The keyword gets the same % wrapping, and only trips of the given local type are
        // searched.
        return mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq(typeNeedSearch)).where(TripBeanDao.Properties.Title.like("%" + keyWord + "%")).build().list();

    }
    /**
     * 删除类型为ALL的此行程
     */
    public void removeLocalTrip(long tripId) {
        if (tripId==0)return;
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        // Only the copy typed "ALL" is removed. A MY_JOINED row with the same id stays; use
        // removeOneMyTrip for that one.
        List<TripBean> lis=mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.Id.eq(tripId)).where(TripBeanDao.Properties.LocalType.eq("ALL")).list();
        if (lis!=null&&lis.size()!=0){
            mTripBeanDao.deleteInTx(lis);
        }
    }

    /**
     * 从加入的行程列表中删除
     */
    public void removeOneMyTrip(Long id) {
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        // Only the MY_JOINED row with this id is removed. The "ALL" copy is left.
        mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq("MY_JOINED")).where(TripBeanDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 保存触发后的地理围栏配置
     */
    public void saveBoomedGeofences(BoomedGeofenceBean boomedGeofenceBean) {

        if(boomedGeofenceBeanDao==null) boomedGeofenceBeanDao=DBHelper.getInstance().getSession().getBoomedGeofenceBeanDao();
        boomedGeofenceBeanDao.save(boomedGeofenceBean);
    }

    /**
     * 保存缓存文件记录
     */
    public void saveCacheFiles(CacheFilesBean cacheFilesBean) {
        // A null bean is ignored.
        if (cacheFilesBean==null)return;
        if(cacheFilesBeanDao==null)cacheFilesBeanDao=DBHelper.getInstance().getSession().getCacheFilesBeanDao();
        cacheFilesBeanDao.save(cacheFilesBean);
    }

    public void saveLocationTaskes(List<LocationTaskBean> locTasks){
        if(mLocationTaskBeanDao==null) mLocationTaskBeanDao= DBHelper.getInstance().getSession().getLocationTaskBeanDao();
        mLocationTaskBeanDao.saveInTx(locTasks);
    }

    /**
     * 存储素材信息
     */
    public void saveMaterialLibrary(CollectionLibraryBean materialInfo) {
        // A save failure is only printed, not reported to the caller.
        if (materialInfo == null) return;
        if (collectionLibraryBeanDao == null) collectionLibraryBeanDao = DBHelper.getInstance().getSession().getCollectionLibraryBeanDao();
        try {
            collectionLibraryBeanDao.save(materialInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存信息
     */
    public void saveNormalMessage(NormalMessageBean normalMessageBean) {
        if (mNormalMessageBeanDao == null) mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        // The send time is the key looked up here. A message with the same send time as a stored
        // one overwrites that row instead of adding a second.
        if (mNormalMessageBeanDao.load(normalMessageBean.getSendTime())==null){
            mNormalMessageBeanDao.insert(normalMessageBean);
        }else {
            mNormalMessageBeanDao.update(normalMessageBean);
        }
    }

    /**
     * 存储对应的所有的任务
     */
    public void saveTaskes(List<TaskBean> taskBeans) {
        // Null or empty lists return before the DAO is fetched.
        if(taskBeans==null||taskBeans.size()==0)return;
        if(mTaskBeanDao==null) mTaskBeanDao=DBHelper.getInstance().getSession().getTaskBeanDao();
        mTaskBeanDao.saveInTx(taskBeans);
    }

    /**
     * 存储此行程对应的队伍的信息和队伍成员的信息
     */
    public void saveTeamsInTrip(TripBean tripBean) {
        // A trip without a team list is skipped entirely.
        if (tripBean == null || tripBean.getHasTeams() == null) return;
        if (mTeamBeanDao == null) mTeamBeanDao = DBHelper.getInstance().getSession().getTeamInfoBeanDao();
        // Teams are saved in one transaction. Then the members of every team are gathered into one
        // list and saved in a second transaction.
        mTeamBeanDao.saveInTx(tripBean.getHasTeams());
        if (mUserInfoBeanDao == null) mUserInfoBeanDao = DBHelper.getInstance().getSession().getUserInfoBeanDao();
        List<UserInfoBean> userInfoBeans = new ArrayList();
        for (TeamInfoBean tem : tripBean.getHasTeams()) {
            userInfoBeans.addAll(tem.hasMembers);
        }
        mUserInfoBeanDao.saveInTx(userInfoBeans);
    }

    public void saveTrip(TripBean tripBean) {
        if (tripBean == null) return;
        try {
            if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
            // The bean keeps the local key of a MY_JOINED row that has the same id. Rows of other
            // local types with that id are not looked at.
            TripBean tempory = mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq("MY_JOINED")).where(TripBeanDao.Properties.Id.eq(tripBean.getId())).build().unique();
            if (tempory != null) tripBean.setLocalKey(tempory.getLocalKey());
            mTripBeanDao.save(tripBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveTrips(List<TripBean> lis) {
        // A failure is only printed, so the caller cannot tell whether the trips were saved.
        if (lis == null || lis.size() == 0) return;
        try {
            if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
            mTripBeanDao.saveInTx(lis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUseJammer(UseJammer useJammer) {
        if (useJammerDao==null) useJammerDao = DBHelper.getInstance().getSession().getUseJammerDao();
        // The old record for this user id is deleted and the new one written inside one
        // transaction. Both commit together or neither does, and repeated saves for a user replace
        // rather than add.
        useJammerDao.getSession().runInTx(() -> {
            UseJammer stored=useJammerDao.queryBuilder().where(UseJammerDao.Properties.Userid.eq(useJammer.getUserid())).unique();
            if (stored!=null) useJammerDao.delete(stored);
            useJammerDao.insertOrReplace(useJammer);
        });

    }

    /**
     * 保存此用户
     */
    public void saveUser(UserInfoBean userInfoBean) {
        if (mUserInfoBeanDao == null) mUserInfoBeanDao = DBHelper.getInstance().getSession().getUserInfoBeanDao();
        mUserInfoBeanDao.save(userInfoBean);
    }

    /**
     * 根据tripModelId找到已有的缓存文件记录并更新
     */
    public void updateCacheFiles(CacheFilesBean cacheFilesBean) {
        if (cacheFilesBean==null)return;
        if(cacheFilesBeanDao==null)cacheFilesBeanDao=DBHelper.getInstance().getSession().getCacheFilesBeanDao();

        // A record with this tripModelId must already exist, since its id is copied onto the bean
        // before updating. Use saveCacheFiles for a new record.
        CacheFilesBean tem=cacheFilesBeanDao.queryBuilder().where(CacheFilesBeanDao.Properties.TripModelId.eq(cacheFilesBean.getTripModelId())).build().unique();
        cacheFilesBean.setId(tem.getId());
        cacheFilesBeanDao.update(cacheFilesBean);
    }

    /**
     * 修改素材
     */
    public boolean updateMaterial(CollectionLibraryBean materialInfo) {
        // The result is false when the update throws.
        if (materialInfo == null) return false;
        if (collectionLibraryBeanDao == null) collectionLibraryBeanDao = DBHelper.getInstance().getSession().getCollectionLibraryBeanDao();
        try {
            collectionLibraryBeanDao.update(materialInfo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void updateTrip(TripBean tripBean, String myTripStatus) {
        if (tripBean == null) return;
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        // Only the id of the passed bean is used. The stored row is reloaded and just its trip
        // status is changed, so other edits on tripBean are not written.
        TripBean tem = mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.Id.eq(tripBean.getId())).build().unique();
        if (tem != null) {
            tem.setId(tem.getId());
            tem.setTripStatus(myTripStatus);
            mTripBeanDao.update(tem);
        }
    }

    public void updateTripName(TripBean tripBean,String tripName) {
        if (tripBean == null) return;
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        // As in updateTrip, only the title of the stored row is changed. The rest of tripBean is
        // ignored.
        TripBean tem = mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.Id.eq(tripBean.getId())).build().unique();
        if (tem != null) {
            tem.setId(tem.getId());
            tem.setTitle(tripName);
            mTripBeanDao.update(tem);
        }
    }
    /**
     * 删除所有的行程数据
     */
    public void deleteAllLocalTrip() {
        if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        mTripBeanDao.deleteAll();
    }



    public void saveTrips(List<TripBean> lis, int startIndex, String localType) {
        if (lis == null || lis.size() == 0) return;
        try {
            if (mTripBeanDao == null) mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
            // The first page of a refresh drops every stored trip of this localType before saving,
            // and later pages only add. An empty list returns above, so an empty first page leaves
            // the old trips in place.
            if (startIndex == 0) {//第一页时先删除该类型已有的行程
                List<TripBean> lisRe = mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq(localType)).list();
                mTripBeanDao.deleteInTx(lisRe);
            }
            mTripBeanDao.saveInTx(lis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
