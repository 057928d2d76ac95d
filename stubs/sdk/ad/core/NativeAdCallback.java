package sdk.ad.core;

/** Stand-in for the ad network SDK's native-ad load callback. */
public interface NativeAdCallback {
    void onAdLoaded(Ad ad);

    void onAdError(String error);

    void onAdClicked(Ad ad);

    void onAdClosed(Ad ad);
}
