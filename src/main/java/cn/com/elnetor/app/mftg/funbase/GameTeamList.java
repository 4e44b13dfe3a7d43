/*
 * Message bean that carries a list of TeamGPSData and answers every MessageBaseBean getter with a
 * fixed value: from type 2, which equals SYSTEM_MESSAGE, never shown outside, trip and message id
 * 0, and null title, text and time.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;
import java.util.List;

/**
 * 游戏队伍列表
 */
public class GameTeamList extends MessageBaseBean {

    private List<TeamGPSData> teams;

    public List<TeamGPSData> getTeams() {
        return teams;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getFromType() {
        return 2;
    }

    @Override
    public boolean getNeedShow() {
        return false;
    }

    @Override
    public long getTripId() {
        return 0;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public Date getCreatetime() {
        return null;
    }

    @Override
    public int getMessageID() {
        return 0;
    }
}
