/*
 * Tests the scan result screen for each stored barcode type. store inserts a row through the app's
 * DAO, and open launches ScanResultActivity with that row id marked as coming from a scan. The
 * screen's action buttons sit in a RecyclerView that is measured and laid out by hand, found by
 * their label text, and clicked. Each action is checked through the intent the application records
 * or the toast it shows, and ids that do not lead to a stored row must close the screen.
 */
package com.zalbevik.qrcodebarcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevik.qrcodebarcode.bean.QrCodeLanguage;
import com.zalbevik.qrcodebarcode.bean.ScanResult;
import com.zalbevik.qrcodebarcode.config.QrCodeLanguageList;
import com.zalbevik.qrcodebarcode.function.result.ScanResultActivity;
import com.zalbevik.qrcodebarcode.util.network.NetWorkStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /**
     * A MECARD with one name, two phone numbers and two addresses, so the tests can check which of
     * each the screen picks.
     */
    private static final String CONTACT =
            "MECARD:N:Doe,John;TEL:5551234;TEL:5559876;EMAIL:john@example.com;EMAIL:jd@example.org;;";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MainActivity registers the network watcher at start; the result screen asks it for ads.
        NetWorkStateManager.Companion.getInstance().register(app);
    }

    @Test
    public void eachStoredTypeOpensWithItsIconNameAndButtons() {
        String web = s(R.string.web_search), product = s(R.string.commodity_search), share = s(R.string.share);
        String call = s(R.string.call_up), add = s(R.string.add_contact), mail = s(R.string.send_mail);
        // Each row holds a type, the stored text, the icon resource, the type name resource and
        // the expected button labels, in order.
        Object[][] cases = {
                {"TEXT", "hello world", R.drawable.icon_txt, R.string.txt, new String[]{web, share}},
                {"URI", "https://example.com/a", R.drawable.icon_link, R.string.link, new String[]{web, share}},
                {"TEL", "tel:+4722334455", R.drawable.icon_contact, R.string.tel, new String[]{call, add, share}},
                {"EMAIL_ADDRESS", "john@example.com", R.drawable.icon_email, R.string.email, new String[]{mail, add, share}},
                {"ADDRESSBOOK", CONTACT, R.drawable.icon_contact, R.string.contacts, new String[]{call, add, mail, share}},
                {"OneD", "4006381333931", R.drawable.icon_bar_code, R.string.bar_code, new String[]{web, product, share}},
        };
        for (Object[] c : cases) {
            String type = (String) c[0];
            Activity activity = open(store(type, (String) c[1]));
            ImageView icon = activity.findViewById(R.id.iv_type_icon);
            // The type is used as the assertion message, so a failure names its case.
            assertEquals(type, (int) c[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(type, s((int) c[3]), text(activity, R.id.tv_type_name));
            assertArrayEquals(type, (String[]) c[4], buttonNames(activity).toArray());
            // The contact type shows parsed fields instead of the raw text; those fields are
            // checked in the next test.
            if (!"ADDRESSBOOK".equals(type)) {
                assertEquals(type, c[1], text(activity, R.id.tv_result));
            }
        }
    }

    @Test
    public void contactPageShowsFirstNamePhoneAndEmail() {
        Activity activity = open(store("ADDRESSBOOK", CONTACT));
        // The N field is stored as last, first and shown as first then last.
        assertEquals("John Doe", text(activity, R.id.tv_name));
        // Only the first phone number and the first address are shown.
        assertEquals("5551234", text(activity, R.id.tv_tel));
        assertEquals("john@example.com", text(activity, R.id.tv_email));
    }

    @Test
    public void searchButtonsSearchTheScannedText() {
        ResolveInfo search = new ResolveInfo();
        search.activityInfo = new ActivityInfo();
        search.activityInfo.packageName = "com.example.search";
        search.activityInfo.name = "com.example.search.SearchActivity";
        // Registers a handler for ACTION_WEB_SEARCH so the package manager has something to
        // resolve that intent to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_WEB_SEARCH), search);

        Activity text = open(store("TEXT", "hello world"));
        click(text, s(R.string.web_search));
        Intent webSearch = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, webSearch.getAction());
        assertEquals("hello world", webSearch.getStringExtra(SearchManager.QUERY));

        String country = "Germany";
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preferences_custom_product_search", country).commit();
        String link = null;
        // The expected link comes from the app's own language list for the chosen name; the last
        // match wins.
        for (QrCodeLanguage language : QrCodeLanguageList.INSTANCE.getLanguages()) {
            if (country.equals(language.getName())) {
                link = language.getLink();
            }
        }
        Activity barcode = open(store("OneD", "4006381333931"));
        click(barcode, s(R.string.commodity_search));
        Intent productSearch = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, productSearch.getAction());
        // The product search URL is the country link with the barcode appended.
        assertEquals(link + "4006381333931", productSearch.getDataString());
    }

    @Test
    public void shareCallAndMailStartTheirIntents() {
        Activity url = open(store("URI", "https://example.com/a"));
        click(url, s(R.string.share));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share is wrapped in a chooser; the inner ACTION_SEND carries the scanned text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/a", share.getStringExtra(Intent.EXTRA_TEXT));

        Activity tel = open(store("TEL", "tel:+4722334455"));
        click(tel, s(R.string.call_up));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4722334455", dial.getDataString());

        // Each pair is the stored text and the expected address: a mailto: prefix is stripped, a
        // bare address is passed as is.
        String[][] mails = {{"john@example.com", "john@example.com"}, {"mailto:post@fjord.example.no", "post@fjord.example.no"}};
        for (String[] m : mails) {
            click(open(store("EMAIL_ADDRESS", m[0])), s(R.string.send_mail));
            Intent mail = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto", mail.getData().getScheme());
            assertArrayEquals(new String[]{m[1]}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
    }

    @Test
    public void addContactFillsTheParsedFields() {
        Activity contact = open(store("ADDRESSBOOK", CONTACT));
        click(contact, s(R.string.add_contact));
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals("John Doe", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The second number goes into SECONDARY_PHONE; only the first address is used.
        assertEquals("5559876", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("john@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        Activity tel = open(store("TEL", "tel:+4722334455"));
        click(tel, s(R.string.add_contact));
        Intent phoneOnly = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, phoneOnly.getAction());
        // The tel: prefix is stripped from the stored text for the phone field, and no name is
        // set.
        assertEquals("+4722334455", phoneOnly.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertNull(phoneOnly.getStringExtra(ContactsContract.Intents.Insert.NAME));

        click(open(store("EMAIL_ADDRESS", "mailto:post@fjord.example.no")), s(R.string.add_contact));
        Intent mailOnly = shadowOf(app).getNextStartedActivity();
        assertEquals("post@fjord.example.no", mailOnly.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertNull(mailOnly.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void contactWithoutPhoneOrMailToastsInsteadOfStarting() {
        // A contact with a name but no phone or address.
        Activity contact = open(store("ADDRESSBOOK", "MECARD:N:Roe,Jane;;"));
        click(contact, s(R.string.call_up));
        assertEquals(s(R.string.empty_phone_number), toastText());
        click(contact, s(R.string.send_mail));
        assertEquals(s(R.string.empty_email), toastText());
        // Neither action starts an intent; each shows its toast instead.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void negativeIdOrADeletedRowClosesTheScreen() {
        Intent intent = new Intent(app, ScanResultActivity.class)
                .putExtra(ScanResultActivity.LAUNCHER.getExtraItemId(), -1L);
        // Only create runs; an id of -1 makes the activity finish during creation.
        Activity activity = Robolectric.buildActivity(ScanResultActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());

        long id = store("TEXT", "gone");
        // The row is deleted before opening, so its id is valid in form but has no row, and the
        // screen must also finish.
        LeApplication.getInstance().getDaoSession().getScanResultDao().deleteByKey(id);
        assertTrue(open(id).isFinishing());
    }

    /**
     * A null id lets the DAO assign the key, which insert returns.
     */
    private long store(String type, String text) {
        return LeApplication.getInstance().getDaoSession().getScanResultDao()
                .insert(new ScanResult(null, type, null, System.currentTimeMillis(), text));
    }

    private Activity open(long id) {
        Intent intent = new Intent(app, ScanResultActivity.class)
                .putExtra(ScanResultActivity.LAUNCHER.getExtraItemId(), id)
                .putExtra(ScanResultActivity.LAUNCHER.getExtraFrom(), ScanResultActivity.LAUNCHER.getSourceScan());
        Activity activity = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<View> buttons(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv_function);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            views.add(rv.getChildAt(i));
        }
        return views;
    }

    private static List<String> buttonNames(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View button : buttons(activity)) {
            names.add(((TextView) button.findViewById(R.id.tv_button_text)).getText().toString());
        }
        return names;
    }

    private static void click(Activity activity, String name) {
        for (View button : buttons(activity)) {
            // contentEquals compares the CharSequence label directly against the name.
            if (name.contentEquals(((TextView) button.findViewById(R.id.tv_button_text)).getText())) {
                // The click goes to the item's ll_button view, not to the row root.
                button.findViewById(R.id.ll_button).performClick();
                return;
            }
        }
        // The error lists the labels that were found, to show what the screen offered.
        throw new AssertionError("no button " + name + " in " + Arrays.toString(buttonNames(activity).toArray()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ToastUtil shows its text in a custom view.
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private String s(int id) {
        return app.getString(id);
    }
}
