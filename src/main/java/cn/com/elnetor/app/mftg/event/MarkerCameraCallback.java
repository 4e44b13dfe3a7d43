/*
 * Completes MarkerTaskPlayer's playback once its camera move over all anchors ends. The record,
 * skip and back buttons are hidden and the activity takes its map screenshot. 500 ms later, the
 * reward layout fades in over 500 ms and showHonorary runs. A cancelled move leaves the buttons
 * visible and shows no overlay.
 */
package cn.com.elnetor.app.mftg.event;

import android.view.View;
import android.view.animation.Animation;

import cn.com.elnetor.app.mftg.util.AnimationHelper;

import com.amap.api.maps.AMap;

class MarkerCameraCallback implements AMap.CancelableCallback {
    final MarkerTaskPlayer markerTaskPlayer;
    MarkerCameraCallback(MarkerTaskPlayer markerTaskPlayer) {
        this.markerTaskPlayer = markerTaskPlayer;
    }

    @Override
    public void onFinish() {
        markerTaskPlayer.activity.recordButton.setVisibility(View.INVISIBLE);
        markerTaskPlayer.activity.skipButton.setVisibility(View.INVISIBLE);
        markerTaskPlayer.activity.backButton.setVisibility(View.INVISIBLE);

        markerTaskPlayer.activity.mapScreenShort();

        markerTaskPlayer.activity.mainHandler.postDelayed(this::showOverlayFadeIn, 500L);
    }

    private void showOverlayFadeIn() {
        markerTaskPlayer.activity.rewardLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationHelper.createFadeAnimation(0.0F, 1.0F, 500);
        markerTaskPlayer.activity.rewardLayout.startAnimation(animation);
        markerTaskPlayer.activity.showHonorary();
    }

    @Override
    public void onCancel() {

    }

}
