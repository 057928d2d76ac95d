/*
 * Tests the main screen's drawer, back handling, rating prompt on leave and the LeaveDialog
 * countdown. Each test builds MainActivity and drives time by advancing the main looper's clock,
 * except for the back-press window, which needs real sleep. The rating controller keeps its config
 * in statics, so every test finishes by switching rating off. awaitComposition is shared with
 * RatingTest for animations parsed on a worker thread.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.happylife.base.prefs.Prefs;
import com.zalbevik.qrcodebarcode.function.history.ScanHistoryActivity;
import com.zalbevik.qrcodebarcode.function.main.MainActivity;
import com.zalbevik.qrcodebarcode.function.setting.SettingActivity;
import com.zalbevik.qrcodebarcode.view.LeaveDialog;
import com.zalbevik.rate.RateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void switchRatingOff() throws Exception {
        // Switch "0" turns the prompt off, so a config set here cannot leak into later tests
        // through the static controller.
        RateDialog.RateController.parseConfig(RatingTest.config("0", "3"));
    }

    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A zero duration runs only the tasks already due.
        idle(Duration.ZERO);
        return main;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The asset is parsed off the main thread and handed over through the main looper. */
    static LottieComposition awaitComposition(LottieAnimationView view) throws InterruptedException {
        // At most 100 rounds, each moving the looper clock by 50 ms and sleeping 20 ms of real
        // time for the worker: about 2 s real time and 5 s looper time. Returns null if the
        // composition never arrives.
        for (int i = 0; i < 100 && view.getComposition() == null; i++) {
            idle(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return view.getComposition();
    }

    private static Fragment tab(MainActivity main, int index) {
        // The tag ends with the tab index, so index 0 is the scan tab and 1 the create tab.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:2131296458:" + index);
    }

    @Test
    public void drawerItemsSwitchTabsAndOpenScreens() {
        MainActivity main = open();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        View scanItem = header.findViewById(R.id.nav_scan);
        View createItem = header.findViewById(R.id.nav_create);

        // Tabs are switched by hiding and showing fragments, so both tabs exist and only the
        // current one is visible. The header items' selected state follows the tab.
        createItem.performClick();
        idle(Duration.ZERO);
        assertEquals(1, main.getCurrentTab());
        assertFalse(tab(main, 1).isHidden());
        assertTrue(tab(main, 0).isHidden());
        assertTrue(createItem.isSelected() && !scanItem.isSelected());

        scanItem.performClick();
        idle(Duration.ZERO);
        assertEquals(0, main.getCurrentTab());
        assertFalse(tab(main, 0).isHidden());
        assertTrue(tab(main, 1).isHidden());
        assertTrue(scanItem.isSelected() && !createItem.isSelected());

        // History and settings are separate activities, so they are checked through the intent
        // main started, not through the tabs.
        header.findViewById(R.id.nav_history).performClick();
        assertEquals(ScanHistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.nav_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondBackWithinOneAndAHalfSecondsLeaves() throws Exception {
        MainActivity main = open();
        // The first press only shows the toast; the screen stays open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.another_click_leave), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Too late: this press only counts as a new first one. The screen reads the wall clock.
        Thread.sleep(1600);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(main.getString(R.string.another_click_leave), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press comes right after the previous one, inside the 1.5 s window, so the screen
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dueRatingShowsOnLeavingAndTheScreenLeavesWhenItCloses() throws Exception {
        // Statics are cleared and the prefs set to never rated and never shown, then the prompt is
        // switched on with switch 1 and a limit of 3.
        RatingTest.resetRateController();
        MainActivity main = open();
        Prefs prefs = Prefs.getInstance(main);
        prefs.put("has_rate", false);
        prefs.put("show_rate_count", 0);
        prefs.put("last_show_rate_time", 0L);
        RateDialog.RateController.parseConfig(RatingTest.config("1", "3"));

        main.onBackPressed();
        // The second press would leave, but a due rating shows the dialog first and the screen
        // waits.
        main.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(main.isFinishing());

        // Closing the rating dialog is what finishes the screen.
        rating.findViewById(R.id.iv_close).performClick();
        idle(Duration.ZERO);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leaveDialogCountsDownThenCallsBack() {
        MainActivity main = open();
        AtomicInteger left = new AtomicInteger();
        // The callback counts its calls and returns kotlin.Unit because LeaveDialog takes a Kotlin
        // function.
        LeaveDialog dialog = new LeaveDialog(main, unit -> {
            left.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });
        dialog.show();
        TextView button = dialog.findViewById(R.id.tvBtn);
        // The countdown starts at 3.
        assertEquals(main.getString(R.string.leave, "3"), button.getText().toString());

        idle(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.leave, "2"), button.getText().toString());
        // Three seconds in, the label reads 0 but the callback has not run yet; it runs on the
        // next second, at four seconds.
        idle(Duration.ofSeconds(2));
        assertEquals(main.getString(R.string.leave, "0"), button.getText().toString());
        assertEquals(0, left.get());
        idle(Duration.ofSeconds(1));
        assertEquals(1, left.get());

        // A tap after the countdown has fired calls back again, bringing the count to 2.
        button.performClick();
        assertEquals(2, left.get());

        // A tap before the countdown ends calls back once; the countdown stops.
        LeaveDialog tapped = new LeaveDialog(main, unit -> {
            left.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });
        tapped.show();
        idle(Duration.ofSeconds(1));
        tapped.findViewById(R.id.tvBtn).performClick();
        // One call for the early tap; the five idle seconds that follow add none.
        assertEquals(3, left.get());
        idle(Duration.ofSeconds(5));
        assertEquals(3, left.get());
    }
}
