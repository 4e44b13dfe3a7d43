/*
 * Sends the game's mobile API requests and routes their replies, all through one shared instance.
 * Each public wrapper builds a path or full URL, an optional body and headers, then calls
 * performRequest (directly or via sendRequest), which adds shared headers, dispatches the request
 * under the current action id, stores the callback under that id and arms a 15-second timeout.
 * onResponse and onError strip the base URL to recover the path and run the login chain
 * (easyLogin, testLogin, account, user-client-infos) as follow-up requests carrying the same
 * callback. They then pass the result to the stored callback and remove it.
 */
package app.constants;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.HelpPreferences;
import cn.com.elnetor.app.mftg.util.LocaleHelper;
import cn.com.elnetor.app.mftg.util.TokenUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import store.BundleStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.blankj.utilcode.util.AppUtils;

/**
 * Registered as the response listener on every dispatch, so the manager in
 * com.android.volley.manager calls back onStart, onResponse and onError on this one instance. It
 * passes back the action id that performRequest supplied, which is the only link between a reply
 * and its callback.
 */
public class HttpRequestHelper implements com.android.volley.manager.HttpRequestHelper.ResponseCallback {
    /**
     * Source of action ids. performRequest sends each request under the counter's current value
     * and only then increments it, so ids start at 0 and the first request and the offline return
     * value share the value 0.
     */
    private static AtomicInteger actionIdCounter = new AtomicInteger(0);
    /**
     * Eagerly created, so the constructor and the static block below run when the class is loaded.
     */
    private static HttpRequestHelper instance = new HttpRequestHelper();
    /**
     * Relative paths are appended to this prefix with no separator, so it has to end with "/".
     * onResponse and onError remove it from reply URLs to get back the relative path that the
     * branches there test.
     */
    public static String baseUrl = "https://v3.gameserver.example/";   //服务器地址前缀
    /**
     * Replaced at runtime by the ossUrl field of any simpleTripDetail reply handled in onResponse.
     */
    public static String imageBaseUrl = "https://image.gameserver.example";
    /**
     * Full URL used by saveAsideInfoLog; onError shows no toast for URLs that start with it.
     */
    public static String userAsideLogUrl = "https://logs.gameserver.example/api/mobile/saveUserAsideinfoLog";

    /**
     * performRequest checks for this prefix when no network is available, so location uploads get
     * onBadNetwork instead of onRequest.
     */
    public static String setLocationUrl = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
    public static String teamLocationsUrl = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
    /**
     * In every branch of the static block, and in the defaults, each backup URL holds the same
     * value as its primary counterpart.
     */
    public static String setLocationBackupUrl = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
    public static String teamLocationsBackupUrl = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
    /**
     * errorLogPath and unityErrorLogPath are relative and go through baseUrl. saveErrorLog
     * URL-encodes its message, while saveUnityErrorLog appends it as given.
     */
    public static String errorLogPath = "api/mobile/saveMobileErrorLog/android";
    public static String unityErrorLogPath = "api/mobile/saveMobileErrorLog/android_unity";
    /**
     * Both are full URLs, so performRequest's GET branch sends them without adding baseUrl.
     */
    public static String teamTrackUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneusertrack", teamDistanceUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneuserdistance";
    /**
     * These three relative paths are joined with "/"-separated ids by getTraceFinishTripTeam,
     * getTraceTeamInfo and finishStealth.
     */
    public static String traceFinishTripTeamPath = "api/mobile/manyFugitives/trace-finish-trip-team";
    public static String traceTeamInfoPath = "api/mobile/getTraceTeamInfo";
    public static String finishStealthPath = "api/mobile/manyFugitives/finish-stealth";

    static {
        // Runs once, when the class is loaded, so a later change to this preference takes effect
        // only in a new process. The preference store therefore has to be usable by the time this
        // class is first touched. Any value other than "1", "2" or "3", null included, keeps the
        // field defaults.
        String customSttingServer = HelpPreferences.getInstance().getString("CUSTOMSERVERTYPE");
        // Option "1" assigns the same values as the field defaults, so it behaves like having no
        // preference set.
        if ("1".equals(customSttingServer)) {
            baseUrl = "https://v3.gameserver.example/";
            userAsideLogUrl = "https://logs.gameserver.example/api/mobile/saveUserAsideinfoLog";
            setLocationUrl = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
            teamLocationsUrl = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
            setLocationBackupUrl = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
            teamLocationsBackupUrl = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
            teamTrackUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneusertrack";
            teamDistanceUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneuserdistance";
        } else if ("2".equals(customSttingServer)) {
            // Option "2" moves baseUrl, the aside log and every location URL to the alternate
            // hosts.
            baseUrl = "https://deve.gameserver.example/";
            userAsideLogUrl = "https://logsdev.gameserver.example/api/mobile/saveUserAsideinfoLog";
            setLocationUrl = "https://test1.gameserver.example/gaodeapi/setuserlocation";
            teamLocationsUrl = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
            setLocationBackupUrl = "https://test1.gameserver.example/gaodeapi/setuserlocation";
            teamLocationsBackupUrl = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
            teamTrackUrl = "https://test1.gameserver.example/gaodeapi/getteamoneusertrack";
            teamDistanceUrl = "https://test1.gameserver.example/gaodeapi/getteamoneuserdistance";
        } else if ("3".equals(customSttingServer)) {
            // Option "3" takes baseUrl from the stored CUSTOMSERVER string and keeps the alternate
            // log and location hosts. That string must end with "/" for path joining, and
            // requestByUrl strips exactly its length.
            baseUrl = HelpPreferences.getInstance().getString("CUSTOMSERVER");
            userAsideLogUrl = "https://logsdev.gameserver.example/api/mobile/saveUserAsideinfoLog";
            setLocationUrl = "https://test1.gameserver.example/gaodeapi/setuserlocation";
            teamLocationsUrl = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
            setLocationBackupUrl = "https://test1.gameserver.example/gaodeapi/setuserlocation";
            teamLocationsBackupUrl = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
            teamTrackUrl = "https://test1.gameserver.example/gaodeapi/getteamoneusertrack";
            teamDistanceUrl = "https://test1.gameserver.example/gaodeapi/getteamoneuserdistance";
        }
    }

    /**
     * Set through setReloginHandler. onResponse calls requestRelogin on it only when a reply says
     * the user is not logged in; while it is null, that reply is just passed on.
     */
    private LoginSession session;
    /**
     * The last* fields hold the most recent request other than account, user-client-infos and
     * syncCheck. onResponse resends them when the account step of the login chain finishes with no
     * callback. The -1 default falls into performRequest's GET branch.
     */
    private int lastRequestType = -1;   //上次请求的type
    private String lastPath = null;
    private Object lastBody = null;
    private Map<String, String> lastHeaders = null;
    /**
     * Filled by easyLogin and read by the easyLogin and retryLogin steps. They are written to
     * preferences and set back to null only when the chain ends with a callback and both are
     * non-empty.
     */
    private String account, password;
    private ApiCallback lastCallback = null;
    /**
     * Maps an action id to its pending callback. An entry is removed when a reply or error is
     * delivered for it. An entry still present after 15 seconds triggers onBadNetwork but stays in
     * the map.
     */
    private Map<Integer, ApiCallback> callbacks;
    /**
     * Optional per-action prefix that onResponse and onError strip instead of baseUrl. When the
     * action has no entry, they fall back to the static baseUrl.
     */
    private Map<Integer, String> actionPaths = new HashMap<Integer, String>();

    private HttpRequestHelper() {
        callbacks = new HashMap<Integer, ApiCallback>();
    }

    /**
     * Checks for overflow only here: once the counter has reached Integer.MAX_VALUE, it is reset
     * to 0 on the next access, so incrementAndGet does not produce negative ids.
     */
    public static HttpRequestHelper getInstance() {
        if (actionIdCounter.get() == Integer.MAX_VALUE) {
            actionIdCounter.set(0);
        }
        return instance;
    }

    /**
     * performRequest discards the returned value; it only needs the increment so the next request
     * gets a new id.
     */
    private synchronized int nextActionId() {
        int id = actionIdCounter.incrementAndGet();
        return id;
    }

    /**
     * Continues the one-key login for validType 2.
     * This method is executed in a separate thread.
     */
    private void retryLogin(JSONObject loginResult, Map<String, String> headers,
                            ApiCallback callback, String[] errMsg, String path, int action) {
        // Runs on the thread started by onResponse for validType 2. loginResult is the parsed
        // easyLogin reply, and errMsg is a one-element array so the lambdas below can read the
        // message this method may fill in.
        String access_token = loginResult.optString("access_token");
        // Checks the server token against the verify code that easyLogin stored in password. On
        // success, a new token is derived from that code and a fresh salt and is sent to testLogin
        // instead of the server's token.
        if (TokenUtil.isValid(password, access_token)) {
            String key = TokenUtil.getSalt();
            access_token = TokenUtil.generateToken(password, key);

            JSONObject params = new JSONObject();
            try {
                params.put("login", this.account);
                params.put("access_token", access_token);
                // Stores a cookie from the easyLogin reply first, so the testLogin request below
                // carries the session that issued the token.
                String cookie = headers.get("Set-Cookie");
                if (cookie != null) {
                    CommonUtil.setCookie(cookie);
                }

                // Sent on the main looper because this method runs on a worker thread, and
                // performRequest creates Handlers and updates the callbacks map.
                new Handler(Looper.getMainLooper()).post(() -> testLogin(params, callback));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns so that a valid token never reaches the error path below.
            return;
        }
        // If there is no callback, a failed check ends silently. Otherwise the server message is
        // kept, or a localized "password error" replaces it when the message is empty.
        if (callback != null) {
            if (StringUtils.isEmpty(errMsg[0])) {
                errMsg[0] = ("zh_Simp"
                        .equalsIgnoreCase(LocaleHelper.getLocaleCode()) ? "密码错误"
                        : "Password error");
            }
            // Posted to the main looper so the callback's onError runs on the UI thread, as in the
            // synchronous branches of onResponse.
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(errMsg[0], path, action));
        }
    }

    /**
     * 获取阿里云STS授权
     */
    public int requestAliyunSts(String oriUrl, ApiCallback callback) {
        // The URL is appended as a query value without encoding, so any "&" or "?" in it changes
        // how the server splits the parameters. The request is a GET with needLogin false.
        String path = "api/mobile/getAliyunStsAuth?ossUrl=" + oriUrl;
        return sendRequestNoHeaders(0, path, null,
                callback);

    }

    /**
     * 锁定追踪者
     */
    public int lockTrackerTrace(long tripId, long teamId, long myUserId, ApiCallback onTraceCallback) {
        // The path order is team, trip, user, the reverse of the trip-then-team order that many
        // other endpoints use.
        String path = "api/mobile/manyFugitives/trace-lock-tracker/" + teamId + "/" + tripId + "/" + myUserId;
        return performRequest(1, path, null, null, true, onTraceCallback);
    }

