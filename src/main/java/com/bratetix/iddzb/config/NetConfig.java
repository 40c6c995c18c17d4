package com.bratetix.iddzb.config;

import android.text.TextUtils;

import com.bratetix.iddzb.entity.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The server addresses and the URLs of the files the server serves. The addresses come from the
 * setting file netconfig.properties shipped on the class path (keys host, room_server,
 * chat_server, share_release); a JVM system property of the same name overrides a key. A key
 * missing from both falls back to this machine's defaults.
 */
public class NetConfig {
    private static final String SETTING_FILE = "netconfig.properties";
    private static final Properties SETTINGS = loadSettings();

    /**
     * API base, ends with "/": every call is HOST + path.
     */
    public static final String HOST = withSlash(setting("host", "http://localhost:8088/"));
    /**
     * Room WebSocket URI.
     */
    public static final String ROOM_SERVER = setting("room_server", "ws://localhost:8089");
    /**
     * XMPP host (port 5222).
     */
    public static final String CHAT_SERVER = setting("chat_server", "localhost");
    /**
     * Base of share links. Not final: the splash screen replaces it with the room share address
     * from the server's config.
     */
    public static String SHARE_RELEASE = setting("share_release", "http://localhost:8088/share");

    private NetConfig() {
    }

    private static Properties loadSettings() {
        Properties properties = new Properties();
        ClassLoader loader = NetConfig.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(SETTING_FILE);
        if (in != null) {
            try {
                properties.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                // An unreadable file leaves the defaults in place.
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return properties;
    }

    private static String setting(String key, String def) {
        String value = System.getProperty(key);
        if (value == null || value.trim().length() == 0) {
            value = SETTINGS.getProperty(key);
        }
        if (value == null || value.trim().length() == 0) {
            value = def;
        }
        return value.trim();
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * A full URL ("http..." or "https...") is returned as it is; a server path such as
     * "uploads/x.png" becomes HOST + path (a leading "/" is dropped). Null or empty gives "".
     */
    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http")) {
            return path;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return HOST + path;
    }

    /**
     * HOST + "uploads/avatar/" + userid + ".png?t=" + time. The time is the user's last avatar
     * change, so a new avatar gets a new URL and no cache serves the old one; null counts as "".
     */
    public static String getAvatar(String userid, String time) {
        return HOST + "uploads/avatar/" + userid + ".png?t=" + (time == null ? "" : time);
    }

    /**
     * The avatar of this user, from its userid and its avatar time. Null gives "".
     */
    public static String getAvatar(UserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        return getAvatar(userInfo.getUserid(), userInfo.getUpdate_avatar_time());
    }

    /**
     * HOST + "uploads/cover/" + name.
     */
    public static String getCover(String name) {
        return HOST + "uploads/cover/" + name;
    }

    /**
     * HOST + "uploads/gift/" + name; the name may carry a query, e.g. "12.zip?1500000000".
     */
    public static String getGift(String name) {
        return HOST + "uploads/gift/" + name;
    }

    /**
     * HOST + "uploads/fly/" + name: the background of a costume fly message.
     */
    public static String getCostumFly(String name) {
        return HOST + "uploads/fly/" + name;
    }

    /**
     * HOST + "uploads/tag/" + name: the costume tag image shown next to a name.
     */
    public static String getCostumTag(String name) {
        return HOST + "uploads/tag/" + name;
    }
}
