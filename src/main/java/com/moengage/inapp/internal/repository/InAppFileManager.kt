/*
 * Fetches a campaign's image, GIF or video by URL and caches the bytes on disk, so each URL is
 * downloaded once per campaign. Every getter goes through getFile, which stores the file under
 * moe_inapp/<instanceId>/<campaignId> and downloads only when the file is missing. It returns null
 * when the download yields nothing or anything throws, and it logs the error in the second case.
 */
package com.moengage.inapp.internal.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.remote.MarketingServer
import java.io.File
import java.security.MessageDigest

/**
 * Downloads a campaign's media once and keeps it under files/moe_inapp/<instance>/<campaign>/.
 */
class InAppFileManager(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_InAppFileManager"

    fun getImageFromUrl(url: String, campaignId: String): Bitmap? =
        getFile(url, campaignId)?.let { BitmapFactory.decodeFile(it.absolutePath) }

    fun getGifFromUrl(url: String, campaignId: String): File? = getFile(url, campaignId)

    fun getVideoFromUrl(url: String, campaignId: String): Uri? = getFile(url, campaignId)?.let { Uri.fromFile(it) }

    private fun getFile(url: String, campaignId: String): File? {
        return try {
            // The 16-byte MD5 digest becomes 32 lowercase hex characters, so any URL maps to a
            // fixed-length name with no slashes or other URL characters.
            val name = MessageDigest.getInstance("MD5").digest(url.toByteArray())
                .joinToString("") { "%02x".format(it) }
            val file = File(context.filesDir, "moe_inapp/${sdkInstance.instanceMeta.instanceId}/$campaignId/$name")
            if (!file.exists()) {
                // A null download returns before any directory or file is created, so a later call
                // tries again.
                val bytes = MarketingServer.getMedia(url) ?: return null
                file.parentFile!!.mkdirs()
                file.writeBytes(bytes)
            }
            file
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag getFile() : $url" }
            null
        }
    }
}
