/*
 * Runs the splash screen. It scales a bundled launcher image so it covers the display, then walks
 * through the storage and read-phone-state permission checks. Once both pass, it sends three
 * requests one after another: server config and level tables, a welcome image URL, and an app
 * update check. The update reply decides what comes next: either mHandler shows an update dialog,
 * or okGO queues a delayed move to WelcomActivity, which gets whatever welcome image URL has
 * arrived by then. A denied permission shows a toast and then ends the app.
 */
package com.bratetix.iddzb.module.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.ConfigInfo;
import com.bratetix.iddzb.pojo.launcher.LauncerImgResponse;
import com.bratetix.iddzb.pojo.level.ConfigResponse;
import com.bratetix.iddzb.pojo.setting.AppUpdate;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.dialog.UpDateTip;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.util.BitmapUtil;
import lib.util.DisplayUtil;
import lib.util.FileUtil;
import lib.util.IntentUtil;
import lib.util.PackageUtil;
import lib.util.SysUtil;

public class LauncherActivity extends BaseActivity {

    /**
     * Delay in milliseconds, used both before leaving the splash for WelcomActivity and before
     * exiting after a permission is denied.
     */
    private static final long DELAY_TIME = 1500;
    /**
     * STARTLOGIN and STARTGUIDE are message codes for mHandler and both lead to the same
     * WelcomActivity move. The literal 2 is the message that shows the update dialog.
     */
    private static final int STARTLOGIN = 0;
    private static final int STARTGUIDE = 1;
    /**
     * Request codes passed to the BaseActivity permission checks; checkPermission uses the storage
     * and read-phone-state codes.
     */
    private static final int PERMISSON_SOTRAGE = 0;
    private static final int PERMISSON_RECORDAUDIO = 1;
    private static final int PERMISSON_CAMERA = 2;
    private static final int PERMISSON_LOCATION = 3;
    private static final int PERMISSON_READPHONESTATE = 4;


    @Inject(R.id.iv_launcher)
    private ImageView iv_launcher;


    /**
     * Built with the no-argument Handler constructor while the activity is created, so it uses
     * that thread's looper. It reaches the activity only through a weak reference.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * checkFirstUse returns this value when the app was upgraded; a first install returns true
     * whatever this holds.
     */
    private boolean isNeedGuide = true;
    private UpDateTip mUpdateTip;

    /**
     * Set when the update reply marks the version as required. In that case, cancelling the dialog
     * or a failed download exits the app instead of continuing startup.
     */
    private boolean isForceUpDate = false;
    private String mApkUrl;
    private String mUpdateVersion;
    private String mCurrentVersion;
    /**
     * The splash bitmap is held weakly; afterOnCreate and onDestroy read it back through get().
     */
    private WeakReference<Bitmap> mBitmap;
    /**
     * First welcome image URL from the ios_welcome reply. It stays null until that reply arrives
     * and is forwarded as the picpath extra.
     */
    private String mLauncherImg;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void initViews() {
        // A rate at or below 0.65 picks the tall 16:9 artwork; anything above it falls to the 4:3
        // artwork.
        float rate = DisplayUtil.getScreenWHRate(this);
        if (rate <= 0.65f) {//16:9或更大
            mBitmap = new WeakReference<>(BitmapUtil.resToBitmapHD(getResources(), R.drawable.launcher169));
        } else {//4:3
            mBitmap = new WeakReference<>(BitmapUtil.resToBitmapHD(getResources(), R.drawable.launcher43));
        }
        iv_launcher.setImageBitmap(mBitmap.get());
    }

    @Override
    protected void onDestroy() {
        // Frees the splash bitmap's pixels only if the bitmap is still reachable and not already
        // recycled.
        Bitmap bitmap = mBitmap.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Sizes the ImageView so the bitmap fills the whole screen with its aspect ratio kept. It
        // first scales to full width; if the scaled height falls short, it scales to full height
        // instead. On a 1080x1920 screen, a 720x1280 image scales by 1.5 to height 1920, so the
        // view is 1080x1920. A 1080x1440 image gives height 1440, which is less than 1920, so it
        // is rescaled by 1920/1440 to 1440x1920 and overflows at the sides.
        float w = DisplayUtil.getDisplayMetrics(this).widthPixels;
        float h = DisplayUtil.getDisplayMetrics(this).heightPixels;
        Bitmap bitmap = mBitmap.get();
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float sw = w / bw;
        float sbh = bh * sw;
        if (sbh < h) {
            float sh = h / bh;
            float sbw = bw * sh;
            iv_launcher.getLayoutParams().width = (int) sbw;
            iv_launcher.getLayoutParams().height = (int) h;
        } else {
            iv_launcher.getLayoutParams().width = (int) w;
            iv_launcher.getLayoutParams().height = (int) sbh;
        }

        // Permission checks begin only after the view is sized, and every network request waits
        // for them to pass.
        checkPermission();

    }


