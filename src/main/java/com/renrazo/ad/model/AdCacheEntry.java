package com.renrazo.ad.model;

import sdk.ad.core.Ad;

/**
 * A loaded ad kept in CacheManager: the ad, its type (1 native, 2 banner, 3 interstitial, 4 video)
 * and when it was loaded.
 */
public class AdCacheEntry {
    /** A loaded ad older than this is no longer shown. */
    private static final long MAX_AGE_MILLIS = 60 * 60 * 1000;

    private Ad ad;
    private int adType;
    private long timestamp;

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isAvailable() {
        return System.currentTimeMillis() - timestamp < MAX_AGE_MILLIS;
    }
}