    /**
     * 更换任务道具
     */
    public int changeStoryEquip(long oriTripId, long oriTeamId, long myId, long ltid, long id, String storyUrl, String productId, String equip, int needNum, int crtNum, ApiCallback callback) {

        // All values go into the query string unencoded, so String ids must not contain "&", "="
        // or "#".
        String url = "api/mobile/story/changeEquip?tripId=" + oriTripId
                + "&teamId=" + oriTeamId
                + "&tmId=" + myId
                + "&ltId=" + ltid
                + "&taskId=" + id
                + "&storyId=" + storyUrl
                + "&sid=" + productId
                + "&equipId=" + equip
                + "&nums=" + needNum
                + "&chance=" + crtNum;

        return performRequest(1, url, null, null, true, callback);
    }

    /**
     * The refresh flag is passed as needLogin, which performRequest only reports to the callback's
     * onRequest; it does not change the request.
     */
    public int getUserTrips(boolean refresh, ApiCallback callback) {
        return performRequest(1, "api/mobile/trips/user-trip/all", null, null, refresh, callback);
    }

    public int getTraceMine(TripBean myTrip, TeamInfoBean myTeam, String oldServerPoint, double lat, double lon, String mIp, ApiCallback myCallback) {
        // oldServerPoint is a path segment, while mIp is sent as the serverPoint query value.
        // Doubles are concatenated with Double.toString, so a value such as 0.0001 becomes
        // "1.0E-4".
        String url = "api/mobile/manyFugitives/trace-mine/" + myTeam.getId() + "/" + myTrip.getId() + "/" + oldServerPoint + "?lat=" + lat + "&lon=" + lon + "&serverPoint=" + mIp;
        return performRequest(1, url, null, null, true, myCallback);
    }

    /**
     * 更换任务评分
     */
    public int changeStoryScore(long oriTripId, long oriTeamId, long myUserId, long taskId, long oriTaskId, String storyId, String visibleId, int num, ApiCallback callback) {

        // Same query layout as changeStoryEquip, with score in place of equipment, count and
        // chance.
        String url = "api/mobile/story/changeScore?tripId=" + oriTripId
                + "&teamId=" + oriTeamId
                + "&tmId=" + myUserId
                + "&ltId=" + taskId
                + "&taskId=" + oriTaskId
                + "&storyId=" + storyId
                + "&sid=" + visibleId
                + "&score=" + num;

        return performRequest(1, url, null, null, true, callback);
    }


    public int getBaseTasksListAndStatus(TripBean trip, long lastUserId, TeamInfoBean team, long userId, boolean refresh, ApiCallback callback) {
        // Sends userId in the request header named updateTime, not in the URL. The "?n=1" suffix
        // is fixed.
        Map<String, String> tempHeads = new HashMap<String, String>();
        tempHeads.put("updateTime", userId + "");
        String path = "api/mobile/base-tasks/listAndStatus/" + trip.getId() + "/" + lastUserId + "/" + team.getId() + "?n=1";
        return performRequest(0,
                path, null,
                tempHeads, refresh, callback);
    }


