/*
 * Stores a non-empty ad config on the fragment and applies it to the feed adapter, while a null
 * config, or one whose data is null, is ignored.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import androidx.lifecycle.Observer

import com.syrerix.videobilibiliplayer.model.ADConfigBean

class FeedYsAdConfigObserver<T>(private val fragment: FeedYsFragment) : Observer<T> {
    override fun onChanged(data: T) {
        val adConfigBean = data as ADConfigBean?
        if (adConfigBean?.data == null) return
        fragment.adConfigData = adConfigBean
        fragment.adapter!!.applyAdConfig(adConfigBean)
        fragment.adapter?.loadAdSettings()
    }
}
