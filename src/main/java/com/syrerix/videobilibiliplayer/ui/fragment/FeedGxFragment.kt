/*
 * Runs one feed tab. onCreateView builds the binding, view model, VideoController and FeedAdapter,
 * observes the video list and ad config, and attaches the scroll, attach and back listeners, which
 * read and write this fragment's public fields. lazyLoad and pull-to-refresh reset loadFirst and
 * call loadConfig so item 0 autoplays again, and pull-up calls loadVideos. Comments arrive one
 * page per request and are appended by the handler. onCreateView must run before lazyLoad or any
 * helper, since they dereference binding, viewModel and controller with !!.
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.binding.VideoDetailBinding
import app.download.VideoListViewModel
import app.feed.CommentAdapter
import app.feed.FeedAdapter
import app.tracking.AdReporter
import app.util.AppUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.sp.video.R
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
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Feed screen for the "搞笑" tab: the same list, autoplay and comment panel as the other feed tabs,
 * with its parts in FeedGxVideoListObserver, FeedGxAdConfigObserver, FeedGxScrollListener,
 * FeedGxChildAttachListener, FeedGxBackClickListener, FeedGxFragmentItemClickListener and the
 * comment classes that take this fragment.
 */
class FeedGxFragment : KLazyFragment() {

    /**
     * All null until onCreateView; the helpers and handler use them with !!, so they throw if
     * called before it.
     */
    var binding: VideoDetailBinding? = null
    var viewModel: VideoListViewModel? = null
    var controller: VideoController? = null
    var adapter: FeedAdapter? = null
    var layoutManager: LinearLayoutManager? = null

    var isRefresh = true
    var isLoadMore = false
    /**
     * True asks FeedGxChildAttachListener to set up and play item 0; that listener clears it only
     * after the setup succeeds.
     */
    var loadFirst = true
    var deviceId = ""
    var channel = ""
    var appName = ""
    /**
     * Passed as the category to loadConfig, loadVideos and VideoController.setVideoData.
     */
    val TAG = "搞笑"

    var currentVideoView: ListVideoView? = null
    var firstVisibleItem = 0
    var lastVisibleItem = 0
    var visibleCount = 0
    var lastVideoSize = 0
    /**
     * The list position whose video view is moved out for comment mode; FeedGxBackClickListener
     * puts the view back into that item.
     */
    var lastPlayerPosition = 0

    /**
     * adConfigData comes from adConfigLiveData and feeds the impression report in
     * autoPlayVisibleVideo; adModel is set by FeedGxFetchAdConfigCallback and drives the ad
     * layout.
     */
    var adConfigData: ADConfigBean? = null
    var adModel: ADConfigBean? = null
    var commentReplyWindow: CommentReplyWindow? = null

    var commentAdapter: CommentAdapter? = null
    /**
     * Holds only the latest fetched page, not the whole list; the handler appends it to what the
     * adapter already shows.
     */
    var commentItemDataBean: List<CommentDataBean>? = null
    var currentCommentPage = 1
    var currentVideoId = ""

