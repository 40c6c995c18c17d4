/*
 * Shows the app version, loads a list of about-page links into detailLL, and on a tap of check
 * asks the server whether an update exists. Both network callbacks hand their results to mHandler:
 * message 1 builds the link rows and message 0 shows the update tip. From the tip the user can
 * open the APK URL in a browser, or download it to DIR.TEMP_APK under a file named after the new
 * version and install it. A forced update exits the app when the tip is cancelled. Each check also
 * starts a background thread that deletes cached APKs whose version is not newer than the current
 * one.
 */
package com.bratetix.iddzb.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.setting.AboutDetailResponse;
import com.bratetix.iddzb.pojo.setting.AppUpdate;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.activity.WebViewActivity;
import com.bratetix.iddzb.widget.dialog.UpDateTip;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.util.FileUtil;
import lib.util.IntentUtil;
import lib.util.PackageUtil;
import lib.util.SysUtil;

public class AboutActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.check)
    private TextView check;

    @Inject(R.id.tv_version)
    private TextView tv_version;

    @Inject(R.id.detailLL)
    private LinearLayout detailLL;


    private String mCurrentVersion;
    /**
     * Set only when the server marks the update as mandatory and never reset, so it stays true for
     * the activity's lifetime. onCancel reads it at click time.
     */
    private boolean isForceUpDate = false;
    private String mApkUrl;
    private String mUpdateVersion;
    private UpDateTip mUpdateTip;
    /**
     * Written in the network callback and read by showDetails, which runs later via mHandler.
     */
    private ArrayList<AboutDetailResponse.Detail> mDetails;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        check.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.check:
                checkVersonUpdate();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Keeps the part before the first underscore, so a version name like "2.3.1_beta" becomes
        // "2.3.1". That value is displayed, sent as the update query's version and compared
        // against cached APK names.
        mCurrentVersion = PackageUtil.getVersionName(this).split("_")[0];
        tv_version.setText(mCurrentVersion);
        getDetails();
    }

    private void getDetails() {
        // The request has no parameters. A parse error or a non-200 code is swallowed, leaving
        // detailLL without link rows.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/about_page_list?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AboutDetailResponse>() {
                    }.getType();
                    AboutDetailResponse responseResult = gson.fromJson(response, type);
                    if (responseResult.getCode().equals("200")) {
                        mDetails = responseResult.getData();
                        // The rows are built through mHandler rather than directly in this
                        // callback.
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void showDetails() {
        if (mDetails == null || mDetails.size() == 0) {
            return;
        }
        // Each entry appends a spacer and then a tappable title, which opens WebViewActivity with
        // the entry's URL and title. Rows are only ever appended, never cleared.
        for (final AboutDetailResponse.Detail item : mDetails) {
            View line = LayoutInflater.from(this).inflate(R.layout.layout_about_space, detailLL, false);
            detailLL.addView(line);
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_about_item, detailLL, false);
            tv.setText(item.getTitle());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AboutActivity.this, WebViewActivity.class);
                    i.putExtra("url", item.getHttp_address());
                    i.putExtra("title", item.getTitle());
                    startActivity(i);
                }
            });
            detailLL.addView(tv);
        }

    }

    private void checkVersonUpdate() {
        // The cleanup runs on its own thread alongside the update request below, so it neither
        // delays nor is awaited by the check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 清理已安装的版本 小于或等于前版本的APK
                File dir = new File(DIR.TEMP_APK);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    File file;
                    for (int i = 0; i < files.length; i++) {
                        file = files[i];
                        if (file.getName().contains(".apk")) // 判断是否为APK文件
                        {
                            // The version is the name with every ".apk" removed; any name
                            // containing ".apk" anywhere qualifies.
                            String ver = file.getName().replace(".apk", "");
                            int compare = PackageUtil.compareVersionName(mCurrentVersion, ver);
                            if (compare == 1 || compare == 0) // 当前版本 大于或等于 文件的版本
                            {
                                FileUtil.deleteFile(file);
                            }
                        }
                    }
                }
            }
        }).start();

        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("app_update");
        params.add("platform", "android");
        params.add("version", mCurrentVersion);
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String response) {
                dismissBbProgress();
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AppUpdate>() {
                    }.getType();
                    AppUpdate responseResult = gson.fromJson(response, type);
                    // Only code 200 means an update is offered. Any other code is reported as
                    // already being on the latest version.
                    if (responseResult.getCode().equals("200")) {
                        mApkUrl = responseResult.getUrl();
                        mUpdateVersion = responseResult.getVersion();
                        // Only the exact string "1" forces the update; any other or missing value
                        // keeps it optional.
                        if ("1".equals(responseResult.getVersion_must())) {
                            isForceUpDate = true;
                        }
                        foundUpdate();
                    } else {
                        showToastShort("当前是最新版本");
                    }
                } catch (Exception e) {
                    showToastShort("检查更新失败");
                }


            }
        });
    }

    private void foundUpdate() {
        mHandler.sendEmptyMessage(0);
    }

    private void openURL() {
        startActivity(IntentUtil.getExplorerIntent(mApkUrl));
    }


    private void downLoadApk() {
        // The file name comes from the server-supplied version. isInsideDir rejects any path that
        // resolves outside DIR.TEMP_APK; for example a version of "../x" makes this method return
        // without downloading.
        final String savepath = DIR.TEMP_APK + "/" + mUpdateVersion + ".apk";
        File file = new File(savepath);
        if (!isInsideDir(new File(DIR.TEMP_APK), file)) {
            return;
        }
        // A file already saved under this version name is installed directly, with no new
        // download.
        if (file.exists()) {
            // 安装apk
            SysUtil.installApk(this, file.getPath());
        } else {
            HttpUtils.getInstance().load(mApkUrl, savepath, new HttpListener() {

                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                    dismissProgress();
                    showToastShort("下载失败");
                }

                @Override
                public void onResponseProgress(long progress, long total, boolean done) {
                    // When the total size is unknown, the progress text shows no percentage.
                    if (total <= 0) {
                        showProgress("正在下载");
                        return;
                    }
                    // For example, 1234 of 5000 bytes gives 24.68. A float text such as
                    // "33.333332" is cut to its first five characters, "33.33", while "100.0"
                    // stays as is.
                    float per = (float) progress / total * 100;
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
                    // 安装apk
                    SysUtil.installApk(AboutActivity.this, path);
                }

            });
        }
    }

    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator makes the prefix test stop at a directory boundary, so a
            // base of "/x/apk" does not accept "/x/apk2/a.apk". Canonical paths resolve "..". Any
            // IOException refuses the path.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Created on the main thread at field initialisation, so handleMessage runs on the main
     * looper; message 0 shows the update tip and message 1 builds the link rows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showUpdateTip();
                    break;
                case 1:
                    showDetails();
                    break;
            }
        }
    };

    private void showUpdateTip() {
        // The tip is built once and reused on later checks. Its listener reads the fields at click
        // time, so later values of mApkUrl and isForceUpDate apply.
        if (mUpdateTip == null) {
            mUpdateTip = new UpDateTip(this);
            mUpdateTip.setCancelable(false);
            mUpdateTip.setCanceledOnTouchOutside(false);
            mUpdateTip.setListener(new UpDateTip.Listener() {
                @Override
                public void onGO() {
                    openURL();
                }

                @Override
                public void onDownLoad() {
                    downLoadApk();
                    // The tip is dismissed even for a forced update once the download starts.
                    mUpdateTip.dismiss();

                }

                @Override
                public void onCancel() {
                    if (isForceUpDate) {
                        // When the update is mandatory, cancelling the tip exits the whole
                        // application instead of closing it.
                        App.getApp().exitApplication();
                    } else {
                        mUpdateTip.dismiss();
                    }
                }
            });
        }

        mUpdateTip.show();
    }
}
