/*
 * Shows a full-width modal dialog with a spinning loading image, and the dialog closes itself
 * after a timeout. show() and dismiss() each do nothing when the context is null or is a finishing
 * or destroyed activity, and each logs window exceptions instead of throwing them. A successful
 * show starts the rotation and posts timeoutRunnable on the main thread. dismiss cancels both, so
 * the timer and the animator live only from one show to the next dismiss.
 */
package com.renrazo.ad.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.thread.main.MainThread;
import com.zalbevik.qrcodebarcode.R;
import com.renrazo.global.util.AppUtil;
import com.renrazo.global.util.Logger;

public class LoadInterstitialDialog extends Dialog {

    /**
     * Delay before an open dialog closes itself, so 15 000 is 15 seconds. startTimeout reads it
     * when show() runs, so setTimeoutMillis must be called before show to affect that showing.
     */
    private long timeoutMillis = 15_000;

    private Context context;
    private ImageView loadingView;

    private ValueAnimator rotateAnimator;

    /**
     * Checks isShowing because the posted task can run after the window has already gone, and a
     * closed dialog is left alone.
     */
    private Runnable timeoutRunnable = () -> {
        if (isShowing()) {
            dismissOnTimeout();
        }
    };

    public LoadInterstitialDialog(Context context) {
        super(context, R.style.LoadInterstitialDialogStyle);
        this.context = context;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_load_interstitial);

        // Stretches the root layout to the full physical screen width, including any system-bar
        // area, because getScreenWidth uses the display's real size.
        findViewById(R.id.rl_dialog).getLayoutParams().width = AppUtil.getScreenWidth();

        loadingView = findViewById(R.id.iv_loading);
    }

    @Override
    public void show() {
        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity)context).isFinishing()) {
                return;
            }
            if (((Activity)context).isDestroyed()) {
                return;
            }
        }
        try {
            super.show();
        } catch (Exception e) {
            Logger.logException("LoadInterstitialDialog", e);
            return;
        }
        // Reached only when super.show() did not throw, so a failed show leaves no animator or
        // timer running.
        startRotateAnimation();
        startTimeout();
    }

    @Override
    public void dismiss() {
        // The animation and the timeout stop even when the activity is already going away.
        stopRotateAnimation();

        // A dialog dismissed early is then not touched again by the pending timeout.
        MainThread.removeCallbacks(timeoutRunnable);

        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity)context).isFinishing()) {
                return;
            }
            if (((Activity)context).isDestroyed()) {
                return;
            }
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.logException("LoadInterstitialDialog", e);
        }
    }

    private void startTimeout() {
        MainThread.postDelayed(timeoutRunnable, timeoutMillis);
    }

    private void dismissOnTimeout() {
        stopRotateAnimation();
        dismiss();
    }

    private void startRotateAnimation() {
        if (rotateAnimator == null) {
            // Animates the integers 0 to 12. Each value times 30 gives the rotation, so the image
            // ticks in 30-degree steps like a spinner instead of turning smoothly. Over 500 ms
            // each step lasts about 42 ms.
            rotateAnimator = ValueAnimator.ofInt(0, 360 / 30);
        }

        rotateAnimator.setDuration(500);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // For example, value 3 sets a rotation of 90 degrees.
        rotateAnimator.addUpdateListener(animation -> {
            int count = (Integer) animation.getAnimatedValue();
            loadingView.setRotation(count * 30);
        });
        rotateAnimator.start();
    }

    private void stopRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Cleared so that the next show builds a fresh animator with a single update listener.
            rotateAnimator = null;
        }
    }

}
