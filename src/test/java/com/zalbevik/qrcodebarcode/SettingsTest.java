/*
 * Checks the settings and about screens under Robolectric. Each switch must write its own
 * default-preference key. The auto web search switch must make a stored barcode result start a web
 * search as soon as its result screen opens. The country dialog must store and show its choice.
 * The about links must open their intents both with and without a store app installed.
 * installMarket is package-visible, so other tests can make the store package appear installed.
 * The tests share default preferences and the application's DAO.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalbevik.qrcodebarcode.bean.ScanResult;
import com.zalbevik.qrcodebarcode.function.about.AboutUsActivity;
import com.zalbevik.qrcodebarcode.function.result.ScanResultActivity;
import com.zalbevik.qrcodebarcode.function.setting.SettingActivity;
import com.zalbevik.qrcodebarcode.util.network.NetWorkStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void idle() {
        // Runs the main looper's pending work, such as a dialog being shown or dismissed after a
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device has the store app. */
    static void installMarket(Application app) {
        // A package with the store package name from resources is installed, so any check for that
        // package finds it.
        PackageInfo market = new PackageInfo();
        market.packageName = app.getString(R.string.google_market_package);
        market.applicationInfo = new ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        shadowOf(app.getPackageManager()).installPackage(market);
    }

    @Test
    public void eachSwitchWritesItsPreference() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The three arrays line up by index: the box, its preference key, and the value the box
        // shows before any click.
        int[] boxes = {R.id.cb_sound, R.id.cb_copy, R.id.cb_autofocus, R.id.cb_touchfocus, R.id.cb_auto_websearch};
        String[] keys = {"preferences_play_beep", "preferences_copy_to_clipboard", "preferences_auto_focus",
                "preferences_touch_focus", "preferences_auto_open_web"};
        boolean[] defaults = {false, true, true, true, false};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = settings.findViewById(boxes[i]);
            // The key doubles as the assertion message, so a failure names the switch.
            assertEquals(keys[i], defaults[i], box.isChecked());
            box.performClick();
            // If the click wrote nothing, getBoolean returns the default and the assertion fails.
            assertEquals(keys[i], !defaults[i], prefs.getBoolean(keys[i], defaults[i]));
            // Only its own key was written.
            assertFalse(i + 1 < keys.length && prefs.contains(keys[i + 1]));
        }
    }

    /** ScanTest flips the copy and sound switches here and checks the scan code obeys them. */
    @Test
    public void autoWebSearchSwitchMakesABarcodeResultSearchAtOnce() {
        // Auto web search starts off, so one click turns it on.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.cb_auto_websearch).performClick();
        Application app = RuntimeEnvironment.getApplication();
        NetWorkStateManager.Companion.getInstance().register(app);
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = "com.example.search";
        engine.activityInfo.name = "com.example.search.SearchActivity";
        // Gives ACTION_WEB_SEARCH an activity to resolve to, so the result screen has somewhere to
        // send the search.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_WEB_SEARCH), engine);
        // The row is inserted directly with type OneD, so no scan is involved. The id the DAO
        // returns is what the result screen is launched with.
        long id = LeApplication.getDaoSession().getScanResultDao()
                .insert(new ScanResult(null, "OneD", null, System.currentTimeMillis(), "4006381333931"));
        Intent intent = new Intent(app, ScanResultActivity.class)
                .putExtra(ScanResultActivity.LAUNCHER.getExtraItemId(), id);
        Activity result = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        // The search must be started during setup itself, with the stored text as the query.
        Intent search = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("4006381333931", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void countryPickedInBottomDialogIsStoredAndShown() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView country = settings.findViewById(R.id.tv_choose_country);
        // USA is shown before any country has been chosen.
        assertEquals("USA", country.getText().toString());

        settings.findViewById(R.id.cl_choose_country).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.rv_language);
        // No window lays out the dialog's list in the test, so it is measured and laid out by
        // hand. It gets exactly 1080 wide and up to 1920 high, which creates child rows to
        // inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Row 0 carries the selected mark, matching the default; row 2 does not.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.iv_selected).getVisibility());

        View row = list.getChildAt(2);
        // Row 2's name is read before the click and becomes the expected shown text and stored
        // value.
        String picked = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        row.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(picked, country.getText().toString());
        // The chosen name is stored under the product search key.
        assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("preferences_custom_product_search", null));
    }

    @Test
    public void aboutShowsTheVersionAndItsLinksOpenTheirUrls() {
        Application app = RuntimeEnvironment.getApplication();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_privacy).performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://docs.google.com/document/d/example-privacy-policy/edit", privacy.getDataString());

        // With the store app installed, follow-us targets that package with a details link that
        // ends in this app's package name.
        installMarket(app);
        about.findViewById(R.id.ll_followus).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.google_market_package), store.getPackage());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void followUsOpensTheStoreLinkInTheBrowserWhenTheStoreAppCantTakeIt() {
        Application app = RuntimeEnvironment.getApplication();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        String link = app.getString(R.string.google_market_app_link) + app.getPackageName();

        // No store app on the device.
        about.findViewById(R.id.ll_followus).performClick();
        // Without the store app, the link built from the resource prefix plus the package name is
        // opened directly.
        assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());

        // A store app that has no screen for the link.
        installMarket(app);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.View";
        // Only the plain link gets an activity; the store-package intent resolves to nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        // checkActivities makes startActivity throw for intents that nothing resolves, so the
        // store attempt fails and the link is what gets started.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.ll_followus).performClick();
        assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
