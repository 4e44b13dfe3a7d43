// Stand-in for DKPlayer's UI module: the standard controller (loading indicator; back leaves full screen).
package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * Unlike DKPlayer's StandardVideoController, which builds on a gesture controller and has a lock
 * button, this stub has neither and only toggles the loading view.
 */
public class StandardVideoController extends BaseVideoController {
    private View mLoading;

    public StandardVideoController(@NonNull Context context) {
        super(context);
        mLoading = findViewById(R.id.loading);
    }

    @Override
    protected int getLayoutId() {
        return R.layout._dkplayer_standard_controller;
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        if (mLoading != null) {
            mLoading.setVisibility(playState == VideoView.STATE_PREPARING ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isLocked()) {
            show();
            return true;
        }
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            mControlWrapper.toggleFullScreen();
            return true;
        }
        return false;
    }
}
