/*
 * bitmapToUri writes the image into the app cache and returns a content Uri for it. share then
 * passes that Uri to another app in a send intent, together with a read grant.
 */
package com.zalbevik.qrcodebarcode.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.content.FileProvider
import com.zalbevik.qrcodebarcode.LeApplication
import java.io.File
import java.io.FileOutputStream

/**
 * Shares images through the app's FileProvider (authority "<package>.fileprovider", paths in
 * res/xml/share_paths.xml).
 */
object ShareUtils {

    /**
     * Writes the bitmap as a PNG to cache/share/qrcode.png (replacing the last one) and returns its
     * content Uri.
     */
    fun bitmapToUri(bitmap: Bitmap): Uri {
        val context = LeApplication.getInstance()
        val dir = File(context.cacheDir, "share")
        dir.mkdirs()
        // The name never changes, so each call overwrites the previous image, and a Uri handed out
        // earlier now shows the newest one.
        val file = File(dir, "qrcode.png")
        // use closes the stream even if compress throws; the quality of 100 has no effect because
        // PNG is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }

    /**
     * Starts a send chooser for the uri; the result comes back to the activity under requestCode.
     */
    fun share(activity: Activity, uri: Uri, mimeType: String, requestCode: Int) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = mimeType
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Without this flag the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode)
    }
}
