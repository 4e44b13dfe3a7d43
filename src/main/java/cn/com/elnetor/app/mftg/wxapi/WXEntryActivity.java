/*
 * Receives the WeChat SDK's answers and turns a successful authorization code into a WeChat token,
 * then into an app login or an account binding, reporting the outcome through a static listener.
 * Callers arm it before starting WeChat by setting the listener and, for a binding, calling
 * setBindMode(true); both fields are static, so they outlast any instance. The activity closes
 * once the answer, or the network chain that answer starts, has ended.
 */
package cn.com.elnetor.app.mftg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.util.AppConstants;

/**
 * Receives the WeChat app's answer. A login answer (SendAuth) is exchanged for the WeChat token,
 * then for an app login (type 0) or an account binding (type 2, bind mode).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_BIND = 2;

    public interface WeChatLoginListener {
        void onLoginSuccess(int loginType, String info);

        void onLoginFail(int type);
    }

    /**
     * A null listener leaves results unreported; the activity still finishes.
     */
    private static WeChatLoginListener listener;
    /**
     * Consumed by the next authorization answer, so one setBindMode(true) covers one
     * authorization.
     */
    private static boolean bindMode;

    private IWXAPI api;

    public static void setOnWeChatSuccessListener(WeChatLoginListener weChatLoginListener) {
        listener = weChatLoginListener;
        // Dropping the listener also cancels a pending binding.
        if (weChatLoginListener == null) {
            bindMode = false;
        }
    }

    public static void setBindMode(boolean bind) {
        bindMode = bind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConstants.appId, false);
        // False when the intent is not a WeChat answer it can handle; the empty activity then
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        // Captured before the field is cleared: with bind mode true, every callback below uses
        // type 2 even though the field is already false.
        final int type = bindMode ? TYPE_BIND : TYPE_LOGIN;
        bindMode = false;
        // Any non-OK code, a user cancel included, fails without a network call.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            fail(type);
            return;
        }
        // Only onSuccess is replaced; token errors and bad network use SimpleCallback's handlers
        // and fail. The token reply is judged by its openid, not by an errorCode.
        RequestHelper.getInstance().getWeChatToken(((SendAuth.Resp) resp).code, new SimpleCallback(type) {
            @Override
            public void onSuccess(String result, String path, int actionId) {
                try {
                    JSONObject token = new JSONObject(result);
                    String openId = token.optString("openid");
                    // optString returns "" for a missing openid, so a reply without one fails
                    // here.
                    if (openId.isEmpty()) {
                        fail(type);
                        return;
                    }
                    if (type == TYPE_BIND) {
                        RequestHelper.getInstance().bindOtherAccount(openId, "wechat", new SimpleCallback(type));
                    } else {
                        JSONObject param = new JSONObject();
                        param.put("openId", openId);
                        param.put("unionId", token.optString("unionid"));
                        param.put("accessToken", token.optString("access_token"));
                        param.put("type", "wechat");
                        RequestHelper.getInstance().loginOther(param, new SimpleCallback(type));
                    }
                } catch (JSONException e) {
                    fail(type);
                }
            }
        });
    }

    /**
     * Reports to the listener when one is set, then closes the activity in every case.
     */
    private void fail(int type) {
        if (listener != null) {
            listener.onLoginFail(type);
        }
        finish();
    }

    /**
     * Ends the chain: a reply without an error code is a success (login replies arrive under the
     * client-info path once the account is loaded).
     */
    private class SimpleCallback implements RequestCallback {

        private final int type;

        SimpleCallback(int type) {
            this.type = type;
        }

        @Override
        public void onRequest(String path, boolean started, boolean silent) {
        }

        @Override
        public void onSuccess(String result, String path, int actionId) {
            // A reply with no errorCode counts as 0; an unparseable reply becomes -1 and fails.
            int errorCode = 0;
            try {
                errorCode = new JSONObject(result).optInt("errorCode", 0);
            } catch (JSONException e) {
                errorCode = -1;
            }
            // A binding succeeds on any path; a login succeeds only under the client-info path,
            // and an error-free reply under any other path goes to fail.
            boolean loginDone = type != TYPE_LOGIN || "api/mobile/user-client-infos".equals(path);
            if (errorCode == 0 && loginDone) {
                if (listener != null) {
                    listener.onLoginSuccess(type, result);
                }
                finish();
            } else {
                fail(type);
            }
        }

        @Override
        public void onError(String error, String path, int actionId) {
            fail(type);
        }

        @Override
        public void onBadNetwork(String path) {
            fail(type);
        }
    }
}
