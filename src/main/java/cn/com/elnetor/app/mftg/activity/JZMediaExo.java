/*
 * Adapts ExoPlayer to the Jzvd player view. Commands from the view are posted to a handler on the
 * main looper, where the player is built, configured and driven. Player callbacks are forwarded to
 * the view as prepared, buffering, completion, error and size events. Each posted command first
 * checks for a player, so the commands do nothing until prepare has run. The video surface comes
 * from the SurfaceTexture kept in SAVED_SURFACE, which onSurfaceTextureAvailable stores on first
 * use before it starts preparation.
 */
package cn.com.elnetor.app.mftg.activity;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

/**
 * Jzvd media engine on ExoPlayer. The player lives on the main thread; its events are handed to
 * the Jzvd view.
 */
public class JZMediaExo extends JZMediaInterface implements Player.Listener {

    private SimpleExoPlayer player;
    /**
     * Guards onPrepared so the view hears it once per player, even though STATE_READY comes again
     * after buffering pauses or seeks.
     */
    private boolean prepared;

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void start() {
        mMediaHandler.post(() -> {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        });
    }

    @Override
    public void prepare() {
        // An existing player is handed off for release before a new one is built for the current
        // data source.
        release();
        handler = new Handler(Looper.getMainLooper());
        mMediaHandler = handler;
        mMediaHandler.post(() -> {
            // Reset inside the posted task so that the new player's first STATE_READY reports
            // onPrepared again.
            prepared = false;
            player = new SimpleExoPlayer.Builder(jzvd.getContext()).build();
            player.addListener(this);
            // With looping on, the single item repeats; otherwise playback stops at its end and
            // STATE_ENDED fires.
            player.setRepeatMode(jzvd.jzDataSource.looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            player.setMediaItem(MediaItem.fromUri(jzvd.jzDataSource.getCurrentUrl().toString()));
            if (SAVED_SURFACE != null) {
                player.setVideoSurface(new Surface(SAVED_SURFACE));
            }
            player.prepare();
            player.setPlayWhenReady(true);
        });
    }

    @Override
    public void pause() {
        mMediaHandler.post(() -> {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        mMediaHandler.post(() -> {
            if (player != null) {
                player.seekTo(time);
            }
        });
    }

    @Override
    public void release() {
        if (mMediaHandler != null && player != null) {
            // The field is cleared at once so later calls see no player, while the old instance is
            // released on the handler's thread after any commands already queued.
            final SimpleExoPlayer old = player;
            player = null;
            mMediaHandler.post(old::release);
        }
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaHandler.post(() -> {
            if (player != null) {
                // ExoPlayer takes one volume, so the two channel levels are averaged; for example,
                // 1.0 and 0.5 give 0.75.
                player.setVolume((leftVolume + rightVolume) / 2);
            }
        });
    }

    @Override
    public void setSpeed(float speed) {
        mMediaHandler.post(() -> {
            if (player != null) {
                player.setPlaybackParameters(new PlaybackParameters(speed));
            }
        });
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            if (!prepared) {
                prepared = true;
                jzvd.onPrepared();
            }
            // Buffer progress is refreshed on every ready state, not only the first.
            jzvd.setBufferProgress(player != null ? player.getBufferedPercentage() : 0);
        } else if (state == Player.STATE_ENDED) {
            jzvd.onCompletion();
        }
    }

    @Override
    public void onPlayerError(@NonNull ExoPlaybackException error) {
        // The player's error details are not passed on; the view gets a fixed pair of codes.
        jzvd.onError(1000, 1000);
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        jzvd.onVideoSizeChanged(videoSize.width, videoSize.height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is stored and starts preparation. Later views get the saved texture
        // set on them instead of a new preparation.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the texture itself, because
        // SAVED_SURFACE keeps reusing it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
