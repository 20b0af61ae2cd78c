package com.syrerix.videobilibiliplayer.ui.fragment

import com.syrerix.videobilibiliplayer.model.ADConfigBean

import h.o.n_2

class AdConfigObserver(private val fragment: FeedYzFragment) : n_2<Any?> {
    override fun a(t: Any?) {
        val adConfigData = t as ADConfigBean?
        if (adConfigData?.data != null) {
            fragment.adConfigData = adConfigData
            fragment.adapter!!.applyAdConfig(fragment.adConfigData!!)
            fragment.adapter?.loadAdSettings()
        }
    }
}
