/*
 * Shows a paged list of one author's videos, autoplays the row that is most on screen, and opens a
 * bottom comment window with its own paged list. Video pages come from
 * VideoListViewModel.loadVideoPage. Each page that reaches videoLiveData is stored in videoItems
 * and starts fetchAdConfig. Either that OkHttp reply or adConfigLiveData then hands the list and
 * the config together to UserVideoAdapter. Comments are fetched on an OkHttp worker thread and
 * passed to the main thread through the Handler as message 291, which appends them to the comment
 * adapter. The flags isLoadFirst and isLoadMore, plus currentPage and currentCommentPage, are
 * shared by these callbacks; lazyLoad relies on viewModel, which only onCreateView assigns.
 */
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
import app.core.AppUtils
import app.download.VideoListViewModel
import app.feed.CommentAdapter
import app.feed.UserVideoAdapter
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.CommentBean
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.model.VideoModel
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.syrerix.videobilibiliplayer.ui.fragment.KLazyFragment
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils
import com.syrerix.videobilibiliplayer.utils.GenerateToken
import com.syrerix.videobilibiliplayer.utils.MD5Util
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil
import com.syrerix.videobilibiliplayer.utils.OAIDUtil
import com.syrerix.videobilibiliplayer.utils.VideoController
import com.syrerix.videobilibiliplayer.utils.jsonToBean
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.sp.video.R
import kotlinx.android.synthetic.main.fragment_personal_support.*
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

/**
 * Reads nickName, avatar, authorId and masterId from its arguments; masterId picks whose videos
 * loadVideoPage fetches.
 */
class SupportFragment : KLazyFragment() {

    /**
     * Passed as the first argument of every loadVideoPage call made here.
     */
    private val TAG = "support"
    private var binding: VideoListLayoutBinding? = null
    private var viewModel: VideoListViewModel? = null
    private var layoutManager: LinearLayoutManager? = null

    private var adModel : ADConfigBean? = null

    private var currentVideoView : ListVideoView? = null

    private var lastPlayerPosition = 0
    private var lastVideoSize = 0


    private var deviceId : String = ""
    private var channel : String = ""
    private var appName : String = ""

    /**
     * 1-based; reset to 1 when a video's comments open, raised by load-more and lowered again by
     * the failure handler.
     */
    private var currentCommentPage : Int = 1

    private var currentVideoId : String = ""

    private var nickname: String = ""
    private var headpic : String = ""
    private var author_id: String = ""

    private var masterId : String  = ""

    /**
     * Holds only the latest comment page, written on the OkHttp thread before message 291 is sent;
     * the handler appends it to what the adapter already shows.
     */
    private var commentItemDataBean : List<CommentDataBean>? = null
    /** The video list, kept apart from the comment page above. */
    private var videoItems : List<VideoModel.DataBean>? = null
    private var adapter : UserVideoAdapter? = null


    private var isRefresh: Boolean = true
    /**
     * True until the list is first submitted; the first of fetchAdConfig's reply or the
     * adConfigLiveData observer to arrive autoplays and clears it.
     */
    private var isLoadFirst : Boolean = true
    /**
     * Set by the load-more listener and cleared by the adConfigLiveData observer, so that observer
     * closes the footer rather than the header.
     */
    private var isLoadMore : Boolean = false

    /**
     * 1-based video page; the refresh button resets it to 1 and load-more raises it before
     * requesting.
     */
    private var currentPage: Int = 1

    /**
     * The scan range of autoPlayVisibleVideo is firstVisibleItem through firstVisibleItem plus
     * this count. These three fields change only when a row with a videoView detaches, so until
     * then they are 0 and only position 0 is scanned.
     */
    private var visibleCount : Int = 0

    private var firstVisibleItem : Int = 0

    private var lastVisibleItem : Int = 0


    private var commentReplyWindow: CommentReplyWindow? = null
    private var commentAdapter : CommentAdapter? = null

    /**
     * Written by both the OkHttp reply and the adConfigLiveData observer, whichever runs last;
     * autoPlayVisibleVideo reads its adid.
     */
    private var adConfigData : ADConfigBean? = null

