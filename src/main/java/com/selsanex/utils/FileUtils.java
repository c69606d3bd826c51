package com.selsanex.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * @return the path of {@code path} in the files folder of the application,
     *         e.g. {@code "reports/"}.
     */
    public static String getAndroidFilePath(Context context, String path) {
        return context.getFilesDir().getAbsolutePath() + File.separator + path;
    }

    /**
     * Deletes the file or folder with all it contains.
     */
    public static void deleteFolder(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteFolder(child.getAbsolutePath());
        }
        file.delete();
    }

    /**
     * @return the size in bytes of all files in the folder and its sub folders.
     */
    public static long getFolderSize(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += getFolderSize(child.getAbsolutePath());
        return size;
    }

    /**
     * Creates the folder and its parents when missing.
     */
    public static void checkAndCreateFolders(String path) {
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
    }

    /**
     * Closes the stream, if any; a failure is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.d("close", e);
            }
        }
    }
}
