/*
 * Keeps a socket session alive from a background service, turns each incoming destination into a
 * numbered Message on one Handler, and there parses, stores and fans out the payload. onReceive
 * maps a destination to a Handler code. The Handler decodes the JSON into beans, writes team,
 * relation, task, jammer and chat records through the DAO layer, then passes beans to registered
 * listeners, posts game events on EventBus, or shows a notification. Two delayed messages drive
 * the session: code 392 sends a heartbeat every 5 seconds, and code 390 restarts the socket when
 * no accepted tick has arrived within 30 seconds. Bound clients add listeners and trips, and the
 * trips list shapes the heartbeat body.
 */
package cn.com.elnetor.app.mftg.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.funbase.Finishjammer;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GameEndBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabLockFugitivesEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabMsgToTracker;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewTrackerJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceMineEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceRepairEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUseMineTraceMine;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUserMineEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.NewGrabTraceGroupJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.TripEndRefreshEvent;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.GameTeamList;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageRelationData;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.NormalMessageBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripEndEvent;
import cn.com.elnetor.app.mftg.funbase.TripTeamFinishEvent;
import cn.com.elnetor.app.mftg.funbase.UseMineTraceMine;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.UserLocalData;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MsgToTracker;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.NewFugitiverClickGoInEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.NewTraceGroupJoinEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceMineEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TracetripteamfinishEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammerEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UserMineEvent;
import cn.com.elnetor.app.mftg.message.MessageActivity;
import cn.com.elnetor.app.mftg.receiver.BluetoothConnectionReceiver;
import cn.com.elnetor.app.mftg.receiver.NotificationListener;
import cn.com.elnetor.app.mftg.receiver.NotificationReceiver;
import cn.com.elnetor.app.mftg.util.AudioMessageSender;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.TripDownloader;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.elnetor.app.mftg.receiver.ReceiverUtil;

/**
 * 消息同步服务:
 * 通过WebSocket发送心跳并接收消息,存库后分发给已注册的监听者及EventBus
 */
public class MessageSyncService extends Service implements RequestCallback, MessageSyncManager.SocketCallback {

    /**
     * Replaced with a fresh CompositeDisposable in onCreate; resetDisposables disposes any earlier
     * instance first.
     */
    private CompositeDisposable disposables;
    private final String TAG = MessageSyncService.class.getName();

