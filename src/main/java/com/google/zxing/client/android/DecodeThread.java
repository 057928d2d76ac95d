/*
 * Runs a looper thread that owns the DecodeHandler, with the decode hints built once in the
 * constructor from the base hints, formats, character set and point callback. run makes the
 * handler on this thread and then releases the latch, so getHandler, called from another thread,
 * blocks until the thread has started and can take messages.
 */
package com.google.zxing.client.android;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

  private final CaptureContract.View captureView;
  private final Map<DecodeHintType, Object> hints;
  private final CountDownLatch handlerInitLatch;
  private Handler handler;

  /**
   * Formats, hints and character set may be null: with no formats every format zxing reads is tried.
   */
  DecodeThread(CaptureContract.View captureView,
               Collection<BarcodeFormat> decodeFormats,
               Map<DecodeHintType, ?> baseHints,
               String characterSet,
               ResultPointCallback resultPointCallback) {
    this.captureView = captureView;
    handlerInitLatch = new CountDownLatch(1);

    hints = new EnumMap<>(DecodeHintType.class);
    if (baseHints != null) {
      hints.putAll(baseHints);
    }
    if (decodeFormats != null && !decodeFormats.isEmpty()) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    // Put in even when the callback is null.
    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
  }

  /**
   * Waits until run() has made the handler, so it never returns null.
   */
  Handler getHandler() {
    try {
      // Blocks until run has counted the latch down, so the thread must be started before this is
      // called.
      handlerInitLatch.await();
    } catch (InterruptedException ie) {
      // continue?
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(captureView, hints);
    // Counted down before loop, since loop does not return until the looper quits.
    handlerInitLatch.countDown();
    Looper.loop();
  }

}
