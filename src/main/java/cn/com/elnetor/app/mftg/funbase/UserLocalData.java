/*
 * A teammate's task answer as carried by the message service and stored per trip, adapted to
 * MessageBaseBean so that code handling base messages can show it too. The overrides map it onto
 * that contract: title and message text are both the task title, the message id is the base task
 * id, the origin is OHTER_MESSAGE, it is always shown and it has no creation time. Everything else
 * is plain getters and setters over the JSON fields.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;

/**
 * A teammate's task answer from the message service (/user/queue/TASK), kept per trip (table USER_LOCAL_DATA). Field names are the JSON keys.
 */
public class UserLocalData extends MessageBaseBean {

    /**
     * Boxed so the value can be absent; getTripId turns a null here into 0.
     */
    public Long tripid;
    public long locationtaskid;
    public long basetaskid;
    public String answeruser;
    public int score;
    public String action;
    public long teamid;
    public boolean isTripOver;
    public String storyId;
    public String type;
    public boolean hasStory;
    public String taskResult;
    public String tasktitle;
    public String avater;
    public boolean isclue;

    public UserLocalData() {
    }

    /**
     * Sets every field except tasktitle, avater and isclue, which stay null, null and false.
     * Because getTitle and getMessage both return tasktitle, an object built this way gives null
     * for both until that public field is assigned directly, as it has no setter.
     */
    public UserLocalData(Long tripid, long locationtaskid, long basetaskid, String answeruser, int score, String action, long teamid, boolean isTripOver, String storyId, String type, boolean hasStory, String taskResult) {
        this.tripid = tripid;
        this.locationtaskid = locationtaskid;
        this.basetaskid = basetaskid;
        this.answeruser = answeruser;
        this.score = score;
        this.action = action;
        this.teamid = teamid;
        this.isTripOver = isTripOver;
        this.storyId = storyId;
        this.type = type;
        this.hasStory = hasStory;
        this.taskResult = taskResult;
    }

    @Override
    public String getTitle() {
        return tasktitle;
    }
    
    @Override
    public int getFromType() {
        return OHTER_MESSAGE;
    }
    
    @Override
    public boolean getNeedShow() {
        return true;
    }
    
    @Override
    public long getTripId() {
        // Unboxing a null tripid would throw, hence the check. For example, a record with no trip
        // id reports trip 0.
        return tripid == null ? 0 : tripid;
    }
    
    @Override
    public String getMessage() {
        return tasktitle;
    }
    
    @Override
    public Date getCreatetime() {
        // Callers must handle null here, because this message carries no timestamp.
        return null;
    }
    
    @Override
    public int getMessageID() {
        // The narrowing cast keeps only the low 32 bits. Ids up to Integer.MAX_VALUE pass through
        // unchanged, while 2147483648 becomes -2147483648.
        return (int) basetaskid;
    }

    public Long getTripid() {
        return tripid;
    }

    public void setTripid(Long tripid) {
        this.tripid = tripid;
    }

    public long getLocationtaskid() {
        return locationtaskid;
    }

    public void setLocationtaskid(long locationtaskid) {
        this.locationtaskid = locationtaskid;
    }

    public long getBasetaskid() {
        return basetaskid;
    }

    public void setBasetaskid(long basetaskid) {
        this.basetaskid = basetaskid;
    }

    public String getAnsweruser() {
        return answeruser;
    }

    public void setAnsweruser(String answeruser) {
        this.answeruser = answeruser;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getTeamid() {
        return teamid;
    }

    public void setTeamid(long teamid) {
        this.teamid = teamid;
    }

    public boolean getIsTripOver() {
        return isTripOver;
    }

    public void setIsTripOver(boolean isTripOver) {
        this.isTripOver = isTripOver;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getHasStory() {
        return hasStory;
    }

    public void setHasStory(boolean hasStory) {
        this.hasStory = hasStory;
    }

    public String getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(String taskResult) {
        this.taskResult = taskResult;
    }

    public String getTasktitle() {
        return tasktitle;
    }

    public String getAvater() {
        return avater;
    }

    public boolean getIsclue() {
        return isclue;
    }
}
