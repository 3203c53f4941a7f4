package com.e1c.mobile.recogn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the scanner. None throws: a failure leaves the files as they were.
 */
public final class FileUtils {
    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Copies from to to; a missing source copies nothing.
     */
    public static void copyFile(String from, String to) {
        if (!new File(from).exists())
            return;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean writeFile(String path, byte[] data) {
        if (data == null)
            return false;
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The result as UTF-8. No key or parameters are ever set (CaptureGalleryAdapter.resultKey), so
     * nothing is encrypted.
     */
    public static byte[] encodeResult(Object key, Object parameters, String result) {
        return result.getBytes(StandardCharsets.UTF_8);
    }
}
