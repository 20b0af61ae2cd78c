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
import com.syrerix.videobilibiliplayer.model.AD
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.model.CommentListBean
import com.syrerix.videobilibiliplayer.model.Video
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils
import com.syrerix.videobilibiliplayer.utils.GenerateToken
import com.syrerix.videobilibiliplayer.utils.KExceptionUtils
import com.syrerix.videobilibiliplayer.utils.KV
import com.syrerix.videobilibiliplayer.utils.MD5Util
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil
import com.syrerix.videobilibiliplayer.utils.OAIDUtil
import com.syrerix.videobilibiliplayer.utils.VideoController
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.sp.video.R
import h.k.d
import h.o.r
import h.q.a.d0
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import i.k.a.b.b.c.f
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import app.util.AppUtils

class FeedXq1Fragment : KLazyFragment() {

    /**
     * Holds the child count from the last onScrolled call. autoPlayVisibleVideo scans one row more
     * than this.
     */
    private var visibleCount = 0
    private var firstVisibleItem = 0
    private var lastPlayerPosition = 0
    private var lastVideoSize = 0
    private var isLoadMore = false
    private var adapter: FeedAdapter? = null
    private var viewModel: VideoListViewModel? = null
    private var binding: VideoDetailBinding? = null
    private var currentVideoView: ListVideoView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adModel: ADConfigBean? = null
    private var adConfigData: ADConfigBean? = null
    private var controller: VideoController? = null
    private var isRefresh = true
    private var loadFirst = true
    private var deviceId: String = ""
    private var channel: String = ""
    private var appName: String = ""
    private val TAG = "新奇"
    private val position = "4"

    private var commentAdapter: CommentAdapter? = null
    private lateinit var commentReplyWindow: CommentReplyWindow
    private var commentItemDataBean: List<CommentDataBean>? = null
    private var currentCommentPage = 1
    private var lastVisibleItem = 0

    private var currentVideoId: String=""

    private fun initCommentAdapter(){
        // This runs on every comment open, so a header and footer are created only when none is
        // set yet.
        if(binding!!.commentRefreshLayout.refreshHeader==null){
            binding!!.commentRefreshLayout.k(ClassicsHeader(context))
        }

        if(binding!!.commentRefreshLayout.refreshFooter==null) {
            binding!!.commentRefreshLayout.b(ClassicsFooter(context))
        }
        /**评论滑动刷新监听*/
        binding!!.commentRefreshLayout.G=false
        binding!!.commentRefreshLayout.setOnLoadMoreListener(object : e {
            override fun a(refreshLayout: i.k.a.b.b.a.f) {
                // fetchComments reads currentCommentPage, so the page must be raised before the
                // call.
                currentCommentPage++
                fetchComments()
            }
        })

        commentAdapter = CommentAdapter(requireContext(), object : CommentAdapter.OnCommentAdapterListener {
            override fun replyUser(viewholder: CommentAdapter.ViewHolder?, userNickname: String?, userId: String?) {
            }

            override fun replyCurrentCommentUser(viewHolder: CommentAdapter.ViewHolder?, dataBean: CommentDataBean?, position: Int) {
            }

        })
        binding!!.commentRecyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.commentRecyclerView.adapter = commentAdapter

    }

    /**
     * Network callbacks run off the main thread. Comment results are handed over through this
     * Handler, which is bound to the looper of the thread that builds the fragment.
     */
    private val handle:Handler=object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                291-> {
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
        binding = d.c<VideoDetailBinding>(inflater, R.layout.fragment_gx, container, false)
        viewModel = r(requireActivity().application).a(VideoListViewModel::class.java)
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(activity))
        channel = ManifestValueUtil.getREPL_CHANNEL_NAME(activity)
        appName = AppInfoUtils.getAppName(activity)


