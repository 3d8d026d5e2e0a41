/*
 * Builds the file paths the app uses, all under its internal files folder. The folder helper
 * creates a folder on each call, so callers can write into the returned path at once. It also
 * holds small file operations: deleting a file or a whole tree, moving a file over another, and
 * formatting a byte count for display.
 */
package com.weltevel.tv.main.utils;

import android.content.Context;

import com.weltevel.tv.AppContext;

import java.io.File;
import java.util.Locale;

/**
 * Where the app keeps its store, its ads and its update package: all under the app's files folder.
 */
public class FileUtils {

    public static String getMMKVDirPath() {
        return new File(AppContext.getInstance().getFilesDir(), "mmkv").getAbsolutePath();
    }

    public static File getSplashAdFolder(Context context) {
        return folder(context, "splash_ad");
    }

    public static File getSplashExitAdFolder(Context context) {
        return folder(context, "exit_ad");
    }

    /**
     * The folder the update package is downloaded into.
     */
    public static String getDownloadApkPath(Context context) {
        // Unlike the other apk paths, this returns the folder without creating it.
        return new File(context.getFilesDir(), "apk").getAbsolutePath();
    }

    public static String getUpdateApkPath(Context context, boolean isForceUpdate) {
        return new File(folder(context, "apk"), isForceUpdate ? "update_force.apk" : "update.apk").getAbsolutePath();
    }

    public static String getUpdateCachePath(Context context) {
        return new File(folder(context, "apk"), "update.apk.tmp").getAbsolutePath();
    }

    private static File folder(Context context, String name) {
        File folder = new File(context.getFilesDir(), name);
        // Creates the folder and any parents when missing; an already existing folder is left as
        // it is, and the result is not checked.
        folder.mkdirs();
        return folder;
    }

    /**
     * The last part of the URL's path without its extension: ".../ads/a1.png?x=1" gives "a1".
     */
    public static String getFileNameNoFormat(String url) {
        String name = url.replaceAll("[?#].*$", "");
        // With no slash, lastIndexOf gives -1, and adding 1 keeps the whole string.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot, such as ".png", whole instead of
        // returning an empty string.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static void delFileOrDirectory(File file) {
        // listFiles returns null for a plain file, so the recursion stops there. Children go first
        // because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFileOrDirectory(child);
            }
        }
        file.delete();
    }

    /**
     * Moves the file when it exists; otherwise leaves the destination alone.
     */
    public static void moveFile(String from, String to) {
        File source = new File(from);
        if (source.isFile()) {
            File dest = new File(to);
            // Clears the destination so that the rename lands on a free name. Neither the delete
            // result nor the rename result is returned.
            dest.delete();
            source.renameTo(dest);
        }
    }

    public static String formatFileSize(long size) {
        // 1023 gives "1023B", 1536 gives "1.5KB" and 3145728 gives "3.0MB". Locale.US keeps the
        // decimal separator a dot.
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }
}
