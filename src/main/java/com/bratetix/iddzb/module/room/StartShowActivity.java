/*
 * Collects the settings for a new live broadcast (title, game, tag, whether the city is shown, a
 * room password flag and an optional share target) and hands them to PlayLiveActivity as Intent
 * extras. Every click lands in onClick, which flips fields and swaps icons. The start button runs
 * checkShare, which either shares first through the share SDK and starts the room from the share
 * callback, or starts it directly. When permission is granted, afterOnCreate starts a one-shot
 * location request whose weakly held listener fills locationCity. The title is restored from
 * SharedPreferences and saved back when the broadcast starts, so the last used title reappears
 * next time.
 */
package com.bratetix.iddzb.module.room;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.dialog.GameSelectDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;

import lib.okhttp.simple.HttpListener;
import lib.util.BitmapUtil;

/**
 * 开播前页面
 */
public class StartShowActivity extends BaseActivity {
    @Inject(R.id.iv_beforelive)
    private ImageView iv_beforelive;
    @Inject(R.id.iv_close_beforelive)
    private ImageView iv_close_beforelive;
    @Inject(R.id.iv_disablelocation)
    private ImageView iv_disablelocation;
    @Inject(R.id.tv_place)
    private TextView tv_place;
    @Inject(R.id.iv_disablegame)
    private ImageView iv_disablegame;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.beforeliveRL)
    private RelativeLayout beforeliveRL;
    @Inject(R.id.tv_beginlive)
    private TextView tv_beginlive;
    @Inject(R.id.iv_sina)
    private ImageView iv_sina;
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;
    @Inject(R.id.et_title)
    private EditText et_title;
    @Inject(R.id.iv_disabletopic)
    private ImageView iv_disabletopic;
    @Inject(R.id.tv_addtopic)
    private TextView tv_addtopic;
    @Inject(R.id.iv_pwd)
    private ImageView iv_pwd;

    /**
     * At most one of these five flags is true at any moment, because each *ShareSelected method
     * clears the other four; checkShare acts on whichever one is set.
     */
    private boolean isQQShare = false;
    private boolean isQQZone = false;
    private boolean isWeiXinShare = false;
    private boolean isWeiXinCircleShare = false;
    private boolean isSinaShare = false;
    /**
     * onDestroy recycles the bitmap through this reference, but only if it is still reachable and
     * not already recycled.
     */
    private WeakReference<Bitmap> mBeforeLiveBM;//开播预览图
    private GameSelectDialog mGameSelectDialog;

    /**
     * Success, error and cancel all end in beginLive, so a failed or abandoned share never blocks
     * the broadcast; only a successful share also reports through addShareCount.
     */
    private UMShareListener mKaiboShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            beginLive();
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            beginLive();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            beginLive();
        }
    };

    /**
     * These values are forwarded by beginLive as extras; a null game id or tag means none was
     * chosen.
     */
    private String withtitle;
    private String withgame;
    private String withgameid;
    private String withtag;
    /**
     * "0" means a public room and "1" a password room; changePwd switches between the two.
     */
    private String withpwd = "0";//默认公开
    /**
     * Whether the city is shown with the broadcast; it is sent as the "enablelocation" extra.
     */
    private boolean enableLocation = true;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_startshow);
    }

    @Override
    protected void initViews() {
        mBeforeLiveBM = new WeakReference<Bitmap>(BitmapUtil.resToBitmap(getResources(), R.drawable.playlive_bg));
        iv_beforelive.setImageBitmap(mBeforeLiveBM.get());
    }

    @Override
    protected void onSetListener() {
        tv_beginlive.setOnClickListener(this);
        iv_close_beforelive.setOnClickListener(this);
        iv_disablelocation.setOnClickListener(this);
        tv_place.setOnClickListener(this);
        iv_disablegame.setOnClickListener(this);
        iv_disabletopic.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
        iv_pwd.setOnClickListener(this);
        tv_addtopic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from every view registered in onSetListener are dispatched here by view id.
        switch (v.getId()) {
            case R.id.tv_game:
                showGameSelecte();
                break;
            case R.id.iv_sina:
                sinaShareSelected();
                break;
            case R.id.iv_qqzone:
                qqzoneShareSelected();
                break;
            case R.id.iv_qq:
                qqShareSelected();
                break;
            case R.id.iv_weixin:
                weixinShareSelected();
                break;
            case R.id.iv_weixincircle:
                weixincircleShareSelected();
                break;
            case R.id.iv_close_beforelive:
                finish();
                break;
            case R.id.iv_disablegame:
                // The same icon either picks or clears. With no game id set it opens the dialog
                // through tv_game's click; otherwise it clears the id and restores the icon and
                // the prompt text.
                if (TextUtils.isEmpty(withgameid)) {
                    tv_game.callOnClick();
                } else {
                    iv_disablegame.setImageResource(R.drawable.gamego);
                    withgameid = null;
                    tv_game.setText("选择游戏");
                }
                break;
            case R.id.tv_place:
                // Re-enabling shows the last known locationCity, which is still the fallback text
                // if locating failed or never ran.
                enableLocation = true;
                iv_disablelocation.setVisibility(View.VISIBLE);
                tv_place.setText(locationCity);
                break;
            case R.id.iv_disablelocation:
                enableLocation = false;
                iv_disablelocation.setVisibility(View.INVISIBLE);
                tv_place.setText("开启定位");
                break;
            case R.id.tv_beginlive:
                checkShare();
                break;
            case R.id.tv_addtopic:
                addTopic();
                break;
            case R.id.iv_disabletopic:
                iv_disabletopic.setVisibility(View.INVISIBLE);
                withtag = null;
                tv_addtopic.setText("选择标签");
                break;
            case R.id.iv_pwd:
                changePwd();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both branches put the fallback city on screen first so the label is never blank. Only
        // with permission does the one-shot locate later replace it in onPlayLiveLocation.
        if (checkLocationPermission(0)) {
            locationCity = "火星";
            tv_place.setText(locationCity);
            initLocation();
        } else {
            locationCity = "火星";
            tv_place.setText(locationCity);
        }
        // The title comes from the cached last title, then the configured default title, then the
        // built-in slogan, taking the first that is non-empty.
        withtitle = getCacheTitle();
        if (TextUtils.isEmpty(withtitle)) {
            withtitle = App.getApp().getConfigInfoFromPrefrence().getDefault_kaibo_title();
            if (TextUtils.isEmpty(withtitle)) {
                withtitle = "豆豆Live，让快乐成为一种习惯！";
            }
        }
        et_title.setText(withtitle);
    }

    @Override
    protected void onDestroy() {
        // The location client exists only if initLocation ran, which happens only when the
        // permission check passed, hence the null check.
        Bitmap bitmap = mBeforeLiveBM.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * QQ分享选择
     */
    private void qqShareSelected() {
        // Tapping the same icon twice deselects it. Tapping a different icon switches the
        // selection, because the other flags are cleared.
        isQQShare = !isQQShare;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    /**
     * QQ空间分享选择
     */
    private void qqzoneShareSelected() {
        isQQShare = false;
        isQQZone = !isQQZone;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    /**
     * 新浪微博分享开关选择
     */
    private void sinaShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = !isSinaShare;
        checkShareSelected();
    }

    /**
     * 微信分享选择
     */
    private void weixinShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = !isWeiXinShare;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    /**
     * 微信朋友圈分享选择
     */
    private void weixincircleShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = !isWeiXinCircleShare;
        isSinaShare = false;
        checkShareSelected();
    }

    /**
     * 检查分享当前选择,刷新界面
     */
    private void checkShareSelected() {
        // Each icon is redrawn from its flag, so every toggle method calls this after changing the
        // flags.
        if (isQQShare) {
            iv_qq.setImageResource(R.drawable.ic_qq);
        } else {
            iv_qq.setImageResource(R.drawable.ic_un_qq);
        }

        if (isQQZone) {
            iv_qqzone.setImageResource(R.drawable.ic_qqkj);
        } else {
            iv_qqzone.setImageResource(R.drawable.ic_un_qqkj);
        }

        if (isWeiXinCircleShare) {
            iv_weixincircle.setImageResource(R.drawable.ic_pyq);
        } else {
            iv_weixincircle.setImageResource(R.drawable.ic_un_pyq);
        }

        if (isWeiXinShare) {
            iv_weixin.setImageResource(R.drawable.ic_weixin);
        } else {
            iv_weixin.setImageResource(R.drawable.ic_un_weixin);
        }

        if (isSinaShare) {
            iv_sina.setImageResource(R.drawable.ic_weibo);
        } else {
            iv_sina.setImageResource(R.drawable.ic_un_weibo);
        }
    }

    /**
     * 检查各分享是否选中,是否安装
     *
     */
    private void checkShare() {
        // Since at most one flag is set, exactly one branch applies; with none selected the
        // broadcast starts without sharing.
        if (isQQShare) {
            shareKaibo(SHARE_MEDIA.QQ);
        } else if (isQQZone) {
            shareKaibo(SHARE_MEDIA.QZONE);
        } else if (isWeiXinShare) {
            shareKaibo(SHARE_MEDIA.WEIXIN);
        } else if (isWeiXinCircleShare) {
            shareKaibo(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (isSinaShare) {
            shareKaibo(SHARE_MEDIA.SINA);
        } else {
            beginLive();
        }
    }

    /**
     * 友盟 开播分享
     *
     * @param platform
     */
    private void shareKaibo(final SHARE_MEDIA platform) {
        // If the client app for the platform is missing, a toast explains this and the broadcast
        // starts anyway without sharing.
        boolean isInstall = UMShareAPI.get(this).isInstall(this, platform);
        if (isInstall) {
            // Gives the share SDK's static Config its progress dialogs before sharing begins.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");

            UMImage image = new UMImage(this, NetConfig.getAvatar(App.getApp().getUserInfo()));
            ShareAction shareAction = new ShareAction(this);
            // Reads the title as currently typed, so the placeholders below use the user's latest
            // text rather than the initial value.
            withtitle = et_title.getText().toString();
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();
            if (TextUtils.isEmpty(title)) {
                title = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }
            // The placeholders "[nickname]" and "[title]" are replaced. For example, the template
            // "[nickname] live: [title]" with nickname Nick and title Hi becomes "Nick live: Hi".
            // The built-in fallback has no placeholders, so the replacement leaves it unchanged.
            title = title.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            title = title.replace("[title]", withtitle);
            if (TextUtils.isEmpty(des)) {
                des = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }
            des = des.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            des = des.replace("[title]", withtitle);
            // The target link is SHARE_RELEASE + "/live/" + the user number. The listener set here
            // then drives beginLive once the share finishes.
            shareAction.setPlatform(platform).withMedia(image).withTitle(title).withText(des).withTargetUrl(NetConfig.SHARE_RELEASE + "/live/" + App.getApp().getUserInfo().getUserNumber()).setCallback(mKaiboShareListener).share();
        } else {
            switch (platform) {
                case WEIXIN:
                    showToastShort("请先安装微信客户端");
                    break;
                case WEIXIN_CIRCLE:
                    showToastShort("请先安装微信客户端");
                    break;
                case QQ:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case QZONE:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case SINA:
                    showToastShort("请先安装新浪微博客户端");
                    break;
            }
            beginLive();
        }
    }

    /**
     * 展示游戏选择
     */
    private void showGameSelecte() {
        // The dialog is created once and reused. A selection stores the name and code and switches
        // the icon to its clear state, so the next tap on iv_disablegame clears the game.
        if (mGameSelectDialog == null) {
            mGameSelectDialog = new GameSelectDialog(this);
            mGameSelectDialog.setListener(new GameSelectDialog.Listener() {
                @Override
                public void onSelected(String code, String name, String height, String url, String full) {
                    super.onSelected(code, name, height, url, full);
                    withgame = name;
                    withgameid = code;
                    iv_disablegame.setImageResource(R.drawable.gameno);
                    tv_game.setText(withgame);
                }
            });

        }
        mGameSelectDialog.show();
    }

    /***********************定位*/
    private String locationCity;
    private AMapLocationClient mLocationClient;
    private MyLocationListener mAMapLocationListener = new MyLocationListener(this);

    /**
     * This is a static nested class holding the activity weakly, so the listener kept by the
     * location client does not keep the activity reachable. If the activity is already gone, the
     * result is dropped.
     */
    private static class MyLocationListener implements AMapLocationListener {
        private WeakReference<StartShowActivity> mActivity;

        public MyLocationListener(StartShowActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            StartShowActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onPlayLiveLocation(aMapLocation);
        }
    }

    /**
     * A non-zero error code or a null result falls back to the placeholder city. The client is
     * stopped after the first result, matching the once-only option.
     */
    protected void onPlayLiveLocation(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                locationCity = aMapLocation.getCity();
                tv_place.setText(locationCity);
            } else {
                locationCity = "火星";
                tv_place.setText(locationCity);
            }
        } else {
            locationCity = "火星";
            tv_place.setText(locationCity);
        }
        mLocationClient.stopLocation();
    }

    /**
     * Called only after the permission check passes. The client created here is released in
     * onDestroy.
     */
    protected void initLocation() {
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mAMapLocationListener);
        AMapLocationClientOption mLocationOption = getLocateOption();
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * Requests a single high-accuracy fix with address data and rejects mock locations. The
     * interval is 10 * 60 * 1000 = 600000 ms.
     */
    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mOption.setNeedAddress(true);
        //设置只定位一次
        mOption.setOnceLocation(true);
        //设置强制刷新WIFI
        mOption.setWifiActiveScan(true);
        //设置不允许模拟位置
        mOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mOption.setInterval(10 * 60 * 1000);
        return mOption;
    }

    /**
     * Sends a GET reporting a successful share, passing an HttpListener with no overrides.
     */
    private void addShareCount() {
        String url = NetConfig.HOST + "v2/share/success?";
        HttpUtils.getInstance().get(url, null, new HttpListener());
    }

    /**
     * Any value other than "1" counts as public, so starting from the default "0" the first tap
     * sets "1".
     */
    private void changePwd() {
        if ("1".equals(withpwd)) {
            withpwd = "0";
            iv_pwd.setImageResource(R.drawable.pwdin_off);
        } else {
            withpwd = "1";
            iv_pwd.setImageResource(R.drawable.pwdin_on);
        }
    }

    /**
     * The chosen tag comes back through onActivityResult under REQUEST_TOPIC.
     */
    private void addTopic() {
        Intent intent = new Intent(this, TopicChooseActivity.class);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * An empty title shows a toast and keeps this screen open. Otherwise the title is cached,
     * PlayLiveActivity is started with every setting, and this screen finishes so Back does not
     * return to it.
     */
    private void beginLive() {
        withtitle = et_title.getText().toString();
        if (TextUtils.isEmpty(withtitle)) {
            showToastLong("请输入开播标题");
        } else {
            setCacheTitle(withtitle);
            Intent intent = new Intent(this, PlayLiveActivity.class);
            intent.putExtra("gameid", withgameid);
            intent.putExtra("roompwd", withpwd);
            intent.putExtra("enablelocation", enableLocation);
            intent.putExtra("cityname", locationCity);
            intent.putExtra("tagid", withtag);
            intent.putExtra("title", withtitle);
            intent.putExtra("roomnumber", App.getApp().getUserInfo().getUserNumber());
            startActivity(intent);
            finish();
        }
    }

    private final int REQUEST_TOPIC = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the topic request updates the tag; closing the topic screen leaves
        // the previous tag unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_TOPIC) {
            withtag = data.getStringExtra("tagid");
            String topic = data.getStringExtra("tagname");
            tv_addtopic.setText(topic);
            iv_disabletopic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title is stored under the key "title" in the prefs file "version"; an empty string when
     * absent lets afterOnCreate fall through to the defaults.
     */
    private String getCacheTitle() {
        SharedPreferences preferences = StartShowActivity.this.getSharedPreferences("version", MODE_PRIVATE);
        String title = preferences.getString("title", "");
        return title;
    }

    private void setCacheTitle(String title) {
        SharedPreferences preferences = StartShowActivity.this.getSharedPreferences("version", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("title", title);
        // commit writes synchronously, so the title is stored before PlayLiveActivity starts.
        editor.commit();
    }
}
