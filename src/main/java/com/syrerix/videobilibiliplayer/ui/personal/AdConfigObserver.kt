/*
 * Passes every emitted ad configuration straight to the fragment's setAdConfigData, unchanged and
 * unfiltered.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import androidx.lifecycle.Observer
import com.syrerix.videobilibiliplayer.model.ADConfigBean

class AdConfigObserver(private val fragment: SupportFragment) : Observer<ADConfigBean> {

    override fun onChanged(data: ADConfigBean) {
            fragment.setAdConfigData(data)
    }
}
