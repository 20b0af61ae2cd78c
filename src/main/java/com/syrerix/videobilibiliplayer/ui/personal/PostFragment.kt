/*
 * Shows an author's posted videos in a paged list and plays the most visible video, with a comment
 * panel on the same screen. onCreateView wires the view model, refresh layouts, adapter and
 * listeners, and lazyLoad requests the first page. Each load-more bumps currentPage before asking
 * for the next page, and results arrive through observers on the view model's LiveData. Ad config
 * and comment pages are fetched directly with OkHttp and come back through callbacks; comment
 * pages are merged on the handler when message 291 arrives. Playback is paused whenever the
 * fragment pauses.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.syrerix.videobilibiliplayer.ui.fragment.KLazyFragment
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils
import app.util.AppUtils
import com.syrerix.videobilibiliplayer.utils.GenerateToken
import com.syrerix.videobilibiliplayer.utils.MD5Util
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil
import com.syrerix.videobilibiliplayer.utils.OAIDUtil
import com.syrerix.videobilibiliplayer.utils.VideoController
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.sp.video.R

import app.feed.CommentAdapter
import app.feed.VideoFeedAdapter
import app.binding.VideoListBinding
import app.download.VideoListViewModel
import app.tracking.AdReporter

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * binding, deviceId, commentAdapter, currentCommentPage and commentItemDataBean are used here but
 * declared in the parent classes, and this class fills or reads them.
 */
class PostFragment : PersonalPageFragment() {

    var isRefresh = true
    var isLoadMore = false
    var isLoadFirst = true
    var channel = ""
    private var appName = ""


    var viewModel: VideoListViewModel? = null
    var controller: VideoController? = null
    var adapter: VideoFeedAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    var lastVisibleItem = 0
    var firstVisibleItem = 0
    /**
     * autoPlayVisibleVideo reads this as an inclusive upper bound on child indices, so a value of
     * 2 makes it check three children.
     */
    var visibleCount: Int = 0
    var lastVideoSize: Int = 0
    var lastPlayerPosition: Int = 0
    /**
     * Passed to loadMasterVideos as the request tag on every page load.
     */
    val TAG = "post"
    var adConfigData: ADConfigBean? = null

    var currentVideoId = ""

    var nickname = ""
    var headpic = ""
    var authorId = ""
    private var masterId = ""