    // 291: append the fetched page to the comment list
    val handle: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 291) {
                binding!!.commentRefreshLayout.finishLoadMore(true)
                // A new list of the shown items plus the new page is submitted, leaving the
                // adapter's currentList unchanged.
                val mList: ArrayList<CommentDataBean> = ArrayList()
                commentAdapter?.let {
                    mList.addAll(it.currentList)
                }
                commentItemDataBean?.let {
                    mList.addAll(it)
                }
                commentAdapter?.submitList(mList)
                // A page of fewer than 10 comments is the last one.
                if (commentItemDataBean == null || commentItemDataBean!!.size < 10) {
                    // For example, a page of 7 ends paging, while a full page of 10 leaves
                    // load-more enabled for the next pull.
                    binding!!.commentRefreshLayout.setNoMoreData(true)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gx, container, false)
        // create builds a new VideoListViewModel on each call; it is not kept in a ViewModelStore,
        // so it lasts only as long as this fragment holds it.
        viewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(VideoListViewModel::class.java)
        val activity = requireActivity()
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(activity))
        channel = ManifestValueUtil.getChannelName(activity)
        appName = AppInfoUtils.getAppName(activity)

        binding!!.refreshLayout.setRefreshHeader(ClassicsHeader(requireContext()))
        binding!!.refreshLayout.setRefreshFooter(ClassicsFooter(requireContext()))
        binding!!.refreshLayout.setOnRefreshListener {
            // Playback is stopped before the reload, and loadFirst makes the first item of the new
            // list autoplay.
            controller!!.stop()
            loadFirst = true
            isRefresh = true
            viewModel!!.loadConfig(deviceId, channel, appName, "4", TAG, true)
        }
        binding!!.refreshLayout.setOnLoadMoreListener {
            isLoadMore = true
            viewModel!!.loadVideos(TAG, deviceId, false)
        }

        controller = VideoController()
        adapter = FeedAdapter(requireContext(), FeedGxFragmentItemClickListener(this))
        layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.adapter = adapter

        viewModel!!.videoModels.observe(this, FeedGxVideoListObserver(this))
        viewModel!!.adConfigLiveData.observe(this, FeedGxAdConfigObserver(this))

        val itemAnimator = binding!!.recyclerView.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            // With change animations off, an item change is rebound in place instead of
            // cross-faded between two holders.
            itemAnimator.supportsChangeAnimations = false
        }

        binding!!.recyclerView.addOnScrollListener(FeedGxScrollListener(this))
        binding!!.recyclerView.addOnChildAttachStateChangeListener(FeedGxChildAttachListener(this))
        binding!!.back.setOnClickListener(FeedGxBackClickListener(this))
        return binding!!.root
    }

    // A fully visible video is played at once; else the most visible one. A fully visible ad
    // cover reports an impression and stops the player instead.
    fun autoPlayVisibleVideo() {
        // max and h track the child with the tallest visible part of its video view. For example,
        // children showing 200 px and 500 px of video, neither fully, give max 1, and child 1 is
        // clicked below.
        var max = 0
        var h = 0
        // The range includes visibleCount; a missing child at that index gives null and is
        // skipped.
        for (i in 0..visibleCount) {
            val itemView = layoutManager?.getChildAt(i) ?: continue
            val videoView = itemView.findViewById<View>(R.id.videoView) as? ListVideoView ?: continue
            val performClick = itemView.findViewById<View>(R.id.performClick)
            val coverImage = itemView.findViewById<ImageView>(R.id.coverImage)
            val rect = Rect()
            // An item whose video view is hidden is treated as an ad cover, and the cover's own
            // visibility is checked.
            if (videoView.visibility != View.VISIBLE) {
                coverImage.getLocalVisibleRect(rect)
                if (rect.top == 0 && rect.bottom == coverImage.height) {
                    try {
                        // adConfigData!! throws when no config has arrived; the catch still stops
                        // playback.
                        AdReporter().reportAdStats("show", deviceId, adConfigData!!.data.app.adid)
                        AppUtils.trackAdEvent("adshow", adConfigData!!.data.app.adid, "4")
                        controller!!.stop()
                    } catch (e: Exception) {
                        controller!!.stop()
                        e.printStackTrace()
                    }
                    return
                }
            } else {
                videoView.getLocalVisibleRect(rect)
                if (rect.top == 0 && rect.bottom == videoView.height) {
                    // A fully visible video wins at once; clicking performClick hands playback to
                    // the item's click handling.
                    performClick.performClick()
                    return
                }
                if (h < rect.bottom - rect.top) {
                    h = rect.bottom - rect.top
                    max = i
                }
            }
        }
        try {
            // If no child had a visible video, max stays 0 and child 0 is clicked; a child without
            // that view throws into the catch.
            layoutManager!!.getChildAt(max)!!.findViewById<View>(R.id.performClick).performClick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initCommentSection() {
        // Headers and footers are set only once, but each call replaces commentAdapter and the
        // listener, starting from an empty list.
        if (binding!!.commentRefreshLayout.refreshHeader == null) {
            binding!!.commentRefreshLayout.setRefreshHeader(ClassicsHeader(context))
        }
        if (binding!!.commentRefreshLayout.refreshFooter == null) {
            binding!!.commentRefreshLayout.setRefreshFooter(ClassicsFooter(context))
        }
        // Without auto load-more, the next page is fetched only when the user pulls up.
        binding!!.commentRefreshLayout.setEnableAutoLoadMore(false)
        binding!!.commentRefreshLayout.setOnLoadMoreListener(FeedGxCommentRefreshListener(this))
        commentAdapter = CommentAdapter(requireContext(), CommentActionHandler(this))
        binding!!.commentRecyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.commentRecyclerView.adapter = commentAdapter
    }

    fun fetchComments() {
        // One timestamp is used in both the url and the token input, so the two always match.
        val time = System.currentTimeMillis().toString()
        val url = "https://api.feedservice.example/v2/comment?video_id=$currentVideoId&page=$currentCommentPage" +
                "&t=$time&device_id=$deviceId"
        // The token input lists the same parameters sorted by name.
        val token = "device_id=$deviceId&page=$currentCommentPage&t=$time&video_id=$currentVideoId"
        val request = Request.Builder().url(url)
            .addHeader("token", GenerateToken.getToken(token))
            .build()
        OkHttpClient().newCall(request).enqueue(FeedGxFetchCommentsCallback(this))
    }

    fun fetchAdConfig(deviceId: String, channel: String, appName: String, position: String) {
        val time = System.currentTimeMillis().toString()
        val url = "https://api.feedservice.example/v2/config?device_id=$deviceId&action=&position=$position" +
                "&channel=$channel&appname=$appName&t=$time"
        // As in fetchComments, the token input lists the url's parameters sorted by name,
        // including the empty action.
        val token = "action=&appname=$appName&channel=$channel&device_id=$deviceId&position=$position&t=$time"
        // Stored before the request; FeedGxFetchAdConfigCallback clears it when a response
        // arrives.
        AppUtils.saveChannel(position)
        val request = Request.Builder().url(url)
            .addHeader("token", GenerateToken.getToken(token))
            .build()
        OkHttpClient().newCall(request).enqueue(FeedGxFetchAdConfigCallback(this, position, deviceId))
    }

    fun clickBack() {
        // Reuses FeedGxBackClickListener's exit from comment mode; does nothing when binding is
        // null.
        binding?.back?.performClick()
    }

    fun pauseVideo() {
        controller?.pause()
    }

    fun resumeVideo() {
        controller?.resume()
    }

    override fun lazyLoad() {
        binding!!.layoutShimmer!!.shimmer1.startShimmer()
        binding!!.layoutShimmer!!.shimmer2.startShimmer()
        loadFirst = true
        isRefresh = true
        viewModel!!.loadConfig(deviceId, channel, appName, "4", TAG, true)
    }

    override fun onPause() {
        super.onPause()
        pauseVideo()
    }
}
