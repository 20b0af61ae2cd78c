/*
 * Keeps the latest ad config that has data, storing it as fragment.adConfigData and handing it to
 * the adapter. Null values and beans without data are ignored.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import com.syrerix.videobilibiliplayer.model.ADConfigBean

import androidx.lifecycle.Observer

class FeedXqAdConfigObserver<T>(
    private val fragment: FeedXqFragment
) : Observer<T> {
    override fun onChanged(t: T) {
        val adConfigBean = t as ADConfigBean?
        if (adConfigBean?.data != null) {
            fragment.adConfigData = adConfigBean
            fragment.adapter!!.applyAdConfig(adConfigBean)
            fragment.adapter?.loadAdSettings()
        }
    }
}
