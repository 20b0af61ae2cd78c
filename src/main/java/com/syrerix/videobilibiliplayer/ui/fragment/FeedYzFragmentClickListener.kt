/*
 * Handles taps on rows of the video feed shown by FeedYzFragment, working entirely on that
 * fragment's shared state: its view model's videoModels list, the playback controller, the view
 * binding, lastPlayerPosition and the comment paging fields. Each handler looks up the VideoModel
 * by adapter position. Playback follows lastPlayerPosition: choosing a different row stops the
 * controller, rebinds it to that row's views and plays, while the same row is only resumed.
 * Tapping the video area moves the player view into the comment panel, fills in the author details
 * and loads comments and an ad config. Several handlers report an analytics event, and exceptions
 * inside the try blocks are printed and dropped.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import app.feed.FeedAdapter
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.VideoModel
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.ui.MainNewActivity
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import app.util.AppUtils
import app.download.DateFormatter
import com.sp.video.R

/**
 * Holds no state of its own; every read and write goes through owner, so the fragment must have
 * its binding, controller and view model set before any tap arrives.
 */
class FeedYzFragmentClickListener(private val owner: FeedYzFragment) : FeedAdapter.OnFeedItemClickListener {
    /**
     * A failure part way through leaves the steps already done in place, since the catch only
     * prints the stack trace.
     */
    override fun onVideoAreaClick(position: Int, videoView: ListVideoView, videoParent: RelativeLayout) {
        try {
            val videoModel = owner.viewModel!!.videoModels.value!!.get(position)
            val trackedId = videoModel.getId()
            val trackedTitle = videoModel.getTitle()
            val userinfo: VideoModel.DataBean.UserBean = videoModel.getUserinfo()
            AppUtils.reportVideoEvent(trackedId, trackedTitle, AppUtils.getDeviceId(owner.requireContext()),
                userinfo.getAuthorId(), userinfo.getNickname(), "commentClick")
            // Stops the old video only when another row is chosen; tapping the row already playing
            // keeps it playing while its view is moved.
            if (owner.lastPlayerPosition != position) {
                owner.controller!!.stop()
            }
            // A new comment list starts at page one, and the no-more-data flag is cleared so
            // paging can load again.
            owner.currentCommentPage = 1
            val binding = owner.binding!!
            binding.commentRefreshLayout.setNoMoreData(false)
            owner.currentVideoView = videoView
            // A View can have only one parent, so it is detached from its feed row first; adding
            // it to videoContainer while still attached throws IllegalStateException.
            videoParent.removeView(videoView)
            videoView.setDefaultVideoHeight(200)
            videoView.setVideoSize(videoView.getTextureView(), videoModel.getMediaWidth(), videoModel.getMediaHeight())
            binding.refreshLayout.setVisibility(View.GONE)
            binding.container.setVisibility(View.VISIBLE)
            Log.e("111111111111", "height = " + videoView.getHeight())
            binding.videoContainer.addView(videoView)
            binding.commentRecyclerView.setVisibility(View.VISIBLE)
            binding.commentContainer.setVisibility(View.VISIBLE)
            // Rebinding uses the row's view holder; the cast throws when the row is not laid out,
            // which ends the handler in the catch.
            if (owner.lastPlayerPosition != position) {
                val holder: FeedAdapter.FeedViewHolder = binding.recyclerView.findViewHolderForLayoutPosition(position) as FeedAdapter.FeedViewHolder
                owner.controller!!.setVideoView(holder.videoView!!)
                    .setCoverImage(holder.coverImage!!)
                    .setBlurImage(holder.blurImage!!)
                    .setPlayerState(holder.playStateIcon!!)
                    .setVideoData(videoModel, owner.TAG)
                    .setCoverUrl(videoModel.getVideoImg())
                owner.controller!!.playVideo(videoModel.getVideoUrl())
            }
            (owner.getActivity() as MainNewActivity).enterCommentMode()
            binding.videoContent.text = videoModel.getTitle()
            // CircleCrop makes the author avatar round.
            val requestOptions: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())
            Glide.with(owner.requireContext())
                .load(Uri.parse(userinfo.getHeadpic()))
                .centerCrop()
                .apply(requestOptions)
                .into(binding.avatar)
            binding.nickName.text = userinfo.getNickname()
            binding.date.text = DateFormatter.formatMonthDay(videoModel.getTimestamp()).toString()
            // Recorded here, so a later tap on this same row skips the stop and rebind above.
            owner.lastPlayerPosition = position
            // The comment count decides the panel: above zero, comments are loaded; zero shows the
            // no-more-data text and hides the list.
            if (videoModel.getComments()!! > 0) {
                binding.noMoreData.setVisibility(View.GONE)
                val videoId: String = videoModel.getVideoId()
                // Stores this video's id on the owner before it initializes and fetches the
                // comment list.
                owner.currentVideoId = videoId
                owner.initCommentList()
                owner.fetchComments()
            } else {
                binding.noMoreData.setVisibility(View.VISIBLE)
                binding.commentRecyclerView.setVisibility(View.INVISIBLE)
            }
            owner.fetchAdConfig(owner.deviceId, owner.channel, owner.getString(R.string.app_name), "5")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the tap as an avatar click, then opens PersonalActivity with the author's details as
     * extras.
     */
    override fun onVideoClick(position: Int) {
        try {
            val videoModel = owner.viewModel!!.videoModels.value!!.get(position)
            val trackedId = videoModel.getId()
            val trackedTitle = videoModel.getTitle()
            val trackedAuthor: VideoModel.DataBean.UserBean = videoModel.getUserinfo()
            AppUtils.reportVideoEvent(trackedId, trackedTitle, AppUtils.getDeviceId(owner.requireContext()),
                trackedAuthor.getAuthorId(), trackedAuthor.getNickname(), "avatarClick")
            // Read with safe calls, so any null along the way puts null extras into the intent.
            val userinfo = owner.viewModel?.videoModels?.value?.get(position)?.getUserinfo()
            val intent = Intent(owner.requireActivity(), PersonalActivity::class.java)
            intent.putExtra("avatar", userinfo?.getHeadpic())
            intent.putExtra("gender", userinfo?.getSex())
            intent.putExtra("nickName", userinfo?.getNickname())
            intent.putExtra("authorId", userinfo?.getAuthorId())
            intent.putExtra("masterId", userinfo?.getMasterId())
            owner.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Toggles playback: playing pauses, paused resumes, and any other controller state does
     * nothing.
     */
    override fun onVideoPlayClick(position: Int, videoView: ListVideoView) {
        val controller = owner.controller!!
        if (controller.isPlaying) {
            owner.controller!!.pause()
        } else if (owner.controller!!.isPaused) {
            owner.controller!!.resume()
        }
    }

    // Starts playback of the item at the given position, or resumes it if it is already the current one
    override fun onSupportClick(position: Int) {
        if (owner.lastPlayerPosition == position) {
            if (owner.controller!!.isPaused) {
                owner.controller!!.resume()
            }
            return
        }
        try {
            // The current video is stopped before the controller is pointed at the new row's views
            // and cover.
            owner.controller!!.stop()
            val holder: FeedAdapter.FeedViewHolder = owner.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as FeedAdapter.FeedViewHolder
            val videoModel = owner.viewModel!!.videoModels.value!!.get(position)
            owner.controller!!.setVideoView(holder.videoView!!)
                .setCoverImage(holder.coverImage!!)
                .setBlurImage(holder.blurImage!!)
                .setPlayerState(holder.playStateIcon!!)
                .setVideoData(videoModel, owner.TAG)
                .setCoverUrl(videoModel.getVideoImg())
            owner.controller!!.playVideo(videoModel.getVideoUrl())
            // Only updated once playVideo returns; if any step throws, the previous position is
            // kept.
            owner.lastPlayerPosition = position
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the tracking call is inside the try, so a failed report still lets the like toggle run,
     * but errors in the toggle itself are not caught here.
     */
    override fun onHeaderClick(position: Int, image: ImageView, textView: TextView) {
        try {
            val videoModel = owner.viewModel!!.videoModels.value!!.get(position)
            val trackedId = videoModel.getId()
            val trackedTitle = videoModel.getTitle()
            val trackedAuthor: VideoModel.DataBean.UserBean = videoModel.getUserinfo()
            AppUtils.reportVideoEvent(trackedId, trackedTitle, AppUtils.getDeviceId(owner.requireContext()),
                trackedAuthor.getAuthorId(), trackedAuthor.getNickname(), "likeClick")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val videoModel = owner.viewModel!!.videoModels.value!!.get(position)
        // The model and the label change right away, without waiting on any result from
        // toggleVideoLike. With likes 10 and isLike 1 the tap sends false, sets isLike 0 and shows
        // 9; with isLike 0 it sends true, plays the animation and shows 11.
        var likes: Int = videoModel.getLikes()!!.toInt()
        if (videoModel.getIsLike() == 1) {
            owner.viewModel?.toggleVideoLike(false, owner.deviceId, owner.viewModel?.videoModels?.value?.get(position)?.getVideoId())
            image.setImageResource(R.mipmap.icon_dz_feed)
            owner.viewModel!!.videoModels.value!!.get(position).setIsLike(0)
            --likes
        } else {
            owner.viewModel?.toggleVideoLike(true, owner.deviceId, owner.viewModel?.videoModels?.value?.get(position)?.getVideoId())
            image.startAnimation(AnimationUtils.loadAnimation(owner.requireActivity(), R.anim.anim_support))
            image.setImageResource(R.mipmap.icon_feed_dz1)
            owner.viewModel!!.videoModels.value!!.get(position).setIsLike(1)
            likes++
        }
        // Written back to the model so the new count and state stay in the list when the row is
        // bound again.
        owner.viewModel!!.videoModels.value!!.get(position).likes = likes
        textView.text = AppUtils.formatCount(likes).toString()
    }

    override fun onCommentClick(position: Int) {
    }

    /**
     * Only reports the share tap; nothing else is done here.
     */
    override fun onShareClick(position: Int) {
        try {
            val videoModel = owner.viewModel!!.videoModels.value!!.get(position)
            val trackedId = videoModel.getId()
            val trackedTitle = videoModel.getTitle()
            val trackedAuthor: VideoModel.DataBean.UserBean = videoModel.getUserinfo()
            AppUtils.reportVideoEvent(trackedId, trackedTitle, AppUtils.getDeviceId(owner.requireContext()),
                trackedAuthor.getAuthorId(), trackedAuthor.getNickname(), "shareClick")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a click stat for the ad, then opens it in one of two ways chosen by target_type.
     */
    override fun onAdClick(position: Int, adModel: ADConfigBean) {
        try {
            val adReporter = AdReporter()
            adReporter.reportAdStats("click", owner.deviceId, adModel.data.app.adid)
            // Target type "1" shows the ad in an in-app LandingFragment built from the ad's
            // fields; any other value opens the ad URL through an ACTION_VIEW intent.
            if (adModel.data.app.target_type == "1") {
                val landingFragment: Fragment = LandingFragment()
                val bundle = Bundle()
                bundle.putString("appLogoUrl", adModel.data.app.icon)
                bundle.putString("coverImage", "")
                // Replaces the {{appname}} placeholder with this app's name, so a title such as
                // "Play {{appname}}" shows the app's own name; titles without it pass through
                // unchanged.
                if (adModel.data.app.title.contains("{{appname}}")) {
                    bundle.putString("appName",
                        adModel.data.app.title.replace("{{appname}}", owner.getContext()!!.getString(R.string.app_name)))
                } else {
                    bundle.putString("appName", adModel.data.app.title)
                }
                bundle.putString("appDescribe", adModel.data.app.desc)
                bundle.putString("appDownloadUrl", adModel.data.app.url)
                bundle.putString("appId", adModel.data.app.app_id)
                bundle.putInt("localIcon", adModel.data.app.local_icon)
                bundle.putInt("width", 0)
                bundle.putInt("height", 0)
                landingFragment.setArguments(bundle)
                val manager = owner.requireActivity().getSupportFragmentManager()
                @SuppressLint("CommitTransaction") val transaction: FragmentTransaction = manager.beginTransaction()
                transaction.add(0, landingFragment, "LandingFragment")
                transaction.commit()
            } else {
                val intent = Intent()
                // If no installed activity handles the URL, startActivity throws
                // ActivityNotFoundException, which the catch prints, and the adclick event below
                // is skipped.
                intent.setAction("android.intent.action.VIEW")
                val content_url: Uri = Uri.parse(adModel.data.app.url)
                intent.setData(content_url)
                owner.startActivity(intent)
            }
            AppUtils.getDeviceId(owner.getContext())
            val adid = adModel.data.app.adid
            owner.requireContext()
            // A second click event goes to trackAdEvent after the navigation step, so it is sent
            // only when opening the ad did not throw.
            AppUtils.trackAdEvent(
                "adclick",
                adid,
                "4"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
