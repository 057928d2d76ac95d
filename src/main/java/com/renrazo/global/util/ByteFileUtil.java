/*
 * Adds path-string helpers to FileUtil: one reads a whole file into memory and one checks whether
 * a path exists.
 */
package com.renrazo.global.util;

import android.text.TextUtils;

import com.renrazo.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteFileUtil extends FileUtil {

    public static byte[] readFileBytes(String filePath) {
        byte[] content = null;
        // try-with-resources closes both streams. content is set only after the whole file has
        // been read, so any read error is logged and the method returns null rather than part of
        // the file.
        try (InputStream inputStream = new FileInputStream(filePath)) {
            try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                byte[] data = new byte[1024];
                int length;
                while ((length = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, length);
                }

                content = outputStream.toByteArray();
            }
        } catch (IOException e) {
            Logger.logError("LeFileUtil", e.getLocalizedMessage());
        }

        return content;
    }

    public static boolean fileExists(String filePath) {
        // A null or empty path gives false without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // Any existing entry counts, including a directory.
        File file = new File(filePath);

        return file.exists();
    }

}
