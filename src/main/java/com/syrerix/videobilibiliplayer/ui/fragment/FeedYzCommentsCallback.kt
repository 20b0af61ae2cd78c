/*
 * Handles the HTTP reply to a comment-page request. The body is parsed as an encoded wrapper, and
 * its data field is decrypted with RSAUtils and the public key. The plain result is then parsed
 * into a CommentItem, whose list is handed to the fragment for its handler to show.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.util.Log
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.CommentItem
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import app.util.AppUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import com.syrerix.videobilibiliplayer.utils.RSAUtils

class FeedYzCommentsCallback(private val fragment: FeedYzFragment) : Callback {
    /**
     * A failed request is only logged; the page counter and the load-more footer are left as they
     * are.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.d("CommentDialog", "onFailure: ")
    }

    /**
     * Runs on an OkHttp worker thread, so the result reaches the UI through fragment.handle
     * instead of touching views here.
     */
    override fun onResponse(call: Call, response: Response) {
        val gson = Gson()
        try {
            val encodeString = response.body!!.string()
            Log.e("!111111111111111", encodeString)
            val encodeModel = gson.fromJson(
                encodeString, UnEncodeModel::class.java
            )
            val decodeString = RSAUtils.decryptByPublicKey(
                    encodeModel.data,
                    RSAUtils.PUBLIC_KEY
            )
            // Wrapped as {data:...} so that CommentItem's data field receives the decrypted
            // payload.
            val decodeResult = "{data:$decodeString}"
            val commentItem = gson.fromJson(decodeResult, CommentItem::class.java)
            // Stored before the message is sent, so the handler reads the new data.
            fragment.commentItemDataBean = commentItem.data
            fragment.handle.sendEmptyMessage(0x123)
        } catch (e: Exception) {
            // Any step that throws, such as an empty body, bad JSON or a failed decryption, lands
            // here, so nothing is stored and no message is sent.
            e.printStackTrace()
        }
    }
}
