// Stand-in for DKPlayer: what a controller may ask of the player.
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {
    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    void replay(boolean resetPosition);

    void startFullScreen();

    void stopFullScreen();

    boolean isFullScreen();
}
