/*
 * Image view clipped to a rounded rectangle with four corner radii. onLayout records the size and
 * drops the cached path. onDraw rebuilds the path if needed, clips the canvas to it and then lets
 * the image draw inside the clip.
 */
package com.zalbevik.qrcodebarcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.renrazo.global.util.AppUtil;

public class RoundedImageView extends AppCompatImageView {

    private Path clipPath;
    /**
     * The radii are chained, so all four corners share the 5dp value.
     */
    private float radiusTopLeft = AppUtil.dpToPx(5.0F);
    private float radiusTopRight = radiusTopLeft;
    private float radiusBottomRight = radiusTopRight;
    private float radiusBottomLeft = radiusBottomRight;
    private int width;
    private int height;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updatePath();
        // Clipping happens before super.onDraw, so the image itself is drawn inside the rounded
        // shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    private void updatePath() {
        // The path is built on the first draw after a layout, from the size recorded then.
        if (clipPath == null) {
            clipPath = new Path();
            // The array lists an x and y radius for each corner, clockwise from the top left; for
            // example, a 200 by 100 view gets the rect 0,0 to 200,100 with every corner rounded by
            // the same radius.
            clipPath.addRoundRect(
                    new RectF(0, 0, width, height), new float[]{
                            radiusTopLeft, radiusTopLeft,
                            radiusTopRight, radiusTopRight,
                            radiusBottomRight, radiusBottomRight,
                            radiusBottomLeft, radiusBottomLeft},
                    Path.Direction.CW);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Records the size that updatePath uses. Layout runs before the draw, so the path gets the
        // laid-out size.
        width = getWidth();
        height = getHeight();
        // Clearing the path forces a rebuild at the new size on the next draw.
        clipPath = null;
    }
}
