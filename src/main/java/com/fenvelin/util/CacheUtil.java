/*
 * Empties the app's internal cache directory and, when external storage is mounted, its external
 * cache directory. Every file and subfolder is removed, but both cache directories themselves are
 * kept.
 */
package com.fenvelin.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用缓存目录（内部与外部 cache）清理。
 */
public class CacheUtil {

    /** 删除内部缓存目录和外部缓存目录下的全部内容。 */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Subfolders are emptied first because File.delete does not remove a directory that
            // still has entries; failed deletes are ignored.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