        binding?.refreshLayout?.run {
            k(ClassicsHeader(requireContext()))
        }
        binding?.refreshLayout?.run {
            b(ClassicsFooter(requireContext()))
        }
        binding?.refreshLayout?.run {
            g0 = f { refreshLayout ->
                controller!!.stop()
                loadFirst = true
                isRefresh = true
                viewModel?.loadConfig(deviceId, channel, appName, position, TAG, true)
            }
        }

        binding!!.refreshLayout.setOnLoadMoreListener(object : e {
            override fun a(refreshLayout: i.k.a.b.b.a.f) {
                isLoadMore = true
                viewModel!!.loadVideos(TAG, deviceId,false)
            }
        })

        controller = VideoController()

        adapter = FeedAdapter(requireContext(), object : FeedAdapter.OnAdapterListener {
            override fun onCommentVideo(itemView: FeedAdapter.ViewHolder?, itemData: Video?,position:Int) {
                if(itemView!=null&&itemData!=null){
                    initCommentAdapter()
                    // A new video starts from page 1. initCommentAdapter above has already
                    // replaced the adapter and its items.
                    currentCommentPage=1
                    currentVideoId=itemData!!.videoId
                    val layoutView= LayoutInflater.from(context).inflate(R.layout.dialog_comment, null,false)
                    layoutView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    commentReplyWindow= CommentReplyWindow(layoutView, layoutView.measuredWidth,WindowManager.LayoutParams.WRAP_CONTENT)
                    commentReplyWindow!!.contentView= layoutView
                    commentReplyWindow!!.animationStyle= R.style.PopupWindowAnimBottom
                    // The panel starts one screen width to the right and slides to 0 over 500 ms.
                    layoutView.translationX=resources.displayMetrics.widthPixels*1f
                    // The dialog's list gets the same adapter as the fragment's comment list, so
                    // both show the same items.
                    layoutView.findViewById<RecyclerView>(R.id.commentRecyclerView).adapter=commentAdapter
                    val anim= layoutView.animate().translationX(0f)
                    anim.interpolator = AccelerateDecelerateInterpolator()
                    anim.duration = 500
                    anim.start()
                    commentReplyWindow.show(resources.displayMetrics.heightPixels)
                    layoutView.findViewById<Button>(R.id.closeBtn).setOnClickListener {
                        commentReplyWindow.dismiss()
                    }
                    fetchComments()
                }
            }

            override fun onOpenRelativeRecommendation(itemView: FeedAdapter.ViewHolder?, itemData: Video?,position:Int) {
            }

            override fun onAdViewListener(holder: FeedAdapter.ViewHolder?, itemData: AD, position: Int) {

            }

            override fun onVideoControllerListener(itemView: FeedAdapter.ViewHolder?, itemData: Video?, position: Int) {

                // Tapping the row that is already playing stops and clears it instead of
                // restarting it.
                if (controller!!.currentPlayer() == itemView?.itemView?.findViewById<ListVideoView>(R.id.videoView)) {
                    controller!!.stop()
                    controller!!.clear()
                    return;
                }

                itemData?.let {
                    // 9999 is above any on-screen position, so the jump check below cannot fire,
                    // and the check at the canAd step keeps returning early until a scroll with
                    // canAd false resets lastVisibleItem.
                    lastVisibleItem = 9999
                    currentVideoView = itemView?.itemView?.findViewById(R.id.videoView)
                    // The old player is paused before the controller is pointed at the new row.
                    controller!!.pause()
                    controller!!.setController(
                        currentVideoView,
                        itemView?.itemView?.findViewById<ImageView>(R.id.coverImage),
                        itemData.videoId,
                        itemData.videoSources,
                        itemData.videoSource,
                        itemData.imageUrl
                    )
                    controller!!.play(TAG, deviceId, 0, position)
                }



            }
        })


        layoutManager = LinearLayoutManager(requireContext())

        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.adapter = adapter


