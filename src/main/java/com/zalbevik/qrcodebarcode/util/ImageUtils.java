package com.zalbevik.qrcodebarcode.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.e;

public class ImageUtils {
    public static void loadImage(Context context, ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        // Skips loading when the image view is null or the Activity behind the context is
        // finishing or destroyed.
        if (!isContextAlive(context)) {
            return;
        }
        com.happylife.base.ImageLoader.with(context)
                .h()
                .b(url)
                .b(new e()
                        .b(h.a))
                .a(imageView);
    }

    /**
     * Non-Activity contexts, such as the application context, always count as alive; only
     * Activities are checked.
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
