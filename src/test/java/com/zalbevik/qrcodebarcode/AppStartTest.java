/*
 * Robolectric tests of the app's start. With camera and storage granted, the splash screen starts
 * the main screen and finishes, and the scan page's back button opens the drawer. With one
 * permission denied, the splash finishes without starting anything.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.zalbevik.qrcodebarcode.function.SplashActivity;
import com.zalbevik.qrcodebarcode.function.main.MainActivity;
import com.zalbevik.qrcodebarcode.function.scan.ScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void grantedPermissionsOpenMainWithScanTitlebarThatOpensDrawer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records started activities rather than launching them, so the main screen is
        // built by hand from this intent below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs the tasks the main screen posted while starting, before the tab and fragment are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        assertEquals(0, main.getCurrentTab());

        // Looked up by the tag it was added under; the trailing index matches the current tab, 0.
        ScanFragment scan = (ScanFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:2131296458:0");
        assertNotNull(scan.mTitlebar);
        assertEquals(R.id.iv_back, scan.mTitlebar.mBackView.getId());
        assertEquals(main.getString(R.string.scan_title), scan.mTitlebar.mTextView.getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        scan.mTitlebar.mBackView.performClick();
        // The drawer slides in through computeScroll, which only a drawn frame calls.
        for (int frame = 0; frame < 120 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void deniedPermissionFinishesSplashAndOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Without granted permissions the splash asks for them, which Robolectric records as a
        // started activity with this action. Reading it here also empties the queue for the check
        // at the end.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        // One denial among the two results is enough to finish the splash.
        splash.onRequestPermissionsResult(100, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