    /**
     * Loads app-wide config and level tables from v2/config. When api_code is 200, the config
     * block is copied into a ConfigInfo saved through App, and the room share address goes into
     * NetConfig.SHARE_RELEASE. Network failures and parse errors are swallowed, and nothing in
     * startup waits on this call.
     */
    private void queryLevelList() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/config?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<ConfigResponse>() {
                    }.getType();
                    ConfigResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ConfigResponse.Config config = responseResult.getConfig();
                        if (config != null) {
                            ConfigInfo configInfo = new ConfigInfo();
                            configInfo.setRMB_XNB(config.getRMB_XNB());
                            configInfo.setBALANCE_NAME(config.getMoney_name());
                            configInfo.setPOINT_NAME(config.getMoney_name2());
                            // person_verify counts as true only for the exact string "1".
                            configInfo.setNEED_PERSON_VERIFY("1".equals(config.getPerson_verify()));
                            configInfo.setQUANFU_HONGBAO_PRICE(config.getQuanfu_hongbao_price());
                            configInfo.setFLYMSG_PRICE(config.getFlymsg_price());
                            configInfo.setANNOUNCE_PRICE(config.getAnnounce_price());
                            configInfo.setPHONE_NUMBER(config.getPhone_number());
                            configInfo.setDefault_kaibo_title(config.getKaibo_title());
                            configInfo.setUpload_file_type(config.getUpload_file_type());
                            configInfo.setUpload_file_api_address(config.getUpload_file_api_address());
                            configInfo.setUpload_file_aliyun_access_id(config.getUpload_file_aliyun_access_id());
                            configInfo.setUpload_file_aliyun_access_key(config.getUpload_file_aliyun_access_key());
                            configInfo.setUpload_file_aliyun_oss_domain(config.getUpload_file_aliyun_oss_domain());
                            configInfo.setUpload_file_aliyun_oss_name(config.getUpload_file_aliyun_oss_name());
                            NetConfig.SHARE_RELEASE = config.getRoom_share_address();
                            App.getApp().saveConfigInfoToPrefrence(configInfo);
                        }

