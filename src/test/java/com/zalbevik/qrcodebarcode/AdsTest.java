/*
 * Robolectric tests that drive the ad presenter, the request policy and the main screen together,
 * advancing the paused main looper's clock by hand. Each test starts with ads off, an empty cache
 * and state for both keys, no closed keys and no injected failures. Loads are counted against a
 * baseline taken in setUp. Config comes either directly through RequestPolicy.applyConfig or from
 * a temp file named by a system property, and startMain waits for that file's config to take
 * effect.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.happylife.base.prefs.Prefs;
import com.renrazo.ad.RequestPolicy;
import com.renrazo.ad.close.AdCloseManager;
import com.renrazo.ad.listener.AdListener;
import com.renrazo.ad.manager.AdStateManager;
import com.renrazo.ad.manager.CacheManager;
import com.renrazo.ad.model.AdCacheEntry;
import com.renrazo.ad.presenter.AdPresenter;
import com.renrazo.ad.view.LoadInterstitialDialog;
import com.zalbevik.qrcodebarcode.function.main.MainActivity;
import com.zalbevik.qrcodebarcode.util.network.NetWorkStateManager;
import com.zalbevik.qrcodebarcode.view.LeaveDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import sdk.ad.core.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String UNIT = "17053_88028";
    /**
     * The two differ only in func_switch. Under "service_119", "1" lets requests load and "0"
     * stops them, as the first check in switchedOffUnknownUnitOrClosedKeyRequestNothing shows.
     */
    private static final String ADS_ON = "{\"configs\":[{\"func_switch\":\"1\"}]}";
    private static final String ADS_OFF = "{\"configs\":[{\"func_switch\":\"0\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Load count read at the end of setUp; loads() subtracts it so that only this test's requests
     * are counted.
     */
    private int loadsBefore;

    /** Counts what the presenter tells one listener. */
    static class Recorder implements AdListener {
        int loaded;
        int failed;
        AdCacheEntry entry;

        @Override
        public void onAdLoaded(AdCacheEntry cacheEntry) {
            loaded++;
            entry = cacheEntry;
        }

        @Override
        public void onAdFailed(String message) {
            failed++;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NetWorkStateManager.Companion.getInstance().register(app);
        // Both keys the tests use are cleared, so an ad cached or a state left by one test cannot
        // answer or block the next.
        for (String key : new String[]{UNIT, "native_key"}) {
            CacheManager.getInstance().remove(key);
            AdStateManager.getInstance().setState(key, 0);
        }
        // Otherwise a native key closed in one test would stop requests for it in later tests.
        AdCloseManager.closedKeys.clear();
        // Null turns off failure injection, which
        // failingLoadRetriesTwiceThirtySecondsApartThenFailsOnce switches on with a message.
        AdSdk.failLoads(null);
        // Ads start switched off; tests that need them call adsOn or put ADS_ON in the remote
        // config.
        RequestPolicy.applyConfig(new JSONObject("{\"service_119\":" + ADS_OFF + "}"));
        loadsBefore = AdSdk.getLoadCount();
    }

    @After
    public void tearDown() {
        // Cleared so the property never points a later test at this test's config file.
        System.clearProperty("remote.config.file");
        AdSdk.failLoads(null);
        AdPresenter.getInstance().destroyAd(UNIT);
    }

    private int loads() {
        return AdSdk.getLoadCount() - loadsBefore;
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock and runs every task that falls due on the way;
        // for example, idle(30) runs a task posted 30 s ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void remoteConfig(String json) throws Exception {
        // newFile fails if config.json already exists, so a test can call this only once.
        File file = folder.newFile("config.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.getAbsolutePath());
    }

    private static void adsOn() throws Exception {
        RequestPolicy.applyConfig(new JSONObject("{\"service_119\":" + ADS_ON + "}"));
    }

    /** Starts the main screen and waits until the remote config, read off the main thread, is in. */
    private ActivityController<MainActivity> startMain() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle(2); // the config is asked for a second after start
        // The config is read on another thread, so each round sleeps in real time and then drains
        // the main looper. After 1000 rounds of 10 ms, about 10 s, the loop gives up even if UNIT
        // never became allowed, and the test's asserts then fail.
        for (int i = 0; i < 1000 && !RequestPolicy.isRequestAllowed(UNIT); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last drain runs tasks posted as the config came in; the tests then expect exactly
        // one load for UNIT.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void doubleBackShowsLoadedInterstitialThenLeaveDialog() throws Exception {
        remoteConfig("{\"service_119\":" + ADS_ON + ",\"service_227\":{\"configs\":[{\"func_switch\":\"0\","
                + "\"interval_time\":\"0\",\"limit_times\":\"3\"}]}}");
        MainActivity activity = startMain().get();
        // The start alone loads and caches one interstitial, so the back presses below need no
        // further load.
        assertEquals(1, loads());
        assertTrue(AdPresenter.getInstance().hasCachedAd(UNIT));

        // The second back press in a row is the one that brings up the loading dialog in front of
        // the cached interstitial.
        activity.onBackPressed();
        activity.onBackPressed();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadInterstitialDialog);
        assertTrue(loading.isShowing());

        idle(3); // the loading dialog times out, the ad shows and closes
        assertFalse(loading.isShowing());
        assertFalse(AdPresenter.getInstance().hasCachedAd(UNIT));
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave instanceof LeaveDialog);
        assertTrue(leave.isShowing());
        assertFalse(activity.isFinishing());

        idle(5); // the leave dialog's countdown closes the screen
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialClosingAfterTheScreenWasDestroyedShowsNoLeaveDialog() throws Exception {
        remoteConfig("{\"service_119\":" + ADS_ON + ",\"service_227\":{\"configs\":[{\"func_switch\":\"0\","
                + "\"interval_time\":\"0\",\"limit_times\":\"3\"}]}}");
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        activity.onBackPressed();
        activity.onBackPressed();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Steps one task at a time so the test stops right when the loading dialog goes and the ad
        // is up, before the ad closes, as idle(3) would let it.
        while (loading.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The ad is up; the screen behind it is recreated, so this one is destroyed unfinished.
        controller.pause().stop().destroy();
        idle(1);
        // The ad was still used up, yet the latest dialog is still the loading one: no leave
        // dialog was built for the destroyed screen.
        assertFalse(AdPresenter.getInstance().hasCachedAd(UNIT));
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loadingDialogDismissedAfterItsActivityFinishedStopsItsAnimation() throws Exception {
        adsOn();
        AdPresenter.getInstance().requestAd(UNIT, UNIT, new Recorder(), 3);
        // Lets the request complete, so showInterstitialAd finds a cached ad.
        idle(1);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme);
        Activity activity = controller.setup().get();
        AdPresenter.getInstance().showInterstitialAd(UNIT, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadInterstitialDialog);

        // Finishing first means dismiss acts on a dialog whose activity is already finishing.
        activity.finish();
        loading.dismiss();
        // rotateAnimator is private, so reflection reads it; null shows that dismiss released the
        // animation.
        Field animator = LoadInterstitialDialog.class.getDeclaredField("rotateAnimator");
        animator.setAccessible(true);
        assertNull(animator.get(loading));
    }

    @Test
    public void remoteConfigReachesRequestPolicyAndRateDialog() throws Exception {
        remoteConfig("{\"service_119\":" + ADS_ON + ",\"service_227\":{\"configs\":[{\"func_switch\":\"1\","
                + "\"interval_time\":\"0\",\"limit_times\":\"3\"}]}}");
        // A fresh store, as on the first start.
        Field instance = Prefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        long before = System.currentTimeMillis();
        MainActivity main = startMain().get();
        assertTrue(RequestPolicy.isRequestAllowed(UNIT));
        assertEquals(1, loads());
        Prefs prefs = Prefs.getInstance(app);
        // The first start records the install time, so it must fall between before and now.
        long installed = prefs.get("install_app_time", 0L);
        assertTrue(installed >= before && installed <= System.currentTimeMillis());
        assertNull(ShadowDialog.getLatestDialog());

        // These two shifts place the rating threshold between 2 and 25 hours after install: an
        // install 2 h older shows nothing, and one 25 h older shows the dialog.
        long hour = 60 * 60 * 1000L;
        prefs.put("install_app_time", installed - 2 * hour);
        main.showRatingDialogIfNeeded();
        assertNull(ShadowDialog.getLatestDialog());

        prefs.put("install_app_time", installed - 25 * hour);
        main.showRatingDialogIfNeeded();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertNotNull(rating.findViewById(R.id.ratingbar));
        assertTrue(rating.isShowing());
        rating.dismiss();
        // A later start keeps the stored time.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(installed - 25 * hour, (long) prefs.get("install_app_time", 0L));
    }

    @Test
    public void switchedOffUnknownUnitOrClosedKeyRequestNothing() throws Exception {
        Recorder recorder = new Recorder();
        // Still under ADS_OFF from setUp, so nothing loads.
        AdPresenter.getInstance().requestAd(UNIT, UNIT, recorder, 3);
        idle(1);
        assertEquals(0, loads());

        adsOn();
        // A unit id other than UNIT loads nothing, even with ads on.
        AdPresenter.getInstance().requestAd("12345_67890", "12345_67890", recorder, 3);
        idle(1);
        assertEquals(0, loads());

        // A native ad closed without a click is not requested again under its key.
        AdPresenter.getInstance().requestAd("AD_PLACEMENT_ID", "native_key", recorder, 1);
        idle(1);
        assertEquals(1, loads());
        AdSdk.showAd(recorder.entry.getAd());
        idle(1);
        AdPresenter.getInstance().requestAd("AD_PLACEMENT_ID", "native_key", recorder, 1);
        idle(1);
        assertEquals(1, loads());
        // Turned-away requests are silent: only the one real load reached the listener, and no
        // failure was reported.
        assertEquals(1, recorder.loaded);
        assertEquals(0, recorder.failed);
    }

    @Test
    public void failingLoadRetriesTwiceThirtySecondsApartThenFailsOnce() throws Exception {
        adsOn();
        // Every load from here on fails with this message, until tearDown passes null.
        AdSdk.failLoads("no fill");
        Recorder recorder = new Recorder();
        AdPresenter.getInstance().requestAd(UNIT, UNIT, recorder, 3);
        // At 29 s only the first load has run; the retry is due at 30 s.
        idle(29);
        assertEquals(1, loads());
        // A second request while retrying is turned away.
        AdPresenter.getInstance().requestAd(UNIT, UNIT, recorder, 3);
        idle(1);
        // At 30 s the retry makes two loads; the second request added none.
        assertEquals(2, loads());
        idle(30);
        assertEquals(3, loads());
        // By 60 s there have been three loads in all, yet the listener has heard nothing.
        assertEquals(0, recorder.failed);
        idle(30);
        // By 90 s the single failure is reported. The next 300 s bring no fourth load and no
        // second report, and they leave UNIT's state at 2.
        assertEquals(1, recorder.failed);
        idle(300);
        assertEquals(3, loads());
        assertEquals(1, recorder.failed);
        assertEquals(2, AdStateManager.getInstance().getState(UNIT));
    }

    @Test
    public void offlineRequestWaitsForTheNetwork() throws Exception {
        adsOn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports no active network, so the request waits instead of loading.
        shadowOf(cm).setDefaultNetworkActive(false);
        Recorder recorder = new Recorder();
        AdPresenter.getInstance().requestAd(UNIT, UNIT, recorder, 3);
        idle(1);
        assertEquals(0, loads());

        shadowOf(cm).setDefaultNetworkActive(true);
        // The load follows this broadcast, not the flag change alone; NetWorkStateManager was
        // registered with the app in setUp.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        assertEquals(1, loads());
        assertEquals(1, recorder.loaded);

        // Once shown, a later reconnection loads nothing: the wait ended with the first one.
        AdSdk.showAd(recorder.entry.getAd());
        idle(1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        assertEquals(1, loads());
    }

    @Test
    public void cachedAdIsHandedBackWithoutNewRequest() throws Exception {
        adsOn();
        Recorder first = new Recorder();
        AdPresenter.getInstance().requestAd(UNIT, UNIT, first, 3);
        idle(1);
        Recorder second = new Recorder();
        // There is no idle between the second request and these checks: the cached ad is handed
        // back within the call, with no new load.
        AdPresenter.getInstance().requestAd(UNIT, UNIT, second, 3);
        assertEquals(1, loads());
        assertSame(first.entry, second.entry);

        // Once shown, the ad is gone and the next request loads a new one.
        AdSdk.showAd(first.entry.getAd());
        idle(1);
        Recorder third = new Recorder();
        AdPresenter.getInstance().requestAd(UNIT, UNIT, third, 3);
        idle(1);
        assertEquals(2, loads());
        assertNotSame(first.entry, third.entry);
    }
}
