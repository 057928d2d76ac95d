/*
 * Extension helpers for toasts, string checks and bitmaps. Saving a bitmap inserts it into the
 * media store, reads back the stored file's path and broadcasts a scan of that file. The bitmap
 * helpers draw with a Canvas: onto the receiver itself for the border, or onto a new padded white
 * bitmap for the watermark.
 */
package com.zalbevik.qrcodebarcode.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.text.TextPaint
import android.text.TextUtils
import com.zalbevik.qrcodebarcode.LeApplication
import com.renrazo.util.UnitConverter
import com.renrazo.global.util.ToastUtil
import java.io.File

fun Activity.showToast(message: String) {
    ToastUtil.showToast(this, message)
}

fun Fragment.showToast(message: String) {
    ToastUtil.showToast(context, message)
}

/**
 * Returns null when the media store insert gives no path. Otherwise it returns the inserted
 * image's content URI, after broadcasting a scan of the file that getRealPathFromUri resolves.
 */
fun Bitmap.saveImageToGallery(context: Context): Uri? {
    val imgPath: String = MediaStore.Images.Media.insertImage(context.contentResolver, this, "qrcode", "qrcode") ?: return null
    val uri = Uri.parse(imgPath)
    val realFilePath = getRealPathFromUri(uri, context)
    val file = File(realFilePath)
    // From KitKat on, a scan of just this file is requested; older releases get a media-mounted
    // broadcast whose data is set to the file URI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanIntent.data = Uri.fromFile(file)
        context.sendBroadcast(scanIntent)
    } else {
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())).apply { data = Uri.fromFile(file) })
    }
    return Uri.parse(imgPath)
}

/**
 * Reads the file path from the DATA column of the first row that the query returns.
 */
private fun getRealPathFromUri(uri: Uri, context: Context): String {
    val proj = arrayOf(MediaStore.Images.Media.DATA)
    val cursor = context.contentResolver.query(uri, proj, null, null, null)
    val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
    cursor.moveToFirst()
    val realPath = cursor.getString(column_index)
    cursor.close()
    return realPath
}

fun String.isEmail(): Boolean = !TextUtils.isEmpty(this)
        && matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$".toRegex())

fun String.isHttpUrl(): Boolean = startsWith("http://") || startsWith("https://")

/**
 * Accepts digits and '-' in any position, so "1-2" returns true, and so does an empty string
 * because the loop never runs.
 */
fun String.isNumeric(): Boolean {
    for (c in this) {
        if (!Character.isDigit(c) && !c.equals('-'))
            return false
    }
    return true
}

/**
 * Draws onto this bitmap in place, so it must be mutable. The stroke is centred on the edge, so
 * only about half of lineWidth falls inside the bitmap.
 */
fun Bitmap.drawBorder(lineWidth: Float, lineColor: Int) {
    val canvas = Canvas(this)
    val paint = Paint()
    paint.isAntiAlias = true
    paint.color = lineColor
    paint.strokeWidth = lineWidth
    paint.style = Paint.Style.STROKE
    canvas.drawRect(Rect(0, 0, width, height), paint)
}

/**
 * Leaves the receiver unchanged and returns a new bitmap: the source sits at (padding, padding),
 * with a band below it that holds the scaled watermark and the text.
 */
fun Bitmap.addWatermark(watermark: Bitmap, watermarkSize: Int, text: String, padding: Float): Bitmap {
    val srcHeight: Float = height.toFloat()
    val watermarkScaleBmp: Bitmap = Bitmap.createScaledBitmap(watermark, watermarkSize, watermarkSize, false)


    // For a 200×200 source with watermarkSize 40 and padding 10, the result is 220 wide and
    // 200+40+30=270 high.
    val newBmp = Bitmap.createBitmap(width + padding.toInt() * 2, height + watermarkSize + padding.toInt() * 3, config)
    val canvas = Canvas(newBmp)
    canvas.drawColor(Color.WHITE)

    val paint = Paint()
    paint.isAntiAlias = true

    canvas.drawBitmap(this, Rect(0, 0, width, height), Rect(padding.toInt(), padding.toInt(), width + padding.toInt(), height + padding.toInt()), paint)
    canvas.drawBitmap(watermarkScaleBmp, padding, srcHeight + padding * 2, paint)
    watermarkScaleBmp.recycle()

    val textPaint = TextPaint()
    textPaint.isAntiAlias = true
    textPaint.color = Color.parseColor("#333333")
    textPaint.textSize = UnitConverter.spToPx(LeApplication.context(), 14.toFloat())

    val textBounds = Rect()
    textPaint.getTextBounds(text, 0, text.length, textBounds)
    // text sits right of the watermark, vertically centred on it
    val gap : Float = padding * 2
    // In the same example, the text starts at x=60 and its baseline is 240 plus half the text
    // height; both halvings use integer division.
    canvas.drawText(text, gap + watermarkSize, srcHeight + padding * 2 + watermarkSize/2 + textBounds.height()/2, textPaint)


    return newBmp
}
