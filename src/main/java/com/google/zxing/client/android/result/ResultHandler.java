/*
 * Base for per-result handlers. Subclasses supply the buttons and title, and the final helpers
 * build standard intents for sharing, dialing, mailing and inserting contacts. Every helper ends
 * in launchIntent, which does nothing while no activity is attached and logs instead of throwing
 * when no app handles the intent. The activity can be swapped or released over the handler's life.
 * The parsed result is fixed at construction and only feeds getDisplayContents.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers for one parsed scan result: the buttons a result offers, and the actions
 * (share, dial, mail, add contact) started as standard Android intents through the attached
 * activity. With no activity attached, the actions do nothing.
 */
public abstract class ResultHandler {

  private static final String TAG = ResultHandler.class.getSimpleName();

  /**
   * Order matters: the first number goes under PHONE, the second under SECONDARY_PHONE, the third
   * under TERTIARY_PHONE. Further numbers are dropped.
   */
  private static final String[] PHONE_KEYS = {
      ContactsContract.Intents.Insert.PHONE,
      ContactsContract.Intents.Insert.SECONDARY_PHONE,
      ContactsContract.Intents.Insert.TERTIARY_PHONE
  };

  private static final String[] EMAIL_KEYS = {
      ContactsContract.Intents.Insert.EMAIL,
      ContactsContract.Intents.Insert.SECONDARY_EMAIL,
      ContactsContract.Intents.Insert.TERTIARY_EMAIL
  };

  private final ParsedResult result;
  /**
   * Not final, so setActivity and releaseActivity can change it. While it is null, every action is
   * a no-op.
   */
  private Activity activity;

  /**
   * With no activity and no result, getDisplayContents returns "" and every action does nothing.
   */
  public ResultHandler() {
    this(null, null);
  }

  public ResultHandler(Activity activity, ParsedResult result) {
    this.activity = activity;
    this.result = result;
  }

  public Activity getActivity() {
    return activity;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * After release, actions stay no-ops until setActivity attaches a new activity.
   */
  public void releaseActivity() {
    activity = null;
  }

  public abstract int getButtonCount();

  public abstract int getButtonText(int index);

  public abstract void handleButtonPress(int index);

  public abstract int getDisplayTitle();

  /**
   * Secure contents are not copied to the clipboard.
   */
  public boolean areContentsSecure() {
    return false;
  }

  public String getDisplayContents() {
    if (result == null) {
      return "";
    }
    // Carriage returns are removed, so "a\r\nb" shows as "a\nb".
    return result.getDisplayResult().replace("\r", "");
  }

  public final void shareText(String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    // The chooser has no title and always lets the user pick the receiving app.
    launchIntent(Intent.createChooser(intent, null));
  }

  public final void dialPhone(String phoneNumber) {
    // The number is appended verbatim. ACTION_DIAL opens the dialer with the number filled in,
    // without placing a call.
    launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
  }

  public final void sendEmail(String[] to, String[] cc, String[] bcc, String subject, String body) {
    // The mailto: URI has no address. Recipients travel only in the extras below.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    // Null or empty arrays are left out rather than passed as empty extras.
    if (to != null && to.length != 0) {
      intent.putExtra(Intent.EXTRA_EMAIL, to);
    }
    if (cc != null && cc.length != 0) {
      intent.putExtra(Intent.EXTRA_CC, cc);
    }
    if (bcc != null && bcc.length != 0) {
      intent.putExtra(Intent.EXTRA_BCC, bcc);
    }
    putExtra(intent, Intent.EXTRA_SUBJECT, subject);
    putExtra(intent, Intent.EXTRA_TEXT, body);
    launchIntent(intent);
  }

  public final void addPhoneOnlyContact(String[] phoneNumbers, String[] phoneTypes) {
    // Only the phone arrays are passed, and addContact reads only names, phoneNumbers and emails.
    addContact(null, null, null, phoneNumbers, phoneTypes, null, null, null, null, null, null, null, null, null, null, null);
  }

  public final void addEmailOnlyContact(String[] emails, String[] emailTypes) {
    addContact(null, null, null, null, null, emails, emailTypes, null, null, null, null, null, null, null, null, null);
  }

  /**
   * Opens the contacts app's insert screen, filled with the name, up to three phone numbers and up
   * to three e-mails. The other parameters are not used.
   */
  public final void addContact(String[] names,
                               String[] nicknames,
                               String pronunciation,
                               String[] phoneNumbers,
                               String[] phoneTypes,
                               String[] emails,
                               String[] emailTypes,
                               String note,
                               String instantMessenger,
                               String address,
                               String addressType,
                               String org,
                               String title,
                               String[] urls,
                               String birthday,
                               String[] geo) {
    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
    intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
    // Only the first name is used. A null or empty array leaves the name unset.
    putExtra(intent, ContactsContract.Intents.Insert.NAME, names != null && names.length > 0 ? names[0] : null);
    putExtras(intent, PHONE_KEYS, phoneNumbers);
    putExtras(intent, EMAIL_KEYS, emails);
    launchIntent(intent);
  }

  /** Puts the values, up to one per key, under the keys in order. */
  private static void putExtras(Intent intent, String[] keys, String[] values) {
    // Example: five numbers give min(5, 3) = 3 extras, and a null array gives 0.
    int count = Math.min(values != null ? values.length : 0, keys.length);
    for (int x = 0; x < count; x++) {
      putExtra(intent, keys[x], values[x]);
    }
  }

  private static void putExtra(Intent intent, String key, String value) {
    // Null and empty values are skipped, so a key is never set to "".
    if (value != null && !value.isEmpty()) {
      intent.putExtra(key, value);
    }
  }

  private void launchIntent(Intent intent) {
    if (activity == null) {
      return;
    }
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.w(TAG, "No app handles " + intent.getAction(), e);
    }
  }
}
