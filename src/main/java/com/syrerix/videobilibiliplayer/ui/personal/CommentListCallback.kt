/*
 * Network callback for a personal page's comment paging. A reply is decoded, decrypted and parsed
 * into comments that are stored on the fragment. A failure at any step rolls the page number back
 * on the main thread.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.util.Log
import app.util.AppUtils
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.CommentItem
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.syrerix.videobilibiliplayer.utils.RSAUtils

class CommentListCallback(private val fragment: PersonalPageFragment) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.d("CommentDialog", "onFailure: ")
        // A failed page is asked again on the next load-more, and the footer stops.
        fragment.handle.post {
            // Posted to the handler because OkHttp calls this off the main thread and the footer
            // is a view; for example, a failed request for page 3 sets the counter back to 2.
            fragment.currentCommentPage--
            fragment.binding?.commentRefreshLayout?.finishLoadMore(false)
        }
    }

    /**
     * Runs on OkHttp's thread. The result is stored on the fragment and message 291 asks its
     * handler to update the UI.
     */
    override fun onResponse(call: Call, response: Response) {
        val gson = Gson()
        try {
            val unEncodeModel = gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            val decryptedData = RSAUtils.decryptByPublicKey(
                unEncodeModel.data,
                RSAUtils.PUBLIC_KEY
            )
            // The decrypted payload is wrapped as the data field so it parses into CommentItem.
            val jsonModel = gson.fromJson("{data:$decryptedData}", CommentItem::class.java)
            fragment.commentItemDataBean = jsonModel.data
            fragment.handle.sendEmptyMessage(291)
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse or decryption errors take the same path as a network failure, so the page is
            // rolled back either way.
            onFailure(call, IOException(e))
        }
    }
}
