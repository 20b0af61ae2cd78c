/*
 * Builds a paging list in which each row fills the screen and snaps into place. The row that comes
 * to rest plays, and reaching the last row loads a further page. The view model's ad config and
 * video lists reach the adapter through LiveData observers, and lazyLoad starts the requests and
 * separately asks for an ad shown as a dialog. A single VideoController plays one row at a time:
 * play stops it before binding it to a new row, and playingPosition records which row it holds.
 * The adapter reports like, comment, share and avatar taps back through RowActionListener.
 */
package com.syrerix.videobilibiliplayer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.sp.video.R;
import com.syrerix.videobilibiliplayer.model.ADConfigBean;
import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.ui.CommentActivity;
import com.syrerix.videobilibiliplayer.ui.PersonalActivity;
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil;
import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import com.syrerix.videobilibiliplayer.utils.VideoController;

import app.download.VideoListViewModel;
import app.feed.VideoListAdapter;
import app.network.AdConfigRequest;
import app.network.GsonCallback;
import app.util.AppUtils;

/**
 * Tab 0, 推荐: full-screen videos one at a time through VideoListAdapter (the next ones pre-cached, the
 * slot-4 ad on the rows), the row in view playing, and the interstitial card of the slot-3 ad.
 */
public class VideoNewFragment extends KLazyFragment implements VideoListAdapter.RowActionListener {

    private static final String TAG = "推荐";
    /**
     * Shared by every row: play rebinds it, and pauseVideo and restartVideo act on whichever row
     * it currently holds.
     */
    private final VideoController controller = new VideoController();
    private VideoListViewModel viewModel;
    private VideoListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String deviceId;
    /**
     * Stays -1 until the first row plays; the video observer uses this to autoplay row 0 only when
     * nothing has played yet.
     */
    private int playingPosition = -1;
    /**
     * The page of the last list request. It is incremented before each load-more call, so the
     * first extra request asks for page 2.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_video_new, container, false);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // PagerSnapHelper settles each fling on a single row, so the completely visible row at
        // rest is the one to play.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new VideoListAdapter(getContext(), recyclerView);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(getActivity()));
        viewModel = new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()).create(VideoListViewModel.class);
        viewModel.adConfigLiveData.observe(this, config -> {
            // A config without data is ignored and leaves the adapter's previous ad settings in
            // place.
            if (config != null && config.data != null) {
                adapter.bindAdConfig(config);
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.videoModels.observe(this, videos -> {
            adapter.items.clear();
            adapter.items.addAll(videos);
            adapter.notifyDataSetChanged();
            if (playingPosition < 0) {
                // Posted so the rows are laid out first; play returns without effect when no
                // holder exists for that position yet.
                recyclerView.post(() -> play(0));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position >= 0 && position != playingPosition) {
                        play(position);
                    }
                    // Resting on the last row asks for the next page with the flag false; for
                    // example, after page 1 is shown, resting on its last row requests page 2.
                    if (position == adapter.getItemCount() - 1) {
                        viewModel.loadVideoPage(TAG, deviceId, false, ++page);
                    }
                }
            }
        });
        return recyclerView;
    }

    @Override
    public void lazyLoad() {
        String channel = ManifestValueUtil.getChannelName(getActivity());
        String appName = AppInfoUtils.getAppName(getActivity());
        // Asks the view model to load with slot "4"; its results reach the adapter through the
        // observers registered in onCreateView.
        viewModel.loadConfig(deviceId, channel, appName, "4", TAG, true);
        AdConfigRequest.requestAdConfig(deviceId, "", "3", channel, appName, new GsonCallback<ADConfigBean>() {
            @Override
            public void onSuccess(Response<ADConfigBean> response) {
                ADConfigBean config = response.body();
                // isAdded stops the card from showing after the fragment has left its activity,
                // since the reply can arrive late; a non-zero code shows nothing.
                if (config != null && config.code == 0 && isAdded()) {
                    showInterstitial(config.data.app);
                }
            }
        });
    }

    /**
     * Copies the ad's fields into fixed argument keys, then shows the card as a dialog on the
     * parent fragment manager.
     */
    private void showInterstitial(ADConfigBean.AppBean app) {
        Bundle arguments = new Bundle();
        arguments.putString("bigIcon", app.big_icon);
        arguments.putString("appLogoUrl", app.icon);
        arguments.putString("appName", app.title);
        arguments.putString("adContent", app.desc);
        arguments.putString("adLink", app.url);
        arguments.putString("adOpenType", app.target_type);
        arguments.putString("adId", app.adid);
        arguments.putString("appId", app.app_id);
        arguments.putInt("localIcon", app.local_icon);
        InterFragment card = new InterFragment();
        card.setArguments(arguments);
        card.show(getParentFragmentManager(), "InterFragment");
    }

