/*
 * Singleton that turns app actions into HTTP calls on a shared Volley-based helper and routes each
 * reply back to the caller's RequestCallback. Each request method builds a relative path or
 * absolute URL, optional body and headers, and ends in sendRequest unless it returns 0 early;
 * sendRequest tags the call with a numeric id, stores the callback under it and arms a five-second
 * no-reply check. Replies come back through onResponse or onError, which strip the base URL to
 * recover the path, run path-specific handling such as the multi-step login chain, then hand the
 * result to the stored callback and drop it. The static URL fields, the last-request snapshot and
 * the account and password held during login are shared by every caller.
 */
package app.net;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.TokenUtil;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;
import cn.com.elnetor.app.mftg.util.LocaleUtils;

import com.blankj.utilcode.util.AppUtils;

import store.BundleStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper implements
		com.android.volley.manager.HttpRequestHelper.ResponseCallback {

	/**
	 * Source of request ids for all callers: sendRequest tags a call with the current value and
	 * then advances it, and getInstance resets it to 0 once it reaches Integer.MAX_VALUE.
	 */
	private static AtomicInteger requestCounter = new AtomicInteger(0);
	/**
	 * Pending callbacks keyed by request id. sendRequest adds an entry only when a callback is
	 * given, and most reply paths remove it once they have delivered the result, so an entry that
	 * is still present is what the five-second check treats as "no reply yet".
	 */
	private Map<Integer, RequestCallback> callbacks;
	/**
	 * Snapshot of the most recent request other than the exact account, client-info and syncCheck
	 * calls. When an account or client-info reply arrives with no callback, onResponse sends this
	 * request again through request(). requestType starts at -1, which sendRequest would send as a
	 * GET.
	 */
	private int requestType = -1;
	private String lastPath = null;
	private Object lastBody = null;
	private Map<String, String> lastHeaders = null;
	private RequestCallback lastCallback = null;

	/**
	 * Prefix for every relative path. sendRequest prepends it, and onResponse and onError strip it
	 * from the reply URL to recover the path. It therefore has to match the prefix that was in
	 * place when the call was sent. The constructor may replace it, and requestRelativeUrl depends
	 * on its length.
	 */
	public static String baseUrl = "https://v3.gameserver.example/";
	/**
	 * Replaced by the ossUrl field of every trip-detail reply in onResponse.
	 */
	public static String imageUrl = "https://image.gameserver.example";
	/**
	 * Absolute URLs for the location calls. sendRequest sends them unchanged, and its offline
	 * check compares against the two set-location fields by prefix.
	 */
	public static String userLocationSetUrl = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
	public static String teamUsersLocationUrl = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
	public static String userLocationSetUrlAlt = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
	public static String teamUsersLocationUrlAlt = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";

	/**
	 * Relative paths for the error-log uploads. saveMobileErrorLog and saveUnityErrorLog append
	 * the log text as the data query parameter.
	 */
	public static String errorLogPath = "api/mobile/saveMobileErrorLog/android";
	public static String unityErrorLogPath = "api/mobile/saveMobileErrorLog/android_unity";
	public static String teamOneUserTrackUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneusertrack";
	public static String teamOneUserDistanceUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneuserdistance";
	public static String finishTripTeamPath = "api/mobile/manyFugitives/trace-finish-trip-team";
	public static String traceTeamInfoPath = "api/mobile/getTraceTeamInfo";
	public static String finishStealthPath = "api/mobile/manyFugitives/finish-stealth";

	/**
	 * Created during class initialisation, after the static fields above, because static
	 * initialisers run in textual order. If this line sat above them, their initialisers would
	 * overwrite the URLs the constructor picks.
	 */
	private static RequestHelper instance = new RequestHelper();

	/**
	 * Per-request base used when stripping reply URLs. A missing or empty entry falls back to
	 * baseUrl.
	 */
	private Map<Integer, String> actionUrls = new HashMap<>();

	/**
	 * Held from easyLogin to the end of the login chain. testLogin sends the account,
	 * retryTokenLogin checks the token against the password, and the account or client-info reply
	 * saves both to user prefs and clears them.
	 */
	private String account;
	private String password;

	/**
	 * Asked to relogin when a generic reply reports a lost session while the app still counts as
	 * logged in. While null, that handling is skipped.
	 */
	private ReloginHandler reloginListener;

	private RequestHelper() {
		// Picks hosts from a stored setting. "1" sets the same values as the field initialisers.
		// "2" moves the base and location URLs to a second set of hosts. "3" reads the base URL
		// from the CUSTOMSERVER setting and uses the location URLs of set "2". Any other value,
		// including none, keeps the initialisers. imageUrl and the relative path fields are never
		// changed here.
		String serverType = SharedPrefsManager.getInstance().getSetting("CUSTOMSERVERTYPE");
		if ("1".equals(serverType)) {
			baseUrl = "https://v3.gameserver.example/";
			userLocationSetUrl = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
			teamUsersLocationUrl = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
			userLocationSetUrlAlt = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
			teamUsersLocationUrlAlt = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
			teamOneUserTrackUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneusertrack";
			teamOneUserDistanceUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneuserdistance";
		} else if ("2".equals(serverType)) {
			baseUrl = "https://deve.gameserver.example/";
			userLocationSetUrl = "https://test1.gameserver.example/gaodeapi/setuserlocation";
			teamUsersLocationUrl = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
			userLocationSetUrlAlt = "https://test1.gameserver.example/gaodeapi/setuserlocation";
			teamUsersLocationUrlAlt = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
			teamOneUserTrackUrl = "https://test1.gameserver.example/gaodeapi/getteamoneusertrack";
			teamOneUserDistanceUrl = "https://test1.gameserver.example/gaodeapi/getteamoneuserdistance";
		} else if ("3".equals(serverType)) {
			baseUrl = SharedPrefsManager.getInstance().getSetting("CUSTOMSERVER");

			userLocationSetUrl = "https://test1.gameserver.example/gaodeapi/setuserlocation";
			teamUsersLocationUrl = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
			userLocationSetUrlAlt = "https://test1.gameserver.example/gaodeapi/setuserlocation";
			teamUsersLocationUrlAlt = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
			teamOneUserTrackUrl = "https://test1.gameserver.example/gaodeapi/getteamoneusertrack";
			teamOneUserDistanceUrl = "https://test1.gameserver.example/gaodeapi/getteamoneuserdistance";
		}

		callbacks = new HashMap<>();

	}

	public static RequestHelper getInstance() {

		// Once the counter reaches Integer.MAX_VALUE, ids restart from 0 so that the next
		// increment does not wrap to a negative id. The check runs only when the instance is
		// fetched here.
		if (requestCounter.get() == Integer.MAX_VALUE) {
			requestCounter.set(0);
		}
		return instance;
	}

	// validType 2: check the returned token locally, then log in with a freshly generated one
	private void retryTokenLogin(JSONObject jo,final Map headers, final RequestCallback finalCallback, final String[] pmessage, final String path,final int actionId) {
		// Runs on the worker thread started by onResponse, so the token check and token generation
		// stay off the main thread. The returned access_token is checked against the password held
		// since easyLogin, and a fresh token is generated only when that check passes.
		String backtoken = jo.optString("access_token");

		final boolean valid = TokenUtil.isValid(password, backtoken);
		final String newToken = valid ? TokenUtil.generateToken(password, TokenUtil.getSalt()) : null;
		// The outcome is handled on the main looper. On success, the cookie from the easyLogin
		// reply is stored and testLogin continues the chain with the same callback. On failure,
		// the callback gets the server message, or a localized password-error text when the
		// message is empty.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
		if (valid) {
			JSONObject param = new JSONObject();
			try {
				param.put("login", account);
				param.put("access_token", newToken);
				String cookie = (String) headers.get("Set-Cookie");
				if (cookie != null) {
					CommonUtil.setCookie(cookie);
				}
				testLogin(param,finalCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (null != finalCallback) {
				if(StringUtils.isEmpty(pmessage[0])){
					pmessage[0]="zh_Simp".equalsIgnoreCase(LocaleUtils.getLocaleCode())?"密码错误":"Password error";
				}
				finalCallback.onError(pmessage[0],path,actionId);
			}
		}
			}
		});
	}

	public int easyLogin(final String account, final String pwd,final int paramLoginType,final RequestCallback callback){
		// Stored for the later login steps, then sent as encoded query values; a null value is
		// sent as the text "null".
		this.account = account;
		this.password = pwd;
		BundleStore.getInstance().loginType=1;
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		headers.put("Accept", "application/json");
		// A POST with the credentials in the query string and no body. paramLoginType is sent as
		// validType, and the reply's own validType (1 or 2) decides how onResponse continues. The
		// callback only hears the end of the chain or an error.
		return request(1,"api/mobile/easyLogin?phone="+encodeParam(account)+"&pwd="+encodeParam(pwd)+"&validType="+paramLoginType,null,headers,callback);
	}

	/**
	 * Synchronized on the instance, like sendRequest. incrementAndGet returns the new value, so
	 * sendRequest's nextRequestId() - 1 gives back the id the call was tagged with. Example:
	 * counter 7, the call is tagged 7, the increment returns 8, and sendRequest returns 7.
	 */
	private synchronized int nextRequestId(){
		return requestCounter.incrementAndGet();
	}

	/**
	 * Percent-encodes one query value with Uri.encode, so "a b&c" becomes "a%20b%26c". A null
	 * yields the text "null", the same result plain string concatenation would give.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "null";
		}
		return Uri.encode(value);
	}

	public int resetPassword(String newPwd, String verifyCode,
							  String mobilePhone, RequestCallback callback) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		headers.put("Accept", "application/json");

		// Only the new password goes through encodeParam; the phone and SMS code are concatenated
		// as they are.
		return request(1, "api/mobile/reset_password?phone="
				+ mobilePhone + "&smsPwd=" + verifyCode + "&newPwd=" + encodeParam(newPwd), null, headers , callback);
	}

	public int bindPhone(String mobile, String newPwd, String verifyCode, JSONArray offsets, String sessionId,
						  final  RequestCallback callback) {
		// If a put throws, the stack trace is printed and the request still goes out with whatever
		// fields were already added. The other JSON-body builders below follow the same pattern.
		JSONObject bindPram = new JSONObject();
		try {
			bindPram.put("phone", mobile);
			bindPram.put("vcode", verifyCode);
			bindPram.put("pwd",newPwd);
			bindPram.put("offsets",offsets);
			bindPram.put("sessionId",sessionId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		headers.put("Accept", "application/json");

		return request(1, "api/mobile/otherAccount/boundPhone", bindPram.toString(),headers,callback);
	}

	public int bindOtherAccount(String vcode,String type,RequestCallback callback){
		JSONObject bindPram = new JSONObject();
		try {
			bindPram.put("openId", vcode);
			bindPram.put("type",type);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		headers.put("Accept", "application/json");

		return request(1, "api/mobile/bound/otherAccount", bindPram.toString(),headers,callback);
	}

	public int bindNewPhone(String mobile, String verifyCode, String oldPhone, String bindType, String sessionId,
							 final  RequestCallback callback) {
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("phone", mobile);
			paramObject.put("vcode", verifyCode);
			paramObject.put("old_phone", oldPhone);
			paramObject.put("type", bindType);
			paramObject.put("sessionId", sessionId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		headers.put("Accept", "application/json");

		return request(1, "api/mobile/account/bound/new", paramObject
				.toString(),headers,callback);
	}

	public int getCode(final String mobile,JSONArray offsets,String verifyCode,String verifyId,final RequestCallback callback) {
		// Asks for an SMS code. The image-check values (offsets, verifyCode, verifyId) travel in
		// the JSON body. Unlike the phone-binding calls, the Content-Type here carries no charset.
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("mobile", mobile);
			paramObject.put("offsets", offsets);
			paramObject.put("verifyCode", verifyCode);
			paramObject.put("verifyId", verifyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");

		return request(1, "api/mobile/getCode", paramObject.toString(), headers,callback);

	}

	public int changeTraceStatusWithTask(TripBean tripBean,
										  TeamInfoBean tmi, int userId, int nextType,long locationTaskId, boolean silent,RequestCallback callback) {

		// The silent flag is passed through unchanged. The path is relative, so baseUrl is
		// prepended, and ids, status and task id go in the query.
		return sendRequest(1,"api/mobile/trace-change-status/"
		        + tmi.getId() + "/" + tripBean.getId() + "?userId="
				+ userId + "&status=" + nextType
				+ "&locationTaskId=" + locationTaskId, null, null, silent,callback);
	}

	public int changeFugitiveStatusWithTask(TripBean tripBean,
											 TeamInfoBean tmi, int username, int nextType,double lat,double lon,String img,String nickname,long locationTaskId, boolean silent,RequestCallback callback) {

		// The zombie play mode posts to its own endpoint and also sends the fugitive's avatar and
		// name. Any other mode, including a null mode (the literal-first equalsIgnoreCase returns
		// false for null), takes the shared status endpoint with only the position.
		if("zombie".equalsIgnoreCase(tripBean.getTracePlayModelType())){
			return sendRequest(1,"api/mobile/manyFugitives/zombie-fugitive-change-status/"
		        + tmi.getId() + "/" + tripBean.getId() + "?userId="
				+ username + "&status=" + nextType
				+ "&lat=" + lat
				+ "&lon=" + lon
				+ "&fugitiveAvatar=" + img
				+ "&fugitiveName=" + nickname
				+ "&locationTaskId=" + locationTaskId, null, null, silent,callback);
		}else {
			return sendRequest(1,"api/mobile/manyFugitives/trace-change-status/"
					+ tmi.getId() + "/" + tripBean.getId() + "?userId="
					+ username + "&status=" + nextType
					+ "&lat=" + lat
					+ "&lon=" + lon
					+ "&locationTaskId=" + locationTaskId, null, null, silent,callback);
		}
	}

	public int getAsideInfo(long tripId, long teamId, RequestCallback callback){
		// The finish-page getters below are all silent GETs keyed by trip id, then team id.
		return sendRequest(0,"api/mobile/finishtrippage/asideinfo/"
				+ tripId + "/" + teamId, null, null, true,callback);
	}

	public int getHonorary(long tripId, long teamId, RequestCallback callback){
		return sendRequest(0,"api/mobile/finishtrippage/honorary/"
				+ tripId + "/" + teamId, null, null, true,callback);
	}
	public int getFinishTripIndex(long tripId, long teamId, RequestCallback callback){
		return sendRequest(0,"api/mobile/finishtrippage/index/"
				+ tripId + "/" + teamId, null, null, true,callback);
	}

	public int getFinishRankNew(TripBean tripBean, TeamInfoBean teamBean, RequestCallback callback) {
		return sendRequest(0,"api/mobile/trips/finish/rank/new/"
						+ tripBean.getId() + "/" + teamBean.getId() + "",
				null, null, true,callback);
	}

	/**
	 * A POST with no body, using only the JSON headers.
	 */
	public int getImageCode(RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		return request(1,"api/mobile/getImageCode", null, headers,callback);
	}

	/**
	 * @param method
	 *            0.get 1.post 2.put 3.delete
	 * @param path
	 *            请求的接口
	 * @param responseCallback
	 *            相应的回调
	 */
	public int request(int method,String path, Object body, Map<String, String> extraHeaders,
					RequestCallback responseCallback) {
		// Never asks for silent mode itself, but sendRequest still forces it for account and
		// client-info paths. Returns the request id, or 0 when offline.
		int actionId = sendRequest(method,path, body, extraHeaders, false,
				responseCallback);
		return actionId;
	}

	/**
	 * With no extra headers, sendRequest builds a fresh map that holds only the common headers.
	 */
	public int requestSimple(int method, String path, Object body, RequestCallback responseCallback) {
		return request(method, path, body, null, responseCallback);
	}
	
	public synchronized int sendRequest(final int type,final String path, Object body,
			final Map<String, String> extraHeaders, boolean silentRequested,
			final RequestCallback responseCallback) {
		final boolean silent;
		// Any path under api/mobile/account or api/mobile/user-client-infos is silent whatever the
		// caller asked for; the flag only reaches onRequest.
		if (path.startsWith("api/mobile/account") || path.startsWith("api/mobile/user-client-infos")) {
			silent = true;
		} else {
			silent = silentRequested;
		}
		// Offline, nothing is sent, no id is used up and 0 is returned. The equipment-use calls
		// and the location uploads get onBadNetwork; every other call gets onRequest with false,
		// the value used here when nothing was sent.
		if (!CommonUtil.isNetworkAvailabel()) {
			if (responseCallback != null) {

				if(!path.startsWith("api/mobile/trace-use-equip")&&
						!path.startsWith(userLocationSetUrl)&&
						!path.startsWith("api/mobile/manyFugitives/trace-use-equip")&&
						!path.startsWith(userLocationSetUrlAlt))
					responseCallback.onRequest(path, false, silent);
				else
					responseCallback.onBadNetwork(path);
			}
			return 0;
		}

		// Exact matches only, so calls such as api/mobile/account/other/5 are still recorded.
		// Leaving out the login steps means an account or client-info call does not overwrite the
		// request that its reply may replay.
		if (!path.equals("api/mobile/account")
				&& !path.equals("api/mobile/user-client-infos")
				&& !path.equals("api/mobile/syncCheck")) {

			lastPath = path;
			lastBody = body;
			lastHeaders = extraHeaders;
			requestType = type;
			lastCallback = responseCallback;
		}

		// 2.添加Cookie 信息
		String cookie = CommonUtil.getCookie();
		String accessToken = CommonUtil.getToken();
		// When the caller supplies a map, the common headers are written into that same map, so a
		// map reused across calls carries them along. Cookie and Access-token are added only when
		// a value is stored.
		Map<String, String> headers = (extraHeaders == null ? new HashMap<String, String>()
				: extraHeaders);
		 headers.put("App-source", "2");
		headers.put("lang", LocaleUtils.getLocaleCode());
		if (cookie != null) {
			headers.put("Cookie", cookie);
		}
		if (accessToken != null) {
			headers.put("Access-token", accessToken);
		}


		// 3.添加固定路径
		if (type == com.android.volley.Request.Method.POST) {

			if (path.startsWith("https")||path.startsWith("http://")) {
				com.android.volley.manager.HttpRequestHelper.getInstance().post(path, body, headers,
						this, requestCounter.get());
			} else {
				com.android.volley.manager.HttpRequestHelper.getInstance().post(baseUrl + path, body, headers,
						this, requestCounter.get());
			}
		}else if (type == com.android.volley.Request.Method.DELETE) {
			if (path.startsWith("http://")) {
				com.android.volley.manager.HttpRequestHelper.getInstance().delete(path, body, headers,
						this, requestCounter.get());
			} else {
				com.android.volley.manager.HttpRequestHelper.getInstance().delete(baseUrl + path, body, headers,
						this, requestCounter.get());
			}
		}else if (type == com.android.volley.Request.Method.PUT) {
			if (path.startsWith("http://")) {
				com.android.volley.manager.HttpRequestHelper.getInstance().put(path, body, headers,
						this, requestCounter.get());
			} else {
				com.android.volley.manager.HttpRequestHelper.getInstance().put(baseUrl + path, body, headers,
						this, requestCounter.get());
			}
		}
		else {
			if (path.startsWith("https")||path.startsWith("http://")) {
				com.android.volley.manager.HttpRequestHelper.getInstance().get(path, this, headers,
						requestCounter.get());

			} else {
				com.android.volley.manager.HttpRequestHelper.getInstance().get(baseUrl + path, this,
						headers, requestCounter.get());

			}
		}
		// Registered under the same id the call was tagged with. Paths under api/mobile/game/catch
		// skip the onRequest notice.
		if (responseCallback != null) {
			callbacks.put(requestCounter.get(), responseCallback);
			callbacks.size();
			if(!path.startsWith("api/mobile/game/catch")){
				responseCallback.onRequest(path, true, silent);
			}
			// report a bad network if no response has arrived after 5 seconds
			final int tempAction=requestCounter.get();
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The check only reports; it leaves the entry in place, so a reply arriving
					// after five seconds is still delivered normally. If the reply came first, the
					// entry is already gone and nothing fires.
					RequestCallback cb = callbacks.get(tempAction);
					if (cb != null) {
						Log.d("HttpRequestHelper", "run: tempAction---"+tempAction);
						cb.onBadNetwork(path);
					}

				}
			}, 5000);
		}
		// Returns the id used above and advances the counter. Calls without a callback still use
		// up an id.
		return nextRequestId() - 1;
	}

	@Override
	public void onStart() {

	}

	/**
	 * Handles every successful reply. path is the reply URL with the base removed: baseUrl +
	 * "api/mobile/account" becomes "api/mobile/account", while URLs on other hosts stay whole and
	 * reach the generic branch. The login branches consume the reply and return early; the others
	 * fall through to deliver it as a success.
	 */
	@Override
	public void onResponse(final String result,final Map<String, String> headers,final String urlPath,int actionId) {

		// query strings and bodies may carry passwords and tokens, so only the path is logged
		String logUrl = urlPath.indexOf('?') >= 0 ? urlPath.substring(0, urlPath.indexOf('?')) : urlPath;
		Log.i("HTTPRequestHelper", "\n------------------------OnSuccess------------------------\n"
				+ "actionId:"+actionId + "\n"
				+ "URL is: "+logUrl + "\n "
		);

		// Looked up before any branch runs. The login branches pass this callback to the next
		// step, which registers it again under a new id.
		final RequestCallback finalCallback = callbacks.get(actionId);
		String baseurl = actionUrls.get(actionId);
		if(StringUtils.isEmpty(baseurl)){
			baseurl = baseUrl;
		}
		final String path = urlPath.replace(baseurl, "");


		// A websocket header of 201 starts the sync service, but only while the app counts as
		// logged in.
		if(headers != null) {
			final String websocketstatus = headers.get("websocket");
			if (!TextUtils.isEmpty(websocketstatus)) {
				if (websocketstatus.equals("201")) {
					if (CommonUtil.isLogin()) {
						TasktourApplication.getInstance().startSyncService();
					}
				}
			}
		}

		// error_code 0 continues by validType: 1 uses the returned token directly, and 2 checks it
		// on a worker thread through retryTokenLogin. Code -100 and all other codes report a
		// localized default when the server sent no message. A reply that is not JSON goes through
		// onError.
		if (path.startsWith("api/mobile/easyLogin") ) {
			try {
				JSONObject jo = new JSONObject(result);
				int   errorCode = jo.optInt("error_code");
				// A one-element array, so the runnable posted by retryTokenLogin can write the
				// default message into it.
				final String[] pmessage = {jo.optString("message")};
				if (errorCode == 0) {
					int validType = jo.optInt("validType");
					if(validType == 1){
						String accessToken = jo.optString("access_token");
						JSONObject param = new JSONObject();
						try {
							param.put("login", account);
							param.put("access_token", accessToken);
							if (headers != null) {
								String cookie = headers.get("Set-Cookie");
								if (cookie != null) {
									CommonUtil.setCookie(cookie);
								}
							}
							// testLogin registers finalCallback under a new id, so removing the
							// current id below does not lose the callback.
							testLogin(param,finalCallback);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(validType == 2){

						// Starts one plain thread per validType-2 reply; retryTokenLogin posts its
						// result back to the main looper.
						final JSONObject finalJo = jo;
						new Thread(){
							@Override
							public void run() {
								retryTokenLogin(finalJo,headers,finalCallback,pmessage,path,actionId);
							}
						}.start();

					}
				}else if(errorCode == -100){
					if (null != finalCallback) {
						if(StringUtils.isEmpty(pmessage[0])){
							pmessage[0]="zh_Simp".equalsIgnoreCase(LocaleUtils.getLocaleCode())?"验证码不正确":"SMS code error";
						}
						finalCallback.onError(pmessage[0],path,actionId);
					}
				}else{
					if (null != finalCallback) {
						if(StringUtils.isEmpty(pmessage[0])){
							pmessage[0]="zh_Simp".equalsIgnoreCase(LocaleUtils.getLocaleCode())?"账号不存在":"Account does not exist";
						}
						finalCallback.onError(pmessage[0],path,actionId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onError(result,path,actionId);
			}

			// The easyLogin entry is removed in every case. After a parse failure onError has
			// already removed it, and removing it again has no effect.
			callbacks.remove(actionId);
			return;
		} else if (path.startsWith("api/mobile/testLogin") ) {
			// Reads errorCode, not the error_code key that easyLogin uses. On 0, the message URL
			// and token are stored and getAccount continues the chain; otherwise the callback gets
			// the server message, or the raw reply if it is not JSON.
			try {
				JSONObject jo = new JSONObject(result);
				int errorCode = jo.optInt("errorCode");
				if (errorCode == 0) {
					String accessToken = jo.optString("access_token");
					String msgurl = jo.optString("msg_url");
					BundleStore.getInstance().loginType=1;
					CommonUtil.setMsgUrl(msgurl);
					CommonUtil.setAccessToken(accessToken);
					getAccount(finalCallback);
				}else{
					if (null != finalCallback) {
						finalCallback.onError(jo.optString("message"),path,actionId);
					}
                }
			} catch (JSONException e) {
				e.printStackTrace();
				if (null != finalCallback) {
					finalCallback.onError(result,path,actionId);
				}
			}

			callbacks.remove(actionId);
			return;
		} else if (path.equals("api/mobile/account")) {
			// Exact path only. An errorCode of -1 is passed back raw when there is a callback.
			// Otherwise the reply becomes the current user's info. With a stored device id, the
			// chain ends by uploading client info; without one, success is reported straight away.
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.has("errorCode") && jo.optInt("errorCode") == -1) {
					if (null != finalCallback) {
						finalCallback.onSuccess(result, "api/mobile/account", actionId);
						callbacks.remove(actionId);
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UserInfoBean uib = TasktourApplication.getGson()
					.fromJson(result, UserInfoBean.class);
			UserInfoBean.setMyInfo(uib);

			JSONObject param = new JSONObject();
			final String deviceid=SharedPrefsManager.getInstance().getPrefString("key_deviceid","");
			if(!StringUtils.isEmpty(deviceid)){
				try {
					param.put("deviceId", StringUtils.isEmpty(deviceid) ? "" : deviceid);
					UserInfoBean.getMyInfo().deviceId=deviceid;
					param.put("os", "Android");
					param.put("userId", UserInfoBean.getMyInfo().id);
					param.put("clientVersion", AppUtils.getAppVersionName());
					// Holds brand, model and OS release; note the two spaces before the release
					// number.
					param.put("version", Build.BRAND+" "+Build.MODEL+"  "+Build.VERSION.RELEASE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				uploadClientInfo(param, finalCallback);
			}else{
				if (null != finalCallback) {
					// Reported under the client-info path, so callers see the same path whether or
					// not the upload step ran. The held credentials are saved to user prefs and
					// cleared only when both are non-empty.
					finalCallback.onSuccess(result, "api/mobile/user-client-infos", actionId);
					if(!TextUtils.isEmpty(password)&&!TextUtils.isEmpty(account)){
						SharedPrefsManager.getInstance().putUserInfo("pwd",password);
						SharedPrefsManager.getInstance().putUserInfo("setting_account",account);
						account = null;
						password = null;
					}
				}else{
					// With no callback for this reply, the last recorded request is sent again
					// through request().
					request(requestType,lastPath,lastBody,lastHeaders,lastCallback);
				}

			}
			
			callbacks.remove(actionId);
			return;
		} else if (path.equals("api/mobile/user-client-infos")) {
			// Last login step. It saves and clears the held credentials the same way as the
			// account branch. Without a callback it replays the last recorded request instead;
			// there is then no entry to remove.
			if (null != finalCallback) {
				finalCallback.onSuccess(result, "api/mobile/user-client-infos", actionId);
				if(!TextUtils.isEmpty(password)&&!TextUtils.isEmpty(account)){
					SharedPrefsManager.getInstance().putUserInfo("pwd",password);
					SharedPrefsManager.getInstance().putUserInfo("setting_account",account);
					account = null;
					password = null;
				}
				callbacks.remove(actionId);
			}else{
				request(requestType,lastPath,lastBody,lastHeaders,lastCallback);
			}

			return;
		} else if (path.startsWith("api/mobile/userLogin/otherLogin")) {

			// On errorCode 0, this login follows the testLogin continuation and also stores the
			// Set-Cookie header. Any other code, or a reply that is not JSON, falls through, so
			// the callback receives the raw reply as a success.
			try {
				JSONObject jo = new JSONObject(result);
				int errorCode = jo.optInt("errorCode");
				if (errorCode == 0) {
					String cookie = headers.get("Set-Cookie");
					String accessToken = jo.optString("access_token");
					String msgurl = jo.optString("msg_url");
					CommonUtil.setMsgUrl(msgurl);
					CommonUtil.setAccessToken(accessToken);
					if (cookie != null) {
						CommonUtil.setCookie(cookie);
					}
					getAccount(finalCallback);
					callbacks.remove(actionId);
					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (path.startsWith("api/mobile/account/change_password")&&!path.contains("api/mobile/account/change_password/confirm")) {
			// Keeps the session cookie from the first password-change step; the confirm step is
			// excluded by the contains check. Both steps fall through to normal delivery.
			String cookie = headers.get("Set-Cookie");
			if (cookie != null) {
				CommonUtil.setCookie(cookie);
			}

		} else if (path.startsWith("api/mobile/trips/simpleTripDetail")) {
			// If ossUrl is missing, optString returns "" and that still replaces the previous
			// image URL.
			try {
				JSONObject jo = new JSONObject(result);
				imageUrl= jo.optString("ossUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// Generic replies are checked for a lost session: errorCode -1 together with one of
			// two localized not-logged-in messages, while the app counts as logged in and a
			// listener is set. In that case the user id is zeroed, the message URL cleared, sync
			// stopped and the listener asked to relogin. Replies that are not JSON skip this
			// check.
			try {
				JSONObject jo = new JSONObject(result);
				int errorcode = jo.optInt("errorCode",0);
				String message = jo.optString("message","");
				if (("User not logged in".equalsIgnoreCase(message)
						|| "用户还没有登录".equals(message))&&errorcode == -1
						&& CommonUtil.isLogin() && reloginListener!=null) {
					UserInfoBean.getMyInfo().setId(0L);
					CommonUtil.setMsgUrl("");
					TasktourApplication.getInstance().stopSyncService();
					reloginListener.requestRelogin();
				}
			} catch (JSONException e) {
			}

		}
		// Runs even after a relogin was requested. Server error bodies arrive through onSuccess,
		// so callers have to read errorCode themselves.
		if (null != finalCallback) {
			finalCallback.onSuccess(result, path, actionId);
			callbacks.remove(actionId);
		}

	}

	@Override
	public void onError(String errorMsg,final String urlPath,final int actionId) {
		// query strings may carry passwords and tokens, so only the path is logged
		String logUrl = urlPath.indexOf('?') >= 0 ? urlPath.substring(0, urlPath.indexOf('?')) : urlPath;
		// Every failure, silent or not, is logged and then shown as a centred toast before the
		// path is recovered the same way as in onResponse.
		Log.e("HTTPRequestHelper", "\n-------------------------onError-------------------------\n"
				+ "actionId:"+actionId + "\n"
				+ "URL is: "+ logUrl +  "\n"
				+ "ErrorMsg:"+ "\n"
				+ errorMsg + "\n "
		);
		ToastHelper.showCenterToast(errorMsg);

		String baseurl = actionUrls.get(actionId);
		if(StringUtils.isEmpty(baseurl)){
			baseurl = baseUrl;
		}
		String tpath = urlPath.replace(baseurl, "");
		final String path = tpath;

		// testLogin failures stop after the toast. Their callback is neither told nor removed, so
		// the earlier five-second check can still find it and report a bad network.
		if(path.startsWith("api/mobile/testLogin"))
			return;

		final RequestCallback finalCallback = callbacks.get(actionId);
		if (null != finalCallback) {
			finalCallback.onError(errorMsg, path,actionId);
			callbacks.remove(actionId);
		}
	}

	/**
	 * 获取用户个人信息
	 */
	public int getAccount(RequestCallback callback) {
		// When this reply arrives, onResponse's account branch continues the login chain. The call
		// is always silent and is never recorded for replay.
		return requestSimple(0,"api/mobile/account", null,callback);
	}

	public int getOtherAccount(long userId, RequestCallback callback) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// The path begins with api/mobile/account, so sendRequest makes it silent. It is still
		// recorded for replay, because it is not the exact account path.
		return request(0, "api/mobile/account/other/" + userId, null, null, callback);
	}

	public int getShareCount(long tripId,long teamId,long locationTaskId,RequestCallback callback){
		return sendRequest(0,"api/mobile/finishtrippage/sharecount/"+tripId+"/"+teamId+"/"+locationTaskId,null,null,true,callback);
	}

	public int getCacheFiles(long lid,String version,RequestCallback callback){
		// The version is added as u only when it is not null, not the text "null" and not empty.
		// lid is sent as t, and ai and n are fixed at 1.
		String path = "api/mobile/cachefiles?t="+lid+"&ai=1&n=1";
		if(version != null&&!"null".equals(version)&&!"".equals(version)){
			path = path +"&u="+version;
		}
		return sendRequest(0,path,null,null,false,callback);
	}

	public int loginOther(JSONObject jo, RequestCallback callback) {
		String json = jo.toString();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Content-Length is the byte count of the JSON in the platform default charset.
		// registerApp and uploadClientInfo compute it the same way.
		headers.put("Content-Length", "" + json.getBytes().length);
		return request(1,"api/mobile/userLogin/otherLogin", json, headers,
				callback);
	}

	public int logout(RequestCallback callback) {
		return request(1,"api/mobile/logout", null, null,callback);
	}

	public int writeOff(RequestCallback callback) {
		return request(1,"api/mobile/writeOff", null, null,callback);
	}

	public int selectTraceType(long tripId, long teamId, int traceType, int teamType, String shadowTips,String skin,String headShot,
							RequestCallback callback) {
		// shadowTips is sent as name, skin as image and headShot as ibeacon. The path puts teamId
		// before tripId.
		JSONObject jo = new JSONObject();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		try {
			jo.put("type", traceType);
			jo.put("name", shadowTips);
			jo.put("teamType",teamType);
			jo.put("image", skin);
			jo.put("ibeacon",headShot);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return request(1,"api/mobile/trace-select-type-join/"
				+ teamId + "/" + tripId, jo.toString(), headers,callback);
	}


	/**
	 * Sends the same body as selectTraceType, to the many-fugitives endpoint.
	 */
	public int selectFugitiveTypeJoin(long tripId, long teamId, int traceType, int teamType, String shadowTips,String skin,String headShot,
							RequestCallback callback) {
		JSONObject jo = new JSONObject();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		try {
			jo.put("type", traceType);
			jo.put("name", shadowTips);
			jo.put("teamType",teamType);
			jo.put("image", skin);
			jo.put("ibeacon",headShot);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return request(1,"api/mobile/manyFugitives/trace-select-type-join/"
				+ teamId + "/" + tripId, jo.toString(), headers,callback);
	}


	/**
	 * A silent POST with the ids in the query and no body. The fugitive variant below adds the
	 * type and the user id as fugitiveId.
	 */
	public int getQiniuToken(long tripId, long teamId, RequestCallback callback) {
		return sendRequest(1,"api/mobile/getQiniuToken?teamId="
				+ teamId + "&tripId=" + tripId, null, null, true, callback);
	}

	public int getFugitiveQiniuToken(long tripId, long teamId,int traceType,int userId, RequestCallback callback) {
		return sendRequest(1,"api/mobile/manyFugitives/getQiniuToken?teamId="
				+ teamId + "&tripId=" + tripId+"&type="+traceType+"&fugitiveId="+userId, null, null, true,callback);
	}

	public int teamActionForUsers(String action, TeamInfoBean tib,
			TripBean tb, List<Long> checkIds,RequestCallback callback) {
		// Builds a comma list of the chosen ids, newest first, skipping nulls and zeros. For
		// example, [5, 0, 7] gives "7,5,", and the trailing comma is then cut to "7,5". With no
		// usable id, userId is sent empty.
		String checkeds = "";
		for (Long each : checkIds) {
			if (null == each || each.equals(0L)) {
				continue;
			}
			checkeds = each + "," + checkeds;
		}
		if (checkeds.length() > 0) {
			checkeds = checkeds.substring(0, checkeds.length() - 1);
		}
		return request(1, "api/mobile/teams/action?type="
				+ action + "&id=" + tib.getId() + "&tripId=" + tb.getId()
				+ "&userId=" + checkeds, null, null,callback);
	}




	public int teamActionAsync(String action, TeamInfoBean tib,
			TripBean tb,RequestCallback callback) {
		// Returns 0 without sending when either the trip or the team is null; the team action is
		// sent for the current user's id.
		if (null == tb || tib == null) {
			return 0;
		}
		return sendRequest(1, "api/mobile/teams/action?type="
		        + action + "&id=" + tib.getId() + "&tripId=" + tb.getId()
				+ "&userId=" + UserInfoBean.getMyInfo().getId(), null, null,
		        true,callback);
	}

	public int teamActionSilent(String action, TeamInfoBean tib,
			TripBean tb,RequestCallback callback) {
		if (null == tb || tib == null) {
			return 0;
		}
		// Same request as teamActionAsync, but it goes through request(), so it is not silent.
		return request(1, "api/mobile/teams/action?type="
		        + action + "&id=" + tib.getId() + "&tripId=" + tb.getId()
				+ "&userId=" + UserInfoBean.getMyInfo().getId(), null, null,callback);
	}

	public int uploadSteps(long tripId, long teamId, long footCount,RequestCallback callback) {
		// Silent POST; the step count goes in the query.
		return sendRequest(1,"api/mobile/finishtrippage/steps/"
				+ tripId + "/" + teamId + "?steps=" + footCount, null, null,
				true,callback);
	}

	public int uploadFinishVideo(long tripId, long teamId,String url,RequestCallback callback){
		// The video URL is appended as given. The AR variant below also sends the task id.
		return sendRequest(1,"api/mobile/finishtrippage/finishVideoUp/"
				+ tripId + "/" + teamId + "?videoUrl=" + url, null, null,
				true,callback);
	}

	public int uploadArVideo(long tripId, long teamId,long taskId,String url, RequestCallback callback){
		return sendRequest(1,"api/mobile/finishtrippage/arvideoup/"
				+ tripId + "/" + teamId + "?taskId=" + taskId + "&videoUrl=" + url, null, null,
				true,callback);
	}

	public int queryCompoundId(long tripId, long teamId, RequestCallback callback){
		// Silent GET keyed by trip id, then team id.
		return sendRequest(0,"api/mobile/base-tasks/querycompoundid/"
		        + tripId + "/" + teamId, null, null,true,callback);
	}


	public int createTeamByDescription(String teamName, TripBean tb,int traceType,
									RequestCallback callback) {
		// The team name goes in the desc field, alongside the trip id and trace type.
		JSONObject jo = new JSONObject();
		try {
			jo.put("tripId", tb.getId());
			jo.put("desc", teamName);
			jo.put("type",traceType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		return request(1,
				"api/mobile/teams/createTeamByTeamDescription",
				jo.toString(),headers, callback);
	}

	public int createTeam(String teamName, TripBean tb,
			String headshot,String remark,int traceType,RequestCallback callback) {
		// headshot is sent as teamUrl and remark as desc.
		JSONObject jo = new JSONObject();
		try {
			jo.put("teamName", teamName);
			jo.put("tripId", tb.getId());
			jo.put("teamUrl", headshot);
			jo.put("desc", remark);
			jo.put("type",traceType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		return request(1,
				"api/mobile/teams/create/new",
				jo.toString(),headers, callback);
	}


	public int getSpatialMaps(int page,int size,String query, RequestCallback callback){
		// Page, size and query are appended as given to a non-silent GET.
		return sendRequest(0,"api/mobile/spatialmap/maps?page="+page+"&size="+size+"&query="+query, null, null, false, callback);
	}



	public int updateSpatialMapName(long mapId, String mname,boolean silent, RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// The id goes in the path and the new name in the query; the caller chooses silent.
		return sendRequest(1,"api/mobile/spatialmap/updatename/"+mapId+"?name="+mname, null, headers, silent, callback);
	}

	public int getSpatialMap(long mapId, boolean silent, RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Method 3 is DELETE in sendRequest, so this call goes out as a DELETE to the map path.
		return sendRequest(3,"api/mobile/spatialmap/map/"+mapId, null, headers, silent, callback);
	}

	public int saveSpatialMap(String mName,String mcontent,String mImage,boolean silent, RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// mcontent is sent as mapId, and the name and preview image are appended as given.
		return sendRequest(1,"api/mobile/spatialmap/map?name="+mName+"&mapId="+mcontent+"&preImage="+mImage, null, headers, silent, callback);
	}

    public int getUsersByDescription(String keyWord,TripBean tb,int traceType,RequestCallback callback) {
		// Only the keyword is encoded; the trip id and type are numeric.
		return request(0,
				"api/mobile/teams/usersByDescription?tripId="+ tb.getId()+"&description="+Uri.encode(keyWord)+"&type="+traceType,
				null,null, callback);
	}

	/**
	 * 上传个人信息
	 */
	public int updateUserInfo(long uId, JSONObject jo, RequestCallback callback) {
		String obstr = jo.toString();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");

		// Method 2, sent as PUT with the JSON string as the body.
		return request(2,"api/mobile/usersinfo/" + uId, obstr, headers,callback);
	}

	public int updateTeam(TripBean tb, TeamInfoBean tib, JSONObject jo,
			RequestCallback callback) {
		String obstr = jo.toString();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// PUT of the JSON body to the team update path, keyed only by the team's id.
		return request(2,"api/mobile/teams/update/" + tib.getId(), obstr,
				headers,callback);
	}

	public int checkHadFugitive(long id, RequestCallback callback) {
		return request(0, "api/mobile/isHadFugitive/" + id, null,
				null,callback);
	}

	public int checkHadIBeacon(long id, String shaderid,RequestCallback callback) {
		// The shader id is sent as ibeacom. The many-fugitives variant below uses the same query.
		return sendRequest(0, "api/mobile/isHadIBeacom/" + id+"?ibeacom="+shaderid, null,
				null,true,callback);
	}

	public int checkFugitiveIBeacon(long id, String shaderid,RequestCallback callback) {
		return sendRequest(0, "api/mobile/manyFugitives/isHadIBeacom/" + id+"?ibeacom="+shaderid, null,
				null,true,callback);
	}

	public int getSlideCode(String phone, RequestCallback callback) {
		// POST with the phone appended as given and no body.
		return request(1,"api/mobile/getSlideCodeStr?phone=" + phone,
				null, null,callback);
	}

	public int startTraceGoIn(long mTripId, long mMyTeamId, RequestCallback callback) {
		// The trip id goes before the team id in both go-in paths.
		return request(1,"api/mobile/traceStartGoIn/" + mTripId + "/"
				+ mMyTeamId, null, null,callback);
	}

	public int startFugitiveGoIn(long mTripId, long mMyTeamId, RequestCallback callback) {
		return request(1,"api/mobile/manyFugitives/traceStartGoIn/" + mTripId + "/"
				+ mMyTeamId, null, null,callback);
	}

	public int repairEquip(TripBean tripbean,TeamInfoBean tmi,String equipId,RequestCallback callback) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		JSONObject param = new JSONObject();
		try {
			param.put("equipId", equipId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Silent POST with the equipment id in the JSON body. The path puts the team before the
		// trip.
		return sendRequest(1,"api/mobile/trace-repair/" + tmi.getId()
		        + "/" + tripbean.getId(), param.toString(), headers, true,callback);
	}

	public int repairFugitiveEquip(TripBean tripbean,TeamInfoBean tmi,String equipId,RequestCallback callback) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		JSONObject param = new JSONObject();
		try {
			param.put("equipId", equipId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequest(1,"api/mobile/manyFugitives/trace-repair/" + tmi.getId()
				+ "/" + tripbean.getId(), param.toString(), headers, true,callback);
	}

	public int provideTraceEquip(TripBean tripbean,TeamInfoBean tmi,int id,RequestCallback callback) {
		// Silent POST; the team, trip and equipment ids are all path segments.
		return sendRequest(1,"api/mobile/trace-equip-provide/" + tmi.getId()
		        + "/" + tripbean.getId() + "/" + id, null, null, true,callback);
	}

	public int provideFugitiveEquip(TripBean tripbean,TeamInfoBean tmi,int id,RequestCallback callback) {
		return sendRequest(1,"api/mobile/manyFugitives/trace-equip-provide/" + tmi.getId()
				+ "/" + tripbean.getId() + "/" + id, null, null, true,callback);
	}

	public int uploadUserLocation(long tripId, long teamid, long userid,
			String headurl, long createtime, String latitude, String longitude,JSONObject property,RequestCallback callback) {
		// Absolute URL chosen by the constructor, so sendRequest sends it as given; offline, it
		// gets onBadNetwork instead of onRequest. headurl and the JSON properties are encoded, and
		// String.valueOf turns a null property into "null".
		return sendRequest(0,userLocationSetUrl + "?tripid=" + tripId + "&teamid="
		        + teamid + "&userid=" + userid + "&headurl=" + encodeParam(headurl)
				+ "&createtime=" + createtime + "&latitude=" + latitude
				+ "&longitude=" + longitude + "&props=" + encodeParam(String.valueOf(property)), null, null,
				true, callback);
	}

	public int uploadUserLocationAlt(long tripId, long teamid, long userid,
								  String headurl, long createtime, String latitude, String longitude,JSONObject property,RequestCallback callback) {
		// Also absolute and also sent to onBadNetwork when offline. Here the values, including the
		// JSONObject's toString, are appended as given.
		return sendRequest(0,userLocationSetUrlAlt + "?tripid=" + tripId + "&teamid="
				+ teamid + "&userid=" + userid + "&headurl=" + headurl
				+ "&createtime=" + createtime + "&latitude=" + latitude
				+ "&longitude=" + longitude + "&props=" + property, null, null,
				true, callback);
	}

	public int useTraceEquip(TripBean tripbean,TeamInfoBean tmi,int id,double longti,double lati,RequestCallback callback) {
		// Starts with the many-fugitives equip-use prefix, so it is reported through onBadNetwork
		// when offline.
		return sendRequest(1,"api/mobile/manyFugitives/trace-use-equip/" + tmi.getId() + "/"
		        + tripbean.getId() + "/" + id + "?lon=" + longti + "&lat="
				+ lati, null, null, true,callback);
	}

	public int useEquip(TripBean tripbean,TeamInfoBean tmi,int id,double longti,double lati,RequestCallback callback) {
		// Starts with the plain equip-use prefix, so it is also reported through onBadNetwork when
		// offline.
		return sendRequest(1,"api/mobile/trace-use-equip/" + tmi.getId() + "/"
				+ tripbean.getId() + "/" + id + "?lon=" + longti + "&lat="
				+ lati, null, null, true,callback);
	}

	public int getRemainTrips(long uId,RequestCallback callback) {
		// Non-silent GET keyed by user id.
		return request(0, "api/mobile/trips/remain/" + uId, null, null,callback);
	}

	public int getTripDetail(long tid,RequestCallback callback){
		// Replies to the trip-detail paths also replace imageUrl in onResponse before they reach
		// the callback. The variants below take a code, a from value or a caller-chosen silent
		// flag.
		return sendRequest(0,"api/mobile/trips/simpleTripDetail/"+tid, null, null,true,callback);
	}

	public int getTripDetailByCode(String code,RequestCallback callback){
		return sendRequest(0,"api/mobile/trips/simpleTripDetail/"+code, null, null, true,callback);
	}

	public int getTripDetailFrom(String code,String from,RequestCallback callback){
		return sendRequest(0,"api/mobile/trips/simpleTripDetail/"+code+"?from="+from, null, null, true,callback);
	}

	public int getTripDetailOptional(String code,boolean silent,RequestCallback callback){
		return sendRequest(0,"api/mobile/trips/simpleTripDetail/"+code, null, null, silent,callback);
	}

	/**
	 * 获取自己的队伍信息
	 */
	public int getMyTeam(TripBean tb,RequestCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

		// Fetches the team whose id the trip holds as its own team id.
		return sendRequest(0, "api/mobile/teams/" + tb.getMyTeamId(), null, headers,true,callback);
     }

	/**
	 * 获取团队信息
	 */
	public int getTeam(TripBean tb, long teamId,RequestCallback callback) {

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Fetches by teamId alone; the trip argument is not used in the request.
		return sendRequest(0,"api/mobile/teams/" + teamId, null, headers,true,callback);
	}

	/**
	 * 获取当前行程的全部团队
	 */
	public int getTeams(TripBean tb,RequestCallback callback) {
		// Non-silent GET of every team in the given trip.
		return request(0, "api/mobile/getTeamsByCurrentTrip/"+tb.getId(), null, null,callback);
	}

	public int deleteAllTrips(TripBean tb, long id, RequestCallback callback) {
		// Method 3, sent as DELETE.
		return request(3, "api/mobile/trips/deleteall/" + tb.getId() + "/" + id, null, null, callback);
	}

	/**
	 * 获取某队的追踪状态
	 */
	public int getTraceTeamStatus(long tripId, long teamId, RequestCallback callback) {
		// The team id goes before the trip id. The many-fugitives variant below keeps the same
		// order.
		return sendRequest(0,"api/mobile/trace-team-status/" + teamId + "/" + tripId,
				null, null, true, callback);
	}

	public int getFugitiveTeamStatus(long tripId, long teamId, RequestCallback callback) {
		return sendRequest(0,"api/mobile/manyFugitives/trace-team-status/" + teamId + "/" + tripId,
				null, null, true, callback);
	}

	public int beginTrace(TripBean tb,RequestCallback callback){
		// Goes through requestSimple, so it is not silent and carries only the common headers.
		return requestSimple(1,"api/mobile/trace-begin/" + tb.getId(),null,callback);
	}

	public int beginFugitiveTrace(TripBean tb,RequestCallback callback){
		return requestSimple(1,"api/mobile/manyFugitives/trace-begin/" + tb.getId(),null,callback);
	}

	public int changeTraceStatus(TripBean tb,
			TeamInfoBean tmi, int userId, int status,boolean silent,RequestCallback callback) {

		// Same endpoint as changeTraceStatusWithTask, without locationTaskId.
		return sendRequest(1,"api/mobile/trace-change-status/"
		        + tmi.getId() + "/" + tb.getId() + "?userId="
				+ userId + "&status=" + status
				 , null, null, silent,callback);
	}

	public int changeFugitiveStatus(TripBean tb,
									TeamInfoBean tmi, int userId, int status,double lat,double lon,String img,String nickname, boolean silent,RequestCallback callback) {
		//僵尸玩法追踪方式单独处理
		if("zombie".equalsIgnoreCase(tb.getTracePlayModelType())){
			// Branches on the play mode the same way as changeFugitiveStatusWithTask, without
			// locationTaskId.
			return sendRequest(1,"api/mobile/manyFugitives/zombie-fugitive-change-status/"
					+ tmi.getId() + "/" + tb.getId() + "?userId="
					+ userId + "&status=" + status
					+ "&lat=" + lat
					+ "&lon=" + lon
					+ "&fugitiveAvatar=" + img
					+ "&fugitiveName=" + nickname
					, null, null, silent,callback);
		}else {
			return sendRequest(1,"api/mobile/manyFugitives/trace-change-status/"
					+ tmi.getId() + "/" + tb.getId() + "?userId="
					+ userId + "&status=" + status
					+ "&lat=" + lat
					+ "&lon=" + lon
					, null, null, silent,callback);
		}
	}

	public int finishTrace(TripBean tb,TeamInfoBean tmi,RequestCallback callback) {
		// GET with the team as a query parameter. finishTraceTrip below calls the same endpoint
		// without a team.
		return sendRequest(
		        0, "api/mobile/trace-finish-trip/" + tb.getId()+"?teamId="+tmi.getId(), null, null, true,callback);
	}

	public int finishFugitiveTrip(TripBean tb,TeamInfoBean tmi,RequestCallback callback) {
		return sendRequest(
				0, "api/mobile/manyFugitives/trace-finish-trip/" + tb.getId()+"?teamId="+tmi.getId(), null, null, true, callback);
	}

	public int finishTraceTrip(TripBean tb,RequestCallback callback) {
		// Same endpoint as finishTrace, but with no teamId query.
		return sendRequest(
		        0, "api/mobile/trace-finish-trip/" + tb.getId(), null, null,
		        true,callback);
	}

	public int endFugitiveTrip(TripBean tb,RequestCallback callback) {
		return sendRequest(
				0, "api/mobile/manyFugitives/trace-finish-trip/" + tb.getId(), null, null,
				true, callback);
	}

	public int traceLockTracker(long tripId, long teamId, long type,RequestCallback callback){
		// The type is a path segment here, whereas lockTracker sends it as a query value.
		return sendRequest(1,"api/mobile/manyFugitives/trace-lock-tracker/" + teamId + "/"
				+ tripId+"/"+type, null, null, true, callback);
	}
	/**
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 */
	public int reportTraceMine(TripBean tb,TeamInfoBean tmib,
			String mineId, double lat, double lon, String type,RequestCallback callback) {
		// The type is sent as serverPoint, and the coordinates go in the query in their default
		// double form.
		return sendRequest(1,"api/mobile/manyFugitives/trace-mine/" + tmib.getId() + "/" + tb.getId()
		        + "/"+ mineId + "?lat=" + lat + "&lon=" + lon + "&serverPoint="
				+ type, null, null, true,callback);
	}

	public int reportMine(TripBean tb,TeamInfoBean tmib,
						  String mineId, double lat, double lon, String type,RequestCallback callback) {
		// Same query as reportTraceMine, on the plain trace path.
		return sendRequest(1,"api/mobile/trace-mine/" + tmib.getId() + "/" + tb.getId()
				+ "/"+ mineId + "?lat=" + lat + "&lon=" + lon + "&serverPoint="
				+ type, null, null, true,callback);
	}

	public int recordTips(JSONObject jo,boolean silent,RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");

		// POST of the given JSON, with silent chosen by the caller.
		return sendRequest(1, "api/mobile/base-tasks/recordTips", jo.toString(), headers, silent, callback);
	}

	public int submitUserAnswer(TripBean tb,TeamInfoBean tmib,
			long taskId,RequestCallback callback) {
		// Silent GET with trip, team and task ids in the path.
		return sendRequest(0,"api/mobile/base-tasks/userAnswer/" + tb.getId()
		        + "/" + tmib.getId() + "/" + taskId, null, null,
		        true,callback);
	}

	public int changeStoryEquip(long tripId,long teamId,long teamMemberId,long locationTaskId,long taskId,String storyId,String sid,String equipId,int count,int num,RequestCallback callback) {
		// The story calls are all silent POSTs with every value in the query: teamMemberId is sent
		// as tmId and locationTaskId as ltId. Here count goes as nums and num as chance.
		return sendRequest(1,"api/mobile/story/changeEquip"
				+"?tripId="+tripId
				+"&teamId="+teamId
				+"&tmId="+teamMemberId
				+"&ltId="+locationTaskId
				+"&taskId="+taskId
				+"&storyId="+storyId
				+"&sid="+sid
				+"&equipId="+equipId
				+"&nums="+count
				+"&chance="+num,
				null, null, true,callback);
	}

	public int getStoryBadges(long tripId,long teamId,long teamMemberId,long locationTaskId,long taskId,String storyId,String sid,String bid,String img,RequestCallback callback) {
		// bid is sent as badgeId, and img is appended as given.
		return sendRequest(1,"api/mobile/story/getBadges"
						+"?tripId="+tripId
						+"&teamId="+teamId
						+"&tmId="+teamMemberId
						+"&ltId="+locationTaskId
						+"&taskId="+taskId
						+"&storyId="+storyId
						+"&sid="+sid
						+"&badgeId="+bid
						+"&img="+img,
				null, null, true,callback);
	}

	public int changeStoryScore(long tripId,long teamId,long teamMemberId,long locationTaskId,long taskId,String storyId,String sid,int num,RequestCallback callback) {
		// num is sent as score.
		return sendRequest(1,"api/mobile/story/changeScore"
						+"?tripId="+tripId
						+"&teamId="+teamId
						+"&tmId="+teamMemberId
						+"&ltId="+locationTaskId
						+"&taskId="+taskId
						+"&storyId="+storyId
						+"&sid="+sid
						+"&score="+num,
				null, null, true,callback);
	}

	public int finishStoryLocationTask(long tripId,long teamId,long teamMemberId,long locationTaskId,long taskId,String storyId,String sid,long xperienceId,RequestCallback callback) {
		// xperienceId is sent as finishLtId.
		return sendRequest(1,"api/mobile/story/finishLocationTask"
						+"?tripId="+tripId
						+"&teamId="+teamId
						+"&tmId="+teamMemberId
						+"&ltId="+locationTaskId
						+"&taskId="+taskId
						+"&storyId="+storyId
						+"&sid="+sid
						+"&finishLtId="+xperienceId,
				null, null, true,callback);
	}

	public int recordTaskStoryGo(long tripId,long teamId,long teamMemberId,long locationTaskId,long taskId,String storyId,int taskType,RequestCallback callback) {
		// taskType is sent as status.
		return sendRequest(1,"api/mobile/story/recordTaskStoryGo"
						+"?tripId="+tripId
						+"&teamId="+teamId
						+"&tmId="+teamMemberId
						+"&ltId="+locationTaskId
						+"&taskId="+taskId
						+"&storyId="+storyId
						+"&status="+taskType,
				null, null, true,callback);
	}

	public int getTaskStoryGo(long tripId,long teamId,RequestCallback callback) {
		// The only story call sent as GET, keyed by trip and team.
		return sendRequest(0,"api/mobile/story/getTaskStoryGo"
						+"?tripId="+tripId
						+"&teamId="+teamId,
				null, null, true,callback);
	}

	public int finishStoryTrip(long tripId,long teamId,long teamMemberId,long locationTaskId,long taskId,String storyId,String sid,RequestCallback callback) {
		// Ends the story trip with the same id set as the other story calls.
		return sendRequest(1,"api/mobile/story/finishTrip"
						+"?tripId="+tripId
						+"&teamId="+teamId
						+"&tmId="+teamMemberId
						+"&ltId="+locationTaskId
						+"&taskId="+taskId
						+"&storyId="+storyId
						+"&sid="+sid,
				null, null, true,callback);
	}

	public int getWxShop(RequestCallback callback){
		// Silent GET with no parameters.
		return sendRequest(0,"api/mobile/wxShopShow",null,null,true,callback);
	}


	public int sendSmsCode(String mobile,String vcode, RequestCallback callback) {

		// Phone and validation code are appended as given to a POST with no body.
		return request(1, "api/mobile/sendSmsCode?phone=" + mobile + "&validationCode=" + vcode, null, null, callback);
	}

	public int testLogin(JSONObject params, RequestCallback callback) {

		// Its reply is handled in onResponse's testLogin branch, and its failures stop in onError
		// after the toast.
		String json = params.toString();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// sendRequest later writes the Cookie header again from the same stored cookie.
		if (CommonUtil.getCookie() != null) {
			headers.put("Cookie", CommonUtil.getCookie());
		}

		return request(1, "api/mobile/testLogin", json, headers, callback);
	}

	public int getTeamEquip(TripBean tb, TeamInfoBean tmib,long teamEquipId, RequestCallback callback) {
		return sendRequest(0,"api/mobile/team-equips/getTeamEquip/"+tb.getId()+"/"+tmib.getId()+"/"+teamEquipId, null, null, true, callback);
	}

	/**
	 * 上传ar资料
	 */
	public int uploadArData(String body, RequestCallback callback) {

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		headers.put("Accept", "application/json");
		// The body string is passed as given; the call is not silent.
		return sendRequest(1, "api/mobile/gather/ardata", body, headers,false, callback);

	}

	/**
	 * 上传文件
	 */
	public int uploadFile(Object uri,String type,RequestCallback callback) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		// The body object is passed through untyped. Only Accept is set, and the type goes in the
		// query.
		return request(1, "api/mobile/postfile?type="+type, uri, headers,callback);
	}

	public int registerApp(JSONObject jPush,RequestCallback callback) {
		String json = jPush.toString();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Same Content-Length handling as loginOther.
		headers.put("Content-Length", "" + json.getBytes().length);
		return request(1, "api/mobile/registerApp", json,
		        headers,callback);
	}

	public int uploadClientInfo(JSONObject jo, RequestCallback callback) {
		String json = jo.toString();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		headers.put("Content-Length", "" + json.getBytes().length);
		// Its reply lands in onResponse's client-info branch, which completes login and saves the
		// held credentials.
		return request(1, "api/mobile/user-client-infos", json,
		        headers,callback);
	}
	
	public int getUserPushMessages(long userId,RequestCallback callback) {
		// Silent GET keyed by user id.
		return sendRequest(0, "api/mobile/user-push-messages/" + userId, null, null, true,callback);
	}

	public int getBadgesList(int page, int size, boolean silent, RequestCallback callback) {
		// Paged GET; the caller chooses silent.
		return sendRequest(0, "api/mobile/badgeslist?page=" + page + "&size=" + size, null, null, silent, callback);
	}

	/**
	 * 生成团队任务完成进度
	 */
	public int createTeamTaskProgress(TripBean tripBean, TeamInfoBean teamBean, JSONObject value ,RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");

		// Silent POST of the given JSON. The trip and team arguments are not part of the request.
		return sendRequest(1, "api/mobile/team-task-progresses/create", value.toString(), headers, true, callback);
	}

	public int syncTeamTaskProgress(TripBean tripBean, TeamInfoBean teamBean, boolean silent, RequestCallback callback){
		JSONObject jo = new JSONObject();
		try {
			jo.put("tripId", tripBean.getId());
			jo.put("teamId", teamBean.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");

		// Builds the body from the two ids; the caller chooses silent.
		return sendRequest(1, "api/mobile/team-task-progresses/sync", jo.toString(), headers, silent, callback);
	}

	public int goMapTeamTaskProgress(TripBean tripBean, TeamInfoBean teamBean, RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");

		// Silent POST with trip and team ids in the path.
		return sendRequest(1, "api/mobile/team-task-progresses/go-map/" + tripBean.getId()
				+ "/" + teamBean.getId(), null, headers, true, callback);
	}

	/**
	 * 获取团队行程汇总
	 */
	public int getMyTeamTaskProgress(TripBean tripBean,TeamInfoBean teamBean,RequestCallback callback) {
		// The team id goes before the trip id.
		return sendRequest(0, "api/mobile/team-trip-summary/" + teamBean.getId()
		        + "/" + tripBean.getId(), null, null,true,callback);
	}

	public int getLocationTaskScore(TripBean tpBean,TeamInfoBean tmi,long id, RequestCallback callback){
		// The team, then the trip, then the location-task id.
		return sendRequest(0,"api/mobile/location-tasks/getLocationTaskScore/"+tmi.getId()+"/"+tpBean.getId()+"/"+id,null,null,true,callback);
	}

	public int getLocationTaskStatus(TripBean tpBean,TeamInfoBean tBean, long stamp,RequestCallback callback){
		// A raw map carrying only updateTime as a header, with the stamp as a decimal string.
		// sendRequest adds the common headers to this same map.
		Map headers = new HashMap<>();
		headers.put("updateTime",String.valueOf(stamp));
		return sendRequest(0,"api/mobile/location-tasks/listAndStatus/"+tpBean.getId()+"/"+tBean.getId(),null,headers,true,callback);
	}

	public int getBaseTaskFinishStatus(long tripId,long teamId,long taskId,RequestCallback callback){
		// Silent GET with trip, team and task ids in the path.
		return sendRequest(0,"api/mobile/base-task-finishstatus/"+tripId+"/"+teamId+"/"+taskId,null,null,true,callback);
	}

	public int checkClientTask(TripBean tpBean,TeamInfoBean tBean,JSONObject values,RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Not silent; the two bean arguments are not part of the request.
		return request(1, "api/mobile/base-tasks/clientCheckTask",values.toString(), headers, callback);
	}

	public int getBaseTasksStatus(TripBean tpBean,long lastTaskId,TeamInfoBean tmi, long stamp,RequestCallback callback){
		Map headers = new HashMap<>();
		headers.put("updateTime",String.valueOf(stamp));
		// Same updateTime header as getLocationTaskStatus, but not silent and with n=1 in the
		// query.
		return sendRequest(0,"api/mobile/base-tasks/listAndStatus/"+tpBean.getId()+"/"+lastTaskId
				+"/"+tmi.getId()+"?n=1",null,headers,false,callback);
	}

	public int getNextBaseTask(TripBean tpBean,long lastTaskId,TeamInfoBean tmi,RequestCallback callback){
		// Non-silent GET of the task after lastTaskId.
		return sendRequest(0,"api/mobile/base-tasks/next/"+tpBean.getId()+"/"+lastTaskId+"/"+tmi.getId(),null,null,false,callback);
	}

	public int getAllUserTrips(boolean noshow,RequestCallback callback){
		// noshow is passed as the silent flag of a POST.
		return sendRequest(1,"api/mobile/trips/user-trip/all", null, null, noshow, callback);
	}

	public int getTripModels(int pageIndex,int pageSize ,String querystr,RequestCallback callback){
		// Page, size and query are appended as given.
		return sendRequest(0,"api/mobile/user-app/trip-models?page="+pageIndex+"&size="+pageSize+"&query="+querystr, null, null, false, callback);
	}

	public int deleteTripModel(long tripId,RequestCallback callback){
		// Method 3, sent as DELETE. deleteLocationTask below works the same way.
		return sendRequest(3,"api/mobile/user-app/delete/trip-model/"+tripId, null, null, false, callback);
	}

	public int deleteLocationTask(long taskId,RequestCallback callback){
		return sendRequest(3,"api/mobile/location-tasks/"+taskId, null, null, false, callback);
	}

	public int getTripModelCount(RequestCallback callback){
		// Silent GET with no parameters.
		return sendRequest(0,"api/mobile/user-app/get/trip-model-num", null, null, true, callback);
	}
	
	public int getAppLocationTask(long tripModelId,RequestCallback callback){
		// Non-silent GET keyed by trip model id.
		return sendRequest(0,"api/mobile/user-app/location-tasks/"+tripModelId, null, null, false, callback);
	}

	public int saveAppLocationTaskItem(final JSONObject value ,RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Sends the same request as saveAppLocationTasks.
		return sendRequest(1,"api/mobile/user-app/save/location-tasks", value.toString(), headers, false, callback);
	}

	public int saveTripModel(final long tripModelId,String tripTitle,int platform,RequestCallback callback){
		// The title is appended as given. saveNewTripModel below sends the same call without an
		// id.
		return sendRequest(1,"api/mobile/user-app/save/trip-models?id="+tripModelId+"&title="+tripTitle+"&platform="+platform, null, null, false, callback);
	}

	public int saveAppLocationTasks(final JSONObject value ,RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Sends the same request as saveAppLocationTaskItem.
		return sendRequest(1,"api/mobile/user-app/save/location-tasks", value.toString(), headers, false, callback);
	}

	public int saveNewTripModel(String tripTitle,int platform,RequestCallback callback){
		return sendRequest(1,"api/mobile/user-app/save/trip-models?title="+tripTitle+"&platform="+platform, null, null, false, callback);
	}

	public int checkBlacklist(String version,RequestCallback callback){
		// Non-silent GET with the version appended as given.
		return  sendRequest(0,"api/mobile/inBlacklist?version="+version, null, null, false, callback);
	}

	public int getBlacklist(String currentversion,String deviceid,RequestCallback callback){
		// deviceid is sent as engine in a silent POST.
		return sendRequest(1,"api/mobile/blacklist?version="+currentversion+"&engine="+deviceid, null, null, true, callback);
	}

	public int saveMobileErrorLog(String log,RequestCallback callback){
		// The log text goes in the data query parameter as given, on a silent GET.
		return sendRequest(0,errorLogPath+"?data="+log, null, null, true, callback);
	}

	public int saveUnityErrorLog(String log,RequestCallback callback){
		// Same as saveMobileErrorLog, on the second log path.
		return sendRequest(0,unityErrorLogPath+"?data="+log, null, null, true, callback);
	}

	public int detectAr(JSONObject base64, RequestCallback callback) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Silent POST of the given JSON.
		return sendRequest(1,"api/mobile/ar-detect",base64.toString(),headers,true,callback);
	}

	public int saveTraceIbeacons(JSONArray array, RequestCallback callback) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Silent POST of the array as JSON text.
		return sendRequest(1,"api/mobile/saveTraceIbeacons",array.toString(),headers,true,callback);
	}

	public int sendMsgToTracker(TripBean tb,TeamInfoBean tmib,RequestCallback callback) {
		// Team id before trip id; the many-fugitives variant below keeps the same order.
		return sendRequest(1,"api/mobile/msgToTracker/" + tmib.getId() + "/" + tb.getId(),
				null, null, true, callback);
	}

	public int sendFugitiveMsgToTracker(TripBean tripBean,TeamInfoBean teamInfoBean,RequestCallback callback){
		return sendRequest(1,"api/mobile/manyFugitives/msgToTracker/"
				+teamInfoBean.getId()+"/" + tripBean.getId(),null, null,true, callback);
	}

	public int createTeamEquip(TeamInfoBean teamBean,TripBean tripBean,RequestCallback callback){
		// Sent as GET despite creating equipment.
		return sendRequest(0,"api/mobile/teamEquips/new/"+teamBean.getId()+"/"+tripBean.getId(),null,null,true,callback);
	}

	public int requestRelativeUrl(String url,RequestCallback callback){
		String realUrl = "";
		// Replaces one fixed host prefix with baseUrl before trimming.
		if(url.contains("http://v3.gameserver.example:8888/")){
			url = url.replace("http://v3.gameserver.example:8888/",baseUrl);
		}
		// Drops the first baseUrl.length() characters, so url has to start with baseUrl at this
		// point. For example, baseUrl + "api/x" becomes "api/x" and is then sent as a POST with
		// JSON headers. A url shorter than baseUrl makes substring throw.
		realUrl = url.substring(baseUrl.length());
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		return request(1,realUrl,null,headers,callback);
	}

	public int requestWithJsonHeaders(int method,String path,RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// Sends any method to a path with the JSON headers and no body.
		return request(method,path,null,headers,callback);
	}

	public int getTeamUsersLocation(long tripId, long teamId,RequestCallback callback) {
        // The location reads use the constructor's absolute URLs and are silent GETs.
        return sendRequest(0,teamUsersLocationUrl + "?tripid="
                + tripId + "&teamid=" + teamId, null, null, true, callback);
	}

	public int getTeamUsersLocationAlt(long tripId, long teamId,RequestCallback callback) {
		return sendRequest(0,teamUsersLocationUrlAlt + "?tripid="
				+ tripId + "&teamid=" + teamId, null, null, true, callback);
	}

	public int getTeamOneUserTrack(long tripId,long userId,long teamId,RequestCallback callback) {
		// Trip, user and team go in the query.
		return sendRequest(0,teamOneUserTrackUrl+"?tripid="+tripId+"&userid="+userId+"&teamid="+teamId, null, null, true, callback);
	}

	public int getTeamUserDistance(long tripId,long userId,long teamId,RequestCallback callback) {
		// Same query as getTeamOneUserTrack, on the distance URL.
		return sendRequest(0,teamOneUserDistanceUrl+"?tripid="+tripId+"&userid="+userId+"&teamid="+teamId, null, null, true, callback);
	}

	public int getAliyunStsAuth(String url,RequestCallback callback){
		// The storage URL is appended as given through requestSimple.
		return requestSimple(0,"api/mobile/getAliyunStsAuth?ossUrl="+url, null, callback);
	}

	public int checkFugitiveHad(long tripId,RequestCallback callback){
		// Non-silent GET keyed by trip id.
		return request(0,"api/mobile/manyFugitives/isHadFugitive/"+tripId,null,null,callback);
	}

	public int getFinishLog(long tripId,long teamId,RequestCallback callback){
		// Silent GET with trip and team ids in the path.
		return sendRequest(0,"api/mobile/finishtrippage/finishlog/"+tripId+"/"+teamId,null,null,true,callback);
	}

	public int lockTracker(TripBean tripBean, TeamInfoBean teamBean, int modelId, long id,RequestCallback callback){
		// modelId is sent as type and id as lockTracker.
		return sendRequest(1,"api/mobile/trace-lock-tracker/"+teamBean.getId()+"/"+tripBean.getId()+"?type="+modelId+"&lockTracker="+id,null,null,true,callback);
	}

	public int getFugitiveList(long tripId,long teamId,RequestCallback callback){
		// POST, not silent, with trip and team in the path.
		return request(1,"api/mobile/manyFugitives/getFugitiveList/"+tripId+"/"+teamId,null,null,callback);
	}

	/**
	 * 营救
	 */
	public int rescueFugitive(long tripId,long teamId,long targetId,RequestCallback callback){
		// Team, then trip, then target.
		return sendRequest(1,"api/mobile/manyFugitives/rescue/"+teamId+"/"+tripId+"/"+targetId,null,null,true,callback);
	}

	public int finishStealth(long tripId, long userId, long targetId, RequestCallback callback){
		// User, then trip, then target, after the static path.
		return sendRequest(1, finishStealthPath +"/"+userId+"/"+tripId+"/"+targetId,null, null, true, callback);
	}

	public int finishTripTeam(long tripId, long userId,RequestCallback callback){
		// Trip, then user, after the static path.
		return sendRequest(0, finishTripTeamPath +"/"+tripId+"/"+userId,null, null, true, callback);
	}

	/**
	 * 获取游戏每组具体情况
	 */
	public int getTraceTeamInfo(long tripId, long userId,RequestCallback callback){
		// Trip, then user, after the static path.
		return sendRequest(0,traceTeamInfoPath+"/"+tripId+"/"+userId,null, null, true, callback);
	}

	public int getTraceTeamTripSummary(TripBean tb,TeamInfoBean tmi,int needLockData,RequestCallback callback){
		// Team before trip; needLockData goes in the query. The many-fugitives variant below
		// matches.
		return sendRequest(0,"api/mobile/trace-team-trip-summary/"+tmi.getId()+"/"+tb.getId()+"?needLockData="+needLockData,null, null, true, callback);
	}

	public int getFugitiveTeamTripSummary(TripBean tb,TeamInfoBean tmi,int needLockData,RequestCallback callback){
		return sendRequest(0,"api/mobile/manyFugitives/trace-team-trip-summary/"+tmi.getId()+"/"+tb.getId()+"?needLockData="+needLockData,null, null, true, callback);
	}

	public int commitFeedback(String qqname,String qqphone,String question,JSONArray imgs,RequestCallback callback){
		// qqname is sent as name, qqphone as phone and question as comments.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name",qqname);
			jsonObject.put("phone",qqphone);
			jsonObject.put("comments",question);
			jsonObject.put("imgs",imgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String,String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		return request(1,"api/mobile/feedbacks/commit-new", jsonObject.toString(),headers,callback);
	}

	public void setReloginListener(ReloginHandler listener) {
		// Replaces any earlier listener; setting null turns the relogin handling off.
		this.reloginListener = listener;
	}

	public int getWeChatToken(String code,RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		// The token URL from AppConstants is absolute, so requestSimple sends it as given, with
		// the code and the app credentials in the query. The reply goes straight to the callback.
		return requestSimple(0, AppConstants.accessTokenUrl+"?appid="+ AppConstants.appId+"&secret="+AppConstants.appSecret+"&code="+code+"&grant_type=authorization_code", null, callback);
	}

	public int joinTeamByQr(long myTeamId,long tripId,RequestCallback callback){
		// POST with team and trip in the query and no body.
		return request(1,"api/mobile/teams/app-qr-join?teamId="+myTeamId+"&tripId="+tripId,null,null,callback);
	}

	public int confirmChangePassword(JSONObject params,RequestCallback callback){
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		headers.put("Accept", "application/json");
		// The path begins with api/mobile/account, so the call is silent. The contains check in
		// onResponse keeps it from capturing a cookie.
		return request(1,"api/mobile/account/change_password/confirm",params.toString(),headers,callback);
	}

	public int changePassword(RequestCallback callback){
		JSONObject params = new JSONObject();
		try {
			// The login comes from the setting_account value that the login chain saves to user
			// prefs. onResponse stores the Set-Cookie header of the reply.
			params.put("login", SharedPrefsManager.getInstance().getUserInfo("setting_account"));
		}catch (JSONException e){
			e.printStackTrace();
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		headers.put("Accept", "application/json");
		return request(1,"api/mobile/account/change_password",params.toString(),headers,callback);
	}

	public int getTeamMediaReview(TripBean tpbean,TeamInfoBean tb,RequestCallback callback){
		// Non-silent GET with trip and team in the query.
		return request(0,"api/mobile/trips/finish/team-data-media/review?tripId="+tpbean.getId()+"&teamId="+tb.getId(),null,null,callback);
	}

	public int getFinishTeamData(TripBean tpbean,String teamId,int type,RequestCallback callback){
		// The team id arrives as a string and is appended as given.
		return request(0,"api/mobile/trips/finish/team-data?tripId="+tpbean.getId()+"&teamId="+teamId+"&type="+type,null,null,callback);
	}

}
