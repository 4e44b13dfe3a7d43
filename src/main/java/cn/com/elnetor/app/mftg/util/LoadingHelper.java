/*
 * Builds a WeChat auth request or a web-page share message and hands it to the WeChat SDK. The
 * listener then hears only whether the SDK accepted the request for sending. Callers chain
 * with(activity).setAppId(id) before login or share, because each call creates and registers a
 * fresh IWXAPI with the stored app id.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;

import cn.com.elnetor.app.mftg.funbase.Share;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts a WeChat login or a web-page share through the WeChat app; the reply comes back to
 * WXEntryActivity. The listener hears whether the request could be sent.
 */
public class LoadingHelper {

    public interface LoginTaskListener {
        void onSuccess();

        void onFail();
    }

    private final Activity activity;
    /**
     * Read by every api() call; stays null until setAppId runs.
     */
    private String appId;

    private LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    public static LoadingHelper with(Activity activity) {
        return new LoadingHelper(activity);
    }

    public LoadingHelper setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * Creates and registers a new IWXAPI per request with the current appId; the true argument
     * asks the SDK to check the WeChat app's signature.
     */
    private IWXAPI api() {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        return api;
    }

    public void login(LoginTaskListener listener) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns this state value in the auth response, so the receiving side can match
        // the reply to this request.
        req.state = "login";
        report(api().sendReq(req), listener);
    }

    public void share(Share share, LoginTaskListener listener) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = share.getUrl();
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = share.getTitle();
        msg.description = share.getDescription();
        if (share.getThumbBitmap() != null) {
            msg.setThumbImage(share.getThumbBitmap());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current millisecond time gives each share its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Sends to a chat session rather than to Moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        report(api().sendReq(req), listener);
    }

    /**
     * A null listener means the caller ignores the outcome; sent is the boolean sendReq returned,
     * not the user's answer in WeChat.
     */
    private void report(boolean sent, LoginTaskListener listener) {
        if (listener == null) {
            return;
        }
        if (sent) {
            listener.onSuccess();
        } else {
            listener.onFail();
        }
    }
}
