package sdk.ad.core;

/** Stand-in for the ad network SDK's interstitial load callback. */
public interface InterstitialAdCallback {
    void onAdLoaded(Ad ad);

    void onAdError(String error);

    void onAdImpression();

    void onAdClicked(Ad ad);

    void onAdClosed(Ad ad);
}