    /**
     * Starts at 1 for the first request in lazyLoad, and each load-more increments it before
     * requesting, so pages go 1, 2, 3 and so on.
     */
    var currentPage = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_personal, container, false)
        // create() builds a new instance directly instead of going through ViewModelProvider.get,
        // so no ViewModelStore keeps it and each onCreateView makes a fresh one.
        val factory = ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        viewModel = factory.create(VideoListViewModel::class.java)

        // Lowercase MD5 of the OAID, sent as device_id in the page, ad config and comment requests
        // and in their signatures.
        deviceId = MD5Util.MD5LowerCase(
            OAIDUtil.getOaid(
                activity
            )
        )
        channel = ManifestValueUtil.getChannelName(activity)
        appName = AppInfoUtils.getAppName(activity)

        // Missing arguments become empty strings, and an empty masterId is still sent to
        // loadMasterVideos.
        nickname = arguments?.getString("nickName") ?: ""
        headpic = arguments?.getString("avatar") ?: ""
        authorId = arguments?.getString("authorId") ?: ""
        masterId = arguments?.getString("masterId") ?: ""
        binding?.refreshLayout?.setRefreshHeader(ClassicsHeader(requireContext()))
        binding?.refreshLayout?.setRefreshFooter(ClassicsFooter(requireContext()))
        // With auto load-more off, the next page is requested only when the user pulls the footer.
        binding?.refreshLayout?.setEnableAutoLoadMore(false)
        binding!!.refreshLayout.setOnLoadMoreListener {
            isLoadMore = true
            currentPage += 1
            viewModel!!.loadMasterVideos(TAG, masterId, currentPage, deviceId)
        }

        controller = VideoController()
        adapter = VideoFeedAdapter(
            requireContext(),
            PostVideoItemListener(this)
        )
        layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.apply {
            layoutManager = this@PostFragment.layoutManager
            adapter = this@PostFragment.adapter
        }

        // Both observers use the fragment itself as lifecycle owner.
        viewModel!!.videoLiveData.observe(this, VideoLiveObserver(this))
        viewModel!!.adConfigLiveData.observe(this, PostAdConfigObserver(this))

        // 禁用RecyclerView条目变更动画
        val itemAnimator = binding!!.recyclerView.itemAnimator
        // Turning off change animations stops an updated item from cross-fading between old and
        // new views, so refreshing a row with a playing video doesn't flicker.
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        binding!!.recyclerView.addOnScrollListener(PostFragmentScrollListener(this))
        binding!!.recyclerView.addOnChildAttachStateChangeListener(PostFragmentAttachListener(this))
        binding!!.back.setOnClickListener(BackClickListener(this))
        return binding!!.root
    }

    /**
     * Shows the loading layout, then requests whatever page currentPage holds, which is 1 on the
     * first call.
     */
    public override fun lazyLoad() {
        val loadingLayout = requireView().findViewById<LinearLayout>(com.syrerix.videobilibiliplayer.R.id.loadingLayout)
        loadingLayout.visibility = View.VISIBLE

        viewModel!!.loadMasterVideos(TAG, masterId, currentPage,deviceId);

    }

    // 完全可见的视频直接播放，否则播放可见高度最大的一条
    fun autoPlayVisibleVideo() {
        // Defaults to 0, so if no child reports a larger visible height, the first child's play
        // target is clicked.
        var videoProgressIndex = 0
        var maxHeight = 0

        for (i in 0..visibleCount) {
            // Indices past the attached child count return null and are skipped by let.
            val itemView = layoutManager?.getChildAt(i)

            itemView?.let {
                if (it.findViewById<View>(R.id.videoView) != null) {
                    val videoView: FrameLayout = it.findViewById<View>(R.id.videoView) as ListVideoView
                    val clickView : View = it.findViewById<View>(R.id.performClick) as View

                    val clickImage = it.findViewById<View>(R.id.coverImage) as ImageView
                    // A hidden video view means the item shows only its cover image. Once that
                    // cover is fully visible, the show event is reported, playback stops and the
                    // method returns without playing anything.
                    if (videoView.visibility != View.VISIBLE) {
                        val rect = Rect()
                        clickImage.getLocalVisibleRect(rect)

                        // 广告封面完全可见时上报展示
                        if (rect.top == 0 && rect.bottom == clickImage.height) {
                            try {
                                val adReporter = AdReporter()
                                // If adConfigData is still null, this throws, but the catch still
                                // stops the controller before returning.
                                adReporter.reportAdEvent("show", deviceId, adConfigData!!.data.app.adid)
                                ManifestValueUtil.getChannelName(activity)
                                AppUtils.trackAdEvent("adshow", adConfigData!!.data.app.adid, "4")
                                controller!!.stop()

                            } catch (e: Exception) {
                                controller!!.stop()
                                e.printStackTrace()
                            }
                            return
                        }
                    } else {
                        val ret = Rect()
                        videoView.getLocalVisibleRect(ret)
                        val height = videoView.height
                        // The first fully visible video in child order wins at once and its click
                        // target starts playback.
                        if (ret.top == 0 && ret.bottom == height) {

                            clickView.performClick()
                            return
                        }
                        // For example, if child 0 shows 120px and child 1 shows 300px, maxHeight
                        // ends at 300 and child 1 is played.
                        val visibleHeight = ret.bottom - ret.top
                        if (maxHeight < visibleHeight) {
                            maxHeight = visibleHeight
                            videoProgressIndex = i
                        }
                    }
                }
            }
        }

        try {
            if (videoProgressIndex >= 0 && videoProgressIndex <= visibleCount) {
                // A null child makes !! throw, which the catch below absorbs so scrolling
                // continues without playback.
                val videoItem = layoutManager!!.getChildAt(videoProgressIndex)!!
                val tempView = videoItem.findViewById<View>(R.id.performClick) as View
                tempView.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    fun closeCommentPanel() {
        // Closes the panel by reusing the back button's click listener.
        binding!!.back.performClick()
    }

    fun initCommentAdapter() {
        binding!!.commentRefreshLayout.let { layout ->
            if (layout.refreshHeader == null) {
                layout.setRefreshHeader(ClassicsHeader(context))
            }
            if (layout.refreshFooter == null) {
                layout.setRefreshFooter(ClassicsFooter(context))
            }
            layout.setEnableAutoLoadMore(false)
            layout.setOnLoadMoreListener(CommentRefreshListener(this))
        }
        commentAdapter = CommentAdapter(
            requireContext(),
            CommentActionHandler(this)
        )
        binding!!.commentRecyclerView.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(context)
            recycler.adapter = commentAdapter
        }
    }

    fun fetchAdConfig(deviceId: String, channel: String, appName: String, position: String) {
        // One timestamp is shared by the URL and the signed string, so both carry the same t
        // value.
        val currentTimeMillis = System.currentTimeMillis()
        val url = "https://api.sample-host.example/v2/config?device_id=$deviceId&action=&position=$position" +
                "&channel=$channel&appname=$appName&t=$currentTimeMillis"
        // 参与签名的参数按字母顺序排列
        val token = "action=&appname=$appName&channel=$channel&device_id=$deviceId" +
                "&position=$position&t=$currentTimeMillis"
        AppUtils.saveChannel(position)
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .addHeader("token", GenerateToken.getToken(token))
            .build()
        // The call runs asynchronously on OkHttp's threads, and position is handed to the
        // callback.
        client.newCall(request).enqueue(AdConfigCallback(this, position))
    }

    override fun fetchComments() {
        val currentTimeMillis = System.currentTimeMillis()
        // currentCommentPage and currentVideoId select which page of which video's comments is
        // fetched.
        val url = "https://api.sample-host.example/v2/comment?video_id=$currentVideoId&page=$currentCommentPage" +
                "&t=$currentTimeMillis&device_id=$deviceId"
        // 参与签名的参数按字母顺序排列
        val token = "device_id=$deviceId&page=$currentCommentPage&t=$currentTimeMillis&video_id=$currentVideoId"
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .addHeader("token", GenerateToken.getToken(token))
            .build()
        // The reply is handled off the main thread by CommentListCallback.
        client.newCall(request).enqueue(CommentListCallback(this))
    }

    // 291: 评论数据已加载，追加到列表
    override val handle = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 291) {
                binding!!.commentRefreshLayout.finishLoadMore(true)
                // A new list holding the existing items plus the new page is built, so submitList
                // receives a different instance than the one it already holds.
                val arrayList = mutableListOf<CommentDataBean>()
                if (commentAdapter != null) {
                    arrayList.addAll(commentAdapter!!.currentList)
                }
                if (commentItemDataBean != null) {
                    arrayList.addAll(commentItemDataBean!!)
                }
                commentAdapter?.submitList(arrayList)
                try {
                    commentItemDataBean?.let {
                        // A page with fewer than 10 items, or a missing page, marks the end. A
                        // page of 7 stops further pulls, while a page of exactly 10 lets the
                        // footer request another.
                        if (it.size < 10) {
                            binding!!.commentRefreshLayout.setNoMoreData(true)
                        }
                    } ?: run {
                        binding!!.commentRefreshLayout.setNoMoreData(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun pauseVideo() {
        controller?.pause()
    }

    fun resumeVideo() {
        controller?.resume()
    }

    override fun onPause() {
        super.onPause()
        // Only pausing happens here; resumeVideo has to be called separately to restart playback.
        pauseVideo()
    }

}
