/*
 * Handles clicks on items of the post video feed by driving PostFragment's shared player
 * controller, binding views and view model. Every handler reads its item from the view model's
 * videoLiveData list by adapter position, so that list must hold the position when the click
 * arrives. lastPlayerPosition is the shared state: it tells whether a click targets the video
 * already bound to the controller, which is resumed rather than restarted, and it is updated after
 * each new binding. A video click moves the item's player view into the detail container and loads
 * the item's comments and ad config. The other handlers report events or toggle likes.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import app.download.DateFormatter
import com.sp.video.R

import app.util.AppUtils
import com.bumptech.glide.Glide
import app.feed.VideoFeedAdapter
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class PostVideoItemListener(private val postFragment: PostFragment) : VideoFeedAdapter.VideoItemListener {
    override fun onSupportClick(position: Int) {
        // The click is on the item already bound to the controller, so a paused video is only
        // resumed and a playing one is not restarted.
        if (postFragment.lastPlayerPosition == position) {
            if (postFragment.controller!!.isPaused) {
                postFragment.controller!!.resume()
            }
            return
        }

        // 先停止播放
        postFragment.controller!!.stop()

        // 获取新位置的视图持有者
        val holder = postFragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as VideoFeedAdapter.VideoViewHolder

        val playerView = holder.videoView

        // 设置控制器参数
        postFragment.controller!!.setVideoView(playerView)
        postFragment.controller!!.setPlayerState(holder.playStateIcon)
        // The controller gets the item and the fragment's TAG before playVideo starts that item's
        // videoUrl.
        postFragment.controller!!.setVideoData(postFragment.viewModel!!.videoLiveData.value!![position], postFragment.TAG)
        val str: String = postFragment.viewModel!!.videoLiveData.value!![position].videoImg
        postFragment.controller!!.playVideo(postFragment.viewModel!!.videoLiveData.value!![position].videoUrl)
        // This is recorded so a later click on the same item takes the resume path above.
        postFragment.lastPlayerPosition = position
    }

    override fun onVideoClick(position: Int, videoView: ListVideoView, videoParent: RelativeLayout) {
        // Every step sits inside this try, so any failure is only logged and the steps that
        // already ran stay applied.
        try {
            AppUtils.reportVideoEvent(
                postFragment.viewModel!!.videoLiveData.value!![position].id, postFragment.viewModel!!.videoLiveData.value!![position].title,
                AppUtils.getDeviceId(postFragment.requireContext()),
                postFragment.authorId,
                postFragment.nickname,
                "commentClick"
            )
            // Only a switch to another item stops playback, so the same item keeps playing while
            // its view is moved.
            if (postFragment.lastPlayerPosition != position) {
                postFragment.controller!!.stop()
            }
            // Comment paging restarts at page 1 and the refresh layout may load more again, since
            // an earlier video may have reached the end of its comments.
            postFragment.currentCommentPage = 1
            postFragment.binding!!.commentRefreshLayout.setNoMoreData(false)
            postFragment.currentVideoView = videoView
            // An Android view can have only one parent, so it must be detached from its list row
            // before being added to videoContainer below.
            videoParent.removeView(videoView)
            videoView.setDefaultVideoHeight(200)
            videoView.setVideoSize(
                videoView.getTextureView(),
                postFragment.viewModel!!.videoLiveData.value!![position].mediaWidth,
                postFragment.viewModel!!.videoLiveData.value!![position].mediaHeight
            )
            // The feed list is hidden and the detail container is shown in its place.
            postFragment.binding!!.refreshLayout.visibility = View.GONE
            postFragment.binding!!.container.visibility = View.VISIBLE
            postFragment.binding!!.videoContainer.addView(videoView)

            postFragment.binding!!.commentRecyclerView.visibility = View.VISIBLE
            postFragment.binding!!.commentContainer.visibility = View.VISIBLE

            // 确保视频播放器的初始化
            if (postFragment.lastPlayerPosition != position) {
                // The controller is bound to the holder found by position with the same steps as
                // onSupportClick, leaving out the stop that already ran above.
                val holder = postFragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as VideoFeedAdapter.VideoViewHolder
                postFragment.controller!!.run {
                    setVideoView(holder.videoView)
                    setPlayerState(holder.playStateIcon)
                    setVideoData(postFragment.viewModel!!.videoLiveData.value!![position], postFragment.TAG)
                }
                val videoImg = postFragment.viewModel!!.videoLiveData.value!![position].videoImg
                postFragment.controller!!.playVideo(postFragment.viewModel!!.videoLiveData.value!![position].videoUrl)
            }
            (postFragment.activity as PersonalActivity).setPageHasComment(0)

            postFragment.binding!!.videoContent.text = postFragment.viewModel!!.videoLiveData.value!![position].title
            Glide.with(postFragment.requireContext()).load(Uri.parse(postFragment.headpic)).centerCrop()
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(postFragment.binding!!.avatar)
            postFragment.binding!!.nickName.text = postFragment.nickname
            postFragment.binding!!.date.text = DateFormatter.formatMonthDay(postFragment.viewModel!!.videoLiveData.value!![position].timestamp).toString()

            // This is set before the comment branch, so the next click on this item counts as a
            // click on the bound video.
            postFragment.lastPlayerPosition = position
            // The comments count must not be null. For example, a count of 3 stores the videoId
            // and loads the comments. A count of 0 shows the no-more-data label and hides the list
            // with INVISIBLE, which keeps its space in the layout.
            if (postFragment.viewModel!!.videoLiveData.value!![position].comments!! > 0) {
                postFragment.binding!!.noMoreData.visibility = View.GONE
                postFragment.currentVideoId = postFragment.viewModel!!.videoLiveData.value!![position].videoId
                postFragment.initCommentAdapter()
                postFragment.fetchComments()
            } else {
                postFragment.binding!!.noMoreData.visibility = View.VISIBLE
                postFragment.binding!!.commentRecyclerView.visibility = View.INVISIBLE
            }
            // The ad config is fetched on every video click, whether or not the item has comments.
            postFragment.fetchAdConfig(postFragment.deviceId, postFragment.channel, postFragment.getString(R.string.app_name), "5")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPlayClick(position: Int, videoView: ListVideoView) {
        // If the controller is neither playing nor paused, the click does nothing.
        if (postFragment.controller!!.isPlaying()) {
            postFragment.controller!!.pause()
        } else if (postFragment.controller!!.isPaused) {
            postFragment.controller!!.resume()
        }
    }

    override fun onItemClick(position: Int) {
        // Only the event is reported, and a failure is logged and ignored.
        try {
            AppUtils.reportVideoEvent(
                postFragment.viewModel!!.videoLiveData.value!![position].id, postFragment.viewModel!!.videoLiveData.value!![position].title,
                AppUtils.getDeviceId(postFragment.requireContext()),
                postFragment.authorId,
                postFragment.nickname,
                "avatarClick"
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onLikeClick(position: Int, image: ImageView, textView: TextView) {
        try {
            AppUtils.reportVideoEvent(
                postFragment.viewModel!!.videoLiveData.value!![position].id, postFragment.viewModel!!.videoLiveData.value!![position].title,
                AppUtils.getDeviceId(postFragment.requireContext()),
                postFragment.authorId,
                postFragment.nickname,
                "likeClick"
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // The report has its own try, so the like toggle still runs when reporting fails. The item
        // is updated locally without waiting for toggleVideoLike. For example, likes 10 with
        // isLike 1 becomes isLike 0 and likes 9, shown as formatCount(9).
        var likesInt = postFragment.viewModel!!.videoLiveData.value!![position].likes!!
        if (postFragment.viewModel!!.videoLiveData.value!![position].isLike == 1) {
            postFragment.viewModel?.toggleVideoLike(false, postFragment.deviceId, postFragment.viewModel?.videoLiveData?.value?.get(position)?.videoId)
            image.setImageResource(R.mipmap.icon_dz_feed)
            postFragment.viewModel!!.videoLiveData.value!![position].isLike = 0
            likesInt--
        } else {
            postFragment.viewModel?.toggleVideoLike(true, postFragment.deviceId, postFragment.viewModel?.videoLiveData?.value?.get(position)?.videoId)
            image.startAnimation(AnimationUtils.loadAnimation(postFragment.requireActivity(), R.anim.anim_support))
            image.setImageResource(R.mipmap.icon_feed_dz1)
            postFragment.viewModel!!.videoLiveData.value!![position].isLike = 1
            likesInt++
        }
        // The new count is written back to the list item, so later reads of the item see it.
        postFragment.viewModel!!.videoLiveData.value!![position].likes = likesInt
        textView.text = AppUtils.formatCount(likesInt).toString()
    }

    override fun onCommentClick(position: Int) {
        // Only an event for this item is reported, and a failure is logged.
        try {
            AppUtils.reportVideoEvent(
                postFragment.viewModel!!.videoLiveData.value!![position].id, postFragment.viewModel!!.videoLiveData.value!![position].title,
                AppUtils.getDeviceId(postFragment.requireContext()),
                postFragment.authorId,
                postFragment.nickname,
                "shareClick"
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Share clicks are ignored.
     */
    override fun onShareClick(position: Int) {
    }
}