    private var controller : VideoController? = null



    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, and handleMessage runs there.
     */
    private var handle = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // The only what code handled; fetchComments sends it after storing a page.
                291 -> {
                    binding!!.commentRefreshLayout.finishRefresh(true)
                    // Builds a new list instead of changing currentList, so the adapter receives a
                    // fresh instance, e.g. 10 shown plus 10 fetched gives 20.
                    val newCommentData : MutableList<CommentDataBean> = ArrayList()

                    commentAdapter.let {
                        newCommentData.addAll(commentAdapter?.currentList ?: ArrayList())
                    }
                    commentItemDataBean.let {
                        newCommentData.addAll(it ?: ArrayList())
                    }
                    commentAdapter?.submitList(newCommentData)

                    try {
                        // A page of 10 or more keeps load-more on; fewer, or a null page, marks
                        // the end, e.g. a page of 7 sets no more data.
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


    /**
     * Runs on every video tap. Header and footer are set only when missing, but the load-more
     * listener and a fresh CommentAdapter replace the earlier ones each time, so the previous
     * video's comments are dropped.
     */
    private fun initCommentAdapter() {
        if (binding!!.commentRefreshLayout.refreshHeader == null) {
            binding!!.commentRefreshLayout.setRefreshHeader(ClassicsHeader(this.context, null))
        }
        if (binding!!.commentRefreshLayout.refreshFooter == null) {
            binding!!.commentRefreshLayout.setRefreshFooter(ClassicsFooter(this.context, null))
        }
        binding!!.commentRefreshLayout.setEnableAutoLoadMore(false)
        binding!!.commentRefreshLayout.setOnLoadMoreListener {
            currentCommentPage++
            fetchComments()
            // The footer closes as soon as the request is enqueued, not when the page arrives.
            it.finishLoadMore()
        }

        commentAdapter = CommentAdapter(this.requireContext()){ _, _ ->
        }
        binding!!.commentRecyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.commentRecyclerView.adapter = commentAdapter
    }

    /**
     * Requests the ad config for one slot. The token header is built from the same query values
     * and the same t, with keys in alphabetical order, while the URL lists them in another order.
     */
    private fun fetchAdConfig(deviceId: String, channel: String,appName: String,position: String) {
        // One timestamp is used in both URL and token so the two agree.
        val t = System.currentTimeMillis()
        val url = "https://api.sample.example/v2/config?" +
                "device_id=" + deviceId +
                "&action=" +
                "&position=$position" +
                "&channel=" + channel +
                "&appname=$appName" +
                "&t=$t"
        val token = "action=" +
                "&appname=$appName" +
                "&channel=" + channel +
                "&device_id=$deviceId" +
                "&position=$position" +
                "&t=$t"
        AppUtils.getSecret(position)

        val client = OkHttpClient()
        val request = Request.Builder().url(url).apply {
            addHeader(
                "token",
                GenerateToken.getToken(token)
            )
        }.build()
        val call = client.newCall(request)
        // OkHttp runs these callbacks on a worker thread, so view work is moved into MainScope,
        // which uses the main dispatcher.
        call.enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {

                MainScope().launch {
                    // The view may be gone by the time the reply arrives.
                    if (view == null) return@launch
                    loadingLayout.visibility = View.GONE
                }
            }

            override fun onResponse(call: Call, response: Response) {

                // With a null body nothing below runs and the loading layout keeps its state.
                response.body?.string()?.let {

                    // Written on the worker thread before the main-thread block reads it.
                    adConfigData = it.jsonToBean()
                    MainScope().launch {
                        if (view == null) return@launch
                        adapter?.submitList(videoItems, adConfigData)
                        if(activity?.isFinishing == false){
                            // While the activity is not finishing, the comment adapter is set to
                            // the last fetched comment page alone.
                            commentAdapter?.submitList(commentItemDataBean)
                        }
                        // Shares isLoadFirst with the adConfigLiveData observer, so autoplay
                        // starts once, from whichever path submits the list first.
                        if (isLoadFirst) {
                            autoPlayVisibleVideo()
                            isLoadFirst = false
                        }
                        loadingLayout.visibility = View.GONE
                    }

                }
            }

        })
    }
    /**
     * Fetches currentCommentPage for currentVideoId; the token repeats the query values with keys
     * in alphabetical order and the same t as the URL.
     */
    private fun fetchComments() {
        val t = System.currentTimeMillis()
        val url = "https://api.sample.example/v2/comment?video_id=" + currentVideoId + "&page=" + currentCommentPage +
                "&t=$t" + "&device_id=" + deviceId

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
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A failed page is asked again on the next load-more, and the indicator stops.
                handle.post {
                    if (currentCommentPage > 1) {
                        currentCommentPage--
                    }
                    binding?.commentRefreshLayout?.finishRefresh(false)
                }
            }



