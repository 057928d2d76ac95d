/*
 * LinearLayout whose content is clipped to rounded corners by a RoundedCornerHelper. A constructor
 * reads the radius and passes it to the helper, and onLayout passes the size. draw wraps the
 * normal drawing between the helper's two layers and two restores.
 */
package com.zalbevik.qrcodebarcode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalbevik.qrcodebarcode.R;
import com.renrazo.global.util.AppUtil;

public class RoundedLinearLayout extends LinearLayout {

    private int radius;
    private RoundedCornerHelper helper;

    public RoundedLinearLayout(Context context) {
        this(context, null);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Le);
        // The radius comes from le_radius and defaults to 6dp, e.g. 18 px at
        // density 3.
        radius = array.getDimensionPixelSize(R.styleable.Le_le_radius, AppUtil.dpToPx(6.0F));
        array.recycle();

        if (helper == null) {
            helper = new RoundedCornerHelper(this, getContext());
            // Replaces the helper's large default radius with the one read from the attribute.
            helper.setRadius(getRadius());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Le);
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
        // Keeps the helper's layer bounds equal to this view's size; until the first layout they
        // are empty.
        helper.setSize(getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // The helper's layers must be opened before super.draw, so the children paint into the
        // masked layer. Two restores then composite both layers.
        helper.draw(canvas);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
}
