/*
 * Receives each value as an ADConfigBean and stores it on PostFragment's adConfigData field.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import androidx.lifecycle.Observer

import com.syrerix.videobilibiliplayer.model.ADConfigBean

class PostAdConfigObserver<T>(private val postFragment: PostFragment) : Observer<T> {

    override fun onChanged(t: T) {
        postFragment.adConfigData = t as ADConfigBean
    }
}