            override fun onResponse(call: Call, response: Response) {

                response.body?.string()?.let {
                    val bean = it.jsonToBean<CommentBean>()
                    // Parsing and this write happen on the worker thread; the message then moves
                    // the work to the Handler's thread.
                    commentItemDataBean = bean.data
                    // Message.obtain reuses a pooled Message instead of allocating one.
                    val msg = Message.obtain()
                    msg.what = 291
                    handle.sendMessage(msg)
                }

            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_personal_support, container, false)
        // Calls the factory's create directly, so each onCreateView builds a new instance that no
        // ViewModelStore keeps.
        viewModel = ViewModelProvider.AndroidViewModelFactory(requireActivity().application).create(VideoListViewModel::class.java)
        // The lowercase MD5 of the OAID; every request made here sends it.
        deviceId =  MD5Util.MD5LowerCase(OAIDUtil.getOaid(activity))
        channel = ManifestValueUtil.getChannelName(activity)
        appName = AppInfoUtils.getAppName(activity)

        // Missing arguments become empty strings, never null.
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
            // The footer is closed later by the adConfigLiveData observer, which sees isLoadMore
            // set here.
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    isLoadMore = true
                    currentPage++
                    viewModel!!.loadVideoPage(TAG,masterId,currentPage,deviceId)
                }

            })
        }

        controller = VideoController()
        // The callback's second argument is the tapped item's data; it resets comment state and
        // opens the comment window for that video.
        adapter = UserVideoAdapter(this.requireContext()) { _, remoteData ->

            commentReplyWindow = CommentReplyWindow.newInstance(requireContext())
            // A null remoteData gives the id string "null".
            currentVideoId = remoteData?.id.toString()
            // Another video's comments start again from their first page.
            currentCommentPage = 1
            // Clears any end marker left by an earlier video so load-more works again.
            binding?.commentRefreshLayout?.setNoMoreData(false)
            initCommentAdapter()
            fetchComments()
            binding?.apply {
                commentTitle.text = remoteData?.title
                nickname.let {
                    commentNick.text = it
                }
                // A null count shows 0.
                commentCount.text = "${remoteData?.commentCount ?: 0}"
            }
            commentReplyWindow?.showPopupWindow(requireActivity(),Gravity.BOTTOM,0,0)
        }
        layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.adapter = adapter


        viewModel!!.videoLiveData.observe(this){
            // Fewer than 20 items ends paging, e.g. a page of 19 turns load-more off while exactly
            // 20 leaves it on.
            if (it == null || it.isEmpty() || it.size < 20) {
                binding!!.refreshLayout.setNoMoreData(true)
            }
            // The videos have their own field, so the comment page that fetchComments writes and
            // this list never share what was
            // stored last.
            videoItems = it
            // Each video page starts a new ad-config request for the slot named by a string
            // resource.
            fetchAdConfig(deviceId,channel,appName, getString(R.string.char_1))
        }


        // The second route to the adapter; its value is stored in adConfigData before any other
        // check.
        viewModel!!.adConfigLiveData.observe(this) {
            adConfigData = it
            // While the fragment is being removed, the config is kept but no view work is done.
            if(this.isRemoving){
                return@observe
            }
            // isLoadFirst, then isLoadMore, decides which refresh indicator is closed. Only the
            // first load autoplays.
            if (isLoadFirst) {
               adapter?.submitList(videoItems, it)
                autoPlayVisibleVideo()
                isLoadFirst = false
            } else {

                if (isLoadMore) {
                    binding!!.refreshLayout.finishLoadMore()
                    adapter?.submitList(videoItems, it)
                    isLoadMore = false
                } else {
                    // Neither first load nor load-more means the refresh button started the
                    // request, so the header is closed.
                    binding!!.refreshLayout.finishRefresh()

                    adapter?.submitList(videoItems, it)
                }
            }

            // The synthetic lookup needs the fragment's view, which is present while this observer
            // delivers.
            loadingLayout.visibility = View.GONE
        }

        val itemAnimator = binding!!.recyclerView.itemAnimator
        if (itemAnimator is DefaultItemAnimator) {
            // With change animations off, a changed row is rebound in place without the default
            // cross-fade.
            itemAnimator.supportsChangeAnimations = false
        }

        binding!!.recyclerView.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Only the idle state triggers, so a fling picks a row once, after it stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        autoPlayVisibleVideo()
                    }
                }
            })
        }


        binding!!.recyclerView.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            // When a row with a video leaves the screen, this recomputes the scan range and clicks
            // that row's performClick view. E.g. first 3 and last 6 give 3, reduced to 2 after the
            // click, so positions 3 to 5 are scanned.
            override fun onChildViewDetachedFromWindow(view: View) {
                val videoView = view.findViewById<ListVideoView>(R.id.videoView)
                if (videoView != null) {
                    currentVideoView = videoView
                    firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                    lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()
                    visibleCount = (firstVisibleItem - lastVisibleItem).absoluteValue

                    try {
                        // If the row has no performClick view the call throws, the catch logs it
                        // and visibleCount is not reduced.
                        view.findViewById<View>(R.id.performClick).performClick()
                        visibleCount--

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        })

        // Resets to page 1 and clears isLoadMore, so the observer closes the header.
        binding!!.refreshButton.setOnClickListener {
            isRefresh = true
            isLoadMore = false
            currentPage =  1
            viewModel!!.loadVideoPage(TAG,masterId,currentPage,deviceId)
        }
        return binding!!.root
    }

    /**
     * Shows the loading layout and requests currentPage; the ad-config paths hide it once data and
     * config arrive.
     */
    override fun lazyLoad() {
        loadingLayout.visibility = View.VISIBLE
        viewModel!!.loadVideoPage(TAG,masterId,currentPage,deviceId)
    }

    /**
     * Scans adapter positions firstVisibleItem through visibleCount more. A fully visible cover reports an
     * ad show and stops playback. A fully visible video starts at once. Otherwise the row with the
     * largest visible height wins, e.g. rows showing 120px and 300px pick the 300px one.
     */
    fun autoPlayVisibleVideo() {
        var position = 0
        var maxHeight = 0
        for (i in firstVisibleItem..firstVisibleItem + visibleCount) {

            if (layoutManager != null
                && layoutManager!!.findViewByPosition(i) != null
                && layoutManager!!.findViewByPosition(i)!!.findViewById<View>(R.id.videoView) != null
            ) {

                val videoView = layoutManager!!.findViewByPosition(i)!!.findViewById<View>(R.id.videoView) as ListVideoView
                val performClick = layoutManager!!.findViewByPosition(i)!!.findViewById<View>(R.id.performClick) as View
                val coverImage = layoutManager!!.findViewByPosition(i)!!.findViewById<View>(R.id.coverImage) as ImageView
                if (videoView.visibility != View.VISIBLE) {
                    val coverImageRect = Rect()
                    coverImage.getLocalVisibleRect(coverImageRect)

                    // getLocalVisibleRect gives the on-screen part in the view's own coordinates,
                    // so top 0 and bottom equal to height mean fully visible.
                    if (coverImageRect.top== 0 && coverImageRect.bottom == coverImage.height){

                        try {
                            // adConfigData!! throws before any config has arrived; the catch still
                            // stops the controller.
                            AdReporter().reportAdEvent(
                                "show",
                                deviceId,
                                adConfigData!!.data.app.adid
                            )
                            ManifestValueUtil.getChannelName(activity)
                            AppUtils.trackEvent("adshow", adConfigData!!.data.app.adid,"4")
                            controller!!.stop()
                        } catch (e: Exception) {
                            controller!!.stop()
                            e.printStackTrace()
                        }
                        // Returns without starting any row, so the first fully visible cover found
                        // ends the scan.
                        return
                    }
                }else{

                    val videoRect = Rect()
                    videoView.getLocalVisibleRect(videoRect)
                    val viewHeight = videoView.height
                    if (videoRect.top== 0 && videoRect.bottom == viewHeight){
                        // The first fully visible video in scan order starts at once, before
                        // taller partial rows are compared.
                        performClick.performClick()
                          return
                    }
                    if (maxHeight < videoRect.bottom - videoRect.top) {
                        maxHeight = videoRect.bottom - videoRect.top
                        position = i

                    }
                }
            }
        }

        try {
            // When no row was measured, position stays 0, so the first row is clicked.
            // That holds only at the top of the list: once it is scrolled, row 0 is out of the scanned rows.
            if (position >= firstVisibleItem && firstVisibleItem + visibleCount >= position) {
                (layoutManager!!.findViewByPosition(position)!!.findViewById<View>(R.id.performClick) as View).performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lets a host start the same reset and reload as the refresh button.
     */
    fun performRefreshClick() {
        binding!!.refreshButton.performClick()
    }

    fun pauseVideo() {
        controller?.pause()
    }

    /**
     * Playback is paused here; nothing in this class calls resumeVideo, so resuming is left to its
     * callers.
     */
    override fun onPause() {
        super.onPause()
        pauseVideo()
    }

    fun resumeVideo() {
        controller?.resume()
    }
}
