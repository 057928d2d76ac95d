/*
 * Pairs the scan screen's view, which the capture handler calls to redraw the viewfinder, report
 * results or image-decode failures, reach the camera and schedule preview restarts, with a
 * presenter that adds nothing to the base one.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.renrazo.mvp.BaseView;

public interface CaptureContract {

  interface View extends BaseView {

    void drawViewfinder();

    void handleDecodeImageFailed();

    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    ViewfinderView getViewfinderView();

    Handler getHandler();

    /**
     * Schedules a restart of preview and decoding after the given delay in milliseconds.
     */
    void restartPreviewAfterDelay(long delayMS);

    CameraManager getCameraManager();

    Activity getCaptureActivity();

    void setTorch(boolean targetStatus);
  }

  interface Presenter extends com.renrazo.mvp.Presenter<View> {

  }
}
