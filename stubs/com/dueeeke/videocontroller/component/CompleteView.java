// Stand-in for DKPlayer's UI module: shown when playback ends; tap replays.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class CompleteView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;

    public CompleteView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout._dkplayer_complete_view, this, true);
        findViewById(R.id.replay).setOnClickListener(v -> mControlWrapper.replay(true));
        setVisibility(GONE);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    /**
     * DKPlayer's CompleteView also shows a button to leave full screen when playback ends in full
     * screen; this stub has no such button.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(VISIBLE);
            bringToFront();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
