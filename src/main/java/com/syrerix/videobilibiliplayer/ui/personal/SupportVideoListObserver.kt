/*
 * Reacts to each new video list posted for SupportFragment: it hides the loading view, then either
 * shows the no-data view or replaces the adapter's rows with the list and settles the
 * pull-to-refresh state. It reads and writes the fragment's currentPage, isRefresh, isLoadMore,
 * adapter and binding, so those must be set before a list arrives. adapter and binding are
 * dereferenced with !!.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.syrerix.videobilibiliplayer.R
import com.syrerix.videobilibiliplayer.model.VideoModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SupportVideoListObserver(private val fragment: SupportFragment) :
    Observer<List<VideoModel.DataBean>> {

    /**
     * The loading layout is hidden on every update, including empty ones.
     */
    override fun onChanged(t: List<VideoModel.DataBean>) {
        fragment.requireView().findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        // Only an empty first page shows the no-data layout. An empty later page clears the list
        // and marks no more data.
        if(t.isEmpty()&&fragment.currentPage==1){
            fragment.requireView().findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
        }else{
            // The rows shown so far are reported removed before the whole list is inserted again.
            fragment.adapter!!.notifyItemRangeRemoved(0, fragment.adapter!!.items.size)
            fragment.adapter!!.items.clear()
            fragment.adapter!!.items.addAll(t)
            // Items were just cleared and refilled, so items.size equals t.size, the start is 0
            // and the count is the whole list: with 10 rows shown and 20 received, this gives
            // removed(0, 10) then inserted(0, 20).
            fragment.adapter!!.notifyItemRangeInserted(
                fragment.adapter!!.items.size - t.size,
                fragment.adapter!!.items.size
            )
            // A page shorter than 10 items is taken as the last one.
            if (t.size < 10) {
                fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            }

            // Only one pending state is finished per update, and refresh is checked first.
            if (fragment.isRefresh) {
                fragment.binding!!.refreshLayout.finishRefresh()
                fragment.isRefresh = false
            } else if (fragment.isLoadMore) {
                fragment.binding!!.refreshLayout.finishLoadMore(true)
                fragment.isLoadMore = false
                fragment.binding!!.recyclerView.smoothScrollBy(1, 1)
            }
        }

    }
}
