/*
 * Hides the fragment's ad layout on the UI thread when the ad response has code 201.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.view.View

class AdHideRunnable(
    private val callback: AdConfigCallback
) : Runnable {

    override fun run() {
        val binding = callback.fragment.binding
        binding!!.adLayout.visibility = View.GONE
    }
}
