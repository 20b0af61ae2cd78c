package com.syrerix.videobilibiliplayer.ui.personal

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.VideoListLayoutBinding
import app.util.AppUtils
import app.download.VideoListViewModel
import app.feed.CommentAdapter
import app.feed.UserVideoAdapter
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.syrerix.videobilibiliplayer.ui.fragment.KLazyFragment
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils
import com.syrerix.videobilibiliplayer.utils.GenerateToken
import com.syrerix.videobilibiliplayer.utils.MD5Util
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil
import com.syrerix.videobilibiliplayer.utils.OAIDUtil
import com.syrerix.videobilibiliplayer.utils.VideoController
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.sp.video.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.ArrayList
import kotlin.math.absoluteValue

class SupportFragment : PersonalPageFragment() {

    val TAG = "support"
    var viewModel: VideoListViewModel? = null
    var layoutManager: LinearLayoutManager? = null



    var lastPlayerPosition = 0
    var lastVideoSize = 0


    var channel : String = ""
    private var appName : String = ""


    var currentVideoId : String = ""

    var nickname: String = ""
    var headpic : String = ""
    var author_id: String = ""

    private var masterId : String  = ""

    var adapter : UserVideoAdapter? = null


    var isRefresh: Boolean = true
    var loadFirst : Boolean = true
    var isLoadMore : Boolean = false

    var currentPage: Int = 1

    var visibleCount : Int = 0

    var firstVisibleItem : Int = 0

    var lastVisibleItem : Int = 0



    var adConfigData : ADConfigBean? = null

    var controller : VideoController? = null



