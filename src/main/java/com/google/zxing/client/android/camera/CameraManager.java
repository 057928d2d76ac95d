/*
 * Opens the first back-facing camera via Camera.open, points its preview at a SurfaceHolder, picks
 * the preview size whose aspect ratio is nearest the screen's and turns the preview to the display
 * rotation. Calls go openDriver, startPreview, then requestPreviewFrame and focusOnTouch as
 * needed, and stopPreview and closeDriver to end; the previewing flag gates frame requests and the
 * focus loop. Auto focus runs as a loop in which each focus callback schedules the next pass two
 * seconds later on focusHandler. getFramingRect and getFramingRectInPreview give the same centred
 * square, five eighths of the shorter side, in surface and preview coordinates.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera (android.hardware.Camera): opens and configures it, runs the preview, hands single
 * preview frames to a handler, keeps auto focus going and switches the torch.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

  private static final String TAG = "CameraManager";

  /**
   * Side of the square scanning area, as a share of the shorter side of the surface or preview.
   */
  private static final float FRAMING_SHARE = 5f / 8f;
  private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

  private final Context context;
  /**
   * Bound to the looper of the thread that builds the manager; the focus loop runs there.
   */
  private final Handler focusHandler = new Handler();
  private Camera camera;
  private SurfaceHolder surfaceHolder;
  private Point previewSize;
  private boolean previewing;
  private boolean surfaceCreated;
  private boolean autoFocus;
  /**
   * Set by openDriver; ViewfinderView turns the result points by this.
   */
  private int displayOrientation;

  private Handler previewHandler;
  private int previewMessage;

  /**
   * Hands one preview frame (NV21 data with the preview size as arg1/arg2) to the handler that asked.
   */
  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera theCamera) {
      // Read once, since other threads may reset the field while this runs.
      Handler thePreviewHandler = previewHandler;
      if (previewSize != null && thePreviewHandler != null) {
        Message message = thePreviewHandler.obtainMessage(previewMessage, previewSize.x,
                previewSize.y, data);
        message.sendToTarget();
        // Clearing it makes each request yield one frame; another frame needs another
        // requestPreviewFrame.
        previewHandler = null;
      } else {
        Log.d(TAG, "Got preview callback, but no handler or resolution available");
      }
    }
  };

  private final Runnable focusRunnable = new Runnable() {
    @Override
    public void run() {
      // Skipped once the preview stops or auto focus is off; the loop then ends, as no callback
      // reschedules it.
      if (camera != null && previewing && autoFocus) {
        try {
          camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException re) {
          Log.w(TAG, "Unexpected exception while focusing", re);
        }
      }
    }
  };

  private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
    @Override
    public void onAutoFocus(boolean success, Camera theCamera) {
      // Reschedules whether or not focus succeeded, so focusing repeats every 2000 ms while
      // previewing.
      focusHandler.postDelayed(focusRunnable, AUTO_FOCUS_INTERVAL_MS);
    }
  };

  public CameraManager(Context context) {
    this.context = context;
  }

  /**
   * Opens the camera driver, shows its preview on the holder's surface and sets its parameters.
   */
  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    Camera theCamera = camera;
    if (theCamera == null) {
      // Null when the device has no back-facing camera, which becomes an IOException.
      theCamera = Camera.open();
      if (theCamera == null) {
        throw new IOException("Camera.open() failed to return object from driver");
      }
      camera = theCamera;
    }
    surfaceHolder = holder;
    theCamera.setPreviewDisplay(holder);
    // Computed again on each open, so a display rotated since the last open is picked up.
    displayOrientation = displayOrientation();
    theCamera.setDisplayOrientation(displayOrientation);

    Camera.Parameters parameters = theCamera.getParameters();
    Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
    if (size != null) {
      parameters.setPreviewSize(size.width, size.height);
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Auto focus needs the preference (on by default) and FOCUS_MODE_AUTO among the supported
    // modes; otherwise the focus loop does nothing.
    autoFocus = prefs.getBoolean("preferences_auto_focus", true)
            && parameters.getSupportedFocusModes() != null
            && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
    if (autoFocus) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }
    theCamera.setParameters(parameters);

    // Read back after setParameters, so previewSize is the size the camera really uses, its
    // default when bestPreviewSize found none.
    Camera.Size actual = theCamera.getParameters().getPreviewSize();
    previewSize = new Point(actual.width, actual.height);
  }

  public synchronized boolean isOpen() {
    return camera != null;
  }

  /**
   * Closes the camera driver if still in use.
   */
  public synchronized void closeDriver() {
    if (camera != null) {
      // The preview is stopped, cancelling focus, before the camera is released.
      stopPreview();
      camera.release();
      camera = null;
    }
  }

  /**
   * Asks the camera hardware to begin drawing preview frames to the screen.
   */
  public synchronized void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
      // Starts the focus loop; stopPreview removes any pending pass.
      focusHandler.post(focusRunnable);
    }
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public synchronized void stopPreview() {
    // Removed before the check, so a queued focus pass is dropped even when not previewing.
    focusHandler.removeCallbacks(focusRunnable);
    if (camera != null && previewing) {
      if (autoFocus) {
        camera.cancelAutoFocus();
      }
      camera.stopPreview();
      // Drops any pending frame request, so a frame arriving after the stop is only logged.
      previewHandler = null;
      previewing = false;
    }
  }

  /**
   * One focus pass for a tap on the preview, when touch to focus is on. A pending pass of the
   * continuous auto focus is replaced by this one, which carries the loop on.
   */
  public synchronized void focusOnTouch() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    if (camera != null && previewing && prefs.getBoolean("preferences_touch_focus", true)) {
      // Drops the queued loop pass; the callback of this focus schedules the next, so only one
      // pass stays pending.
      focusHandler.removeCallbacks(focusRunnable);
      camera.autoFocus(autoFocusCallback);
    }
  }

  public synchronized void setSurfaceCreated(boolean surfaceCreated) {
    this.surfaceCreated = surfaceCreated;
  }

  /**
   * A single preview frame will be returned to the handler supplied, as a message with the given
   * what, the preview width and height as arg1 and arg2 and the frame bytes as obj.
   */
  public synchronized void requestPreviewFrame(Handler handler, int message) {
    // Ignored unless previewing, so no frame and no message reach the caller.
    if (camera != null && previewing) {
      previewHandler = handler;
      previewMessage = message;
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  /**
   * Turns the torch on or off, where the camera has a flash.
   */
  public synchronized void setTorch(boolean newSetting) {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    List<String> flashModes = parameters.getSupportedFlashModes();
    if (flashModes == null) {
      return;
    }
    String mode;
    if (newSetting) {
      // Prefers torch mode, with FLASH_MODE_ON as the fallback, which is only applied if listed.
      mode = flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
              ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
    } else {
      mode = Camera.Parameters.FLASH_MODE_OFF;
    }
    // Parameters are written only when the mode is supported and differs from the current one, so
    // repeated calls with the same setting leave the camera alone.
    if (flashModes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
      parameters.setFlashMode(mode);
      camera.setParameters(parameters);
    }
  }

  /**
   * Preview frame size in the camera's own (landscape) orientation, or null before openDriver.
   */
  public synchronized Point getPreviewSize() {
    return previewSize;
  }

  /**
   * Degrees, clockwise, the preview is turned to stand upright on the display.
   */
  public synchronized int getDisplayOrientation() {
    return displayOrientation;
  }

  /**
   * The square scanning area shown by the viewfinder, in the coordinates of the preview surface,
   * centred on it. Null while no surface has been created.
   */
  public synchronized Rect getFramingRect() {
    if (!surfaceCreated || surfaceHolder == null) {
      return null;
    }
    Rect surface = surfaceHolder.getSurfaceFrame();
    // Before the surface has a size, the display size stands in for it.
    if (surface == null || surface.isEmpty()) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      return centeredSquare(metrics.widthPixels, metrics.heightPixels);
    }
    return centeredSquare(surface.width(), surface.height());
  }

  /**
   * The same scanning area in preview frame coordinates: a centred square keeps its place when the
   * frame is turned to the display, so it is the same share of the preview's shorter side.
   */
  public synchronized Rect getFramingRectInPreview() {
    if (previewSize == null) {
      return null;
    }
    return centeredSquare(previewSize.x, previewSize.y);
  }

  private static Rect centeredSquare(int width, int height) {
    // A 1080 by 1920 surface gives side 675 (1080 * 5/8), left 202 and top 622.
    int side = (int) (Math.min(width, height) * FRAMING_SHARE);
    int left = (width - side) / 2;
    int top = (height - side) / 2;
    return new Rect(left, top, left + side, top + side);
  }

  /**
   * The supported size whose aspect ratio is nearest the screen's (both taken landscape), the
   * larger one on a tie.
   */
  private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
    if (sizes == null || sizes.isEmpty()) {
      return null;
    }
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Long side over short side, so portrait and landscape compare alike; max(1, ...) avoids
    // dividing by zero.
    float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
            / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
    Camera.Size best = null;
    float bestDistance = Float.MAX_VALUE;
    for (Camera.Size size : sizes) {
      float ratio = (float) Math.max(size.width, size.height)
              / Math.max(1, Math.min(size.width, size.height));
      float distance = Math.abs(ratio - screenRatio);
      // Within 0.01 of the best distance counts as a tie, settled by pixel count: on a 1920x1080
      // screen (1.778), 1280x720 and 1920x1080 both match exactly and 1920x1080 wins.
      if (best == null || distance < bestDistance - 0.01f
              || (Math.abs(distance - bestDistance) <= 0.01f
              && size.width * size.height > best.width * best.height)) {
        best = size;
        // min keeps the best distance from growing when a tie with a slightly larger distance wins
        // on size.
        bestDistance = Math.min(distance, bestDistance);
      }
    }
    return best;
  }

  /**
   * Degrees the preview must turn to stand upright on the display, from the back camera's mounting.
   */
  private int displayOrientation() {
    if (Camera.getNumberOfCameras() == 0) {
      return 0;
    }
    Camera.CameraInfo info = new Camera.CameraInfo();
    // Takes the mounting of camera 0.
    Camera.getCameraInfo(0, info);
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int degrees = 0;
    switch (windowManager.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        break;
    }
    // A sensor mounted at 90 gives 90 at rotation 0 and 0 at rotation 90; adding 360 keeps the
    // value non-negative before the modulo.
    return (info.orientation - degrees + 360) % 360;
  }
}
