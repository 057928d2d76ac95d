/*
 * Runs on the thread that creates it and drives a scan loop with a background decode thread. The
 * constructor starts that thread and the camera preview, then asks the camera for one frame, which
 * goes to the decode thread as a decode message. The decode thread reports success or failure back
 * here; a failure at once requests the next frame, and a success is passed to the view, which can
 * later send a restart. A local image path is forwarded to the decode thread the same way. The
 * camera manager is shared with the view, and quitSynchronously must run before the camera is
 * closed.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureHandler extends Handler {

    private static final String TAG = "CaptureHandler";

    /**
     * PREVIEW means a frame request is in flight, SUCCESS means none is and a restart may ask for
     * one, and DONE ends the loop.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final CaptureContract.View captureView;
    private final DecodeThread decodeThread;
    private State state;
    private final CameraManager cameraManager;

    /**
     * The camera manager is assigned before restartPreviewAndDecode runs, since that method
     * requests a frame from it.
     */
    CaptureHandler(CaptureContract.View captureView,
                   Collection<BarcodeFormat> decodeFormats,
                   Map<DecodeHintType, ?> baseHints,
                   String characterSet,
                   CameraManager cameraManager) {
        this.captureView = captureView;
        decodeThread = new DecodeThread(captureView, decodeFormats, baseHints, characterSet,
                new ViewfinderResultPointCallback(captureView.getViewfinderView()));
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and
        // request the first frame.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case HandlerConstant.MSG_WHAT_RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case HandlerConstant.MSG_WHAT_DECODE_SUCCESSED:
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = null;
                float scaleFactor = 1.0f;
                String qrcodeImagePath = null;
                if (bundle != null) {
                    // The decode thread sends the barcode image as compressed bytes; it is decoded
                    // as a mutable bitmap so the view can draw on it.
                    byte[] compressedBitmap = bundle
                            .getByteArray("barcode_bitmap");
                    if (compressedBitmap != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length,
                                options);
                    }
                    // The scale factor stays at 1.0 only when the message carries no bundle.
                    scaleFactor = bundle.getFloat("barcode_scaled_factor");
                    qrcodeImagePath = bundle.getString("barcode_qrcode_image_path");
                }

                Result rawResult = (Result) message.obj;
                // 把path赋值于rawResult
                if (!TextUtils.isEmpty(qrcodeImagePath)) {
                    rawResult.putMetadata(ResultMetadataType.OTHER, qrcodeImagePath);
                }

                captureView.handleDecode(rawResult, barcode, scaleFactor);
                break;
            case HandlerConstant.MSG_WHAT_DECODE_FAILED:
                // We're decoding as fast as possible, so when one decode fails, start another.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), HandlerConstant.MSG_WHAT_DECODE);
                if (message.getData().getBoolean("barcode_qrcode_image")) {
                    captureView.handleDecodeImageFailed();
                }
                break;
            case HandlerConstant.MSG_WHAT_DECODE_IMAGE:
                // Leaves the loop in SUCCESS, so a restart message can request the next camera
                // frame after the image is handled.
                state = State.SUCCESS;
                Message.obtain(decodeThread.getHandler(), HandlerConstant.MSG_WHAT_DECODE_IMAGE, message.obj).sendToTarget();
                break;
        }
    }

    /**
     * DONE makes later restart messages do nothing, because restartPreviewAndDecode acts only from
     * SUCCESS. The decode thread is asked to quit and given at most 500 ms, then queued result and
     * image messages are dropped so none reach the view afterward.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), HandlerConstant.MSG_WHAT_QUIT).sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(HandlerConstant.MSG_WHAT_DECODE_SUCCESSED);
        removeMessages(HandlerConstant.MSG_WHAT_DECODE_FAILED);
        removeMessages(HandlerConstant.MSG_WHAT_DECODE_IMAGE);
    }

    /**
     * The state guard keeps at most one frame request in flight: while PREVIEW or DONE, a restart
     * is ignored.
     */
    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), HandlerConstant.MSG_WHAT_DECODE);
            captureView.drawViewfinder();
        }
    }

}
