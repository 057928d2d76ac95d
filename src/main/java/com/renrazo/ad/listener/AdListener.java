package com.renrazo.ad.listener;

import com.renrazo.ad.model.AdCacheEntry;

/**
 * Ad events for one load or one show. Every method has an empty default, so a screen overrides
 * only the events it uses.
 */
public interface AdListener {
    default void onAdRequested() {
    }

    default void onAdLoaded(AdCacheEntry cacheEntry) {
    }

    default void onAdFailed(String message) {
    }

    default void onAdShown() {
    }

    default void onAdClicked() {
    }

    default void onAdClosed() {
    }

    default void onAdDismissed() {
    }

    default void onAdRewarded() {
    }
}
