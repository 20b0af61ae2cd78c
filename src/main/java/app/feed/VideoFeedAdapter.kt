/*
 * Shows a list of videos by a single author as feed rows inflated from item_feed_video. The
 * author's name and avatar come from the shared author field rather than from each entry.
 * onBindViewHolder reads the VideoModel.DataBean at a position and fills texts, counts, a blurred
 * backdrop and a cover. It sizes the row from the video's width and height and attaches click
 * listeners that carry the position. CoverSizeListener receives this holder directly and resizes
 * the cover once Glide has loaded it.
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

class VideoFeedAdapter(var context: Context, var onItemClickListener: VideoItemListener) : RecyclerView.Adapter<VideoFeedAdapter.VideoViewHolder>() {
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each child view is found once, when the holder is created. CoverSizeListener reads
         * coverImage from this holder type.
         */
        var parentLayout : RelativeLayout = itemView.findViewById(R.id.parent)    //父布局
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
     * Any element type can be stored here, but only VideoModel.DataBean entries fill a row; others
     * are counted by getItemCount and left unbound.
     */
    var items : MutableList<Any> = ArrayList()
    /**
     * One author for the whole list, read on every bind. Set it before rows are bound, because
     * already-bound rows keep what they showed.
     */
    var author: VideoModel.DataBean.UserBean? = null

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        when (items[position]) {
            //普通视频
            is VideoModel.DataBean -> {
                holder.videoView.visibility = View.VISIBLE
                holder.footerLayout.visibility = View.VISIBLE
                holder.adFooter.visibility = View.GONE
                val videoModel = items[position] as VideoModel.DataBean
                holder.videoView.setFullScreen(false)
                val videoResourceWidth = videoModel.mediaWidth
                val videoResourceHeight = videoModel.mediaHeight
                // Pixel values: the screen width, a 360dp height cap and the video's height over
                // width. These three values drive both the row height below and the cover resize
                // in CoverSizeListener.
                val displayWidth = AppUtils.getScreenWidth(context).toFloat()
                val heightCap = AppUtils.dp2px(context, 360f)
                val videoRatio = videoResourceHeight / videoResourceWidth.toFloat()
                // Even positions get the first background color and odd positions the second.
                val backgroundColor = if (position % 2 == 0) Color.parseColor("#F1D8E0") else Color.parseColor("#D0C7C1")
                holder.parentLayout.setBackgroundColor(backgroundColor)
                // With no author, the text is set to null and the view shows nothing.
                holder.authorText.text = author?.nickname
                holder.contentText.text = videoModel.title
                holder.supportText.text = AppUtils.formatCount(videoModel.likes)
                // Zero comments shows a fixed label; any other count is formatted by
                // AppUtils.formatCount.
                holder.commentText.text = when(val comment = videoModel.comments) {
                    0 -> {
                        "评论"
                    }
                    else -> {
                        AppUtils.formatCount(comment)
                    }
                }
                // The dot is rolled again on every bind: a row with comments shows it when
                // nextInt(4)+1 equals 1, roughly one bind in four.
                holder.redDot.visibility = when {
                    Random().nextInt(4)+1 == 1 && videoModel.comments > 0 -> {
                        View.VISIBLE
                    }
                    else -> {
                        View.GONE
                    }
                }

                holder.forwardText.text = AppUtils.formatCount(videoModel.watchs)
                // A value of exactly 1 selects the first icon; anything else selects the second.
                holder.supportIcon.setImageResource(if (videoModel.isLike == 1) R.mipmap.icon_feed_dz1 else R.mipmap.icon_dz_feed)
                Glide.with(holder.headerImage).run {
                    // A missing author or headpic gives Glide a null model; otherwise headpic is
                    // parsed as a Uri.
                    load(author?.headpic?.let { Uri.parse(it) }).centerCrop().placeholder(R.drawable.icon_header).into(holder.headerImage)
                }
                // The backdrop uses the cover image, blurred with radius 24 and sampling 5.
                Glide.with(holder.blurImage).load(Uri.parse(videoModel.videoImg)).centerCrop().apply(RequestOptions.bitmapTransform(BlurTransformation(24, 5))).into(holder.blurImage)
                // This listener changes only the cover's size after the load succeeds; the row
                // height is set synchronously below.
                Glide.with(holder.coverImage).load(Uri.parse(videoModel.videoImg)).centerCrop().listener(CoverSizeListener(holder, videoRatio, heightCap, displayWidth, videoResourceWidth, videoResourceHeight)).into(holder.coverImage)
                //适配列表item
                val params = holder.parentLayout.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                // The row spans the full width; only its height depends on the video.
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                // Example with heightCap and displayWidth both 1080px. A 1080x1920 video gives
                // videoRatio 1.78; 1.0 <= 1.78, so the height is 1080. A 1920x1080 video gives
                // 0.5625, so the height is 1080*1080/1920 = 607. Taller videos are capped at
                // heightCap.
                params.height = when {
                    // For a second example, take displayWidth 720 and heightCap 630, a threshold
                    // of 0.875. A 1280x720 video (0.5625) gets 720*720/1280 = 405, and a 720x720
                    // video (1.0) gets 630.
                    heightCap/displayWidth <= videoRatio -> heightCap.toInt()
                    else -> (displayWidth*videoResourceHeight/videoResourceWidth).toInt()
                }
                // Setting layoutParams back on the view makes the changed height take effect.
                holder.parentLayout.layoutParams = params
                //点击事件
                holder.videoView.setOnClickListener(VideoClickListener(0, position, this , holder))

                holder.supportLayout.setOnClickListener(VideoClickListener(1, position, this , holder))

                holder.commentLayout.setOnClickListener(VideoClickListener(2, position, this , holder))
                holder.shareLayout.setOnClickListener(VideoActionListener(0, position, this ))
                holder.clickArea.setOnClickListener(VideoClickListener(3, position, this , holder))
                holder.headerImage.setOnClickListener(VideoActionListener(1, position, this ))
                holder.authorText.setOnClickListener(VideoActionListener(2, position, this ))
                holder.itemView.setOnClickListener(VideoActionListener(3, position, this ))
            }
        }
    }


    /**
     * The caller implements this interface and passes it in as onItemClickListener. Each callback
     * gets the row position, and the like, play and video callbacks also get views from the row.
     */
    interface VideoItemListener{
        fun onSupportClick(position:Int)
        fun onCommentClick(position:Int)
        fun onShareClick(position:Int)
        fun onItemClick(position:Int)
        fun onLikeClick(position:Int,ivSupport:ImageView,tvSupport: TextView)
        fun onPlayClick(position:Int,videoView: ListVideoView)

        fun onVideoClick(position:Int, videoView: ListVideoView, parentLayout: RelativeLayout)
    }
    /**
     * Every row is inflated from the same layout whatever the viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feed_video, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
