/*
 * Binds a list of feed entries to RecyclerView rows that either play a video or show an ad; every
 * row is inflated from one layout and held by FeedViewHolder. Each bind first decides from the
 * position and the ad settings whether the row is an ad. Otherwise it reads a VideoModel.DataBean
 * from items, fills text and images, sizes the player box and hands the cover to CoverLoadListener
 * for matching sizing. applyAdConfig sets the limits that loadAdSettings compares with stored
 * counters, so it should run first. Clicks go through two small listener classes that call
 * OnFeedItemClickListener with the position captured at bind.
 */
package app.feed

import android.content.Context
import android.graphics.Bitmap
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
import app.download.AppPreferences
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.VideoModel
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.sp.video.R
import jp.wasabeef.glide.transformations.BlurTransformation
import app.util.AppUtils
import java.util.Random

class FeedAdapter(var context: Context, var listener: OnFeedItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Snapshots the current rows before replacing them, so the change can be reported as an append
     * or as a full swap. With 10 rows shown and a new list of 15 whose first 10 are equal, this
     * calls notifyItemRangeInserted(10, 5). If the new list starts differently, all 10 rows are
     * removed and then 15 are inserted.
     */
    fun setItems(items: List<*>?) {
        val shown = this.items.toList()
        if (items != null) this.items.clear()
        this.items.addAll(items as MutableCollection<Any>)
        // A page added after the shown rows is inserted after them; another list replaces them.
        if (this.items.take(shown.size) == shown) {
            notifyItemRangeInserted(shown.size, this.items.size - shown.size)
        } else {
            notifyItemRangeRemoved(0, shown.size)
            notifyItemRangeInserted(0, this.items.size)
        }
    }

    /**
     * These callbacks fire on row clicks. Each gets the adapter position captured when the row was
     * bound, and some also get the views they are meant to change in place.
     */
    interface OnFeedItemClickListener {
        fun onVideoClick(position: Int)
        fun onCommentClick(position: Int)
        fun onSupportClick(position: Int)
        fun onShareClick(position: Int)
        fun onHeaderClick(position: Int, header: ImageView, author: TextView)
        fun onVideoPlayClick(position: Int, videoView: ListVideoView)
        fun onVideoAreaClick(position: Int, videoView: ListVideoView, videoLayout: RelativeLayout)
        fun onAdClick(position: Int, data: ADConfigBean)
    }

    // 广告相关配置
    var adInterval = 0
    /**
     * A value of 1 shows the bundled ad icon; any other value loads adIconUrl instead.
     */
    var useLocalIcon = 0 // 是否使用本地图标

    /**
     * applyAdConfig stores this before it sets adInterval. So once that call has made ad rows
     * possible, the !! read in FeedClickListener finds a value.
     */
    var adConfig: ADConfigBean? = null
    var adTitle: String = ""
    var adDesc: String = ""
    var adIconUrl: String = ""
    var adBigIconUrl: String = ""

    /**
     * Within this class, only loadAdSettings changes it, and only to false.
     */
    var showAds = true // 是否显示广告，达到显示或点击上限后不显示
    var adShowLimit = 10 // 广告最多显示次数
    var adClickLimit = 3 // 广告最多点击次数


    /**
     * Entries of any type can be held, but onBindViewHolder binds only VideoModel.DataBean
     * entries.
     */
    val items: MutableList<Any> = ArrayList()


    /**
     * Reads the counts stored under feedAdShowTime and feedAdClickTime and turns ads off once
     * either reaches its limit, for example 3 clicks with adClickLimit 3. Call it after
     * applyAdConfig; otherwise the default limits of 10 and 3 are used.
     */
    fun loadAdSettings() {
        // 第一次为0
        val adShowTime = AppPreferences.getInstance().sharedPreferences.getInt("feedAdShowTime", 0)
        val adClickTime = AppPreferences.getInstance().sharedPreferences.getInt("feedAdClickTime", 0)
        if (adShowTime >= adShowLimit || adClickTime >= adClickLimit) {
            showAds = false
        }
    }

    /**
     * Copies the ad text, icons, interval and limits out of the config, putting the app name in
     * place of {{appname}} in the title. Any exception is only printed. Fields assigned before the
     * failing read keep their new values and the rest keep their old ones. adConfig is assigned
     * first.
     */
    fun applyAdConfig(adConfigData: ADConfigBean) {
        try {
            adConfig = adConfigData
            adTitle = adConfigData.data.app.title
            if (adTitle.contains("{{appname}}")) {
                adTitle = adTitle.replace("{{appname}}", context.getString(R.string.app_name))
            }
            adDesc = adConfigData.data.app.desc
            adIconUrl = adConfigData.data.app.icon
            adBigIconUrl = adConfigData.data.app.big_icon
            adBigIconUrl = adConfigData.data.app.big_icon
            // show_num becomes adInterval, the number of video rows between ads (see
            // onBindViewHolder).
            adInterval = adConfigData.data.app.show_num
            adShowLimit = adConfigData.data.app.show_limit
            adClickLimit = adConfigData.data.app.click_limit
            useLocalIcon = adConfigData.data.app.local_icon
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every row, ad or video, uses the same layout, so viewType is ignored. onBindViewHolder must
     * therefore switch views on and off when a holder is reused.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_feed_video, parent, false
        )
        return FeedViewHolder(itemView)
    }

    // 每隔 adInterval 个视频插入一个广告
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // Position i becomes an ad row when i is a non-zero multiple of adInterval + 1 and ads are
        // on. With adInterval 4, rows 5, 10, 15 and so on are ads, and items[i] is not read at
        // those positions.
        val holder: FeedViewHolder? = viewHolder as FeedViewHolder?
        // 设置广告,而且不是第一个
        if (adInterval != 0 && i != 0 && i % (adInterval + 1) == 0 && showAds) {
            if (useLocalIcon == 1) {
                holder!!.headerImage.setImageResource(R.drawable.icon_tiktok)
            } else {
                Glide.with(holder!!.headerImage)
                    .load(Uri.parse(adIconUrl)).centerCrop().circleCrop()
                    .into(holder!!.headerImage)
            }
            // Once the ad image arrives, HeaderLoadListener resizes the cover to full width and
            // 180dp high.
            Glide.with(holder.coverImage)
                .load(Uri.parse(adBigIconUrl))
                .centerCrop()
                .listener(HeaderLoadListener(this, holder))
                .into(holder.coverImage)
            // The row box is set to full width and 180dp high; a later video bind on the same
            // holder replaces these sizes.
            val params = holder.itemLayout.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = AppUtils.dpToPx(context, 180f)
            holder.itemLayout.layoutParams = params
            holder.authorText.text = adTitle
            holder.contentText.text = adDesc
            holder.videoView.visibility = View.GONE //将视频播放器隐藏，因为此时无视频播放
            // The ad and video footers are swapped here; a video bind reverses this on a reused
            // holder.
            holder.footerLayout.visibility = View.INVISIBLE
            holder.adFooterLayout.visibility = View.VISIBLE
            // The whole row opens the ad. A video bind replaces this listener with
            // FeedClickListener(1).
            holder.itemView.setOnClickListener(FeedClickListener(2, i, this))
            return
        }
        val dataObj = items[i]
        // Entries that are not VideoModel.DataBean get no binding.
        if (dataObj !is VideoModel.DataBean) {
            return
        }
        // 继续处理正常的内容视频布局
        holder!!.videoView.visibility = View.VISIBLE
        holder.footerLayout.visibility = View.VISIBLE
        holder.adFooterLayout.visibility = View.GONE
        val data = dataObj
        holder.videoView.setFullScreen(false)
        val videoWidth = data.mediaWidth
        val videoHeight = data.mediaHeight
        val screenWidth = AppUtils.getScreenWidth(context).toFloat()
        // maxWidth is 360dp in pixels and serves as the height cap for the player box. videoRatio
        // is height over width, for example 1280/720 = 1.78.
        val maxWidth = AppUtils.dpToPx(context, 360f).toFloat()
        val videoRatio = videoHeight.toFloat() / videoWidth
        // Row backgrounds alternate between two colours by position parity.
        val color = if ((i % 2 == 0)) "#F1D8E0" else "#D0C7C1"
        val clr = Color.parseColor(color)
        holder.itemLayout.setBackgroundColor(clr)
        holder.authorText.text = data.userinfo.nickname
        holder.contentText.text = data.title
        holder.supportText.text = AppUtils.formatCount(data.likes)
        val commentCount = data.comments
        // When there are zero comments, the label text is shown instead of a count.
        holder.commentText.text =
            if (commentCount == 0) "评论" else AppUtils.formatCount(commentCount)
        // The red dot appears on about one bind in four, and only for rows with comments. It is
        // decided again at every bind, so it can come and go as rows scroll.
        if (Random().nextInt(4) + 1 == 1 && data.comments > 0) {
            holder.redDot.visibility = View.VISIBLE
        } else {
            holder.redDot.visibility = View.GONE
        }
        // The share label shows the watch count.
        holder.shareText.text = AppUtils.formatCount(data.watchs)
        // isLike 1 picks the liked icon; any other value picks the unliked one.
        if (data.isLike == 1) {
            holder.supportIcon.setImageResource(R.mipmap.icon_feed_dz1)
        } else {
            holder.supportIcon.setImageResource(R.mipmap.icon_dz_feed)
        }
        Glide.with(holder.headerImage).load(Uri.parse(data.userinfo.headpic)).centerCrop()
            .circleCrop()
            .into(holder.headerImage)
        // A blurred copy of the same cover, with radius 24 and sampling 5, fills the background
        // behind the sized cover.
        val bitmapTransform: Transformation<Bitmap> = BlurTransformation(24, 5)
        Glide.with(holder.blurImage)
            .load(Uri.parse(data.videoImg))
            .centerCrop()
            .apply(RequestOptions.bitmapTransform(bitmapTransform))
            .into(holder.blurImage)
        // CoverLoadListener resizes the cover view to the video's aspect once this image is ready.
        Glide.with(holder.coverImage)
            .load(Uri.parse(data.videoImg))
            .centerCrop()
            .listener(
                CoverLoadListener(
                    holder, videoRatio, maxWidth, screenWidth,
                    videoWidth, videoHeight
                )
            )
            .into(holder.coverImage)

        // 使视频播放器宽度充满屏幕，并根据视频宽高计算播放器高度
        val params = holder.itemLayout.layoutParams
        val layoutParam = params as RelativeLayout.LayoutParams
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        // This uses the same test as CoverLoadListener. With a 1080 px screen and maxWidth 1080 px
        // the cutoff is 1.0. A 720x1280 video (1.78) gets height 1080, and a 1920x1080 video
        // (0.56) gets 1080*1080/1920 = 607.
        if ((maxWidth / screenWidth <= videoRatio)) {
            // 视频较高时，高度取最大值
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParam.height = maxWidth.toInt()
        } else {
            // 否则按屏幕宽度等比计算高度
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParam.height = (screenWidth * videoHeight / videoWidth).toInt()
        }
        // This also replaces the 180dp height that an ad bind may have left on a reused holder.
        holder.itemLayout.layoutParams = layoutParam

        // Each listener captures the position at bind time. The type codes mean different things
        // in FeedItemClickListener and FeedClickListener; for example, 3 is the click area in one
        // and share in the other.
        holder.videoView.setOnClickListener(
            FeedItemClickListener(
                0, i, this, holder
            )
        )
        holder.supportLayout.setOnClickListener(
            FeedItemClickListener(
                1, i, this, holder
            )
        )
        holder.commentLayout.setOnClickListener(
            FeedItemClickListener(
                2, i, this, holder
            )
        )
        // Share goes through FeedClickListener, so no views are passed with it.
        holder.shareLayout.setOnClickListener(FeedClickListener(3, i, this))
        holder.clickArea.setOnClickListener(
            FeedItemClickListener(
                3, i, this, holder
            )
        )
        holder.headerImage.setOnClickListener(FeedClickListener(4, i, this))
        holder.authorText.setOnClickListener(FeedClickListener(0, i, this))
        // Setting the row listener here replaces the ad listener if the holder was last bound as
        // an ad.
        holder.itemView.setOnClickListener(FeedClickListener(1, i, this))
    }

    /**
     * Ad rows take over positions instead of adding new ones, so the count equals items.size.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every view is looked up once when the holder is created. The same fields serve a row whether
     * it is later bound as an ad or as a video.
     */
    class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemLayout: RelativeLayout //视频播放器布局
        var videoView: ListVideoView //视频播放器
        var coverImage: ImageView //视频封面
        var blurImage: ImageView //视频封面模糊背景
        var headerImage: ImageView //头像
        var authorText: TextView //用户名
        var contentText: TextView //视频描述
        var supportText: TextView //点赞量
        var commentText: TextView //评论量
        var shareText: TextView //转发量
        var supportIcon: ImageView
        var playStateIcon: ImageView //视频播放/暂停按钮
        var footerLayout: LinearLayout //视频详情布局
        var adFooterLayout: ConstraintLayout // 广告详情布局
        var clickArea //视频区域点击区域
                : View
        var supportLayout //用户喜欢
                : LinearLayout
        var commentLayout //用户评论
                : RelativeLayout
        var shareLayout //用户分享
                : LinearLayout
        var redDot: View //红点

        init {
            itemLayout = itemView.findViewById(R.id.parent)
            val comment = itemView.findViewById<ImageView>(R.id.ivComment)
            val share = itemView.findViewById<ImageView>(R.id.share)
            videoView = itemView.findViewById<ListVideoView>(R.id.videoView)
            coverImage = itemView.findViewById<ImageView>(R.id.coverImage)
            blurImage = itemView.findViewById<ImageView>(R.id.blurImage)
            headerImage = itemView.findViewById<ImageView>(R.id.header)
            authorText = itemView.findViewById<TextView>(R.id.author)
            contentText = itemView.findViewById<TextView>(R.id.content)
            supportText = itemView.findViewById<TextView>(R.id.support)
            commentText = itemView.findViewById<TextView>(R.id.comment)
            shareText = itemView.findViewById<TextView>(R.id.zf)
            supportIcon = itemView.findViewById<ImageView>(R.id.ivSupport)
            playStateIcon = itemView.findViewById<ImageView>(R.id.playState)
            footerLayout = itemView.findViewById<LinearLayout>(R.id.footer)
            adFooterLayout = itemView.findViewById(R.id.adFooter)
            clickArea = itemView.findViewById(R.id.performClick)
            supportLayout = itemView.findViewById<LinearLayout>(R.id.layoutSupport)
            commentLayout = itemView.findViewById<RelativeLayout>(R.id.layoutComment)
            shareLayout = itemView.findViewById<LinearLayout>(R.id.layoutShare)
            redDot = itemView.findViewById<View>(R.id.redPot)
        }
    }

    /**
     * Codes: 0 the video (pause or resume), 1 the like box (like, with its icon and count), 2 the comment
     * box (comment panel, with the player and its layout), 3 the click area (play this row).
     */
    class FeedItemClickListener(
        private val type: Int,
        private val position: Int,
        private val mAdapter: FeedAdapter,
        private val holder: FeedViewHolder
    ) : View.OnClickListener {
        /**
         * Each code maps to one callback. 0 calls onVideoPlayClick with the player, and 1 calls
         * onHeaderClick with the like icon and count. 2 calls onVideoAreaClick with the player and
         * its box, and 3 calls onSupportClick. Any other code does nothing.
         */
        override fun onClick(v: View) {
            when (type) {
                0 -> if (mAdapter.listener != null) mAdapter.listener!!.onVideoPlayClick(
                    position,
                    holder.videoView
                )

                1 -> if (mAdapter.listener != null) mAdapter.listener!!.onHeaderClick(
                    position,
                    holder.supportIcon, holder.supportText
                )
                2 -> if (mAdapter.listener != null) mAdapter.listener!!.onVideoAreaClick(
                    position,
                    holder.videoView, holder.itemLayout
                )
                3 -> if (mAdapter.listener != null) mAdapter.listener!!.onSupportClick(position)

                else -> {}
            }
        }
    }

    /**
     * Codes: 0 the author's name, 1 the row, 4 the avatar (the author's page), 2 ad, 3 share. No views
     * are passed to the callback.
     */
    class FeedClickListener(
        private val type: Int,
        private val position: Int,
        private val mAdapter: FeedAdapter
    ) : View.OnClickListener {
        /**
         * Codes 0, 1 and 4 all call onVideoClick. Code 2 passes adConfig to onAdClick and needs it
         * set; code 3 calls onShareClick.
         */
        override fun onClick(v: View) {
            when (type) {
                0, 1, 4 -> if (mAdapter.listener != null) mAdapter.listener!!.onVideoClick(position)
                2 -> if (mAdapter.listener != null) mAdapter.listener!!.onAdClick(
                    position,
                    mAdapter.adConfig!!
                )

                3 -> if (mAdapter.listener != null) mAdapter.listener!!.onShareClick(position)

                else -> {}
            }
        }
    }
}
