/*
 * Holds one team message as Gson reads it and presents it through the MessageBaseBean accessors
 * that message lists use. parser() must run after parsing: it first copies the action from
 * actiondata when the top-level action is absent, then decides needShow, which getNeedShow()
 * returns. createActionBean() builds the same pair locally by giving action and a fresh actiondata
 * the same value. The trip and userInfoBean fields are transient, so Gson neither reads nor writes
 * them.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;
import java.util.List;

/**
 * A team message from the message service (/user/queue/TEAM): invite, join, leave, remove,
 * dismiss, beleader, full, payed, teamupdate, tripfinish, equip ... Field names are the JSON keys.
 */
public class MessageTeamBean extends MessageBaseBean {

    public Long id;
    public long tripid;
    public long teamid;
    public String teamname;
    public Long leaderId;
    public String leadername;
    public String action;
    public long taskid;
    public ActionBean actiondata;
    public String title;
    public String message;
    public Date createtime;
    public boolean isread;
    public boolean needShow;
    public String actionResult;
    // filled in while an invitation is shown
    public transient TripBean trip;
    public transient UserInfoBean userInfoBean;

    /**
     * The nested payload of the message; parser() takes its action only when the outer one is
     * missing.
     */
    public static class ActionBean {
        public String action;
        public long userid;
        public String username;
        public int score;
        public long compoundid;
        public int nums;
        public List<Long> getids;
        public String storyId;
    }

    /**
     * Called after Gson: a message is listed and shown unless it only marks the trip finished.
     */
    public void parser() {
        // The top-level action wins, so {"action":"join","actiondata":{"action":"leave"}} keeps
        // "join".
        if (actiondata != null && action == null) {
            action = actiondata.action;
        }
        // A missing action also hides the message: null gives false, "join" gives true,
        // "tripfinish" gives false.
        needShow = action != null && !"tripfinish".equals(action);
    }

    public void createActionBean(String action) {
        this.action = action;
        // Replaces any existing actiondata, dropping its userid, score, getids and other fields.
        actiondata = new ActionBean();
        actiondata.action = action;
    }

    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive long while the field is a Long, so it autoboxes and cannot clear the id to
     * null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getTripid() {
        return tripid;
    }

    public void setTripid(long tripid) {
        this.tripid = tripid;
    }

    public long getTeamid() {
        return teamid;
    }

    public void setTeamid(long teamid) {
        this.teamid = teamid;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public Long getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(Long leaderId) {
        this.leaderId = leaderId;
    }

    public String getLeadername() {
        return leadername;
    }

    public void setLeadername(String leadername) {
        this.leadername = leadername;
    }

    public long getTaskid() {
        return taskid;
    }

    public String getAction() {
        return action;
    }

    public ActionBean getActiondata() {
        return actiondata;
    }

    public String getActionResult() {
        return actionResult;
    }

    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getFromType() {
        return SYSTEM_MESSAGE;
    }

    @Override
    public boolean getNeedShow() {
        return needShow;
    }

    @Override
    public long getTripId() {
        return tripid;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Date getCreatetime() {
        return createtime;
    }

    @Override
    public int getMessageID() {
        // The same narrowing as the relation message: a null id gives 0, and larger ids keep only
        // their low 32 bits.
        return id == null ? 0 : id.intValue();
    }
}
