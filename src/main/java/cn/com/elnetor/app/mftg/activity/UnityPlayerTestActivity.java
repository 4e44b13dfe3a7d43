/*
 * Hosts a Unity player for a device check before an AR trip. onCreate reads from the intent the
 * trip's asset info, four task-type flags, the user id, the server URL, the caller's from code and
 * the trip object. On UNITY_INIT these go to the Unity object Commander as JSON with test set.
 * UNITY_SUPPORT or UNITY_NOTSUPPORT finishes with RESULT_OK, carrying the boolean result, the
 * message, and from and checkTrip unchanged, so the caller can match the answer to its request and
 * trip. Lifecycle, focus, configuration and key events are forwarded to the Unity player.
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
import cn.com.elnetor.app.mftg.funbase.TripBean;

/**
 * AR device test before an AR trip: Unity tries the trip's scan modes and reports whether the
 * device supports them. The result goes back with the caller's "from" and "checkTrip".
 */
public class UnityPlayerTestActivity extends Activity implements IUnityPlayerLifecycleEvents {

    public UnityPlayer unityPlayer;

    private String assetInfo;
    /**
     * Flags for the scan modes the trip contains; each is false when its extra is missing.
     */
    private boolean isHasMegaTask;
    private boolean isHasPlaneTask;
    private boolean isHasSpatialTask;
    private boolean isHasMotionTask;
    /**
     * Tag chosen by the caller, -1 when absent, returned untouched in the result.
     */
    private int from;
    private long userId;
    private String serverUrl;
    /**
     * Parcelable trip read from the intent and put back into the result; it is null if the caller
     * sent none.
     */
    private TripBean checkTrip;

    /**
     * Called by name from the Unity side. UNITY_INIT asks for the test info; UNITY_SUPPORT and
     * UNITY_NOTSUPPORT end the test with its result; UNITY_BACK leaves without one.
     */
    public void U3d_SendMsg(String msg) {
        LogUtils.e(msg);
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
            // The test key marks this as the trip check, unlike the pointTest key sent by the
            // point cloud check.
            jsonObject.put("test", true);
            jsonObject.put("assetInfo", assetInfo);
            jsonObject.put("isHasMegaTask", isHasMegaTask);
            jsonObject.put("isHasPlaneTask", isHasPlaneTask);
            jsonObject.put("isHasSpatialTask", isHasSpatialTask);
            jsonObject.put("isHasMotionTask", isHasMotionTask);
            jsonObject.put("userId", userId);
            // A null assetInfo or serverUrl is left out of the JSON, because put with null removes
            // the key.
            jsonObject.put("serverUrl", serverUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("Commander", "UnityMethod", jsonObject.toString());
    }

    private void finishWithResult(boolean result, String msg) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("msg", msg);
        intent.putExtra("from", from);
        intent.putExtra("checkTrip", checkTrip);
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

        assetInfo = getIntent().getStringExtra("assetInfo");
        isHasMegaTask = getIntent().getBooleanExtra("isHasMegaTask", false);
        isHasPlaneTask = getIntent().getBooleanExtra("isHasPlaneTask", false);
        isHasSpatialTask = getIntent().getBooleanExtra("isHasSpatialTask", false);
        isHasMotionTask = getIntent().getBooleanExtra("isHasMotionTask", false);
        from = getIntent().getIntExtra("from", -1);
        userId = getIntent().getLongExtra("USER_ID", 0L);
        serverUrl = getIntent().getStringExtra("SERVER_URL");
        checkTrip = getIntent().getParcelableExtra("checkTrip");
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
            return false;
        }
        // Keys other than back go to Unity, and its return value tells Android whether the key was
        // handled.
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onUnityPlayerQuitted() {
        finish();
    }

    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }
}
