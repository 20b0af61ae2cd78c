/*
 * Handles the reply to FeedGxFragment.fetchComments: the envelope's data is decrypted with
 * RSAUtils, parsed as a CommentItem, and its list is handed to the fragment, whose handler appends
 * it to the comment list on message 291.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.util.Log
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.CommentItem
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import app.util.AppUtils
import okhttp3.Call
import okhttp3.Response
import okhttp3.Callback
import java.io.IOException
import com.syrerix.videobilibiliplayer.utils.RSAUtils

/**
 * Parses a page of comments into the fragment and signals its handler.
 */
class FeedGxFetchCommentsCallback(
    private val fragment: FeedGxFragment
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        val gson = Gson()
        try {
            val model = gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            val data = RSAUtils.decryptByPublicKey(
                model.data,
                RSAUtils.PUBLIC_KEY
            )
            // The decrypted payload becomes the item's data field
            val commentData = gson.fromJson("{data:$data}", CommentItem::class.java)
            // Set before the message is sent, so the handler reads the new page. On failure
            // neither happens.
            fragment.commentItemDataBean = commentData.data
            // 291 is the only what value the fragment's handleMessage acts on.
            fragment.handle.sendEmptyMessage(291)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // Only logs: currentCommentPage, already advanced by FeedGxCommentRefreshListener, stays
        // advanced, and finishLoadMore is not called.
        Log.d("CommentDialog", "onFailure: ")
    }
}
