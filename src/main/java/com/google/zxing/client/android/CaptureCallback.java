/*
 * Lets a host receive a decoded barcode result with its image, or learn that decoding an image
 * failed.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * 扫描二维码回调类
 */
public interface CaptureCallback {

    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    /**
     * 解码图片失败
     */
    void handleDecodeImageFailed();

}
