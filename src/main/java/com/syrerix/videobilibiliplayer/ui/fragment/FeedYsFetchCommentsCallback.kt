/*
 * Turns one comment-page response into a list on the fragment and signals the fragment's handler
 * with message 291. The body's data is decrypted with RSAUtils, wrapped and parsed as a
 * CommentItem. A failure at any step, or a network failure, is only logged, so no message is sent
 * and the handler never appends that page.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.util.Log
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.CommentItem
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.syrerix.videobilibiliplayer.utils.RSAUtils

/**
 * Parses one comment page into the fragment, then hands off to the fragment's handler.
 */
internal class FeedYsFetchCommentsCallback(
    private val fragment: FeedYsFragment
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // The log tag is the same one the ad-config callback uses.
        Log.d("CommentDialog", "onFailure: ")
    }

    override fun onResponse(call: Call, response: Response) {
        val gson = Gson()
        try {
            // Unlike the ad-config callback, no response code is checked before the data is
            // decrypted.
            val encodeModel = gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            val decryptedData = RSAUtils.decryptByPublicKey(
                encodeModel.data,
                RSAUtils.PUBLIC_KEY
            )
            // The same data wrapper is used here so the payload maps onto CommentItem's data
            // property.
            val decodeResult = "{data:$decryptedData}"
            val commentItem = gson.fromJson(decodeResult, CommentItem::class.java)
            // This replaces the fragment's previous comment data rather than appending to it.
            fragment.commentItemDataBean = commentItem.data
            // The what value 291 must match the case in the fragment's handler, which applies the
            // data on its own thread.
            fragment.handle.sendEmptyMessage(291)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
