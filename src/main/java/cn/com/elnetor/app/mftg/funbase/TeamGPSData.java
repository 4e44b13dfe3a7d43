package cn.com.elnetor.app.mftg.funbase;

/**
 * One team entry of the message service's heartbeat reply (GameTeamList); nothing of it is read.
 */
public class TeamGPSData {
}
