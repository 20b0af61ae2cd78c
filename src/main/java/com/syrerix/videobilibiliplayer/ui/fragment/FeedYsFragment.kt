/*
 * Hosts a video feed with autoplay, an ad panel and a paged comment list. onCreateView wires the
 * view model's video and ad-config LiveData to observers and the refresh layout to loadConfig and
 * loadVideos. It also attaches scroll, attach and back listeners to the RecyclerView, and the
 * helper classes read and write this fragment's public fields directly. When scrolling stops,
 * playVisibleVideo chooses a row and clicks its performClick view. Comment pages are fetched over
 * OkHttp, and the callback stores each page and posts message 291 to handle, which merges it into
 * commentAdapter.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.binding.VideoDetailBinding
import app.util.AppUtils
import app.download.VideoListViewModel
import app.feed.CommentAdapter
import app.feed.FeedAdapter
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils
import com.syrerix.videobilibiliplayer.utils.GenerateToken
import com.syrerix.videobilibiliplayer.utils.MD5Util
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil
import com.syrerix.videobilibiliplayer.utils.OAIDUtil
import com.syrerix.videobilibiliplayer.utils.VideoController
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.sp.video.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.ArrayList

class FeedYsFragment : KLazyFragment() {

    /**
     * TAG is passed to loadConfig and loadVideos, and it is handed to the controller along with
     * item 0's data.
     */
    val TAG = "影视"

    var binding: VideoDetailBinding? = null
    var adapter: FeedAdapter? = null
    var controller: VideoController? = null
    var currentVideoView: ListVideoView? = null
    /**
     * isRefresh starts true, so the first video emission is handled as a refresh.
     */
    var isRefresh = true
    /**
     * While loadFirst is true, FeedYsChildAttachListener tries to autoplay item 0 on each row
     * attach.
     */
    var loadFirst = true
    /**
     * adConfigData comes from the view model's ad-config LiveData and feeds playVisibleVideo's
     * ad-show reports. adModel is filled by fetchAdConfig's callback and drives the ad panel.
     */
    var adConfigData: ADConfigBean? = null
    /**
     * Adapter position the back handler returns the video view to; it also indexes videoModels for
     * that item's size.
     */
    var lastPlayerPosition = 0
    var adModel: ADConfigBean? = null
    var isLoadMore: Boolean = false
    var viewModel: VideoListViewModel? = null

    /**
     * deviceId is the lower-case MD5 of the OAID, set in onCreateView and sent with every request
     * and report.
     */
    var deviceId = ""
    var channel = ""
    /**
     * These three are rewritten on every scroll step and read by playVisibleVideo once scrolling
     * stops.
     */
    var firstVisibleItem = 0
    var visibleCount = 0
    var lastVisibleItem = 0
    var lastVideoSize = 0
    private var appName = ""

    var layoutManager: LinearLayoutManager? = null

    var commentReplyWindow: CommentReplyWindow? = null  // 回复评论弹窗
    var commentAdapter: CommentAdapter? = null
    /**
     * Page number that fetchComments sends; each load-more adds 1 before fetching.
     */
    var currentCommentPage: Int = 1
    /**
     * Holds only the most recent page, which the handler merges into the adapter's list.
     */
    var commentItemDataBean: List<CommentDataBean>? = null
    var currentVideoId = ""

    // 评论请求结束后刷新评论列表
    var handle: Handler = object : Handler() {
        // The Handler uses the looper of the thread that created the fragment, which is how
        // FeedYsFetchCommentsCallback hands work back from the OkHttp thread. Message 291 is the
        // only one handled.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 291) {
                // finishLoadMore(true) marks the load as done before the list changes, even when
                // the page is empty.
                binding!!.commentRefreshLayout.finishLoadMore(true)
                // ListAdapter skips a submitList call that passes the same list instance, so the
                // old items and the new page are copied into a fresh list before submitting.
                val list = ArrayList<CommentDataBean>()
                commentAdapter?.let {
                    list.addAll(it.currentList)    // 添加之前的
                }
                commentItemDataBean?.let {
                    list.addAll(it)
                }
                commentAdapter?.submitList(list)
                try {
                    // 不足 10 条时没有更多评论
                    if (commentItemDataBean == null || commentItemDataBean!!.size < 10) {
                        // For example, a page of 7 comments marks no more data. A page of exactly
                        // 10 leaves load-more on, so the next request may return none and only
                        // then mark it.
                        binding!!.commentRefreshLayout.setNoMoreData(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gx, container, false)
        // AndroidViewModelFactory.create builds a new instance directly, so each onCreateView gets
        // its own view model rather than one kept by a ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(VideoListViewModel::class.java)

        // Requests carry the MD5 digest of the OAID, not the OAID itself.
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(activity))
        channel = ManifestValueUtil.getChannelName(activity)
        appName = AppInfoUtils.getAppName(activity)

        binding?.refreshLayout?.setRefreshHeader(ClassicsHeader(requireContext()))
        binding?.refreshLayout?.setRefreshFooter(ClassicsFooter(requireContext()))

        binding?.refreshLayout?.setOnRefreshListener {
            // Playback is stopped before the list reloads, so no video keeps playing in a row
            // about to be rebound.
            controller!!.stop()
            loadFirst = true
            // Setting isRefresh makes the next video emission close the refresh header rather than
            // the footer.
            isRefresh = true
            viewModel?.loadConfig(deviceId, channel, appName, "4", TAG, true)
        }

        binding!!.refreshLayout.setOnLoadMoreListener {
            // Load-more calls loadVideos directly and skips the config reload that refresh does.
            isLoadMore = true
            viewModel!!.loadVideos(TAG, deviceId, false)
        }


        // controller must exist before rows attach or a refresh runs, since
        // FeedYsChildAttachListener and the refresh listener use controller!!.
        controller = VideoController()

        // 实例化适配器
        adapter = FeedAdapter(requireContext(), FeedYsItemListener(this))


        // 设置布局管理器
        layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.layoutManager = layoutManager

        // 设置适配器
        binding!!.recyclerView.adapter = adapter

        viewModel!!.videoModels.observe(this@FeedYsFragment, FeedYsVideoListObserver(this))

        viewModel!!.adConfigLiveData.observe(this@FeedYsFragment, FeedYsAdConfigObserver(this))

        // 禁止闪烁
        (binding!!.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false


        // Only the idle state is handled, so playVisibleVideo runs once each time scrolling stops.
        binding!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        playVisibleVideo()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()

                // This is one less than the number of visible rows. For example, first 3 and last
                // 5 gives 2, so playVisibleVideo walks children 0 to 2.
                visibleCount = lastVisibleItem - firstVisibleItem

            }
        })

        binding!!.recyclerView.addOnChildAttachStateChangeListener(FeedYsChildAttachListener(this))

        // 返回：退出评论模式
        binding!!.back.setOnClickListener(FeedYsBackClickListener(this))
        return binding!!.root
    }

    override fun onPause() {
        super.onPause()

        pauseVideo()

    }

    /**
     * The first lazy load follows the same path as a pull-to-refresh.
     */
    override fun lazyLoad() {
        loadFirst = true
        isRefresh = true
        viewModel?.loadConfig(deviceId, channel, appName, "4", TAG, true)

    }

    /**
     * The first fully visible video gets its performClick view clicked and the method returns. A
     * fully visible cover reports an ad show and stops playback instead. Otherwise the child with
     * the tallest visible part is clicked.
     */
    fun playVisibleVideo() {

        // These track the child with the tallest visible part seen so far.
        var maxDisplayHeight = 0
        var maxIndex = 0

        // 遍历所有可见的视频
        for (i in 0 until visibleCount + 1) {

            // getChildAt indexes attached children in layout order, not adapter positions, so 0 is
            // the first laid-out row.
            val view = layoutManager?.getChildAt(i)

            // Rows with no videoView are skipped.
            if (view != null && view.findViewById<View>(R.id.videoView) != null) {

                // A row with a videoView must also contain performClick and coverImage, since
                // these non-null casts throw otherwise and nothing in this loop catches it.
                val videoView = view.findViewById<View>(R.id.videoView) as ListVideoView
                val performClick = view.findViewById<View>(R.id.performClick) as View
                val coverImage = view.findViewById<View>(R.id.coverImage) as ImageView

                if (videoView.visibility == View.VISIBLE) {

                    // 视频view 是显示的
                    val rect = Rect()
                    videoView.getLocalVisibleRect(rect)
                    val height: Int = videoView.height
                    // getLocalVisibleRect reports the unclipped part in the view's own
                    // coordinates. A top of 0 and a bottom equal to the height means nothing is
                    // cut off.
                    if (rect.top == 0 && rect.bottom == height) {
                        // 可视区域完全包含item
                        performClick.performClick()

                        return

                    } else {

                        // 显示的高度
                        // 获取最上面的显示部分距离最高头部多高
                        val rectUp = rect.top
                        // 显示最下面高度距顶部多高，即显示到多少就是多少
                        val rectDown = rect.bottom
                        // The strict comparison keeps the earlier child when two visible heights
                        // are equal.
                        if (maxDisplayHeight < (rectDown - rectUp)) {
                            // 如果当前要显示的大于之前的，则采用，反之则用之前
                            maxDisplayHeight = (rectDown - rectUp)
                            // maxIndex is a child index, matching the getChildAt lookup after the
                            // loop.
                            maxIndex = i
                        }

                    }

                } else {

                    // 视频view 不显示时看封面图
                    val rect = Rect()
                    // A hidden videoView means the row shows its cover, so the cover's visible
                    // rect decides.
                    coverImage.getLocalVisibleRect(rect)

                    // For example, a cover 400 pixels tall with a rect from 0 to 400 counts as
                    // fully visible, but 0 to 399 does not.
                    if (rect.top == 0 && rect.bottom == coverImage.height) {
                        // 封面完全可见时上报广告展示
                        try {
                            // adConfigData!! throws until a config with data has arrived. The
                            // catch still stops playback.
                            AdReporter().reportAdEvent(
                                "show",
                                deviceId,
                                adConfigData!!.data.app.adid
                            )

                            ManifestValueUtil.getChannelName(activity)
                            AppUtils.trackAdEvent(
                                "adshow",
                                adConfigData!!.data.app.adid,
                                "4"
                            )

                            // A fully visible cover means no video should be playing, so the
                            // controller stops on both the success and failure paths.
                            controller!!.stop()

                        } catch (e: Exception) {
                            controller!!.stop()
                            e.printStackTrace()
                        }

                        return  // 只须直接返回，不须再循环最大化位置播放

                    }

                }


            }

        }

        //  可视区无完整的视频，则点击界面可以看到的显现度最大的
        try {
            // maxIndex starts at 0, so child 0 is clicked when no partly visible video was
            // measured. The catch covers a child that has no performClick view.
            if (maxIndex in 0..visibleCount) {
                val view = layoutManager!!.getChildAt(maxIndex)
                (view!!.findViewById<View>(R.id.performClick) as View).performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Lets outside callers leave comment mode through the same handler as the back view.
     */
    fun clickBack() {
        binding?.back?.performClick()
    }

    /**
     * pauseVideo and resumeVideo use ?., so they do nothing before onCreateView creates the
     * controller.
     */
    fun pauseVideo() {
        controller?.pause()
    }

    fun resumeVideo() {

        controller?.resume()
    }

    fun initCommentRefresh() {
        // Header and footer are set only once and reused on later openings.
        if (binding!!.commentRefreshLayout.refreshHeader == null) {
            binding!!.commentRefreshLayout.setRefreshHeader(ClassicsHeader(context))
        }
        if (binding!!.commentRefreshLayout.refreshFooter == null) {
            binding!!.commentRefreshLayout.setRefreshFooter(ClassicsFooter(context))
        }
        // With auto load-more off, the next page is fetched only after a pull-up gesture.
        binding!!.commentRefreshLayout.setEnableAutoLoadMore(false)
        // The listener is replaced on each opening. Each load-more asks for the next page.
        binding!!.commentRefreshLayout.setOnLoadMoreListener {
            currentCommentPage++
            fetchComments()
        }


        // A new CommentAdapter is created on each call, so the list starts empty, while
        // currentCommentPage keeps whatever value it had.
        commentAdapter = CommentAdapter(requireContext(), FeedYsCommentActionListener(this))
        binding!!.commentRecyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.commentRecyclerView.adapter = commentAdapter


    }

    fun fetchComments() {
        val t = System.currentTimeMillis() // 当前时间
        val url = "https://api.service.example/v2/comment?video_id=$currentVideoId&page=$currentCommentPage&t=$t&device_id=$deviceId"
        // The signed string carries the same values as the URL, with keys in alphabetical order. t
        // is in milliseconds, so the token changes with every request.
        var token =
            GenerateToken.getToken("device_id=$deviceId&page=$currentCommentPage&t=$t&video_id=$currentVideoId")

        // A new OkHttpClient is built for each request. The callback runs off the main thread and
        // returns the page through handle.
        OkHttpClient().newCall(Request.Builder().url(url).addHeader("token", token).build()).enqueue(FeedYsFetchCommentsCallback(this))
    }

    fun fetchAdConfig(deviceId: String, channel: String, appName: String, position: String) {
        val t = System.currentTimeMillis() // 当前时间
        val url = "https://api.service.example/v2/config?device_id=$deviceId&action=${""}&position=$position&channel=$channel&appname=$appName&t=$t"
        // The token string repeats the query keys in alphabetical order.
        val token = GenerateToken.getToken("action=${""}&appname=$appName&channel=$channel&device_id=$deviceId&position=$position&t=$t")

        // The channel is saved before the request and cleared by FeedYsFetchAdConfigCallback when
        // a response arrives, so a network failure leaves it saved.
        AppUtils.saveChannel(position)

        // The callback gets the deviceId parameter, not the field, and uses it for its ad reports.
        OkHttpClient().newCall(Request.Builder().url(url).addHeader("token", token).build()).enqueue(FeedYsFetchAdConfigCallback(this, position, deviceId))
    }
}
