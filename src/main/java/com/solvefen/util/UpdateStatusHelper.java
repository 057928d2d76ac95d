package com.solvefen.util;

import android.content.Context;

import com.renrazo.global.util.AppUtil;

/**
 * Starts an update from the update prompt.
 */
public class UpdateStatusHelper {

    /**
     * Opens the update target: a store link in the store app, a web address in the browser.
     *
     * @param fallbackOpenUrl open the target as a web address when the store can't take it
     */
    public static void startUpdate(Context context, String target, boolean fallbackOpenUrl) {
        AppUtil.openMarket(context, target, fallbackOpenUrl);
    }
}
