/*
 * Handles taps on rows of a per-user video list by driving the fragment's shared player
 * controller, bound views and view model. Every callback reads its item from the view model's
 * videoModels list by adapter position, so that list must be loaded and the position valid. The
 * fragment's lastPlayerPosition links the calls: onSupportClick and onVideoClick compare against
 * it to choose between resuming and restarting playback, then store the new position. onVideoClick
 * moves the row's player into the comment panel and starts comment and ad loading, while
 * onLikeClick flips the like state locally and sends the change through the view model.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AppUtils
import app.download.DateFormatter
import app.feed.UserVideoAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syrerix.videobilibiliplayer.model.VideoModel
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.sp.video.R

class UserVideoCallbackImpl(private val fragment: SupportFragment) :
    UserVideoAdapter.UserVideoCallback {

    /**
     * Uses non-null assertions, so it throws if the view model or its list is null or the position
     * is out of range; callers re-read it rather than keep a copy.
     */
    private fun currentBean(position: Int): VideoModel.DataBean {
        return fragment.viewModel!!.videoModels.value!![position]
    }

    /**
     * Ignores position and videoView: a playing controller pauses, a paused one resumes, and any
     * other state does nothing.
     */
    override fun onPlayClick(position: Int, videoView: ListVideoView) {
        when {
            fragment.controller!!.isPlaying() -> {
                fragment.controller!!.pause()
            }

            fragment.controller!!.isPaused -> {
                fragment.controller!!.resume()
            }
        }
    }

    override fun onSupportClick(position: Int) {
        // 该条视频已经播放过了，直接继续播放
        if (fragment.lastPlayerPosition == position) {
            if (fragment.controller!!.isPaused) {
                fragment.controller!!.resume()
            }
            return
        } else {
            // A different item stops the old playback before the controller is rebound to the new
            // row's views.
            fragment.controller!!.stop()
        }
        // findViewHolderForLayoutPosition returns null for a row that is not laid out, and casting
        // that null to the non-null holder type throws.
        val holder = fragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as UserVideoAdapter.UserVideoViewHolder

        val playerView = holder.videoView!!
        fragment.controller!!.setVideoView(playerView)
        val cover = holder.coverImage!!
        val blurImage = holder.blurImage!!
        fragment.controller!!.setPlayerState(holder.playStateIcon!!)
        fragment.controller!!.setVideoData(currentBean(position), fragment.logTag)
        val imgUrl = currentBean(position).video_img
        fragment.controller!!.playVideo(currentBean(position).video_url)
        // Storing the position is what makes a second tap on the same row resume instead of
        // restart.
        fragment.lastPlayerPosition = position
    }

    override fun onVideoClick(
        position: Int,
        videoView: ListVideoView,
        videoParent: RelativeLayout
    ) {
        // Any exception below is caught and only printed, and the steps already done are not
        // undone.
        try {
            val currentBean = currentBean(position)
            AppUtils.trackClick(currentBean.id, currentBean.title, AppUtils.deviceId(fragment.requireContext()),fragment.authorId,fragment.nickname,"commentClick")
            // Tapping the item that is already playing keeps it running while its view is moved.
            if (fragment.lastPlayerPosition != position) {
                fragment.controller!!.stop()
            }
            // Comment paging restarts at page 1 for the newly opened video.
            fragment.currentCommentPage = 1
            fragment.binding!!.smartRefresh.setNoMoreData(false)
            // 把播放器移到评论页
            fragment.currentVideoView = videoView
            // The view is detached from its row first because Android throws when a view that
            // already has a parent is added to another one.
            videoParent.removeView(videoView)
            videoView.setDefaultVideoHeight(200)
            val mediaWidth = currentBean(position).mediaWidth
            val mediaHeight = currentBean(position).mediaHeight
            videoView.setVideoSize(videoView.textureView, mediaWidth, mediaHeight)
            // Hides the video list and shows the detail container that now holds the player.
            fragment.binding!!.refreshLayout.visibility = View.GONE
            fragment.binding!!.container.visibility = View.VISIBLE
            fragment.binding!!.videoContainer.addView(videoView)
            fragment.binding!!.commentRecyclerView.visibility = View.VISIBLE
            fragment.binding!!.commentContainer.visibility = View.VISIBLE
            // Repeats the check above: a new item rebinds the controller to the row's holder views
            // and starts its URL, the same steps as onSupportClick.
            if (fragment.lastPlayerPosition != position) {
                val holder = fragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as UserVideoAdapter.UserVideoViewHolder
                val playerView = holder.videoView!!
                fragment.controller!!.setVideoView(playerView)
                val cover = holder.coverImage!!
                val blurImage = holder.blurImage!!
                fragment.controller!!.setPlayerState(holder.playStateIcon!!)
                fragment.controller!!.setVideoData(currentBean(position), fragment.logTag)
                val imgUrl = currentBean(position).video_img
                fragment.controller!!.playVideo(currentBean(position).video_url)
            }
            (fragment.activity as PersonalActivity).setPageHasComment(2)
            fragment.binding!!.videoContent.text = currentBean(position).title

            Glide.with(fragment.requireContext())
                .load(Uri.parse(fragment.headpic))
                .centerCrop()
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(fragment.binding!!.avatar)
            fragment.binding!!.nickName.text = fragment.nickname
            fragment.binding!!.date.text =
                DateFormatter.formatMonthDay(currentBean(position).timestamp).toString()

            // Set before comments load so that later taps compare against this item.
            fragment.lastPlayerPosition = position
            // A positive comment count sets currentVideoId and fetches the first page, while zero
            // shows the no-more-data view and hides the comment list.
            if (currentBean(position).comments > 0) {
                fragment.binding!!.noMoreData.visibility = View.GONE
                fragment.currentVideoId = currentBean(position).video_id
                fragment.initCommentList()
                fragment.fetchComments()
            } else {
                fragment.binding!!.noMoreData.visibility = View.VISIBLE
                fragment.binding!!.commentRecyclerView.visibility = View.INVISIBLE
            }
            // The ad configuration is requested on every detail open, whether or not the video has
            // comments.
            fragment.fetchAdConfig(
                fragment.deviceId,
                fragment.channel,
                fragment.getString(R.string.app_name),
                "5"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a new PersonalActivity for this item's author, passing the user fields as extras.
     */
    override fun onItemClick(position: Int) {

        try {
            val currentBean = currentBean(position)
            AppUtils.trackClick(currentBean.id, currentBean.title, AppUtils.deviceId(fragment.requireContext()),fragment.authorId,fragment.nickname,"avatarClick")
            // Safe calls mean missing user info puts null extras instead of failing.
            val currentUser = fragment.viewModel?.videoModels?.value?.get(position)?.userinfo
            val intent = Intent(fragment.requireActivity(), PersonalActivity::class.java)
            intent.putExtra("avatar", currentUser?.headpic)
            intent.putExtra("gender", currentUser?.sex)
            intent.putExtra("nickName", currentUser?.nickname)
            intent.putExtra("authorId", currentUser?.authorId)
            intent.putExtra("masterId", currentUser?.masterId)
            fragment.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCommentClick(position: Int) {
    }

    override fun onLikeClick(position: Int, image: ImageView, textView: TextView) {
        // A tracking failure is caught on its own so the like toggle below still runs.
        try {
            val currentBean = currentBean(position)
            AppUtils.trackClick(currentBean.id, currentBean.title, AppUtils.deviceId(fragment.requireContext()),fragment.authorId,fragment.nickname,"likeClick")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The bean is updated at once without waiting for the request: isLike 1 with likes 10
        // sends false, sets isLike 0 and shows 9, and any other isLike value is treated as not
        // liked.
        var likes: Int = currentBean(position).likes
        when (currentBean(position).isLike) {
            1 -> {
                fragment.viewModel?.toggleVideoLike(
                    false,
                    fragment.deviceId,
                    fragment.viewModel?.videoModels?.value?.get(position)?.video_id
                )
                image.setImageResource(R.mipmap.icon_dz_feed)
                currentBean(position).isLike = 0
                likes --
            }

            else -> {
                fragment.viewModel?.toggleVideoLike(
                    true,
                    fragment.deviceId,
                    fragment.viewModel?.videoModels?.value?.get(position)?.video_id
                )
                val likeAnimation = AnimationUtils.loadAnimation(
                    fragment.requireActivity(),
                    R.anim.anim_support
                )
                image.startAnimation(likeAnimation)
                image.setImageResource(R.mipmap.icon_feed_dz1)
                currentBean(position).isLike = 1
                likes ++
            }
        }
        // Writing the count back into the bean keeps it correct when the row is rebound, and the
        // formatted value is shown.
        currentBean(position).likes = likes
        textView.text = AppUtils.formatCount(likes).toString()
    }

    /**
     * Sharing only records the click, and any failure is printed.
     */
    override fun onShareClick(position: Int) {
        try {
            val currentBean = currentBean(position)
            AppUtils.trackClick(currentBean.id, currentBean.title, AppUtils.deviceId(fragment.requireContext()),fragment.authorId,fragment.nickname,"shareClick")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
