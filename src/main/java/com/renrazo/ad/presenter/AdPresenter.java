/*
 * Keeps one shared loader that requests ads through AdSdk under a caller-chosen key, caches the
 * loaded ad, and relays its lifecycle events to listeners. requestAd runs the checks: input,
 * policy, keys the user closed, the cache and the network. Then loadAd marks the key busy in
 * AdStateManager and picks one of four type-specific loaders. Each loader stores an AdCacheEntry
 * in CacheManager on success and retries failures through a RetryHandler. SDK events go to the
 * listener passed in and also to one registered per key by showInterstitialAd, and a close ends in
 * destroyAd, which clears the cache, the state and that registration.
 */
package com.renrazo.ad.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import sdk.ad.core.Ad;
import sdk.ad.core.AdSdk;
import sdk.ad.core.BannerAdCallback;
import sdk.ad.core.InterstitialAdCallback;
import sdk.ad.core.NativeAdCallback;
import sdk.ad.core.VideoAdCallback;

import com.zalbevik.qrcodebarcode.LeApplication;
import com.zalbevik.qrcodebarcode.util.network.NetStateObserver;
import com.zalbevik.qrcodebarcode.util.network.NetType;
import com.zalbevik.qrcodebarcode.util.network.NetWorkStateManager;
import com.renrazo.ad.RequestPolicy;
import com.renrazo.ad.model.AdCacheEntry;
import com.renrazo.ad.close.AdCloseManager;
import com.renrazo.ad.listener.AdListener;
import com.renrazo.ad.manager.AdStateManager;
import com.renrazo.ad.manager.CacheManager;
import com.renrazo.ad.view.LoadInterstitialDialog;
import com.renrazo.global.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class AdPresenter {
    /**
     * Only used to pick the interstitial dialog's timeout. It is shared by every call on the
     * singleton.
     */
    private Random random = new Random();

    /**
     * Holds the listener registered by showInterstitialAd, keyed like the cache. SDK callbacks
     * notify it in addition to the listener given to requestAd, and destroyAd removes it.
     */
    private Map<String, AdListener> listeners = new HashMap();

    private AdPresenter() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static AdPresenter instance = new AdPresenter();
    }

    public static AdPresenter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 是否有指定id的广告
     */
    public boolean hasCachedAd(String key) {
        // Goes through the same validity checks as getValidAd, so an entry that is cached but no
        // longer usable counts as absent.
        return getValidAd(key) != null;
    }

    /**
     * 添加对象到缓存中
     */
    public void cacheObject(String key, Object object) {
        // Empty keys and null values are dropped silently, so the cache never holds an entry under
        // an empty key.
        if (TextUtils.isEmpty(key) || object == null) {
            return;
        }
        CacheManager.getInstance().put(key, object);
    }

    /**
     * 获取缓存的有效广告
     */
    private AdCacheEntry getValidAd(String key) {
        // Any key passed to CacheManager here is first checked with contains, so a missing key
        // returns null without calling get.
        if (!CacheManager.getInstance().contains(key)) {
            return null;
        }

        Object object = CacheManager.getInstance().get(key);
        // Objects of another type stored under the same key through cacheObject are ignored rather
        // than cast.
        if (object instanceof AdCacheEntry) {
            AdCacheEntry adCacheEntry = (AdCacheEntry) object;
            // All three conditions must hold: the entry reports itself available, it has an ad,
            // and the ad says it is valid. Otherwise the caller sees null, as if nothing were
            // cached.
            if (adCacheEntry.isAvailable() && adCacheEntry.getAd() != null
                    && adCacheEntry.getAd().isValid()) {
                return adCacheEntry;
            }
        }

        return null;
    }

    /**
     * 销毁指定key的广告
     */
    public void destroyAd(String key) {
        Logger.logWarn("AdPresenter", "destoryAd: " + key);

        // Removal runs only when getValidAd accepts the entry, so an entry that fails those checks
        // stays in CacheManager under the key.
        if (getValidAd(key) != null) {
            CacheManager.getInstance().remove(key);
        }
        // State 0 is written whatever the cache held. Callers that read the state after destroyAd
        // see it reset even when no ad was loaded.
        AdStateManager.getInstance().setState(key, 0);

        //销毁listeners
        if (listeners.containsKey(key)) {
            // Dropping the per-key listener here means a later load under the same key does not
            // notify a listener from an earlier show.
            listeners.remove(key);
        }
    }

    // 最多重试两次，之后放弃
    static class RetryHandler extends Handler {
        /**
         * The budget is per handler instance, and loadAd creates a new handler for each request. A
         * request therefore gets at most two retries, for three load attempts in total.
         */
        private int retryCount = 2;

        @Override
        public void handleMessage(Message msg) {
            // Messages that carry no Callback are ignored and do not use up the retry budget.
            if (msg.obj instanceof AdPresenter.Callback) {
                AdPresenter.Callback callback = (AdPresenter.Callback) msg.obj;
                // Example: the first error is posted and, when delivered, count 2 becomes 1 and
                // onRetry runs. The second error makes count 1 become 0 and onRetry runs again.
                // The third error finds count 0 and calls onGiveUp.
                if(retryCount>0) {
                    retryCount--;
                    callback.onRetry();
                } else {
                    callback.onGiveUp();
                }
            }
        }

    }


    /**
     * Bundles the two outcomes of a failed load so that RetryHandler can choose between them
     * without knowing the ad type.
     */
    private interface Callback {
        void onRetry();
        void onGiveUp();

    }

    /**
     * 加载广告
     */
    public void requestAd(String unitId, String key, final AdListener listener, int adType) {

        // Both the SDK unit and the cache key are required, because every later step is keyed by
        // one or the other.
        if (TextUtils.isEmpty(unitId) || TextUtils.isEmpty(key)) {
            Logger.logWarn("AdPresenter", "unitId or key is empty");
            return;
        }

        // Only types 1 to 4 reach loadAd, matching its four switch cases and the adType stored in
        // each AdCacheEntry.
        if (adType > 4 || adType < 1) {
            Logger.logWarn("AdPresenter", "广告请求类型错误");
            return;
        }

        // Both RequestPolicy checks run before the cache is consulted. A unit they reject gets no
        // callback, not even for an ad that is already cached.
        if (!RequestPolicy.isNeededUnit(unitId)) {
            Logger.logWarn("AdPresenter", "不是需要的广告id");
            return;
        }

        if (!RequestPolicy.isRequestAllowed(unitId)) {
            Logger.logWarn("AdPresenter", "策略控制不请求广告:"+unitId);
            return;
        }

        // The native close callback adds the key, so a key closed without a click is not requested
        // again.
        if (AdCloseManager.closedKeys.contains(key)) {
            Logger.logWarn("AdPresenter", "unitId=" + unitId + " ,key=" + key
                    + " 广告已经被主动关闭，这个生命周期不再请求");
            return;
        }

        //先看看是否已经加载过了
        AdCacheEntry adCacheEntry = getValidAd(key);
        // On a cache hit the listener is called at once on the caller's thread, with state 3, the
        // same value the loaders set after a successful load.
        if (adCacheEntry != null) {
            Logger.logWarn("AdPresenter", "广告已有缓存，不请求：" + "unitId=" + unitId + " ,key=" + key);
            AdStateManager.getInstance().setState(key, 3);
            if (listener != null) {
                listener.onAdLoaded(adCacheEntry);
            }
            return;
        }

        //无网络
        if (!NetWorkStateManager.Companion.getInstance().isNetworkConnected()) {
            // Returns without calling the listener. A result reaches the caller only through the
            // observer once a connection comes back.
            Logger.logWarn("AdPresenter", "无网络");
            // Each offline request registers another observer, which removes itself on the first
            // connection. onConnected checks the cache again so that a key loaded in the meantime
            // is not requested twice.
            NetWorkStateManager.Companion.getInstance().addObserver(new NetStateObserver() {
                @Override
                public void onConnected(@NotNull NetType netType) {
                    // The observer removes itself before loading, so each offline request triggers
                    // at most one load when connectivity returns.
                    NetWorkStateManager.Companion.getInstance().removeObserver(this);
                    // Only the cache is checked again. The policy and closed-key checks from
                    // requestAd are not repeated at this point.
                    if (getValidAd(key) == null) {
                        loadAd(unitId, key, listener, adType);
                    }
                }

                @Override
                public void onDisconnected() {
                }
            });
            return;
        }

        // Online and not cached: the request goes straight to loadAd, which applies the in-flight
        // check.
        loadAd(unitId, key, listener, adType);
    }

    /**
     * Shared by the online path and the reconnect observer. It guards against concurrent requests
     * for the same key and then dispatches by type.
     */
    private void loadAd(String unitId, String key, final AdListener listener, int adType) {
        Logger.logDebug("AdPresenter",
                "try to request, state " + AdStateManager.getInstance().getState(key));
        // State 1 is written just below and stays in place through every retry, because the
        // loaders do not reset it. A second request for the key is therefore refused until a load
        // succeeds, gives up, or destroyAd resets the key to 0.
        if (AdStateManager.getInstance().getState(key) == 1) {
            Logger.logWarn("AdPresenter", "unitId=" + unitId +
                    " ,key=" + key + "广告已经在请求，稍候");
            return;
        }

        Logger.logWarn("AdPresenter", "unitId=" + unitId + " ,key=" + key + "广告开始请求");
        //标记广告请求中
        AdStateManager.getInstance().setState(key, 1);

        // Handler's no-argument constructor binds to the calling thread's Looper, so the delayed
        // retry messages run on the thread that called loadAd.
        RetryHandler retryHandler = new RetryHandler();
        // The default case does nothing; requestAd has already rejected values outside 1 to 4.
        switch (adType) {
            case 1:
                loadNativeAd(unitId, key, listener, retryHandler);
                break;

            case 2:
                loadBannerAd(unitId, key, listener, retryHandler);
                break;

            case 3:
                loadInterstitialAd(unitId, key, listener, retryHandler);
                break;

            case 4:
                loadVideoAd(unitId, key, listener, retryHandler);
                break;

            default:
                break;
        }
    }

    /**
     * Public, but it is meant to be reached through loadAd, which sets state 1 first. The retry
     * callback calls it again with the same handler, so all attempts share that handler's budget.
     */
    public void loadNativeAd(final String unitId ,
                             final String key ,
                             final AdListener listener,
                             final RetryHandler retryHandler) {
        AdSdk.loadNativeAd(LeApplication.getAppContext(), unitId, new NativeAdCallback() {
            // Belongs to this callback object, so it records clicks only for this load attempt. A
            // retry creates a new callback that starts unclicked.
            private boolean clicked;

            @Override
            public void onAdLoaded(Ad ad) {

                Logger.logDebug("AdPresenter", "onAdLoaded:unitId=" + unitId
                        + " ,key=" + key);
                // The state is written before the entry is cached and before the listener is told,
                // so a listener that reads the state sees 3.
                AdStateManager.getInstance().setState(key, 3);
                AdCacheEntry adCacheEntry = new AdCacheEntry();
                adCacheEntry.setTimestamp(System.currentTimeMillis());
                adCacheEntry.setAdType(1);
                adCacheEntry.setAd(ad);
                // Replaces whatever is stored under the key. A new load therefore overwrites an
                // older entry rather than adding a second one.
                cacheObject(key, adCacheEntry);

                if (listener != null) {
                    listener.onAdLoaded(adCacheEntry);
                }
            }

            @Override
            public void onAdError(final String error) {

                Logger.logDebug("AdPresenter", "Native onAdError: " + error
                        + " unitId=" + unitId + " ,key=" + key);
                // Nothing is reported to the listener yet. The outcome is decided when the handler
                // delivers the message after the delay.
                Callback callback = new Callback() {
                    @Override
                    public void onRetry() {
                        loadNativeAd(unitId, key, listener, retryHandler);
                    }

                    @Override
                    public void onGiveUp() {
                        AdStateManager.getInstance().setState(key, 2);
                        if (listener != null) {
                            listener.onAdFailed(error);
                        }
                    }
                };

                Message message = new Message();
                message.obj = callback;
                // 30 * 1000 = 30000 ms, so each retry or give-up happens 30 seconds after the
                // error. The state stays 1 during that wait.
                retryHandler.sendMessageDelayed(message, 30 *1000);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug("AdPresenter", "onAdClicked:unitId=" + unitId
                        + " ,key=" + key);
                clicked = true;

                AdStateManager.getInstance().setState(key, 5);
                if (listener != null) {
                    listener.onAdClicked();
                }

                // Both the request listener and the per-key listener receive the click. They can
                // be the same object if the caller passed it to both requestAd and
                // showInterstitialAd.
                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed(Ad ad) {
                Logger.logDebug("AdPresenter", "onAdClosed:unitId=" + unitId + " ,key=" + key);
                // State 7 is written here, but destroyAd at the end of this method overwrites it
                // with 0.
                AdStateManager.getInstance().setState(key, 7);

                if (!clicked) {
                    Logger.logDebug("AdPresenter", "点击了关闭按钮，广告不再加载  unitId=" + unitId + " ,key=" + key);
                    // Only a close with no click before it, within this callback, puts the key into
                    // closedKeys.
                    AdCloseManager.closedKeys.add(key);
                }

                if (listener != null) {
                    listener.onAdClosed();
                }

                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdClosed();
                }

                // Runs after both listeners are notified, because destroyAd removes the per-key
                // listener that the lines above read.
                destroyAd(key);
            }
        });
    }

    public void loadBannerAd(final String unitId,
                             final String key,
                             final AdListener listener,
                             final RetryHandler retryHandler) {
        // Banner loads follow the same success and retry paths as the native loader, with adType
        // 2.
        AdSdk.loadBannerAd(LeApplication.getAppContext(), unitId, new BannerAdCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug("AdPresenter", "Banner onAdLoaded:unitId=" + unitId
                        + " ,key=" + key);
                AdStateManager.getInstance().setState(key, 3);
                AdCacheEntry adCacheEntry = new AdCacheEntry();
                adCacheEntry.setTimestamp(System.currentTimeMillis());
                adCacheEntry.setAdType(2);
                adCacheEntry.setAd(ad);
                cacheObject(key, adCacheEntry);

                if (listener != null) {
                    listener.onAdLoaded(adCacheEntry);
                }
            }

            @Override
            public void onAdError(final String error) {
                Logger.logDebug("AdPresenter", "Banner onAdError: " + error
                        + " unitId=" + unitId + " ,key=" + key);
                Callback callback = new Callback() {
                    @Override
                    public void onRetry() {
                        loadBannerAd(unitId, key, listener, retryHandler);
                    }

                    @Override
                    public void onGiveUp() {
                        AdStateManager.getInstance().setState(key, 2);
                        if (listener != null) {
                            listener.onAdFailed(error);
                        }
                    }
                };

                Message message = new Message();
                message.obj = callback;
                retryHandler.sendMessageDelayed(message, 30 *1000);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug("AdPresenter", "Banner onAdClicked:unitId="
                        + unitId + " ,key=" + key);

                // The banner callback overrides no close event. The click path is where its state
                // is set, its listeners are notified and the key is destroyed.
                AdStateManager.getInstance().setState(key, 5);
                if (listener != null) {
                    listener.onAdClicked();
                }

                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdClicked();
                }

                // The per-key listener gets onAdClosed right after onAdClicked. The listener from
                // requestAd gets only onAdClicked.
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                // After a banner click the cached entry, the state and the per-key listener are
                // cleared, so the next requestAd for this key loads again.
                destroyAd(key);
            }
        });
    }

    public void loadInterstitialAd(final String unitId,
                                   final String key,
                                   final AdListener listener,
                                   final RetryHandler retryHandler) {
        // Interstitial loads store adType 3. Unlike the native loader, a close here never adds the
        // key to closedKeys.
        AdSdk.loadInterstitialAd(LeApplication.getAppContext(), unitId, new InterstitialAdCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug("AdPresenter", "Interstital onAdLoaded:unitId="
                        + unitId + " ,key=" + key);
                AdStateManager.getInstance().setState(key, 3);
                AdCacheEntry adCacheEntry = new AdCacheEntry();
                adCacheEntry.setTimestamp(System.currentTimeMillis());
                adCacheEntry.setAdType(3);
                adCacheEntry.setAd(ad);
                cacheObject(key, adCacheEntry);

                if (listener != null) {
                    listener.onAdLoaded(adCacheEntry);
                }
            }

            @Override
            public void onAdError(final String error) {
                Logger.logDebug("AdPresenter", "Interstital onAdError: " + error
                        + " unitId=" + unitId + " ,key=" + key);
                Callback callback = new Callback() {
                    @Override
                    public void onRetry() {
                        loadInterstitialAd(unitId, key, listener, retryHandler);
                    }

                    @Override
                    public void onGiveUp() {
                        AdStateManager.getInstance().setState(key, 2);
                        if (listener != null) {
                            listener.onAdFailed(error);
                        }
                    }
                };

                Message message = new Message();
                message.obj = callback;
                retryHandler.sendMessageDelayed(message, 30 *1000);
            }

            @Override
            public void onAdImpression() {
                Logger.logDebug("AdPresenter", "Interstital onAdImpression:unitId=" + unitId + " ,key=" + key);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug("AdPresenter", "Interstital onAdClicked:unitId=" + unitId + " ,key=" + key);

                AdStateManager.getInstance().setState(key, 5);
                if (listener != null) {
                    listener.onAdClicked();
                }

                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed(Ad ad) {
                Logger.logDebug("AdPresenter", "Interstital onAdClosed:unitId="
                        + unitId + " ,key=" + key);
                // Overwritten with 0 by the destroyAd call below, as in the native close path.
                AdStateManager.getInstance().setState(key, 7);

                if (listener != null) {
                    listener.onAdClosed();
                }

                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdClosed();
                }

                destroyAd(key);
            }
        });
    }

    public void loadVideoAd(final String unitId,
                            final String key,
                            final AdListener listener,
                            final RetryHandler retryHandler) {
        // Video loads store adType 4. This loader also handles impression and reward events.
        AdSdk.loadVideoAd(LeApplication.getAppContext(), unitId, new VideoAdCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug("AdPresenter", "Video onAdLoaded:unitId="
                        + unitId + " ,key=" + key);
                AdStateManager.getInstance().setState(key, 3);
                AdCacheEntry adCacheEntry = new AdCacheEntry();
                adCacheEntry.setTimestamp(System.currentTimeMillis());
                adCacheEntry.setAdType(4);
                adCacheEntry.setAd(ad);
                cacheObject(key, adCacheEntry);

                if (listener != null) {
                    listener.onAdLoaded(adCacheEntry);
                }
            }

            @Override
            public void onAdError(final String error) {
                Logger.logDebug("AdPresenter", "Video onAdError: " + error
                        + " unitId=" + unitId + " ,key=" + key);
                final Callback callback = new Callback() {
                    @Override
                    public void onRetry() {
                        loadVideoAd(unitId, key, listener, retryHandler);
                    }

                    @Override
                    public void onGiveUp() {
                        AdStateManager.getInstance().setState(key, 2);

                        if (listener != null) {
                            listener.onAdFailed(error);
                        }
                    }
                };

                Message message = new Message();
                message.obj = callback;
                retryHandler.sendMessageDelayed(message, 30 *1000);
            }

            @Override
            public void onAdImpression() {
                Logger.logDebug("AdPresenter", "Video onAdImpression:unitId="
                        + unitId + " ,key=" + key);
                // An impression reaches only the per-key listener as onAdShown. The listener
                // passed to requestAd is not told.
                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdShown();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug("AdPresenter", "Video onAdClicked:unitId="
                        + unitId + " ,key=" + key);
                AdStateManager.getInstance().setState(key, 5);
                if (listener != null) {
                    listener.onAdClicked();
                }

                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed(Ad ad) {
                Logger.logDebug("AdPresenter", "Video onAdClosed:unitId="
                        + unitId + " ,key=" + key);
                // As in the other close handlers, destroyAd below resets the state and removes the
                // per-key listener after both have been notified.
                AdStateManager.getInstance().setState(key, 7);
                if (listener != null) {
                    listener.onAdClosed();
                }

                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdClosed();
                }

                destroyAd(key);
            }

            @Override
            public void onRewardedVideoCompleted(Ad ad) {
                Logger.logDebug("AdPresenter", "Video onRewardedVideoCompleted:unitId=" + unitId
                        + " ,key=" + key);
                // State 8 stays in place until the close event's destroyAd resets it.
                AdStateManager.getInstance().setState(key, 8);
                if (listener != null) {
                    listener.onAdRewarded();
                }

                AdListener adListener = listeners.get(key);
                if (adListener != null) {
                    adListener.onAdRewarded();
                }
            }
        });
    }

    //显示插屏
    public void showInterstitialAd(final String key,final AdListener listener) {
        // Does nothing unless getValidAd finds a usable entry. It does not load one.
        Logger.logDebug("AdPresenter",  "showInterstitalAd: ,key=" + key);

        final AdCacheEntry entry = getValidAd(key);
        if (entry != null) {
            if(listener!=null) {
                // Registered before showing, so that click, close and other events from the SDK
                // reach this listener through the listeners map.
                listeners.put(key, listener);
            }

            // Without a top activity nothing is shown. The listener registered above stays in the
            // map until destroyAd runs for the key.
            Activity activity = LeApplication.getActivityTracker().getTopActivity();
            if(activity!=null) {
                LoadInterstitialDialog dialog = new LoadInterstitialDialog(activity);
                // nextInt(1000) returns 0 to 999, so the timeout is 1500 to 2499 ms. For example,
                // 732 gives 2232 ms.
                dialog.setTimeoutMillis(random.nextInt(1000) + 1500);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The ad is shown only after the dialog goes away. It uses the entry found
                        // before the dialog opened, without checking its validity again.
                        AdSdk.showAd(entry.getAd());
                    }
                });
                dialog.show();
            }

        }
    }
}
