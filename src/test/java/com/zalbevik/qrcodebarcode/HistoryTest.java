/*
 * Tests the scan history screen against the app's real DAO. setUp stores two rows one minute
 * apart. Each test then builds ScanHistoryActivity under Robolectric, idles the main looper so the
 * list fills, and forces a layout so the RecyclerView has child views to inspect. Rows are checked
 * by icon resource and type name. The tap path runs from the main screen through history and the
 * result screen, then back to main, with each activity result handed over by hand. The long-press
 * path checks the confirm dialog and what is left in the database.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevik.qrcodebarcode.bean.ScanResult;
import com.zalbevik.qrcodebarcode.db.ScanResultDao;
import com.zalbevik.qrcodebarcode.function.history.ScanHistoryActivity;
import com.zalbevik.qrcodebarcode.function.main.MainActivity;
import com.zalbevik.qrcodebarcode.function.result.ScanResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private Application app;
    private ScanResultDao dao;
    /**
     * Keys returned by insert; the tests use them to check which row a tap opens and which row a
     * delete removes.
     */
    private long olderId;
    private long newerId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same DAO the activities read, reached through the LeApplication singleton, so rows
        // inserted here are the ones the screens list.
        dao = LeApplication.getInstance().getDaoSession().getScanResultDao();
        long now = System.currentTimeMillis();
        // The older row is stored first, so the list order comes from the timestamps.
        olderId = dao.insert(new ScanResult(null, "TEXT", null, now - 60_000L, "older text"));
        // The barcode row is stamped now, 60000 ms after the text row, so it must be child 0 in a
        // newest-first list.
        newerId = dao.insert(new ScanResult(null, "OneD", null, now, "4006381333931"));
    }

    @Test
    public void listsStoredRowsNewestFirst() {
        Activity activity = open();
        RecyclerView list = layout(activity);
        assertEquals(2, list.getChildCount());
        // Child 0 is the OneD row (bar code icon) and child 1 the TEXT row, which proves the order
        // comes from the timestamps.
        assertRow(list.getChildAt(0), R.drawable.icon_history_bar_code, R.string.bar_code);
        assertRow(list.getChildAt(1), R.drawable.icon_history_txt, R.string.txt);
    }

    @Test
    public void tapOpensTheResultScreenAndItsRescanClosesHistoryAndMainShowsTheScanTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The create tab is chosen first so that coming back to tab 0 after the rescan is a
        // visible change and not the starting state.
        header.findViewById(R.id.nav_create).performClick();
        header.findViewById(R.id.nav_history).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.getCurrentTab());
        ShadowActivity.IntentForResult history = shadowOf(main).getNextStartedActivityForResult();
        // History is started for a result with request code 2; the result delivered at the end is
        // matched against this intent.
        assertEquals(2, history.requestCode);

        // History is built from the very intent main started, so the result it sets later can be
        // passed back for that request.
        Activity activity = Robolectric.buildActivity(ScanHistoryActivity.class, history.intent).setup().get();
        ShadowLooper.idleMainLooper();
        layout(activity).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the comparison against newerId.
        assertEquals(newerId, started.getLongExtra(ScanResultActivity.LAUNCHER.getExtraItemId(), -1));

        Activity result = Robolectric.buildActivity(ScanResultActivity.class, started).setup().get();
        result.findViewById(R.id.ll_rescan).performClick();
        // Robolectric does not pass results between activities, so the result screen's result code
        // is given to history by hand; history must then set RESULT_OK and finish.
        shadowOf(activity).receiveResult(started, shadowOf(result).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // History's result is handed to main the same way; main must then switch back to tab 0 and
        // show it.
        shadowOf(main).receiveResult(history.intent, shadowOf(activity).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, main.getCurrentTab());
        // The fragment tag ends with the tab index, here 0.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("android:switcher:2131296458:0").isHidden());
    }

    @Test
    public void longPressAsksAndDeletesOnlyOnConfirm() {
        Activity activity = open();
        RecyclerView list = layout(activity);

        // Child 0 is the newer row. The first long press is answered with the negative button, so
        // both rows must remain.
        list.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_to_delete_record),
                ((TextView) dialog.findViewById(R.id.dialog_normal_text)).getText().toString());
        dialog.findViewById(R.id.dialog_normal_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, dao.count());

        // The list is laid out again so the long press reaches the current child 0.
        layout(activity).getChildAt(0).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_normal_positive).performClick();
        // Idle so any work the confirm posts to the main looper runs before the checks.
        ShadowLooper.idleMainLooper();

        assertNull(dao.load(newerId));
        assertNotNull(dao.load(olderId));
        list = layout(activity);
        // Both the adapter count and the laid-out child count must be 1, so the data and the shown
        // views agree after the delete.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, list.getChildCount());
        assertRow(list.getChildAt(0), R.drawable.icon_history_txt, R.string.txt);
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Robolectric does not lay views out on its own; without measure and layout at 1080 by 1920
     * the RecyclerView has no children and getChildAt returns null. Both rows fit in that height.
     */
    private static RecyclerView layout(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_history);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private void assertRow(View row, int icon, int name) {
        ImageView iconView = row.findViewById(R.id.iv_type_icon);
        // Drawables are compared by the resource they were created from, which the shadow records.
        assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(name), ((TextView) row.findViewById(R.id.tv_type_name)).getText().toString());
    }
}
