/*
 * Drives barcode scanning end to end under Robolectric. setUp builds the main screen with the
 * camera permission already granted and finds the capture fragment inside the scan tab. Each test
 * then opens the camera by reporting the preview surface, feeds it synthetic NV21 frames or a
 * picked PNG, and runs the main looper until the decode thread's answer starts the result screen.
 * Helpers build the input images from zxing-encoded matrices, read private CameraManager fields by
 * reflection, and load the stored row by the id the started intent carries. Settings and rating
 * prefs are shared application state, and the @After hook resets the rate controller.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.client.android.CaptureFragment;
import com.google.zxing.client.android.camera.CameraManager;
import com.happylife.base.prefs.Prefs;
import com.renrazo.global.util.ImagePicker;
import com.zalbevik.qrcodebarcode.bean.ScanResult;
import com.zalbevik.qrcodebarcode.function.main.MainActivity;
import com.zalbevik.qrcodebarcode.function.result.ScanResultActivity;
import com.zalbevik.qrcodebarcode.function.scan.ScanFragment;
import com.zalbevik.qrcodebarcode.function.setting.SettingActivity;
import com.zalbevik.rate.RateDialog;

import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Scanning through the app as it joins the parts: MainActivity hosts ScanFragment, which hosts the
 * CaptureFragment. Robolectric's camera stands in for the device; the test calls surfaceCreated and
 * hands preview frames to the preview callback, and zxing core decodes them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    /**
     * Encoded into the QR frames. Tests expect it back unchanged as the stored text and, with
     * copying on, as the clipboard text.
     */
    private static final String URL = "https://example.com/scan?id=42";

    /**
     * Kept so tests can pause, resume, recreate and destroy the same main screen that setUp built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ScanFragment scan;
    /**
     * Every camera helper reads this fragment's CameraManager, so it must be the live instance;
     * the recreate test reassigns it for that reason.
     */
    private CaptureFragment capture;

    @Before
    public void setUp() {
        // Granted before the activity is built, so the permission is already held when the capture
        // fragment starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets posted main-thread work run, so the pager's fragments are attached before they are
        // looked up by tag.
        idle();
        // The tag has the form the support FragmentPagerAdapter gives its page fragments, and page
        // 0 is the scan tab.
        scan = (ScanFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:2131296458:0");
        // Keeps the last child. If there is none, the assertion below fails setUp; if a child is
        // not a CaptureFragment, the cast throws.
        for (Fragment child : scan.getChildFragmentManager().getFragments()) {
            capture = (CaptureFragment) child;
        }
        assertNotNull(capture);
    }

    @After
    public void switchRatingOff() throws Exception {
        // Runs even when a test fails, so rating state set by a test does not leak into the next
        // one.
        RatingTest.resetRateController();
    }

    @Test
    public void cameraFrameWithQrCodeIsStoredCopiedAndOpensResult() throws Exception {
        // With default settings the frame is decoded, stored as a scan, copied to the clipboard
        // and opens the result screen.
        ShadowCamera camera = openCamera();
        // The frame must be built at the camera's preview size, because the preview callback gets
        // raw bytes laid out for that size.
        Point size = capture.getCameraManager().getPreviewSize();
        camera.invokePreviewCallback(frame(encode(BarcodeFormat.QR_CODE, URL, 200, 200), size));

        // The result screen starts only after the background decode posts its answer, hence the
        // wait.
        Intent next = awaitStarted();
        ScanResult row = storedRow(next, ScanResultActivity.LAUNCHER.getSourceScan());
        assertEquals("URI", row.getType());
        assertEquals(URL, row.getText());
        // A camera frame has no file behind it, so the stored path stays null, unlike the album
        // case.
        assertNull(row.getPath());
        assertEquals(URL, clipboardText());
    }

    @Test
    public void withCopyOffAndSoundOnInSettingsAFrameIsStoredNotCopiedAndBeeps() throws Exception {
        // The settings screen writes shared default preferences, so clicks made here also apply to
        // the main screen already running.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Copy starts on and sound starts off (see the defaults in SettingsTest), so one click on
        // each gives copy off and sound on.
        settings.findViewById(R.id.cb_copy).performClick();
        settings.findViewById(R.id.cb_sound).performClick();
        // The pause and resume cycle happens before the camera opens, so the main screen starts
        // again with the changed switches.
        controller.pause().resume();
        ShadowCamera camera = openCamera();
        camera.invokePreviewCallback(frame(encode(BarcodeFormat.QR_CODE, URL, 200, 200),
                capture.getCameraManager().getPreviewSize()));

        assertEquals(URL, storedRow(awaitStarted(), ScanResultActivity.LAUNCHER.getSourceScan()).getText());
        // With copying off, the clipboard must stay empty and no toast may appear.
        assertFalse(((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
        // A 200 ms vibration is expected alongside the beep.
        assertEquals(200L, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void pickedPngWithCodeIsStoredAsFromAlbumWithItsPath() throws Exception {
        // This tel: text is stored whole, while the clipboard below gets only the number.
        File png = png(encode(BarcodeFormat.QR_CODE, "tel:+15551234567", 300, 300));
        pick(png);
        // Loading shows as soon as the file comes back, but decoding waits until the surface is
        // created again in openCamera.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lav_loading).getVisibility());
        openCamera();

        Intent next = awaitStarted();
        // Picked images are recorded with the share source rather than the scan source, and they
        // keep their file path.
        ScanResult row = storedRow(next, ScanResultActivity.LAUNCHER.getSourceShare());
        assertEquals("TEL", row.getType());
        assertEquals("tel:+15551234567", row.getText());
        assertEquals(png.getAbsolutePath(), row.getPath());
        assertEquals("+15551234567", clipboardText());
        // The loading view is hidden again once the result is handled.
        assertEquals(View.GONE, main.findViewById(R.id.lav_loading).getVisibility());
    }

    @Test
    public void pickedImageWithoutCodeToastsAndEndsLoading() throws Exception {
        // An all-false BitMatrix gives a plain white image with nothing to decode.
        pick(png(new BitMatrix(300, 300)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lav_loading).getVisibility());
        openCamera();

        // The failure is reported asynchronously, so the test waits for the toast before reading
        // it.
        await(() -> ShadowToast.getLatestToast() != null);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(main.getString(R.string.picture_is_not_qrcode), toast.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.lav_loading).getVisibility());
        // A failed pick must not open the result screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The media store's images: two rows, each with its file path. */
    public static class MediaImages extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database that lives as long as this
         * provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
            // There are two rows, so the lookup has to select by id: document image:2 must come
            // back as the second path.
            db.execSQL("INSERT INTO images VALUES (1, '/sdcard/DCIM/one.png'), (2, '/sdcard/DCIM/two.png')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The caller's projection, selection and sort are passed straight through, so the
            // picker's own lookup decides which row is returned.
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void documentsFromThePickerResolveToTheirFiles() {
        // Both document authorities are registered as document providers, so URIs from the picker
        // are recognised as documents.
        for (String authority : new String[]{"com.android.providers.media.documents", "com.android.providers.downloads.documents"}) {
            ResolveInfo info = new ResolveInfo();
            info.providerInfo = new ProviderInfo();
            info.providerInfo.authority = authority;
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        }
        // Puts MediaImages under the media authority, so media-store queries reach the two rows.
        Robolectric.buildContentProvider(MediaImages.class).create("media");

        // A media document with id image:2 maps to row 2, which gives /sdcard/DCIM/two.png.
        assertEquals("/sdcard/DCIM/two.png", ImagePicker.getImagePath(main, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:2"))));
        // A downloads id with the raw: prefix carries the path itself after the prefix.
        assertEquals("/sdcard/Download/code.png", ImagePicker.getImagePath(main, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/sdcard/Download/code.png"))));
        // An msf: id has neither a path nor a row here, so the result is null.
        assertNull(ImagePicker.getImagePath(main, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:31"))));
    }

    @Test
    public void pauseReleasesTheCameraAndResumeScansWithANewOne() throws Exception {
        // Pausing must release the camera. Resuming must open a fresh one, which camera() then
        // returns through reflection.
        openCamera();
        Camera first = camera();
        controller.pause();
        assertTrue(shadowOf(first).isReleased());

        controller.resume();
        // The camera is reopened through posted work, so the test idles before checking isOpen.
        idle();
        assertTrue(capture.getCameraManager().isOpen());
        shadowOf(camera()).invokePreviewCallback(frame(encode(BarcodeFormat.QR_CODE, URL, 200, 200),
                capture.getCameraManager().getPreviewSize()));
        assertEquals(URL, storedRow(awaitStarted(), ScanResultActivity.LAUNCHER.getSourceScan()).getText());
    }

    @Test
    public void aRecreatedScreenScansThroughOneCaptureFragment() throws Exception {
        // Recreating builds a new activity and new fragments. Every field taken in setUp then
        // points at old objects and is fetched again.
        controller.recreate();
        main = controller.get();
        idle();
        scan = (ScanFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:2131296458:0");
        // Exactly one child shows that the restored scan tab did not gain a second capture
        // fragment.
        assertEquals(1, scan.getChildFragmentManager().getFragments().size());
        capture = (CaptureFragment) scan.getChildFragmentManager().getFragments().get(0);
        openCamera().invokePreviewCallback(frame(encode(BarcodeFormat.QR_CODE, URL, 200, 200),
                capture.getCameraManager().getPreviewSize()));
        assertEquals(URL, storedRow(awaitStarted(), ScanResultActivity.LAUNCHER.getSourceScan()).getText());
    }

    @Test
    public void theGenerateTabOutlastsTheScannersInactivityTime() {
        // Six minutes of main-looper time pass while the generate tab is shown. The main screen
        // must not be finished by the scanner's inactivity time.
        main.showGenerateTab();
        idle();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(main.isFinishing());
    }

    @Test
    public void decodeArrivingAfterTheScreenIsGoneIsStoredAndOpensNothing() {
        // handleDecode is called after destroy, as a late answer from the decode thread would
        // arrive. The row is still saved (the count rises by one), but no screen starts.
        controller.pause().stop().destroy();
        long before = LeApplication.getDaoSession().getScanResultDao().count();
        // A Result with no raw bytes and no points, a null bitmap and a scale factor of 1.
        scan.handleDecode(new Result(URL, null, null, BarcodeFormat.QR_CODE), null, 1f);
        assertEquals(before + 1, LeApplication.getDaoSession().getScanResultDao().count());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrameAndALinearCodeIsStoredAsOneD() throws Exception {
        ShadowCamera camera = openCamera();
        Point size = capture.getCameraManager().getPreviewSize();
        camera.invokePreviewCallback(frame(new BitMatrix(200, 200), size));
        // Handing a frame over leaves the preview handler null until the failed decode asks for
        // the next frame.
        assertNull(cameraField("previewHandler"));
        // The failed decode asks the camera for the next frame.
        await(() -> cameraField("previewHandler") != null);
        assertNull(shadowOf(main).peekNextStartedActivity());

        // A CODE_128 matrix 260 wide and 80 high, centred in the same preview frame. It must come
        // back typed OneD.
        camera.invokePreviewCallback(frame(encode(BarcodeFormat.CODE_128, "4006381333931", 260, 80), size));
        ScanResult row = storedRow(awaitStarted(), ScanResultActivity.LAUNCHER.getSourceScan());
        assertEquals("OneD", row.getType());
        assertEquals("4006381333931", row.getText());
    }

    @Test
    public void lightButtonTurnsTorchOnAndOffAndLeavingTheTabTurnsItOff() throws Exception {
        // Torch state is read as the flash mode of the camera held in CameraManager's private
        // field.
        openCamera();
        View light = main.findViewById(R.id.iv_light);

        light.performClick();
        assertTrue(light.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());

        light.performClick();
        assertFalse(light.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

        // Turns the torch back on, so leaving the tab has something to switch off.
        light.performClick();
        // This camera is kept while lit, so its parameters can still be read after the tab switch.
        Camera lit = camera();
        main.showGenerateTab();
        idle();
        assertFalse(light.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, lit.getParameters().getFlashMode());
    }

    @Test
    public void tapOnThePreviewFocusesOnlyWithTouchFocusOn() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.cb_autofocus).performClick(); // only a tap asks for focus
        ShadowCamera camera = openCamera();
        View preview = capture.getView().findViewById(R.id.preview_view);
        // With autofocus off, opening the camera requests no focus, so the request below comes
        // from the tap alone.
        assertFalse(camera.hasRequestedAutoFocus());
        preview.performClick();
        assertTrue(camera.hasRequestedAutoFocus());

        // Answers the pending focus request before touch focus is switched off.
        camera.invokeAutoFocusCallback(true, camera());
        // Touch focus starts on, so this click turns it off, and the next tap must then request
        // nothing.
        settings.findViewById(R.id.cb_touchfocus).performClick();
        preview.performClick();
        assertFalse(camera.hasRequestedAutoFocus());
    }

    @Test
    public void secondVisitOfTheScanTabOffersTheRating() throws Exception {
        // The prefs below reset rating to a never-rated, never-shown state with one scan-tab visit
        // already counted.
        RateDialog.RateController.parseConfig(RatingTest.config("1", "3"));
        Prefs prefs = Prefs.getInstance(main);
        prefs.put("key_time_show_scan", 1); // the first visit, in setUp
        prefs.put("has_rate", false);
        prefs.put("show_rate_count", 0);
        prefs.put("last_show_rate_time", 0L);
        main.showGenerateTab();
        idle();
        // Leaving the scan tab shows nothing. Returning counts the second visit, and that visit
        // shows the dialog.
        assertNull(ShadowDialog.getLatestDialog());
        main.showScanTab();
        idle();
        assertEquals(Integer.valueOf(2), prefs.get("key_time_show_scan", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The surface appears, as Android reports it once the window is laid out: the camera opens. */
    private ShadowCamera openCamera() throws Exception {
        // No window lays out the SurfaceView in the test, so surfaceCreated is called directly.
        // Idling runs the posted open, and the assertion fails fast if the camera did not open.
        SurfaceView preview = capture.getView().findViewById(R.id.preview_view);
        capture.surfaceCreated(preview.getHolder());
        idle();
        assertTrue(capture.getCameraManager().isOpen());
        return shadowOf(camera());
    }

    private Camera camera() {
        // CameraManager keeps its camera private, so it is read by reflection from the live
        // capture fragment's manager.
        return (Camera) cameraField("camera");
    }

    private Object cameraField(String name) {
        try {
            // A renamed or missing field makes getDeclaredField throw, which fails the test as an
            // AssertionError.
            Field field = CameraManager.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(capture.getCameraManager());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The album button opens the gallery; it answers with a file, decoded once the surface is back. */
    private void pick(File image) {
        // The gallery intent is given an activity to resolve to, so the album click has a target
        // to start.
        Intent gallery = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.gallery";
        info.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(gallery, info);
        main.findViewById(R.id.iv_album).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // filterEquals compares action, data, type, component and categories but not extras.
        assertTrue(picker.filterEquals(gallery));
        // The gallery answers with a file URI to the PNG, as if the user had chosen it.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /**
     * Checks that the intent targets the result screen with the expected source, then loads the
     * row whose id it carries. The -1 defaults make a missing extra fail as a wrong source or a
     * missing row.
     */
    private ScanResult storedRow(Intent next, int source) {
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(source, next.getIntExtra(ScanResultActivity.LAUNCHER.getExtraFrom(), -1));
        long id = next.getLongExtra(ScanResultActivity.LAUNCHER.getExtraItemId(), -1);
        ScanResult row = LeApplication.getDaoSession().getScanResultDao().load(id);
        assertNotNull(row);
        // A positive timestamp shows the row was stamped when it was stored.
        assertTrue(row.getTimestamp() > 0);
        return row;
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws when nothing was copied, since getPrimaryClip is then null.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent awaitStarted() throws InterruptedException {
        // Peeks first so that waiting does not consume the intent, then takes it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The decode thread runs for real: let the main looper run until its answer has been handled. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds, idling the main looper between polls so that
        // messages posted from the decode thread get handled.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BitMatrix encode(BarcodeFormat format, String text, int width, int height) throws Exception {
        // MultiFormatWriter picks the encoder by format. Width and height are the pixel size asked
        // of it.
        return new MultiFormatWriter().encode(text, format, width, height);
    }

    /** An NV21 preview frame: white, the code drawn black in its centre, neutral chroma. */
    private static byte[] frame(BitMatrix code, Point size) {
        // NV21 is a full Y plane followed by interleaved VU samples at quarter resolution, so it
        // takes width*height*3/2 bytes; for example, 640x480 gives 460800.
        byte[] data = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(data, 0, size.x * size.y, (byte) 255);
        // A chroma value of 128 is neutral, so the frame carries only brightness.
        Arrays.fill(data, size.x * size.y, data.length, (byte) 128);
        // Centres the code. The code must fit the frame, or the offsets go negative; for example,
        // a 200-wide code in a 640-wide frame gives left 220.
        int left = (size.x - code.getWidth()) / 2;
        int top = (size.y - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only luma is written: each set bit becomes a black pixel at row top+y and
                    // column left+x.
                    data[(top + y) * size.x + left + x] = 0;
                }
            }
        }
        return data;
    }

    private File png(BitMatrix code) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Set bits become black pixels and clear bits white, one pixel per module, at the
                // matrix's own size.
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Uses a fixed name in the cache dir, so a second call in the same test overwrites the
        // first file.
        File file = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
