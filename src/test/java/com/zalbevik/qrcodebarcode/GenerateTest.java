/*
 * Robolectric tests that open the main screen's generate tab, pick a type in its list, fill the
 * fields and press generate, then check the result screen. Native graphics mode draws real pixels,
 * so each code image is read back with ZXing's QRCodeReader and compared with the text it should
 * hold. A fake media provider receives saved images, and sharing is checked through the chooser
 * intent and the FileProvider Uri.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalbevik.qrcodebarcode.function.generate.view.GenerateQrCodeResultActivity;
import com.zalbevik.qrcodebarcode.function.generate.view.QRCodeGenerationFragment;
import com.zalbevik.qrcodebarcode.function.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateTest {

    // Rows of the type list, in the order the fragment builds it.
    private static final int LINK = 0, PHONE = 1, CONTACT = 2, TXT = 3, EMAIL = 4;

    private MainActivity main;
    private QRCodeGenerationFragment fragment;

    @Before
    public void openGenerateTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Clicking the nav entry switches to the generate page, index 1, as the check below
        // confirms.
        main.findViewById(R.id.nav_view).findViewById(R.id.nav_create).performClick();
        idle();
        fragment = (QRCodeGenerationFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:2131296458:1");
        assertEquals(1, main.getCurrentTab());
        // Each call pops one recorded intent, so the loop empties the queue and generate() later
        // sees only what its own click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop whatever the main screen started on its own
        }
    }

    @Test
    public void eachTypeOpensAResultWhoseCodeReadsBackItsContents() throws Exception {
        Object[][] cases = {
                {LINK, new String[]{" example.com/a?b=1 "}, "http://example.com/a?b=1"},
                {LINK, new String[]{"https://example.org"}, "https://example.org"},
                {PHONE, new String[]{"555-0100"}, "tel:555-0100"},
                {CONTACT, new String[]{"Ann Lee", "5550100", "ann@example.com"},
                        "MECARD:N:Ann Lee;TEL:5550100;EMAIL:ann@example.com;;"},
                {CONTACT, new String[]{"Bo", "", ""}, "MECARD:N:Bo;;"},
                {TXT, new String[]{"héllo wörld"}, "héllo wörld"},
                {EMAIL, new String[]{"bob@example.com"}, "mailto:bob@example.com"},
        };
        // A contact leaves out empty parts, so "Bo" with no number or email gives just N:Bo. The
        // accented text must pass through the code unchanged.
        for (Object[] c : cases) {
            Intent intent = generate((Integer) c[0], (String[]) c[1]);
            assertNotNull("nothing opened for " + c[2], intent);
            assertEquals(GenerateQrCodeResultActivity.class.getName(), intent.getComponent().getClassName());

            GenerateQrCodeResultActivity result = Robolectric.buildActivity(GenerateQrCodeResultActivity.class, intent).setup().get();
            ImageView view = result.findViewById(R.id.qrcode_view);
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // If no code can be read, QRCodeReader throws, rather than the assert failing.
            assertEquals(c[2], decode(shown));
        }
    }

    @Test
    public void badInputToastsAndOpensNothing() {
        // Each case must be refused: blank or empty fields, a phone with a letter in it, an email
        // like bob@example or ann@, and a contact with a blank name, a bad email or a bad number.
        Object[][] cases = {
                {LINK, new String[]{"   "}},
                {PHONE, new String[]{""}},
                {PHONE, new String[]{"555-01a0"}},
                {TXT, new String[]{""}},
                {EMAIL, new String[]{"bob@example"}},
                {EMAIL, new String[]{""}},
                {CONTACT, new String[]{" ", "", ""}},
                {CONTACT, new String[]{"Ann", "", "ann@"}},
                {CONTACT, new String[]{"Ann", "55x", ""}},
        };
        String message = main.getString(R.string.data_cannot_be_empty_or_invalid);
        for (Object[] c : cases) {
            // Reset for each case, so toastText reads this case's toast and not one left from the
            // previous case.
            ShadowToast.reset();
            // Null means generate() found no started activity.
            assertNull(generate((Integer) c[0], (String[]) c[1]));
            assertEquals("for " + String.join("|", (String[]) c[1]), message, toastText());
        }
    }

    @Test
    public void aDraftComesBackWhenItsTypeIsPickedAgain() {
        EditText content = fragment.requireView().findViewById(R.id.editContent);
        content.setText("example.com");
        pick(TXT);
        // The tab opens on LINK: the text typed before TXT was picked is what comes back when LINK
        // is picked below.
        assertEquals("", content.getText().toString());
        assertEquals(main.getString(R.string.hint_txt), content.getHint().toString());
        content.setText("some words");
        pick(CONTACT);
        // CONTACT hides the single field and shows the three-field layout instead.
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.editLayout).getVisibility());
        pick(LINK);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("example.com", content.getText().toString());
        pick(TXT);
        // Each type keeps its own draft, so TXT gets back the words typed under it.
        assertEquals("some words", content.getText().toString());
    }

    @Test
    public void saveHandsTheWatermarkedCodeToTheGallery() throws Exception {
        // Registering under MediaStore.AUTHORITY sends the gallery calls made while saving to the
        // fake.
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        store.file = File.createTempFile("saved", ".jpg");
        // the bytes insertImage writes to the new row
        shadowOf(main.getContentResolver()).registerOutputStream(FakeMediaStore.ROW, new FileOutputStream(store.file));
        GenerateQrCodeResultActivity result = Robolectric.buildActivity(GenerateQrCodeResultActivity.class,
                generate(TXT, new String[]{"keep me"})).setup().get();
        ShadowToast.reset();

        result.findViewById(R.id.save).performClick();
        idle();

        assertEquals(main.getString(R.string.save_success), toastText());
        Bitmap saved = BitmapFactory.decodeFile(store.file.getPath());
        assertNotNull(saved);
        // the watermark strip (icon plus padding) lies below the code
        assertTrue(saved.getHeight() > saved.getWidth() && saved.getWidth() > 800);
        // The code still reads back after the watermark is added.
        assertEquals("keep me", decode(saved));
        // The media scanner broadcast must name the same file that the fake's query returned for
        // the row.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(store.file.getPath(), scan.getData().getPath());
    }

    @Test
    public void shareStartsAChooserForTheCodeImage() throws Exception {
        GenerateQrCodeResultActivity result = Robolectric.buildActivity(GenerateQrCodeResultActivity.class,
                generate(PHONE, new String[]{"5550100"})).setup().get();

        result.findViewById(R.id.share).performClick();

        ShadowActivity.IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The read grant lets the chosen app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The package name plus ".fileprovider", the same authority ShareUtils builds.
        assertEquals(result.getPackageName() + ".fileprovider", uri.getAuthority());
        // Reading the image back through the Uri shows the file exists and holds the phone's code.
        try (InputStream in = result.getContentResolver().openInputStream(uri)) {
            assertEquals("tel:5550100", decode(BitmapFactory.decodeStream(in)));
        }
    }

    /** Picks the type row, fills its fields, presses generate; returns the started intent or null. */
    private Intent generate(int type, String[] fields) {
        // Picking comes first because the type decides which fields are on screen.
        pick(type);
        View root = fragment.requireView();
        // Contacts fill name, number and email in that order; every other type uses the single
        // content field.
        if (type == CONTACT) {
            ((EditText) root.findViewById(R.id.nameEdit)).setText(fields[0]);
            ((EditText) root.findViewById(R.id.numberEdit)).setText(fields[1]);
            ((EditText) root.findViewById(R.id.emailEdit)).setText(fields[2]);
        } else {
            ((EditText) root.findViewById(R.id.editContent)).setText(fields[0]);
        }
        root.findViewById(R.id.generateText).performClick();
        idle();
        // Null when the click started nothing, which is how refused input shows up.
        return shadowOf(main).getNextStartedActivity();
    }

    private void pick(int row) {
        RecyclerView list = fragment.requireView().findViewById(R.id.typeList);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so every
        // row used must be on screen.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    /** ToastUtil shows its text in a custom TextView. */
    private static String toastText() {
        // Reads only the latest toast; callers reset ShadowToast wherever one from earlier could
        // remain.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels gives ARGB ints row by row, the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // TRY_HARDER makes the reader search more thoroughly; if no code is found, it throws
        // NotFoundException.
        return new QRCodeReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /** The gallery's media provider: one image row whose data column names the file it was written to. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Every insert returns this one row, and the test maps its output stream to the temp file.
         */
        static final Uri ROW = Uri.parse("content://media/external/images/media/7");
        File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ROW;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
