/*
 * Static helpers for reading and writing whole files, saving bitmaps, deleting folder trees and
 * reading raw resources. prepareFile is the shared step before any write: it makes the parent
 * folders and an empty file, so saveBitmap and writeBytes can open a plain output stream. Every
 * stream opened here is closed in a finally block through close, which swallows close errors.
 * Reads load the whole content into memory.
 */
package com.sytadex.go.touchhelperex.themescan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers shared by the theme scan, the message centre, the crash report and the backup.
 */
public class FileUtil {

    public static boolean exists(String path) {
        // A null path is reported as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * Makes the parent folders and an empty file at path. With overwrite, an existing file is
     * replaced; without it, an existing file is returned as it is. Null when the file cannot be
     * made.
     */
    public static File prepareFile(String path, boolean overwrite) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked. If it fails, createNewFile below throws and
                // null is returned.
                parent.mkdirs();
            }
            // With overwrite, the old file is deleted and created again empty. Without it, an
            // existing file keeps its content.
            if (file.exists() && overwrite) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap in the given format, making the folders; false when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        // Always overwrites, so a shorter image never leaves old bytes at the end of the file.
        File file = prepareFile(path, true);
        if (file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the top setting. PNG ignores it, and for JPEG it keeps the most
            // detail.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including a failed compress, so the file handle is never left
            // open.
            close(out);
        }
    }

    /**
     * Deletes the folder with everything in it; a missing folder is no error.
     */
    public static boolean deleteDirectory(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // A path that is already gone counts as deleted.
        if (!file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file or an unreadable folder, and then only the entry
        // itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted depth first. Their results are ignored, but the folder's
                // own delete fails if any child is left, so the final result still shows a partial
                // delete.
                delete(child);
            }
        }
        return file.delete();
    }

    public static byte[] readBytes(String path) throws IOException {
        // A missing file throws FileNotFoundException, which is an IOException.
        return readAll(new FileInputStream(path));
    }

    public static void writeBytes(byte[] data, String path) throws IOException {
        File file = prepareFile(path, true);
        if (file == null) {
            throw new IOException("cannot create " + path);
        }
        // A failed write still closes the stream, but the file is left truncated or partly
        // written.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }

    public static String readString(File file) throws IOException {
        // The bytes are decoded as UTF-8.
        return new String(readAll(new FileInputStream(file)), "UTF-8");
    }

    /**
     * The whole raw resource as text; "" when there is no context or it cannot be read.
     */
    public static String readRawResource(Context context, int resId) {
        if (context == null) {
            return "";
        }
        try {
            // Any failure, including an unknown resource id, gives "" instead of an exception.
            return new String(readAll(context.getResources().openRawResource(resId)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4096-byte chunks until end of stream. An empty stream gives an empty array.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The input is closed even when a read throws, so callers never close it themselves.
            close(in);
        }
    }

    public static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors on close are ignored. A null argument is allowed and does nothing.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
