/*
 * OkHttp callback for FeedYzFragment's ad configuration request. On a response it clears the
 * channel entry for its ad position and parses an UnEncodeModel envelope. With code 201 it hides
 * the ad layout. Otherwise it decrypts the envelope's data with RSAUtils, parses it into
 * fragment.adModel and posts AdConfigShowRunnable to show it. Exceptions are only printed and
 * leave the ad slot as it was.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.app.Activity
import android.util.Log
import android.view.View
import app.util.AppUtils
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import com.syrerix.videobilibiliplayer.utils.RSAUtils

class FeedYzAdConfigCallback(val fragment: FeedYzFragment, private val position: String, val deviceId: String) : Callback {
    /**
     * A network failure is only logged. The ad layout is neither hidden nor shown.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.d("CommentDialog", "onFailure: ")
    }

    /**
     * Runs on an OkHttp worker thread, so every view change is posted to the UI thread.
     */
    override fun onResponse(call: Call, response: Response) {
        // clearChannel runs for every response, before the body is parsed and whatever its status.
        AppUtils.clearChannel(position)
        val gson = Gson()
        try {
            // string() reads and closes the body, so it can be read only once. A null body throws
            // and lands in the catch.
            val encodeModel = gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            // Code 201 hides the ad slot; any other code goes on to decryption.
            if (encodeModel.code == 201) {
                // 返回201时隐藏广告位
                fragment.activity?.runOnUiThread {
                    fragment.binding?.adLayout?.visibility = View.GONE
                }
            } else {
                val decodeString = RSAUtils.decryptByPublicKey(
                    encodeModel.data,
                    RSAUtils.PUBLIC_KEY
                )
                // The decrypted payload is wrapped as the value of data, so it fills
                // ADConfigBean's data field.
                val decodeResult = "{data:$decodeString}"
                // adModel is set before the runnable is posted, and AdConfigShowRunnable receives
                // this callback. requireActivity throws if the fragment is detached, and the catch
                // swallows it.
                fragment.adModel = gson.fromJson(decodeResult, ADConfigBean::class.java)
                fragment.requireActivity().runOnUiThread(AdConfigShowRunnable(this@FeedYzAdConfigCallback))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
