/*
 * Static helpers exposed to Java through @JvmStatic: string building, logcat, device identity and
 * network, file access, layout sizes, count text and analytics. The ad and video event methods all
 * go through track. track turns alternating key and value arguments into one JSONObject, logs it
 * and sends it to SensorsDataAPI.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.util.Log
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.syrerix.videobilibiliplayer.utils.MD5Util
import com.syrerix.videobilibiliplayer.utils.OAIDUtil
import org.json.JSONObject
import java.io.File

/**
 * The app's shared helpers: strings, logging, sizes and counts, the device's files and addresses,
 * and the analytics events (sent through Sensors Analytics, and logged).
 */
object AppUtils {

    private const val TAG = "VideoApp"

    @JvmStatic
    fun newStringBuilder(start: String?): StringBuilder = StringBuilder(start)

    @JvmStatic
    fun appendAll(builder: StringBuilder, vararg parts: String?): String {
        // A null part is appended as the text null.
        parts.forEach { builder.append(it) }
        return builder.toString()
    }

    /** Writes msg to logcat at the given android.util.Log priority. */
    @JvmStatic
    fun log(priority: Int, msg: String?) {
        // A null msg is logged as the text null.
        Log.println(priority, TAG, msg.toString())
    }

    /** The lower-case MD5 of the device's OAID: the device_id the backend knows. */
    @JvmStatic
    fun getDeviceId(context: Context?): String = MD5Util.MD5LowerCase(OAIDUtil.getOaid(context))

    @JvmStatic
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or one with no known capabilities, gives NONE. Any transport other
        // than Wi-Fi, Ethernet included, gives MOBILE.
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
        return if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) "WIFI" else "MOBILE"
    }

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** The file's text, or null when it cannot be read. */
    @JvmStatic
    fun readFile(path: String, charset: String): StringBuilder? =
        try {
            val file = File(path)
            // A missing path or a directory gives null without reading, and a read failure is
            // caught and also gives null.
            if (file.isFile) StringBuilder(file.readText(charset(charset))) else null
        } catch (e: Exception) {
            null
        }

    @JvmStatic
    fun createFile(path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        // Parents are made first. An existing file is left as it is, since createNewFile only
        // creates a missing one.
        file.createNewFile()
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getMacFromWifi(context: Context): String? =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.connectionInfo?.macAddress

    @JvmStatic
    fun getMacFromFile(): String? = readFile("/sys/class/net/wlan0/address", "UTF-8")?.toString()?.trim()

    @JvmStatic
    fun getMacByCommand(): String? = runCommand("cat /sys/class/net/wlan0/address", ":")

    /** The first line the command prints that holds filter, or null. */
    @JvmStatic
    fun runCommand(command: String, filter: String): String? =
        try {
            // useLines closes the reader once the first match is found or the output ends.
            Runtime.getRuntime().exec(command).inputStream.bufferedReader().useLines { lines ->
                lines.firstOrNull { it.contains(filter) }
            }
        } catch (e: Exception) {
            null
        }

    @JvmStatic
    fun formatMac(address: ByteArray?): String? =
        if (address == null || address.isEmpty()) null else address.joinToString(":") { "%02x".format(it) }

    @JvmStatic
    fun circleCrop(builder: RequestBuilder<Drawable>): RequestBuilder<Drawable> =
        builder.apply(RequestOptions.circleCropTransform())

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10.2 dp at density 3 is 30.6 px,
     * which gives 31.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp2px(context, dp) + 0.5f).toInt()

    /** 9999 as it is, 12345 as "1.2w". */
    @JvmStatic
    fun formatCount(count: Int): String =
        if (count < 10000) count.toString() else String.format("%.1fw", count / 10000f)

    /** An ad request for position is under way. */
    @JvmStatic
    fun saveChannel(position: String) {
        track("adRequest", "position", position)
    }

    /** The answer for position's ad request came. */
    @JvmStatic
    fun clearChannel(position: String) {
        track("adResponse", "position", position)
    }

    /** An ad event ("adshow", "adclick", "adrequest") of the ad adId at the slot. */
    @JvmStatic
    fun trackAdEvent(event: String, adId: String?, slot: String) {
        track(event, "adid", adId, "position", slot)
    }

    @JvmStatic
    fun reportVideoEvent(videoId: String?, videoTitle: String?, userId: String?, authorId: String?, authorName: String?, eventType: String) {
        track(eventType, "video_id", videoId, "video_title", videoTitle, "user_id", userId, "author_id", authorId, "author_name", authorName)
    }

    private fun track(event: String, vararg keysAndValues: String?) {
        val properties = JSONObject()
        for (i in keysAndValues.indices step 2) {
            // Arguments come in key, value pairs. An odd count runs past the end at i + 1, a null
            // key fails the !! check, and a null value removes the key from the JSONObject rather
            // than storing it.
            properties.put(keysAndValues[i]!!, keysAndValues[i + 1])
        }
        Log.i(TAG, "track $event $properties")
        SensorsDataAPI.sharedInstance().track(event, properties)
    }
}
