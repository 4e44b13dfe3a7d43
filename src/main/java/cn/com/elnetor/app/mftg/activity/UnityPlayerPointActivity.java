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

import cn.com.elnetor.app.mftg.R;

/**
 * Point cloud (spatial map) scan: Unity gets the spatial map info, scans, and hands back the new
 * map (Name, ID, Image) for upload by the caller.
 */
public class UnityPlayerPointActivity extends Activity implements IUnityPlayerLifecycleEvents {

    public UnityPlayer unityPlayer;

    private String spatialJson;

    /**
     * Called by name from the Unity side. UNITY_INIT asks for the spatial map info;
     * UNITY_NOTSUPPORT ends with isSupportSpatialMap false; UNITY_BACK leaves without a result.
     */
    public void U3d_SendMsg(String msg) {
        LogUtils.e(msg);
        if (msg.equals("UNITY_INIT")) {
            UnityPlayer.UnitySendMessage("Commander", "UnityMethod", spatialJson);
        } else if (msg.equals("UNITY_NOTSUPPORT")) {
            Intent intent = new Intent();
            intent.putExtra("isSupportSpatialMap", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (msg.equals("UNITY_BACK")) {
            finish();
        }
    }

    /**
     * Called by name from the Unity side with the scanned map as JSON (Name, ID, Image).
     */
    public void U3d_UploadData(String data) {
        Intent intent = new Intent();
        intent.putExtra("isSupportSpatialMap", true);
        intent.putExtra("result", data);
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

        spatialJson = getIntent().getStringExtra("spatialJson");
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
