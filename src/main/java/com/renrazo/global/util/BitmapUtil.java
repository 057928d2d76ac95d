/*
 * Picks a power-of-two decode sample size from the outWidth and outHeight that a bounds-only
 * decode leaves in options.
 */
package com.renrazo.global.util;

import android.graphics.BitmapFactory;

public class BitmapUtil {

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int maxWidth,
                                            int maxHeight) {
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        int inSampleSize = 1;
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            // Doubles while both sides, divided by the size, stay above their limits. For
            // 4000x3000 with limits of 1000x1000 the size goes 1, 2, 4 and stops at 4, because
            // 1000 and 750 are no longer both above 1000.
            while (imageHeight / inSampleSize > maxHeight && imageWidth
                    / inSampleSize > maxWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
