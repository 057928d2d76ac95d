/*
 * Callbacks a page uses to ask its host to go back or to show loading.
 */
package com.zalbevik.qrcodebarcode.function.main;

public interface MainPageListener {
    void onBackClick();
    void setLoading(boolean loading);
}
