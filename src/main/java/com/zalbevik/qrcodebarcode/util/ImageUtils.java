/*
 * Loads an image URL into an ImageView as a bitmap through Glide, caching on disk, after checking
 * that the view exists and the context is still usable.
 */
package com.zalbevik.qrcodebarcode.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageUtils {
    public static void loadImage(Context context, ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        // Glide will not start a load for a destroyed Activity, so such contexts are skipped
        // silently and the view is left unchanged.
        if (!isContextAlive(context)) {
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Returns false for null and for an Activity that is finishing or destroyed; any other
     * context, such as an application context, counts as alive.
     */
    private static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }

        }
        return true;
    }
}
