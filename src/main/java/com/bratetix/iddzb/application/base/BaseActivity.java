/*
 * Shared base for the app's activities. It provides click handling, a progress dialog, forwarding
 * of Umeng share results, conversion of a user-detail response into the app's UserInfo, a forced
 * re-login dialog driven by CancelAccountEvent, and runtime permission checks. Permissions work in
 * two steps: a check*Permission(int) call asks the system for anything missing and returns false,
 * and the system's answer later reaches onRequestPermissionsResult. That method routes the answer,
 * by the first permission name, to an empty on*Permission hook that subclasses override. The
 * progress dialog is one lazily built instance per activity, shown and dismissed on the UI thread.
 */
package com.bratetix.iddzb.application.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.bratetix.iddzb.application.abs.AbsBaseActivity;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.CalculationUnreadEvent;
import com.bratetix.iddzb.entity.event.CancelAccountEvent;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.iddzb.widget.dialog.simple.BbProgressDialog;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AbsBaseActivity implements View.OnClickListener {
    /**
     * Built on the first CancelAccountEvent that reaches the foremost activity and reused after
     * that, so repeated events show the same dialog again rather than stacking new ones.
     */
    private TipDialog mExitDialog;
    /**
     * Created lazily by getBbProgressDialog; the show and dismiss paths, and the forwarding calls
     * from BaseFragment and BaseDialog, all share this one instance.
     */
    private BbProgressDialog mBbProgressDialog;

    /**
     * Does nothing by default; subclasses that set this activity as a view's click listener
     * override it.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Plain launcher with no extras or flags; BaseDialog and BaseFragment forward their
     * startActivity(Class) calls here.
     */
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the Umeng share API after the framework handler, so share
        // flows started from any subclass get their result without extra code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Closes the soft keyboard before the window goes away; hideSoftInput comes from the
        // parent class.
        hideSoftInput();
        super.finish();
    }

    public void showBbProgress() {
        showBbProgress("");
    }

    /**
     * Builds the dialog once and sets its message on every call, so a second call with a new
     * message retitles the same dialog instead of creating another.
     */
    public BbProgressDialog getBbProgressDialog(String msg) {
        if (mBbProgressDialog == null) {
            mBbProgressDialog = new BbProgressDialog(this);
        }
        mBbProgressDialog.setMessage(msg);
        return mBbProgressDialog;
    }

    public void showBbProgress(String msg) {
        // Posted to the UI thread so that callers on worker threads can use it; any exception from
        // show is swallowed, so a failed show leaves no trace.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getBbProgressDialog(msg).show();
                } catch (Exception e) {

                }
            }
        });
    }

    public void dismissBbProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the dialog was never built or is already hidden, nothing happens, so
                    // extra dismiss calls are harmless.
                    if (mBbProgressDialog != null && mBbProgressDialog.isShowing()) {
                        mBbProgressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Returns true once the stored UserInfo has been rewritten, including when the account turns
     * out to be blocked. It returns false only if something throws, for example a null response or
     * no stored user.
     */
    protected boolean saveUserInfo(UserDetailResponse userInfoResponse) {
        boolean result = false;
        try {
            // Changes the object App already holds and then sets it back, so any UserInfo field
            // that userInfoTrans does not touch keeps its earlier value.
            UserInfo userInfo = App.getApp().getUserInfo();
            App.getApp().setUserInfo(userInfoTrans(userInfo, userInfoResponse));
            // On an isblock value of "1", the API message is shown, the account is cancelled, the
            // app exits and PreLoginActivity opens; the method still returns true after this.
            if ("1".equals(userInfoResponse.getIsblock())) {
                showToastShort(userInfoResponse.getApi_msg());
                // From a worker thread, cancelAccount is queued and may run after exitApplication
                // and the PreLoginActivity launch; on the UI thread, runOnUiThread runs it at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.getApp().cancelAccount(BaseActivity.this);
                    }
                });

                App.getApp().exitApplication();
                startActivity(PreLoginActivity.class);
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Copies the response into the given object in place and returns that same object. An empty
     * gender counts as man; otherwise only "1" means man, so "2" gives false.
     */
    protected UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse userInfoResponse) {
        userInfo.setUserid(userInfoResponse.getId());
        userInfo.setUpdate_avatar_time(userInfoResponse.getUpdate_avatar_time());
        if (TextUtils.isEmpty(userInfoResponse.getGender())) {
            userInfo.setMan(true);
        } else {
            userInfo.setMan("1".equals(userInfoResponse.getGender()));
        }

        userInfo.setNickName(userInfoResponse.getNickname());
        userInfo.setRankid(userInfoResponse.getRank_id());
        userInfo.setVip_util(userInfoResponse.getVip_util());
        // The number comes from haoma unless haoma is empty or the literal "false". For example,
        // haoma "8888" sets lianghao true and user number "8888", while haoma "false" sets
        // lianghao false and uses unique_id instead.
        if (TextUtils.isEmpty(userInfoResponse.getHaoma()) || "false".equals(userInfoResponse.getHaoma())) {
            userInfo.setLianghao(false);
            userInfo.setUserNumber(userInfoResponse.getUnique_id());
        } else {
            userInfo.setLianghao(true);
            userInfo.setUserNumber(userInfoResponse.getHaoma());
        }

        userInfo.setBalance(userInfoResponse.getBalance());
        userInfo.setPoint(userInfoResponse.getTicket());
        userInfo.setYongjin(userInfoResponse.getYongjin());
        userInfo.setTotalpoint(userInfoResponse.getTotal_ticket());
        userInfo.setTotalcost(userInfoResponse.getTotal_send_gift());
        userInfo.setFannum(userInfoResponse.getFans_num());
        userInfo.setFavnum(userInfoResponse.getFollow_num());
        // Birthday, age and constellation are overwritten only by non-empty values, so an empty
        // field keeps the stored one; the other fields are copied even when null.
        if (!TextUtils.isEmpty(userInfoResponse.getBirthday())) {
            userInfo.setBirthday(userInfoResponse.getBirthday());
        }

        if (!TextUtils.isEmpty(userInfoResponse.getAge())) {
            userInfo.setAge(userInfoResponse.getAge());
        }

        if (!TextUtils.isEmpty(userInfoResponse.getConstellation())) {
            userInfo.setConstellation(userInfoResponse.getConstellation());
        }

        userInfo.setShowcover(userInfoResponse.getLive_banner());
        userInfo.setUnique_id(userInfoResponse.getUnique_id());
        userInfo.setSummary(userInfoResponse.getSummary());
        userInfo.setEmotion(userInfoResponse.getEmotion());
        userInfo.setProvince(userInfoResponse.getHometown_province());
        userInfo.setCity(userInfoResponse.getHometown_city());
        userInfo.setJob(userInfoResponse.getJob());
        userInfo.setPerson_verify(userInfoResponse.getPerson_verify());
        userInfo.setBb_verify(userInfoResponse.getBeibei_verify());
        userInfo.setExp(userInfoResponse.getExp());
        userInfo.setNoPlay("1".equals(userInfoResponse.getIs_no_play()));
        userInfo.setPush_video_add(userInfoResponse.getPush_video_add());
        userInfo.setPush_video_add2(userInfoResponse.getPush_video_add2());
        userInfo.setTuijianren(userInfoResponse.getTuijianren());
        userInfo.setKaibotitle(userInfoResponse.getRoom_share_name());
        userInfo.setKaibodes(userInfoResponse.getRoom_share_des());
        if ("1".equals(userInfoResponse.getTuijianrentip())) {//有活动推荐人，且没有填写
            // Reads the value set from the response by setTuijianren above, so this check must
            // stay after that call.
            if (TextUtils.isEmpty(userInfo.getTuijianren())) {
                userInfo.setNeedShowTuijianren(true);
            } else {
                userInfo.setNeedShowTuijianren(false);
            }
        } else {
            userInfo.setNeedShowTuijianren(false);
        }

        ArrayList<UserDetailResponse.Oauths> oauthses = userInfoResponse.getOauths();
        // With a null or empty list, the bound mobile and WeChat data keep their earlier values.
        // Types other than "1" and "4" are ignored, and a later entry of the same type overwrites
        // an earlier one.
        if (oauthses != null && oauthses.size() != 0) {
            for (UserDetailResponse.Oauths oauths : oauthses) {
                //恒为1，绑定手机
                if ("1".equals(oauths.getType())) {
                    userInfo.setBindMobile(oauths.getExternal_name());
                } else if ("4".equals(oauths.getType())) {//恒为4，微信登录
                    UserInfo.WXOAuth wxOAuth = new UserInfo.WXOAuth();
                    // The account can be changed only when force is exactly "1".
                    wxOAuth.setCanChange("1".equals(oauths.getForce()));
                    wxOAuth.setNick(oauths.getExternal_name());
                    userInfo.setWxOAuth(wxOAuth);
                }
            }
        }
        UserDetailResponse.Switchs switchs = userInfoResponse.getSwitchs();
        // A missing switchs block leaves push on; otherwise push is on only for push_on == 1, so 0
        // or 2 turn it off.
        if (switchs != null) {
            userInfo.setPushOn(switchs.getPush_on() == 1);
        } else {
            userInfo.setPushOn(true);
        }
        return userInfo;
    }

    protected void callToCalculationUnread() {
        // Posts a new CalculationUnreadEvent on the default EventBus for whatever subscribes to
        // it.
        EventBus.getDefault().post(new CalculationUnreadEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToCancelAccount(CancelAccountEvent event) {
        // Every instance that receives the event compares its simple class name with the top of
        // App's activity stack, so only the foremost activity shows the dialog. Two stacked
        // instances of the same class would both pass this test.
        Activity top = (Activity) App.getApp().getActivityStack().peek();
        if (top.getClass().getSimpleName().equals(getClass().getSimpleName())) {
            if (mExitDialog == null) {
                mExitDialog = new TipDialog(this);
                mExitDialog.setListener(new TipDialog.Listener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing the dialog runs the same cancel, exit and re-login sequence
                        // as the blocked-account path in saveUserInfo.
                        App.getApp().cancelAccount(BaseActivity.this);
                        App.getApp().exitApplication();
                        startActivity(PreLoginActivity.class);
                    }
                });
                mExitDialog.setTip("您已在其他地方登录");
                mExitDialog.setConfirm("重新登录");
                mExitDialog.setTitle("温馨提示");
            }
            mExitDialog.show();
        }
    }

    /**
     * Returns true only when read and write storage are both granted. Otherwise it requests both
     * together and returns false, and the answer arrives later at onStoragePermission with
     * request_code.
     */
    public boolean checkStoragePermission(int request_code) {
        boolean result = true;
        int permissionr = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionw = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionr != PackageManager.PERMISSION_GRANTED || permissionw != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    /**
     * Only checks; it never shows a system prompt, so it is suited to re-checking after the hook
     * has fired.
     */
    public boolean checkStoragePermission() {
        int permissionr = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionw = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionr == PackageManager.PERMISSION_GRANTED && permissionw == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern as the storage check, for camera alone; false means a prompt is now pending.
     */
    public boolean checkCameraPermission(int request_code) {
        boolean result = true;
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.CAMERA
            };
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);

            result = false;
        }
        return result;
    }

    public boolean checkCameraPermission() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern for audio recording; the answer lands in onRecordAudioPermission.
     */
    public boolean checkRecordAudioPermission(int request_code) {
        boolean result = true;
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.RECORD_AUDIO
            };
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);

            result = false;
        }
        return result;
    }

    public boolean checkRecordAudioPermission() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests coarse before fine, so the result's first entry is coarse and the switch below
     * needs both location names as cases.
     */
    public boolean checkLocationPermission(int request_code) {
        boolean result = true;
        int permissionf = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionc = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionf != PackageManager.PERMISSION_GRANTED || permissionc != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkLocationPermission() {
        int permissionf = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionc = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionf == PackageManager.PERMISSION_GRANTED && permissionc == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Same single-permission pattern for phone state; the answer goes to
     * onReadPhoneStatePermission.
     */
    public boolean checkReadPhoneStatePermission(int request_code) {
        boolean result = true;
        int permissionf = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionf != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_PHONE_STATE
            };
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkReadPhoneStatePermission() {
        int permissionf = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        return permissionf == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty array, which the system delivers when a request is interrupted, returns before
        // super is called and before any hook runs.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dispatch keys on the first permission name, matching the arrays the check methods build.
        // Storage and location need both results granted, so grantResults {0, -1} reports false.
        switch (permissions[0]) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermission(requestCode, true);
                } else {
                    onStoragePermission(requestCode, false);
                }
                break;
            case Manifest.permission.CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermission(requestCode, true);
                } else {
                    onCameraPermission(requestCode, false);
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onRecordAudioPermission(requestCode, true);
                } else {
                    onRecordAudioPermission(requestCode, false);
                }
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermission(requestCode, true);
                } else {
                    onLocationPermission(requestCode, false);
                }
                break;
            case Manifest.permission.READ_PHONE_STATE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onReadPhoneStatePermission(requestCode, true);
                } else {
                    onReadPhoneStatePermission(requestCode, false);
                }
                break;

        }
    }

    /**
     * Empty hooks for subclasses to override; result_code is the request code that was passed to
     * the matching check method.
     */
    public void onStoragePermission(int result_code, boolean result) {

    }

    public void onCameraPermission(int result_code, boolean result) {

    }

    public void onRecordAudioPermission(int result_code, boolean result) {

    }

    public void onLocationPermission(int result_code, boolean result) {

    }

    public void onReadPhoneStatePermission(int result_code, boolean result) {

    }
}
