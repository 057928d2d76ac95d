/*
 * RelativeLayout with the same rounded clipping as RoundedLinearLayout. le_radius, 6dp when unset,
 * goes to a RoundedCornerHelper. onLayout passes the size, and draw runs the normal drawing
 * between the helper's layers.
 */
package com.zalbevik.qrcodebarcode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalbevik.qrcodebarcode.R;
import com.renrazo.global.util.AppUtil;

public class RoundedRelativeLayout extends RelativeLayout {
    private int radius;
    private RoundedCornerHelper helper;

    public RoundedRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Le);
        // Reads le_radius in pixels, falling back to 6dp when the attribute is unset.
        radius = array.getDimensionPixelSize(R.styleable.Le_le_radius, AppUtil.dpToPx(6.0F));
        array.recycle();

        if (helper == null) {
            helper = new RoundedCornerHelper(this, getContext());
            helper.setRadius(getRadius());
        }
    }

    private int getRadius() {
        return radius;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Updates the helper bounds on every layout so the mask follows size changes.
        helper.setSize(getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Opens both helper layers before super.draw; the two restores then composite the masked
        // content onto the rounded base, and that base onto the canvas, in that order.
        helper.draw(canvas);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
}
