/*
 * Models a trip as a flat set of server and database fields plus nested team, config and
 * location-task data, and derives state from them. getLocalTripStatus compares finish, startTime
 * and endTime against the current clock. findLocationById searches locationTasks, and
 * updateLocationStatus rewrites each location task's status from two server arrays and reports the
 * next pending update time. getTripConfigBean and getHasTeams create their values on first read,
 * so callers get non-null objects, while locationTasks stays nullable.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A trip (table TRIP_BEAN; the columns follow TripBeanDao.Properties). Field names are the server's JSON keys.
 * The Parcel form is the Gson JSON of the bean.
 */
public class TripBean implements Parcelable {

    /**
     * Boxed Integer codes for the platform field, which is itself an Integer and may be null.
     * PLATFORM_TRACE.equals(platform) gives false for null, while unboxing a null platform throws
     * NullPointerException.
     */
    public static final Integer PLATFORM_BASIC = 1;
    public static final Integer PLATFORM_PROF = 2;
    public static final Integer PLATFORM_TRACE = 3;
    public static final Integer PLATFORM_TRES = 4;

    /**
     * Nullable Long, unlike most numeric fields. It is the first constructor argument and travels
     * through the Parcel JSON like any other field.
     */
    public Long localKey;
    public String appSource;
    public int teamset;
    public boolean limitTeampeople;
    public boolean singleTask;
    public int countJoins;
    public String coverImg;
    public Date createDate;
    public String description;
    public String artistAvatar;
    public String artistFirstName;
    public int eTime;
    /**
     * endTime and startTime bound the trip in getLocalTripStatus. A null on either side means no
     * bound on that side.
     */
    public Date endTime;
    /**
     * When true, finish overrides both dates in getLocalTripStatus.
     */
    public boolean finish;
    /**
     * Server id as a nullable Long. findLocationById does not compare against it; it compares
     * location task ids.
     */
    public Long id;
    public Date startTime;
    public String status;
    public String title;
    public String tripStatus;
    public String type;
    public String startLocation;
    public int teamMaxpeople;
    public int maxPeople;
    /**
     * Double position values, left at 0.0 when the JSON omits them.
     */
    public double laititude;
    public double longtitude;
    /**
     * Primitive ids default to 0 when the JSON omits them, so a missing value cannot be told apart
     * from a real 0.
     */
    public long myTeamId;
    public long myArtistId;
    public long workRange;
    public String attribute;
    public boolean enableStart;
    public long myTripModelId;
    /**
     * Stored as long. Both the long and the int overloads of setIndex write it.
     */
    public long index;
    public String localType;
    public int skinId;
    public String skinResourceUrl;
    public String skinUpdateTime;
    public int skindefaultMapStyle;
    public String skindefaultMapicon;
    public int cachefile;
    public int syncUpload;
    public boolean showHelp;
    public String helpPhone;
    public String ossUrl;
    public String endPoint;
    public String bucketName;
    public boolean isHasMegaTask;
    public boolean isHasPlaneTask;
    public boolean isHasSpatialTask;
    public boolean isHasMotionTask;
    public String arMegaScanInfo;
    public String share_to_eaccount;
    public boolean canIntoBase;
    public boolean leaderOnlyFlag;
    public String mapImage;
    /**
     * Boxed, so it can be null when the JSON omits it, unlike the primitive int fields around it.
     */
    public Integer mapStyle;
    public Integer platform;
    public int startType;
    public String startCode;
    public boolean miniProgramFlag;
    public Date lastPlayDate;
    public int traceType;
    public String tracePlayModelType;
    public boolean beforeTripTest;
    public boolean syncTeamLt;
    public boolean ltWipNotLimit;
    public boolean isShowCharts;
    public String tripModelCover;
    public String tripModelCreateBy;

