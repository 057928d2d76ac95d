/*
 * Decodes barcodes on the decode thread's looper. Preview frames are cropped to the camera's
 * framing rectangle, picked image files are sampled down and read as RGB, and both go through one
 * shared MultiFormatReader. Each outcome is posted back to the capture view's handler as success,
 * with the Result and a bundle, or as failure; if that handler is null the outcome is dropped. A
 * quit message stops the looper and makes the handler ignore anything after it. The reader keeps
 * state between calls and is reset after each attempt.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.android.camera.CameraManager;
import com.renrazo.global.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Runs on the decode thread: decodes preview frames (MSG_WHAT_DECODE) and picked image files
 * (MSG_WHAT_DECODE_IMAGE), and answers the capture view's handler with the outcome.
 */
final class DecodeHandler extends Handler {

  private static final String TAG = DecodeHandler.class.getSimpleName();

  /**
   * Longest side a picked image is sampled down to before decoding.
   */
  private static final int MAX_IMAGE_SIDE = 1024;

  private final CaptureContract.View captureView;
  private final MultiFormatReader multiFormatReader;
  /**
   * Once false, every further message is ignored.
   */
  private boolean running = true;

  DecodeHandler(CaptureContract.View captureView, Map<DecodeHintType, Object> hints) {
    multiFormatReader = new MultiFormatReader();
    multiFormatReader.setHints(hints);
    this.captureView = captureView;
  }

  @Override
  public void handleMessage(Message message) {
    if (!running) {
      return;
    }
    switch (message.what) {
      case HandlerConstant.MSG_WHAT_DECODE:
        // Frame bytes arrive as obj, with width and height in arg1 and arg2, as
        // CameraManager.requestPreviewFrame sends them.
        decode((byte[]) message.obj, message.arg1, message.arg2);
        break;
      case HandlerConstant.MSG_WHAT_DECODE_IMAGE:
        decodeImage((String) message.obj);
        break;
      case HandlerConstant.MSG_WHAT_QUIT:
        running = false;
        // Stops this thread's looper, which lets DecodeThread.run return.
        Looper.myLooper().quit();
        break;
    }
  }

  /**
   * Decode the data within the viewfinder rectangle of a preview frame.
   *
   * @param data   The YUV preview frame.
   * @param width  The width of the preview frame.
   * @param height The height of the preview frame.
   */
  private void decode(byte[] data, int width, int height) {
    Result rawResult = null;
    // Null when there is no framing rectangle or it does not fit the frame; that counts as a
    // failed decode.
    PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);
    if (source != null) {
      rawResult = decodeSource(source);
    }

    Handler handler = captureView.getHandler();
    if (rawResult != null) {
      if (handler != null) {
        Message message = Message.obtain(handler, HandlerConstant.MSG_WHAT_DECODE_SUCCESSED, rawResult);
        Bundle bundle = new Bundle();
        // Preview successes carry a JPEG thumbnail of the cropped area and its scale, filled in by
        // bundleThumbnail.
        bundleThumbnail(source, bundle);
        message.setData(bundle);
        message.sendToTarget();
      }
    } else {
      if (handler != null) {
        // A failed frame is reported with no data, unlike the image path below.
        Message.obtain(handler, HandlerConstant.MSG_WHAT_DECODE_FAILED).sendToTarget();
      }
    }
  }

  /**
   * Decode the image file at path; a failure is marked as coming from a picked image.
   */
  private void decodeImage(String path) {
    Result rawResult = null;
    Bitmap bitmap = loadImage(path);
    if (bitmap != null) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      // The pixels are copied out first, so the bitmap can be recycled before the slower decode.
      bitmap.recycle();
      rawResult = decodeSource(new RGBLuminanceSource(width, height, pixels));
    }

    Handler handler = captureView.getHandler();
    if (handler == null) {
      return;
    }
    Bundle bundle = new Bundle();
    if (rawResult != null) {
      Message message = Message.obtain(handler, HandlerConstant.MSG_WHAT_DECODE_SUCCESSED, rawResult);
      // Success from an image carries the file path instead of a thumbnail.
      bundle.putString("barcode_qrcode_image_path", path);
      message.setData(bundle);
      message.sendToTarget();
    } else {
      Message message = Message.obtain(handler, HandlerConstant.MSG_WHAT_DECODE_FAILED);
      // This flag lets the receiver tell a failed image from a failed preview frame.
      bundle.putBoolean("barcode_qrcode_image", true);
      message.setData(bundle);
      message.sendToTarget();
    }
  }

  private Result decodeSource(LuminanceSource source) {
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
    try {
      return multiFormatReader.decodeWithState(bitmap);
    } catch (ReaderException re) {
      // continue
      return null;
    } finally {
      // Runs on success and failure alike, so state from one attempt never carries into the next.
      multiFormatReader.reset();
    }
  }

  /**
   * The part of the frame inside the framing rectangle; null while the camera has no framing
   * rectangle for the preview.
   */
  private PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    CameraManager cameraManager = captureView.getCameraManager();
    Rect rect = cameraManager == null ? null : cameraManager.getFramingRectInPreview();
    // The crop must lie inside the frame: with a 1280x720 preview the square is 450 wide (720 *
    // 5/8) at left 415 and top 135, giving right 865 and bottom 585, both in range.
    if (rect == null || data == null || rect.right > width || rect.bottom > height) {
      return null;
    }
    // The final false means the crop is not mirrored horizontally.
    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
            rect.width(), rect.height(), false);
  }

  private static Bitmap loadImage(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // This first pass only reads the image bounds into options, so the sample size can be chosen
    // without loading pixels.
    BitmapFactory.decodeFile(path, options);
    options.inJustDecodeBounds = false;
    options.inSampleSize = BitmapUtil.calculateInSampleSize(options, MAX_IMAGE_SIDE, MAX_IMAGE_SIDE);
    // Null if the file is missing or is not an image BitmapFactory can read; decodeImage then
    // reports a failure.
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap == null) {
      Log.w(TAG, "Could not read image " + path);
    }
    return bitmap;
  }

  private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
    int[] pixels = source.renderThumbnail();
    int width = source.getThumbnailWidth();
    int height = source.getThumbnailHeight();
    Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
    bundle.putByteArray("barcode_bitmap", out.toByteArray());
    // Ratio of thumbnail width to crop width; renderThumbnail halves each side, so a 450 wide crop
    // gives a 225 wide thumbnail and 0.5.
    bundle.putFloat("barcode_scaled_factor", (float) width / source.getWidth());
  }

}
