/*
 * Holds one geographic anchor point of a trip together with the tasks under it, and carries it
 * between Android components as a Parcelable. Status strings drive the queries:
 * getAndUpdateTaskesStatus stamps each child TaskBean's status from a map of known statuses and
 * its precondition, getCurrentTask then picks the first unfinished child and marks the anchor
 * FINISH when none remain, and isUnlock, isFinished and isLocationtaskFinish read the anchor's own
 * status. Identity for equals and hashCode is the id alone. writeToParcel and the Parcel
 * constructor share one fixed field order.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationTaskBean implements Parcelable {
    /**
     * Status value that only isLocationtaskFinish recognises; isFinished and isUnlock do not treat
     * it specially.
     */
    public static final String INGORE = "INGORE";

    /**
     * These values are lowercase, matching what setStatusToLower produces, and every status check
     * in this class also ignores case.
     */
    public static final String LOCK = "locked";
    public static final String UNLOCK = "unlock";
    public static final String FINISH = "finish";

    /**
     * Sole key for equals and hashCode; setId accepts both long and Long.
     */
    public Long id;
    public long myTripModelId;
    public String preCondition;
    public String finishCondition;
    public String description;
    public long tripUpdateDate;// 点位更新日期
    public String title;
    public String coverImg;
    public String locationDesc;
    /**
     * Boxed and never set by the long constructor or the Parcel round trip, so it may stay null.
     */
    private Boolean missionEnable;
    public Date createDate;
    public long workRange;// 点位工作范围半径
    public String finishDesc;
    public int seq;// 主持人显示的序号
    private int size;// 锚点显示尺寸
    private String icon;
    public double laititude;
    public double longtitude;
    public int iconShow;
    private int triggerMode; // 触发方式
    private int contentMode;//内容展示方式
    /**
     * Not written to the parcel, so an unparcelled copy has null here.
     */
    private Long localId;
    public Date updateDate;
    /**
     * Compared with the LOCK, UNLOCK, FINISH and INGORE constants; null until set, which isUnlock
     * treats as unlocked and getCurrentTask may overwrite with FINISH.
     */
    private String status;// Task任务状态
    public TaskBean preconditionTask;// 前置条件
    /**
     * Mutated in place by getAndUpdateTaskesStatus and read by getCurrentTask; it is not part of
     * the parcel, so it is null after unparcelling.
     */
    public List<TaskBean> hasTasks;// 该地理锚点下所有的任务
    /**
     * Defaults to true; a null set through the Boolean setter still reads as true in both getters
     * and is written to the parcel as true.
     */
    private Boolean anchorCenter = true;//设置是否站点中心点显示
    private double vLatitude; //中心点的假点 维度
    private double vLongitude; //中心点的假点 经度
    private boolean isGps; //GPS模式时，可以绑定该任务
    private boolean isUnbind; //锚点与模型进行绑定
    private int showFinishedIcon;// 是否显示完成图标
    private int traceStartTime;
    private int safetyZone;//沉浸空间安全区域

    public LocationTaskBean(long id) {
        this.id = id;
    }

    public LocationTaskBean() {
    }

    /**
     * Sets every field except createDate, status, missionEnable and hasTasks, which keep their
     * defaults (null), so a bean built here reads as unlocked by isUnlock until a status is
     * assigned.
     */
    public LocationTaskBean(String coverImg, Long localId, Long id, long myTripModelId, String preCondition, String finishCondition, String description, TaskBean preconditionTask, String locationDesc, String title, Date updateDate, long tripUpdateDate, double laititude, double longtitude, long workRange, String finishDesc, String icon, int size, Boolean anchorCenter, int seq, double vLatitude, double vLongitude, boolean isGps, boolean isUnbind, int triggerMode, int contentMode, int iconShow, int showFinishedIcon, int traceStartTime, int safetyZone) {
        this.coverImg = coverImg;
        this.localId = localId;
        this.id = id;
        this.myTripModelId = myTripModelId;
        this.preCondition = preCondition;
        this.finishCondition = finishCondition;
        this.description = description;
        this.preconditionTask = preconditionTask;
        this.locationDesc = locationDesc;
        this.title = title;
        this.updateDate = updateDate;
        this.tripUpdateDate = tripUpdateDate;
        this.laititude = laititude;
        this.longtitude = longtitude;
        this.workRange = workRange;
        this.finishDesc = finishDesc;
        this.icon = icon;
        this.size = size;
        this.anchorCenter = anchorCenter;
        this.seq = seq;
        this.vLatitude = vLatitude;
        this.vLongitude = vLongitude;
        this.isGps = isGps;
        this.isUnbind = isUnbind;
        this.triggerMode = triggerMode;
        this.contentMode = contentMode;
        this.iconShow = iconShow;
        this.showFinishedIcon = showFinishedIcon;
        this.traceStartTime = traceStartTime;
        this.safetyZone = safetyZone;
    }

    @Override
    public boolean equals(Object obj) {
        // Two beans are equal when their ids match, whatever their other fields hold; any other
        // kind of object falls to Object.equals, which is identity.
        if (obj instanceof LocationTaskBean) {
            LocationTaskBean n = (LocationTaskBean) obj;
            return id.equals(n.id);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id falls back to the
        // identity hash.
        return id != null ? id.hashCode() : super.hashCode();
    }

    public int getTraceStartTime() {
        return traceStartTime;
    }

    public void setTraceStartTime(int traceStartTime) {
        this.traceStartTime = traceStartTime;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getAnchorCenter() {
        return (anchorCenter == null) ? true : anchorCenter;
    }

    public boolean isAnchorCenter() {
        return (anchorCenter == null) ? true : anchorCenter;
    }

    public void setAnchorCenter(boolean anchorCenter) {
        this.anchorCenter = anchorCenter;
    }

    public int getShowFinishedIcon() {
        return showFinishedIcon;
    }

    public void setShowFinishedIcon(int showFinishedIcon) {
        this.showFinishedIcon = showFinishedIcon;
    }

    /**
     * Any nonzero showFinishedIcon counts as true, e.g. 2 gives true and 0 gives false.
     */
    public boolean showFinishedIcon() {
        return this.showFinishedIcon != 0;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Sets the status of every child task and returns a new list of those that are stored or
     * unlocked: a task whose id is a key in sparseArray takes the stored status, one with an empty
     * precondition or one CommonUtil.isUnLock accepts becomes UNLOCK, and all others become LOCK
     * and are left out. For example, with sparseArray {5: finish} and tasks 5, 6 (no precondition)
     * and 7 (precondition unmet), it returns [5, 6] and task 7 is marked locked.
     */
    public List<TaskBean> getAndUpdateTaskesStatus(LongSparseArray<String> sparseArray) {
        // A null or empty list is returned as is, so callers may get null back rather than a new
        // empty list.
        if (hasTasks == null || hasTasks.size() == 0) return hasTasks;
        List<TaskBean> unLockTasks = new ArrayList<>();
        for (TaskBean task : hasTasks) {
            // A stored status wins over the precondition check, so a task already in the map is
            // kept even if its precondition would now fail.
            if (sparseArray.indexOfKey(task.getId()) >= 0) {
                task.setStatus(sparseArray.get(task.getId()));
                unLockTasks.add(task);
            } else if (StringUtils.isEmpty(task.preCondition) || CommonUtil.isUnLock(sparseArray, task.preCondition)) {//解锁条件为空或已满足
                task.setStatus(UNLOCK);
                unLockTasks.add(task);
            } else {
                task.setStatus(LOCK);
            }
        }
        return unLockTasks;
    }


    /**
     * Walks hasTasks in order and returns the first task whose status is not finish in any letter
     * case, a null status included; if none qualifies, an empty list included, the anchor's own
     * status becomes FINISH and null is returned. It reads whatever statuses the children hold,
     * such as those getAndUpdateTaskesStatus stamped.
     */
    public TaskBean getCurrentTask() {
        for (TaskBean taskBean : hasTasks) {
            if (!FINISH.equalsIgnoreCase(taskBean.getStatus())) {
                return taskBean;
            }
        }
        status = FINISH;
        return null;
    }

    public int getContentMode() {
        return contentMode;
    }

    public void setContentMode(int contentMode) {
        this.contentMode = contentMode;
    }

    public int getSafetyZone() {
        return safetyZone;
    }

    public void setSafetyZone(int safetyZone) {
        this.safetyZone = safetyZone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Leaves a null or empty status unchanged; otherwise e.g. FINISH becomes finish, matching the
     * constants.
     */
    public void setStatusToLower() {
        if (!StringUtils.isEmpty(status)) this.status = this.status.toLowerCase();
    }

    public long getMyTripModelId() {
        return myTripModelId;
    }

    public void setMyTripModelId(long myTripModelId) {
        this.myTripModelId = myTripModelId;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }


    public String getFinishCondition() {
        return finishCondition;
    }

    public void setFinishCondition(String finishCondition) {
        this.finishCondition = finishCondition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TaskBean getPreconditionTask() {
        return this.preconditionTask;
    }

    public void setPreconditionTask(TaskBean value) {
        this.preconditionTask = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }


    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public long getTripUpdateDate() {
        return tripUpdateDate;
    }

    public void setTripUpdateDate(long tripUpdateDate) {
        this.tripUpdateDate = tripUpdateDate;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public double getLaititude() {
        return laititude;
    }

    public void setLaititude(double laititude) {
        this.laititude = laititude;
    }

    public long getWorkRange() {
        return workRange;
    }

    public void setWorkRange(long workRange) {
        this.workRange = workRange;
    }

    public String getFinishDesc() {
        return finishDesc;
    }

    public void setFinishDesc(String finishDesc) {
        this.finishDesc = finishDesc;
    }

    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getVLatitude() {
        return vLatitude;
    }

    public void setVLatitude(double vLatitude) {
        this.vLatitude = vLatitude;
    }

    public double getVLongitude() {
        return vLongitude;
    }

    public void setVLongitude(double vLongitude) {
        this.vLongitude = vLongitude;
    }

    public boolean getIsGps() {
        return isGps;
    }

    public boolean isGps() {
        return isGps;
    }

    public void setIsGps(boolean isGps) {
        this.isGps = isGps;
    }

    public void setGps(boolean isGps) {
        this.isGps = isGps;
    }

    public boolean getIsUnbind() {
        return this.isUnbind;
    }

    public void setIsUnbind(boolean isUnbind) {
        this.isUnbind = isUnbind;
    }

    public int getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(int triggerMode) {
        this.triggerMode = triggerMode;
    }

    public int getIconShow() {
        return iconShow;
    }

    public void setIconShow(int iconShow) {
        this.iconShow = iconShow;
    }

    /**
     * Any nonzero iconShow gives true, e.g. 1 gives true and 0 gives false.
     */
    public boolean iconShow() {
        return iconShow != 0;
    }

    public void setAnchorCenter(Boolean anchorCenter) {
        this.anchorCenter = anchorCenter;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isUnbind() {
        return isUnbind;
    }

    public void setUnbind(boolean unbind) {
        isUnbind = unbind;
    }

    public Boolean isMissionEnable() {
        return missionEnable;
    }

    public boolean getMissionEnable() {
        return missionEnable;
    }

    public void setMissionEnable(Boolean missionEnable) {
        this.missionEnable = missionEnable;
    }

    /**
     * True for finish or INGORE in any letter case; a null status gives false.
     */
    public boolean isLocationtaskFinish() {
        if (FINISH.equalsIgnoreCase(status) ||
                INGORE.equalsIgnoreCase(status)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isLocationtaskFinish, an INGORE status gives false here.
     */
    public boolean isFinished() {
        if (FINISH.equalsIgnoreCase(status)) {
            return true;
        }
        return false;
    }

    /**
     * Only two cases report locked: status LOCK, or status UNLOCK while preconditionTask exists
     * and its needAnswer() is true. Any other status, including null, FINISH or INGORE, reports
     * unlocked; e.g. status unlock with no preconditionTask gives true.
     */
    public boolean isUnlock() {
        if (LOCK.equalsIgnoreCase((status))) {
            return false;
        } else if (UNLOCK.equalsIgnoreCase(status)) {//当状态为解锁并且当前的任务需要输入进口令处理的话
            if (preconditionTask != null && //认为还是没有解锁
                    preconditionTask.needAnswer()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one needs the same change in the other, or every later value is read from the wrong slot.
     */
    protected LocationTaskBean(Parcel in) {
        coverImg = in.readString();
        long tmpCreateDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        createDate = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);
        status = in.readString();
        // id always comes back as a non-null Long; localId, missionEnable and hasTasks are not in
        // the parcel and stay null.
        id = in.readLong();
        myTripModelId = in.readLong();
        preCondition = in.readString();
        finishCondition = in.readString();
        description = in.readString();
        // Uses TaskBean's class loader so the nested Parcelable can be recreated.
        preconditionTask = in.readParcelable(TaskBean.class.getClassLoader());
        locationDesc = in.readString();
        title = in.readString();
        long tmpUpdateDate = in.readLong();
        updateDate = tmpUpdateDate == -1 ? null : new Date(tmpUpdateDate);
        tripUpdateDate = in.readLong();
        laititude = in.readDouble();
        longtitude = in.readDouble();
        workRange = in.readLong();
        finishDesc = in.readString();
        seq = in.readInt();
        icon = in.readString();
        size = in.readInt();
        // Booleans travel as one byte, nonzero meaning true.
        anchorCenter = in.readByte() != 0;
        vLatitude = in.readDouble();
        vLongitude = in.readDouble();
        isGps = in.readByte() != 0;
        isUnbind = in.readByte() != 0;
        triggerMode = in.readInt();
        contentMode = in.readInt();
        iconShow = in.readInt();
        showFinishedIcon = in.readInt();
        traceStartTime = in.readInt();
        safetyZone = in.readInt();
    }

    /**
     * Lets Android rebuild beans, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<LocationTaskBean> CREATOR = new Creator<LocationTaskBean>() {
        @Override
        public LocationTaskBean createFromParcel(Parcel in) {
            return new LocationTaskBean(in);
        }

        @Override
        public LocationTaskBean[] newArray(int size) {
            return new LocationTaskBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverImg);
        // A null date is written as -1 so the reader can restore null.
        dest.writeLong(createDate != null ? createDate.getTime() : -1);
        dest.writeString(status);
        // Unboxes id, so the bean needs an id before it is parcelled.
        dest.writeLong(id);
        dest.writeLong(myTripModelId);
        dest.writeString(preCondition);
        dest.writeString(finishCondition);
        dest.writeString(description);
        dest.writeParcelable(preconditionTask, flags);
        dest.writeString(locationDesc);
        dest.writeString(title);
        dest.writeLong(updateDate != null ? updateDate.getTime() : -1);
        dest.writeLong(tripUpdateDate);
        dest.writeDouble(laititude);
        dest.writeDouble(longtitude);
        dest.writeLong(workRange);
        dest.writeString(finishDesc);
        dest.writeInt(seq);
        dest.writeString(icon);
        dest.writeInt(size);
        // Goes through getAnchorCenter, so a null anchorCenter is written as 1 (true).
        dest.writeByte((byte) (getAnchorCenter() ? 1 : 0));
        dest.writeDouble(vLatitude);
        dest.writeDouble(vLongitude);
        dest.writeByte((byte) (isGps ? 1 : 0));
        dest.writeByte((byte) (isUnbind ? 1 : 0));
        dest.writeInt(triggerMode);
        dest.writeInt(contentMode);
        dest.writeInt(iconShow);
        dest.writeInt(showFinishedIcon);
        dest.writeInt(traceStartTime);
        dest.writeInt(safetyZone);
    }

}
