/*
 * Hosts a scrolling video feed with one shared VideoController and a comment overlay for the
 * selected video. onCreateView inflates the binding, creates the view model and derives the hashed
 * device id, channel and app name. It then wires refresh, load-more, list observers, scroll and
 * attach listeners, and each listener holds this fragment and reads or writes its public fields.
 * Loading starts in lazyLoad or pull-to-refresh through loadConfig, and the attach listener starts
 * the first video while loadFirst is set. Comment pages come from signed requests whose callbacks
 * post back through handle, and autoPlayVisibleVideo chooses which visible row plays.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.VideoDetailBinding
import app.download.VideoListViewModel
import app.feed.CommentAdapter
import app.feed.FeedAdapter
import app.tracking.AdReporter
import com.google.gson.Gson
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
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.SimpleItemAnimator
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import app.util.AppUtils

class FeedXqFragment : KLazyFragment() {

    /**
     * Holds the child count from the last onScrolled call. autoPlayVisibleVideo scans one row more
     * than this.
     */
    var visibleCount = 0
    var firstVisibleItem = 0
    /**
     * Adapter position of the row last handed to the controller by a click. It starts at 0, so a
     * first support click on row 0 is treated as already loaded and only resumes a paused player.
     */
    var lastPlayerPosition = 0
    var lastVideoSize = 0
    var isLoadMore = false
    var adapter: FeedAdapter? = null
    var viewModel: VideoListViewModel? = null
    var binding: VideoDetailBinding? = null
    var currentVideoView: ListVideoView? = null
    var layoutManager: LinearLayoutManager? = null
    var adModel: ADConfigBean? = null
    var adConfigData: ADConfigBean? = null
    var controller: VideoController? = null
    var isRefresh = true
    /**
     * Both flags start true, and refresh and lazyLoad set them again before loadConfig. The attach
     * listener clears loadFirst once the first row is playing.
     */
    var loadFirst = true
    /**
     * Lower-case MD5 of the OAID, filled in by onCreateView. It goes into every request, signed
     * token and ad report, and is empty before that.
     */
    var deviceId: String = ""
    var channel: String = ""
    private var appName: String = ""
    /**
     * Passed unchanged as the source tag to the view model loads and to the controller's
     * setVideoData.
     */
    val TAG = "新奇"
    /**
     * Ad position used by loadConfig and by ad-show events in this feed; the comment screen's ad
     * config request passes its own position instead.
     */
    private val position = "4"

    var commentAdapter: CommentAdapter? = null
    var commentReplyWindow: CommentReplyWindow? = null
    var commentItemDataBean: List<CommentDataBean>? = null
    /**
     * Starts at 1 and is reset to 1 whenever a video's comments are opened. The load-more listener
     * raises it before each fetch, so it always names the page being requested.
     */
    var currentCommentPage = 1
    var lastVisibleItem = 0

    /**
     * Set just before the first comment fetch of a video; fetchComments reads it for both the URL
     * and the token.
     */
    var currentVideoId: String=""

    /**
     * Each call also builds a new CommentAdapter, so the list starts empty for the newly opened
     * video and the handler then appends fetched pages to it.
     */
    fun initCommentList(){
        // This runs on every comment open, so a header and footer are created only when none is
        // set yet.
        if(binding!!.commentRefreshLayout.refreshHeader==null){
            binding!!.commentRefreshLayout.setRefreshHeader(ClassicsHeader(context))
        }

        if(binding!!.commentRefreshLayout.refreshFooter==null) {
            binding!!.commentRefreshLayout.setRefreshFooter(ClassicsFooter(context))
        }
        /**评论滑动刷新监听*/
        binding!!.commentRefreshLayout.setEnableAutoLoadMore(false)
        // Setting a listener replaces the earlier one, so repeated calls keep a single load-more
        // listener bound to this fragment.
        binding!!.commentRefreshLayout.setOnLoadMoreListener(FeedXqCommentRefreshListener(this))

        commentAdapter = CommentAdapter(requireContext(), CommentItemActions(this))
        binding!!.commentRecyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.commentRecyclerView.adapter = commentAdapter

    }

    /**
     * Network callbacks run off the main thread. Comment results are handed over through this
     * Handler, which is bound to the looper of the thread that builds the fragment.
     */
    val handle:Handler=object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                // 291 is the code FeedXqCommentsCallback posts after storing a page; any other
                // code falls through unhandled.
                291-> {
                    // The footer is finished as successful before merging, even when the stored
                    // page is empty.
                    binding!!.commentRefreshLayout.finishLoadMore(true)
                    // A new list is built from the shown items plus the new page, instead of
                    // changing currentList in place.
                    val userCommentList= ArrayList<CommentDataBean>()
                    commentAdapter?.let {
                        userCommentList.addAll(it.currentList)
                    }
                    commentItemDataBean?.let {
                        userCommentList.addAll(commentItemDataBean!!)
                    }
                    // submitList diffs the merged list against the shown one, so 20 shown comments
                    // plus a page of 10 yield a 30-row list.
                    commentAdapter?.submitList(userCommentList)
                    try {
                        commentItemDataBean?.let {
                            // Fewer than 10 records, or no records at all, is taken as the last
                            // comment page.
                            if(commentItemDataBean!!.size<10){
                                binding!!.commentRefreshLayout.setNoMoreData(true)
                            }
                        } ?: binding!!.commentRefreshLayout.setNoMoreData(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate<VideoDetailBinding>(inflater, R.layout.fragment_gx, container, false)
        // AndroidViewModelFactory.create builds a new instance directly, not through a
        // ViewModelStore, so every onCreateView gets its own VideoListViewModel.
        viewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(VideoListViewModel::class.java)
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(activity))
        channel = ManifestValueUtil.getChannelName(activity)
        appName = AppInfoUtils.getAppName(activity)


        binding?.refreshLayout?.run {
            setRefreshHeader(ClassicsHeader(requireContext()))
        }
        binding?.refreshLayout?.run {
            setRefreshFooter(ClassicsFooter(requireContext()))
        }
        binding?.refreshLayout?.run {
            // Stops the current video and re-arms both flags before reloading, the same sequence
            // lazyLoad uses.
            setOnRefreshListener { refreshLayout ->
                controller!!.stop()
                loadFirst = true
                isRefresh = true
                viewModel?.loadConfig(deviceId, channel, appName, position, TAG, true)
            }
        }

        // Load-more skips the config step and calls loadVideos with false as its last argument,
        // while refresh and lazyLoad call loadConfig with true.
        binding!!.refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                viewModel!!.loadVideos(TAG, deviceId,false)
            }
        })

        // One controller serves every row; the click handlers and the attach listener rebind it to
        // a row's views before each new video plays.
        controller = VideoController()

        adapter = FeedAdapter(requireContext(), FeedXqItemClickListener(this))


        layoutManager = LinearLayoutManager(requireContext())

        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.adapter = adapter


        //视频列表model结果
        viewModel!!.videoModels.observe(this, FeedXqVideoListObserver(this))
        //广告配置
        viewModel!!.adConfigLiveData.observe(this, FeedXqAdConfigObserver(this))

        (binding!!.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        binding!!.recyclerView.addOnScrollListener(FeedXqScrollListener(this))

        // Attach events start the first autoplay because the holder at position 0 can be found
        // only after its row is attached.
        binding!!.recyclerView.addOnChildAttachStateChangeListener(FeedXqChildAttachListener(this))
        binding!!.back.setOnClickListener(FeedXqBackClickListener(this))


        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Checks the first visibleCount + 1 rows. A row whose video view is hidden and whose cover is
     * fully on screen is counted as an ad show and ends the scan. Otherwise the first fully
     * visible video is started.
     */
    fun autoPlayVisibleVideo() {
        // getChildAt indexes attached rows in layout order, not adapter positions, and returns
        // null past the last child, so the extra index is skipped when no partial row exists.
        val loadNum = visibleCount + 1
        var listVideoView: ListVideoView?
        var recover = false
        var maxHeightRecover = 0
        var heightPosition = 0
        for (i in 0 until loadNum) {
            listVideoView = layoutManager?.getChildAt(i)
                ?.findViewById(R.id.videoView)
            if (listVideoView != null) {
                val performClick =
                    layoutManager!!.getChildAt(i)!!.findViewById<View>(R.id.performClick)
                val coverImage =
                    layoutManager!!.getChildAt(i)!!.findViewById<ImageView>(R.id.coverImage)
                if (listVideoView.visibility != View.VISIBLE) {
                    val rect = Rect()
                    coverImage.getLocalVisibleRect(rect)
                    // Fully visible means the local visible rect spans the whole view, for example
                    // top 0 and bottom 600 for a 600-pixel cover; a clipped edge changes one of
                    // the two.
                    if (rect.top == 0 && rect.bottom == coverImage.height) {
                        try {
                            // A null ad config throws here, and the catch still stops the player.
                            AdReporter().reportAdStats(
                                "show",
                                deviceId,
                                adConfigData!!.data.app.adid
                            )
                            ManifestValueUtil.getChannelName(activity)
                            AppUtils.trackAdEvent(
                                "adshow",
                                adConfigData!!.data.app.adid,
                                position
                            )
                            controller!!.stop()
                        } catch (e: Exception) {
                            controller!!.stop()
                            e.printStackTrace()
                        }
                        return
                    }
                    // A hidden-video row that is only partly on screen reports nothing, and the
                    // scan moves on to the next row.
                    continue
                }

                val rect = Rect()
                listVideoView.getLocalVisibleRect(rect)
                val height: Int = listVideoView.height
                if (rect.top == 0 && rect.bottom == height) {
                    recover = true
                    // Playback starts by simulating a tap on the row's performClick view rather
                    // than by calling the controller directly.
                    performClick.performClick()
                    break
                }
                // Keeps the row with the tallest visible part. With rows showing 120 and 480
                // pixels, heightPosition ends at the second row's index.
                if (maxHeightRecover < (rect.bottom - rect.top)) {
                    maxHeightRecover = rect.bottom - rect.top
                    heightPosition = i
                }

            }
        }
        //自动播曝光最大的

        try {

            // heightPosition starts at 0, so when no video is fully visible, the row with the
            // tallest visible part starts. If no row shows any part, row 0 starts.
            if (!recover&&heightPosition<=visibleCount&&heightPosition>=0) {
                layoutManager!!.getChildAt(heightPosition)!!.findViewById<View>(R.id.performClick).performClick()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }




    /**
     * Simulates a tap so the back button's own click listener does the work.
     */
    fun clickBack() {
        binding?.back?.performClick()
    }

    /**
     * Both pause and resume do nothing until onCreateView has created the controller.
     */
    fun pauseVideo() {
        if (controller != null) {
            controller!!.pause()
        }
    }

    fun resumeVideo() {
        if (controller != null) {
            controller!!.resume()
        }
    }

    override fun clearViewCache() {

    }

    override fun onPause() {
        super.onPause()
        // Pauses rather than stops, so resumeVideo can continue the same video.
        pauseVideo()
    }

    /**
     * Sets the same flags as pull-to-refresh, so the first result replaces the list and triggers
     * autoplay.
     */
    override fun lazyLoad() {
        binding!!.layoutShimmer!!.shimmer1.startShimmer()
        binding!!.layoutShimmer!!.shimmer2.startShimmer()
        loadFirst = true
        isRefresh = true

        viewModel?.loadConfig(deviceId, channel, appName, position, TAG, true)
    }

    /**
     * Signs a config request for the given position and enqueues it. FeedXqAdConfigCallback
     * receives the response along with the position and device id.
     */
    fun fetchAdConfig(deviceId: String, channel: String, appName: String, position: String) {
        val timeStamp=System.currentTimeMillis()
        var url="https://api.backend.example/v2/config?device_id=$deviceId&action="
        url+="&position=$position&channel=$channel"
        url+="&appname=$appName&t=$timeStamp"

        // Same parameters as the URL, but in alphabetical key order and with the same timestamp.
        // The signature is computed over this string, not the URL.
        var token="action=&appname=$appName&channel=$channel"
        token+="&device_id=$deviceId&position=$position"
        token+="&t=$timeStamp"
        // The position is saved through saveChannel before the request goes out, whatever the
        // response turns out to be.
        AppUtils.saveChannel(position)
        val request=Request.Builder()
            .url(url)
            .header("token", GenerateToken.getToken(token))
            .build()
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        OkHttpClient().newCall(request).enqueue(FeedXqAdConfigCallback(this, position, deviceId))
    }

    /**
     * Fetches exactly one page for currentVideoId and currentCommentPage, so callers set both
     * before calling.
     */
    fun fetchComments(){
        /**评论列表数据获取*/
        var timeStamp=System.currentTimeMillis()
        var url="https://api.backend.example/v2/comment?video_id="
        url+="$currentVideoId&"
        url+="page=$currentCommentPage&"
        url+="t=$timeStamp&"
        url+="device_id=${deviceId}"


        // Keys are in alphabetical order (device_id, page, t, video_id), unlike the URL, and use
        // the same timestamp.
        var token="device_id=$deviceId&"
        token+="page=$currentCommentPage&"
        token+="t=$timeStamp&"
        token+="video_id=$currentVideoId"
        val request=Request.Builder()
            .url(url)
            .header("token", GenerateToken.getToken(token))
            .build()
        // Each response is appended as it arrives, in the order the callbacks finish.
        OkHttpClient().newCall(request).enqueue(FeedXqCommentsCallback(this))
    }



}
