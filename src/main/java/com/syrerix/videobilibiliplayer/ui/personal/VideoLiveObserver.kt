/*
 * Applies each video list posted for PostFragment to its adapter. It hides the loading view and
 * shows the no-data view for an empty first page. Otherwise it puts the fragment's author on the
 * adapter, swaps in the full list and announces only the rows past those already shown. It then
 * sets no-more-data for short lists and finishes whichever refresh or load-more the fragment
 * flagged.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import com.syrerix.videobilibiliplayer.R
import com.syrerix.videobilibiliplayer.model.VideoModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class VideoLiveObserver<T>(private val postFragment: PostFragment) : Observer<T> {

    override fun onChanged(t: T) {
        // The cast is unchecked; elements are only checked when read as DataBean.
        val videos = t as List<VideoModel.DataBean>
        postFragment.requireView().findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        // Only an empty first page shows the no-data view.
        if (videos.isEmpty() && postFragment.currentPage == 1) {
            postFragment.requireView().findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
            return
        }

        // Every row is given one author, built from the fragment's headpic, nickname and authorId.
        val author = VideoModel.DataBean.UserBean()
        author.headpic = postFragment.headpic
        author.nickname = postFragment.nickname
        author.authorId = postFragment.authorId
        postFragment.adapter?.author = author
        // Read before clearing: with 10 rows shown and a list of 20 received, rows 10 to 19 are
        // announced as inserted.
        val shown = postFragment.adapter!!.items.size
        postFragment.adapter!!.items.clear()
        postFragment.adapter!!.items.addAll(videos)
        // The list holds every page loaded so far: the rows after the shown ones are new.
        postFragment.adapter!!.notifyItemRangeInserted(shown, postFragment.adapter!!.items.size - shown)
        if (videos.size < 10) {
            postFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
        }

        // Flags are reset once handled; refresh wins when both are set.
        if (postFragment.isRefresh) {
            postFragment.binding!!.refreshLayout.finishRefresh()
            postFragment.isRefresh = false
        } else if (postFragment.isLoadMore) {
            postFragment.binding!!.refreshLayout.finishLoadMore(true)
            postFragment.isLoadMore = false
            postFragment.binding!!.recyclerView.smoothScrollBy(1, 1)
        }
    }
}
