/*
 * Stores a non-empty ad config emission on fragment.adConfigData, passes it to the adapter's
 * applyAdConfig and then reloads ad settings. A null emission, or one whose data is null, is
 * ignored.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import com.syrerix.videobilibiliplayer.model.ADConfigBean

import androidx.lifecycle.Observer

class FeedYzAdConfigObserver(private val fragment: FeedYzFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val adConfigData = t as ADConfigBean?
        if (adConfigData?.data != null) {
            fragment.adConfigData = adConfigData
            fragment.adapter!!.applyAdConfig(fragment.adConfigData!!)
            fragment.adapter?.loadAdSettings()
        }
    }
}
