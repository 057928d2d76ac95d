/*
 * Creates files on demand and writes a byte array into them. writeBytes first calls
 * ensureFileExists, which makes missing parent directories and an empty file. It then copies the
 * bytes through a 1 KB buffer and replaces any earlier content. Failures are printed and reported
 * as false.
 */
package com.renrazo.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 文件是否存在，如果不存在就创建父目录和新的文件
     *
     * @return  false file 为空 或者 创建新的文件时出错
     *          true 其余情况
     */
    public static boolean ensureFileExists(File file) {
        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            File parentFile = file.getParentFile();

            if (parentFile != null && !parentFile.exists()) {
                // If the directories can't be made, createNewFile below throws IOException and the
                // method returns false.
                parentFile.mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }
        }

        // Also true when the path already exists, even when it is a directory.
        return true;
    }

    /**
     * @return false when the file can't be created or written
     */
    public static boolean  writeBytes(File file, byte[] content) {
        if (!ensureFileExists(file)) {
            return false;
        }

        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // Opening without append truncates the file, so afterwards it holds only content.
            outputStream = new FileOutputStream(file);
            inputStream = new ByteArrayInputStream(content);

            byte[] data = new byte[1024];
            int length;
            while ((length = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still closes the
            // other. Close errors are printed and do not change the true result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

}
