package sdk.ad.core;

/** Stand-in for the ad network SDK's banner load callback. */
public interface BannerAdCallback {
    void onAdLoaded(Ad ad);

    void onAdError(String error);

    void onAdClicked(Ad ad);
}
