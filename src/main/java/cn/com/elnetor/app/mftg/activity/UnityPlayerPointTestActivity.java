/*
 * Hosts a Unity player for a device check before point cloud scanning. The launch intent supplies
 * the user id and server URL. When Unity sends UNITY_INIT, these go to the Unity object Commander
 * as JSON with pointTest set. A later UNITY_SUPPORT or UNITY_NOTSUPPORT ends the activity with
 * RESULT_OK, a boolean result and the message. Lifecycle, focus, configuration and key events are
 * passed on to the Unity player.
 */
package cn.com.elnetor.app.mftg.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.elnetor.app.mftg.R;

/**
 * AR device test before a point cloud (spatial map) scan: Unity reports whether the device can
 * collect point clouds.
 */
public class UnityPlayerPointTestActivity extends Activity implements IUnityPlayerLifecycleEvents {

    public UnityPlayer unityPlayer;

    /**
     * Read in onCreate; a missing USER_ID gives 0 and a missing SERVER_URL gives null.
     */
    private long userId;
    private String serverUrl;

    /**
     * Called by name from the Unity side. UNITY_INIT asks for the test info; UNITY_SUPPORT and
     * UNITY_NOTSUPPORT end the test with its result; UNITY_BACK leaves without one.
     */
    public void U3d_SendMsg(String msg) {
        LogUtils.e(msg);
        // Messages other than the four handled here are only logged.
        if (msg.equals("UNITY_INIT")) {
            sendTestInfo();
        } else if (msg.equals("UNITY_SUPPORT")) {
            finishWithResult(true, msg);
        } else if (msg.equals("UNITY_NOTSUPPORT")) {
            finishWithResult(false, msg);
        } else if (msg.equals("UNITY_BACK")) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
            finish();
        }
    }

    private void sendTestInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pointTest", true);
            jsonObject.put("userId", userId);
            // JSONObject.put with a null value removes the key, so a missing server URL leaves
            // serverUrl out of the JSON.
            jsonObject.put("serverUrl", serverUrl);
        } catch (JSONException e) {
            // The message is still sent after a failure, with whatever keys were added before it.
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("Commander", "UnityMethod", jsonObject.toString());
    }

    private void finishWithResult(boolean result, String msg) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("msg", msg);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_point);

        unityPlayer = new UnityPlayer(this);
        FrameLayout frameLayout = findViewById(R.id.unity);
        frameLayout.addView(unityPlayer);
        unityPlayer.requestFocus();

        userId = getIntent().getLongExtra("USER_ID", 0L);
        serverUrl = getIntent().getStringExtra("SERVER_URL");
    }

    @Override
    protected void onDestroy() {
        unityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unityPlayer.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The back key finishes the activity here and is not passed to Unity.
            return false;
        }
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onUnityPlayerQuitted() {
        finish();
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // On unload the task moves to the background instead of finishing.
        moveTaskToBack(true);
    }
}
