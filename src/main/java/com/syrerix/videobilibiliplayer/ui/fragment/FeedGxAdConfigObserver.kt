/*
 * Keeps FeedGxFragment's ad config in step with the view model's adConfigLiveData: each non-empty
 * config is stored on the fragment and applied to its feed adapter, which then reloads its ad
 * settings.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import androidx.lifecycle.Observer
import com.syrerix.videobilibiliplayer.model.ADConfigBean

/**
 * 监听广告配置数据。
 * fragment 保存本地，配置给 adapter
 */
class FeedGxAdConfigObserver(val fragment:FeedGxFragment) : Observer<ADConfigBean?> {
    override fun onChanged(it: ADConfigBean?) {
        // Configs without data are ignored, so the previously stored adConfigData stays in effect.
        if(it != null && it.data!=null){
            fragment.adConfigData = it
            fragment.adapter!!.applyAdConfig(it)
            fragment.adapter?.loadAdSettings()
        }
    }
}
