package com.syrerix.videobilibiliplayer.ui.fragment

import android.util.Log
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.CommentItem
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import app.common.base.core.util.AppUtils
import l.e
import l.e0
import l.f
import java.io.IOException

/**
 * Parses a page of comments into the fragment and signals its handler.
 */
class FetchCommentsCallback(
    private val fragment: FeedGx1Fragment
) : f {

    override fun a(call: e, response: e0) {
        val gson = Gson()
        try {
            val model = gson.fromJson(response.g!!.B(), UnEncodeModel::class.java)
            val data = AppUtils.decryptByPublicKey(
                model.data,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyJn4YYj+Ng/xjOPvGrt3MVLZ+xk3yjqBUu5U5tO1xC1Q/Wae8gWpIC3ipS9UVMCNUOKm2GHdQFI1EXaAu0bRQhBb4aE5IdXrT9Xoo4Zeuv/ut9UvKEpjBB7Geiy6OvAoA0ROBRLA9/j9W8jZraWiirXRAxI7ZyqgZSr5lHgJWdwIDAQAB"
            )
            // The decrypted payload becomes the item's data field
            val commentData = gson.fromJson("{data:$data}", CommentItem::class.java)
            // Set before the message is sent, so the handler reads the new page. On failure
            // neither happens.
            fragment.commentItemDataBean = commentData.data
            fragment.handle.sendEmptyMessage(291)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun b(call: e, e: IOException) {
        Log.d("CommentDialog", "onFailure: ")
    }
}
