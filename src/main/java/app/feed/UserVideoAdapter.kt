/*
 * Binds each element of items to a feed row inflated from item_feed_video. onCreateViewHolder
 * inflates the row, and UserVideoViewHolder looks up its views once. onBindViewHolder then fills
 * text, counts and images from the VideoModel.DataBean at that position, sizes the row from the
 * video's dimensions, and sets click listeners. After Glide finishes loading the cover,
 * CoverSizeListener resizes it again from the same width, cap and ratio values computed here.
 * Callers fill items and supply the UserVideoCallback; nothing in this adapter calls
 * RecyclerView's notify methods.
 */
package app.feed

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.util.AppUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrerix.videobilibiliplayer.model.VideoModel
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.sp.video.R

import jp.wasabeef.glide.transformations.BlurTransformation

import java.util.ArrayList
import java.util.Random

class UserVideoAdapter(var context: Context, var onItemClickListener: UserVideoCallback) : RecyclerView.Adapter<UserVideoAdapter.UserVideoViewHolder>() {
    /**
     * Each child view is found once, when the row is inflated, so every later bind of this
     * recycled row reuses these references instead of searching the view tree again.
     */
    class UserVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var parentLayout : RelativeLayout = itemView.findViewById(R.id.parent)
        private val ivComment: ImageView = itemView.findViewById(R.id.ivComment)
        private val share: ImageView = itemView.findViewById(R.id.share)
        var videoView: ListVideoView = itemView.findViewById(R.id.videoView)
        var coverImage: ImageView = itemView.findViewById(R.id.coverImage)
        var blurImage: ImageView = itemView.findViewById(R.id.blurImage)
        var headerImage: ImageView = itemView.findViewById(R.id.header)
        var authorText: TextView = itemView.findViewById(R.id.author)
        var contentText: TextView = itemView.findViewById(R.id.content)
        var supportText: TextView = itemView.findViewById(R.id.support)
        var commentText: TextView = itemView.findViewById(R.id.comment)
        var forwardText: TextView = itemView.findViewById(R.id.zf)
        var supportIcon: ImageView = itemView.findViewById(R.id.ivSupport)
        var playStateIcon: ImageView = itemView.findViewById(R.id.playState)
        var footerLayout: LinearLayout = itemView.findViewById(R.id.footer)
        var adFooter: ConstraintLayout = itemView.findViewById(R.id.adFooter)
        var clickArea:View = itemView.findViewById(R.id.performClick)
        var supportLayout: LinearLayout = itemView.findViewById(R.id.layoutSupport)
        var commentLayout: RelativeLayout = itemView.findViewById(R.id.layoutComment)
        var shareLayout: LinearLayout = itemView.findViewById(R.id.layoutShare)
        var redDot : View = itemView.findViewById(R.id.redPot)
    }

    /**
     * Typed as Any, so any element can be stored, but only VideoModel.DataBean entries are bound;
     * getItemCount counts every element.
     */
    var items : MutableList<Any> = ArrayList()

    override fun onBindViewHolder(holder: UserVideoViewHolder, position: Int) {
        // An element of another type matches no branch, and nothing in the row is changed for it.
        when (items[position]) {
            //视频item
            is VideoModel.DataBean -> {
                holder.videoView.visibility = View.VISIBLE
                holder.footerLayout.visibility = View.VISIBLE
                holder.adFooter.visibility = View.GONE

                val videoModel = items[position] as VideoModel.DataBean

                holder.videoView.setFullScreen(false)
                val videoResourceWidth = videoModel.mediaWidth
                val videoResourceHeight = videoModel.mediaHeight

                // Screen width and a 360dp cap, both in pixels, plus the video's height-to-width
                // ratio; the same three values size the row below and the cover in
                // CoverSizeListener.
                val displayWidth =AppUtils.getScreenWidth(context).toFloat()
                val heightCap = AppUtils.dp2px(context,360f)
                val videoRatio = videoResourceHeight / videoResourceWidth.toFloat()
                // Rows alternate between two background colors by even and odd position.
                val backgroundColor = if (position % 2 == 0) Color.parseColor("#F1D8E0") else Color.parseColor("#D0C7C1")

                holder.parentLayout.setBackgroundColor(backgroundColor)
                // The author comes from each entry's own userinfo, so each row can show a
                // different name and avatar.
                val author = videoModel.userinfo
                holder.authorText.text = author.nickname
                holder.contentText.text = videoModel.title
                holder.supportText.text = AppUtils.formatCount(videoModel.likes)
                // A count of zero shows a fixed label instead of a number; any other count goes
                // through AppUtils.formatCount.
                holder.commentText.text = when(val comment = videoModel.comments) {
                    0 -> {
                        "评论"
                    }
                    else -> {
                        AppUtils.formatCount(comment)
                    }
                }
                // A new Random is drawn on every bind. A row with at least one comment shows the
                // dot when nextInt(4)+1 is 1, about one bind in four, so the dot can change when
                // the row is rebound.
                holder.redDot.visibility = when {
                    Random().nextInt(4)+1 == 1 && videoModel.comments > 0 -> {
                        View.VISIBLE
                    }
                    else -> {
                        View.GONE
                    }
                }
                holder.forwardText.text = AppUtils.formatCount(videoModel.watchs)
                // Only isLike equal to 1 picks the first icon; any other value picks the second.
                holder.supportIcon.setImageResource(if (videoModel.isLike == 1) R.mipmap.icon_feed_dz1 else R.mipmap.icon_dz_feed)
                Glide.with(holder.headerImage).run {
                    // The placeholder drawable stays in the header view until the avatar from
                    // headpic has loaded.
                    load(Uri.parse(videoModel.userinfo.headpic)).centerCrop().placeholder(R.drawable.icon_header).into(holder.headerImage)
                }
                // The same videoImg as the cover, blurred with radius 24 and sampling 5, fills the
                // blurImage view.
                Glide.with(holder.blurImage).load(Uri.parse(videoModel.videoImg)).centerCrop().apply(RequestOptions.bitmapTransform(BlurTransformation(24, 5))).into(holder.blurImage)
                // CoverSizeListener takes a VideoFeedAdapter.VideoViewHolder, so one is built
                // around this row's itemView. Its coverImage lookup finds the same view, so the
                // resize applies to this row's cover.
                Glide.with(holder.coverImage).load(Uri.parse(videoModel.videoImg)).centerCrop().listener(CoverSizeListener(VideoFeedAdapter.VideoViewHolder(holder.itemView), videoRatio, heightCap, displayWidth, videoResourceWidth, videoResourceHeight)).into(holder.coverImage)
                //适配列表item
                val params = holder.parentLayout.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                // The width always fills the parent; only the height follows the video.
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                // Example with heightCap and displayWidth at 1080px. For a 1080x1920 video, 1.0
                // <= 1.78, so the height is 1080. For a 1920x1080 video the ratio is 0.5625, so
                // the height is 1080*1080/1920 = 607. Height never exceeds heightCap.
                params.height = when {
                    // Another example: with a 1080px screen and a 945px cap, the threshold is
                    // 0.875. A 1440x1080 video (0.75) takes the else branch, giving 1080*1080/1440
                    // = 810, while a square video (1.0) gets 945.
                    heightCap/displayWidth <= videoRatio -> heightCap.toInt()
                    else -> (displayWidth*videoResourceHeight/videoResourceWidth).toInt()
                }
                // Assigning layoutParams again is what applies the new height on the next layout
                // pass.
                holder.parentLayout.layoutParams = params
                //点击事件
                holder.videoView.setOnClickListener(UserVideoClickListener(0, position, this, holder))
                holder.supportLayout.setOnClickListener(UserVideoClickListener(1, position, this, holder))

                holder.commentLayout.setOnClickListener(UserVideoClickListener(2, position, this, holder))
                holder.shareLayout.setOnClickListener(UserActionListener(0, position, this))
                holder.clickArea.setOnClickListener(UserVideoClickListener(3, position, this, holder))
                holder.headerImage.setOnClickListener(UserActionListener(1, position, this))
                holder.authorText.setOnClickListener(UserActionListener(2, position, this))
                holder.itemView.setOnClickListener(UserActionListener(3, position, this))
            }
        }
    }

    /**
     * Implemented by the caller and passed in as onItemClickListener. Every method receives the
     * row position, and some also receive the row's views.
     */
    interface UserVideoCallback{
        fun onSupportClick(position:Int)
        fun onCommentClick(position:Int)
        fun onShareClick(position:Int)
        fun onItemClick(position:Int)
        fun onLikeClick(position:Int, ivSupport: ImageView, tvSupport: TextView)
        fun onPlayClick(position:Int, videoView: ListVideoView)
        fun onVideoClick(position:Int, videoView: ListVideoView, parentLayout: RelativeLayout)
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserVideoViewHolder {
        return UserVideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feed_video, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
