/*
 * Acts as the process-wide application object: it registers itself in a static field, sets up
 * sharing, push, web-kernel and crash-reporting services at start, and keeps session state for the
 * rest of the app. User info, login type, gift list, app config and camera config each live in
 * their own private preferences file, the objects as Gson JSON. The user is cached in memory after
 * the first read, while the XMPP connection and the level table live only in memory.
 */
package com.bratetix.iddzb.application.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.application.abs.AbsApp;
import com.bratetix.iddzb.config.CameraConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.ConfigInfo;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;

public class App extends AbsApp {

    /**
     * In-memory copy of the signed-in user; null means not loaded yet or signed out, and
     * getUserInfo then reads preferences again.
     */
    private UserInfo mUserInfo;

    /**
     * Set in onCreate, so getApp returns null if called before the application has been created.
     */
    private static App mApp;

    public static App getApp() {
        return mApp;
    }

    private XMPPConnection mXmppConnection;
    /**
     * Level rows keyed by rank id, created on the first putLevel and never written to storage.
     */
    private HashMap<String, LevelTable> mLevelCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the setup below so anything that setup triggers can already reach the app
        // through getApp.
        mApp = this;
        HttpUtils.getInstance().init(this);

        UMShareAPI.get(this);
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        PushServiceFactory.init(this);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The outcome arrives only through this callback and is just logged; nothing here acts on
        // a failed registration.
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("alipush", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("alipush", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        /* 初始化TBS浏览器内核 */
        QbSdk.initX5Environment(getApplicationContext(), null);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // during start-up.
        MultiDex.install(this);
    }

    /**
     * Writes through to preferences at once; passing null clears both the cached user and the
     * stored entry.
     */
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        saveUserInfoToPrefrence(mUserInfo);
    }

    /**
     * Falls back to preferences only while the cache is null; if that read also yields null, the
     * next call reads again.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = getUserInfoFromPrefrence();
        }
        return mUserInfo;
    }

    public void cancelAccount() {
        setUserInfo(null);
    }

    /**
     * Revokes the third-party authorization matching the stored login type ("2" Sina Weibo, "3"
     * QQ, "4" WeChat) before clearing the user; any other type, including the empty default, only
     * clears the user.
     */
    public void cancelAccount(Activity activity) {
        String logintype = getLoginType();
        switch (logintype) {
            case "2":
                UMShareAPI.get(this).deleteOauth(activity, SHARE_MEDIA.SINA, null);
                break;
            case "3":
                UMShareAPI.get(this).deleteOauth(activity, SHARE_MEDIA.QQ, null);
                break;
            case "4":
                UMShareAPI.get(this).deleteOauth(activity, SHARE_MEDIA.WEIXIN, null);
                break;
        }
        cancelAccount();
    }

