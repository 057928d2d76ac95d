/*
 * Supplies an image view for an ad loading indicator. Each of the three constructors passes its
 * arguments to the compat image view and then creates a handler on the main looper.
 */
package com.renrazo.ad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AdLoadingView extends AppCompatImageView {

    /**
     * Bound to the main looper whichever thread builds the view, so anything posted through it
     * runs on the UI thread.
     */
    private Handler handler;

    public AdLoadingView(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public AdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
    }

    public AdLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper());
    }

}
