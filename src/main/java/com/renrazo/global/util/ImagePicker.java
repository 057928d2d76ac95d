/*
 * Launches a gallery pick from a fragment and turns the returned intent into a file-system path.
 * startPickImage uses a GET_CONTENT intent before KitKat and a MediaStore PICK intent from KitKat
 * on, and the result comes back to the fragment's onActivityResult with the given request code.
 * getImagePath then resolves the URI: media and downloads document URIs, plain content URIs and
 * file URIs each take their own route, and queryDataColumn reads the MediaStore data column. A
 * null result means no path was found.
 */
package com.renrazo.global.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class ImagePicker {

    /**
     * 选择图片
     */
    public static void startPickImage(Fragment fragment, int requestCode) {
        Intent galleryIntent = new Intent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
        } else {
            galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }

        Context context = fragment.getContext();

        // Does nothing when the fragment is detached or no app handles the intent, and in that
        // case the caller receives no result.
        if (context != null && galleryIntent.resolveActivity(context.getPackageManager()) != null) {
            fragment.startActivityForResult(galleryIntent, requestCode);
        }
    }

    public static String getImagePath(Context context, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, pickers can return document URIs that are not file paths, so they
            // need the lookup below.
            return resolveDocumentPath(context, data);
        } else {
            return getPathFromIntent(data);
        }
    }

    private static String resolveDocumentPath(Context context, Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        Uri downloadUri;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                documentId += "";
                // Media document ids have the form type:number. The part after the colon, such as
                // 42 in image:42, is the MediaStore row id queried below.
                String id = documentId.split(":")[1];
                imagePath = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{id});
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Newer downloads providers give "raw:" followed by the file's path, or other
                // ids that are not plain numbers.
                if (documentId.startsWith("raw:")) {
                    // A raw id already holds the path, so no query is needed.
                    imagePath = documentId.substring("raw:".length());
                } else if (TextUtils.isDigitsOnly(documentId)) {
                    // A numeric id such as 17 becomes row 17 of the public downloads table, and
                    // that row's data column gives the path.
                    downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    imagePath = queryDataColumn(context, downloadUri, null, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content URI that is not a document is queried directly for its data column.
            imagePath = queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // A null projection returns every column, so the data column can then be looked up by
        // name.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null, null);
        if (cursor == null) {
            return null;
        }
        // Only the first row is read, so an empty result gives null.
        if (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A provider without the data column gives no path.
            if (columnIndex != -1) {
                path = cursor.getString(columnIndex);
            }
        }

        // Reached both when a path was found and when none was.
        cursor.close();
        return path;
    }

    private static String getPathFromIntent(Intent data) {
        Uri uri = data.getData();
        // Before KitKat, the path part of the returned URI is used as the file path as it stands.
        return uri.getPath();
    }

}
