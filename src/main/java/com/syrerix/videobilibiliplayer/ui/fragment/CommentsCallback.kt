package com.syrerix.videobilibiliplayer.ui.fragment

import android.util.Log
import app.core.AppUtils
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.CommentItem
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class CommentsCallback(private val fragment: FeedXq1Fragment) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.d("CommentDialog", "onFailure: ")
    }

    override fun onResponse(call: Call, response: Response) {
        val gson = Gson()
        try {
            val unEncodeModel =
                gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            // The payload is decrypted, then wrapped as "data" so Gson fills CommentItem.data.
            val result = AppUtils.decryptByPublicKey(unEncodeModel.data,"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyJn4YYj+Ng/xjOPvGrt3MVLZ+xk3yjqBUu5U5tO1xC1Q/Wae8gWpIC3ipS9UVMCNUOKm2GHdQFI1EXaAu0bRQhBb4aE5IdXrT9Xoo4Zeuv/ut9UvKEpjBB7Geiy6OvAoA0ROBRLA9/j9W8jZraWiirXRAxI7ZyqgZSr5lHgJWdwIDAQAB")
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
