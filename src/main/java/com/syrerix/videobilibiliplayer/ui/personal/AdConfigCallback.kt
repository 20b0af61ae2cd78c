/*
 * OkHttp callback for the ad-config request that PersonalPageFragment makes for a given position.
 * It parses the response body as UnEncodeModel. A code of 201 posts AdHideRunnable. Any other code
 * decrypts the data field, stores the parsed ADConfigBean on the fragment and posts
 * AdBindRunnable. A network failure only logs, so the ad views keep their current state.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.util.Log
import app.util.AppUtils
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.syrerix.videobilibiliplayer.utils.RSAUtils

class AdConfigCallback(
    val fragment: PersonalPageFragment,
    private val position: String
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.d("CommentDialog", "onFailure: ")
    }

    override fun onResponse(call: Call, response: Response) {
        // The channel for this position is cleared before parsing, so it is cleared even when the
        // body cannot be parsed.
        AppUtils.clearChannel(position)
        val gson = Gson()
        try {
            val unEncodeModel = gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)

            // Code 201 (no ad) hides the ad views; adModel stays as it was.
            val action = if (unEncodeModel.code == 201) {
                AdHideRunnable(this)
            } else {
                val decryptedData = RSAUtils.decryptByPublicKey(
                    unEncodeModel.data,
                    RSAUtils.PUBLIC_KEY
                )
                // Wrapping the decrypted payload as the data member lets Gson map it onto
                // ADConfigBean's data field. Gson's lenient reader accepts the unquoted key.
                val jsonStr = "{data:$decryptedData}"
                fragment.adModel = gson.fromJson(jsonStr, ADConfigBean::class.java)
                AdBindRunnable(this)
            }

            // The runnables touch views, so they must run on the main thread. requireActivity
            // throws if the fragment is detached, and the catch below absorbs that.
            fragment.requireActivity().runOnUiThread(action)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
