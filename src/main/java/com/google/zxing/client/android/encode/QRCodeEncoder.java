/*
 * Turns an ENCODE intent into QR code content and renders it as a bitmap. The constructor reads
 * the intent once and fills contents and displayContents. It uses a scheme prefix for text, phone
 * and e-mail data, or a MECARD or vCard for a contact bundle. encodeAsBitmap then encodes contents
 * with QRCodeWriter and paints each module black or white. The intent is not read again, so a new
 * intent needs a new encoder.
 */
package com.google.zxing.client.android.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds the contents named by an ENCODE intent (ENCODE_TYPE and ENCODE_DATA) and encodes them as a
 * QR code bitmap.
 */
public final class QRCodeEncoder {

    private static final String ACTION_ENCODE = "com.google.zxing.client.android.ENCODE";
    /**
     * Both colours are fully opaque ARGB values, because the bitmap is ARGB_8888.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final int dimension;
    private final int margin;
    private final boolean useVCard;
    private String contents;
    private String displayContents;

    public QRCodeEncoder(Activity activity, Intent intent, int dimension, int margin, boolean useVCard) {
        this.dimension = dimension;
        this.margin = margin;
        this.useVCard = useVCard;
        // Any other action leaves contents null, so encodeAsBitmap returns null.
        if (ACTION_ENCODE.equals(intent.getAction())) {
            encodeContentsFromIntent(intent);
        }
    }

    public String getDisplayContents() {
        return displayContents;
    }

    private void encodeContentsFromIntent(Intent intent) {
        String type = intent.getStringExtra("ENCODE_TYPE");
        if (type == null) {
            return;
        }
        // An unknown type also leaves contents null. For example, PHONE_TYPE with ENCODE_DATA "
        // 555 " is trimmed to "555", giving contents "tel:555" and displayContents "555".
        switch (type) {
            case "TEXT_TYPE":
                encodeData("", intent);
                break;
            case "PHONE_TYPE":
                encodeData("tel:", intent);
                break;
            case "EMAIL_TYPE":
                encodeData("mailto:", intent);
                break;
            case "CONTACT_TYPE": {
                Bundle bundle = intent.getBundleExtra("ENCODE_DATA");
                if (bundle != null) {
                    // trim turns blank strings into null, so a whitespace-only field counts as
                    // absent and is skipped by appendField.
                    encodeContact(trim(bundle.getString("name")), trim(bundle.getString("phone")),
                            trim(bundle.getString("email")));
                }
                break;
            }
            default:
                break;
        }
    }

    /** The intent's data behind the scheme; no contents when the data is empty. */
    private void encodeData(String scheme, Intent intent) {
        String data = trim(intent.getStringExtra("ENCODE_DATA"));
        if (data != null) {
            contents = scheme + data;
            displayContents = data;
        }
    }

    /**
     * A MECARD, or a vCard when useVCard is set; no contents when every field is empty.
     */
    private void encodeContact(String name, String phone, String email) {
        if (name == null && phone == null && email == null) {
            return;
        }
        // Each field ends in ';' and the card ends with one more. So name "Ann" and phone "123"
        // give "MECARD:N:Ann;TEL:123;;" with display "Ann\n123".
        StringBuilder code = new StringBuilder(useVCard ? "BEGIN:VCARD\nVERSION:3.0\n" : "MECARD:");
        StringBuilder display = new StringBuilder();
        appendField(code, display, "N:", name);
        appendField(code, display, "TEL:", phone);
        appendField(code, display, "EMAIL:", email);
        code.append(useVCard ? "END:VCARD\n" : ";");
        contents = code.toString();
        displayContents = display.toString();
    }

    private void appendField(StringBuilder code, StringBuilder display, String prefix, String value) {
        if (value == null) {
            return;
        }
        if (useVCard) {
            // The vCard form backslash-escapes backslash, comma and semicolon, and writes a
            // newline as the two characters backslash and n, so a value stays on one line.
            code.append(prefix).append(value.replaceAll("([\\\\,;])", "\\\\$1").replace("\n", "\\n")).append('\n');
        } else {
            // The MECARD form also escapes colon and double quote, because ';' and ':' delimit
            // fields. A newline becomes a space.
            code.append(prefix).append(value.replaceAll("([\\\\:;,\"])", "\\\\$1").replace("\n", " ")).append(';');
        }
        // A newline goes only between values, so the display text has no leading or trailing
        // newline.
        if (display.length() > 0) {
            display.append('\n');
        }
        display.append(value);
    }

    /**
     * A mutable ARGB bitmap of the contents, or null when the intent held no usable data.
     */
    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, margin);
        // The character-set hint is added only when some character is above 0x7F. Pure ASCII is
        // left to the writer's default.
        if (!isAscii(contents)) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        // The size is read back from the matrix, not assumed to equal dimension.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so (x, y) lands at y * width + x.
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride is width because each row in the array is exactly width pixels long.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String trim(String s) {
        if (s == null) {
            return null;
        }
        String result = s.trim();
        // Whitespace-only input, such as "  ", returns null, the same as missing input.
        return result.isEmpty() ? null : result;
    }

    private static boolean isAscii(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            // Any char above 0x7F makes the contents non-ASCII.
            if (contents.charAt(i) > 0x7F) {
                return false;
            }
        }
        return true;
    }
}