    /**
     * None of the fields from visibleFlag down is a constructor parameter, so a bean built with
     * the full constructor leaves them at their defaults. The six from visibleFlag through
     * tripConfigBean also have no setter, so only Gson or direct assignment fills them.
     */
    public int visibleFlag;
    public int uiVersion;
    public boolean timeRace;
    public boolean teamBuiling;
    public CoverConfig coverConfig;
    /**
     * Null until Gson fills it or getTripConfigBean first runs.
     */
    public Config tripConfigBean;
    public TeamInfoBean myTeam;
    /**
     * Null until Gson or setHasTeams fills it. setHasTeams can set it back to null, and the next
     * getHasTeams call then replaces it with an empty list.
     */
    public List<TeamInfoBean> hasTeams;
    /**
     * Stays null when the JSON has no locationTasks. findLocationById and updateLocationStatus
     * both handle that case.
     */
    public List<LocationTaskBean> locationTasks;

    /**
     * Gson uses this no-argument constructor when parsing, so fields with no JSON key keep their
     * defaults: null for objects, zero or false for primitives.
     */
    public TripBean() {
    }

    /**
     * Sets each field from localKey through tripModelCreateBy in declaration order, and leaves the
     * fields from visibleFlag on untouched. Keep the parameter order in step with the fields when
     * one is added, since arguments of the same type can be swapped without a compile error.
     */
    public TripBean(Long localKey, String appSource, int teamset, boolean limitTeampeople, boolean singleTask, int countJoins, String coverImg, Date createDate, String description, String artistAvatar, String artistFirstName, int eTime, Date endTime, boolean finish, Long id, Date startTime, String status, String title, String tripStatus, String type, String startLocation, int teamMaxpeople, int maxPeople, double laititude, double longtitude, long myTeamId, long myArtistId, long workRange, String attribute, boolean enableStart, long myTripModelId, long index, String localType, int skinId, String skinResourceUrl, String skinUpdateTime, int skindefaultMapStyle, String skindefaultMapicon, int cachefile, int syncUpload, boolean showHelp, String helpPhone, String ossUrl, String endPoint, String bucketName, boolean isHasMegaTask, boolean isHasPlaneTask, boolean isHasSpatialTask, boolean isHasMotionTask, String arMegaScanInfo, String share_to_eaccount, boolean canIntoBase, boolean leaderOnlyFlag, String mapImage, Integer mapStyle, Integer platform, int startType, String startCode, boolean miniProgramFlag, Date lastPlayDate, int traceType, String tracePlayModelType, boolean beforeTripTest, boolean syncTeamLt, boolean ltWipNotLimit, boolean isShowCharts, String tripModelCover, String tripModelCreateBy) {
        this.localKey = localKey;
        this.appSource = appSource;
        this.teamset = teamset;
        this.limitTeampeople = limitTeampeople;
        this.singleTask = singleTask;
        this.countJoins = countJoins;
        this.coverImg = coverImg;
        this.createDate = createDate;
        this.description = description;
        this.artistAvatar = artistAvatar;
        this.artistFirstName = artistFirstName;
        this.eTime = eTime;
        this.endTime = endTime;
        this.finish = finish;
        this.id = id;
        this.startTime = startTime;
        this.status = status;
        this.title = title;
        this.tripStatus = tripStatus;
        this.type = type;
        this.startLocation = startLocation;
        this.teamMaxpeople = teamMaxpeople;
        this.maxPeople = maxPeople;
        this.laititude = laititude;
        this.longtitude = longtitude;
        this.myTeamId = myTeamId;
        this.myArtistId = myArtistId;
        this.workRange = workRange;
        this.attribute = attribute;
        this.enableStart = enableStart;
        this.myTripModelId = myTripModelId;
        this.index = index;
        this.localType = localType;
        this.skinId = skinId;
        this.skinResourceUrl = skinResourceUrl;
        this.skinUpdateTime = skinUpdateTime;
        this.skindefaultMapStyle = skindefaultMapStyle;
        this.skindefaultMapicon = skindefaultMapicon;
        this.cachefile = cachefile;
        this.syncUpload = syncUpload;
        this.showHelp = showHelp;
        this.helpPhone = helpPhone;
        this.ossUrl = ossUrl;
        this.endPoint = endPoint;
        this.bucketName = bucketName;
        this.isHasMegaTask = isHasMegaTask;
        this.isHasPlaneTask = isHasPlaneTask;
        this.isHasSpatialTask = isHasSpatialTask;
        this.isHasMotionTask = isHasMotionTask;
        this.arMegaScanInfo = arMegaScanInfo;
        this.share_to_eaccount = share_to_eaccount;
        this.canIntoBase = canIntoBase;
        this.leaderOnlyFlag = leaderOnlyFlag;
        this.mapImage = mapImage;
        this.mapStyle = mapStyle;
        this.platform = platform;
        this.startType = startType;
        this.startCode = startCode;
        this.miniProgramFlag = miniProgramFlag;
        this.lastPlayDate = lastPlayDate;
        this.traceType = traceType;
        this.tracePlayModelType = tracePlayModelType;
        this.beforeTripTest = beforeTripTest;
        this.syncTeamLt = syncTeamLt;
        this.ltWipNotLimit = ltWipNotLimit;
        this.isShowCharts = isShowCharts;
        this.tripModelCover = tripModelCover;
        this.tripModelCreateBy = tripModelCreateBy;
    }

