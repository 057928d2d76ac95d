package sdk.ad.core;

/** Stand-in for the ad network SDK's rewarded-video load callback. */
public interface VideoAdCallback {
    void onAdLoaded(Ad ad);

    void onAdError(String error);

    void onAdImpression();

    void onAdClicked(Ad ad);

    void onAdClosed(Ad ad);

    void onRewardedVideoCompleted(Ad ad);
}