    private void play(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // Rows that are not video rows, or are not currently bound, are skipped, and
        // playingPosition is left unchanged.
        if (!(holder instanceof VideoListAdapter.VideoViewHolder)) {
            return;
        }
        VideoListAdapter.VideoViewHolder row = (VideoListAdapter.VideoViewHolder) holder;
        // The previous video is stopped before the controller is pointed at the new row's views.
        controller.stop();
        controller.setVideoView(row.videoView).setCoverImage(row.coverImage).setVideoData(video(position), TAG);
        controller.playVideo(video(position).getVideoUrl());
        playingPosition = position;
    }

    private VideoModel.DataBean video(int position) {
        // Assumes the item at this position is a video; the cast throws for any other item type.
        return (VideoModel.DataBean) adapter.items.get(position);
    }

    public void pauseVideo() {
        controller.pause();
    }

    public void restartVideo() {
        controller.resume();
    }

    @Override
    public void onSupport(int position, VideoListAdapter.VideoViewHolder holder, ImageView supportButton, TextView supportCountView) {
        VideoModel.DataBean video = video(position);
        // The new state is the opposite of the current one: isLike 1 becomes an unlike, and any
        // other value becomes a like.
        boolean like = video.getIsLike() != 1;
        viewModel.toggleVideoLike(like, deviceId, video.getVideoId());
        // The local count and icon change at once, without waiting for the server reply; for
        // example, 10 likes with isLike 0 becomes 11 likes with isLike 1.
        video.setIsLike(like ? 1 : 0);
        video.setLikes(video.getLikes() + (like ? 1 : -1));
        supportButton.setImageResource(like ? R.mipmap.icon_dz1 : R.mipmap.icon_dz);
        supportCountView.setText(AppUtils.formatCount(video.getLikes()));
    }

    @Override
    public void onComment(int position) {
        VideoModel.DataBean video = video(position);
        startActivity(new Intent(getActivity(), CommentActivity.class)
                .putExtra("videoId", video.getVideoId())
                .putExtra("videoUrl", video.getVideoUrl())
                .putExtra("nickName", video.getUserinfo().getNickname())
                .putExtra("avatar", video.getUserinfo().getHeadpic())
                .putExtra("videoTitle", video.getTitle()));
    }

    @Override
    public void onShare(int position) {
        VideoModel.DataBean video = video(position);
        AppUtils.reportVideoEvent(video.getId(), video.getTitle(), deviceId, video.getUserinfo().getAuthorId(), video.getUserinfo().getNickname(), "shareClick");
    }

    @Override
    public void onAvatarClick(int position) {
        VideoModel.DataBean.UserBean user = video(position).getUserinfo();
        startActivity(new Intent(getActivity(), PersonalActivity.class)
                .putExtra("avatar", user.getHeadpic())
                .putExtra("gender", user.getSex())
                .putExtra("nickName", user.getNickname())
                .putExtra("authorId", user.getAuthorId())
                .putExtra("masterId", user.getMasterId()));
    }
}
