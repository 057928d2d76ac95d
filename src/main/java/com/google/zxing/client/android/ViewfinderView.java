/*
 * Draws the scanning overlay: a darkened mask around a square framing rectangle centred in the
 * view, its border, a laser line stepping down the square, the decoder's recent result points and
 * an optional status line. onDraw takes the framing rectangle and preview geometry from the
 * CameraManager given to setCameraManager, and draws nothing until both exist. While not paused,
 * each draw moves the laser on and schedules a redraw of the framing area 80 ms later, so the
 * animation keeps itself going; pause ends that loop and restart resumes it. The point list is
 * shared with the decode thread and guarded by synchronizing on the view.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation, the result points and the
 * status text.
 */
public final class ViewfinderView extends View {

  private static final long ANIMATION_DELAY = 80L;
  /**
   * Cap on kept points; past it the list is cut to the newest half.
   */
  private static final int MAX_RESULT_POINTS = 20;
  private static final int POINT_SIZE = 6;
  /**
   * Pixels the laser moves per frame; at 80 ms a frame that is 75 px a second.
   */
  private static final int LASER_STEP = 6;

  private final Paint paint;
  private final int maskColor;
  private final int frameColor;
  private final int laserColor;
  private final int resultPointColor;
  private final int statusTextColor;
  private final float statusTextSize;
  private CameraManager cameraManager;
  private String statusText;
  private boolean paused;
  private int laserOffset;
  private List<ResultPoint> possibleResultPoints;

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    maskColor = getResources().getColor(R.color.viewfinder_mask);
    frameColor = getResources().getColor(R.color.viewfinder_frame);
    laserColor = getResources().getColor(R.color.viewfinder_laser);
    resultPointColor = getResources().getColor(R.color.possible_result_points);
    statusTextColor = getResources().getColor(R.color.status_text);
    statusTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
            getResources().getDisplayMetrics());
    possibleResultPoints = new ArrayList<>(5);
  }

  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  /**
   * Text shown under the scanning area.
   */
  public void setStatusText(String statusText) {
    this.statusText = statusText;
    invalidate();
  }

  /**
   * Stops the laser animation, e.g. while a result is handled or the camera is closed.
   */
  public void pause() {
    // Takes effect at the next draw, which leaves the laser in place and schedules no further
    // frame.
    paused = true;
  }

  /**
   * Starts the laser animation again with no result points left from the last scan.
   */
  public void restart() {
    paused = false;
    synchronized (this) {
      possibleResultPoints.clear();
    }
    // Needed to restart the loop, since no delayed redraw is scheduled while paused.
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (cameraManager == null) {
      return; // not ready yet, early draw before done configuring
    }
    Rect frame = cameraManager.getFramingRect();
    Point previewSize = cameraManager.getPreviewSize();
    if (frame == null || previewSize == null) {
      return;
    }
    int width = getWidth();
    int height = getHeight();
    // The viewfinder covers the preview surface: keep the scanning area centred on it
    frame = new Rect(frame);
    // Recentres on the view: a 450 square in a 1080x1920 view goes to left 315 and top 735.
    frame.offsetTo((width - frame.width()) / 2, (height - frame.height()) / 2);

    // Draw the exterior (i.e. outside the framing rect) darkened
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(maskColor);
    canvas.drawRect(0, 0, width, frame.top, paint);
    // The side strips run from frame.top to frame.bottom + 1, and the right one starts at
    // frame.right + 1, so the mask leaves the rectangle and its right and bottom edge lines clear.
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);

    // The frame border
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    paint.setColor(frameColor);
    canvas.drawRect(frame, paint);

    // The laser line, moving down the frame
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(laserColor);
    int laserY = frame.top + laserOffset;
    // A bar 3 pixels high, from laserY - 1 to laserY + 2, inset from the side borders.
    canvas.drawRect(frame.left + 2, laserY - 1, frame.right - 1, laserY + 2, paint);
    if (!paused) {
      // Wraps to the top: with a frame 450 high the offset runs 0, 6, ... 444, then 450 % 450 = 0;
      // max(1, ...) avoids a modulo by zero on an empty frame.
      laserOffset = (laserOffset + LASER_STEP) % Math.max(1, frame.height());
    }

    // The points found so far, turned from the preview frame to the display and scaled to the
    // framing rect; both are centred squares
    Rect previewFrame = cameraManager.getFramingRectInPreview();
    List<ResultPoint> currentPossible;
    synchronized (this) {
      // Copied under the lock, so drawing does not hold it while the decode thread adds points.
      currentPossible = new ArrayList<>(possibleResultPoints);
    }
    if (previewFrame != null && !currentPossible.isEmpty()) {
      int side = previewFrame.width();
      // Crop pixels to view pixels: a 675 view square over a 450 preview square gives 1.5.
      float scale = (float) frame.width() / side;
      int orientation = cameraManager.getDisplayOrientation();
      paint.setColor(resultPointColor);
      for (ResultPoint point : currentPossible) {
        float x = point.getX();
        float y = point.getY();
        // Turns crop coordinates clockwise by the display orientation within the square of side
        // side; at 90, the point (100, 40) in a 450 crop becomes (410, 100).
        if (orientation == 90) {
          x = side - point.getY();
          y = point.getX();
        } else if (orientation == 180) {
          x = side - point.getX();
          y = side - point.getY();
        } else if (orientation == 270) {
          x = point.getY();
          y = side - point.getX();
        }
        canvas.drawCircle(frame.left + x * scale, frame.top + y * scale, POINT_SIZE, paint);
      }
    }

    if (statusText != null) {
      paint.setColor(statusTextColor);
      paint.setTextSize(statusTextSize);
      paint.setTextAlign(Paint.Align.CENTER);
      // Baseline two text sizes below the frame, centred horizontally.
      canvas.drawText(statusText, width / 2f, frame.bottom + statusTextSize * 2, paint);
    }

    if (!paused) {
      // Request another update at the animation interval, but only repaint the framing rect
      postInvalidateDelayed(ANIMATION_DELAY,
              frame.left - POINT_SIZE,
              frame.top - POINT_SIZE,
              frame.right + POINT_SIZE,
              frame.bottom + POINT_SIZE);
    }
  }

  /**
   * Redraws the viewfinder for a new scan.
   */
  public void drawViewfinder() {
    invalidate();
  }

  /**
   * Called from the decode thread with a point the decoder found on its way.
   */
  public void addPossibleResultPoint(ResultPoint point) {
    synchronized (this) {
      possibleResultPoints.add(point);
      int size = possibleResultPoints.size();
      if (size > MAX_RESULT_POINTS) {
        // trim it
        possibleResultPoints.subList(0, size - MAX_RESULT_POINTS / 2).clear();
      }
    }
  }

}
