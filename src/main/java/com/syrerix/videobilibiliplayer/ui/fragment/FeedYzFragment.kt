/*
 * Runs a vertical video feed screen. onCreateView inflates the binding, creates the view model,
 * controller and feed adapter, and wires up refresh and load-more. The scroll, child-attach, click
 * and network callback objects are separate FeedYz classes that receive this fragment, which is
 * why its state is held in public vars. Feed data arrives through the view model's LiveData, while
 * ad config and comment pages are fetched directly with OkHttp, each request signed with a token
 * built from its own query parameters. After scrolling, playVisibleVideo picks the on-screen item
 * to play or reports an ad impression, and onCreateView must run first because most methods
 * dereference binding with !!.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.syrerix.videobilibiliplayer.utils.GenerateToken
import com.syrerix.videobilibiliplayer.utils.VideoController
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.sp.video.R
import app.feed.CommentAdapter
import app.feed.FeedAdapter
import app.binding.VideoDetailBinding
import app.tracking.AdReporter
import app.download.VideoListViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.SimpleItemAnimator
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.ArrayList
import com.syrerix.videobilibiliplayer.utils.MD5Util
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils
import com.syrerix.videobilibiliplayer.utils.OAIDUtil
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil
import app.util.AppUtils

class FeedYzFragment : KLazyFragment() {

    /**
     * Null until onCreateView assigns it; any method that uses it with !! before then throws
     * NullPointerException.
     */
    var binding: VideoDetailBinding? = null
    var viewModel: VideoListViewModel? = null
    var controller: VideoController? = null
    var adapter: FeedAdapter? = null

    /**
     * Pull-to-refresh and lazyLoad both set isRefresh and loadFirst to true before they request a
     * config reload.
     */
    var isRefresh: Boolean = true
    var loadFirst: Boolean = true
    var deviceId = ""
    var channel = ""
    private var appName = ""
    /**
     * Passed as the feed key to loadConfig and loadVideos.
     */
    val TAG = "颜值"

    // 播放
    var currentVideoView: ListVideoView? = null
    var firstVisibleItem: Int = 0
    var lastVisibleItem: Int = 0
    var lastVideoSize: Int = 0
    /**
     * playVisibleVideo scans child indices 0 through visibleCount inclusive, so this value bounds
     * that scan.
     */
    var visibleCount: Int = 0
    var layoutManager: LinearLayoutManager? = null
    /**
     * Set to true when the list footer asks for more videos.
     */
    var isLoadMore: Boolean = false
    var lastPlayerPosition = 0

    /**
     * playVisibleVideo reads the ad id from this; if it is null the !! throws, the exception is
     * caught, and the player is still stopped.
     */
    var adConfigData: ADConfigBean? = null
    var commentReplyWindow: CommentReplyWindow? = null

    // ad
    var adModel: ADConfigBean? = null


    //评论
    var commentAdapter: CommentAdapter? = null
    /**
     * Holds the latest fetched page of comments, which the handler appends after the adapter's
     * current items.
     */
    var commentItemDataBean: List<CommentDataBean>? = null
    /**
     * Sent as the page query parameter and starts at 1.
     */
    var currentCommentPage = 1
    /**
     * Sent as video_id when fetchComments requests comments.
     */
    var currentVideoId = ""

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment, and handleMessage runs on that thread.
     */
    val handle: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // 291: append the fetched comments to the comment list
            if (msg.what == 291) {
                // Ends the footer's loading state before the list is updated.
                binding!!.commentRefreshLayout.finishLoadMore(true)
                // Builds a new list that holds the items already shown followed by the new page,
                // so earlier pages stay visible.
                val mList: ArrayList<CommentDataBean> = ArrayList()
                commentAdapter?.let {
                    mList.addAll(it.currentList)
                }
                commentItemDataBean?.let {
                    mList.addAll(it)
                }
                commentAdapter?.submitList(mList)
                try {
                    // A null page, or one with fewer than 10 comments, triggers setNoMoreData(true). A full
                    // page of 10 or more leaves it untouched.
                    if (commentItemDataBean == null || commentItemDataBean!!.size < 10) {
                        binding!!.commentRefreshLayout.setNoMoreData(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sets up the comment panel. A header or footer is added only when absent, so repeat calls
     * keep the existing ones. With auto load-more off, a page is requested only when the user
     * pulls the footer, through FeedYzCommentRefreshListener.
     */
    fun initCommentList() {
        if (binding!!.commentRefreshLayout.refreshHeader == null) {
            binding!!.commentRefreshLayout.setRefreshHeader(ClassicsHeader(context))
        }
        if (binding!!.commentRefreshLayout.refreshFooter == null) {
            binding!!.commentRefreshLayout.setRefreshFooter(ClassicsFooter(context))
        }
        binding!!.commentRefreshLayout.setEnableAutoLoadMore(false)
        binding!!.commentRefreshLayout.setOnLoadMoreListener(FeedYzCommentRefreshListener(this@FeedYzFragment))
        commentAdapter = CommentAdapter(requireContext(), FeedYzCommentActionListener(this@FeedYzFragment))
        binding!!.commentRecyclerView.setLayoutManager(LinearLayoutManager(context))
        binding!!.commentRecyclerView.setAdapter(commentAdapter)
    }

    /**
     * Requests ad config for one position. The timestamp is read once, so the URL and the token
     * input carry the same t. The token input holds the same parameters as the query, with action
     * left empty in both, but lists them in alphabetical order of key. OkHttp delivers the
     * response to FeedYzAdConfigCallback on its own background thread.
     */
    fun fetchAdConfig(deviceId: String, channel: String, appName: String, position: String) {
        val time: String = System.currentTimeMillis().toString()
        var url: String = "https://api.feedservice.example/v2/"
        var path: String = "config?device_id=" + deviceId + "&action=" + "&position=" + position + "&channel=" + channel + "&appname=" + appName + "&t=" + time
        val fullUrl: String = url + path
        var tokenInput = "action=" + "&appname=" + appName + "&channel=" + channel + "&device_id=" + deviceId + "&position=" + position + "&t=" + time
        AppUtils.saveChannel(position)
        // A new OkHttpClient is built for every call.
        val client: OkHttpClient = OkHttpClient()
        val build: Request = Request.Builder().url(fullUrl)
            .addHeader("token", GenerateToken.getToken(tokenInput))
            .build()
        val call: Call = client.newCall(build)
        call.enqueue(FeedYzAdConfigCallback(this@FeedYzFragment, position, deviceId))
    }

    /**
     * Requests page currentCommentPage of the comments for currentVideoId. As in fetchAdConfig,
     * one timestamp feeds both the URL and the token. The token input orders device_id, page, t
     * and video_id alphabetically, while the URL uses a different order.
     */
    fun fetchComments() {
        val time: String = System.currentTimeMillis().toString()
        var url = "https://api.feedservice.example/v2/"
        url += "comment?video_id="
        url += currentVideoId
        url += "&page="
        url += currentCommentPage
        url = url + "&t=" + time + "&device_id=" + deviceId
        var token = "device_id="
        token = token + deviceId + "&page=" + currentCommentPage + "&t=" + time + "&video_id=" + currentVideoId
        val client = OkHttpClient()
        val request = Request.Builder().url(url)
            .addHeader("token", GenerateToken.getToken(token))
            .build()
        val call = client.newCall(request)
        call.enqueue(FeedYzCommentsCallback(this@FeedYzFragment))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gx, container, false)
        // Calls the factory's create directly instead of going through
        // ViewModelProvider(owner).get, so each onCreateView makes a fresh instance that no
        // ViewModelStore keeps.
        viewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(VideoListViewModel::class.java)
        val activity = requireActivity()
        // Device id is the lowercase MD5 of the OAID. Each of these three !! throws if its util
        // returns null.
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(activity))!!
        channel = ManifestValueUtil.getChannelName(activity)!!
        appName = AppInfoUtils.getAppName(activity)!!

        binding?.refreshLayout?.run {
            setRefreshHeader(ClassicsHeader(requireContext()))
            setRefreshFooter(ClassicsFooter(requireContext()))
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Stops the current video before the feed reloads. controller is assigned
                    // further down in onCreateView, before any refresh can fire.
                    controller!!.stop()
                    loadFirst = true
                    isRefresh = true

                    viewModel?.let {
                        it.loadConfig(deviceId, channel, appName, "4", TAG, true)
                    }
                }
            })
        }
        binding!!.refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // Appends the next page through loadVideos instead of reloading the config.
                viewModel!!.loadVideos(TAG, deviceId, false)
            }
        })

        controller = VideoController()
        adapter = FeedAdapter(requireContext(), FeedYzFragmentClickListener(this@FeedYzFragment))
        layoutManager = LinearLayoutManager(requireContext())

        binding!!.recyclerView.setLayoutManager(layoutManager)
        binding!!.recyclerView.setAdapter(adapter)

        // Uses the fragment as lifecycle owner, so LiveData drops these observers once the
        // fragment is destroyed.
        viewModel!!.videoModels.observe(this, FeedYzVideoListObserver(this@FeedYzFragment))
        viewModel!!.adConfigLiveData.observe(this, FeedYzAdConfigObserver(this@FeedYzFragment))

        // With change animations off, changed rows rebind in place instead of cross-fading between
        // two view holders, so a row's video view is not swapped out.
        val itemAnimator = binding!!.recyclerView.getItemAnimator()
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        binding!!.recyclerView.addOnScrollListener(FeedYzScrollListener(this@FeedYzFragment))
        binding!!.recyclerView.addOnChildAttachStateChangeListener(FeedYzChildAttachListener(this@FeedYzFragment))
        binding!!.back.setOnClickListener(FeedYzBackClickListener(this@FeedYzFragment))

        return binding!!.root
    }

    /**
     * Works on attached child indices, not adapter positions. It returns at the first fully shown
     * ad cover or fully shown video; otherwise it clicks the performClick view of the child whose
     * video shows the most height. Example: visibleCount 2, child 0 shows 300 of 600 px and child
     * 1 shows 450 of 600, neither is full, so max becomes 1 and child 1 starts.
     */
    fun playVisibleVideo() {
        var max = 0
        var h = 0
        var i = 0
        while (i < visibleCount + 1) {
            layoutManager?.let {
                if (it.getChildAt(i) != null && it.getChildAt(i)?.findViewById<View>(R.id.videoView) != null) {
                    val listVideoView =
                        it.getChildAt(i)!!.findViewById<ListVideoView>(R.id.videoView)
                    val performClick = it.getChildAt(i)!!.findViewById<View>(R.id.performClick)
                    val coverImage = it.getChildAt(i)!!.findViewById<ImageView>(R.id.coverImage)
                    // 0 is View.VISIBLE, so this branch handles rows whose video view is hidden or
                    // gone.
                    if (listVideoView.visibility != 0) {
                        // ad item: report the impression once its cover is fully visible
                        val rect = Rect()
                        coverImage.getLocalVisibleRect(rect)
                        // getLocalVisibleRect gives top 0 and bottom equal to the height only when
                        // no part of the view is clipped.
                        if (rect.top == 0 && rect.bottom == coverImage.height) {
                            try {
                                AdReporter().reportAdStats("show", deviceId, adConfigData!!.data.app.adid)
                                ManifestValueUtil.getChannelName(activity)
                                AppUtils.trackAdEvent("adshow", adConfigData!!.data.app.adid, "4")
                                // Playback stops while an ad is fully shown, including when the
                                // report throws.
                                controller!!.stop()
                            } catch (e: java.lang.Exception) {
                                controller!!.stop()
                                e.printStackTrace()
                            }
                            return
                        }
                    } else {
                        // play the video when fully visible, else remember the most visible one
                        val rect = Rect()
                        listVideoView.getLocalVisibleRect(rect)
                        val videoHeight = listVideoView.height
                        if (rect.top == 0 && rect.bottom == videoHeight) {
                            // Playback starts through the row's own click handler, not through the
                            // controller directly.
                            performClick.performClick()
                            return
                        }
                        if (h < rect.bottom - rect.top) {
                            h = rect.bottom - rect.top
                            max = i
                        }
                    }
                }
            }
            i++
        }

        // When no video was measured, max keeps its start value 0, so child 0 is tried. Any
        // exception thrown here is caught and printed.
        try {
            if (!(max < 0 || visibleCount < max)) {
                layoutManager?.let { lm ->
                    val findViewById = lm.getChildAt(max)!!.findViewById<View>(R.id.performClick)
                    findViewById.performClick()
                }
            }
        } catch (e2: java.lang.Exception) {
            e2.printStackTrace()
        }
    }

    /**
     * Fires the back button's click listener, so callers get the same back behaviour as a tap.
     */
    fun clickBack() {
        if (binding != null) {
            if (binding!!.back != null) {
                binding!!.back.performClick()
            }
        }
    }

    /**
     * Does nothing until onCreateView has created the controller, and the same holds for
     * resumePlayback.
     */
    fun pausePlayback() {
        if (controller != null) {
            controller!!.pause()
        }
    }

    fun resumePlayback() {
        if (controller != null) {
            controller!!.resume()
        }
    }

    /**
     * Starts both shimmer placeholders and requests the config as pull-to-refresh does, but
     * without stopping the controller. It dereferences binding, so it must run after onCreateView.
     */
    override fun lazyLoad() {
        binding!!.layoutShimmer!!.shimmer1.startShimmer()
        binding!!.layoutShimmer!!.shimmer2.startShimmer()
        loadFirst = true
        isRefresh = true

        viewModel?.let {
            it.loadConfig(deviceId, channel, appName, "4", TAG, true)
        }
    }

    /**
     * Pauses the current video whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        pausePlayback()
    }
}
