/*
 * Drives playback for one list row's ListVideoView and keeps its cover, blurred backdrop and pause
 * icon in step with it. The fluent setters fill the fields and need to run before playVideo, which
 * requires videoView and reads videoData and channelName when reporting. playVideo attaches an
 * info listener, which hides the cover and reports videoPlay, and a completion listener, which
 * replays the video and reports videoPlayDone. pause, resume and stop switch the pause icon and
 * isPaused, and stop also shows the cover again.
 */
package com.syrerix.videobilibiliplayer.utils;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView;

import app.util.AppUtils;
import jp.wasabeef.glide.transformations.BlurTransformation;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class VideoController implements LifecycleObserver {

    /**
     * The pause icon is visible after pause and hidden after resume or stop.
     */
    public ImageView playerState;

    /**
     * True only between pause and the next resume or stop.
     */
    public boolean isPaused;

    /**
     * Supplies the id, title and author details for both play reports.
     */
    public VideoModel.DataBean videoData;

    /**
     * The channel sent with each report stays empty until setVideoData runs.
     */
    public String channelName = "";
    public ListVideoView videoView;
    // The row's cover and its blurred backdrop; the cover is hidden while the video shows.
    public ImageView coverImage;
    public ImageView blurImage;

    /**
     * Returns false when no view has been set.
     */
    public final boolean isPlaying() {
        ListVideoView listVideoView = this.videoView;
        if (listVideoView != null) {
            return listVideoView.isPlayingVideo();
        }
        return false;
    }

    /**
     * videoView must be set before this call, and the listeners go onto whatever player
     * getMediaPlayer returns after startPlay.
     */
    public final void playVideo(String videoUrl) {
        ListVideoView listVideoView = this.videoView;
        listVideoView.setVideoPath(videoUrl);
        ListVideoView listVideoView2 = this.videoView;
        listVideoView2.startPlay();
        ListVideoView listVideoView3 = this.videoView;
        listVideoView3.getMediaPlayer().setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only info code 3 hides the cover and sends a report, and the listener returns
                // false for every code.
                if (what == 3) {
                    if (coverImage != null) {
                        coverImage.setVisibility(View.INVISIBLE);
                    }
                    // A null videoData throws at getVideoId and is caught silently, so no
                    // videoPlay report is sent.
                    try {
                        VideoModel.DataBean data = videoData;
                        String videoId = data.getVideoId();
                        VideoModel.DataBean data2 = videoData;
                        String title = data2.getTitle();
                        String channel = channelName;
                        VideoModel.DataBean data3 = videoData;
                        VideoModel.DataBean.UserBean user;
                        String userId;
                        // The author id and nickname fall back to null when the data or its
                        // userinfo is missing.
                        if (data3 != null && (user = data3.getUserinfo()) != null) {
                            userId = user.getAuthorId();
                        } else {
                            userId = null;
                        }
                        VideoModel.DataBean data4 = videoData;
                        VideoModel.DataBean.UserBean user2;
                        String nickname;
                        if (data4 != null && (user2 = data4.getUserinfo()) != null) {
                            nickname = user2.getNickname();
                        } else {
                            nickname = null;
                        }
                        AppUtils.reportVideoEvent(videoId, title, channel, userId, nickname, "videoPlay");
                    } catch (Exception unused) {
                    }
                }
                return false;
            }
        });
        ListVideoView listVideoView4 = this.videoView;
        if (listVideoView4 != null) {
            AbstractMediaPlayer abstractMediaPlayer = listVideoView4.getMediaPlayer();
            if (abstractMediaPlayer != null) {
                abstractMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                    @Override
                    public final void onCompletion(IMediaPlayer iMediaPlayer) {
                        try {
                            // replay runs before the report, so the video loops even if building
                            // the report throws.
                            ListVideoView listVideoView = videoView;
                            if (listVideoView != null) {
                                listVideoView.replay();
                            }
                            VideoModel.DataBean data = videoData;
                            String videoId = data.getVideoId();
                            VideoModel.DataBean data2 = videoData;
                            String title = data2.getTitle();
                            String channel = channelName;
                            VideoModel.DataBean data3 = videoData;
                            VideoModel.DataBean.UserBean user;
                            String userId;
                            if (data3 != null && (user = data3.getUserinfo()) != null) {
                                userId = user.getAuthorId();
                            } else {
                                userId = null;
                            }
                            String nickname = null;
                            VideoModel.DataBean data4 = videoData;
                            if (data4 != null) {
                                VideoModel.DataBean.UserBean user2 = data4.getUserinfo();
                                if (user2 != null) {
                                    nickname = user2.getNickname();
                                }
                            }
                            AppUtils.reportVideoEvent(videoId, title, channel, userId, nickname, "videoPlayDone");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * When no view has been set, nothing changes: not the icon and not the flag.
     */
    public final void pause() {
        ListVideoView listVideoView = this.videoView;
        if (listVideoView != null) {
            listVideoView.pausePlay();
            ImageView imageView = this.playerState;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            this.isPaused = true;
        }
    }

    /**
     * Unlike pause and resume, stop changes the icon, the flag and the cover even when no view has
     * been set.
     */
    public final void stop() {
        ListVideoView listVideoView = this.videoView;
        if (listVideoView != null) {
            listVideoView.stopPlay();
        }
        // A stopped video is no longer paused, so its pause icon goes too.
        if (playerState != null) {
            playerState.setVisibility(View.INVISIBLE);
        }
        this.isPaused = false;
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view is made visible as soon as it is attached.
     */
    public final VideoController setVideoView(ListVideoView listVideoView) {
        VideoController videoController = this;
        videoController.videoView = listVideoView;
        listVideoView.setVisibility(View.VISIBLE);
        return videoController;
    }

    public final VideoController setCoverImage(ImageView cover) {
        this.coverImage = cover;
        return this;
    }

    public final VideoController setBlurImage(ImageView blur) {
        this.blurImage = blur;
        return this;
    }

    /**
     * Sets the same two fields as setCoverImage(cover) and setBlurImage together.
     */
    public final VideoController setCoverImage(ImageView cover, ImageView blur) {
        this.coverImage = cover;
        this.blurImage = blur;
        return this;
    }

    // Shows the image at url in the cover (until the video renders) and, blurred, in the backdrop.
    public final VideoController setCoverUrl(String url) {
        // An image loads only if its view was set beforehand, so setCoverImage or setBlurImage
        // must come first.
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
            Glide.with(coverImage).load(Uri.parse(url)).into(coverImage);
        }
        if (blurImage != null) {
            Glide.with(blurImage).load(Uri.parse(url)).apply(RequestOptions.bitmapTransform(new BlurTransformation(24, 5))).into(blurImage);
        }
        return this;
    }

    public final VideoController setPlayerState(ImageView imageView) {
        VideoController videoController = this;
        videoController.playerState = imageView;
        return videoController;
    }

    /**
     * Both values are read when the listeners fire, so changing them during playback changes what
     * is reported.
     */
    public final VideoController setVideoData(VideoModel.DataBean data, String videoChannel) {
        VideoController videoController = this;
        videoController.videoData = data;
        videoController.channelName = videoChannel;
        return videoController;
    }

    /**
     * Mirrors pause: it hides the icon and clears isPaused, but only when a view has been set.
     */
    public final void resume() {
        ListVideoView listVideoView = this.videoView;
        if (listVideoView != null) {
            listVideoView.resumePlay();
            ImageView imageView = this.playerState;
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            }
            this.isPaused = false;
        }
    }
}