        //视频列表model结果
        viewModel!!.videoModels.e(this) {

            if (loadFirst) {
                binding!!.layoutShimmer.firstShimmer.c()
                binding!!.layoutShimmer.secondShimmer.c()
            }

            binding!!.refreshLayout.c(0)
            binding!!.refreshLayout.b(0)

            if (isRefresh) {
                // An empty refresh returns before loadFirst and isRefresh are cleared, so the next
                // result is again treated as a first refresh.
                if (it.videos.isNullOrEmpty()) {
                    KExceptionUtils.showException(requireContext(), binding!!.refreshLayout)
                    return@e
                }
                KExceptionUtils.hideException(binding!!.refreshLayout)
                adapter!!.refreshVideos(it.videos, loadFirst)
            } else {
                adapter!!.appendVideos(it.videos)
            }

            if (loadFirst) {

                // Autoplay waits one second so the first rows are laid out before their visible
                // rects are measured.
                view?.postDelayed({
                    autoPlayVisibleVideo()
                }, 1000)
                loadFirst = false
            }
            isRefresh = false
        }
        //广告配置
        viewModel!!.adConfigLiveData.e(this) {

            // When no videos are shown yet, the arrival of the config triggers a video load 2
            // seconds later.
            if (adapter!!.currentList.isNullOrEmpty()) {
                view?.postDelayed({
                    viewModel!!.loadVideos(TAG, deviceId,false)
                }, 2000)
            }

            adModel = it
            adConfigData = it
            adapter?.updateAdModel(it)
        }

        (binding!!.recyclerView.itemAnimator as? d0)?.g = false

