package sdk.ad.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Stand-in for the ad network SDK, which can't be had here. Every load answers on the main thread
 * with a placeholder Ad that stays valid until shown; showAd reports the impression and then the
 * close to the callback of the load that made the ad. Loads fail only after a test's own call to
 * failLoads.
 */
public class AdSdk {
    private static String loadError;
    private static int loadCount;

    /** Makes every following load answer with this error; null makes loads succeed again. */
    public static void failLoads(String error) {
        loadError = error;
    }

    /** Loads asked for so far. */
    public static int getLoadCount() {
        return loadCount;
    }

    public static void loadNativeAd(Context context, String unitId, NativeAdCallback callback) {
        final Ad ad = startLoad(unitId, callback);
        answer(() -> callback.onAdLoaded(ad), callback::onAdError);
    }

    public static void loadBannerAd(Context context, String unitId, BannerAdCallback callback) {
        final Ad ad = startLoad(unitId, callback);
        answer(() -> callback.onAdLoaded(ad), callback::onAdError);
    }

    public static void loadInterstitialAd(Context context, String unitId, InterstitialAdCallback callback) {
        final Ad ad = startLoad(unitId, callback);
        answer(() -> callback.onAdLoaded(ad), callback::onAdError);
    }

    public static void loadVideoAd(Context context, String unitId, VideoAdCallback callback) {
        final Ad ad = startLoad(unitId, callback);
        answer(() -> callback.onAdLoaded(ad), callback::onAdError);
    }

    /** Answers a load on the main thread: the error set by failLoads, or the loaded ad. */
    private static void answer(Runnable loaded, Consumer<String> failed) {
        final String error = loadError;
        main().post(() -> {
            if (error != null) {
                failed.accept(error);
            } else {
                loaded.run();
            }
        });
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static Ad startLoad(String unitId, Object callback) {
        loadCount++;
        return new Ad(unitId, callback);
    }

    /** Shows a valid ad once: the impression, then the close, each on the main thread. */
    public static void showAd(final Ad ad) {
        if (ad == null || !ad.valid) {
            return;
        }
        ad.valid = false;
        main().post(() -> {
            if (ad.callback instanceof InterstitialAdCallback) {
                ((InterstitialAdCallback) ad.callback).onAdImpression();
            } else if (ad.callback instanceof VideoAdCallback) {
                ((VideoAdCallback) ad.callback).onAdImpression();
            }
        });
        main().post(() -> {
            if (ad.callback instanceof InterstitialAdCallback) {
                ((InterstitialAdCallback) ad.callback).onAdClosed(ad);
            } else if (ad.callback instanceof VideoAdCallback) {
                ((VideoAdCallback) ad.callback).onAdClosed(ad);
            } else if (ad.callback instanceof NativeAdCallback) {
                ((NativeAdCallback) ad.callback).onAdClosed(ad);
            }
        });
    }
}
