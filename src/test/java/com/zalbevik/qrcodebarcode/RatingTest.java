/*
 * Tests the rating prompt controller and its two dialogs. The controller's config and dialog
 * references live in statics, so setUp clears them by reflection and resets the prefs it reads:
 * whether rated, how often shown, when last shown. Each test feeds a config through parseConfig,
 * calls tryShowRate through tryShow, and then drives the dialog that appears. callbacks records
 * the option passed back in each call. After each test the prompt is switched off again for other
 * test classes.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.happylife.base.prefs.Prefs;
import com.zalbevik.rate.CustomRatingBar;
import com.zalbevik.rate.GpRateGuidActivity;
import com.zalbevik.rate.RateDialog;
import com.zalbevik.rate.RatingDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private Application app;
    private Activity activity;
    private Prefs prefs;
    /**
     * Options the controller passes to the tryShow callback, in the order they arrive.
     */
    private final List<Integer> callbacks = new ArrayList<>();

    /** The controller keeps its config and dialogs in statics: tests start with none. */
    static void resetRateController() throws Exception {
        // Every listed static is set to null; a renamed field makes getDeclaredField throw
        // NoSuchFieldException.
        for (String name : new String[]{"showMode", "intervalTime", "limitTimes", "guideDialogRef", "ratingDialogRef"}) {
            Field field = RateDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetRateController();
        app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup so the dialogs inflate their views with the app's theme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        prefs = Prefs.getInstance(app);
        // These prefs are reset so every test starts as never rated, never sent to the store and
        // never shown.
        prefs.put("has_rate", false);
        prefs.put("goto_gp", false);
        prefs.put("show_rate_count", 0);
        prefs.put("last_show_rate_time", 0L);
        prefs.put("need_rating_first_star_anim", true);
    }

    @After
    public void switchOff() throws Exception {
        RateDialog.RateController.parseConfig(config("0", "3"));
    }

    /**
     * Builds the config shape the controller parses: service_227, first entry of configs, with
     * func_switch, interval_time and limit_times as strings. interval_time is fixed at 1, which
     * counts as one hour (see the test at 567).
     */
    static JSONObject config(String mode, String limit) throws Exception {
        return new JSONObject("{\"service_227\":{\"configs\":[{\"func_switch\":\"" + mode
                + "\",\"interval_time\":\"1\",\"limit_times\":\"" + limit + "\"}]}}");
    }

    private boolean tryShow() {
        // Returns whether a dialog was shown; the callback records each option it receives.
        return RateDialog.RateController.tryShowRate(activity, option -> {
            callbacks.add(option);
            return Unit.INSTANCE;
        }, null);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Index is 0-based, so 4 is the fifth star.
     */
    private static void clickStar(Dialog dialog, int index) {
        ((CustomRatingBar) dialog.findViewById(R.id.ratingbar)).getChildAt(index).performClick();
    }

    @Test
    public void nothingShowsWithoutConfigOrWhenSwitchedOff() throws Exception {
        // After the reset there is no config at all, so nothing shows.
        assertFalse(tryShow());
        // A config without limit_times is no config.
        RateDialog.RateController.parseConfig(new JSONObject(
                "{\"service_227\":{\"configs\":[{\"func_switch\":\"1\",\"interval_time\":\"1\"}]}}"));
        assertFalse(tryShow());
        // Switch "0" is a valid config that turns the prompt off.
        RateDialog.RateController.parseConfig(config("0", "3"));
        assertFalse(tryShow());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchOneShowsRatingDialogWhosePagesFollowTheStars() throws Exception {
        // Switch 1 selects the rating dialog.
        RateDialog.RateController.parseConfig(config("1", "3"));
        assertTrue(tryShow());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first show plays the star animation (parsed off the main thread) once.
        assertNotNull(MainScreenTest.awaitComposition(dialog.findViewById(R.id.lav_star)));
        // After the first show the flag is false, so the star animation does not play on later
        // shows.
        assertFalse((Boolean) prefs.get("need_rating_first_star_anim", true));

        // Five stars show the top label; submitting switches to the five-star page and marks the
        // app as rated.
        clickStar(dialog, 4);
        assertEquals(app.getString(R.string.great), ((TextView) dialog.findViewById(R.id.tv_star_state_name)).getText().toString());
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_fivestar).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ll_feedback).getVisibility());
        assertTrue((Boolean) prefs.get("has_rate", false));

        dialog.findViewById(R.id.tv_rateus).performClick();
        assertFalse(dialog.isShowing());
        // Rate us closes the dialog, starts an ACTION_VIEW intent and reports option 0. Since
        // has_rate is now true, the next tryShow fails.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("[0]", callbacks.toString());
        assertFalse(tryShow());

        // Fewer than five stars lead to the feedback page, which sends once something is typed.
        new RatingDialog(activity).build().show();
        Dialog second = ShadowDialog.getLatestDialog();
        // Index 2 is three stars, which leads to the feedback page instead of the five-star page.
        clickStar(second, 2);
        second.findViewById(R.id.tv_submit).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_feedback).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.ll_fivestar).getVisibility());
        TextView send = second.findViewById(R.id.tv_feedback);
        ((EditText) second.findViewById(R.id.et_feedback)).setText("scanning is slow");
        send.performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void switchTwoGuideOpensTheStoreThenTheGuideScreen() throws Exception {
        // Switch 2 selects the guide dialog. installMarket makes a store app available so the
        // store intent can be started.
        RateDialog.RateController.parseConfig(config("2", "3"));
        SettingsTest.installMarket(app);
        assertTrue(tryShow());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());

        // The store intent goes to the market package with data ending in this app's package name;
        // the callback gets option 1 and goto_gp is set.
        guide.findViewById(R.id.tv_goto_gp).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.google_market_package), store.getPackage());
        assertTrue(store.getDataString().endsWith(app.getPackageName()));
        assertEquals("[1]", callbacks.toString());
        assertTrue((Boolean) prefs.get("goto_gp", false));

        // The guide screen is started one second after the store intent.
        idle(Duration.ofSeconds(1));
        assertEquals(GpRateGuidActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // dismissRateDialog closes the guide through the static reference. Since goto_gp is now
        // set, no further prompt shows.
        RateDialog.RateController.dismissRateDialog();
        assertFalse(guide.isShowing());
        assertFalse(tryShow());
    }

    @Test
    public void showLimitAndClockCheckHold() throws Exception {
        // A limit of 1 allows a single show in all.
        RateDialog.RateController.parseConfig(config("1", "1"));
        // A last show stamped later than now (a clock set back) blocks the prompt.
        prefs.put("last_show_rate_time", System.currentTimeMillis() + 60_000L);
        assertFalse(tryShow());

        prefs.put("last_show_rate_time", 0L);
        assertTrue(tryShow());
        // A dialog that is still showing blocks a second one.
        assertFalse(tryShow());
        ShadowDialog.getLatestDialog().dismiss();
        // Five idle seconds let whatever the dismiss posts run before the next check.
        idle(Duration.ofSeconds(5));
        // Dismissed without rating, but the limit of one show is used up.
        assertFalse(tryShow());
    }

    @Test
    public void aNextShowWaitsForTheConfiguredHours() throws Exception {
        // The first show passes; straight after a dismiss, the next one fails because under an
        // hour has passed.
        RateDialog.RateController.parseConfig(config("1", "3"));
        assertTrue(tryShow());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(tryShow());

        // interval_time is 1: an hour after the last show, the next one may come.
        prefs.put("last_show_rate_time", System.currentTimeMillis() - 61 * 60 * 1000L);
        assertTrue(tryShow());
    }

    @Test
    public void ratingBarClickSetsCountAndLevel() {
        // canEdit set to true lets clicks change the rating.
        CustomRatingBar bar = new CustomRatingBar(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.canEdit, "true").build());
        List<String> changes = new ArrayList<>();
        // The listener receives whether the level changed and how many stars are selected.
        bar.setOnRatingChangeListener((levelChanged, selected) -> changes.add(levelChanged + ":" + selected));

        // Clicking child 3 selects 4 stars: children 0 to 3 are checked and child 4 is not.
        bar.getChildAt(3).performClick();
        assertEquals(4, bar.getCountSelected());
        for (int i = 0; i < 5; i++) {
            assertEquals("star " + i, i <= 3, ((CheckBox) bar.getChildAt(i)).isChecked());
        }
        // 1-3 stars are the low level, 4 the middle one, 5 the high one.
        bar.getChildAt(2).performClick();
        bar.getChildAt(0).performClick();
        bar.getChildAt(4).performClick();
        assertEquals("[true:4, true:3, false:1, true:5]", changes.toString());
        assertEquals(5, bar.getCountSelected());
    }
}
