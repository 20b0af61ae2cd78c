/*
 * Custom view that hosts one video. A TextureView fills it, and whenever the media reports its
 * size the texture is resized to keep the aspect ratio within this view or within a fixed height.
 * The Surface built from the texture and the player are created at separate times, so whichever
 * appears second attaches to the other: startPlay uses an existing surface, and
 * onSurfaceTextureAvailable hands a new surface to a running player. Settings such as hard
 * decoding take effect from the next startPlay.
 */
package com.syrerix.videobilibiliplayer.ui.listvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A list row's video: a TextureView centred in this layout, drawn by an ijkplayer made anew for
 * each startPlay.
 */
public class ListVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private IjkMediaPlayer mediaPlayer;
    /**
     * Wraps the texture's SurfaceTexture; it is null until the texture is available and again
     * after the texture is destroyed.
     */
    private Surface surface;
    private String videoPath;
    /**
     * Used only by setVideoSize: when true, the view's own height is used instead of
     * defaultVideoHeight.
     */
    private boolean fullScreen;
    private boolean hardDecode;
    // dp; the height the video is fitted into when not full screen (0: this view's height)
    private int defaultVideoHeight;

    public ListVideoView(Context context) {
        this(context, null);
    }

    public ListVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        // Non-opaque, so the layout behind the texture shows in the margins around the fitted
        // video.
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /** Plays videoPath from the start on a new player, which fits the texture to the video's size. */
    public void startPlay() {
        // Releases any previous player first, so each view has at most one player.
        stopPlay();
        mediaPlayer = new IjkMediaPlayer();
        if (hardDecode) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        }
        // The texture is resized each time the stream reports its dimensions, not just once.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> setVideoSize(textureView, width, height));
        try {
            mediaPlayer.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If there is no surface yet, the player receives one later in onSurfaceTextureAvailable.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.prepareAsync();
        mediaPlayer.start();
    }

    public void pausePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resumePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /** Ends playback and releases the player; startPlay makes a new one. */
    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void replay() {
        if (mediaPlayer != null) {
            // Needs a player created by startPlay; after stopPlay, replay does nothing.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    public boolean isPlayingVideo() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public AbstractMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHardDecode(boolean hardDecode) {
        this.hardDecode = hardDecode;
    }

    public void setDefaultVideoHeight(int defaultVideoHeight) {
        this.defaultVideoHeight = defaultVideoHeight;
    }

    /**
     * Sizes the texture to the largest rectangle of the media's ratio that fits this view's width and
     * its height (full screen) or the default video height, centred.
     */
    public void setVideoSize(TextureView view, int videoWidth, int videoHeight) {
        if (view == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // Before layout the view's size is 0, so the screen size is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        if (!fullScreen && defaultVideoHeight > 0) {
            // Converts dp to pixels with rounding; for example, 360 dp at density 3.0 gives
            // 1080.5, which is truncated to 1080.
            height = (int) (defaultVideoHeight * getResources().getDisplayMetrics().density + 0.5f);
        }
        Pair<Integer, Integer> size = VideoUtils.fitSize(new Pair<>(width, height), new Pair<>(videoWidth, videoHeight));
        view.setLayoutParams(new LayoutParams(size.first, size.second, Gravity.CENTER));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