    public void setLoginType(String type) {
        SharedPreferences sharedPreferences = getSharedPreferences("logintype", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("logintype", type);
        // commit writes synchronously, so the type is on disk when this returns.
        editor.commit();
    }

    public String getLoginType() {
        SharedPreferences sharedPreferences = getSharedPreferences("logintype", MODE_PRIVATE);
        // An empty string comes back when no type was saved, which matches none of the cases in
        // cancelAccount.
        String type = sharedPreferences.getString("logintype", "");
        return type;
    }

    private void saveUserInfoToPrefrence(UserInfo userInfo) {
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Null is stored as an empty string rather than by removing the key.
        if (userInfo == null) {
            editor.putString("userinfo", "");
        } else {
            // If serialization throws, nothing is put and the commit below leaves the earlier
            // stored value in place.
            try {
                Gson gson = new Gson();
                String infoJson = gson.toJson(userInfo);
                editor.putString("userinfo", infoJson);
            } catch (Exception e) {

            }
        }
        editor.commit();
    }

    /**
     * Parse errors are swallowed and give null, so a corrupt entry reads the same as no user.
     */
    private UserInfo getUserInfoFromPrefrence() {
        UserInfo info = null;
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        String infoJson = sharedPreferences.getString("userinfo", "");
        try {
            Gson gson = new Gson();
            TypeToken<UserInfo> userInfoTypeToken = new TypeToken<UserInfo>() {
            };
            Type type = userInfoTypeToken.getType();
            info = gson.fromJson(infoJson, type);
        } catch (Exception e) {

        }
        return info;
    }


    public void initXmpp(XMPPConnection connection) {
        mXmppConnection = connection;
    }

    public XMPPConnection getXmppConnection() {
        return mXmppConnection;
    }


    /**
     * Follows the user storage pattern: null stores an empty string, and a failed serialization
     * keeps the previous value.
     */
    public void saveGiftListToPreference(ArrayList<GiftListResponse.Gift> gifts) {
        SharedPreferences sharedPreferences = getSharedPreferences("giftlist", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (gifts == null) {
            editor.putString("giftlist", "");
        } else {

            try {
                Gson gson = new Gson();
                String infoJson = gson.toJson(gifts);
                editor.putString("giftlist", infoJson);
            } catch (Exception e) {

            }
        }
        editor.commit();
    }

    /**
     * Can return null when nothing usable is stored or parsing fails.
     */
    public ArrayList<GiftListResponse.Gift> getGiftListFromPreference() {
        ArrayList<GiftListResponse.Gift> list = null;
        SharedPreferences sharedPreferences = getSharedPreferences("giftlist", MODE_PRIVATE);
        String infoJson = sharedPreferences.getString("giftlist", "");
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type, so Gson builds Gift objects
            // rather than untyped maps.
            TypeToken<ArrayList<GiftListResponse.Gift>> userInfoTypeToken = new TypeToken<ArrayList<GiftListResponse.Gift>>() {
            };
            Type type = userInfoTypeToken.getType();
            list = gson.fromJson(infoJson, type);
        } catch (Exception e) {

        }
        return list;
    }


    public void saveConfigInfoToPrefrence(ConfigInfo configInfo) {
        SharedPreferences sharedPreferences = getSharedPreferences("configinfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (configInfo == null) {
            editor.putString("configinfo", "");
        } else {
            try {
                Gson gson = new Gson();
                String infoJson = gson.toJson(configInfo);
                editor.putString("configinfo", infoJson);
            } catch (Exception e) {

            }
        }
        editor.commit();
    }

    /**
     * Unlike the other readers, this never returns null: a null parse result or any exception
     * yields a default ConfigInfo.
     */
    public ConfigInfo getConfigInfoFromPrefrence() {
        ConfigInfo info = null;
        SharedPreferences sharedPreferences = getSharedPreferences("configinfo", MODE_PRIVATE);
        String infoJson = sharedPreferences.getString("configinfo", "");
        try {
            Gson gson = new Gson();
            TypeToken<ConfigInfo> userInfoTypeToken = new TypeToken<ConfigInfo>() {
            };
            Type type = userInfoTypeToken.getType();
            info = gson.fromJson(infoJson, type);
            if (info == null) {
                info = new ConfigInfo();
            }
        } catch (Exception e) {
            info = new ConfigInfo();
        }
        return info;
    }


    public void saveCameraConfigInfoToPrefrence(CameraConfig configInfo) {
        SharedPreferences sharedPreferences = getSharedPreferences("cameraconfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (configInfo == null) {
            editor.putString("cameraconfig", "");
        } else {
            try {
                Gson gson = new Gson();
                String infoJson = gson.toJson(configInfo);
                editor.putString("cameraconfig", infoJson);
            } catch (Exception e) {

            }
        }
        editor.commit();
    }

    /**
     * Unlike the config reader, this can return null, so callers get no default camera settings.
     */
    public CameraConfig getCameraConfigInfoFromPrefrence() {
        CameraConfig config = null;
        SharedPreferences sharedPreferences = getSharedPreferences("cameraconfig", MODE_PRIVATE);
        String infoJson = sharedPreferences.getString("cameraconfig", "");
        try {
            Gson gson = new Gson();
            TypeToken<CameraConfig> userInfoTypeToken = new TypeToken<CameraConfig>() {
            };
            Type type = userInfoTypeToken.getType();
            config = gson.fromJson(infoJson, type);

        } catch (Exception e) {

        }
        return config;
    }

    /**
     * A later level with the same rank id replaces the earlier one; a null level throws when its
     * rank id is read.
     */
    public void putLevel(LevelTable level) {
        if (mLevelCache == null) {
            mLevelCache = new HashMap<>();
        }
        mLevelCache.put(level.getRankid(), level);
    }

    /**
     * Returns null both before any putLevel and for an unknown rank id.
     */
    public LevelTable getLevel(String rankid) {
        return mLevelCache == null ? null : mLevelCache.get(rankid);
    }
}
