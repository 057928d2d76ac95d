package sdk.ad.core;

/**
 * Stand-in for the ad network SDK's loaded ad (the real network can't be had here). A placeholder
 * that stays valid until AdSdk.showAd shows it once; it remembers the load callback that made it.
 */
public class Ad {
    final String unitId;
    final Object callback;
    boolean valid = true;

    Ad(String unitId, Object callback) {
        this.unitId = unitId;
        this.callback = callback;
    }

    public boolean isValid() {
        return valid;
    }
}
