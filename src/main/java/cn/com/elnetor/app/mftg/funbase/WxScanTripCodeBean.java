/*
 * Carries what was read from a scanned or linked trip code: the raw text in result, plus the trip,
 * team, sharing user and test flag. Each value stays the string it arrived as, so whoever consumes
 * the event must parse the ids and the flag itself.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * Sticky EventBus event: a trip code to open, from a scanned or linked QR.
 */
public class WxScanTripCodeBean {

    public String result;
    public String tripid;
    public String teamId;
    public String shareuserid;
    public String istest;

    public WxScanTripCodeBean(String result, String tripid, String teamId, String shareuserid, String istest) {
        this.result = result;
        this.tripid = tripid;
        this.teamId = teamId;
        this.shareuserid = shareuserid;
        this.istest = istest;
    }

    public String getResult() {
        return result;
    }

    public String getTripid() {
        return tripid;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getShareuserid() {
        return shareuserid;
    }

    public String getIstest() {
        return istest;
    }
}