    /**
     * Receivers of dispatchMessage and dispatchBean, called in insertion order; addListener allows
     * duplicates and removeListener drops only the first match.
     */
    private List<ServiceMessageListener> listeners = new ArrayList<>();
    /**
     * Stays null until addTrip adds the first trip; both the heartbeat body in case 392 and the
     * team reply in onSuccess read it.
     */
    private List<TripBean> trips;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the service, which serialises all parsing, storage and dispatch. Codes: 390
     * restart, 391 offline batch, 392 heartbeat, 394 task, 395 team, 396 relation, 397 info, 398
     * and 10023 toast, 399 location, 400 chat, 401 trace, 10011 stop alert, 10017 forward, 300001
     * website time.
     */
    public Handler handler = new Handler() {
        @Override
        @SuppressLint("CheckResult")
        public void handleMessage(Message msg) {
            if (msg.obj != null) LogUtils.e(msg.obj);
            switch (msg.what) {
                // Restart request, posted with a delay by requestSync, the tick watchdog and
                // onReconnect; each of them removes pending 390s first, so only the latest
                // deadline fires.
                case 390:
                    restartSync();
                    break;

                case 10011:
                    stopAlert();
                    break;
                case 10017:
                    // The Looper recycles the incoming Message once handleMessage returns, so
                    // listeners get a copy they may keep or post on.
                    Message msgCopy = new Message();
                    msgCopy.copyFrom(msg);
                    dispatchMessage(msgCopy);
                    break;
                case 10023:
                    ToastHelper.showCenterToast((String) msg.obj);
                    break;
                case 300001:
                    // 网站时间抓取完毕
                    Date websiteDate = (Date) msg.obj;
                    // Only a signal is forwarded: listeners receive code 10014 without the fetched
                    // date.
                    Message timeMsg = new Message();
                    timeMsg.what = 10014;
                    dispatchMessage(timeMsg);
                    break;
                case 391:
                    //todo:收到离线消息
                    try {
                        // The payload is a JSON array of mixed records, each tagged by its type
                        // field; an element that throws jumps to the catch below and the rest of
                        // the batch is dropped.
                        JSONArray arrayOffline = new JSONArray((String) msg.obj);
                        for (int i = 0; i < arrayOffline.length(); i++) {
                            JSONObject offlineObject = arrayOffline.getJSONObject(i);
                            String offlineType = offlineObject.optString("type", "");
                            if (offlineType.equals("TEAM")) {
                                MessageTeamBean messageTeamBean = TasktourApplication.getGson().fromJson(offlineObject.toString(), MessageTeamBean.class);
                                // Offline team records keep whatever createtime the JSON carried,
                                // unlike live ones in case 395, which are stamped with the receive
                                // time.
                                messageTeamBean.parser();
                                // 1.保存到数据库
                                if (messageTeamBean.getNeedShow()) {
                                    messageTeamBean.setIsread(false);
                                    DBHelper.getInstance().getSession().getMessageTeamBeanDao().insert(messageTeamBean);
                                }
                                // 2.对特殊的事件进行特殊处理
                                if (messageTeamBean.getAction().equals("tripfinish")) {
                                    //更新UserLocalData中isTripOver为true
                                    AbstractDao dbTemp = DBHelper.getInstance().getSession().getUserLocalDataDao();
                                    // Upsert keyed by trip id: a missing row is created holding
                                    // only the trip id and the over flag, while an existing row
                                    // keeps its other fields.
                                    UserLocalData temp = (UserLocalData) dbTemp.load(messageTeamBean.getTripid());
                                    if (temp == null) {
                                        temp = new UserLocalData();
                                        temp.setTripid(messageTeamBean.getTripid());
                                        temp.setIsTripOver(true);
                                        dbTemp.insert(temp);
                                    } else {
                                        temp.setIsTripOver(true);
                                        dbTemp.update(temp);
                                    }
                                }
                            } else if (offlineType.equals("TASK")) {
                                // Task records replace the whole stored row for their trip, or
                                // create it when none exists.
                                UserLocalData post = TasktourApplication.getGson().fromJson(offlineObject.toString(), UserLocalData.class);
                                AbstractDao dao = DBHelper.getInstance().getSession().getUserLocalDataDao();
                                if (dao.load(post.getTripid()) == null) {
                                    dao.insert(post);
                                } else {
                                    dao.update(post);
                                }
                            } else if (offlineType.equals("RELATION")) {
                                MessageRelationData data = TasktourApplication.getGson().fromJson(offlineObject.toString(), MessageRelationData.class);
                                data.parser();
                                // A record whose parsed message is null is skipped and the loop
                                // moves on to the next element.
                                if (data.getMessage() == null) {
                                    continue;
                                }
                                DBHelper.getInstance().getSession().getMessageRelationDataDao().insert(data);
                            } else if (offlineType.equals("TRACE")) {
                                // Trace and info entries are re-posted as 401 and 397 so they go
                                // through the live handlers; they run only after this whole batch,
                                // because this handler is busy until it returns.
                                Message traceMsg = handler.obtainMessage(401);
                                traceMsg.obj = offlineObject.toString();
                                handler.sendMessage(traceMsg);
                            } else if (offlineType.equals("INFO")) {
                                Message infoMsg = handler.obtainMessage(397);
                                infoMsg.obj = offlineObject.toString();
                                handler.sendMessage(infoMsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 392:
                    // The body stays the plain user id string while no trip is known; each
                    // non-null trip builds a JSON tick that replaces the body, so only the last
                    // one is sent. With trips [A, B] the body is B's object with type 0, teamid,
                    // teamname, tripid and isleader; a trip without team data sends an empty name
                    // and isleader false.
                    String userid = "user-" + UserInfoBean.getMyInfo().getId();
                    String jsonString = userid;
                    if (trips != null && trips.size() > 0) {
                        for (TripBean trip : trips) {
                            JSONObject tick = new JSONObject();
                            if (trip != null) {
                                try {
                                    tick.put("type", 0);
                                    tick.put("teamid", trip.getMyTeamId());
                                    tick.put("teamname", trip.getMyTeam() != null ? trip.getMyTeam().getName() : "");
                                    tick.put("tripid", trip.getId());
                                    if (trip.getMyTeam() != null)
                                        tick.put("isleader", trip.getMyTeam().amILeader());
                                    else
                                        tick.put("isleader", false);
                                    jsonString = tick.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    MessageSyncManager.getInstance().send("/app/tick", jsonString);
                    // 持续心跳
                    handler.removeMessages(392);
                    handler.sendEmptyMessageDelayed(392, 5000);
                    break;
                //todo:收到地位消息
                case 394:
                    // 1.地位消息必须进行存库处理
                    MessageBaseBean taskData = null;
                    try {
                        // Deserialised as UserLocalData and upserted by trip id; if the DAO call
                        // fails, the parsed bean is still dispatched, while a parse failure leaves
                        // it null and dispatchBean ignores it.
                        taskData = TasktourApplication.getGson().fromJson((String) msg.obj, UserLocalData.class);
                        AbstractDao dao = DBHelper.getInstance().getSession().getUserLocalDataDao();
                        if (dao.load(((UserLocalData) taskData).getTripid()) == null) {
                            dao.insert(taskData);
                        } else {
                            dao.update(taskData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dispatchBean(taskData);
                    break;
                //todo:收到团队消息
                case 395:
                    MessageTeamBean messageTeamBean = null;
                    try {
                        // Live team messages are stamped with the local receive time before
                        // storage; tripfinish then marks the trip over, the same way as the
                        // offline path in case 391.
                        messageTeamBean = TasktourApplication.getGson().fromJson((String) msg.obj, MessageTeamBean.class);
                        messageTeamBean.parser();
                        if (messageTeamBean.getNeedShow()) {
                            messageTeamBean.setCreatetime(new Date());
                            messageTeamBean.setIsread(false);
                            DBHelper.getInstance().getSession().getMessageTeamBeanDao().insert(messageTeamBean);
                        }
                        // 对特殊的事件进行特殊处理
                        if (messageTeamBean.getAction().equals("tripfinish")) {
                            //更新UserLocalData中isTripOver为true
                            AbstractDao dbTemp = DBHelper.getInstance().getSession().getUserLocalDataDao();
                            UserLocalData temp = (UserLocalData) dbTemp.load(messageTeamBean.getTripid());
                            if (temp == null) {
                                temp = new UserLocalData();
                                temp.setTripid(messageTeamBean.getTripid());
                                temp.setIsTripOver(true);
                                dbTemp.insert(temp);
                            } else {
                                temp.setIsTripOver(true);
                                dbTemp.update(temp);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dispatched even when storing failed, as long as parsing produced a bean.
                    dispatchBean(messageTeamBean);
                    break;
                //todo:收到关系消息
                case 396:
                    try {
                        MessageRelationData data = TasktourApplication.getGson().fromJson((String) msg.obj, MessageRelationData.class);
                        data.parser();
                        if (data.getMessage() == null) {
                            // This break leaves the switch, so a relation without a message is
                            // neither stored nor dispatched.
                            break;
                        }
                        data.setCreatetime(new Date());
                        DBHelper.getInstance().getSession().getMessageRelationDataDao().insert(data);
                        dispatchBean(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //todo:收到Info消息,将INFO消息区分出 tripEnd消息
                case 397:
                    String content = "";
                    Message message = null;
                    try {
                        // Records carrying actiondata become EventBus trip events for tripend and
                        // tripteamfinish, and other actions are dropped; records without
                        // actiondata are turned into listener messages built from their msg and
                        // type fields.
                        JSONObject objectInfo = new JSONObject((String) msg.obj);
                        if (objectInfo.has("actiondata")) {
                            content = objectInfo.optJSONObject("actiondata").optString("action");
                            if ("tripend".equals(content)) {//组队游戏结束
                                EventBus.getDefault().post(new TripEndEvent());
                            } else if ("tripteamfinish".equals(content)) {
                                EventBus.getDefault().post(new TripTeamFinishEvent());
                            }
                        } else {
                            content = objectInfo.optString("msg");
                            String type = objectInfo.optString("type");
                            if (!TextUtils.isEmpty(content)) {
                                message = new Message();
                                if (!TextUtils.isEmpty(type)) {
                                    switch (type) {
                                        case "offline":
                                            // The server text is swapped for the English sentence
                                            // only when the device locale code is en and the text
                                            // matches, ignoring case.
                                            if ("您的账号已在其他设备上登录".equalsIgnoreCase(content) && "en".equalsIgnoreCase(LocaleUtils.getLocaleCode())) {
                                                content = "Your account has been logged in on another device";
                                            }
                                            message.what = 10019;
                                            message.obj = content;
                                            break;
                                        case "team-finish":
                                            message.what = 10021;
                                            message.obj = content;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Reached for any non-empty type, so a type other than offline
                                    // or team-finish still dispatches the Message with what left
                                    // at zero; an empty type or an empty msg dispatches nothing.
                                    dispatchMessage(message);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 398:
                    // Code 398 comes from the DEADREALM queue and its content is toasted as it is.
                    ToastHelper.showCenterToast((String) msg.obj);
                    break;
                //todo:收到位置消息
                case 399:
                    UserLocalData target = null;
                    try {
                        // Locations are passed to listeners without being stored.
                        target = TasktourApplication.getGson().fromJson((String) msg.obj, UserLocalData.class);
                        dispatchBean(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //todo:普通消息
                case 400:
                    try {
                        String contentNormal = (String) msg.obj;
                        // Only array payloads are handled; content not starting with [ is ignored.
                        if (contentNormal.startsWith("[")) {
                            JSONArray array = new JSONArray(contentNormal);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                final NormalMessageBean normalBean = TasktourApplication.getGson().fromJson(object.toString(), NormalMessageBean.class);
                                // 1.判断接收到的是否是自己发出去的信息
                                if (normalBean.getUserId() == UserInfoBean.getMyInfo().getId().longValue()) {
                                    continue;
                                }
                                normalBean.setFromType(1);
                                // 2.接收到对方的信息,按照format来决定是否需要下载文件
                                switch (normalBean.getFormat()) {
                                    case 1://text
                                        // Text is dispatched first and stored after, so listeners
                                        // see it even if saving then throws.
                                        dispatchBean(normalBean);
                                        // 纯文本直接入库
                                        DBManager.getInsatance().saveNormalMessage(normalBean);
                                        break;
                                    case 2://pic
                                        // Media formats wait for the download. The callback fills
                                        // msg with the local path and extra info, then dispatches
                                        // and saves. A null path drops the message, and formats
                                        // other than 1 to 4 are ignored.
                                        TripDownloader.getInstance().queueDownload(normalBean.getMessage(), new TripDownloader.DownloadCallback() {
                                            @Override
                                            public void onDownloaded(String filePath) {
                                                if (filePath != null) {
                                                    // 图片,提前计算图片的大小
                                                    normalBean.setMsg(filePath);
                                                    // inJustDecodeBounds reads only the image header, so
                                                    // width and height are known without allocating the
                                                    // bitmap; a 640 by 480 file gives the extra info
                                                    // 640,480.
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inJustDecodeBounds = true;
                                                    BitmapFactory.decodeFile(filePath, options);
                                                    normalBean.setExtraInfo(options.outWidth + "," + options.outHeight);
                                                    dispatchBean(normalBean);
                                                    // 下载完成后再入库
                                                    DBManager.getInsatance().saveNormalMessage(normalBean);
                                                }
                                            }
                                        });
                                        break;
                                    case 3://audio
                                        TripDownloader.getInstance().queueDownload(normalBean.getMessage(), new TripDownloader.DownloadCallback() {
                                            @Override
                                            public void onDownloaded(String filePath) {
                                                if (filePath != null) {
                                                    // 语音,需要时长
                                                    int duration = AudioMessageSender.getWavDuration(filePath);
                                                    normalBean.setExtraInfo(duration + "");
                                                    normalBean.setMsg(filePath);
                                                    dispatchBean(normalBean);
                                                    // 下载完成后再入库
                                                    DBManager.getInsatance().saveNormalMessage(normalBean);
                                                }
                                            }
                                        });
                                        break;
                                    case 4://video
                                        TripDownloader.getInstance().queueDownload(normalBean.getMessage(), new TripDownloader.DownloadCallback() {
                                            @Override
                                            public void onDownloaded(String filePath) {
                                                if (filePath != null) {
                                                    // 小视频封面
                                                    String frontFile = filePath;
                                                    normalBean.setMsg(frontFile);
                                                    dispatchBean(normalBean);
                                                    // 下载完成后再入库
                                                    DBManager.getInsatance().saveNormalMessage(normalBean);
                                                }
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 401:
                    String trace = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(trace);
                        // The action inside actiondata selects the event class. The whole raw JSON
                        // is then parsed again with a fresh Gson into that class and posted on
                        // EventBus. Most names must match exactly, but those compared with
                        // equalsIgnoreCase accept any letter case. An unknown action posts
                        // nothing.
                        String action = jsonObject.optJSONObject("actiondata").optString("action");
                        if (action.equals("newtracker_join") || "newfugitiver_join".equals(action)) {
                            NewTraceGroupJoinEvent newTraceGroupJoinEvent = new Gson().fromJson(trace, NewTraceGroupJoinEvent.class);
                            EventBus.getDefault().post(newTraceGroupJoinEvent);
                        } else if (action.equals("newtracker_into")) {
                            NewTrackerClickGoInEvent newTrackerClickGoInEvent = new Gson().fromJson(trace, NewTrackerClickGoInEvent.class);
                            EventBus.getDefault().post(newTrackerClickGoInEvent);
                        } else if (action.equals("newfugitive_into")) {
                            NewFugitiverClickGoInEvent newFugitiverClickGoInEvent = new Gson().fromJson(trace, NewFugitiverClickGoInEvent.class);
                            EventBus.getDefault().post(newFugitiverClickGoInEvent);
                        } else if (action.equals("manyFugitives_newfugitiver_join") || action.equals("manyFugitives_newtracker_join")) {
                            NewGrabTraceGroupJoinEvent newGrabTraceGroupJoinEvent = new Gson().fromJson(trace, NewGrabTraceGroupJoinEvent.class);
                            EventBus.getDefault().post(newGrabTraceGroupJoinEvent);
                        } else if (action.equals("manyFugitives_newtracker_into")) {
                            GrabNewTrackerJoinEvent grabNewTrackerJoinEvent = new Gson().fromJson(trace, GrabNewTrackerJoinEvent.class);
                            EventBus.getDefault().post(grabNewTrackerJoinEvent);
                        } else if (action.equals("manyFugitives_newfugitive_into")) {
                            GrabNewFugitiverJoinEvent grabNewFugitiverJoinEvent = new Gson().fromJson(trace, GrabNewFugitiverJoinEvent.class);
                            EventBus.getDefault().post(grabNewFugitiverJoinEvent);
                        } else if (action.equals("manyFugitives_changeLocker")) {
                            GrabLockFugitivesEvent grabLockFugitivesEvent = new Gson().fromJson(trace, GrabLockFugitivesEvent.class);
                            EventBus.getDefault().post(grabLockFugitivesEvent);
                        } else if (action.equals("manyFugitives_traceRepair")) {
                            GrabTraceRepairEvent grabTraceRepairEvent = new Gson().fromJson(trace, GrabTraceRepairEvent.class);
                            EventBus.getDefault().post(grabTraceRepairEvent);
                        } else if (action.equals("manyFugitives_tracecatchuser")) {
                            GrabTraceCatchUserEvent grabTraceCatchUserEvent = new Gson().fromJson(trace, GrabTraceCatchUserEvent.class);
                            EventBus.getDefault().post(grabTraceCatchUserEvent);
                        } else if (action.equals("manyFugitives_tracefinishescape")) {
                            GrabTraceFinishScapeEvent grabTraceFinishScapeEvent = new Gson().fromJson(trace, GrabTraceFinishScapeEvent.class);
                            EventBus.getDefault().post(grabTraceFinishScapeEvent);
                        } else if (action.equals("manyFugitives_tracefinishwrong")) {
                            GrabBreakRuleEvent grabBreakRuleEvent = new Gson().fromJson(trace, GrabBreakRuleEvent.class);
                            EventBus.getDefault().post(grabBreakRuleEvent);
                        } else if (action.equals("manyFugitives_usemine")) {
                            GrabUserMineEvent grabUserMineEvent = new Gson().fromJson(trace, GrabUserMineEvent.class);
                            EventBus.getDefault().post(grabUserMineEvent);
                        } else if (action.equals("manyFugitives_tracemine")) {
                            GrabTraceMineEvent grabTraceMineEvent = new Gson().fromJson(trace, GrabTraceMineEvent.class);
                            EventBus.getDefault().post(grabTraceMineEvent);
                        } else if (action.equals("manyFugitives_useminetracemine")) {
                            GrabUseMineTraceMine grabUseMineTraceMine = new Gson().fromJson(trace, GrabUseMineTraceMine.class);
                            EventBus.getDefault().post(grabUseMineTraceMine);
                        } else if (action.equalsIgnoreCase("manyFugitives_msgToTracker")) {
                            GrabMsgToTracker grabMsgToTracker = new Gson().fromJson(trace, GrabMsgToTracker.class);
                            EventBus.getDefault().post(grabMsgToTracker);
                        } else if (action.equalsIgnoreCase("manyFugitives_finish_refresh_data")) {
                            TripEndRefreshEvent grabEvent = new Gson().fromJson(trace, TripEndRefreshEvent.class);
                            EventBus.getDefault().post(grabEvent);
                        } else if (action.equals("manyFugitives_usejammer")) {
                            //添加干扰器
                            GrabUseJammerEvent useJammerEvent = new Gson().fromJson(trace, GrabUseJammerEvent.class);
                            // The start time is the device clock at arrival. The jammer record is
                            // saved before the event is posted, so a subscriber reading the
                            // database finds it. In this multi-fugitive variant the hide timings
                            // and the user come from actiondata.fugitive.
                            long currentTime = TimeUtils.getNowMills();
                            if (useJammerEvent != null) {
                                final UseJammer useJammer = new UseJammer();
                                useJammer.setId(null);
                                useJammer.setTripid(useJammerEvent.getTripid());
                                useJammer.setTeamid(useJammerEvent.getTeamid());
                                useJammer.setAction(useJammerEvent.getActiondata().getAction());
                                useJammer.setStartTime(currentTime);
                                useJammer.setHideCooling(useJammerEvent.getActiondata().getFugitive().getHideCooling());
                                useJammer.setHideOver(useJammerEvent.getActiondata().getFugitive().getHideOver());
                                useJammer.setUserid((long) useJammerEvent.getActiondata().getFugitive().getUserid());
                                useJammer.setUsername(useJammerEvent.getActiondata().getFugitive().getUsername());
                                DBManager.getInsatance().saveUseJammer(useJammer);
                            }
                            // The record above is written only when parsing produced an event.
                            EventBus.getDefault().post(useJammerEvent);
                        } else if (action.equalsIgnoreCase("manyFugitives_rescue")) {
                            GrabRescue grabRescue = new Gson().fromJson(trace, GrabRescue.class);
                            EventBus.getDefault().post(grabRescue);
                        } else if (action.equalsIgnoreCase("manyFugitives_finishjammer")) {
                            Finishjammer grabRescue = new Gson().fromJson(trace, Finishjammer.class);
                            EventBus.getDefault().post(grabRescue);
                        } else if (action.equals("usemine")) {
                            UserMineEvent userMineEvent = new Gson().fromJson(trace, UserMineEvent.class);
                            EventBus.getDefault().post(userMineEvent);
                        } else if (action.equals("tracemine")) {
                            TraceMineEvent traceMineEvent = new Gson().fromJson(trace, TraceMineEvent.class);
                            EventBus.getDefault().post(traceMineEvent);
                        } else if (action.equals("useminetracemine")) {
                            UseMineTraceMine useMineTraceMine = new Gson().fromJson(trace, UseMineTraceMine.class);
                            EventBus.getDefault().post(useMineTraceMine);
                        } else if (action.equals("usejammer")) {
                            //添加干扰器
                            UseJammerEvent useJammerEvent = new Gson().fromJson(trace, UseJammerEvent.class);
                            // Same record as the multi-fugitive branch, but the fields are read
                            // from actiondata itself, and showType is copied as well.
                            long currentTime = TimeUtils.getNowMills();
                            if (useJammerEvent != null) {
                                final UseJammer useJammer = new UseJammer();
                                useJammer.setId(null);
                                useJammer.setTripid(useJammerEvent.getTripid());
                                useJammer.setTeamid(useJammerEvent.getTeamid());
                                useJammer.setAction(useJammerEvent.getActiondata().getAction());
                                useJammer.setStartTime(currentTime);
                                useJammer.setHideCooling(useJammerEvent.getActiondata().getHideCooling());
                                useJammer.setHideOver(useJammerEvent.getActiondata().getHideOver());
                                useJammer.setShowType(useJammerEvent.getActiondata().getShowType());
                                useJammer.setUserid((long) useJammerEvent.getActiondata().getUserid());
                                useJammer.setUsername(useJammerEvent.getActiondata().getUsername());
                                DBManager.getInsatance().saveUseJammer(useJammer);
                            }
                            EventBus.getDefault().post(useJammerEvent);
                        } else if (action.equals("tracecatchuser")) {
                            TraceCatchUserEvent traceCatchUserEvent = new Gson().fromJson(trace, TraceCatchUserEvent.class);
                            EventBus.getDefault().post(traceCatchUserEvent);
                        } else if (action.equals("tracefinishescape")) {
                            TraceFinishScapeEvent traceFinishScapeEvent = new Gson().fromJson(trace, TraceFinishScapeEvent.class);
                            EventBus.getDefault().post(traceFinishScapeEvent);
                        } else if (action.equals("tracefinishwrong")) {
                            BreakRuleEvent traceBreakRuleEvent = new Gson().fromJson(trace, BreakRuleEvent.class);
                            EventBus.getDefault().post(traceBreakRuleEvent);
                        } else if (action.equals("tracetripteamfinish")) {
                            TracetripteamfinishEvent tracetripteamfinishEvent = new Gson().fromJson(trace, TracetripteamfinishEvent.class);
                            EventBus.getDefault().post(tracetripteamfinishEvent);
                        } else if (action.equalsIgnoreCase("tracemine_team_not_other")) {
                            TraceMineTeamNotTraceOtherEvent tracemineTeamNotTraceOtherEvent = new Gson().fromJson(trace, TraceMineTeamNotTraceOtherEvent.class);
                            EventBus.getDefault().post(tracemineTeamNotTraceOtherEvent);
                        } else if (action.equalsIgnoreCase("msgToTracker")) {//给围捕者发送信息
                            MsgToTracker msgToTracker = new Gson().fromJson(trace, MsgToTracker.class);
                            EventBus.getDefault().post(msgToTracker);
                        } else if (action.equalsIgnoreCase("gameend")) {
                            GameEndBean gameEndBean = new Gson().fromJson(trace, GameEndBean.class);
                            EventBus.getDefault().post(gameEndBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Runs after every case; the base Handler implementation does nothing.
            super.handleMessage(msg);
        }
    };

    public MessageSyncService() {
        // 消息日志路径,构建后未被使用
        StringBuilder logPath = new StringBuilder().append(Environment.getExternalStorageDirectory());
        String separator = File.separator;
        logPath.append(separator).append(Environment.DIRECTORY_DCIM).append(separator).append("iTasktour_Message")
                .append(separator).append("message.log");
    }

    /**
     * 专门抓取WebSite时间的方法
     * <per>启动一个单独的线程去做这个事情</per>
     */
    private void startWebsiteTimeFetch() {
        // Runs fetchWebsiteTime on a new plain thread so the network call stays off the handler's
        // thread; each call starts another thread.
        new Thread(() -> MessageSyncService.this.fetchWebsiteTime()).start();
    }

    /**
     * Called from onBind, onStart and onStartCommand. The null checks create and register each
     * receiver once, but connect runs again on every call while the user is logged in.
     */
    private void registerReceivers() {//注册需要的数据接收器
        if (CommonUtil.isLogin()) {
            connect();
        }

        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Broadcasts from the push library for notifications being opened, removed or
            // received.
            intentFilter.addAction("com.alibaba.push2.action.NOTIFICATION_OPENED");
            intentFilter.addAction("com.alibaba.push2.action.NOTIFICATION_REMOVED");
            intentFilter.addAction("com.alibaba.sdk.android.push.RECEIVE");
            Utils.registerReceiver(this, notificationReceiver, intentFilter);
        }

        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothConnectionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Bluetooth adapter connection-state and power-state changes.
            intentFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            Utils.registerReceiver(this, bluetoothReceiver, intentFilter);
        }

    }

    /**
     * <per>开始异步抓取WebSite时间</per>
     * <per>该方法在线程中,因此需要通过handler来发送结果</per>
     */
    private void fetchWebsiteTime() {
        // Blocks the worker thread until DateUtils returns, then hands the Date back to the
        // handler's thread as code 300001.
        Date websiteDate = DateUtils.getWebsiteDatetime();
        Message msg = new Message();
        msg.what = 300001;
        msg.obj = websiteDate;
        handler.sendMessage(msg);
    }

    /**
     * 消息分发给所有已注册的监听者
     */
    private void dispatchMessage(Message msg) {
        // Every listener gets the same Message object in insertion order; a listener that adds or
        // removes listeners while being called changes which indices are visited.
        if (msg == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onServiceMessage(msg);
        }
    }

    /**
     * Beans are routed two ways. With no listener, a bean marked needShow becomes a system
     * notification. With listeners, each one receives the bean, and a NormalMessageBean also makes
     * one notification call for every listener that is not a MessageActivity; with a
     * MessageActivity and one other listener, one notification is shown.
     */
    private void dispatchBean(MessageBaseBean msg) {
        if (msg == null) {
            return;
        }
        if (listeners.size() == 0) {
            // 没有监听者时直接通知
            if (msg.getNeedShow()) ReceiverUtil.showNotification(this, msg);
        }
        for (int i = 0; i < listeners.size(); i++) {
            ServiceMessageListener msgListener = listeners.get(i);
            // 普通信息且不在消息界面时通知
            if (msg instanceof NormalMessageBean) {
                if (!(msgListener instanceof MessageActivity)) {
                    ReceiverUtil.showNotification(this, msg);
                }
            }
            msgListener.onServiceMessage(msg);
        }
    }

    /**
     * Disposing the old container first cancels any subscriptions it still held before the new one
     * replaces it.
     */
    private void resetDisposables() {
        if (disposables != null) {
            disposables.dispose();
        }
        disposables = new CompositeDisposable();
    }

    @Override
    public void requestSync() {
        handler.removeMessages(390);
        handler.sendEmptyMessageDelayed(390, 1000);
    }

    @Override
    public void onSend(String destination, String content) {
        // Each sent tick reschedules the next one in 5 seconds. If the last receive was more than
        // 10 seconds earlier, the socket is dropped and reopened: with lastTickTime 1000 and now
        // 12000, 11000 is above 10000 and triggers it. While lastTickTime is zero, nothing has
        // arrived yet and the check is skipped.
        if (destination.equals("/app/tick")) {
            handler.removeMessages(392);
            handler.sendEmptyMessageDelayed(392, 5000);
            if (lastTickTime > 0 && System.currentTimeMillis() - lastTickTime > 10000) {
                MessageSyncManager.getInstance().disconnect();
                connect();
            }
        }
        Log.e(TAG, "SEND:" + CommonUtil.getMsgUrl() + "  ||  " + destination + " : " + content);
    }

    /**
     * Wall-clock time of the latest onReceive that reached its end; zero until the first one.
     */
    private long lastTickTime;

    @Override
    public void onReceive(String destination, String content) {
        // Parses nothing except ticks: each queue destination maps to a Handler code, and the raw
        // content is posted as obj. Unmapped destinations post nothing but still refresh
        // lastTickTime.
        Message message = null;
        switch (destination) {
            case "/queue/DEADREALM":
                //处理消息
                message = handler.obtainMessage(398);
                break;
            case "/user/queue/offline"://todo:收到离线消息
                message = handler.obtainMessage(391);
                break;
            case "/user/tick"://todo:收到心跳消息
                // A tick body of exactly 1 is accepted as it is. Any other body must parse to a
                // GameTeamList with a non-empty team list; otherwise the method returns early, so
                // the watchdog is not pushed back and lastTickTime is not refreshed. A parse
                // exception is only logged, and the tick still counts.
                if (!("1").equals(content)) {
                    try {
                        GameTeamList gameTeamList = TasktourApplication.getGson().fromJson(content, GameTeamList.class);
                        if (gameTeamList == null) {
                            return;
                        }
                        if (gameTeamList.getTeams() == null) {
                            return;
                        }
                        if (gameTeamList.getTeams().size() == 0) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.removeMessages(390);//don't change time
                // Watchdog: each accepted tick moves the restart 30 seconds ahead, so 390 fires
                // only after 30 seconds without one.
                handler.sendEmptyMessageDelayed(390, 30000);
                break;
            case "/user/queue/TASK"://todo:收到地位消息
                //地位基础信息
                message = handler.obtainMessage(394);
                break;
            case "/user/queue/LOCATION"://todo:收到位置消息
                message = handler.obtainMessage(399);
                break;
            case "/user/queue/TEAM":
                message = handler.obtainMessage(395);
                break;
            case "/user/queue/RELATION":
                message = handler.obtainMessage(396);
                break;
            case "/user/queue/INFO":
                message = handler.obtainMessage(397);
                break;
            case "/user/queue/TRACE":
                message = handler.obtainMessage(401);
                break;
        }
        if (message != null) {
            message.obj = content;
            handler.sendMessage(message);
        }
        // Set after the hand-off for every destination and read by onSend to detect a silent
        // connection.
        lastTickTime = System.currentTimeMillis();
        Log.e(TAG, "RECEIVE:" + CommonUtil.getMsgUrl() + "  ||  " + destination + " : " + content);
    }

    @Override
    public void onReconnect() {
        // After a reconnect both timers start over: the heartbeat in 5 seconds and the watchdog
        // restart in 30.
        handler.removeMessages(392);
        handler.removeMessages(390);
        handler.sendEmptyMessageDelayed(390, 30000);
        handler.sendEmptyMessageDelayed(392, 5000);
    }

    /**
     * Stream id of the alert sound; stopAlert resets it to -1 after stopping it.
     */
    private int soundStreamId = -1;
    /**
     * Cancelled by stopAlert together with the sound.
     */
    private Vibrator vibrator = null;

    public boolean addListener(ServiceMessageListener listener) {
        // Returns the List.add result, always true for an ArrayList; the same listener can be
        // added twice and then receives each message twice.
        return listeners.add(listener);
    }

    public void addTrip(TripBean trip) {
        // Null trips are ignored, and a trip already present by TripBean.equals is not added
        // again; the list is created on the first trip.
        if (trip == null) {
            return;
        }
        if (trips == null) {
            trips = new ArrayList<>();
        }
        if (trips.contains(trip)) {
            return;
        }
        trips.add(trip);
    }

    public void connect() {
        // The callback is set before connecting so that events from the new session reach this
        // service.
        MessageSyncManager.getInstance().setCallback(this);
        MessageSyncManager.getInstance().connect();
    }

    public void stopConnection() {
        // Cancels both heartbeat and watchdog after disconnecting, so neither timer reopens the
        // session; only connect or restartSync start it again.
        MessageSyncManager.getInstance().disconnect();
        handler.removeMessages(392);
        handler.removeMessages(390);
    }

    public boolean isConnected() {
        return MessageSyncManager.getInstance().isConnected();
    }

    @Override
    public void onBadNetwork(String path) {
        // Shows the network_bad string as a centred toast, whatever path is reported.
        ToastHelper.showCenterToast(getString(R.string.network_bad));
    }

    /**
     * Lets clients in the same process reach this instance directly to add listeners and trips.
     */
    public class LocalBinder extends Binder {
        public MessageSyncService getService() {
            return MessageSyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also connects and registers the receivers, so a client that only binds still
        // gets a live session.
        registerReceivers();
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the disposable container before any bind or start command arrives.
        resetDisposables();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the socket and timers first, then unregisters each receiver in its own try, so a
        // failure on one still lets the other be removed.
        stopConnection();
        if (notificationReceiver != null) {
            try {
                unregisterReceiver(notificationReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (bluetoothReceiver != null) {
            try {
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The null checks in registerReceivers keep receivers from being registered twice when
        // this and onStartCommand both run.
        registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base onStartCommand calls onStart, which already runs registerReceivers. With force
        // set, the order is therefore connect, disconnect, then connect again in the call below.
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // force true drops the current session so that the following registerReceivers opens a
            // new one when the user is logged in.
            boolean force = intent.getBooleanExtra("force", false);
            if (force) {
                stopConnection();
            }
        }
        registerReceivers();
        //START_STICKY:
        //使用这个返回值时，如果在执行完onStartCommand后，服务被异常kill掉，系统会自动重启该服务。
        return START_STICKY;
    }

    @Override
    public void onSuccess(String content, String url, int actionId) {
        // Each array element becomes a TripBean and null results are skipped, then the website
        // time fetch starts; a malformed array throws JSONException, which skips the fetch.
        if (url.startsWith("api/mobile/trips/user-trip")) {
            try {
                JSONArray tripsArr = new JSONArray(content);
                List<TripBean> updateTripList = new ArrayList<>();
                for (int i = 0; i < tripsArr.length(); i++) {
                    JSONObject object = tripsArr.optJSONObject(i);
                    //json -> model
                    TripBean trip = TasktourApplication.getGson().fromJson(object.toString(), TripBean.class);
                    if (trip == null) {
                        continue;
                    }
                    updateTripList.add(trip);
                }

                startWebsiteTimeFetch();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            //json -> model
            TripBean trip = TasktourApplication.getGson().fromJson(content, TripBean.class);
            addTrip(trip);
            RequestHelper.getInstance().getMyTeam(trip, this);
        } else if (url.startsWith("api/mobile/teams")) {
            // Attaches the team to every known trip whose team id equals the team's id, compared
            // as long values.
            TeamInfoBean team = TasktourApplication.getGson().fromJson(content, TeamInfoBean.class);
            for (TripBean trip : trips) {
                if (trip.getMyTeamId() == team.getId().longValue()) {
                    trip.setMyTeam(team);
                }
            }
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {

    }

    @Override
    public void onRequest(String url, boolean started, boolean silent) {

    }

    public void restartSync() {
        // Re-registers the callback before asking the manager to reconnect, so the reopened
        // session reports back here.
        MessageSyncManager.getInstance().setCallback(this);
        MessageSyncManager.getInstance().reconnect();
    }

    public void removeListener(ServiceMessageListener listener) {
        // Removes only the first matching entry.
        listeners.remove(listener);
    }

    /**
     * Created on the first registerReceivers call and unregistered in onDestroy.
     */
    private NotificationReceiver notificationReceiver;
    private BluetoothConnectionReceiver bluetoothReceiver;

    public void bindActivity(NotificationListener listener, Activity activity) {
        // Forwards to the notification receiver, which exists only after registerReceivers has run
        // through a bind or a start; a null activity or listener is ignored.
        if (activity == null || listener == null) {
            return;
        }
        notificationReceiver.register(listener, activity);
    }

    public void stopAlert() {
        // Reached through code 10011 or a direct call. It stops the stream and cancels vibration
        // only when a sound pool exists and the stream id is not zero.
        if (soundPool != null && soundStreamId != 0) {
            soundPool.stop(soundStreamId);
            soundStreamId = -1;
            if (vibrator != null) {
                vibrator.cancel();
            }
        }
    }

    /**
     * Plays the alert stream tracked by soundStreamId.
     */
    private SoundPool soundPool;
}