    /**
     * Built without a Looper argument, so messages run on the thread that created the fragment.
     * Network callbacks post here instead of touching views themselves.
     */
    override val handle = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // 291 marks a finished comment page. The new page is appended to what the adapter
                // already shows rather than replacing it.
                291 -> {
                    binding!!.commentRefreshLayout.finishLoadMore(true)
                    val newCommentData : MutableList<CommentDataBean> = ArrayList()

                    commentAdapter.let {
                        newCommentData.addAll(commentAdapter?.currentList ?: ArrayList())
                    }
                    commentItemDataBean.let {
                        newCommentData.addAll(it ?: ArrayList())
                    }
                    commentAdapter?.submitList(newCommentData)

                    try {
                        // A page of fewer than 10 comments, or none, is taken as the last one.
                        if (commentItemDataBean != null && commentItemDataBean!!.size>=10) {

                        }else{
                            binding!!.commentRefreshLayout.setNoMoreData(true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }


    fun initCommentAdapter() {
        if (binding!!.commentRefreshLayout.refreshHeader == null) {
            binding!!.commentRefreshLayout.setRefreshHeader(ClassicsHeader(this.context, null))
        }
        if (binding!!.commentRefreshLayout.refreshFooter == null) {
            binding!!.commentRefreshLayout.setRefreshFooter(ClassicsFooter(this.context, null))
        }
        binding!!.commentRefreshLayout.setEnableAutoLoadMore(false)
        // The page counter advances before the request; the footer closes when the page arrives.
        binding!!.commentRefreshLayout.setOnLoadMoreListener(CommentRefreshListener(this))

        commentAdapter = CommentAdapter(this.requireContext(), CommentActionHandler(this))
        binding!!.commentRecyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.commentRecyclerView.adapter = commentAdapter
    }

    fun fetchAdConfig(deviceId: String, channel: String,appName: String,position: String) {
        val t = System.currentTimeMillis()
        val url = "https://api.sample.example/v2/config?" +
                "device_id=" + deviceId +
                "&action=" +
                "&position=$position" +
                "&channel=" + channel +
                "&appname=$appName" +
                "&t=$t"
        // The signed string lists the same parameters as the URL but sorted by name, and reuses
        // the same t, so both sides see identical values.
        val token = "action=" +
                "&appname=$appName" +
                "&channel=" + channel +
                "&device_id=$deviceId" +
                "&position=$position" +
                "&t=$t"
        AppUtils.saveChannel(position)

        val client = OkHttpClient()
        val request = Request.Builder().url(url).apply {
            addHeader(
                "token",
                GenerateToken.getToken(token)
            )
        }.build()
        val call = client.newCall(request)
        call.enqueue(AdConfigCallback(this, position))
    }
    override fun fetchComments() {
        val t = System.currentTimeMillis()
        val url = "https://api.sample.example/v2/comment?video_id=" + currentVideoId + "&page=" + currentCommentPage +
                "&t=$t" + "&device_id=" + deviceId

        // Same scheme as the ad config token: keys in alphabetical order (device_id, page, t,
        // video_id), sharing t with the URL.
        val token = "device_id=$deviceId" +
                "&page=$currentCommentPage" +
                "&t=$t" +
                "&video_id=" + currentVideoId
        val client = OkHttpClient()
        val request = Request.Builder().url(url).apply {
            addHeader(
                "token",
                GenerateToken.getToken(token)
            )
        }.build()
        val call = client.newCall(request)
        call.enqueue(CommentsCallback(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_personal_support, container, false)
        viewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(VideoListViewModel::class.java)
        // The device id sent to the server is the lowercase MD5 of the OAID, never the raw OAID.
        deviceId =  MD5Util.MD5LowerCase(OAIDUtil.getOaid(activity))
        channel = ManifestValueUtil.getREPL_CHANNEL_NAME(activity)
        appName = AppInfoUtils.getAppName(activity)

        nickname = arguments?.getString("nickName") ?: ""
        headpic = arguments?.getString("avatar") ?: ""
        author_id = arguments?.getString("authorId") ?: ""
        masterId = arguments?.getString("masterId") ?: ""

       binding?.apply {
           refreshLayout.apply {
               setRefreshHeader(ClassicsHeader(requireContext(), null))
               setRefreshFooter(ClassicsFooter(requireContext(), null))
               setEnableAutoLoadMore(false)

           }
       }
        binding!!.refreshLayout.apply {
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    isLoadMore = true
                    currentPage++
                    viewModel!!.loadMasterVideos(TAG,masterId,currentPage,deviceId)
                }

            })
        }

        controller = VideoController()
        adapter = UserVideoAdapter(this.requireContext(), UserVideoCallbackImpl(this))
        layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.adapter = adapter


        viewModel!!.videoModels.observe(this, CommentListObserver(this))


        viewModel!!.adConfigLiveData.observe(this, AdConfigObserver(this))

        val itemAnimator = binding!!.recyclerView.itemAnimator
        // Without change animations, rebinding a row does not cross-fade it, which keeps the video
        // row from flashing.
        if (itemAnimator is DefaultItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        binding!!.recyclerView.addOnScrollListener(InitViewScrollListener(this))


        binding!!.recyclerView.addOnChildAttachStateChangeListener(InitViewAttachListener(this))

        binding!!.back.setOnClickListener(InitViewPlayerClickListener(this))
        return binding!!.root
    }

    /**
     * Runs on first visibility. It shows the loader, which is hidden once a config or failure
     * response arrives.
     */
    override fun lazyLoad() {
        binding!!.root.findViewById<View>(R.id.loadingLayout).visibility = View.VISIBLE
        viewModel!!.loadMasterVideos(TAG,masterId,currentPage,deviceId)
    }

    /**
     * Scans the child rows 0 through visibleCount inclusive. A fully visible cover reports an
     * ad show and stops playback. A fully visible video starts at once. Otherwise the row with the
     * largest visible height wins, e.g. rows showing 120px and 300px pick the 300px one.
     */
    fun autoPlayVisibleVideo() {
        var position = 0
        var spac = 0
        for (i in 0..visibleCount) {

            if (layoutManager != null
                && layoutManager!!.getChildAt(i) != null
                && layoutManager!!.getChildAt(i)!!.findViewById<View>(R.id.videoView) != null
            ) {

                val videoView = layoutManager!!.getChildAt(i)!!.findViewById<View>(R.id.videoView) as ListVideoView
                val performClick = layoutManager!!.getChildAt(i)!!.findViewById<View>(R.id.performClick) as View
                val coverImage = layoutManager!!.getChildAt(i)!!.findViewById<View>(R.id.coverImage) as ImageView
                if (videoView.visibility != View.VISIBLE) {
                    val coverImageRect = Rect()
                    coverImage.getLocalVisibleRect(coverImageRect)

                    // getLocalVisibleRect gives top 0 and bottom equal to height only when the
                    // view is clipped neither above nor below.
                    if (coverImageRect.top== 0 && coverImageRect.bottom == coverImage.height){

                        try {
                            AdReporter().reportAdEvent(
                                "show",
                                deviceId,
                                adConfigData!!.data.app.adid
                            )
                            ManifestValueUtil.getREPL_CHANNEL_NAME(activity)
                            AppUtils.reportAdEvent("adshow", adConfigData!!.data.app.adid,"4")
                            controller!!.stop()
                        } catch (e: Exception) {
                            // Playback stops even when reporting throws, such as when adConfigData
                            // is still null.
                            controller!!.stop()
                            e.printStackTrace()
                        }
                        return
                    }
                }else{

                    val videoRect = Rect()
                    videoView.getLocalVisibleRect(videoRect)
                    val viewHeight = videoView.height
                    if (videoRect.top== 0 && videoRect.bottom == viewHeight){
                        performClick.performClick()
                          return
                    }
                    if (spac < videoRect.bottom - videoRect.top) {
                        spac = videoRect.bottom - videoRect.top
                        position = i

                    }
                }
            }
        }

        try {
            // When no row was measured, position stays 0, so the first row is clicked.
            if (position >= 0 && visibleCount >= position) {
                (layoutManager!!.getChildAt(position)!!.findViewById<View>(R.id.performClick) as View).performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun performRefreshClick() {
        binding!!.back.performClick()
    }

    fun pauseVideo() {
        controller?.pause()
    }

    /**
     * Playback is paused whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        pauseVideo()
    }

    fun resumeVideo() {
        controller?.resume()
    }
}
