package com.bratetix.iddzb.config;

import android.content.Context;
import android.os.Environment;

import com.bratetix.iddzb.application.base.App;

import java.io.File;

/**
 * The app's folders, each an absolute path ending with "/", so a file name can be appended
 * directly (DIR.ROOM + giftid + "/config.ini"). They sit under the app's own external files
 * folder (no storage permission needed), or its internal files folder when there is no external
 * storage. The folders are created when this class is first used.
 */
public class DIR {
    /**
     * Root of the app's folders.
     */
    public static final String BASE = base();
    /**
     * Unpacked gift and mount effects: ROOM + giftid + "/" holds config.ini and the effect files.
     */
    public static final String ROOM = folder("room");
    /**
     * Downloads in progress; a file is copied into ROOM only once its download is complete.
     */
    public static final String ROOMTEMP = folder("roomtemp");
    /**
     * Camera shots and recorded videos before they are uploaded.
     */
    public static final String TEMP = folder("temp");
    /**
     * Downloaded update packages.
     */
    public static final String TEMP_APK = folder("apk");
    /**
     * Cached pictures such as the splash image.
     */
    public static final String CACHE_PICTURE = folder("picture");
    /**
     * Files received in private chat.
     */
    public static final String CHAT = folder("chat");

    private DIR() {
    }

    private static String base() {
        File root = null;
        Context context = App.getApp();
        if (context != null) {
            root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
        }
        if (root == null) {
            // Before the application object exists (plain JVM use): a folder in shared storage.
            root = new File(Environment.getExternalStorageDirectory(), "iddzb");
        }
        return root.getAbsolutePath() + "/";
    }

    private static String folder(String name) {
        File dir = new File(BASE + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }
}
