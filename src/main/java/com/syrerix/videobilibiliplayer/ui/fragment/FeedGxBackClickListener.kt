/*
 * Leaves comment mode: dismisses any reply window, moves currentVideoView from videoContainer back
 * into the list item at lastPlayerPosition, restores its size from that item's model, hides the
 * comment panels and tells MainNewActivity to exit comment mode.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View
import app.feed.FeedAdapter
import com.syrerix.videobilibiliplayer.ui.MainNewActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class FeedGxBackClickListener(val fragment:FeedGxFragment) : View.OnClickListener{
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        fragment.commentReplyWindow?.apply {
            dismiss()
        }
        // If the item at lastPlayerPosition has no holder, the cast of null throws and none of the
        // steps below run.
        val holder =
                fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(fragment.lastPlayerPosition) as FeedAdapter.FeedViewHolder
        fragment.binding!!.refreshLayout.visibility = View.VISIBLE
        // Detaching here is needed before addView below, which takes a view without a parent.
        fragment.binding!!.videoContainer.removeAllViews()
        fragment.currentVideoView?.setDefaultVideoHeight(360)

        val videoWidth = fragment.viewModel!!.videoModels.value!![fragment.lastPlayerPosition].mediaWidth
        val videoHeight = fragment.viewModel!!.videoModels.value!![fragment.lastPlayerPosition].mediaHeight
        // 更新视频尺寸
        fragment.currentVideoView?.setVideoSize(fragment.currentVideoView?.getTextureView(), videoWidth, videoHeight)

        fragment.binding!!.container.visibility = View.GONE
        fragment.binding!!.commentContainer.visibility = View.GONE

        // 将视频视图添加回列表项
        holder.itemLayout?.addView(fragment.currentVideoView)
        (fragment.activity as MainNewActivity).exitCommentMode()
        // 列表滚动 1 像素
        fragment.binding!!.recyclerView.smoothScrollBy(1,1)
    }
}
