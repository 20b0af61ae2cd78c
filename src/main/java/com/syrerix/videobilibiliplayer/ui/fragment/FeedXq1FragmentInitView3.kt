package com.syrerix.videobilibiliplayer.ui.fragment

import com.syrerix.videobilibiliplayer.model.ADConfigBean

import h.o.n_2

class FeedXq1FragmentInitView3<T>(
    private val fragment: FeedXq1Fragment
) : n_2<T> {
    override fun a(t: T) {
        val adConfigBean = t as ADConfigBean?
        if (adConfigBean?.data != null) {
            fragment.adConfigData = adConfigBean
            fragment.adapter!!.applyAdConfig(adConfigBean)
            fragment.adapter?.loadAdSettings()
        }
    }
}