    /**
     * 维修设备
     */
    public int repairTraceEquip(TripBean trip, TeamInfoBean team, String
            equipId, ApiCallback callback) {
        // The body is a JSON string, so these headers are given here; performRequest adds the
        // shared headers to this same map.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        JSONObject requestData = new JSONObject();
        // If put throws, the exception is only printed and the request still goes out with an
        // empty object.
        try {
            requestData.put("equipId", equipId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The manyFugitives path variant. repairTraceEquipDirect sends the same body to the path
        // without that segment.
        return performRequest(1,
                "api/mobile/manyFugitives/trace-repair/" + team.getId() + "/" + trip.getId(),
                requestData.toString(), headers, true,
                callback);

    }

    /**
     * 完成剧情任务地点任务
     */
    public int finishStoryLocationTask(long oriTripId, long oriTeamId, long oriUserId, long taskId, long oriTaskId, String storyId, String visibleId, long id, ApiCallback callback) {
        // Same query layout as changeStoryScore, with finishLtId naming the location task being
        // completed.
        String url = "api/mobile/story/finishLocationTask?tripId=" + oriTripId
                + "&teamId=" + oriTeamId
                + "&tmId=" + oriUserId
                + "&ltId=" + taskId
                + "&taskId=" + oriTaskId
                + "&storyId=" + storyId
                + "&sid=" + visibleId
                + "&finishLtId=" + id;

        return performRequest(1, url, null, null, true, callback);
    }

    /**
     * 同步团队任务进度
     */
    public int syncTeamTaskProgresses(TripBean trip, TeamInfoBean team, boolean
            needLogin, ApiCallback callback) {
        // Body fields mirror the trip and team ids. The caller's needLogin flag is only passed
        // through to onRequest.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("tripId", trip.getId());
            jsonParams.put("teamId", team.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return performRequest(1,
                "api/mobile/team-task-progresses/sync",
                jsonParams.toString(), headers, needLogin, callback);
    }

    /**
     * 选择角色 加入追逐比赛
     */
    public int selectTraceTypeJoin(long tripId, long teamId, int type, int playmodel, String tag, String iconUrl, String ibeacon, ApiCallback callback) {
        // sendRequest is used, so onRequest reports needLogin as false.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("type", type);
            jsonParams.put("name", tag);
            jsonParams.put("teamType", playmodel);
            jsonParams.put("image", iconUrl);
            jsonParams.put("ibeacon", ibeacon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendRequest(1,
                "api/mobile/manyFugitives/trace-select-type-join/" + teamId
                        + "/" + tripId, jsonParams.toString(), headers, callback);
    }

    /**
     * 结束剧情行程
     */
    public int finishStoryTrip(long oriTripId, long oriTeamId, long oriUserId, long taskId, long oriTaskId, String storyId, String visibleId, ApiCallback callback) {
        // Ends the story trip through POST with the same query fields as the other story calls,
        // minus the extra value.
        String url = "api/mobile/story/finishTrip?tripId=" + oriTripId
                + "&teamId=" + oriTeamId
                + "&tmId=" + oriUserId
                + "&ltId=" + taskId
                + "&taskId=" + oriTaskId
                + "&storyId=" + storyId
                + "&sid=" + visibleId;

        return performRequest(1, url, null, null, true, callback);
    }

    public int getTeamOneUserDistance(long tripId, long userId, long teamId, ApiCallback callback) {
        // Full URL through the distance host chosen at class load, sent as a GET without baseUrl.
        String path = teamDistanceUrl + "?tripid=" + tripId + "&userid=" + userId
                + "&teamid=" + teamId;
        return performRequest(0,
                path, null, null, true, callback);
    }

    /**
     * 开始追踪
     */
    public int beginTrace(TripBean myTrip, ApiCallback callback) {
        // POST with a null body; the manyFugitives counterpart of beginTraceLegacy.
        String path = "api/mobile/manyFugitives/trace-begin/" + myTrip.getId();
        return sendRequestNoHeaders(1, path, null, callback);
    }

    /**
     * 获取技能徽章
     */
    public int getStoryBadgesSkill(long tripId, long teamId, long userId, long taskId, long oriTaskId, String storyId, String visibleId, String badgeSkillId, String questItemId, ApiCallback callback) {
        // questItemId is sent under the query name img.
        String url = "api/mobile/story/getBadgesSkill?tripId=" + tripId
                + "&teamId=" + teamId
                + "&tmId=" + userId
                + "&ltId=" + taskId
                + "&taskId=" + oriTaskId
                + "&storyId=" + storyId
                + "&sid=" + visibleId
                + "&badgeSkillId=" + badgeSkillId
                + "&img=" + questItemId;
        return performRequest(1, url, null, null, true, callback);
    }

    /**
     * 行程结束排名
     */
    public int getTripFinishRank(TripBean myTrip, TeamInfoBean myTeam, ApiCallback callback) {
        // GET; the path ends with the literal "new" before the trip and team ids.
        String url = "api/mobile/trips/finish/rank/new/" + myTrip.getId() + "/" + myTeam.getId();
        return performRequest(0, url, null, null, true, callback);
    }

    /**
     * 记录追逐战进入点
     */
    public int startTraceGoIn(long tripId, long teamId, ApiCallback callback) {
        // POST with no body or headers; traceStartGoInPost posts to the same endpoint without the
        // manyFugitives segment.
        return sendRequest(1, "api/mobile/manyFugitives/traceStartGoIn/" + tripId + "/" + teamId, null, null, callback);
    }

    /**
     * feed back
     */
    public int commitFeedback(String name, String phone, String
            comments, JSONArray imgs, ApiCallback callback) {
        // imgs is stored as a nested JSON array, so toString below serializes it inline within the
        // body.
        JSONObject feedbackMsg = new JSONObject();
        try {
            feedbackMsg.put("name", name);
            feedbackMsg.put("phone", phone);
            feedbackMsg.put("comments", comments);
            feedbackMsg.put("imgs", imgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        return sendRequest(1, "api/mobile/feedbacks/commit-new", feedbackMsg.toString(), headers, callback);
    }


    /**
     * A POST with no body; the JSON headers are sent anyway.
     */
    public int getImageCode(ApiCallback callback) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        return sendRequest(1, "api/mobile/getImageCode", null, headers, callback);
    }

    /**
     * 获取队伍状态
     */
    public int getTraceTeamStatus(long tripId, long teamId, ApiCallback callback) {

        // Team id comes before trip id in this path, unlike getTeamTripSummary's trip-after-team
        // order.
        String url = "api/mobile/manyFugitives/trace-team-status/" + teamId + "/" + tripId;
        return performRequest(0, url, null, null, true, callback);
    }

    public int getTeamTripSummary(TripBean myTrip, TeamInfoBean myTeam, ApiCallback
            callback) {

        // GET with team id first, then trip id.
        String url = "api/mobile/team-trip-summary/" + myTeam.getId() + "/" + myTrip.getId();
        return performRequest(0, url, null, null, true, callback);

    }

    /**
     * Coordinates go into the query as Double.toString output. This path prefix makes
     * performRequest call onBadNetwork, not onRequest, when there is no network.
     */
    public int useTraceEquip(TripBean trip, TeamInfoBean team, int equipId, double
            lon, double lat, ApiCallback callback) {
        return performRequest(1,
                "api/mobile/manyFugitives/trace-use-equip/" + team.getId() + "/" +
                        trip.getId() + "/" + equipId + "?lon=" + lon + "&lat=" + lat, null,
                null, true,
                callback);
    }

    /**
     * Lets the caller choose the method code (0 GET, 1 POST, 2 PUT, 3 DELETE; any other value is
     * sent as GET) for an arbitrary path, with JSON headers and no body.
     */
    public int sendRawRequest(int requestType, String path, ApiCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return sendRequest(requestType, path, null,
                headers, callback);
    }

    /**
     * 获得地点任务得分
     */
    public int getLocationTaskScore(TripBean trip, TeamInfoBean team, long ltId, ApiCallback
            callback) {
        // GET with team, trip and location-task ids as path segments.
        return performRequest(0,
                "api/mobile/location-tasks/getLocationTaskScore/" + team.getId() + "/" +
                        trip.getId() + "/" + ltId, null, null, true,
                callback);
    }

    /**
     * 上传用户位置
     */
    public int setUserLocation(long tripId, long teamId, long userId, String headurl, long createtime, String latitude, String longitude, JSONObject props, ApiCallback callback) {
        // Sends through the backup upload URL; reportUserLocation sends the same query to the
        // primary URL. headurl and props are appended unencoded, props as its JSON text.
        // No-network handling calls onBadNetwork because of the URL prefix.
        Map<String, String> headers = null;
        JSONObject data = null;
        String path = setLocationBackupUrl + "?tripid=" + tripId + "&teamid=" + teamId
                + "&userid=" + userId + "&headurl=" + headurl + "&createtime=" + createtime
                + "&latitude=" + latitude + "&longitude=" + longitude +
                "&props=" + props;

        return performRequest(0, path, data, headers, true, callback);
    }

    /**
     * 团队操作接口
     */
    public int performTeamAction(String type, long teamIndex, long
            tripIndex, ApiCallback callback) {
        // A zero trip or team id returns 0 without sending anything and without telling the
        // callback.
        if (tripIndex == 0 || teamIndex == 0) {
            return 0;
        }
        // The current user's id comes from UserInfoBean.getMyInfo(), so the account step of login
        // must have completed first.
        String url = "api/mobile/teams/action?type=" + type + "&id=" + teamIndex + "&tripId=" + tripIndex
                + "&userId=" + UserInfoBean.getMyInfo().getId();

        return sendRequest(1, url, null, null, callback);
    }

    /**
     * get location tasks listAndStatus
     */
    public int getLocationTasksListAndStatus(TripBean trip, TeamInfoBean team, long userId, ApiCallback callback) {

        // Same updateTime header convention as getBaseTasksListAndStatus.
        Map<String, String> tempHeads = new HashMap<String, String>();
        tempHeads.put("updateTime", userId + "");

        String path = "api/mobile/location-tasks/listAndStatus/" + trip.getId() + "/" + team.getId();
        return performRequest(0,
                path, null,
                tempHeads, true, callback);
    }

    /**
     * 验证IBeacon 是否已被使用过
     */
    public int isHadIBeacon(long tripId, String ibeacon, ApiCallback callback) {

        // The query parameter is spelled ibeacom, matching the path segment.
        return performRequest(0, "api/mobile/isHadIBeacom/" + tripId + "?ibeacom=" + ibeacon, null, null, true,
                callback);

    }

    /**
     * 团队操作多个成员接口
     */
    public int performTeamActionForUsers(String type, TeamInfoBean team, TripBean
            trip, List<Long> valueList, ApiCallback callback) {
        // Joins the ids in reverse order, skipping null and zero entries. For [3, 0, 5]: "3," then
        // "5,3,", and the trailing comma is trimmed to give "5,3". An empty list, or one with only
        // skipped ids, gives an empty userId value.
        String ids = "";
        for (Long id : valueList) {
            if (null == id || id.equals(0L))
                continue;
            ids = id + "," + ids;
        }
        ids = ids.isEmpty() ? ids : ids.substring(0, ids.length() - 1);
        String path = "api/mobile/teams/action?type=" + type + "&id=" + team.getId() + "&tripId="
                + trip.getId() + "&userId=" + ids;
        return sendRequest(1, path, null, null, callback);
    }

    /**
     * 获取下一个任务
     */
    public int getNextBaseTask(TripBean myTrip, long id, TeamInfoBean myTeam, ApiCallback
            callback) {

        // needLogin false; this is one of the few task reads that do not report a login
        // requirement.
        String url = "api/mobile/base-tasks/next/" + myTrip.getId() + "/" + id + "/" + myTeam.getId();
        return performRequest(0, url, null, null, false, callback);

    }

    /**
     * 判断逃跑者是否已经存在
     */
    public int isHadFugitive(long tripId, ApiCallback callback) {
        // GET through sendRequest; isHadFugitiveTrace queries the manyFugitives variant.
        return sendRequest(0, "api/mobile/isHadFugitive/" + tripId, null, null, callback);
    }

    public int changeTraceStatus(TripBean trip, TeamInfoBean team, int userId, int
            newStatus, boolean needLogin, ApiCallback callback) {

        // The path has no manyFugitives segment; changeFugitiveStatus covers that variant with
        // coordinates.
        String url = "api/mobile/trace-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + userId + "&status=" + newStatus;

        return performRequest(1, url, null, null, needLogin, callback);
    }

    /**
     * The headers map built here is not passed on; the GET goes out with only performRequest's
     * shared headers. The path starts with api/mobile/account, so needLogin is reported as true.
     */
    public int getOtherAccount(long accountId, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return sendRequest(0, "api/mobile/account/other/" +
                accountId, null, null, callback);
    }

    public int requestByUrl(String url, ApiCallback callback) {

        String newUrl = url;
        if (url.contains("http://v3.gameserver.example:8888/")) {
            newUrl = url.replace("http://v3.gameserver.example:8888/", baseUrl);
        }
        newUrl = newUrl.substring(baseUrl.length());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return sendRequest(1, newUrl, null, headers, callback);
    }

    /**
     * 给予设备
     */
    public int provideTraceEquip(TripBean trip, TeamInfoBean team, int id, ApiCallback
            callback) {
        // POST with team, trip and equipment ids as path segments and no body.
        return performRequest(1,
                "api/mobile/trace-equip-provide/" + team.getId() + "/" +
                        trip.getId() + "/" + id, null,
                null, true, callback);
    }

    public int getTeamOneUserTrack(long tripId, long userId, long teamId, ApiCallback callback) {
        // Full URL through the track host, so it is sent as a GET without baseUrl.
        String path = teamTrackUrl + "?tripid=" + tripId + "&userid=" + userId
                + "&teamid=" + teamId;
        return performRequest(0,
                path, null, null, true, callback);

    }

    public int changeTraceStatusWithTask(TripBean trip, TeamInfoBean team,
                                         int userId, int newStatus, long locationTaskId, boolean needLogin, ApiCallback callback) {

        // Same as changeTraceStatus, with locationTaskId appended to the query.
        String url = "api/mobile/trace-change-status/" + team.getId()
                + "/" + trip.getId() + "?userId=" + userId
                + "&status=" + newStatus + "&locationTaskId=" + locationTaskId;

        return performRequest(1, url, null, null, needLogin, callback);
    }

    public int getQiniuToken(long tripId, long teamId, ApiCallback callback) {
        // POST with the ids as query values and no body; getTraceQiniuToken is the manyFugitives
        // variant with type and fugitive id.
        return performRequest(1,
                "api/mobile/getQiniuToken?teamId=" + teamId + "&tripId=" +
                        tripId, null, null, true, callback);
    }

    /**
     * 前往地图任务
     */
    public int goToMapTask(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        // A POST with JSON headers but a null body.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        return performRequest(1,
                "api/mobile/team-task-progresses/go-map/" + trip.getId() + "/" + team.getId(),
                null, headers, true, callback);

    }

    /**
     * finish trip
     */
    public int finishTraceTrip(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        // Sent as a GET; finishTraceTripById omits the teamId query value.
        return performRequest(0, "api/mobile/trace-finish-trip/" + trip.getId() + "?teamId=" + team.getId(),
                null, null, true, callback);
    }

    public int getRemainTrips(long userId, ApiCallback callback) {
        return sendRequest(0, "api/mobile/trips/remain/" + userId,
                null, null, callback);
    }

    /**
     * POST with no body; the callback receives the reply through the generic branch of onResponse.
     */
    public int logout(ApiCallback callback) {
        return sendRequest(1, "api/mobile/logout", null, null, callback);
    }

    public int finishTraceTripById(TripBean trip, ApiCallback callback) {
        return performRequest(0, "api/mobile/trace-finish-trip/" + trip.getId(),
                null, null, true, callback);
    }

    public int getSlideCode(String phone, ApiCallback callback) {
        // phone is appended unencoded, so a leading "+" reaches the server as a space under usual
        // query decoding.
        return sendRequest(1,
                "api/mobile/getSlideCodeStr?phone=" + phone, null,
                null, callback);

    }

    public int uploadArData(String data, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        // The explicit charset header, together with needLogin false, marks this as the one gather
        // upload; data is sent as given.
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        return performRequest(1, "api/mobile/gather/ardata", data,
                headers, false, callback);
    }

    public int lockTracker(TripBean trip, TeamInfoBean team, int type, long fugitiveId, ApiCallback callback) {
        // type and fugitive id are sent as query values on the path without the manyFugitives
        // segment.
        return performRequest(1, "api/mobile/trace-lock-tracker/" + team.getId() + "/" + trip.getId() + "?type=" + type + "&lockTracker=" + fugitiveId, null, null, true,
                callback);
    }

    public int sendSmsCode(String phone, String imageCode, ApiCallback callback) {

        // Both values are concatenated raw into the query string.
        String path = "api/mobile/sendSmsCode?phone=" + phone + "&validationCode=" + imageCode;

        return sendRequest(1, path, null, null, callback);

    }

    /**
     * message Tracker
     */
    public int messageTracker(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        // POST with no body; messageFugitiveTracker posts to the manyFugitives variant.
        return performRequest(1,
                "api/mobile/msgToTracker/" + team.getId() + "/" + trip.getId(), null,
                null, true, callback);

    }


    /**
     * 更新位置信息
     */
    public int getTraceMineRecord(TripBean tripBean, TeamInfoBean teamInfoBean, String serverPoint, double lat, double lon, String mIp, ApiCallback myCallback) {
        // Same shape as getTraceMine, but without the manyFugitives segment.
        String url = "api/mobile/trace-mine/" + teamInfoBean.getId() + "/" + tripBean.getId() + "/" + serverPoint + "?lat=" + lat + "&lon=" + lon + "&serverPoint=" + mIp;
        return performRequest(1, url, null, null, true, myCallback);
    }


    /**
     * 获取总星图列表
     */
    public int getSpatialMapList(int spatialPage, int spatialSize, String spatialQuery, ApiCallback callback) {

        // spatialQuery is appended unencoded, and a null query is sent as the text "null".
        return performRequest(0, "api/mobile/spatialmap/maps?page=" + spatialPage + "&size=" + spatialSize + "&query=" + spatialQuery, null, null, false, callback);
    }

    public int getBadgesList(double userLat, double userLon, @Nullable String province, @Nullable String city, boolean needLogin, ApiCallback callback) {

        // Unlike most wrappers, optional text values are URL-encoded and appended only when
        // non-empty, so a null or "" province or city leaves its key out entirely.
        StringBuilder sb = new StringBuilder();
        sb.append("api/mobile/badgeslist?lat=");
        sb.append(userLat)
                .append("&lon=")
                .append(userLon);
        if (!TextUtils.isEmpty(province)) {
            sb.append("&province=")
                    .append(Uri.encode(province));
        }
        if (!TextUtils.isEmpty(city)) {
            sb.append("&city=")
                    .append(Uri.encode(city));
        }

        return performRequest(0,
                sb.toString(), null, null, needLogin,
                callback);
    }

    /**
     * 维修设备
     */
    public int repairTraceEquipDirect(TripBean mCurTrip, TeamInfoBean mCurTeam, String equipId, ApiCallback mcall) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // Same body as repairTraceEquip, sent to the path without manyFugitives.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("equipId", equipId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String path = "api/mobile/trace-repair/" + mCurTeam.getId() + "/" + mCurTrip.getId();
        return performRequest(1,
                path, requestData.toString(), headers, true,
                mcall);
    }

    /**
     * 单个任务回答的答案
     */
    public int getBaseTaskUserAnswer(TripBean trip, TeamInfoBean team, long ltId, ApiCallback
            callback) {

        // GET, with trip before team, unlike the team-first trace paths.
        String url = "api/mobile/base-tasks/userAnswer/" + trip.getId() + "/" + team.getId() + "/" + ltId;
        return performRequest(0, url, null, null, true, callback);
    }

    /**
     * 获取徽章地区数据
     */
    public int getBadgeRegions(boolean needLogin, ApiCallback callback) {
        // GET with no parameters; needLogin is only reported to onRequest.
        String url = "api/mobile/badges-regions";
        return performRequest(0, url, null, null, needLogin, callback);
    }

    /**
     * 选择角色 加入追逐比赛
     */
    public int selectTraceTypeJoinById(long tripId, long teamId, int type, int
            playmodel, String tag, String iconUrl, String ibeacon, ApiCallback callback) {
        // Identical body to selectTraceTypeJoin, but sent to the path without manyFugitives.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("type", type);
            jsonParams.put("name", tag);
            jsonParams.put("teamType", playmodel);
            jsonParams.put("image", iconUrl);
            jsonParams.put("ibeacon", ibeacon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendRequest(1,
                "api/mobile/trace-select-type-join/" + teamId
                        + "/" + tripId, jsonParams.toString(), headers, callback);
    }


    public int getBaseTaskFinishStatus(long tripId, long teamId, long ltId, ApiCallback callback) {

        // GET with trip, team and location-task ids as path segments.
        String url = "api/mobile/base-task-finishstatus/" + tripId + "/" + teamId + "/" + ltId;
        return performRequest(0, url, null, null, true, callback);

    }

    public int getSkillBadgesList(int spatialPage, int spatialSize, boolean needLogin, ApiCallback callback) {
        // Page and size are passed through as given; no defaults or bounds are applied here.
        return performRequest(0, "api/mobile/skillbadgeslist?page=" + spatialPage + "&size=" + spatialSize, null, null, needLogin, callback);
    }

    public int beginTraceLegacy(TripBean myTrip, ApiCallback callback) {
        // POST with no body; beginTrace targets the manyFugitives variant.
        String path = "api/mobile/trace-begin/" + myTrip.getId();
        return sendRequestNoHeaders(1, path, null, callback);

    }

    /**
     * 获取任务剧情
     */
    public int getTaskStoryGo(long tripId, long teamId, ApiCallback callback) {
        // GET with both ids in the query string.
        String url = "api/mobile/story/getTaskStoryGo?tripId=" + tripId + "&teamId=" + teamId;
        return performRequest(0, url, null, null, true, callback);
    }

    /**
     * 编辑总星图更新名字
     */
    public int updateSpatialMapName(long mapId, String oldMapName, boolean needLogin, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // The name is appended unencoded despite the JSON headers; the body is null.
        return performRequest(1, "api/mobile/spatialmap/updatename/" + mapId +
                "?name=" + oldMapName, null, headers, needLogin, callback);

    }


    public int traceStartGoInPost(long tripId, long teamId, ApiCallback callback) {
        // Same request as startTraceGoIn without the manyFugitives segment.
        return sendRequest(1, "api/mobile/traceStartGoIn/" + tripId + "/" + teamId,
                null, null,
                callback);
    }

    public int getTripTeamData(TripBean trip, String teamId, int myIndex, ApiCallback callback) {

        // teamId is a String here and is appended as given, so a null becomes the text "null".
        String url = "api/mobile/trips/finish/team-data?tripId=" + trip.getId() + "&teamId=" + teamId + "&type=" + myIndex;

        return sendRequest(0, url, null, null, callback);
    }

    public int loginOther(JSONObject data, ApiCallback callback) {

        // Content-Length counts the bytes from getBytes(), which uses the platform default charset
        // (UTF-8 on Android). Two Chinese characters therefore add 6, not 2. A successful reply is
        // continued in onResponse by storing the token and calling getAccount.
        Map<String, String> headers = new HashMap<String, String>();
        String strData = data.toString();
        byte[] utf8Bytes = strData.getBytes();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(utf8Bytes.length));
        return sendRequest(1,
                "api/mobile/userLogin/otherLogin", strData,
                headers, callback);
    }

    /**
     * 团队操作接口
     */
    public int performTeamActionWithUser(String type, TeamInfoBean team, TripBean trip, ApiCallback callback) {
        // A null trip or team returns 0 without a request or a callback.
        if (null == trip || null == team) {
            return 0;
        }

        // Same endpoint as performTeamAction, but sent through performRequest with needLogin true
        // instead of sendRequest.
        String url = "api/mobile/teams/action?type=" + type + "&id=" + team.getId() + "&tripId=" + trip.getId()
                + "&userId=" + UserInfoBean.getMyInfo().getId();

        return performRequest(1, url, null, null, true, callback);
    }

    /**
     * 获取团队详情
     */
    public int getTeamById(TripBean myTrip, long mineTeamId, ApiCallback callback) {

        // Only mineTeamId reaches the request; the trip is not used in the path.
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        return performRequest(0, "api/mobile/teams/" + mineTeamId,
                null, headers, true, callback);
    }

    public int getCacheFiles(long userId, String tripId, ApiCallback callback) {

        // The t, ai and n values are fixed apart from the user id. needLogin is false.
        String url = "api/mobile/cachefiles?t=" + userId + "&ai=1&n=1";

        // tripId is appended only when it is not null, not the text "null" and not empty.
        if (tripId != null && !"null".equals(tripId) && !"".equals(tripId))
            url += "&u=" + tripId;
        return performRequest(0, url, null, null, false, callback);
    }

    public int getTeamTraceStatus(long tripId, long teamId, ApiCallback callback) {

        // The path has no manyFugitives segment; getTraceTeamStatus calls the manyFugitives
        // variant.
        String url = "api/mobile/trace-team-status/" + teamId + "/" + tripId;
        return performRequest(0, url, null, null, true, callback);
    }

    public int getUsersByDescription(String keyword, TripBean trip, int role, ApiCallback callback) {
        // The keyword is URL-encoded, while the trip id and role are numeric.
        String url = "api/mobile/teams/usersByDescription?tripId=" + trip.getId() + "&description=" + Uri.encode(keyword) + "&type=" + role;
        return sendRequest(0, url, null, null, callback);

    }


    public int queryCompoundBaseTask(long tripId, long userId, ApiCallback callback) {

        // GET with trip and user ids as path segments.
        String url = "api/mobile/base-tasks/querycompoundid/" + tripId + "/" + userId;

        return performRequest(0, url, null, null, true, callback);
    }

    public int useEquip(TripBean trip, TeamInfoBean team, int equipId, double lon, double
            lat, ApiCallback callback) {
        // Without manyFugitives, but this prefix also makes performRequest call onBadNetwork when
        // there is no network.
        return performRequest(1,
                "api/mobile/trace-use-equip/" + team.getId() + "/" + trip.getId() + "/" +
                        equipId + "?lon=" + lon + "&lat=" + lat, null,
                null, true,
                callback);
    }

    public int getMyTeam(TripBean trip, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // The team id comes from the trip bean, not from a TeamInfoBean.
        return performRequest(0, "api/mobile/teams/" + trip.getMyTeamId(), null, headers, true, callback);
    }

    /**
     * 剧情存储任务的Go状态
     */
    public int recordStoryTaskGo(long tripId, long teamId, long userId, long ltId, long taskId, String storyId, int status, ApiCallback callback) {
        // status is an int code appended to the story query layout.
        String url = "api/mobile/story/recordTaskStoryGo?tripId=" + tripId
                + "&teamId=" + teamId
                + "&tmId=" + userId
                + "&ltId=" + ltId
                + "&taskId=" + taskId
                + "&storyId=" + storyId
                + "&status=" + status;
        return performRequest(1, url, null, null, true, callback);
    }

    public int reportUserLocation(long tripId, long teamId, long userId, String headurl, long createtime, String latitude, String longitude, JSONObject props, ApiCallback callback) {
        // Uses the primary upload URL. If no network is available, the setLocationUrl prefix check
        // makes the callback receive onBadNetwork.
        String path = setLocationUrl + "?tripid=" + tripId + "&teamid=" +
                teamId + "&userid=" + userId + "&headurl=" + headurl +
                "&createtime=" + createtime + "&latitude=" + latitude + "&longitude=" + longitude +
                "&props=" + props;
        return performRequest(0, path, null, null, true, callback);
    }

    public int getTeamEquip(TripBean trip, TeamInfoBean team, long equipId, ApiCallback
            callback) {
        // GET with trip, team and equipment ids in the path.
        return performRequest(0,
                "api/mobile/team-equips/getTeamEquip/" + trip.getId() + "/" +
                        team.getId() + "/" + equipId, null,
                null, true, callback);
    }

    public int recordTips(JSONObject content, boolean needLogin, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // The JSONObject is sent as its string form, and content must not be null.
        return performRequest(1,
                "api/mobile/base-tasks/recordTips", content.toString(), headers, needLogin,
                callback);
    }

    public int updateTeam(TripBean myTrip, TeamInfoBean myTeam, JSONObject params, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        String strData = params.toString();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // Type 2 is sent as a PUT; the path carries only the team id.
        return sendRequest(2, "api/mobile/teams/update/" + myTeam.getId(), strData, headers, callback);

    }

    /**
     * Left empty; the callback's onRequest is called by performRequest instead.
     */
    @Override
    public void onStart() {

    }

    public int newTeamEquip(TeamInfoBean team, TripBean trip, boolean needLogin, ApiCallback
            callback) {

        // GET even though the path reads like creation; needLogin comes from the caller.
        return performRequest(0, "api/mobile/teamEquips/new/" +
                team.getId() + "/" + trip.getId(), null, null,
                needLogin, callback);

    }

    /**
     * 注册app
     */
    public int registerApp(JSONObject params, ApiCallback callback) {
        // Same byte-length header as loginOther; sendRequest reports needLogin false.
        Map<String, String> headers = new HashMap<String, String>();
        String strData = params.toString();
        byte[] utf8Bytes = strData.getBytes();

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(utf8Bytes.length));

        return sendRequest(1, "api/mobile/registerApp", strData, headers, callback);
    }

    /**
     * @param requestType  type of the request: 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param appServerUrl path or full url
     * @param file         request body
     * @param callback
     * @return int
     */
    public int sendRequestNoHeaders(int requestType, String appServerUrl, Object file, ApiCallback callback) {

        // Passing null headers makes performRequest create a map holding only the shared headers.
        return sendRequest(requestType, appServerUrl, file, null, callback);
    }


    /**
     * 更新个人信息.
     */
    public int updateUserInfo(long uid, JSONObject o, ApiCallback callback) {
        // Sent as a PUT to the user's id.
        Map<String, String> headers = new HashMap<String, String>();
        String strData = o.toString();

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return sendRequest(2, "api/mobile/usersinfo/" + uid,
                strData, headers, callback);
    }


    /**
     * 网络请求回调
     */
    @Override
    public void onResponse(String result, Map<String, String> headPram, String url, int action) {
        // The query string and the body may carry passwords, app secrets or access tokens
        Log.i("HTTPRequestHelper", "\n------------------------OnSuccess------------------------" + "\nactionId:" + action + "\nURL is: " + url.split("\\?", 2)[0] + "\nBody length: " + result.length() + "\n ");
        // Looked up before any branch, so every login step below forwards this same callback to
        // its follow-up request.
        ApiCallback cb = callbacks.get(action);
        String tempUrl = "";
        // This local shadows the static field, which is why the fallback below names
        // HttpRequestHelper.baseUrl explicitly.
        String baseUrl = actionPaths.get(action);
        if (!StringUtils.isEmpty(baseUrl)) {
            // replace removes every occurrence, not just a leading one. A full URL on another host
            // stays whole and so matches none of the api/mobile branches below.
            tempUrl = url.replace(baseUrl, "");
        } else {
            tempUrl = url.replace(HttpRequestHelper.baseUrl, "");
        }

        if (headPram != null) {
            // A websocket header of "201" on any reply makes the app reconnect its socket, but
            // only while CommonUtil reports a login.
            String value = headPram.get("websocket");
            if (!TextUtils.isEmpty(value) && value.equals("201")) {
                if (CommonUtil.isLogin()) {
                    TasktourApplication.getInstance().reconnectWebSocket();
                }
            }

        }

        String path = tempUrl;
        // easyLogin replies use error_code, while the other login steps read errorCode. The
        // callback is removed at the end of this branch, and later steps reach it again only
        // through the follow-up requests that carry cb.
        if (path.startsWith("api/mobile/easyLogin")) {//一键登录
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("error_code");
                String[] errMsg = new String[1];
                errMsg[0] = json.optString("message");

                // With code 0, validType 1 goes straight to testLogin and validType 2 checks the
                // token on a worker thread. Any other validType ends the branch with no callback
                // call.
                if (code == 0) {
                    int validType = json.optInt("validType");
                    if (validType == 1) {
                        String access_token = json.optString("access_token");
                        JSONObject testLoginJson = new JSONObject();
                        try {
                            // account is the phone stored by easyLogin; the cookie is saved before
                            // testLogin so that request sends it.
                            testLoginJson.put("login", account);
                            testLoginJson.put("access_token", access_token);
                            if (headPram != null) {
                                String cookie = headPram.get("Set-Cookie");
                                if (cookie != null) {
                                    CommonUtil.setCookie(cookie);
                                }
                            }

                            testLogin(testLoginJson, cb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (validType == 2) {
                        // The token check and derivation run off the main thread; retryLogin posts
                        // both outcomes back to the main looper.
                        new Thread(() -> retryLogin(json, headPram, cb, errMsg, path, action)).start();
                    }

                } else if (code == -100)    // 验证码不正确
                {
                    // -100 becomes an SMS code error, using the localized fallback only when the
                    // server message is empty.
                    if (cb != null) {
                        if (StringUtils.isEmpty(errMsg[0])) {
                            errMsg[0] = ("zh_Simp"
                                    .equalsIgnoreCase(LocaleHelper.getLocaleCode()) ? "验证码不正确"
                                    : "SMS code error");
                        }
                        cb.onError(errMsg[0], path, action);
                    }
                } else {
                    // Every other nonzero code is reported as a missing account unless the server
                    // supplied a message.
                    if (cb != null) {
                        if (StringUtils.isEmpty(errMsg[0])) {
                            errMsg[0] = ("zh_Simp"
                                    .equalsIgnoreCase(LocaleHelper.getLocaleCode()) ? "账号不存在"
                                    : "Account does not exist");
                        }
                        cb.onError(errMsg[0], path, action);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // onError receives the relative path, so it shows a toast and delivers to the
                // callback still registered under this action.
                onError(result, path, action);
            }
            callbacks.remove(action);
            return;
        }

        if (path.startsWith("api/mobile/testLogin")) {
            try {
                JSONObject json = new JSONObject(result);
                // On success, the token, message URL and login type are stored before getAccount,
                // because the account request reads the token when it builds its headers.
                if (json.optInt("errorCode") == 0) {
                    // 登录无异常，把token码存起来
                    String accessToken = json.optString("access_token"), msgUrl = json.optString("msg_url");
                    BundleStore.getInstance().loginType = 1;
                    CommonUtil.setMsgUrl(msgUrl);
                    CommonUtil.setAccessToken(accessToken);
                    getAccount(cb);
                } else {
                    // A nonzero errorCode ends the chain with the server's message. onError never
                    // delivers testLogin failures, so this is where the callback learns of them.
                    if (cb != null)
                        cb.onError(json.optString("message"), path, action);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (cb != null)
                    cb.onError(result, path, action);
            }
            // This removes the testLogin action's entry; getAccount has already registered cb
            // under a new id.
            callbacks.remove(action);
            return;
        }

        if (path.equals("api/mobile/account")) {

            JSONObject json = null;

            try {
                json = new JSONObject(result);

                // errorCode -1 is passed to onSuccess with the raw body, which stops the chain
                // before the user info is replaced.
                if (json.has("errorCode") && json.optInt("errorCode") == -1 && cb != null) {
                    cb.onSuccess(result, "api/mobile/account", action);
                    callbacks.remove(action);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Gson maps the whole body onto UserInfoBean, which then becomes the current user.
            // Later calls to getMyInfo, such as in the team action wrappers, read it.
            UserInfoBean user = TasktourApplication.getGson().fromJson(result,
                    UserInfoBean.class);
            UserInfoBean.setMyInfo(user);
            JSONObject params = new JSONObject();
            String deviceId = HelpPreferences.getInstance().getStringOrDefault("key_deviceid", "");
            // With a stored device id, the chain continues to user-client-infos. Without one, it
            // ends here but still reports the user-client-infos path, so callers see the same
            // completion path either way.
            if (!StringUtils.isEmpty(deviceId)) {
                try {
                    params.put("deviceId", StringUtils.isEmpty(deviceId) ? ""
                            : deviceId);
                    UserInfoBean.getMyInfo().deviceId = deviceId;
                    params.put("os", "Android");
                    params.put("userId", UserInfoBean.getMyInfo().id);
                    params.put("clientVersion", AppUtils.getAppVersionName());
                    // Combines the device brand, model and OS release into the version field, e.g.
                    // "Brand Model  13" with two spaces before the release.
                    params.put("version", Build.BRAND + " " + Build.MODEL + "  "
                            + Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateClientInfo(params, cb);
            } else {
                if (cb != null) {
                    cb.onSuccess(result, "api/mobile/user-client-infos", action);
                    // Credentials are persisted and then cleared only when both are non-empty, so
                    // an otherLogin chain, which sets neither, persists nothing.
                    if (!TextUtils.isEmpty(password)
                            && !TextUtils.isEmpty(account)) {
                        HelpPreferences.getInstance().putString(
                                "pwd", password);
                        HelpPreferences.getInstance().putString(
                                "setting_account", account);
                        password = null;
                        account = null;
                    }
                } else {
                    // Without a callback, the request recorded before the login chain is sent
                    // again. Account requests are not recorded, so the one replayed is the request
                    // made before it.
                    sendRequest(lastRequestType, lastPath, lastBody, lastHeaders,
                            lastCallback);
                }
            }
            callbacks.remove(action);
            return;

        }


        if (path.equals("api/mobile/user-client-infos")) {
            if (cb != null) {
                // The final login step: it reports success, persists the easyLogin credentials,
                // and replays the last request when no callback exists.
                cb.onSuccess(result, "api/mobile/user-client-infos", action);
                if (!TextUtils.isEmpty(password)
                        && !TextUtils.isEmpty(account)) {
                    HelpPreferences.getInstance().putString(
                            "pwd", password);
                    HelpPreferences.getInstance().putString(
                            "setting_account", account);
                    password = null;
                    account = null;
                }
                callbacks.remove(action);
            } else {
                sendRequest(lastRequestType, lastPath, lastBody, lastHeaders,
                        lastCallback);
            }
            return;
        }


        if (path.startsWith("api/mobile/userLogin/otherLogin")) {
            try {
                JSONObject json = new JSONObject(result);
                // A nonzero errorCode, or a body that is not JSON, falls through to the generic
                // onSuccess at the end. Callers must therefore read errorCode themselves.
                if (json.optInt("errorCode") == 0) {
                    // 登录无异常，把token码存起来
                    String cookie = headPram.get("Set-Cookie"), accessToken = json.optString("access_token"), msgUrl = json.optString("msg_url");
                    CommonUtil.setMsgUrl(msgUrl);
                    CommonUtil.setAccessToken(accessToken);
                    if (null != cookie) {
                        CommonUtil.setCookie(cookie);
                    }
                    getAccount(cb);
                    callbacks.remove(action);
                    return;
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/account/change_password") && !path.contains("api/mobile/account/change_password/confirm")) {
            String cookie = headPram.get("Set-Cookie");
            if (null != cookie) {
                CommonUtil.setCookie(cookie);
            }
        } else if (path.startsWith("api/mobile/trips/simpleTripDetail")) {
            try {
                // optString gives an empty value when ossUrl is absent, so imageBaseUrl is
                // overwritten even then.
                imageBaseUrl = new JSONObject(result).optString("ossUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject json = new JSONObject(result);
                // Both conditions are needed: errorCode -1 together with either the English or the
                // Chinese not-logged-in message, and only while the client still believes it is
                // logged in.
                int nCodeLogin = json.optInt("errorCode", 0);
                String strMsgLogin = json.optString("message", "");
                if ((strMsgLogin.equalsIgnoreCase("User not logged in") || strMsgLogin.equals("用户还没有登录"))
                        && nCodeLogin == -1 && CommonUtil.isLogin()) {
                    if (session != null) {

                        // Resets the cached user id and message URL and notifies the application
                        // before asking the session to log in again. With no session set, the
                        // reply is passed on without these steps.
                        UserInfoBean.getMyInfo().setId(0L);
                        CommonUtil.setMsgUrl("");
                        TasktourApplication.getInstance().onLoggedOut();
                        session.requestRelogin();
                    }
                }
            } catch (JSONException e) {
            }
        }
        // The generic branches always end here, so a not-logged-in reply still reaches the
        // caller's onSuccess after the relogin request.
        if (cb != null) {
            cb.onSuccess(result, path, action);
            callbacks.remove(action);
        }
    }

    public int getTeamUsersLocation(long tripId, long teamId, ApiCallback callback) {
        // Primary team-locations URL; getTeamUsersLocationBackup uses the backup field, which
        // holds the same value.
        String path = teamLocationsUrl + "?tripid=" + tripId + "&teamid=" + teamId;
        return performRequest(0,
                path, null, null, true, callback);

    }

    /**
     * @param requestType  type of the request: 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param appServerUrl path or full url
     * @param file         request body
     * @param headMap
     * @param callback
     * @return int
     */
    public int sendRequest(int requestType, String appServerUrl, Object file, Map<String, String> headMap, ApiCallback callback) {
        // Fixes needLogin to false, except for account and user-client-infos paths, which
        // performRequest forces to true.
        return performRequest(requestType, appServerUrl, file, headMap, false, callback);
    }

    //上传剪辑的视频地址到服务器
    public int uploadFinishVideo(long tripId, long teamId, long taskId, String
            videoUrl, ApiCallback callback) {
        // videoUrl is appended unencoded, so its own query string would merge into this one.
        String path = "api/mobile/finishtrippage/arvideoup/" + tripId + "/" + teamId + "?taskId=" + taskId + "&videoUrl=" + videoUrl;
        return performRequest(1, path, null, null, true, callback);

    }

    public int getTeamsByCurrentTrip(TripBean trip, ApiCallback callback) {
        // GET through sendRequest with only the trip id in the path.
        return sendRequest(0, "api/mobile/getTeamsByCurrentTrip/" + trip.getId(), null, null, callback);
    }

    /**
     * Send request with Header
     */
    public int performRequest(int type, String appServerUrl, Object data, Map<String, String> headers, boolean needLogin, ApiCallback callback) {
        // The -1 is always replaced by the counter value before returning; the no-network path
        // returns 0 instead.
        int id = -1;

        // Uses startsWith, so account/other, change_password and similar paths also report
        // needLogin as true.
        if (appServerUrl.startsWith("api/mobile/account") || appServerUrl.startsWith("api/mobile/user-client-infos")) {
            needLogin = true;
        }

        // Without a network, nothing is sent, no callback is stored and no timer is armed.
        // Location uploads and equipment use get onBadNetwork; all others get onRequest with
        // false.
        if (!CommonUtil.isNetworkAvailabel()) {
            if (callback != null) {
                if (appServerUrl.startsWith("api/mobile/trace-use-equip")
                        || appServerUrl.startsWith(setLocationUrl)
                        || appServerUrl.startsWith("api/mobile/manyFugitives/trace-use-equip")
                        || appServerUrl.startsWith(setLocationBackupUrl)) {
                    callback.onBadNetwork(appServerUrl);

                } else {
                    callback.onRequest(appServerUrl, false, needLogin);
                }
            }
            return 0;
        }
        // These exact paths are skipped so that the login chain's own calls do not overwrite the
        // request it may replay later.
        if (!appServerUrl.equals("api/mobile/account") && !appServerUrl.equals("api/mobile/user-client-infos") && !appServerUrl.equals("api/mobile/syncCheck")) {
            lastPath = appServerUrl;
            lastBody = data;
            lastHeaders = headers;
            lastRequestType = type;
            lastCallback = callback;
        }

        String cookie = CommonUtil.getCookie();
        String accessToken = CommonUtil.getToken();
        // A caller's map is modified in place. lastHeaders points to the same map, so a replay
        // reuses it, and the puts below refresh Cookie and Access-token.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        headers.put("App-source", "2");
        headers.put("lang", LocaleHelper.getLocaleCode());

        if (cookie != null) {
            headers.put("Cookie", cookie);
        }

        if (accessToken != null) {
            headers.put("Access-token", accessToken);
        }

        if (type == 1) {
            if (appServerUrl.startsWith("https") || appServerUrl.startsWith("http://")) {
                // The id is read before the increment at the end, so the dispatch, the callback
                // map and the return value all use the same number.
                com.android.volley.manager.HttpRequestHelper.getInstance().post(appServerUrl, data, headers, this, actionIdCounter.get());
            } else {
                com.android.volley.manager.HttpRequestHelper.getInstance().post(baseUrl + appServerUrl, data, headers, this, actionIdCounter.get());
            }
        } else if (type == 3) {

            if (appServerUrl.startsWith("http://")) {
                com.android.volley.manager.HttpRequestHelper.getInstance().delete(appServerUrl, data, headers, this, actionIdCounter.get());
            } else {
                com.android.volley.manager.HttpRequestHelper.getInstance().delete(baseUrl + appServerUrl, data, headers, this, actionIdCounter.get());
            }
        } else if (type == 2) {
            if (appServerUrl.startsWith("http://")) {
                com.android.volley.manager.HttpRequestHelper.getInstance().put(appServerUrl, data, headers, this, actionIdCounter.get());
            } else {
                com.android.volley.manager.HttpRequestHelper.getInstance().put(baseUrl + appServerUrl, data, headers, this, actionIdCounter.get());
            }
        } else {
            if (appServerUrl.startsWith("https") || appServerUrl.startsWith("http://")) {
                com.android.volley.manager.HttpRequestHelper.getInstance().get(appServerUrl, this, headers, actionIdCounter.get());

            } else {
                com.android.volley.manager.HttpRequestHelper.getInstance().get(baseUrl + appServerUrl, this, headers, actionIdCounter.get());
            }
        }

        // A request with no callback is still sent, but nothing is stored and no timer is set, so
        // its reply is handled only by the path branches in onResponse.
        if (callback != null) {
            callbacks.put(actionIdCounter.get(), callback);
            callbacks.size();
            // game/catch requests skip onRequest but are still stored and timed.
            if (!appServerUrl.startsWith("api/mobile/game/catch")) {
                callback.onRequest(appServerUrl, true, needLogin);
            }
            // Copied into a final local because the counter is incremented below, before the
            // delayed Runnable runs.
            final int action = actionIdCounter.get();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no reply or error has removed the entry after 15000 ms, onBadNetwork is
                    // called. The entry stays, so a late reply can still reach onSuccess
                    // afterwards.
                    ApiCallback temp = callbacks.get(action);
                    if (temp != null) {
                        Log.d("HttpRequestHelper", "run: tempAction---" + action);
                        temp.onBadNetwork(appServerUrl);

                    }
                }
            }, 15000);
        }
        // With the counter at 7, the request goes out as action 7, the callback is stored under 7,
        // 7 is returned and the counter moves to 8.
        id = actionIdCounter.get();
        nextActionId();
        return id;
    }

    public int updateClientInfo(JSONObject params, ApiCallback callback) {
        // In the login chain this is the step after account; onResponse finishes it by persisting
        // credentials or replaying the last request.
        Map<String, String> headers = new HashMap<String, String>();
        String strData = params.toString();
        byte[] utf8Bytes = strData.getBytes();

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(utf8Bytes.length));

        return sendRequest(1,
                "api/mobile/user-client-infos", strData, headers,
                callback);
    }

    /**
     * 扫描二维码 加入队伍
     */
    public int joinTeamByQr(long teamId, long tripId, ApiCallback callback) {
        // POST with both ids in the query and no body.
        return sendRequest(1, "api/mobile/teams/app-qr-join?teamId=" +
                teamId + "&tripId=" + tripId, null, null, callback);

    }

    /**
     * 获取追逐战结束的团队信息
     */
    public int getTraceFinishTripTeam(long tripId, long teamId, ApiCallback callback) {
        // Joined as trip then team after the stored relative path.
        return performRequest(0, traceFinishTripTeamPath + "/" + tripId + "/" + teamId, null, null, true, callback);
    }

    /**
     * 上传文件到远端服务器.
     */
    public int postFile(Object fileOrByteList, String suffix, ApiCallback callback) {
        // Sends an object the manager is given as the body, with only an Accept header; suffix is
        // passed as the type query value.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return sendRequest(1,
                "api/mobile/postfile?type=" + suffix, fileOrByteList, headers,
                callback);
    }

    public int getTraceTeamInfo(long tripId, long teamId, ApiCallback callback) {
        // GET with trip then team after the stored path.
        return performRequest(0, traceTeamInfoPath + "/" + tripId + "/" + teamId, null, null, true, callback);

    }

    public int getTripFinish(long mTripId, long myTeamId, ApiCallback myCallback) {

        String url = "api/mobile/trips/finish/" + mTripId + "/" + myTeamId;

        // POST with no body, unlike the GET finish-page reads below.
        return performRequest(1, url, null, null, true, myCallback);
    }

    /**
     * 玩家剪辑小视频生成成功 通知服务器
     */
    public int finishVideoUpload(long tripId, long myTeamId, String videoUrl, ApiCallback
            mcall) {

        // videoUrl is appended unencoded to the query.
        String url = "api/mobile/finishtrippage/finishVideoUp/" + tripId + "/" + myTeamId + "?videoUrl=" + videoUrl;

        return performRequest(1, url, null, null, true, mcall);

    }

    public int getTraceTeamTripSummary(TripBean trip, TeamInfoBean team, int
            needLockData, ApiCallback callback) {
        // The flag is an int sent as the needLockData query value; getTraceTeamTripSummaryLocked
        // is the manyFugitives variant.
        String path = "api/mobile/trace-team-trip-summary/" + team.getId() + "/" + trip.getId();
        path += "?needLockData=" + needLockData;
        return performRequest(0, path, null, null, true, callback);
    }

    public int createTeamTaskProgress(TripBean trip, TeamInfoBean team, JSONObject
            params, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // needLogin false is reported to onRequest, unlike syncTeamTaskProgresses, which passes
        // the caller's flag.
        return performRequest(1,
                "api/mobile/team-task-progresses/create", params.toString(),
                headers, false, callback);
    }

    public int saveTraceIbeacons(JSONArray array, ApiCallback
            callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String path = "api/mobile/saveTraceIbeacons";
        // The array is sent as its JSON text with JSON headers.
        return performRequest(1,
                path, array.toString(),
                headers, true, callback);
    }

    /**
     * 创建新的星图
     */
    public int createSpatialMap(String merge_spatialname, String mSelectId, String url, boolean
            needLogin, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // The name, map id and preview image URL are appended unencoded.
        return performRequest(1, "api/mobile/spatialmap/map?name=" + merge_spatialname + "&mapId=" + mSelectId + "&preImage=" + url, null, headers, needLogin, callback);

    }

    public int getSimpleTripDetail(long tripId, ApiCallback callback) {
        // The ossUrl in this reply updates imageBaseUrl in onResponse; the overloads taking a
        // String id or a source value hit the same path.
        return performRequest(0, "api/mobile/trips/simpleTripDetail/" + tripId, null, null, true, callback);
    }

    public int getFinishAsideInfo(long tripId, long teamId, ApiCallback callback) {
        // GET with trip then team.
        String path = "api/mobile/finishtrippage/asideinfo/" + tripId + "/" + teamId;
        return performRequest(0, path, null, null, true, callback);
    }

    public int postFinishSteps(long mTripId, long mTeamId, long steps, ApiCallback mcall) {

        // POST with steps in the query and no body.
        String url = "api/mobile/finishtrippage/steps/" + mTripId + "/" + mTeamId + "?steps=" + steps;
        return performRequest(1, url, null, null, true, mcall);
    }

    /**
     * 检查版本是否在黑名单中
     */
    public int checkBlacklist(String s, boolean refresh, ApiCallback callback) {
        // The version string is appended as given; refresh is passed on only as the onRequest
        // flag.
        String path = "api/mobile/inBlacklist?version=" + s;
        return performRequest(0, path, null, null, refresh, callback);
    }

    public int getSimpleTripDetailFrom(String tripId, String source, ApiCallback callback) {
        // The from query value is appended as given after the trip id.
        return performRequest(0, "api/mobile/trips/simpleTripDetail/" + tripId + "?from=" + source, null, null, true, callback);
    }

    public int getFinishHonorary(long mTripId, long myTeamId, ApiCallback mcall) {

        String url = "api/mobile/finishtrippage/honorary/" + mTripId + "/" + myTeamId;
        // GET with trip then team.
        return performRequest(0, url, null, null, true, mcall);

    }

    public int getUserPushMessages(long userId, ApiCallback callback) {
        // GET keyed by user id alone.
        String path = "api/mobile/user-push-messages/" + userId;
        return performRequest(0, path, null, null, true, callback);

    }

    public int detectAr(JSONObject body, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // The body must be a non-null JSONObject; its text is sent with JSON headers.
        return performRequest(1, "api/mobile/ar-detect", body.toString(),
                headers, true, callback);
    }

    public int getSimpleTripDetailById(String tripId, ApiCallback callback) {
        // Same endpoint as getSimpleTripDetail, taking the id as a String.
        return performRequest(0, "api/mobile/trips/simpleTripDetail/" + tripId, null, null, true, callback);

    }

    public int getFinishIndex(long mTripId, long myTeamId, ApiCallback mcall) {

        String url = "api/mobile/finishtrippage/index/" + mTripId + "/" + myTeamId;
        // GET for the finish page index with trip then team.
        return performRequest(0, url, null, null, true, mcall);

    }

    /**
     * 注销账号
     */
    public int writeOff(ApiCallback mcall) {
        // POST with no body through sendRequest.
        String url = "api/mobile/writeOff";
        return sendRequest(1, url, null, null, mcall);
    }

    /**
     * 微商城展示
     */
    public int getWxShopShow(ApiCallback mcall) {
        // GET with no parameters, reported with needLogin true.
        String url = "api/mobile/wxShopShow";
        return performRequest(0, url, null, null, true, mcall);
    }

    public int getSimpleTripDetailWithRefresh(String tripID, boolean refresh, ApiCallback callback) {
        // Same endpoint again, with the caller choosing the reported needLogin flag.
        return performRequest(0, "api/mobile/trips/simpleTripDetail/" + tripID, null, null, refresh, callback);
    }

    public int saveErrorLog(String msg, ApiCallback callback) {

        // The message is URL-encoded, so newlines and "&" survive as part of the data value; the
        // request is a GET.
        return performRequest(0,
                errorLogPath + "?data=" + Uri.encode(msg), null, null, true,
                callback);

    }

    public int boundOtherAccount(String accessToken, String platformType, ApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The accessToken argument is sent under the key openId.
            params.put("openId", accessToken);
            params.put("type", platformType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        return sendRequest(1, "api/mobile/bound/otherAccount", params.toString(),
                headers, callback);
    }

    public int getTeamDataMediaReview(TripBean trip, TeamInfoBean team, ApiCallback mcall) {
        String url = "api/mobile/trips/finish/team-data-media/review?tripId=" + trip.getId() + "&teamId=" + team.getId();
        // GET with trip and team ids as query values.
        return sendRequest(0, url, null, null, mcall);
    }

    public int saveUnityErrorLog(String msg, ApiCallback callback) {
        // Unlike saveErrorLog, the message is not encoded, so a "&" or "#" in it cuts the data
        // value short.
        return performRequest(0,
                unityErrorLogPath + "?data=" + msg, null, null, true,
                callback);
    }

    public int boundPhone(String phone, String pwd, String vcode, JSONArray offsets, String
            sessionId, ApiCallback callback) {
        // offsets is stored as a nested array in the body.
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("vcode", vcode);
            params.put("pwd", pwd);
            params.put("offsets", offsets);
            params.put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        return sendRequest(1, "api/mobile/otherAccount/boundPhone", params.toString(),
                headers, callback);
    }

    public int getVerifyCode(String phone, JSONArray offsets, String verifyCode, String
            verifyId, ApiCallback callback) {
        // The phone goes under the key mobile, alongside the verify id and offsets.
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phone);
            params.put("offsets", offsets);
            params.put("verifyCode", verifyCode);
            params.put("verifyId", verifyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return sendRequest(1, "api/mobile/getCode", params.toString(),
                headers, callback);
    }

    public int saveAsideInfoLog(long teamId, long taskId, long ltId, long tmId, long
            tripId, int clickType, String strVoiceText, int sumTextNum, int isVoice, int
                                        thinkingTime, int showType, ApiCallback callback) {
        // Only the content text is encoded; the numbers go in as given. The URL is absolute, and
        // onError suppresses the toast for it.
        return performRequest(1, userAsideLogUrl + "?teamId=" + teamId + "&taskId=" + taskId +
                "&ltId=" + ltId + "&tmId=" + tmId + "&tripId=" + tripId +
                "&asideinfoType=" + clickType + "&content=" + Uri.encode(strVoiceText) +
                "&wordCount=" + sumTextNum + "&voiceDuration=" + isVoice + "&stayTime=" + thinkingTime +
                "&platform=" + showType, null, null, true, callback);

    }

    public int boundNewPhone(String newPhone, String vcode, String
            phone, String isType, String sessionId, ApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The new phone goes under phone and the current one under old_phone.
            params.put("phone", newPhone);
            params.put("vcode", vcode);
            params.put("old_phone", phone);
            params.put("type", isType);
            params.put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        return sendRequest(1, "api/mobile/account/bound/new", params.toString(),
                headers, callback);
    }

    public int getWechatAccessToken(String code, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // The headers map above is not passed. The request is a GET with the app id, secret and
        // code in the query string; an absolute accessTokenUrl is sent as is, and otherwise
        // baseUrl is prefixed.
        return sendRequestNoHeaders(0,
                AppConstants.accessTokenUrl + "?appid=" + AppConstants.appId + "&secret=" +
                        AppConstants.appSecret + "&code=" + code +
                        "&grant_type=authorization_code", null, callback);
    }

    public int saveFeedbackLog(long userId, long teamId, long routeId, long tripId,
                               String score, String point, String feature, String rejoin,
                               double duration, String os, ApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // If put throws, the keys after the failing one are left out. put with a double throws
            // for NaN or infinity, so a NaN duration would drop stayDuration and userOs.
            params.put("userId", userId);
            params.put("teamId", teamId);
            params.put("routeId", routeId);
            params.put("tripId", tripId);
            params.put("routeDifficulty", score);
            params.put("rejoinWillingness", point);
            params.put("rejoinReason", feature);
            params.put("rejoinInput", rejoin);
            params.put("stayDuration", duration);
            params.put("userOs", os);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return sendRequest(1, "api/mobile/saveFeedbackLog",
                params.toString(), headers, callback);
    }


    public int confirmChangePassword(JSONObject obj, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        // The confirm path is excluded from the cookie saving that onResponse applies to
        // change_password.
        return sendRequest(1, "api/mobile/account/change_password/confirm", obj.toString(),
                headers, callback);
    }

    /**
     * 获取逃跑者List
     */
    public int getFugitiveList(long mTripId, long myTeamId, ApiCallback mcall) {

        String url = "api/mobile/manyFugitives/getFugitiveList/" + mTripId + "/" + myTeamId;

        // A POST, even though it only fetches the list.
        return sendRequest(1, url, null, null, mcall);
    }

    // 检查版本号
    public int checkBlacklistVersion(String s, String softwareName, ApiCallback
            callback) {
        // POST, with the version and engine name appended unencoded.
        String path = "api/mobile/blacklist?version=" + s + "&engine=" + softwareName;
        return performRequest(1, path, null, null, true, callback);

    }

    /**
     * 修改密码接口
     */
    public int changePassword(ApiCallback mcalllBack) {
        JSONObject obj = new JSONObject();
        try {
            // Uses the account stored under setting_account, which the login chain writes after a
            // successful easyLogin.
            obj.put("login", HelpPreferences.getInstance().readString("setting_account"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String strData = obj.toString();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        // onResponse saves any Set-Cookie header from this reply, so the confirm call can send it
        // back.
        return sendRequest(1, "api/mobile/account/change_password", strData,
                headers, mcalllBack);
    }

    /**
     * 获取追逐战七牛token
     */
    public int getTraceQiniuToken(long mTripId, long myTeamId, int myParadigm, int keepAkey, ApiCallback mcall) {

        // keepAkey is sent as the fugitiveId query value.
        String url = "api/mobile/manyFugitives/getQiniuToken?teamId=" + myTeamId + "&tripId=" + mTripId + "&type=" + myParadigm + "&fugitiveId=" + keepAkey;

        return performRequest(1, url, null, null, true, mcall);
    }

    public void setReloginHandler(LoginSession handler) {
        // A null handler turns off the relogin reaction in onResponse.
        this.session = handler;
    }

    /**
     * 网络请求错误回调
     */
    @Override
    public void onError(String error, String url, int actionId) {
        // The query string may carry passwords or app secrets
        Log.e("HTTPRequestHelper", "\n-------------------------onError-------------------------" + "\nactionId:" + actionId + "\nURL is: " + url.split("\\?", 2)[0] + "\nErrorMsg:\n" + error + "\n ");

        // Every error other than an aside-log upload shows a centered toast with the raw error
        // text, before any callback runs.
        if (!url.startsWith(userAsideLogUrl)) {
            ToastHelper.showCenterToast(error);
        }

        String path = "";
        // Same path recovery as onResponse, including the shadowing of the static baseUrl.
        String baseUrl = actionPaths.get(actionId);
        if (!StringUtils.isEmpty(baseUrl)) {
            path = url.replace(baseUrl, "");
        } else {
            path = url.replace(HttpRequestHelper.baseUrl, "");
        }

        // testLogin errors are not passed on to the callback
        if (path.startsWith("api/mobile/testLogin")) {
            return;
        }
        ApiCallback cb = callbacks.get(actionId);
        if (cb != null) {
            cb.onError(error, path, actionId);
            callbacks.remove(actionId);
        }
    }

    /**
     * testLogin接口登陆
     */
    public int testLogin(JSONObject data, ApiCallback cb) {
        // The body carries login and access_token, as built by onResponse or retryLogin.
        String strData = data.toString();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        // performRequest puts the same Cookie header again when it merges the shared headers.
        if (CommonUtil.getCookie() != null) {
            headers.put("Cookie", CommonUtil.getCookie());
        }

        return sendRequest(1, "api/mobile/testLogin", strData, headers, cb);
    }

    public int getTeamUsersLocationBackup(long tripId, long teamId, ApiCallback callback) {
        // Uses the backup field; in every shown configuration it holds the same URL as
        // teamLocationsUrl.
        String path = teamLocationsBackupUrl + "?tripid=" + tripId + "&teamid=" + teamId;
        return performRequest(0,
                path, null, null, true, callback);
    }

    public int getFinishShareCount(long tripId, long teamId, long myUserId, ApiCallback mcalled) {
        // GET with trip, team and user ids as path segments.
        String path = "api/mobile/finishtrippage/sharecount/" + tripId + "/" + teamId + "/" + myUserId;
        return performRequest(0, path, null, null, true, mcalled);
    }

    public int clientCheckTask(TripBean myTrip, TeamInfoBean team, JSONObject params, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // Only the params body is sent; the trip and team arguments do not reach the request.
        return sendRequest(1,
                "api/mobile/base-tasks/clientCheckTask",
                params.toString(),
                headers, callback);

    }

    public int getTraceTeamTripSummaryLocked(TripBean trip, TeamInfoBean team, int
            needLockData, ApiCallback callback) {
        // The manyFugitives variant of getTraceTeamTripSummary, with the same needLockData query
        // value.
        String path = "api/mobile/manyFugitives/trace-team-trip-summary/" + team.getId() + "/" + trip.getId();
        path += "?needLockData=" + needLockData;
        return performRequest(0, path, null, null, true, callback);
    }

    public int getLocationTask(long id, ApiCallback callback) {
        String url = "api/mobile/location-tasks/" + id;
        // Type 3, so performRequest sends this as a DELETE.
        return performRequest(3, url, null, null, false, callback);
    }


    /**
     * 通过团队分组名，创建队伍
     */
    public int createTeamByDescription(String groupName, long tripID, int role, ApiCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The group name is sent as desc, together with the role as type.
            params.put("tripId", tripID);
            params.put("desc", groupName);
            params.put("type", role);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return sendRequest(1, "api/mobile/teams/createTeamByTeamDescription",
                params.toString(),
                headers, callback);
    }

    public int isHadIBeaconTrace(long tripId, String s, ApiCallback callback) {
        // The manyFugitives variant of isHadIBeacon, with the same ibeacom spelling.
        return performRequest(0, "api/mobile/manyFugitives/isHadIBeacom/" +
                tripId + "?ibeacom=" + s, null, null, true,
                callback);

    }

    public int deleteTripModel(long tripModelId, ApiCallback callback) {
        // DELETE with needLogin false.
        String url = "api/mobile/user-app/delete/trip-model/" + tripModelId;
        return performRequest(3, url, null, null, false, callback);
    }

    public int createTeam(String mTeamName, TripBean myTrip, String s, String tripName, int trace_type, ApiCallback
            callback) {

        JSONObject params = new JSONObject();
        try {
            // s is sent as teamUrl and tripName as desc.
            params.put("teamName", mTeamName);
            params.put("tripId", myTrip.getId());
            params.put("teamUrl", s);
            params.put("desc", tripName);
            params.put("type", trace_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return sendRequest(1, "api/mobile/teams/create/new",
                params.toString(),
                headers, callback);

    }

    public int isHadFugitiveTrace(long myTripId, ApiCallback callback) {
        // GET through sendRequest on the manyFugitives path.
        return sendRequest(0, "api/mobile/manyFugitives/isHadFugitive/" + myTripId, null, null, callback);

    }

    public int getUserAppLocationTask(long id, ApiCallback callback) {
        // GET with needLogin false, unlike getLocationTask, which uses type 3.
        String url = "api/mobile/user-app/location-tasks/" + id;
        return performRequest(0, url, null, null, false, callback);
    }

    public int deleteAllTrips(TripBean trip, long myUserId, ApiCallback callback) {
        // Sent as a DELETE through sendRequest, with trip and user ids in the path.
        return sendRequest(3,
                "api/mobile/trips/deleteall/" + trip.getId() + "/" + myUserId, null, null,
                callback);
    }

    /**
     * message fugitive Tracker
     */
    public int messageFugitiveTracker(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        // POST with no body on the manyFugitives path.
        return performRequest(1, "api/mobile/manyFugitives/msgToTracker/" + team.getId() + "/" + trip.getId(), null, null, true, callback);
    }

    /**
     * Function for getting trip models list.
     */
    public int getTripModels(int spatialPage, int spatialSize, String spatialQuery, ApiCallback callback) {
        // spatialQuery is appended unencoded, and a null one becomes the text "null".
        String path = "api/mobile/user-app/trip-models?page=" + spatialPage + "&size=" + spatialSize + "&query=" + spatialQuery;
        return performRequest(0, path, null, null, false, callback);
    }

    public int getSpatialMap(long mCurrentIndex, boolean refresh, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // Type 3, so this is sent as a DELETE with JSON headers.
        return performRequest(3, "api/mobile/spatialmap/map/" + mCurrentIndex, null, headers, refresh, callback);

    }

    /**
     * 逃跑者救援
     */
    public int rescueFugitive(long tripId, long teamId, long myUserId, ApiCallback mcall) {

        // Team, trip and user ids in that order, as in the other rescue-style paths.
        String url = "api/mobile/manyFugitives/rescue/" + teamId + "/" + tripId + "/" + myUserId;

        return performRequest(1, url, null, null, true, mcall);
    }

    /**
     * Function for getting Trip Model num
     */
    public int getTripModelNum(ApiCallback callback) {
        // GET with no parameters.
        return performRequest(0, "api/mobile/user-app/get/trip-model-num", null, null, true, callback);
    }

    /**
     * 一键登录
     */
    public int easyLogin(String phone, String verifyCode, int type, ApiCallback callback) {
        // The phone and verify code are kept in fields because the reply handlers need them for
        // testLogin, token checks and persistence. A later easyLogin overwrites them.
        account = phone;
        password = verifyCode;
        BundleStore.getInstance().loginType = 1;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        // Both values are URL-encoded into the query; the POST has no body.
        return sendRequest(1, "api/mobile/easyLogin?phone=" + Uri.encode(phone) +
                "&pwd=" + Uri.encode(verifyCode) + "&validType=" + type, null, headers,
                callback);

    }

    /**
     * 追逐战状态变更
     */
    public int changeFugitiveStatus(TripBean trip, TeamInfoBean team, int userId, int newStatus, double user_lat, double user_lon, String user_head_url, String userName, boolean needLogin, ApiCallback callback) {
        String url = null;
        // A zombie play model, compared ignoring case, selects a different endpoint that also
        // carries the avatar URL and user name unencoded.
        if ("zombie".equalsIgnoreCase(trip.getTracePlayModelType()))//生化追逐战状态变更
        {
            url = "api/mobile/manyFugitives/zombie-fugitive-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + userId + "&status=" +
                    newStatus + "&lat=" + user_lat + "&lon=" + user_lon + "&fugitiveAvatar=" + user_head_url + "&fugitiveName=" + userName;

        } else {
            url = "api/mobile/manyFugitives/trace-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + userId + "&status=" +
                    newStatus + "&lat=" + user_lat + "&lon=" + user_lon;
        }

        return performRequest(1, url, null, null, needLogin, callback);
    }

    /**
     * Function for saving a trip model.
     */
    public int saveTripModel(long tripmodelId, String title, int platform, ApiCallback callback) {
        // The title is appended unencoded; needLogin is false.
        return performRequest(1, "api/mobile/user-app/save/trip-models?id=" + tripmodelId + "&title=" + title + "&platform=" + platform, null, null, false, callback);
    }

    public int getFinishLog(long tripId, long teamId, ApiCallback callback) {
        // GET with trip then team.
        String path = "api/mobile/finishtrippage/finishlog/" + tripId + "/" + teamId;
        return performRequest(0, path, null, null, true, callback);
    }

    /**
     * 逃跑者触发给予设备
     */
    public int provideFugitiveEquip(TripBean myTrip, TeamInfoBean team, int id, ApiCallback callback) {
        // The manyFugitives variant of provideTraceEquip.
        return performRequest(1,
                "api/mobile/manyFugitives/trace-equip-provide/" + team.getId() + "/" +
                        myTrip.getId() + "/" + id, null,
                null, true, callback);
    }

    /**
     * Function for saving a trip model by title.
     */
    public int saveTripModelByTitle(String name, int platform, ApiCallback callback) {

        // Same endpoint as saveTripModel, without an id.
        return performRequest(1, "api/mobile/user-app/save/trip-models?title=" + name + "&platform=" + platform, null, null, false, callback);
    }

    public int finishStealth(long tripId, long teamId, long mUserId, ApiCallback mCall) {

        // Team, trip and user ids follow the stored relative path.
        return performRequest(1, finishStealthPath + "/" + teamId + "/" + tripId + "/" + mUserId, null, null, true, mCall);
    }

    /**
     * 追逐战状态变更
     */
    public int changeFugitiveStatusWithTask(TripBean trip, TeamInfoBean team, int userId, int newStatus, double user_lat, double user_lon, String user_head_url, String userName, long locationTaskId, boolean needLogin, ApiCallback callback) {
        String url = null;
        // Same endpoint choice as changeFugitiveStatus, with locationTaskId appended in both
        // branches.
        if ("zombie".equalsIgnoreCase(trip.getTracePlayModelType()))//生化追逐战状态变更
        {
            url = "api/mobile/manyFugitives/zombie-fugitive-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + userId + "&status=" +
                    newStatus + "&lat=" + user_lat + "&lon=" + user_lon + "&fugitiveAvatar=" + user_head_url + "&fugitiveName=" + userName + "&locationTaskId=" + locationTaskId;

        } else {
            url = "api/mobile/manyFugitives/trace-change-status/" + team.getId() + "/" + trip.getId() + "?userId=" + userId + "&status=" +
                    newStatus + "&lat=" + user_lat + "&lon=" + user_lon + "&locationTaskId=" + locationTaskId;
        }

        return performRequest(1, url, null, null, needLogin, callback);
    }


    /**
     * Function for saving the location tasks of a trip-model.
     */
    public int saveLocationTasks(JSONObject obj, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // Posts the object's JSON text with needLogin false; saveUserLocationTasks sends the same
        // request.
        return performRequest(1, "api/mobile/user-app/save/location-tasks", obj.toString(), headers, false, callback);
    }

    /**
     * 重置密码
     */
    public int resetPassword(String password, String msg, String mLogin, ApiCallback
            callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept", "application/json");
        // Only the new password is URL-encoded; the phone and SMS code are appended as given.
        return sendRequest(1, "api/mobile/reset_password?phone=" +
                        mLogin + "&smsPwd=" + msg + "&newPwd=" + Uri.encode(password),
                null, headers,
                callback);
    }

    /**
     * 结束追逐战接口.
     */
    public int finishFugitiveTrace(TripBean trip, TeamInfoBean team, ApiCallback callback) {
        // GET with the team id in the query; finishFugitiveTripById omits it.
        return performRequest(0,
                "api/mobile/manyFugitives/trace-finish-trip/" + trip.getId()
                        + "?teamId=" + team.getId(), null, null, true, callback);
    }

    /**
     * Function for saving the location tasks of a trip-model.
     */
    public int saveUserLocationTasks(JSONObject obj, ApiCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // Identical request to saveLocationTasks.
        return performRequest(1, "api/mobile/user-app/save/location-tasks", obj.toString(), headers, false, callback);
    }

    /**
     * 获取account
     */
    public int getAccount(ApiCallback cb) {
        // This GET is the account step of the login chain. onResponse replaces the current user
        // from the reply, then continues to user-client-infos or finishes.
        return sendRequestNoHeaders(0, "api/mobile/account", null, cb);
    }

    public int finishFugitiveTripById(TripBean trip, ApiCallback callback) {
        // GET on the manyFugitives finish path without a team id.
        return performRequest(0,
                "api/mobile/manyFugitives/trace-finish-trip/" + trip.getId(), null,
                null, true, callback);
    }

    public int getStoryBadges(long tripId, long teamId, long myUserId, long taskId, long oriLlTaskId, String storyId, String visibleId, String badgeSkillId, String questItemId, ApiCallback callback) {

        // Same query layout as getStoryBadgesSkill, with the badge id sent as badgeId instead of
        // badgeSkillId.
        String url = "api/mobile/story/getBadges?tripId=" + tripId
                + "&teamId=" + teamId
                + "&tmId=" + myUserId
                + "&ltId=" + taskId
                + "&taskId=" + oriLlTaskId
                + "&storyId=" + storyId
                + "&sid=" + visibleId
                + "&badgeId=" + badgeSkillId
                + "&img=" + questItemId;

        return performRequest(1, url, null, null, true, callback);
    }
}
