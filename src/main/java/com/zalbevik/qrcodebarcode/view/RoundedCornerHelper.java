/*
 * Clips a view's drawing to a rounded rectangle using two canvas layers. draw opens a layer,
 * paints an opaque white rounded rect in it, then opens a second layer with SRC_IN. Whatever the
 * view draws into the second layer survives only where the rect is. The owner must call setSize
 * before drawing, since bounds start empty, and must restore the canvas twice after its own
 * drawing.
 */
package com.zalbevik.qrcodebarcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class RoundedCornerHelper {

    private final RectF bounds = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint fillPaint = new Paint();
    /**
     * The default radius is far larger than any view; drawRoundRect scales it to fit the bounds.
     * RoundedLinearLayout and RoundedRelativeLayout both override it.
     */
    private float radius = 10000;
    private Context context;
    private View view;

    public RoundedCornerHelper(View view, Context context) {
        this.view = view;
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps source pixels only where the destination, here the white rounded rect, is
        // opaque; anti-aliasing softens the corner edges.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        // Invalidates the view so the next draw uses the new radius.
        this.radius = radius;
        if (view != null) {
            view.invalidate();
        }
    }

    public void setSize(int width, int height) {
        // Bounds start at 0,0 to match the view's own canvas origin.
        bounds.set(0, 0, width, height);
    }

    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
    }
}
