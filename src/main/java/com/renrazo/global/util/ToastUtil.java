/*
 * Shows short toasts with a custom view of padded white text in place of the platform's default
 * look. Both public overloads end in showToastInternal, which skips a null context and a finishing
 * or destroyed activity before it builds the view. The string-resource overload first resolves its
 * text from the resources.
 */
package com.renrazo.global.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.TextView;
import android.widget.Toast;

import com.renrazo.global.R;

public class ToastUtil {

    public static void showToast(Context context, @StringRes int resId) {
        showToastRes(context, resId, Toast.LENGTH_SHORT, null);
    }

    public static void showToast(Context context, CharSequence text) {
        showToastInternal(context, text, Toast.LENGTH_SHORT, null);
    }

    private static void showToastRes(Context context, @StringRes int resId, int duration, ToastLayoutParam layoutParam) {
        if (context == null) {
            return;
        }

        showToastInternal(context, context.getResources().getText(resId), duration, layoutParam);
    }

    private static void showToastInternal(Context context, CharSequence text, int duration, ToastLayoutParam layoutParam) {
        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }

            if (((Activity) context).isDestroyed()) {
                return;
            }
        }

        TextView textView = new TextView(context);
        // Text size 15 is in sp, the TextView default unit, while the 15 dp padding is converted
        // to pixels.
        textView.setTextSize(15);
        textView.setPadding(AppUtil.dpToPx(15), AppUtil.dpToPx(15), AppUtil.dpToPx(15), AppUtil.dpToPx(15));
        textView.setBackgroundResource(R.drawable.bg_shape_toast);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setText(text);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(textView);
        // When layout parameters are given, their duration replaces the one passed in and they
        // also set gravity and offsets. Both public overloads pass null.
        if (layoutParam != null) {
            toast.setDuration(layoutParam.getDuration());
            toast.setGravity(layoutParam.getGravity(), layoutParam.getXOffset(), layoutParam.getYOffset());
        }

        toast.show();
    }

}
