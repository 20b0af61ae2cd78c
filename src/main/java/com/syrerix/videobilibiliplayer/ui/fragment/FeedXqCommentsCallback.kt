/*
 * Receives a comment-page response on an OkHttp worker thread and parses the outer JSON envelope.
 * It decrypts that envelope's data field with RSAUtils and parses the result into comment records.
 * Views can't be touched from this thread, so the list is stored on the fragment and message code
 * 291 is posted to the fragment's Handler, which appends the page on the handler's thread.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.util.Log
import app.util.AppUtils
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.CommentItem
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import com.syrerix.videobilibiliplayer.utils.RSAUtils

class FeedXqCommentsCallback(private val fragment: FeedXqFragment) : Callback {
    /**
     * A failed request leaves the stored list and the load-more footer as they were; only a debug
     * line is logged.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.d("CommentDialog", "onFailure: ")
    }

    override fun onResponse(call: Call, response: Response) {
        val gson = Gson()
        try {
            val unEncodeModel =
                gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            // The payload is decrypted, then wrapped as "data" so Gson fills CommentItem.data.
            val result = RSAUtils.decryptByPublicKey(unEncodeModel.data,RSAUtils.PUBLIC_KEY)
            val commentsBean = gson.fromJson("{data:$result}", CommentItem::class.java)
            // The field is set before the message is sent, so the handler reads the new list.
            fragment.commentItemDataBean = commentsBean.data
            fragment.handle.sendEmptyMessage(291)
        } catch (e: Exception) {
            // On failure no message is sent and the previous list stays.
            e.printStackTrace()
        }
    }

}