    public Long getLocalKey() {
        return localKey;
    }

    public void setLocalKey(Long localKey) {
        this.localKey = localKey;
    }

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public int getTeamset() {
        return teamset;
    }

    public void setTeamset(int teamset) {
        this.teamset = teamset;
    }

    /**
     * Boolean accessors here use the get prefix. Several of them also have an is-prefixed twin
     * further down that returns the same field.
     */
    public boolean getLimitTeampeople() {
        return limitTeampeople;
    }

    public void setLimitTeampeople(boolean limitTeampeople) {
        this.limitTeampeople = limitTeampeople;
    }

    public boolean getSingleTask() {
        return singleTask;
    }

    public void setSingleTask(boolean singleTask) {
        this.singleTask = singleTask;
    }

    public int getCountJoins() {
        return countJoins;
    }

    public void setCountJoins(int countJoins) {
        this.countJoins = countJoins;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArtistAvatar() {
        return artistAvatar;
    }

    public void setArtistAvatar(String artistAvatar) {
        this.artistAvatar = artistAvatar;
    }

    public String getArtistFirstName() {
        return artistFirstName;
    }

    public void setArtistFirstName(String artistFirstName) {
        this.artistFirstName = artistFirstName;
    }

    public int getETime() {
        return eTime;
    }

    public void setETime(int eTime) {
        this.eTime = eTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean getFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public int getTeamMaxpeople() {
        return teamMaxpeople;
    }

    public void setTeamMaxpeople(int teamMaxpeople) {
        this.teamMaxpeople = teamMaxpeople;
    }

    public int getMaxPeople() {
        return maxPeople;
    }

    public void setMaxPeople(int maxPeople) {
        this.maxPeople = maxPeople;
    }

    public double getLaititude() {
        return laititude;
    }

    public void setLaititude(double laititude) {
        this.laititude = laititude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public long getMyTeamId() {
        return myTeamId;
    }

    public void setMyTeamId(long myTeamId) {
        this.myTeamId = myTeamId;
    }

    public long getMyArtistId() {
        return myArtistId;
    }

    public void setMyArtistId(long myArtistId) {
        this.myArtistId = myArtistId;
    }

    public long getWorkRange() {
        return workRange;
    }

    public void setWorkRange(long workRange) {
        this.workRange = workRange;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public boolean getEnableStart() {
        return enableStart;
    }

    public void setEnableStart(boolean enableStart) {
        this.enableStart = enableStart;
    }

    public long getMyTripModelId() {
        return myTripModelId;
    }

    public void setMyTripModelId(long myTripModelId) {
        this.myTripModelId = myTripModelId;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getLocalType() {
        return localType;
    }

    public void setLocalType(String localType) {
        this.localType = localType;
    }

    public int getSkinId() {
        return skinId;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    public String getSkinResourceUrl() {
        return skinResourceUrl;
    }

    public void setSkinResourceUrl(String skinResourceUrl) {
        this.skinResourceUrl = skinResourceUrl;
    }

    public String getSkinUpdateTime() {
        return skinUpdateTime;
    }

    public void setSkinUpdateTime(String skinUpdateTime) {
        this.skinUpdateTime = skinUpdateTime;
    }

    public int getSkindefaultMapStyle() {
        return skindefaultMapStyle;
    }

    public void setSkindefaultMapStyle(int skindefaultMapStyle) {
        this.skindefaultMapStyle = skindefaultMapStyle;
    }

    public String getSkindefaultMapicon() {
        return skindefaultMapicon;
    }

    public void setSkindefaultMapicon(String skindefaultMapicon) {
        this.skindefaultMapicon = skindefaultMapicon;
    }

    public int getCachefile() {
        return cachefile;
    }

    public void setCachefile(int cachefile) {
        this.cachefile = cachefile;
    }

    public int getSyncUpload() {
        return syncUpload;
    }

    public void setSyncUpload(int syncUpload) {
        this.syncUpload = syncUpload;
    }

    public boolean getShowHelp() {
        return showHelp;
    }

    public void setShowHelp(boolean showHelp) {
        this.showHelp = showHelp;
    }

    public String getHelpPhone() {
        return helpPhone;
    }

    public void setHelpPhone(String helpPhone) {
        this.helpPhone = helpPhone;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * The field names already start with is, so the accessors become getIsHas… and setIsHas….
     * isHasMotionTask further down returns the same motion flag.
     */
    public boolean getIsHasMegaTask() {
        return isHasMegaTask;
    }

    public void setIsHasMegaTask(boolean isHasMegaTask) {
        this.isHasMegaTask = isHasMegaTask;
    }

    public boolean getIsHasPlaneTask() {
        return isHasPlaneTask;
    }

    public void setIsHasPlaneTask(boolean isHasPlaneTask) {
        this.isHasPlaneTask = isHasPlaneTask;
    }

    public boolean getIsHasSpatialTask() {
        return isHasSpatialTask;
    }

    public void setIsHasSpatialTask(boolean isHasSpatialTask) {
        this.isHasSpatialTask = isHasSpatialTask;
    }

    public boolean getIsHasMotionTask() {
        return isHasMotionTask;
    }

    public void setIsHasMotionTask(boolean isHasMotionTask) {
        this.isHasMotionTask = isHasMotionTask;
    }

    public String getArMegaScanInfo() {
        return arMegaScanInfo;
    }

    public void setArMegaScanInfo(String arMegaScanInfo) {
        this.arMegaScanInfo = arMegaScanInfo;
    }

    public String getShare_to_eaccount() {
        return share_to_eaccount;
    }

    public void setShare_to_eaccount(String share_to_eaccount) {
        this.share_to_eaccount = share_to_eaccount;
    }

    public boolean getCanIntoBase() {
        return canIntoBase;
    }

    public void setCanIntoBase(boolean canIntoBase) {
        this.canIntoBase = canIntoBase;
    }

    public boolean getLeaderOnlyFlag() {
        return leaderOnlyFlag;
    }

    public void setLeaderOnlyFlag(boolean leaderOnlyFlag) {
        this.leaderOnlyFlag = leaderOnlyFlag;
    }

    public String getMapImage() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }

    public Integer getMapStyle() {
        return mapStyle;
    }

    public void setMapStyle(Integer mapStyle) {
        this.mapStyle = mapStyle;
    }

    /**
     * Returns the boxed value, possibly null, so compare it with the PLATFORM_ constants through
     * equals.
     */
    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public String getStartCode() {
        return startCode;
    }

    public void setStartCode(String startCode) {
        this.startCode = startCode;
    }

    public boolean getMiniProgramFlag() {
        return miniProgramFlag;
    }

    public void setMiniProgramFlag(boolean miniProgramFlag) {
        this.miniProgramFlag = miniProgramFlag;
    }

    public Date getLastPlayDate() {
        return lastPlayDate;
    }

    public void setLastPlayDate(Date lastPlayDate) {
        this.lastPlayDate = lastPlayDate;
    }

    public int getTraceType() {
        return traceType;
    }

    public void setTraceType(int traceType) {
        this.traceType = traceType;
    }

    public String getTracePlayModelType() {
        return tracePlayModelType;
    }

    public void setTracePlayModelType(String tracePlayModelType) {
        this.tracePlayModelType = tracePlayModelType;
    }

    public boolean getBeforeTripTest() {
        return beforeTripTest;
    }

    public void setBeforeTripTest(boolean beforeTripTest) {
        this.beforeTripTest = beforeTripTest;
    }

    public boolean getSyncTeamLt() {
        return syncTeamLt;
    }

    public void setSyncTeamLt(boolean syncTeamLt) {
        this.syncTeamLt = syncTeamLt;
    }

    public boolean getLtWipNotLimit() {
        return ltWipNotLimit;
    }

    public void setLtWipNotLimit(boolean ltWipNotLimit) {
        this.ltWipNotLimit = ltWipNotLimit;
    }

    public boolean getIsShowCharts() {
        return isShowCharts;
    }

    public void setIsShowCharts(boolean isShowCharts) {
        this.isShowCharts = isShowCharts;
    }

    public String getTripModelCover() {
        return tripModelCover;
    }

    public void setTripModelCover(String tripModelCover) {
        this.tripModelCover = tripModelCover;
    }

    public String getTripModelCreateBy() {
        return tripModelCreateBy;
    }

    public void setTripModelCreateBy(String tripModelCreateBy) {
        this.tripModelCreateBy = tripModelCreateBy;
    }

    /**
     * visibleFlag, uiVersion, timeRace and teamBuiling are read-only here: they have no setters.
     */
    public int getVisibleFlag() {
        return visibleFlag;
    }

    public int getUiVersion() {
        return uiVersion;
    }

    public boolean isTimeRace() {
        return timeRace;
    }

    public boolean isTeamBuiling() {
        return teamBuiling;
    }

    /**
     * Returns the same value as getFinish. This and the is-prefixed accessors below duplicate the
     * get-prefixed ones for beforeTripTest, canIntoBase, enableStart, isHasMotionTask,
     * miniProgramFlag and isShowCharts.
     */
    public boolean isFinish() {
        return finish;
    }

    public boolean isBeforeTripTest() {
        return beforeTripTest;
    }

    public boolean isCanIntoBase() {
        return canIntoBase;
    }

    public boolean isEnableStart() {
        return enableStart;
    }

    public boolean isHasMotionTask() {
        return isHasMotionTask;
    }

    public boolean isMiniProgramFlag() {
        return miniProgramFlag;
    }

    public boolean isShowCharts() {
        return isShowCharts;
    }

    /**
     * Overload of setIndex(long). An int argument resolves here and widens into the long field, so
     * both overloads store the same value.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public CoverConfig getCoverConfig() {
        return coverConfig;
    }

    /**
     * Never returns null. A missing config is replaced by a new Config and kept in the field, so
     * later changes to it stay with this bean and go into its Parcel JSON.
     */
    public Config getTripConfigBean() {
        if (tripConfigBean == null) {
            tripConfigBean = new Config();
        }
        return tripConfigBean;
    }

    public TeamInfoBean getMyTeam() {
        return myTeam;
    }

    public void setMyTeam(TeamInfoBean myTeam) {
        this.myTeam = myTeam;
    }

    /**
     * Never returns null. The empty list created here is stored, so items added through the
     * returned list stay in the bean.
     */
    public List<TeamInfoBean> getHasTeams() {
        if (hasTeams == null) {
            hasTeams = new ArrayList<>();
        }
        return hasTeams;
    }

    public void setHasTeams(List<TeamInfoBean> hasTeams) {
        this.hasTeams = hasTeams;
    }

    /**
     * Unlike getHasTeams, this returns null when no tasks were set.
     */
    public List<LocationTaskBean> getLocationTasks() {
        return locationTasks;
    }

    public void setLocationTasks(List<LocationTaskBean> locationTasks) {
        this.locationTasks = locationTasks;
    }

    /**
     * 0 in progress, 1 not started, 2 finished.
     */
    public int getLocalTripStatus() {
        // One clock reading serves both checks, so they compare against the same instant.
        Date now = new Date();
        // The finished check runs first: finish true, or an endTime strictly before now, gives 2
        // even if startTime is still in the future. An endTime equal to now is not before now, so
        // it falls through.
        if (finish || (endTime != null && endTime.before(now))) {
            return 2;
        }
        // Example: endTime null and startTime one hour ahead gives 1. A startTime equal to now is
        // not after now, so the trip counts as in progress and returns 0.
        if (startTime != null && startTime.after(now)) {
            return 1;
        }
        // Also reached when both dates are null and finish is false.
        return 0;
    }

    /**
     * Scans the list in order and returns the first task whose id equals the argument, so with
     * duplicate ids the earliest wins. Returns null when locationTasks is null or nothing matches.
     */
    public LocationTaskBean findLocationById(long id) {
        if (locationTasks != null) {
            for (LocationTaskBean locationTask : locationTasks) {
                // The null check comes first because comparing the Long with the long argument
                // unboxes it, which throws for a null id.
                if (locationTask.id != null && locationTask.id == id) {
                    return locationTask;
                }
            }
        }
        return null;
    }

    /**
     * Sets each location's status from the server's statuses (clue locations from clues); a
     * location with no status is unlocked when its precondition is met. Returns the earliest
     * future update date of an unfinished location, or 0.
     */
    public long updateLocationStatus(LongSparseArray<String> statuses, LongSparseArray<String> clues) {
        // 0 doubles as the result for no pending update, so callers cannot tell it from a real
        // time of 0.
        long minUpdatedDate = 0;
        // With no tasks, nothing is updated and 0 is returned without reading statuses or clues.
        // Otherwise both arrays are dereferenced and must be non-null.
        if (locationTasks == null) {
            return minUpdatedDate;
        }
        // Read once, so every task's tripUpdateDate is compared with the same millisecond value.
        long now = System.currentTimeMillis();
        for (LocationTaskBean locationTask : locationTasks) {
            // A task without an id is looked up under key 0.
            long id = locationTask.id == null ? 0 : locationTask.id;
            // The server status wins over the clue entry. Since LongSparseArray.get returns null
            // for a missing key, clues is consulted only when statuses has no value for this id.
            String status = statuses.get(id);
            if (status == null) {
                status = clues.get(id);
            }
            if (status != null) {
                locationTask.setStatus(status);
            } else if (StringUtils.isEmpty(locationTask.preCondition) || CommonUtil.isUnLock(statuses, locationTask.preCondition)) {
                locationTask.setStatus(LocationTaskBean.UNLOCK);
            } else {
                locationTask.setStatus(LocationTaskBean.LOCK);
            }
            // Runs after setStatus, so isFinished sees the status just assigned. Example with now
            // at 1000 and unfinished tasks at 500, 3000 and 2000: 500 is not in the future and is
            // skipped, 3000 becomes the minimum, then 2000 replaces it, so 2000 is returned.
            if (!locationTask.isFinished() && locationTask.tripUpdateDate > now
                    && (minUpdatedDate == 0 || locationTask.tripUpdateDate < minUpdatedDate)) {
                minUpdatedDate = locationTask.tripUpdateDate;
            }
        }
        return minUpdatedDate;
    }

    /**
     * Rebuilds a TripBean from the one JSON string that writeToParcel wrote. Gson creates new
     * nested config, team and location-task objects rather than sharing the sender's.
     */
    public static final Creator<TripBean> CREATOR = new Creator<TripBean>() {
        @Override
        public TripBean createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), TripBean.class);
        }

        @Override
        public TripBean[] newArray(int size) {
            return new TripBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only a string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole bean, including nested lists and a config that getTripConfigBean
        // already created. Gson skips the static constants and CREATOR and omits null fields,
        // which read back as null.
        dest.writeString(new Gson().toJson(this));
    }
}
