package com.syrerix.videobilibiliplayer.ui.personal

import android.view.View

class AdHideRunnable(
    private val outer: AdConfigCallback
) : Runnable {

    /**
     * Hides the ad row. The fragment's binding must be non-null when this runs.
     */
    override fun run() {
        val binding = outer.fragment.binding
        binding!!.adLayout.visibility = View.GONE
    }
}
