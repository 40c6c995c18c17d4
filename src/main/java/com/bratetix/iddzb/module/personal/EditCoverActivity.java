/*
 * Shows the stored cover and replaces it through a chain of activity results: the choose dialog
 * starts the camera (once the camera permission is granted) or the gallery, either result is sent
 * to ImageCropActivity, and the cropped path is uploaded. After a successful upload, getUserInfo
 * fetches v2/users, saves the answer and posts the stored UserInfo on EventBus, which calls
 * onUserInfoChanged here to redraw through showCover. mTakePhoto carries the camera's file from
 * takePhoto to the result, and the request codes 1 to 3 tell the three results apart.
 */
package com.bratetix.iddzb.module.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.activity.ImageCropActivity;
import com.bratetix.iddzb.widget.dialog.PhotoChooseDialog;

import java.io.File;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The live cover (the user's live_banner, shown on the live lists). A new one is taken with the
 * camera or from the gallery, cropped, and uploaded as the avatar is in EditInfoActivity: a
 * multipart post to iumobile/apis/index.php, action "live_banner"; the user is then fetched again
 * so the stored UserInfo, this screen and the profile show the new cover.
 */
public class EditCoverActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;
    @Inject(R.id.tv_nocover)
    private TextView tv_nocover;
    @Inject(R.id.tv_change)
    private TextView tv_change;

    /**
     * Each code routes one result in onActivityResult; code 0 is used only for the camera
     * permission request.
     */
    private static final int REQUEST_DCIM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_COVER_CROP = 3;

    /**
     * Created on first use and kept, so its listener is set only once.
     */
    private PhotoChooseDialog mPhotoChooseDialog;
    /**
     * The camera's answer carries no path, so the file it writes is kept here.
     */
    private String mTakePhoto;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editcover);
    }

    @Override
    protected void initViews() {
        // A square as wide as the screen.
        int w = DisplayUtil.getDisplayMetrics(this).widthPixels;
        iv_cover.getLayoutParams().width = w;
        iv_cover.getLayoutParams().height = w;
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_change.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cover:
            case R.id.tv_change:
                showPhotoChooseDialog();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; the registration lets this screen receive
        // its own post from getUserInfo.
        EventBus.getDefault().register(this);
        showCover();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showCover() {
        // The stored value is a path that NetConfig.getImageUrl turns into a full address; when it
        // is empty or null, the no-cover text shows and the image is cleared so an old cover does
        // not stay.
        String cover = App.getApp().getUserInfo().getShowcover();
        if (TextUtils.isEmpty(cover)) {
            tv_nocover.setVisibility(View.VISIBLE);
            iv_cover.setImageDrawable(null);
        } else {
            tv_nocover.setVisibility(View.GONE);
            ImageUtil.showUrl(this, iv_cover, NetConfig.getImageUrl(cover));
        }
    }

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // Without the permission the request goes out with code 0;
                    // onCameraPermission takes the photo once it is granted.
                    if (checkCameraPermission(0)) {
                        takePhoto();
                    }
                }

                @Override
                public void onSelectedDCIM() {
                    SysUtil.choosePhoto(EditCoverActivity.this, REQUEST_DCIM);
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        super.onCameraPermission(result_code, result);
        // Only code 0, the one that onSelectedCamera asks with, takes a photo; any other code is
        // left to super.
        if (result && result_code == 0) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // A new name under DIR.TEMP on each call, built from the current milliseconds, so a new
        // photo does not overwrite the one before.
        mTakePhoto = DIR.TEMP + DateUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop ends the chain with nothing changed.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_DCIM:
                if (data != null) {
                    Uri uri = data.getData();
                    // The gallery returns a Uri that is turned into a file path; if no path can be
                    // read, cropImage shows a toast instead of cropping.
                    cropImage(SysUtil.getRealpathFromUri(this, uri));
                }
                break;
            case REQUEST_CAMERA:
                // The path comes from the field rather than from data; if the field is null,
                // cropImage shows the unreadable-image toast.
                cropImage(mTakePhoto);
                break;
            case REQUEST_COVER_CROP:
                if (data != null) {
                    // ImageCropActivity returns the cropped file's path under the key "photo".
                    upLoadCover(data.getStringExtra("photo"));
                }
                break;
        }
    }

    /**
     * Type 1: the cover is cropped freely, not to the avatar's square.
     */
    private void cropImage(String path) {
        if (TextUtils.isEmpty(path)) {
            showToastShort("无法读取图片");
            return;
        }
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("photo", path);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_COVER_CROP);
    }

    private void upLoadCover(String path) {
        // An empty crop result uploads nothing and shows no progress.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        showProgress("正在上传封面");
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The action and the file field are both named live_banner; the token sent with them comes
        // from the stored user.
        params.action("live_banner");
        params.add("live_banner", new File(path));
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onRequestProgress(long current, long total, boolean done) {
                // Cut to five characters, so 33.333336 shows as 33.33.
                float per = (float) current / total * 100;
                String pers = String.valueOf(per);
                if (pers.length() > 5) {
                    pers = pers.substring(0, 5);
                }
                // For 5 of 8 parts sent, per is 62.5, which is short enough to show unchanged as
                // "62.5%".
                showProgress("正在上传封面 " + pers + "%");
            }

            @Override
            public void onHttpSuccess(String string) {
                dismissProgress();
                // The progress closes before the check, so both success and failure dismiss it.
                if (HttpUtils.isSuccess(string)) {
                    showToastShort("封面上传成功");
                    getUserInfo();
                } else {
                    showToastShort("封面上传失败");
                }
            }
        });
    }

    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // The posted UserInfo reaches onUserInfoChanged here and in the profile
                        // screens, which redraw from it.
                        if (saveUserInfo(responseResult)) {
                            // The App's stored instance is posted only when saveUserInfo reports
                            // success, so listeners read the saved state.
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        // "" + makes a null message show as the text "null" rather than throw.
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        // Redraws from the App's stored user, not from the object posted, so the result is the
        // same whichever screen posted it.
        showCover();
    }
}
