package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.zxing.client.result.ParsedResult;

import java.util.ArrayList;

/**
 * Base of the handlers for one parsed scan result: the buttons a result offers, and the actions
 * (share, dial, mail, add contact) started as standard Android intents through the attached
 * activity. With no activity attached, the actions do nothing.
 */
public abstract class ResultHandler {

  private static final String TAG = ResultHandler.class.getSimpleName();

  private static final String[] PHONE_KEYS = {
      ContactsContract.Intents.Insert.PHONE,
      ContactsContract.Intents.Insert.SECONDARY_PHONE,
      ContactsContract.Intents.Insert.TERTIARY_PHONE
  };

  private static final String[] PHONE_TYPE_KEYS = {
      ContactsContract.Intents.Insert.PHONE_TYPE,
      ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
      ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE
  };

  private static final String[] EMAIL_KEYS = {
      ContactsContract.Intents.Insert.EMAIL,
      ContactsContract.Intents.Insert.SECONDARY_EMAIL,
      ContactsContract.Intents.Insert.TERTIARY_EMAIL
  };

  private static final String[] EMAIL_TYPE_KEYS = {
      ContactsContract.Intents.Insert.EMAIL_TYPE,
      ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
      ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE
  };

  private final ParsedResult result;
  private Activity activity;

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
    return result.getDisplayResult().replace("\r", "");
  }

  public final void shareText(String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    launchIntent(Intent.createChooser(intent, null));
  }

  public final void dialPhone(String phoneNumber) {
    launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
  }

  public final void sendEmail(String[] to, String[] cc, String[] bcc, String subject, String body) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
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
    addContact(null, null, null, phoneNumbers, phoneTypes, null, null, null, null, null, null, null, null, null, null, null);
  }

  public final void addEmailOnlyContact(String[] emails, String[] emailTypes) {
    addContact(null, null, null, null, null, emails, emailTypes, null, null, null, null, null, null, null, null, null);
  }

  /**
   * Opens the contacts app's insert screen, filled with the given fields. Up to three phone
   * numbers and three e-mails are passed; the types are the vCard type names (HOME, WORK, ...).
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
    putExtra(intent, ContactsContract.Intents.Insert.NAME, names != null && names.length > 0 ? names[0] : null);
    putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);

    int phoneCount = Math.min(phoneNumbers != null ? phoneNumbers.length : 0, PHONE_KEYS.length);
    for (int x = 0; x < phoneCount; x++) {
      putExtra(intent, PHONE_KEYS[x], phoneNumbers[x]);
      if (phoneTypes != null && x < phoneTypes.length) {
        int type = toPhoneType(phoneTypes[x]);
        if (type >= 0) {
          intent.putExtra(PHONE_TYPE_KEYS[x], type);
        }
      }
    }

    int emailCount = Math.min(emails != null ? emails.length : 0, EMAIL_KEYS.length);
    for (int x = 0; x < emailCount; x++) {
      putExtra(intent, EMAIL_KEYS[x], emails[x]);
      if (emailTypes != null && x < emailTypes.length) {
        int type = toEmailType(emailTypes[x]);
        if (type >= 0) {
          intent.putExtra(EMAIL_TYPE_KEYS[x], type);
        }
      }
    }

    // Fields the insert screen has no extra for travel as data rows.
    ArrayList<ContentValues> data = new ArrayList<>();
    if (urls != null) {
      for (String url : urls) {
        if (url != null && !url.isEmpty()) {
          ContentValues row = new ContentValues(2);
          row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
          row.put(ContactsContract.CommonDataKinds.Website.URL, url);
          data.add(row);
          break;
        }
      }
    }
    if (birthday != null) {
      ContentValues row = new ContentValues(3);
      row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
      row.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
      row.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthday);
      data.add(row);
    }
    if (nicknames != null) {
      for (String nickname : nicknames) {
        if (nickname != null && !nickname.isEmpty()) {
          ContentValues row = new ContentValues(3);
          row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
          row.put(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
          row.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickname);
          data.add(row);
          break;
        }
      }
    }
    if (!data.isEmpty()) {
      intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
    }

    StringBuilder notes = new StringBuilder();
    if (note != null) {
      notes.append('\n').append(note);
    }
    if (geo != null && geo.length >= 2) {
      notes.append('\n').append(geo[0]).append(',').append(geo[1]);
    }
    if (notes.length() > 0) {
      putExtra(intent, ContactsContract.Intents.Insert.NOTES, notes.substring(1));
    }

    putExtra(intent, ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
    putExtra(intent, ContactsContract.Intents.Insert.POSTAL, address);
    if (addressType != null) {
      int type = toAddressType(addressType);
      if (type >= 0) {
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, type);
      }
    }
    putExtra(intent, ContactsContract.Intents.Insert.COMPANY, org);
    putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
    launchIntent(intent);
  }

  private static int toPhoneType(String typeString) {
    if (typeString == null) {
      return -1;
    }
    String type = typeString.toUpperCase();
    if (type.startsWith("HOME")) {
      return type.contains("FAX")
          ? ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME
          : ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
    }
    if (type.startsWith("WORK")) {
      return type.contains("FAX")
          ? ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK
          : ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
    }
    if (type.startsWith("CELL") || type.startsWith("MOBILE")) {
      return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
    }
    if (type.startsWith("FAX")) {
      return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
    }
    if (type.startsWith("PAGER")) {
      return ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
    }
    return -1;
  }

  private static int toEmailType(String typeString) {
    if (typeString == null) {
      return -1;
    }
    String type = typeString.toUpperCase();
    if (type.startsWith("HOME")) {
      return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
    }
    if (type.startsWith("WORK")) {
      return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
    }
    if (type.startsWith("CELL") || type.startsWith("MOBILE")) {
      return ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
    }
    return -1;
  }

  private static int toAddressType(String typeString) {
    String type = typeString.toUpperCase();
    if (type.startsWith("HOME")) {
      return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
    }
    if (type.startsWith("WORK")) {
      return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
    }
    return -1;
  }

  private static void putExtra(Intent intent, String key, String value) {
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