                        ArrayList<ConfigResponse.Level> levels = responseResult.getData();
                        // A null or empty level list leaves the levels stored in App untouched;
                        // otherwise each level is copied into a LevelTable and passed to putLevel.
                        if (levels != null && levels.size() != 0) {
                            for (ConfigResponse.Level level : levels) {
                                LevelTable levelTable = new LevelTable();
                                levelTable.setRankid(level.getId());
                                levelTable.setImg(level.getImg());
                                levelTable.setLevel(level.getLevel());
                                levelTable.setMax(level.getMax());
                                levelTable.setMin(level.getMin());
                                levelTable.setName(level.getName());
                                levelTable.setType(level.getType());
                                App.getApp().putLevel(levelTable);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Asks v2/ios_welcome for a welcome image, sending this screen's width and height, and keeps
     * only the first URL returned. A failure or a non-200 code leaves mLauncherImg as it was.
     */
    private void getLauncherImage() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("width", String.valueOf(DisplayUtil.getDisplayMetrics(this).widthPixels));
        requestParam.add("height", String.valueOf(DisplayUtil.getScreenHeight(this)));

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/ios_welcome?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<LauncerImgResponse>() {
                    }.getType();
                    LauncerImgResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<String> imgs = responseResult.getData();
                        if (imgs != null && imgs.size() != 0) {
                            mLauncherImg = imgs.get(0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Decides whether the guide route is taken and records the installed version code in the
     * version preferences. A stored 0 means nothing has been recorded yet, so the method stores
     * the code and returns true. A higher installed code, such as stored 12 and installed 13,
     * stores 13 and returns isNeedGuide. An equal or lower code returns false and writes nothing.
     */
    private boolean checkFirstUse() {
        boolean result = false;
        SharedPreferences sharedPreferences = getSharedPreferences("version", MODE_PRIVATE);
        int versioncode = sharedPreferences.getInt("version", 0);
        int currentcode = PackageUtil.getVersionCode(this);
        if (versioncode == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("version", currentcode);
            // commit writes synchronously, so the new code is saved before routing continues.
            editor.commit();
            result = true;
        } else if (currentcode > versioncode) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("version", currentcode);
            editor.commit();
            result = isNeedGuide;
        }
        return result;
    }

    /**
     * Read-phone-state is checked only after the storage check returns true. Each permission
     * callback calls back into this method when access is granted, so the chain resumes until both
     * checks pass and permissionOk runs.
     */
    private void checkPermission() {
        if (checkStoragePermission(PERMISSON_SOTRAGE)) {
            if (checkReadPhoneStatePermission(PERMISSON_READPHONESTATE)) {
                permissionOk();
            }
        }
    }

    /**
     * Sends the three startup requests. Only the update check goes on to okGO or the update
     * dialog.
     */
    private void permissionOk() {
        queryLevelList();
        getLauncherImage();
        checkVersonUpdate();
    }

    /**
     * Both branches post a delayed message that opens WelcomActivity; the only difference is the
     * message code.
     */
    private void okGO() {
        // 检查是否首次使用
        if (checkFirstUse()) {
            startGuideDelay();
        } else {
            startLoginDelay();
        }
    }

    private void startLoginDelay() {
        mHandler.sendEmptyMessageDelayed(STARTLOGIN, DELAY_TIME);
    }

    private void startGuideDelay() {
        mHandler.sendEmptyMessageDelayed(STARTGUIDE, DELAY_TIME);
    }

    /**
     * The exit is delayed by DELAY_TIME so the toast stays visible for a moment first.
     */
    private void permissonNo() {
        Toast.makeText(this, "获取权限失败，程序自动退出", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getApp().exitApplication();
            }
        }, DELAY_TIME);
    }

    /**
     * All five permission callbacks follow one rule: a grant re-runs checkPermission to reach the
     * next check, and a denial ends the app through permissonNo.
     */
    @Override
    public void onStoragePermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onRecordAudioPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onReadPhoneStatePermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onBackPressed() {
        // Removes a queued STARTLOGIN message, then exits through App with false.
        mHandler.removeMessages(STARTLOGIN);
        App.getApp().exitApplication(false);
    }

    /**
     * Passes mLauncherImg, which is still null if the welcome image reply has not arrived yet.
     * WelcomActivity goes straight to login when the extra is empty.
     */
    private void toWelcom() {
        Intent intent = new Intent(this, WelcomActivity.class);
        intent.putExtra("picpath", mLauncherImg);
        startActivity(intent);
    }

    private void checkVersonUpdate() {
        try {
            // Keeps the version name up to the first underscore and uses it both to prune cached
            // APKs and as the version parameter of the app_update request.
            mCurrentVersion = PackageUtil.getVersionName(this).split("_")[0];
            new Thread(new Runnable() {//删除过期的版本
                @Override
                public void run() {
                    // Background sweep of DIR.TEMP_APK. It deletes each file whose name contains
                    // .apk and whose name, with that part removed, gets 0 or 1 from
                    // compareVersionName against the current version.
                    File dir = new File(DIR.TEMP_APK);
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        for (File file : files) {
                            if (file.getName().contains(".apk")) {
                                String ver = file.getName().replace(".apk", "");
                                int hh = PackageUtil.compareVersionName(mCurrentVersion, ver);
                                if (hh == 1 || hh == 0) {
                                    FileUtil.deleteFile(file);
                                }
                            }
                        }
                    }
                }
            }).start();
            // The update request leads either to foundUpdate or to okGO. Any code other than 200,
            // a parse failure, a network error or an exception during setup all continue to okGO.
            HttpUtils.RequestParam p = new HttpUtils.RequestParam();
            p.action("app_update");
            p.add("platform", "android");
            p.add("version", mCurrentVersion);
            HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", p, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    okGO();
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<AppUpdate>() {
                        }.getType();
                        AppUpdate responseResult = gson.fromJson(string, type);
                        if (responseResult.getCode().equals("200")) {
                            mApkUrl = responseResult.getUrl();
                            mUpdateVersion = responseResult.getVersion();
                            // Only the exact string "1" in version_must makes the update required;
                            // isForceUpDate is never cleared here.
                            if (responseResult.getVersion_must().equals("1")) {
                                isForceUpDate = true;
                            }
                            foundUpdate();
                        } else {
                            okGO();
                        }
                    } catch (Exception e) {
                        okGO();
                    }
                }
            });

        } catch (Exception e) {
            okGO();
        }
    }

    private void foundUpdate() {


        // Shows the dialog through message 2 on mHandler instead of directly. The dialog therefore
        // opens on the handler's looper and is skipped once handleMessage sees the activity
        // destroyed.
        mHandler.sendEmptyMessage(2);
    }

    private void openURL() {
        startActivity(IntentUtil.getExplorerIntent(mApkUrl));
    }

    private void downLoadApk() {
        // Downloads are saved as TEMP_APK/<version>.apk. If a file with that name already exists,
        // it is installed without downloading again.
        String savepath = DIR.TEMP_APK + "/" + mUpdateVersion + ".apk";
        final File file = new File(savepath);
        if (file.exists()) {
            SysUtil.installApk(this, file.getPath());
        } else {
            HttpUtils.getInstance().load(mApkUrl, savepath, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    // A failed download closes the progress display, then exits if the update is
                    // required or resumes normal startup if it is not.
                    super.onException(e);
                    dismissProgress();
                    if (isForceUpDate) {
                        App.getApp().exitApplication();
                    } else {
                        okGO();
                    }
                }

                @Override
                public void onResponseProgress(long progress, long total, boolean done) {
                    // When the total length is unknown, a plain message is shown. Otherwise the
                    // percentage text is cut to five characters: 1 of 3 bytes gives a long float
                    // string shown as 33.33, while 1 of 2 gives 50.0, which is left as is.
                    if (total <= 0) {
                        showProgress("正在下载");
                        return;
                    }
                    float per = ((float) progress / total) * 100;
                    String pers = String.valueOf(per);
                    if (pers.length() > 5) {
                        pers = pers.substring(0, 5);
                    }
                    showProgress("正在下载 " + pers + "%");
                }

                @Override
                public void onLoadFileDone(String path) {
                    super.onLoadFileDone(path);

                    showProgress("准备安装，请稍后");

                    dismissProgress();
                    SysUtil.installApk(LauncherActivity.this, path);
                }
            });
        }
    }

    /**
     * Creates the dialog once and reuses it on later calls. Back and outside taps cannot dismiss
     * it, so one of its three buttons must decide.
     */
    private void showUpdateTip() {
        if (mUpdateTip == null) {
            mUpdateTip = new UpDateTip(this);
            mUpdateTip.setCancelable(false);
            mUpdateTip.setCanceledOnTouchOutside(false);
            mUpdateTip.setListener(new UpDateTip.Listener() {
                @Override
                public void onGO() {
                    // Opens the APK URL in a browser and leaves the dialog showing.
                    openURL();
                }

                @Override
                public void onDownLoad() {
                    downLoadApk();
                    mUpdateTip.dismiss();
                }

                @Override
                public void onCancel() {
                    if (isForceUpDate) {
                        App.getApp().exitApplication();
                    } else {
                        mUpdateTip.dismiss();
                        okGO();
                    }
                }
            });
        }
        mUpdateTip.show();
    }


    /**
     * Holds the activity only weakly, so queued delayed messages do not keep a finished activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private class MyHandler extends Handler {
        private final WeakReference<LauncherActivity> mainActivityWeakReference;

        public MyHandler(LauncherActivity activity) {
            mainActivityWeakReference = new WeakReference<LauncherActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LauncherActivity activity = mainActivityWeakReference.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Ignores every message once isDestroy is set. Both navigation codes open WelcomActivity and
     * finish the splash, and any exception thrown while handling a message is swallowed.
     */
    private void handleMessage(Message msg) {
        try {
            if (!isDestroy) {
                switch (msg.what) {
                    case STARTLOGIN:
                        toWelcom();
                        finish();
                        break;
                    case STARTGUIDE:
                        toWelcom();
                        finish();
                        break;
                    case 2://应检版本更新
                        showUpdateTip();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }
}
