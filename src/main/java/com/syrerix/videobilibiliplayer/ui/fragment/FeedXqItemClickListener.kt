/*
 * Turns each feed row action into controller, view and tracking calls on the shared
 * FeedXqFragment. Play taps only toggle the controller. Support clicks switch playback to a new
 * row by stopping, rebinding the controller to that row's holder views, playing its URL and
 * recording lastPlayerPosition. The video-area click moves the row's video view into the comment
 * overlay and starts the comment fetch. Like, share and avatar clicks report a video event first,
 * ad clicks report and then add a landing fragment or open the URL, and every handler indexes the
 * view model's current list by adapter position.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import app.feed.FeedAdapter
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.ui.MainNewActivity
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import app.download.DateFormatter
import com.sp.video.R

/**
 * Handles feed item clicks by reading and changing the fragment's state. Every `!!` on the
 * fragment's controller, binding or view model throws if that field is null when a click arrives.
 */
class FeedXqItemClickListener(
    private val fragment: FeedXqFragment
) : FeedAdapter.OnFeedItemClickListener {

    /**
     * Throws IllegalStateException if the fragment is no longer attached when this is read.
     */
    private val context get() = fragment.requireContext()

    /**
     * Toggling never starts a new video; only support and video-area clicks bind and play one.
     */
    override fun onVideoPlayClick(position: Int, videoView: ListVideoView) {
        // Toggle play/pause for the video
        fragment.controller!!.apply {
            // When the player is neither playing nor paused, this click does nothing.
            if (isPlaying) {
                pause()
            } else if (isPaused) {
                resume()
            }
        }
    }

    /**
     * Example: with lastPlayerPosition 2, clicking row 5 stops row 2, binds row 5's holder views
     * and records 5. Clicking row 2 instead only resumes a paused player.
     */
    override fun onSupportClick(position: Int) {
        // Clicking the item that is already loaded never restarts it. A paused video resumes, and
        // a playing one keeps playing.
        if (fragment.lastPlayerPosition == position) {
            // Explicitly resume when the same position is clicked
            if (fragment.controller!!.isPaused) {
                fragment.controller!!.resume()
            }
            // Returning here skips the stop and the rebinding, so the controller keeps its current
            // view and state.
            return
        }

        // If the item is scrolled off-screen, the holder lookup returns null and the cast throws.
        // Playback has already been stopped by then, and lastPlayerPosition keeps its old value.
        try {
            // First stop any existing playback
            fragment.controller!!.stop()

            // Get the holder for the clicked position
            val holder = fragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as FeedAdapter.FeedViewHolder

            // Set the new video view in the controller
            fragment.controller!!.apply {
                // Set the video view
                setVideoView(holder.videoView!!)

                // Set the cover image and video info
                setCoverImage(holder.coverImage!!, holder.blurImage!!)
                setPlayerState(holder.playStateIcon!!)

                // Set the video data
                fragment.viewModel!!.videoModels.value!![position].let { video ->
                    setVideoData(video, fragment.TAG)
                    // This is a second setCoverImage call, this time with the item's image URL
                    // instead of the views.
                    setCoverUrl(video.videoImg)

                    // Play the video
                    playVideo(video.video_url)

                    // Update the last played position
                    fragment.lastPlayerPosition = position
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves this item's video view into the comment screen and shows the item's details and
     * comments.
     */
    override fun onVideoAreaClick(
        position: Int,
        videoView: ListVideoView,
        videoParent: RelativeLayout
    ) {
        try {
            // Tracking shares this try with the screen switch, so a throw while reporting skips
            // everything below, including the move into the comment view.
            fragment.viewModel!!.videoModels.value!![position].let { v ->
                AppUtils.reportVideoEvent(
                    videoId = v.id,
                    videoTitle = v.title,
                    userId = AppUtils.getDeviceId(context),
                    authorId = v.userinfo.authorId,
                    authorName = v.userinfo.nickname,
                    eventType = "commentClick"
                )
            }
            // Stop any existing playback if we're switching to a different video
            if (fragment.lastPlayerPosition != position) {
                // When the clicked row is already loaded, the video is not stopped and keeps
                // playing after its view moves into the comment screen.
                fragment.controller!!.stop()
            }

            // Reset comment pagination
            fragment.currentCommentPage = 1
            // A new video may page again after an earlier one ran out of comments.
            fragment.binding!!.commentRefreshLayout.setNoMoreData(false)

            fragment.currentVideoView = videoView

            // Remove the existing video view from its parent
            videoParent.removeView(videoView)
            // The view is resized for the comment container from the item's media width and height
            // before it is added there.
            videoView.setDefaultVideoHeight(200)
            videoView.setVideoSize(
                videoView.textureView,
                fragment.viewModel!!.videoModels.value!![position].mediaWidth,
                fragment.viewModel!!.videoModels.value!![position].mediaHeight
            )

            // Hide the feed list and show the comment view with the video
            fragment.binding!!.apply {
                // The feed's refresh layout is gone while the overlay is up, so it takes no
                // touches behind the comment screen.
                refreshLayout.visibility = View.GONE
                commentRecyclerView.visibility = View.VISIBLE
                container.visibility = View.VISIBLE
                commentContainer.visibility = View.VISIBLE
                // The video view was removed from videoParent above. addView throws
                // IllegalStateException if a child still has a parent.
                videoContainer.addView(videoView)
            }

            // Only set video view and play if it's a different video
            if (fragment.lastPlayerPosition != position) {
                // A row scrolled off screen has no holder, so the cast throws and the catch skips
                // the rest, including the header info and comment loading.
                val holder = fragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as FeedAdapter.FeedViewHolder

                // The same rebinding sequence as onSupportClick, but lastPlayerPosition is updated
                // only after the header info below is filled. A null holder view throws here after
                // the old video was already stopped.
                fragment.controller!!.apply {
                    // Set the video view
                    setVideoView(holder.videoView!!)

                    // Set the cover image and video data
                    setCoverImage(holder.coverImage!!, holder.blurImage!!)
                    setPlayerState(holder.playStateIcon!!)
                    fragment.viewModel!!.videoModels.value!![position].let { video ->
                        setVideoData(video, fragment.TAG)
                        setCoverUrl(video.videoImg)
                        // Set the video source and play
                        playVideo(video.video_url)
                    }
                }
            }

            (fragment.activity as MainNewActivity).enterCommentMode()
            // Update video info
            fragment.viewModel!!.videoModels.value!![position].let { video ->
                fragment.binding!!.apply {
                    // Header fields are filled from the same list item the player was bound to.
                    videoContent.text = video.title

                    // Load avatar
                    Glide.with(context)
                        .load(Uri.parse(video.userinfo.headpic))
                        .centerCrop()
                        .apply(
                            RequestOptions
                                .bitmapTransform(CircleCrop())
                        )
                        .into(avatar)

                    // Set other video info
                    nickName.text = video.userinfo.nickname
                    date.text = DateFormatter.formatMonthDay(video.timestamp).toString()
                }
            }

            // Update the last player position
            fragment.lastPlayerPosition = position

            // Show comments if available
            fragment.viewModel!!.videoModels.value!![position].let { v ->
                if (v.comments.toInt() > 0) {
                    // Comments are fetched only when the item's count is above zero. Otherwise the
                    // empty view is shown and the list is hidden.
                    fragment.binding!!.noMoreData.visibility = View.GONE
                    // The id is set after the page reset above, so the first fetch asks for page 1
                    // of this video.
                    fragment.currentVideoId = fragment.viewModel!!.videoModels.value!![position].video_id
                    // Initialize comment list for this video
                    fragment.initCommentList()
                    // Fetch comments for this video
                    fragment.fetchComments()
                } else {
                    // INVISIBLE hides comments left from an earlier video while keeping the list's
                    // layout space.
                    fragment.binding!!.noMoreData.visibility = View.VISIBLE
                    fragment.binding!!.commentRecyclerView.visibility = View.INVISIBLE
                }
            }

            // Load ad configuration
            fragment.fetchAdConfig(fragment.deviceId, fragment.channel, fragment.getString(R.string.app_name), "5")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAdClick(position: Int, adModel: ADConfigBean) {
        try {
            // The click is reported before navigating, so it is counted even if opening the ad
            // fails.
            AdReporter().reportAdStats("click", fragment.deviceId, adModel.data.app.adid)
            // Target type "1" opens the in-app landing fragment. Any other value hands the URL to
            // the system.
            if (adModel.data.app.target_type == "1") {
                // Create and show LandingFragment
                val landingFragment = LandingFragment().apply {
                    // The landing fragment receives the ad's icon, title, description, download
                    // URL and app id as string arguments, with width and height set to 0.
                    arguments = Bundle().apply {
                        putString("appLogoUrl", adModel.data.app.icon)
                        putString("coverImage", "")
                        // Every "{{appname}}" in the title is replaced with this app's name. For
                        // example, "Get {{appname}}" becomes "Get " followed by the app name.
                        putString("appName", if (adModel.data.app.title.contains("{{appname}}")) {
                            // If the fragment is detached, this throws and the catch skips the
                            // rest of the handler.
                            adModel.data.app.title.replace("{{appname}}", fragment.context!!.getString(R.string.app_name))
                        } else {
                            adModel.data.app.title
                        })
                        putString("appDescribe", adModel.data.app.desc)
                        putString("appDownloadUrl", adModel.data.app.url)
                        putString("appId", adModel.data.app.app_id)
                        putInt("localIcon", adModel.data.app.local_icon)
                        putInt("width", 0)
                        putInt("height", 0)
                    }
                }

                // Add LandingFragment without a container
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .apply {
                        // The fragment is added by tag only, with no container view id.
                        add(landingFragment, "LandingFragment")
                        // commit is asynchronous, so the fragment is added after this handler
                        // returns and the click tracking below runs first.
                        commit()
                    }
            } else {
                // For other ad types, open the URL
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    // ACTION_VIEW with the parsed ad URL lets the system choose which installed
                    // app opens it.
                    data = Uri.parse(adModel.data.app.url)
                }
                // Throws ActivityNotFoundException if no app handles the URL. The catch then skips
                // the click tracking below.
                fragment.startActivity(intent)
            }
            AppUtils.getDeviceId(fragment.context)
            // Throws when the fragment is detached, which skips the report
            fragment.requireContext()
            // Runs only when the navigation above did not throw.
            AppUtils.trackAdEvent("adclick", adModel.data.app.adid, "4")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the author's profile page for this item.
     */
    override fun onVideoClick(position: Int) {
        try {
            // Tracking runs in the same try as navigation, so a reporting failure also cancels
            // opening the profile.
            fragment.viewModel!!.videoModels.value!![position].let { v ->
                AppUtils.reportVideoEvent(
                    videoId = v.id,
                    videoTitle = v.title,
                    userId = AppUtils.getDeviceId(context),
                    authorId = v.userinfo.authorId,
                    authorName = v.userinfo.nickname,
                    eventType = "avatarClick"
                )
            }
            val userInfo = fragment.viewModel?.videoModels?.value?.get(position)?.userinfo
            // If userinfo is null, every extra is put as null rather than left out.
            val intent = Intent(fragment.requireActivity(), PersonalActivity::class.java).apply {
                putExtra("avatar", userInfo?.headpic)
                putExtra("gender", userInfo?.sex)
                putExtra("nickName", userInfo?.nickname)
                putExtra("authorId", userInfo?.authorId)
                putExtra("masterId", userInfo?.masterId)
            }
            fragment.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tracking sits in its own try so that a tracking failure never blocks the like toggle.
     * Failures in the toggle itself are not caught here.
     */
    override fun onHeaderClick(position: Int, image: ImageView, textView: TextView) {

        try {
            fragment.viewModel!!.videoModels.value!![position].let { v ->
                AppUtils.reportVideoEvent(
                    videoId = v.id,
                    videoTitle = v.title,
                    userId = AppUtils.getDeviceId(context),
                    authorId = v.userinfo.authorId,
                    authorName = v.userinfo.nickname,
                    eventType = "likeClick"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Update UI optimistically
        var likes: Int = fragment.viewModel!!.videoModels.value!![position].likes
        // Both values are read before the toggle request is sent, so the icon and count change at
        // once without waiting for its result.
        val isCurrentlySupported = fragment.viewModel!!.videoModels.value!![position].isLike

        // Only the value 1 counts as liked. Any other value is treated as not liked and the click
        // becomes a like.
        if (isCurrentlySupported == 1) {
            // Unlike
            fragment.viewModel?.toggleVideoLike(false, fragment.deviceId, fragment.viewModel?.videoModels?.value?.get(position)?.video_id)
            // Unliking only swaps the icon, while the like branch below also plays anim_support
            // before swapping.
            image.setImageResource(R.mipmap.icon_dz_feed)
            // 0 and 1 are the only values this handler writes to isLike.
            fragment.viewModel!!.videoModels.value!![position].isLike = 0
            // For example, a liked item with 10 likes shows 9 after this click.
            likes--
        } else {
            // Like
            fragment.viewModel?.toggleVideoLike(true, fragment.deviceId, fragment.viewModel?.videoModels?.value?.get(position)?.video_id)
            val anim = AnimationUtils.loadAnimation(fragment.requireActivity(), R.anim.anim_support)
            image.startAnimation(anim)
            image.setImageResource(R.mipmap.icon_feed_dz1)
            // The new state is written into the shared model item, so the next click on this row
            // toggles back.
            fragment.viewModel!!.videoModels.value!![position].isLike = 1
            likes++
        }

        // Update the likes count in the video data
        fragment.viewModel!!.videoModels.value!![position].likes = likes
        // Because likes was written back to the model just above, this text and later reads of the
        // item agree; formatCount chooses how the number is shown.
        textView.text = AppUtils.formatCount(likes).toString()
    }

    /**
     * Sharing is tracked here but triggers no other action.
     */
    override fun onShareClick(position: Int) {

        try {
            fragment.viewModel!!.videoModels.value!![position].let { v ->
                AppUtils.reportVideoEvent(
                    videoId = v.id,
                    videoTitle = v.title,
                    userId = AppUtils.getDeviceId(context),
                    authorId = v.userinfo.authorId,
                    authorName = v.userinfo.nickname,
                    eventType = "shareClick"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCommentClick(position: Int) {
    }
}
