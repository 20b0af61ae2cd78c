/*
 * Handles taps on FeedYsFragment feed rows: pause and resume, moving the single shared player
 * controller onto another row, entering comment mode, ad clicks, opening an author profile, likes
 * and share reporting. The controller is re-pointed at whichever holder's views should play.
 * fragment.lastPlayerPosition records which row is bound, and comparing a tapped position against
 * it decides whether playback is stopped and restarted. Comment mode moves the row's ListVideoView
 * out of its feed cell into binding.videoContainer and swaps the feed list for the comment panels.
 * Most handlers run inside a try that only prints the stack trace, so an exception stops the
 * remaining steps without being rethrown.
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
import app.download.DateFormatter
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.ui.MainNewActivity
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.sp.video.R

/**
 * Routes feed item callbacks to the fragment. Most handlers dereference the fragment's controller,
 * binding and viewModel with !!, so they expect those to be set. Each position must index
 * videoModels.value.
 */
class FeedYsItemListener(private val fragment: FeedYsFragment) : FeedAdapter.OnFeedItemClickListener {

    /**
     * A playing video is paused and a paused one resumed. A controller in any other state is left
     * alone, so this never starts playback.
     */
    override fun onVideoPlayClick(position: Int, videoView: ListVideoView) {
        if (fragment.controller!!.isPlaying) {
            fragment.controller!!.pause()
        } else if (fragment.controller!!.isPaused) {
            fragment.controller!!.resume()
        }
    }

