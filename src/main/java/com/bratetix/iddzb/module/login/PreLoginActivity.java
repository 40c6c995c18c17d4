/*
 * Entry screen that skips straight to the main screen when a user is already stored. Otherwise it
 * offers third-party login through the Umeng social SDK, phone login, or the terms page. A
 * platform click fetches profile data through UMShareAPI and maps it into a request of type 2, 3
 * or 4. That request is sent to the users/oauth endpoint, and a 200 response stores the token and
 * user id and posts the LoginResponse on EventBus. The activity subscribes to that event, so a
 * login posted here or from LoginActivity reruns the stored-user check and moves on to the main
 * screen.
 */
package com.bratetix.iddzb.module.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.pojo.login.LoginResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.activity.WebViewActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;

import lib.okhttp.simple.HttpListener;
import lib.util.BitmapUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreLoginActivity extends BaseActivity {

    @Inject(R.id.iv_bg)
    private ImageView iv_bg;

    @Inject(R.id.login_iv_weichat)
    private ImageView weichat;

    @Inject(R.id.login_iv_qq)
    private ImageView qq;

    @Inject(R.id.login_iv_weibo)
    private ImageView weibo;

    @Inject(R.id.login_iv_phone)
    private ImageView phone;

    @Inject(R.id.login_tv_clause)
    private TextView clause;

    @Inject(R.id.login_tv_clause)
    private TextView tv_clause;

    /**
     * Holds the background bitmap only weakly. onDestroy recycles it if it is still reachable and
     * not already recycled.
     */
    private WeakReference<Bitmap> mBitmap;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_prelogin);
    }

    @Override
    protected void initViews() {
        clause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBitmap = new WeakReference<Bitmap>(BitmapUtil.resToBitmap(getResources(), R.drawable.loginbg));
        iv_bg.setImageBitmap(mBitmap.get());
    }

    @Override
    protected void onSetListener() {
        weichat.setOnClickListener(this);
        clause.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        phone.setOnClickListener(this);
        tv_clause.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration comes before checkUser and lasts until onDestroy, so onLogin receives
        // LoginResponse events from this screen or from LoginActivity.
        EventBus.getDefault().register(this);
        checkUser();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        Bitmap bitmap = mBitmap.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Any stored UserInfo counts as logged in: the main screen is started and this one finished.
     * With no stored user the method does nothing.
     */
    private void checkUser() {
        if (App.getApp().getUserInfo() != null) {
            startActivity(MainActivity.class);
            finish();
        }
    }

    /**
     * Created on the first platform login and reused for every later one.
     */
    private UMShareAPI mUMShareAPI;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_iv_weichat:
                login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_iv_qq:
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_iv_weibo:
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.login_iv_phone:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.login_tv_clause:
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("url", NetConfig.HOST + "iumobile_beibei/apis/help_page.php?id=4&type=new");
                i.putExtra("title", "豆豆服务和隐私条款");
                startActivity(i);
                break;
        }
    }

    private void login(SHARE_MEDIA media) {
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(this);
        }
        // Config fields are static SDK settings, so the values set here stay in effect for later
        // calls. The redirect is assigned only for SHARE_MEDIA.SINA, and both progress dialogs are
        // replaced on each call.
        if(media==SHARE_MEDIA.SINA){
            Config.REDIRECT_URL = "http://m.login.example";
        }
        Config.dialog = getProgressDialog("正在处理，请稍后");
        Config.wxdialog = getProgressDialog("正在处理，请稍后");
        mUMShareAPI.getPlatformInfo(this, media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A null profile map only shows a toast; no request is made.
                if (data == null) {
                    showToastShort("获取用户信息失败");
                } else {
                    // Gender is reduced to "0" or "1" with a per-platform test: QQ maps "女" to
                    // "0", WEIXIN maps "0" to "0" and SINA maps "f" to "0". Anything else,
                    // including a missing gender, becomes "1", because equals is called on the
                    // literal.
                    switch (platform) {
                        case QQ:
                            loginQQ(data.get("openid"), data.get("access_token"), data.get("screen_name"), data.get("profile_image_url"), "女".equals(data.get("gender")) ? "0" : "1");
                            break;
                        case WEIXIN:
                            // The unionid goes in as the first argument and the openid as the
                            // second, which loginWX sends under the "openid" key.
                            loginWX(data.get("unionid"), data.get("openid"), data.get("screen_name"), data.get("profile_image_url"), "0".equals(data.get("gender")) ? "0" : "1");
                            break;
                        case SINA:
                            loginSina(data.get("uid"), data.get("screen_name"), data.get("profile_image_url"), "f".equals(data.get("gender")) ? "0" : "1");
                            break;
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    /**
     * Runs on the main thread so that checkUser can start the next activity. A LoginResponse
     * posted by either login screen arrives here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginResponse loginResponse) {
        checkUser();
    }

    private void loginQQ(String external_uid, String access_token, String external_name, String avatar, String gender) {
        //type=3
        // external_uid -> openid
        //access_token
        //external_name -> screen_name
        //avatar -> profile_image_url
        //gender 0,1
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("type", "3");
        param.add("external_uid", external_uid);
        param.add("access_token", access_token);
        param.add("external_name", external_name);
        param.add("avatar", avatar);
        param.add("gender", gender);
        // The login type is stored before the request, so it stays set even if the request later
        // fails.
        App.getApp().setLoginType("3");
        loginPlatform(param);
    }

    private void loginWX(String external_uid, String access_token, String external_name, String avatar, String gender) {
        //type=4
        //external_uid -> unionid
        //other -> unionid
        //openid
        //external_name -> screen_name
        //avatar -> profile_image_url
        //gender 0,1
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("type", "4");
        param.add("external_uid", external_uid);
        // The unionid is sent twice, as external_uid and as other.
        param.add("other", external_uid);
        param.add("openid", access_token);
        param.add("external_name", external_name);
        param.add("avatar", avatar);
        param.add("gender", gender);
        App.getApp().setLoginType("4");
        loginPlatform(param);
    }

    private void loginSina(String external_uid, String external_name, String avatar, String gender) {
        //type=2
        //external_uid -> uid
        //external_name -> screen_name
        //avatar -> profile_image_url
        //gender 0,1
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("type", "2");
        param.add("external_uid", external_uid);
        param.add("external_name", external_name);
        param.add("avatar", avatar);
        param.add("gender", gender);
        App.getApp().setLoginType("2");
        loginPlatform(param);
    }

    /**
     * All three platforms share this path: a GET to users/oauth with the prepared parameters, then
     * the same parse, save and finish handling as phone login.
     */
    private void loginPlatform(HttpUtils.RequestParam param) {
        showBbProgress();

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/oauth?", param, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LoginResponse>() {
                    }.getType();
                    LoginResponse responseResult = gson.fromJson(response, type);
                    // A null body or a missing api code throws into the catch and shows the
                    // generic failure toast.
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {
                            showToastShort("登录失败");
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }

                } catch (Exception e) {
                    showToastShort("登录失败");
                }
                dismissBbProgress();
            }
        });

    }

    /**
     * A response without a user throws at getUser().getId() before setUserInfo, so nothing is
     * stored and false is returned.
     */
    private boolean saveLoginInfo(LoginResponse loginResponse) {
        boolean result = false;
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setToken(loginResponse.getToken());
            userInfo.setUserid(loginResponse.getUser().getId());
            App.getApp().setUserInfo(userInfo);

            // This activity's own onLogin subscriber receives the post and calls checkUser, which
            // finds the user just stored and opens the main screen.
            EventBus.getDefault().post(loginResponse);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }


}
