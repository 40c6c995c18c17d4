/*
 * Stand-in for Umeng social SDK's UMShareAPI (a sign-in and share service that is not rebuilt).
 * Every platform counts as installed. getPlatformInfo signs in with the account that a setting
 * names: JVM system properties, else keys of the netconfig.properties resource, "umeng.uid"
 * (required), "umeng.name" and "umeng.avatar"; it completes with that account's data under the
 * keys the platforms answer with (uid / openid / unionid, screen_name, profile_image_url,
 * access_token), or cancels when no uid is set. deleteOauth completes; onActivityResult is taken.
 * Callbacks arrive on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class UMShareAPI {

    private static final String SETTINGS_RESOURCE = "netconfig.properties";
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    private UMShareAPI() {
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return platform != null;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        Properties file = loadSettingsFile();
        String uid = setting(file, "umeng.uid");
        final Map<String, String> data;
        if (uid == null || platform == null) {
            data = null;
        } else {
            String name = setting(file, "umeng.name");
            String avatar = setting(file, "umeng.avatar");
            data = new HashMap<String, String>();
            data.put("uid", uid);
            data.put("openid", uid);
            data.put("unionid", uid);
            data.put("screen_name", name != null ? name : uid);
            data.put("profile_image_url", avatar != null ? avatar : "");
            data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
            }
        });
    }

    /** No platform screen is ever started, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A JVM system property of the name, else the key in the settings file; null when unset. */
    private static String setting(Properties file, String key) {
        String value = System.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            value = file.getProperty(key);
        }
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static Properties loadSettingsFile() {
        Properties properties = new Properties();
        InputStream in = UMShareAPI.class.getClassLoader().getResourceAsStream(SETTINGS_RESOURCE);
        if (in != null) {
            try {
                properties.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException ignored) {
                // An unreadable file sets nothing.
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // Nothing left to read.
                }
            }
        }
        return properties;
    }
}
