/*
 * Shows the user's QR code and id, and lets the user enlarge or share the code. afterOnCreate puts
 * the cached user id in tv_code and calls getUserInfo. On a 200 reply, getUserInfo stores the
 * response in userDetailResponse, saves it, posts the cached UserInfo on EventBus and sends what 0
 * to mHandler to load the QR image. Tapping the code and sharing both need that response, so they
 * do nothing until it arrives. A completed share is then reported to the server by addShareCount.
 */
package com.bratetix.iddzb.module.personal.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.activity.LargePhotoActivity;
import com.bratetix.iddzb.widget.dialog.ShareOptionDialog;
import com.bratetix.iddzb.widget.fragment.LargePhotoFragment;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class MyTuiGuangActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.iv_code)
    private ImageView iv_code;

    @Inject(R.id.tv_code)
    private TextView tv_code;

    @Inject(R.id.iv_share)
    private ImageView iv_share;
    private ShareOptionDialog mShareDialog;
    /**
     * Null until getUserInfo gets a 200 reply. The image load, the enlarge tap and the share
     * dialog all read it.
     */
    private UserDetailResponse userDetailResponse;
    /**
     * Built on the main thread when the activity is created, so the image load in what 0 runs
     * there even though the HTTP callback triggers it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ImageUtil.showUrl(MyTuiGuangActivity.this, iv_code, userDetailResponse.getQr_code());
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mytuiguang);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the cases below run.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
            case R.id.iv_code:
                if (userDetailResponse != null) {
                    Intent intent = new Intent(MyTuiGuangActivity.this, LargePhotoActivity.class);
                    LargePhotoFragment.Imag imag = new LargePhotoFragment.Imag();
                    imag.setLarge(userDetailResponse.getQr_code());
                    // Passes the QR code URL as the large image under the "photo" extra.
                    intent.putExtra("photo", imag);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // tv_code shows the id from the cached UserInfo right away, before the network reply.
        tv_code.setText(App.getApp().getUserInfo().getUserid());
        getUserInfo();
    }

    private void getUserInfo() {
        String url = NetConfig.HOST + "v2/users?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            // Network failures are ignored, so userDetailResponse stays null and the QR image
            // stays unloaded.
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> token = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = token.getType();
                    // Kept only after the code check, so a non-200 reply leaves sharing and
                    // enlarging locked.
                    UserDetailResponse response = gson.fromJson(result, type);
                    if (response.getApi_code().equals("200")) {
                        userDetailResponse = response;
                        // The EventBus post happens only when saveUserInfo returns true; the QR
                        // load below runs either way.
                        if (saveUserInfo(userDetailResponse)) {
                            UserInfo userInfo = App.getApp().getUserInfo();
                            EventBus.getDefault().post(userInfo);
                        }
                        mHandler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    private void showShareDialog() {
        // user details not loaded yet, nothing to share
        if (userDetailResponse == null) {
            return;
        }
        // The dialog is configured once from the first loaded response. Later calls only show it
        // again, with the same image, text and target link.
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            UMImage image = new UMImage(this, userDetailResponse.getQr_code());
            mShareDialog.setImage(image);
            mShareDialog.setText("还不来豆豆Live？");
            mShareDialog.setTitle("还不来豆豆Live？");
            mShareDialog.setTarget(userDetailResponse.getQr_link());
            mShareDialog.setListener(mShareListener);
        }
        mShareDialog.show();
    }

    /**
     * 分享回调
     */
    private UMShareListener mShareListener = new UMShareListener() {
        /**
         * 分享成功
         * @param share_media 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Only onResult, a completed share, triggers the server report; errors and cancels do
            // nothing.
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        /**
         * 取消分享
         * @param share_media 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    //分享成功后调用
    private void addShareCount() {
        String url = NetConfig.HOST + "v2/share/success?";
        // Fire-and-forget: with a bare HttpListener, the reply is not examined here.
        HttpUtils.getInstance().get(url, null, new HttpListener());
    }

}