        binding!!.recyclerView.i(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // Scroll events are ignored while the current player is full screen, so playback
                // is not paused or cleared.
                if (controller!!.currentPlayer()?.isFullScreen() == true) {
                    return;
                }

                val adapterItemCount = adapter!!.currentList.size
                visibleCount = layoutManager!!.childCount
                val itemCount = (layoutManager!!.itemCount - visibleCount)
                // Example: 10 items in the list, 30 in the layout manager and 4 children give (30
                // - 4) / 2 = 13, so 10 < 13 returns early.
                if (adapterItemCount < itemCount / 2) return;

                firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                // A jump of more than two rows since the last handled position (for example last
                // 3, first 6) is handled here alone; the return in finally ends the callback on
                // every path, even after a caught exception.
                if (lastVisibleItem < firstVisibleItem && (firstVisibleItem - lastVisibleItem) > 2) {
                    try {
                        val adView = recyclerView.getChildAt(visibleCount - 1)
                        if (adView?.getTag(R.id.list_item_data) != null && adView.getTag(R.id.list_item_data) is AD) {
                            controller!!.stop()
                            controller!!.clear()
                        } else {
                            val firstChildView = recyclerView.getChildAt(0)?.height!!
                            if (firstChildView < firstVisibleItem && currentVideoView?.recover != true) {
                                controller!!.pauseAutoRecover()
                            }
                        }
                    } catch (e: Exception) {
                        controller!!.stop()
                        controller!!.clear()
                    } finally {
                        return
                    }

                }


                if (dy > 0 && currentVideoView?.recover != true) {
                    controller!!.pauseAutoRecover()
                } else {
                    controller!!.resumeAutoRecover()
                }





                lastPlayerPosition = layoutManager!!.findLastVisibleItemPosition()
                // With no current player this is false: the null position falls back to -1, which
                // is never greater than lastPlayerPosition + 1 (at least 0).
                val canAd =
                    (controller!!.currentPlayer()?.positionInList == (-1) || (controller!!.currentPlayer()?.positionInList ?: -1) > (lastPlayerPosition + 1))

                if (lastVisibleItem > lastPlayerPosition && canAd) {
                    return@onScrolled
                } else {
                    lastVisibleItem = lastPlayerPosition
                }


                try {
                    // Adapter position minus first visible position gives the child index, e.g.
                    // first 5 and last 7 give child 2. An out-of-range index gives null, and the
                    // resulting exception stops and clears the player.
                    val lastView = recyclerView.getChildAt(lastVisibleItem - firstVisibleItem)
                    if (lastView.getTag(R.id.list_item_data) != null && (lastView.getTag(R.id.list_item_data) is Video)) {

                        if (firstVisibleItem - lastPlayerPosition > 1) {
                            controller!!.pause()
                            controller!!.clear()
                        } else {

                            controller!!.resume()
                        }
                        return
                    }
                } catch (e: Exception) {
                    controller!!.stop()
                    controller!!.clear()
                }


            }
        })

        binding!!.recyclerView.h(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (!controller!!.isCurrentPlay()) {
                    val rect = Rect()
                    view.getLocalVisibleRect(rect)
                    // A local visible rect with top 0 and bottom equal to the height means the
                    // whole row is on screen. Each such attach, while nothing plays, sends its own
                    // config request.
                    if (rect.top == 0 && rect.bottom == view.getHeight()) {
                        fetchAdConfig(deviceId, channel, appName, position)
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
        binding!!.back.setOnClickListener {
            requireActivity().finish()
        }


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
                    layoutManager!!.getChildAt(i)!!.findViewById<View>(R.id.performClick) as View
                val coverImage =
                    layoutManager!!.getChildAt(i)!!.findViewById<View>(R.id.coverImage) as ImageView
                if (listVideoView.visibility != View.VISIBLE) {
                    val rect = Rect()
                    coverImage.getLocalVisibleRect(rect)
                    if (rect.top == 0 && rect.bottom == coverImage.height) {
                        try {
                            // A null ad config throws here, and the catch still stops the player.
                            AdReporter().reportAdStats(
                                "show",
                                deviceId,
                                adConfigData!!.data.app.adid
                            )
                            ManifestValueUtil.getREPL_CHANNEL_NAME(activity)
                            AppUtils.reportAdEvent(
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
                    continue
                }

                val rect = Rect()
                listVideoView.getLocalVisibleRect(rect)
                val height: Int = listVideoView.height
                if (rect.top == 0 && rect.bottom == height) {
                    recover = true
                    performClick.performClick()
                    break
                }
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
                (layoutManager!!.getChildAt(heightPosition)!!.findViewById<View>(R.id.performClick) as View).performClick()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }




    fun clickTopButton() {
        binding?.back?.performClick()
    }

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
        pauseVideo()
    }

    /**
     * Sets the same flags as pull-to-refresh, so the first result replaces the list and triggers
     * autoplay.
     */
    override fun lazyLoad() {
        binding!!.layoutShimmer.firstShimmer.b()
        binding!!.layoutShimmer.secondShimmer.b()
        loadFirst = true
        isRefresh = true

        viewModel?.loadConfig(deviceId, channel, appName, position, TAG, true)
    }

    private fun fetchAdConfig(deviceId: String, channel: String, appName: String, position: String) {
        val timeStamp=System.currentTimeMillis()
        var url="https://api.backend.example/v2/config?device_id=$deviceId&action="
        url+="&position=$position&channel=$channel"
        url+="&appname=$appName&t=$timeStamp"

        // Same parameters as the URL, but in alphabetical key order and with the same timestamp.
        // The signature is computed over this string, not the URL.
        var token="action=&appname=$appName&channel=$channel"
        token+="&device_id=$deviceId&position=$position"
        token+="&t=$timeStamp"
        AppUtils.saveChannel(position)
        val request=Request.Builder()
            .url(url)
            .header("token", GenerateToken.getToken(token))
            .build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                val config = Gson().fromJson(response.body?.string(), ADConfigBean::class.java)
                if (config != null) {
                    // A null parse keeps the previous config. Only adConfigData is replaced;
                    // adModel keeps the value from the view model.
                    adConfigData = config
                }
            }
        })
    }

    private fun fetchComments(){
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
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                val commentList = Gson().fromJson(response.body?.string(), CommentListBean::class.java)
                if (commentList != null && commentList.code==0){
                    // Only responses with code 0 replace the pending page. Failures and unparsable
                    // bodies leave the list as it is.
                    commentItemDataBean=commentList.data.records
                    handle.sendEmptyMessage(291)
                }
            }

        })
    }



}
