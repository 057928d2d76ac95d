/*
 * Robolectric tests of UpdateActivity's prompt: each test puts a Recorder in the static
 * UpdateListenerHolder, starts the activity with an UpdateInfo under the "info" extra, finds
 * labels and buttons by their exact text in the window's view tree, clicks them, then checks the
 * callback counts, whether the activity is finishing and which intent it started.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvefen.UpdateActivity;
import com.solvefen.UpdateCallbacks;
import com.solvefen.UpdateInfo;
import com.solvefen.internal.UpdateListenerHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String TARGET = "https://example.com/update";

    /** Counts each callback of the update prompt. */
    static class Recorder implements UpdateCallbacks.UpdateListener {
        int shown;
        int cancelled;
        int updated;
        int forcedExit;

        @Override
        public void onShow() {
            shown++;
        }

        @Override
        public void onCancel() {
            cancelled++;
        }

        @Override
        public void onUpdate() {
            updated++;
        }

        @Override
        public void onForceExit() {
            forcedExit++;
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so counts start at zero in every test
     * but add up across the two activities of laterCancelsAndForcedUpdateExits.
     */
    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        // The holder's listener is static and would otherwise carry one test's Recorder into the
        // next test.
        UpdateListenerHolder.listener = null;
    }

    /**
     * The listener is set before setup() runs the activity's lifecycle, so callbacks fired during
     * creation, such as onShow, reach the recorder; force selects the forced-update prompt.
     */
    private UpdateActivity start(boolean force) {
        UpdateListenerHolder.listener = recorder;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("info", new UpdateInfo("Version 2.0", "Faster scanning", "#FF6163F3", -1,
                        force, TARGET));
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /**
     * Depth-first, pre-order search for a TextView whose text equals the string exactly; buttons
     * match too, as Button extends TextView. Gives null when nothing matches, which the tests use
     * to check that a button is absent.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView find(UpdateActivity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void showsTitleAndMessage() {
        UpdateActivity activity = start(false);
        assertNotNull(find(activity, "Version 2.0"));
        assertNotNull(find(activity, "Faster scanning"));
        assertEquals(1, recorder.shown);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateTellsListenerOnceAndOpensTarget() {
        UpdateActivity activity = start(false);
        TextView update = find(activity, "Update");
        update.performClick();
        // The second click checks that the update is reported only once.
        update.performClick();
        assertEquals(1, recorder.updated);
        assertEquals(0, recorder.cancelled);
        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(TARGET), opened.getData());
    }

    @Test
    public void laterCancelsAndForcedUpdateExits() {
        UpdateActivity activity = start(false);
        find(activity, "Later").performClick();
        assertEquals(1, recorder.cancelled);
        assertTrue(activity.isFinishing());

        UpdateActivity forced = start(true);
        assertNull(find(forced, "Later"));
        find(forced, "Exit").performClick();
        assertEquals(1, recorder.forcedExit);
        // Still 1 from the first activity, so pressing Exit did not also report a cancel.
        assertEquals(1, recorder.cancelled);
        assertEquals(0, recorder.updated);
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    @Test
    public void withoutInfoClosesAtOnce() {
        UpdateListenerHolder.listener = recorder;
        // Built with no intent extras, so no UpdateInfo reaches the activity.
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(0, recorder.shown);
    }
}
