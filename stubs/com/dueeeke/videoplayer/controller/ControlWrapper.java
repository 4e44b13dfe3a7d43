// Stand-in for DKPlayer: player and controller calls handed to control components.
package com.dueeeke.videoplayer.controller;

public class ControlWrapper {
    private final MediaPlayerControl player;
    private final BaseVideoController controller;

    public ControlWrapper(MediaPlayerControl player, BaseVideoController controller) {
        this.player = player;
        this.controller = controller;
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(long pos) {
        player.seekTo(pos);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public void replay(boolean resetPosition) {
        player.replay(resetPosition);
    }

    public boolean isFullScreen() {
        return player.isFullScreen();
    }

    public void toggleFullScreen() {
        if (player.isFullScreen()) {
            player.stopFullScreen();
        } else {
            player.startFullScreen();
        }
    }

    public boolean isShowing() {
        return controller.isShowing();
    }

    public void show() {
        controller.show();
    }

    public void hide() {
        controller.hide();
    }

    public boolean isLocked() {
        return controller.isLocked();
    }

    public void toggleLockState() {
        controller.setLocked(!controller.isLocked());
    }
}