    override fun onSupportClick(position: Int) {
        // Tapping the item already bound to the player never restarts or reloads it. It only
        // resumes a paused video.
        if (fragment.lastPlayerPosition == position) {
            val controller = fragment.controller!!
            if (controller.isPaused) {
                fragment.controller!!.resume()
            }
            return
        }
        try {
            // The old item is stopped before the controller is pointed at the new holder's views.
            fragment.controller!!.stop()
            val holder = fragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as FeedAdapter.FeedViewHolder
            // The new row's video, cover, blur and play-state views go to the controller before
            // its data, cover URL and stream URL, so playVideo acts on the tapped row.
            fragment.controller!!.setVideoView(holder.videoView!!)
            fragment.controller!!.setCoverImage(holder.coverImage!!)
            fragment.controller!!.setBlurImage(holder.blurImage!!)
            fragment.controller!!.setPlayerState(holder.playStateIcon!!)
            // setVideoData takes the whole list item plus fragment.TAG. setCoverUrl and playVideo
            // take that item's videoImg and video_url.
            fragment.controller!!.setVideoData(fragment.viewModel!!.videoModels.value!![position], fragment.TAG)
            fragment.controller!!.setCoverUrl(fragment.viewModel!!.videoModels.value!![position].videoImg)
            fragment.controller!!.playVideo(fragment.viewModel!!.videoModels.value!![position].video_url)
            // Set only after playVideo returns. If the holder lookup fails, for example when the
            // item is off-screen and the cast of null throws, the exception is caught and the
            // previous position is kept.
            fragment.lastPlayerPosition = position
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onVideoAreaClick(position: Int, videoView: ListVideoView, videoParent: RelativeLayout) {
        try {
            // This report shares the try with the comment-mode switch below, so an exception while
            // reading the item or reporting skips entering comment mode. onVideoClick,
            // onHeaderClick and onShareClick build the same report with other event names.
            val videoId = fragment.viewModel!!.videoModels.value!![position].id
            val videoTitle = fragment.viewModel!!.videoModels.value!![position].title
            val deviceId = AppUtils.getDeviceId(fragment.requireContext())

            val authorId = fragment.viewModel!!.videoModels.value!![position].userinfo.authorId
            val authorName = fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            AppUtils.reportVideoEvent(videoId,videoTitle,deviceId,authorId,authorName,"commentClick")

            // Opening comments on the item already playing keeps it playing. A different item is
            // stopped here and started only after its view has moved into the comment container.
            if (fragment.lastPlayerPosition != position) {
                fragment.controller!!.stop()
            }
            // Comment paging restarts at page 1 and the no-more-data state is cleared, so a footer
            // left exhausted by the previous video does not block loading for this one.
            fragment.currentCommentPage = 1
            fragment.binding!!.commentRefreshLayout.setNoMoreData(false)
            // Kept on the fragment so later code can reach the view while it lives in
            // videoContainer instead of its feed cell.
            fragment.currentVideoView = videoView
            // A View that still has a parent cannot be added to another one, so the video view
            // must leave its feed cell before the addView into videoContainer below.
            videoParent.removeView(videoView)
            // In comment mode the view gets a default height of 200, then its texture is sized
            // from the item's mediaWidth and mediaHeight.
            videoView.setDefaultVideoHeight(200)
            val videoHeight = fragment.viewModel!!.videoModels.value!![position].mediaHeight
            val videoWidth = fragment.viewModel!!.videoModels.value!![position].mediaWidth
            videoView.setVideoSize(videoView.textureView, videoWidth, videoHeight)

            fragment.binding!!.refreshLayout.visibility = View.GONE
            fragment.binding!!.commentRecyclerView.visibility = View.VISIBLE
            fragment.binding!!.container.visibility = View.VISIBLE
            fragment.binding!!.commentContainer.visibility = View.VISIBLE

            fragment.binding!!.videoContainer.addView(videoView)

            if (fragment.lastPlayerPosition != position) {
                // This is the same binding as in onSupportClick, but it runs after the view has
                // been moved and the panels switched. If the row has no holder, the cast throws
                // here and the remaining steps, including the lastPlayerPosition update, are
                // skipped while the panels are already open.
                val holder = fragment.binding!!.recyclerView.findViewHolderForLayoutPosition(position) as FeedAdapter.FeedViewHolder
                fragment.controller!!.setVideoView(holder.videoView!!)
                fragment.controller!!.setCoverImage(holder.coverImage!!)
                fragment.controller!!.setBlurImage(holder.blurImage!!)
                fragment.controller!!.setPlayerState(holder.playStateIcon!!)
                fragment.controller!!.setVideoData(fragment.viewModel!!.videoModels.value!![position], fragment.TAG)
                fragment.controller!!.setCoverUrl(fragment.viewModel!!.videoModels.value!![position].videoImg)
                fragment.controller!!.playVideo(fragment.viewModel!!.videoModels.value!![position].video_url)
            }

            (fragment.activity as MainNewActivity).enterCommentMode()

            fragment.binding!!.videoContent.text = fragment.viewModel!!.videoModels.value!![position].title
            // The author's headpic is loaded with a circle crop into the comment header avatar.
            Glide.with(fragment.requireContext())
                .load(Uri.parse(fragment.viewModel!!.videoModels.value!![position].userinfo.headpic))
                .apply(
                    RequestOptions.bitmapTransform(
                        CircleCrop()
                    )
                ).into(fragment.binding!!.avatar)
            fragment.binding!!.nickName.text = fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            // The item's timestamp is shown through DateFormatter.formatMonthDay.
            fragment.binding!!.date.text = DateFormatter.formatMonthDay(fragment.viewModel!!.videoModels.value!![position].timestamp).toString()
            // Updated only after both lastPlayerPosition checks above, so they compare against the
            // item that was playing before this tap.
            fragment.lastPlayerPosition = position

            val comments = fragment.viewModel!!.videoModels.value!![position].comments
            // With zero comments, currentVideoId is left unchanged and no fetch runs. The list is
            // INVISIBLE rather than GONE, so it keeps its layout space.
            if (comments > 0) {
                fragment.binding!!.noMoreData.visibility = View.GONE
                // currentVideoId is assigned first, so it already names this item when
                // initCommentRefresh and fetchComments run.
                fragment.currentVideoId = fragment.viewModel!!.videoModels.value!![position].video_id
                fragment.initCommentRefresh()
                fragment.fetchComments()
            } else {
                fragment.binding!!.commentRecyclerView.visibility = View.INVISIBLE
                fragment.binding!!.noMoreData.visibility = View.VISIBLE
            }

            // 请求广告接口
            val fragmentDeviceId = fragment.deviceId
            // The ad request runs on every comment open, whether or not the item has comments. It
            // uses the fragment's deviceId and channel, the app name and a fixed position string.
            val channel = fragment.channel
            val appName = fragment.getString(R.string.app_name)
            val adPosition = "5"

            fragment.fetchAdConfig(fragmentDeviceId, channel, appName, adPosition)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onAdClick(position: Int, adModel: ADConfigBean) {
        try {
            // A new AdReporter is created on each click.
            val adReporter = AdReporter()
            // The click is reported before navigating. The second report below runs only if
            // navigation did not throw.
            adReporter.reportAdStats("click", fragment.deviceId, adModel.data.app.adid)

            // Only target_type "1" opens the in-app landing fragment. Every other value opens the
            // ad URL with ACTION_VIEW.
            if (adModel.data.app.target_type == "1") {
                // 跳转到二级页面
                val landingFragment = LandingFragment()
                val bundle = Bundle()
                // The landing fragment gets the ad's icon, title, description, download URL, app
                // id and local icon through these argument keys.
                bundle.putString("appLogoUrl", adModel.data.app.icon)
                bundle.putString("coverImage", "")
                // The {{appname}} placeholder is matched case-sensitively and every occurrence is
                // replaced. For example, "Get {{appname}} now" becomes "Get " + app_name + " now".
                val title = if (adModel.data.app.title.contains("{{appname}}")) {
                    // fragment.context!! throws when the fragment is detached. The catch below
                    // then skips navigation and the second report.
                    adModel.data.app.title.replace("{{appname}}", fragment.context!!.getString(R.string.app_name), false)
                } else {
                    adModel.data.app.title
                }
                bundle.putString("appName", title)
                bundle.putString("appDescribe", adModel.data.app.desc)
                bundle.putString("appDownloadUrl", adModel.data.app.url)
                bundle.putString("appId", adModel.data.app.app_id)
                bundle.putInt("localIcon", adModel.data.app.local_icon)
                bundle.putInt("width", 0)
                bundle.putInt("height", 0)

                landingFragment.arguments = bundle

                // commit schedules the transaction on the activity's fragment manager rather than
                // running it at once.
                val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                // The fragment is added by tag only, with no container id.
                transaction.add(landingFragment, "LandingFragment").commit()
            } else {
                // 使用用户默认浏览器打开广告url
                val intent = android.content.Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = android.net.Uri.parse(adModel.data.app.url)
                // If no app can handle the URL, startActivity throws ActivityNotFoundException,
                // which lands in the catch and skips trackAdEvent.
                fragment.startActivity(intent)
            }
            AppUtils.getDeviceId(fragment.context)

            fragment.requireContext()
            AppUtils.trackAdEvent("adclick",adModel.data.app.adid, "4")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onVideoClick(position: Int) {
        try {
            // Reports an avatarClick event, then opens the author's profile.
            val videoId = fragment.viewModel!!.videoModels.value!![position].id
            val videoTitle = fragment.viewModel!!.videoModels.value!![position].title
            val deviceId = AppUtils.getDeviceId(fragment.requireContext())

            val authorId = fragment.viewModel!!.videoModels.value!![position].userinfo.authorId
            val authorName = fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            AppUtils.reportVideoEvent(videoId,videoTitle,deviceId,authorId,authorName,"avatarClick")

            // Safe calls are used here, but the same item was already read with !! above, so by
            // this point it exists. A null userinfo field becomes a null extra.
            val userinfo = fragment.viewModel?.videoModels?.value?.get(position)?.userinfo

            val intent = Intent(fragment.requireActivity(), PersonalActivity::class.java)
            intent.putExtra("avatar", userinfo?.headpic)
            intent.putExtra("gender", userinfo?.sex)
            intent.putExtra("nickName", userinfo?.nickname)
            intent.putExtra("authorId", userinfo?.authorId)
            intent.putExtra("masterId", userinfo?.masterId)
            fragment.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * No action is taken for this callback.
     */
    override fun onCommentClick(position: Int) {
    }

    override fun onHeaderClick(position: Int, image: ImageView, textView: TextView) {
        try {
            val videoId = fragment.viewModel!!.videoModels.value!![position].id
            val videoTitle = fragment.viewModel!!.videoModels.value!![position].title
            val deviceId = AppUtils.getDeviceId(fragment.requireContext())

            val authorId = fragment.viewModel!!.videoModels.value!![position].userinfo.authorId
            val authorName = fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            // Reporting has its own try, so a tracking failure never stops the like toggle below.
            AppUtils.reportVideoEvent(videoId,videoTitle,deviceId,authorId,authorName,"likeClick")
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // The local state changes at once, without waiting for toggleVideoLike. For example, likes
        // 99 and isLike 0 become likes 100 and isLike 1 after one tap. Any isLike value other than
        // 1 counts as not liked.
        var supportCount = fragment.viewModel!!.videoModels.value!![position].likes
        if (fragment.viewModel!!.videoModels.value!![position].isLike == 1) {
            // The first argument is the new liked state, false here and true in the other branch,
            // and it is sent with the item's video_id.
            fragment.viewModel?.toggleVideoLike(false, fragment.deviceId, fragment.viewModel?.videoModels?.value?.get(position)?.video_id)
            image.setImageResource(R.mipmap.icon_dz_feed)
            fragment.viewModel!!.videoModels.value!![position].isLike = 0
            supportCount--

        } else {
            fragment.viewModel?.toggleVideoLike(true, fragment.deviceId, fragment.viewModel?.videoModels?.value?.get(position)?.video_id)
            // The anim_support animation plays only when liking, not when unliking.
            val animation = AnimationUtils.loadAnimation(fragment.requireActivity(), R.anim.anim_support)
            image.startAnimation(animation)
            image.setImageResource(R.mipmap.icon_feed_dz1)
            fragment.viewModel!!.videoModels.value!![position].isLike = 1
            supportCount++
        }

        // The count is written back onto the list item as well as into the TextView, so the model
        // and the row agree.
        fragment.viewModel!!.videoModels.value!![position].likes = supportCount
        // AppUtils.formatCount turns the raw count into the displayed text.
        textView.text = AppUtils.formatCount(supportCount).toString()
    }

    /**
     * Sharing here only reports a shareClick event. No share action is started.
     */
    override fun onShareClick(position: Int) {
        try {
            val videoId = fragment.viewModel!!.videoModels.value!![position].id
            val videoTitle = fragment.viewModel!!.videoModels.value!![position].title
            val deviceId = AppUtils.getDeviceId(fragment.requireContext())

            val authorId = fragment.viewModel!!.videoModels.value!![position].userinfo.authorId
            val authorName = fragment.viewModel!!.videoModels.value!![position].userinfo.nickname
            AppUtils.reportVideoEvent(videoId,videoTitle,deviceId,authorId,authorName,"shareClick")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
