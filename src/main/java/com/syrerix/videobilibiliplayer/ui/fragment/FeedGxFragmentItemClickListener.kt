/*
 * Turns taps on feed rows into analytics events, navigation, player switching and the comment
 * panel for FeedGxFragment. Each handler finds its row in fragment.viewModel's videoModels list by
 * adapter position, so that list must match what the RecyclerView shows. Player switching always
 * runs in the same order on the shared fragment.controller: stop, point it at the row holder's
 * videoView and playStateIcon, call setVideoData, then playVideo with the row's video_url.
 * fragment.lastPlayerPosition records which row owns the player and decides whether a tap switches
 * rows or only resumes. onVideoAreaClick moves the row's ListVideoView into the fragment's
 * videoContainer and keeps it in currentVideoView.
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
import app.feed.FeedAdapter
import app.download.DateFormatter
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.ui.MainNewActivity
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.sp.video.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil
import app.util.AppUtils

/**
 * Handles feed list clicks for FeedGxFragment and reads item data from its view model by adapter
 * position. Most handlers print and swallow any exception, so a failed step leaves the screen as
 * it was at that point.
 */
class FeedGxFragmentItemClickListener(private val fragment: FeedGxFragment) :
    FeedAdapter.OnFeedItemClickListener {
    /**
     * Only reports a "shareClick" video event with the row's id, title, channel name and author,
     * and no share action is started here. A null view model or list, or an out-of-range position,
     * lands in the catch and nothing is sent.
     */
    override fun onShareClick(position: Int) {
        try {
            val id = fragment.viewModel!!.videoModels.value!![position].id
            val videoTitle = fragment.viewModel!!.videoModels.value!![position].title
            val channelName = ManifestValueUtil.getChannelName(fragment.requireContext())
            val authorUid = fragment.viewModel!!.videoModels.value!![position].userinfo.authorId
            val authorName =
                fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            AppUtils.reportVideoEvent(id, videoTitle, channelName, authorUid, authorName, "shareClick")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Has no body, so comment taps change nothing through this listener. The comment panel is
     * opened by onVideoAreaClick.
     */
    override fun onCommentClick(position: Int) {

    }

    /**
     * Reports the click, opens the ad target, then sends an "adclick" stat, with every field taken
     * from adModel.data.app. Any exception ends the handler at that step, so the steps after it
     * are skipped.
     */
    override fun onAdClick(position: Int, adModel: ADConfigBean) {
        try {
            val reporter =
                AdReporter()
            // Reported before navigating, so the click is counted even when opening the target
            // fails.
            reporter.reportAdStats(
                "click",
                fragment.deviceId,
                adModel.data.app.adid
            )
            // "1" opens the in-app landing page. Any other value hands the URL to whatever
            // activity handles ACTION_VIEW.
            if (adModel.data.app.target_type == "1") {
                // 落地页
                val landingFragment = LandingFragment()
                // The landing page receives the icon URL, the title with its placeholder filled,
                // the description, download URL, app id and local_icon flag. The cover is empty
                // and width and height are zero.
                val bundle = Bundle()
                bundle.putString("appLogoUrl", adModel.data.app.icon)
                bundle.putString("coverImage", "")
                val rawTitle: String = adModel.data.app.title
                val processedTitle: String =
                    if (rawTitle.contains("{{appname}}")) {
                        // Every "{{appname}}" occurrence becomes this app's own label. context!!
                        // throws if the fragment is detached, and the catch then skips the landing
                        // page.
                        rawTitle.replace("{{appname}}", fragment.context!!.getString(R.string.app_name))
                    } else {
                        adModel.data.app.title
                    }
                bundle.putString("appName", processedTitle)
                bundle.putString("appDescribe", adModel.data.app.desc)
                bundle.putString("appDownloadUrl", adModel.data.app.url)
                bundle.putString("appId", adModel.data.app.app_id)
                bundle.putInt("localIcon", adModel.data.app.local_icon)
                bundle.putInt("width", 0)
                bundle.putInt("height", 0)
                landingFragment.arguments = bundle
                val fragmentManager =
                    fragment.requireActivity().supportFragmentManager
                val fragmentTransaction =
                    fragmentManager.beginTransaction()
                // Added with a tag and no container view id, so it is not placed into any view of
                // the activity's layout.
                fragmentTransaction.add(
                    landingFragment,
                    "LandingFragment"
                )
                fragmentTransaction.commit()
            } else {
                // 直接跳转
                val intent = Intent()
                // The action string equals Intent.ACTION_VIEW. If no installed activity handles
                // the URL, startActivity throws and the catch skips the "adclick" stat below.
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(adModel.data.app.url)
                fragment.startActivity(intent)
            }
            ManifestValueUtil.getChannelName(fragment.context)
            fragment.requireContext()
            AppUtils.trackAdEvent("adclick",adModel.data.app.adid,"4")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports an "avatarClick" event, then opens PersonalActivity for the row's author. Both steps
     * share one try, so the profile opens only if the report step did not throw.
     */
    override fun onVideoClick(position: Int) {
        try {
            val id = fragment.viewModel!!.videoModels.value!![position].id
            val videoTitle = fragment.viewModel!!.videoModels.value!![position].title
            val channelName = ManifestValueUtil.getChannelName(fragment.requireContext())
            val authorUid = fragment.viewModel!!.videoModels.value!![position].userinfo.authorId
            val authorName =
                fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            AppUtils.reportVideoEvent(id, videoTitle, channelName, authorUid, authorName, "avatarClick")
            val user = fragment.viewModel
                ?.videoModels
                ?.value
                ?.get(position)?.userinfo
            // The author's headpic, sex, nickname, authorId and masterId go in as extras under the
            // keys avatar, gender, nickName, authorId and masterId.
            val intent = Intent(fragment.requireActivity(), PersonalActivity::class.java)
            intent.putExtra("avatar", user?.headpic)
            intent.putExtra("gender", user?.sex)
            intent.putExtra("nickName", user?.nickname)
            intent.putExtra("authorId", user?.authorId)
            intent.putExtra("masterId", user?.masterId)
            fragment.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * There is no try here, so a null controller throws to the caller. A player that is neither
     * playing nor paused is left alone.
     */
    override fun onVideoPlayClick(position: Int,videoView:ListVideoView) {
        // isPlaying() is checked first, so a playing video is paused and only a paused one is
        // resumed. One tap never does both.
        if (fragment.controller!!.isPlaying()) {
            fragment.controller!!.pause()
        } else if (fragment.controller!!.isPaused) {
            fragment.controller!!.resume()
        }
    }

    /**
     * Tapping the row that already owns the player only resumes a paused video. Any other row
     * stops current playback and rebinds the shared controller to that row's views.
     */
    override fun onSupportClick(position: Int) {
        if (fragment.lastPlayerPosition == position) {
            if (fragment.controller!!.isPaused) {
                fragment.controller!!.resume()
            }
            return
        }
        try {
            // Playback stops before the new row is bound, so if binding fails the catch leaves no
            // video playing.
            fragment.controller!!.stop()
            // findViewHolderForLayoutPosition returns null for a row that is not laid out. The
            // cast to a non-null type then throws, and the switch is abandoned.
            val holder: FeedAdapter.FeedViewHolder? =
                fragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as FeedAdapter.FeedViewHolder
            fragment.controller!!.videoView = holder!!.videoView!!
            // 封面图和模糊图不能为空
            holder.coverImage!!
            holder.blurImage!!
            fragment.controller!!.playerState = holder.playStateIcon!!
            // The row's data is passed in with fragment.TAG before playVideo, and playVideo then
            // takes the row's video_url.
            fragment.controller!!.setVideoData(fragment.viewModel!!.videoModels.value!![position],fragment.TAG)
            fragment.viewModel!!.videoModels.value!![position].video_img

            fragment.controller!!.playVideo(fragment.viewModel!!.videoModels.value!![position].video_url)
            // Set only after playVideo returns, so a failed switch keeps the old position and the
            // same row can be tried again.
            fragment.lastPlayerPosition = position
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports a "likeClick" event, then toggles the like state locally and through
     * toggleVideoLike. The report and the toggle fail independently of each other.
     */
    override fun onHeaderClick(position: Int, image: ImageView, textView: TextView) {
        try {
            val id = fragment.viewModel!!.videoModels.value!![position].id
            val videoTitle = fragment.viewModel!!.videoModels.value!![position].title
            val channelName = ManifestValueUtil.getChannelName(fragment.requireContext())
            val authorUid = fragment.viewModel!!.videoModels.value!![position].userinfo.authorId
            val authorName = fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            AppUtils.reportVideoEvent(id, videoTitle, channelName, authorUid, authorName, "likeClick")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The like toggle runs outside the try, so a bad position or missing list here reaches the
        // caller. Counts change locally right after the request: likes 10 with isLike 1 becomes 9
        // with isLike 0, and 10 with isLike 0 becomes 11 with isLike 1.
        var likes = fragment.viewModel!!.videoModels.value!![position].likes
        // An isLike of 1 means already liked, so the request is sent with false to remove the
        // like. Any other value, including 0, is treated as not liked.
        if (fragment.viewModel!!.videoModels.value!![position].isLike == 1) {
            fragment.viewModel?.toggleVideoLike(
                false,
                fragment.deviceId, fragment.viewModel?.videoModels?.value?.get(position)?.video_id
            )
            image.setImageResource(R.mipmap.icon_dz_feed)
            fragment.viewModel!!.videoModels.value!![position].isLike = 0
            likes--
        } else {
            fragment.viewModel?.toggleVideoLike(
                true,
                fragment.deviceId, fragment.viewModel?.videoModels?.value?.get(position)?.video_id
            )
            // Only liking plays the anim_support animation. Unliking just swaps the icon.
            image.startAnimation(AnimationUtils.loadAnimation(fragment.requireActivity(),R.anim.anim_support))
            image.setImageResource(R.mipmap.icon_feed_dz1)
            fragment.viewModel!!.videoModels.value!![position].isLike = 1
            likes++
        }
        fragment.viewModel!!.videoModels.value!![position].likes = likes
        // formatCount turns the new count into display text, and the row's model was already given
        // the same number.
        textView.text = AppUtils.formatCount(likes).toString()

    }

    /**
     * Switches the fragment into comment mode for the tapped row. It reports "commentClick", moves
     * the row's videoView into videoContainer and starts the row's video when that row does not
     * already own the player. It then fills the header with title, avatar, nickname and date,
     * loads comments and requests ad config. Any exception stops the sequence where it happens, so
     * the screen can be left partly switched.
     */
    override fun onVideoAreaClick(position: Int, videoView: ListVideoView, videoParent: RelativeLayout){
        try {
            val id = fragment.viewModel!!.videoModels.value!![position].id
            val videoTitle = fragment.viewModel!!.videoModels.value!![position].title
            val channelName = ManifestValueUtil.getChannelName(fragment.requireContext())
            val authorUid = fragment.viewModel!!.videoModels.value!![position].userinfo.authorId
            val authorName = fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            AppUtils.reportVideoEvent(id, videoTitle, channelName, authorUid, authorName, "commentClick")
            // Playback stops only when switching rows. Opening comments for the row already
            // playing keeps it running.
            if (fragment.lastPlayerPosition!=position){
                fragment.controller!!.stop()
            }
            // Comment paging restarts at page 1 and the no-more-data flag is cleared, so loading
            // more works again for the new video.
            fragment.currentCommentPage = 1
            fragment.binding!!.commentRefreshLayout.setNoMoreData(false)
            fragment.currentVideoView = videoView
            // A view that already has a parent cannot be added to another, so it must leave the
            // row before videoContainer takes it.
            videoParent.removeView(videoView)
            // In comment mode the player gets a default height of 200, and setVideoSize receives
            // the row's mediaWidth and mediaHeight truncated by toInt.
            videoView.setDefaultVideoHeight(200)
            videoView.setVideoSize(
                videoView.textureView,
                fragment.viewModel!!.videoModels.value!![position].mediaWidth.toInt(),
                fragment.viewModel!!.videoModels.value!![position].mediaHeight.toInt()
            )
            // The feed's refreshLayout is hidden and the comment views are shown before the video
            // is added to videoContainer.
            fragment.binding!!.refreshLayout.visibility = View.GONE
            fragment.binding!!.commentRecyclerView.visibility = View.VISIBLE
            fragment.binding!!.container.visibility = View.VISIBLE
            fragment.binding!!.commentContainer.visibility = View.VISIBLE
            fragment.binding!!.videoContainer.addView(videoView)
            // Uses the same rebinding as onSupportClick. It is skipped when the tapped row already
            // owns the player, so that video keeps playing without restarting.
            if (fragment.lastPlayerPosition!=position) {
                val holder: FeedAdapter.FeedViewHolder? =
                    fragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as FeedAdapter.FeedViewHolder
                fragment.controller!!.videoView = holder!!.videoView!!
               // 封面图和模糊图不能为空
               holder.coverImage!!
               holder.blurImage!!
               fragment.controller!!.playerState = holder.playStateIcon!!
               fragment.controller!!.setVideoData(fragment.viewModel!!.videoModels.value!![position],fragment.TAG)
               fragment.viewModel!!.videoModels.value!![position].video_img

                fragment.controller!!.playVideo(fragment.viewModel!!.videoModels.value!![position].video_url)
            }
            (fragment.activity as MainNewActivity).enterCommentMode()
            fragment.binding!!.videoContent.text =
                fragment.viewModel!!.videoModels.value!![position].title
            // Loads the author's headpic URL into the avatar view, cropped to the center and then
            // to a circle.
            Glide.with(fragment.requireContext())
                .load(
                    Uri.parse(
                        fragment.viewModel!!.videoModels.value!![position].userinfo.headpic
                    )
                )
                .centerCrop()
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(fragment.binding!!.avatar)
            fragment.binding!!.nickName.text =
                fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            // formatMonthDay formats the row's timestamp for the date label.
            fragment.binding!!.date.text =
                DateFormatter.formatMonthDay(fragment.viewModel!!.videoModels.value!![position].timestamp)
                    .toString()
            // Recorded before the comment check, so the player position is updated even if the
            // comment count below throws.
            fragment.lastPlayerPosition=position
            // A null comment count throws here after the screen has already switched to comment
            // mode. currentVideoId changes only when there are comments to fetch.
            if(fragment.viewModel!!.videoModels.value!![position].comments!! >0){
                fragment.binding!!.noMoreData.visibility = View.GONE
                fragment.currentVideoId = fragment.viewModel!!.videoModels.value!![position].video_id
                fragment.initCommentSection()
                fragment.fetchComments()
            }else{
                // With zero comments the list is made invisible and the no-more-data hint is
                // shown. Comments are neither initialised nor fetched.
                fragment.binding!!.noMoreData.visibility = View.VISIBLE
                fragment.binding!!.commentRecyclerView.visibility = View.INVISIBLE
            }

            // Requested last with the device id, channel, app name and "5", so it runs only when
            // every step above succeeded.
            fragment.fetchAdConfig(fragment.deviceId,fragment.channel,fragment.getString(R.string.app_name),"5")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
