/*
 * Static helpers for the update prompt. Screen width and dp conversion go through AppUtil. The
 * others build rounded and pressed-state drawables, load the app icon, and check colour strings
 * before use.
 */
package com.solvefen.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.renrazo.global.util.AppUtil;

/**
 * Sizes, drawables and colours for the update prompt.
 */
public class UpdateUtils {

    /**
     * The context parameter is not used.
     */
    public static int getScreenWidth(Context context) {
        return AppUtil.getScreenWidth();
    }

    public static int dp2px(Context context, float dp) {
        return AppUtil.dpToPx(dp);
    }

    /**
     * The radius is in pixels, so dp values need dp2px first.
     */
    public static Drawable createRoundDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added before the empty state set. StateListDrawable uses the first
        // match, and the empty set matches everything, so the reverse order would never show the
        // pressed drawable.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * The app's icon, or null when it can't be had.
     */
    public static Drawable getLogoDrawable(Context context) {
        // Any exception while loading gives null, so callers must handle a missing logo.
        try {
            return context.getApplicationInfo().loadIcon(context.getPackageManager());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null or empty gives false. Otherwise Color.parseColor decides: "#FF0000" is valid, while
     * "#12" throws and gives false.
     */
    public static boolean isValidColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
