/*
 * Serves as the app's main screen after login: a bottom tab bar swaps six lazily created fragments
 * inside one container, and a plus button opens entry points for publishing photos, videos or a
 * live stream. Once created, it starts the chat service, registers on EventBus and starts
 * background syncs: it stores region data into local tables and downloads gift and horse resource
 * archives, the horse list being fetched only after every gift has been handled. EventBus
 * subscribers tie the screen to the rest of the app, routing chat and notice events to other
 * activities, refreshing the unread badge and showing the referral-code panel once user info
 * arrives. Server callbacks that change views go through a handler bound to this activity, which
 * skips its work once the activity is destroyed. Listeners, receivers and the service started here
 * are released in onDestroy.
 */
package com.bratetix.iddzb.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.city.CityAllTable;
import com.bratetix.iddzb.db.city.CityAllTableManager;
import com.bratetix.iddzb.db.city.CityTable;
import com.bratetix.iddzb.db.city.CityTableManager;
import com.bratetix.iddzb.db.city.ProvinceTable;
import com.bratetix.iddzb.db.city.ProvinceTableManager;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.CalculationUnreadEvent;
import com.bratetix.iddzb.entity.event.NetWorkChangeEvent;
import com.bratetix.iddzb.entity.event.ShowUnreadEvent;
import com.bratetix.iddzb.entity.event.SkipRoomEvent;
import com.bratetix.iddzb.entity.event.SkipToLiveEvent;
import com.bratetix.iddzb.entity.event.XmppEvent;
import com.bratetix.iddzb.module.found.FoundFragment;
import com.bratetix.iddzb.module.found.dynamic.DynamicDetailActivity;
import com.bratetix.iddzb.module.found.dynamic.PublishActivity;
import com.bratetix.iddzb.module.found.dynamic.VideoRecordActivity;
import com.bratetix.iddzb.module.found.game.GameListFragment;
import com.bratetix.iddzb.module.found.shop.Shop2Fragment;
import com.bratetix.iddzb.module.live.LiveFragment;
import com.bratetix.iddzb.module.message.ChatActivity;
import com.bratetix.iddzb.module.message.MessageFragment;
import com.bratetix.iddzb.module.message.NoticeListActivity;
import com.bratetix.iddzb.module.message.XmppReceiver;
import com.bratetix.iddzb.module.message.XmppService;
import com.bratetix.iddzb.module.personal.Personal2Fragment;
import com.bratetix.iddzb.module.personal.verify.IdentitingActivity;
import com.bratetix.iddzb.module.personal.verify.IdentityActivity;
import com.bratetix.iddzb.module.room.PlayLiveActivity;
import com.bratetix.iddzb.module.room.StartShowActivity;
import com.bratetix.iddzb.module.room.WatchLiveActivity;
import com.bratetix.iddzb.pojo.city.CityListResponse;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.notice.NoticeUnread;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.setting.AppUpdate;
import com.bratetix.iddzb.pojo.shop.zuojia.HorseListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.bratetix.iddzb.widget.dialog.MainPlusDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import lib.okhttp.simple.HttpListener;
import lib.util.DataTransUtil;
import lib.util.DateUtil;
import lib.util.FileUtil;
import lib.util.IntentUtil;
import lib.util.PackageUtil;
import lib.util.SysUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @Inject(R.id.liveLL)
    private LinearLayout liveLL;
    @Inject(R.id.shopLL)
    private LinearLayout shopLL;
    @Inject(R.id.gameLL)
    private LinearLayout gameLL;
    @Inject(R.id.foundLL)
    private LinearLayout foundLL;
    @Inject(R.id.msgLL)
    private LinearLayout msgLL;
    @Inject(R.id.personalLL)
    private LinearLayout personalLL;
    @Inject(R.id.iv_plus)
    private ImageView iv_plus;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    /**
     * Shown content can trigger native actions through checkUrlNative, which hides this view after
     * starting a room or on the close marker.
     */
    @Inject(R.id.wv_start)
    private WebView wv_start;
    /**
     * Referral-code panel: made visible by showRecommendDialog, and hidden by the close button or
     * by a successful save in saveUserInfo.
     */
    @Inject(R.id.recommenRL)
    private RelativeLayout recommenRL;

    @Inject(R.id.iv_recclose)
    private ImageView iv_recclose;

    @Inject(R.id.tv_recok)
    private TextView tv_recok;

    /**
     * Referral code typed by the user; saveUserInfo reads it when tv_recok is tapped.
     */
    @Inject(R.id.et_recnumber)
    private EditText et_recnumber;

    /**
     * Created in afterOnCreate over R.id.framelayout; every show*Fragment method dereferences it,
     * so none may run before that.
     */
    private FragmentManager mFragmentManager;

    /**
     * Tab fragments start null and are created on the first selection of their tab, then kept so
     * that switching back reuses the same instance.
     */
    private LiveFragment mLiveFragment;
    private Shop2Fragment mShopFragment;
    private GameListFragment mGameListFragment;
    private FoundFragment mFoundFragment;
    private MessageFragment mMessageFragment;
    private Personal2Fragment mPersonalFragment;
    private MainPlusDialog mMainPlusDialog;
    /**
     * Kept so that onDestroy can stop the same service that afterOnCreate started.
     */
    private Intent mXmppIntent;
    private TipDialog mPermissionTip;
    private ConfirmDialog mIdenTip;
    /**
     * Makes checkRecommend act at most once for this activity instance, however many user-info
     * events arrive.
     */
    private boolean hasChecked = false;
    /**
     * Only one of mNetWorkChangeReceiver and mNetworkCallback is set, depending on the API level
     * in addNetWorkChangeListener; onDestroy null-checks both.
     */
    private NetWorkChangeReceiver mNetWorkChangeReceiver;
    private XmppReceiver mXmppReceiver;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // All tab views route to the shared onClick, which switches on the view id.
        liveLL.setOnClickListener(this);
        shopLL.setOnClickListener(this);
        gameLL.setOnClickListener(this);
        foundLL.setOnClickListener(this);
        msgLL.setOnClickListener(this);
        personalLL.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        iv_recclose.setOnClickListener(this);
        tv_recok.setOnClickListener(this);
        // Giving the referral panel a listener makes it clickable, so taps on the overlay are
        // consumed instead of reaching the views beneath it; onClick has no case for it.
        recommenRL.setOnClickListener(this);
        // Registered here and released in onDestroy, so network events are posted for as long as
        // this screen lives.
        addNetWorkChangeListener();
    }

    private void addNetWorkChangeListener() {
        // Below API 24 a broadcast receiver listens for the connectivity action; from API 24 on, a
        // NetworkCallback is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mNetWorkChangeReceiver = new NetWorkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(mNetWorkChangeReceiver, filter);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            // The callback is assigned to the field inside the call so onDestroy holds the exact
            // instance it has to unregister.
            connectivityManager.requestNetwork(networkRequest, mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Both callbacks only post a NetWorkChangeEvent with an available flag, true
                    // here and false in onLost; subscribers elsewhere decide what to do with it.
                    NetWorkChangeEvent event = new NetWorkChangeEvent();
                    event.setAvailable(true);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onLost(Network network) {
                    NetWorkChangeEvent event = new NetWorkChangeEvent();
                    event.setAvailable(false);
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the switch below then handles ids this screen owns.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.liveLL:
                showLiveFragment();
                break;
            case R.id.foundLL:
                showFoundFragment();
                break;
            case R.id.gameLL:
                showGameFragment();
                break;
            case R.id.shopLL:
                showShopFragment();
                break;
            case R.id.msgLL:
                showMessageFragment();
                break;
            case R.id.personalLL:
                showPersonalFragment();
                break;

            case R.id.iv_plus:
                showPlusDialog();
                break;
            case R.id.iv_recclose:
                // Closing hides the panel without sending anything; INVISIBLE keeps its space in
                // the layout.
                recommenRL.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_recok:
                saveUserInfo();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // Binds the push account to the current user id; success and failure are only logged, so
        // startup does not depend on the outcome.
        PushServiceFactory.getCloudPushService().bindAccount(App.getApp().getUserInfo().getUserid(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("alipush", "bindAccount onSuccess-" + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.d("alipush", "bindAccount onFailed-" + s + "\n" + s1);
            }
        });

        // Tags crash reports with the same user id used for the push binding.
        CrashReport.setUserId(App.getApp().getUserInfo().getUserid());

        mXmppIntent = new Intent(this, XmppService.class);
        // The chat service lives as long as this activity: it is stopped with the same intent in
        // onDestroy.
        startService(mXmppIntent);

        // Registration must precede the network calls below and in onResume, because their results
        // reach this activity only as posted events such as UserInfo and ShowUnreadEvent.
        EventBus.getDefault().register(this);

        // The fragment manager must exist before showLiveFragment, which makes the live tab the
        // default selection.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showLiveFragment();

        // Three syncs run independently: the full city list through an async callback, the
        // province and city tables on an AsyncTask thread, and gift resources, whose download then
        // chains into the horse list.
        getAllCities();
        new PullCitysTask().execute();
        getAllGiftList();
        addXmppEventReceiver();
        initStartWeb();
    }

    /**
     * The XMPP receiver is registered dynamically for a package-specific action and unregistered
     * in onDestroy.
     */
    private void addXmppEventReceiver() {
        mXmppReceiver = new XmppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bratetix.iddzb.XmppReceiver_action");
        registerReceiver(mXmppReceiver, filter);
    }

    //检查推荐人
    private void checkRecommend() {
        // The flag is set before the user-info test, so if the first UserInfo event says no panel
        // is needed, later events will not show it either.
        if (hasChecked) {
            return;
        }
        hasChecked = true;

        // Reached through onUserInfoChanged, which fires after getUserInfo or saveUserInfo posts
        // the refreshed user.
        if (App.getApp().getUserInfo().isNeedShowTuijianren()) {
            showRecommendDialog();
        }
    }

    private void showRecommendDialog() {
        recommenRL.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops EventBus handlers from running while the service and receivers
        // are being torn down.
        EventBus.getDefault().unregister(this);
        stopService(mXmppIntent);
        if (mNetWorkChangeReceiver != null) {
            unregisterReceiver(mNetWorkChangeReceiver);
        }
        if (mXmppReceiver != null) {
            unregisterReceiver(mXmppReceiver);
        }
        if (mNetworkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
        }
        super.onDestroy();
    }

    //保存用户信息
    private void saveUserInfo() {

        // An empty code shows a toast and sends nothing.
        String recommend = et_recnumber.getText().toString();

        if (TextUtils.isEmpty(recommend)) {
            showToastShort("请输入邀请码");
            return;
        }

        // The code is sent as the single form field "tuijianren" to the user save endpoint.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("tuijianren", recommend);

        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/save?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String msg) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    // Only an api_code of "200" counts as success; the inherited
                    // saveUserInfo(UserDetailResponse) overload stores the data, and only when it
                    // returns true are the updated user posted and the panel hidden.
                    UserDetailResponse responseResult = gson.fromJson(msg, type);
                    if (responseResult.getApi_code().equals("200")) {
                        //保存用户数据
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                            // The panel is hidden through mHandler so the view change goes through
                            // handleMessage, which skips it once the activity is destroyed.
                            mHandler.sendEmptyMessage(HIDDEN_RECOMMEND);
                        }
                    } else {
                        // On any other code the server's api_msg is shown as a toast, so the panel
                        // stays open for a retry.
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Each of the six show*Fragment methods follows one pattern: select exactly its own tab view,
     * deselect the other five, create its fragment if still null, then hand it to
     * mFragmentManager.
     */
    private void showLiveFragment() {
        liveLL.setSelected(true);
        foundLL.setSelected(false);
        gameLL.setSelected(false);
        shopLL.setSelected(false);
        msgLL.setSelected(false);
        personalLL.setSelected(false);
        if (mLiveFragment == null) {
            mLiveFragment = new LiveFragment();
        }
        mFragmentManager.showFragment(mLiveFragment);
    }

    private void showFoundFragment() {
        liveLL.setSelected(false);
        foundLL.setSelected(true);
        msgLL.setSelected(false);
        gameLL.setSelected(false);
        shopLL.setSelected(false);
        personalLL.setSelected(false);
        if (mFoundFragment == null) {
            mFoundFragment = new FoundFragment();
        }
        mFragmentManager.showFragment(mFoundFragment);
    }

    private void showMessageFragment() {
        liveLL.setSelected(false);
        foundLL.setSelected(false);
        msgLL.setSelected(true);
        gameLL.setSelected(false);
        shopLL.setSelected(false);
        personalLL.setSelected(false);
        if (mMessageFragment == null) {
            mMessageFragment = new MessageFragment();
        }
        mFragmentManager.showFragment(mMessageFragment);
    }

    private void showPersonalFragment() {
        liveLL.setSelected(false);
        foundLL.setSelected(false);
        msgLL.setSelected(false);
        gameLL.setSelected(false);
        shopLL.setSelected(false);
        personalLL.setSelected(true);
        if (mPersonalFragment == null) {
            mPersonalFragment = new Personal2Fragment();
        }
        mFragmentManager.showFragment(mPersonalFragment);
    }


    private void showGameFragment() {
        liveLL.setSelected(false);
        foundLL.setSelected(false);
        msgLL.setSelected(false);
        gameLL.setSelected(true);
        shopLL.setSelected(false);
        personalLL.setSelected(false);
        if (mGameListFragment == null) {
            mGameListFragment = new GameListFragment();
        }
        mFragmentManager.showFragment(mGameListFragment);
    }

    private void showShopFragment() {
        liveLL.setSelected(false);
        foundLL.setSelected(false);
        msgLL.setSelected(false);
        gameLL.setSelected(false);
        shopLL.setSelected(true);
        personalLL.setSelected(false);
        if (mShopFragment == null) {
            mShopFragment = new Shop2Fragment();
        }
        mFragmentManager.showFragment(mShopFragment);
    }


    /**
     * The dialog and its listener are built once and reused; photo publishing opens directly,
     * while video and live go through the permission and verification gates in
     * toVideoRecordActivity and skipToPlay.
     */
    private void showPlusDialog() {
        if (mMainPlusDialog == null) {
            mMainPlusDialog = new MainPlusDialog(this);
            mMainPlusDialog.setListener(new MainPlusDialog.Listener() {
                @Override
                public void onTakePicSelected() {
                    startActivity(PublishActivity.class);
                }

                @Override
                public void onTakeVideoSelected() {
                    toVideoRecordActivity();
                }

                @Override
                public void onPlayLiveSelected() {
                    skipToPlay();
                }
            });
        }
        mMainPlusDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetXmppEvent(XmppEvent event) {

        // Type 0 opens a room to watch, type 1 opens the notice list, and type 2 opens a chat;
        // other types do nothing.
        switch (event.getType()) {
            case 0: {
                // Watching is refused while a PlayLiveActivity is on the app's activity stack;
                // classes are compared by simple name, and the early return skips starting
                // WatchLiveActivity.
                Iterator<Activity> iterator = App.getApp().getActivityStack().iterator();
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if (activity.getClass().getSimpleName().equals(PlayLiveActivity.class.getSimpleName())) {
                        showToastLong("请先结束当前直播");
                        return;
                    }
                }
                Intent intent = new Intent(this, WatchLiveActivity.class);
                intent.putExtra("roomnumber", event.getRoomnumber());
                startActivity(intent);
            }
            break;
            case 1: {
                startActivity(NoticeListActivity.class);
            }
            break;
            case 2: {
                Intent intent = new Intent(this, ChatActivity.class);
                // The chat screen receives the other user's id under the "userinfo" key and shows
                // the username as its title.
                intent.putExtra("userinfo", event.getUserid());
                intent.putExtra("title", event.getUsername());
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Camera is checked before audio, both with request code 1; when a check returns false, the
     * later permission callback with code 1 calls this method again, so both checks run anew
     * before recording starts.
     */
    private void toVideoRecordActivity() {
        if (!checkCameraPermission(1)) {
            return;
        }
        if (!checkRecordAudioPermission(1)) {
            return;
        }
        startActivity(VideoRecordActivity.class);
    }

    /**
     * Gates run in order: a playback ban stops everything, then identity verification when the
     * server config requires it, then camera and audio permissions with request code 0, and only
     * then does StartShowActivity open.
     */
    private void skipToPlay() {
        if (App.getApp().getUserInfo().isNoPlay()) {
            showToastShort("您已被禁播");
            return;
        }
        //允许开播时需要认证
        if (App.getApp().getConfigInfoFromPrefrence().isNEED_PERSON_VERIFY())
        //如果用户认证状态不是已认证
        {
            // A person_verify value of 3 is the only one that passes; any other value opens the
            // verification prompt instead of going live.
            if (3 != App.getApp().getUserInfo().getPerson_verify()) {
                showIdenTip();
                return;
            }
        }

        if (!checkCameraPermission(0)) {
            return;
        }
        if (!checkRecordAudioPermission(0)) {
            return;
        }
        startActivity(StartShowActivity.class);
    }

    private void showIdenTip() {
        if (mIdenTip == null) {
            mIdenTip = new ConfirmDialog(this);
            mIdenTip.setTitle("温馨提示");
            mIdenTip.setTip("您未通过身份认证，是否现在认证？");
            mIdenTip.setCancel("否");
            mIdenTip.setConfirm("是");
            mIdenTip.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    // The status is read when the user confirms, not when the dialog was built:
                    // values 0, 1 and 4 open IdentityActivity, any other value opens
                    // IdentitingActivity.
                    if (App.getApp().getUserInfo().getPerson_verify() == 1 || App.getApp().getUserInfo().getPerson_verify() == 4 || App.getApp().getUserInfo().getPerson_verify() == 0) {
                        startActivity(IdentityActivity.class);
                    } else {
                        startActivity(IdentitingActivity.class);
                    }
                }
            });
        }
        mIdenTip.show();
    }

    /**
     * One TipDialog is reused; only its message changes between calls, so camera and audio denials
     * share the same dialog.
     */
    private void showPermissionTip(String msg) {
        if (mPermissionTip == null) {
            mPermissionTip = new TipDialog(this);
            mPermissionTip.setTitle("温馨提示");
            mPermissionTip.setConfirm("知道了");
        }
        mPermissionTip.setTip(msg);
        mPermissionTip.show();
    }

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        if (result) {
            if (result_code == 0) {
                skipToPlay();
            } else if (result_code == 1) {
                toVideoRecordActivity();
            }
        } else {
            // Any denial, whichever flow asked, shows a hint to grant the camera permission in
            // system settings.
            showPermissionTip("请在系统设置中开启豆豆Live的拍照权限");
        }
    }

    @Override
    public void onRecordAudioPermission(int result_code, boolean result) {
        if (result) {
            if (result_code == 0) {
                skipToPlay();
            } else if (result_code == 1) {
                toVideoRecordActivity();
            }
        } else {
            // Denial of audio shows the matching hint about the recording permission.
            showPermissionTip("请在系统设置中开启豆豆Live的录音权限");
        }
    }

    @Override
    protected void onResume() {
        // Every return to this screen refreshes the user info and the unread badge, so changes
        // made on other screens show up here.
        super.onResume();
        getUserInfo();
        callToCalculationUnread();
    }

    //去获取当前用户信息
    private void getUserInfo() {

        // Failures are ignored here; on a "200" response the data is stored and the UserInfo
        // object is posted, which in turn triggers onUserInfoChanged and the one-time referral
        // check.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String msg) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(msg, type);
                    if (responseResult.getApi_code().equals("200")) {
                        //保存用户数据
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    private void getAllCities() {
        // Skips the request when isExit() reports true; otherwise every city returned is inserted
        // into CityAllTable one row at a time.
        if (CityAllTableManager.getInstance().isExit()) {
            return;
        }
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/region/cities?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String str) {
                try {
                    Gson gson = new Gson();
                    CityListResponse response = gson.fromJson(str, CityListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<CityListResponse.City> data = response.getData();
                        // A null or empty list leaves the table untouched, so the next launch
                        // requests it again.
                        if (data == null || data.size() == 0) {
                            return;
                        }
                        for (CityListResponse.City city : data) {
                            CityAllTable table = new CityAllTable();
                            table.setS_id(city.getId());
                            table.setCode(city.getCode());
                            table.setRegion_name(city.getRegion_name());
                            table.setParent_id(city.getParent_id());
                            table.setPinyin(city.getPinyin());
                            table.setRegion_type(city.getRegion_type());
                            CityAllTableManager.getInstance().insert(table);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fills the province and city tables on an AsyncTask worker thread, which is why the blocking
     * executeGet calls are allowed here.
     */
    private class PullCitysTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // With provinces already stored, only missing cities are fetched; otherwise provinces
            // are downloaded first and each one's cities fetched right after it is inserted.
            if (ProvinceTableManager.getInstance().isExit()) {
                ArrayList<ProvinceTable> provinceTables = (ArrayList<ProvinceTable>) ProvinceTableManager.getInstance().findAll();
                if (provinceTables == null || provinceTables.size() == 0) {
                    return null;
                }
                // If any city rows exist, the task assumes the city table is filled and stops.
                if (CityTableManager.getInstance().isExit()) {
                    return null;
                }
                for (ProvinceTable province : provinceTables) {
                    // One blocking request per stored province, using its server id in the path; a
                    // null response skips that province and moves on.
                    Response cityres = HttpUtils.getInstance().executeGet(NetConfig.HOST + "v2/region/city/" + province.getS_id() + "?", null, new HttpListener());
                    if (cityres == null) {
                        continue;
                    }
                    String cityresString = null;
                    try {
                        // The body is read once as a string; an IOException leaves it null, which
                        // skips this province.
                        cityresString = cityres.body().string();
                    } catch (IOException e) {
                    }
                    if (cityresString == null) {
                        continue;
                    }
                    try {
                        Gson gson = new Gson();
                        CityListResponse cityresponse = gson.fromJson(cityresString, CityListResponse.class);
                        if (cityresponse.getApi_code().equals("200")) {
                            ArrayList<CityListResponse.City> cities = cityresponse.getData();
                            if (cities == null || cities.size() == 0) {
                                continue;
                            } else {
                                for (CityListResponse.City city : cities) {
                                    CityTable tablec = new CityTable();
                                    tablec.setS_id(city.getId());
                                    tablec.setCode(city.getCode());
                                    tablec.setRegion_name(city.getRegion_name());
                                    tablec.setParent_id(city.getParent_id());
                                    tablec.setPinyin(city.getPinyin());
                                    tablec.setRegion_type(city.getRegion_type());
                                    CityTableManager.getInstance().insert(tablec);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // First-run path: no provinces stored yet, so the province list itself has to be
                // fetched.
                Response provinceres = HttpUtils.getInstance().executeGet(NetConfig.HOST + "v2/region/province?", null, new HttpListener() {

                });
                if (provinceres == null) {
                    return null;
                }
                String provinceresString = null;
                try {
                    provinceresString = provinceres.body().string();
                } catch (IOException e) {
                }
                if (provinceresString == null) {
                    return null;
                }
                try {
                    Gson gson = new Gson();
                    CityListResponse response = gson.fromJson(provinceresString, CityListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<CityListResponse.City> data = response.getData();
                        if (data == null || data.size() == 0) {
                            return null;
                        }
                        // Checked after the province list arrives: if cities already exist, no
                        // provinces are inserted either.
                        if (CityTableManager.getInstance().isExit()) {
                            return null;
                        }
                        for (CityListResponse.City province : data) {
                            ProvinceTable table = new ProvinceTable();
                            table.setS_id(province.getId());
                            table.setCode(province.getCode());
                            table.setRegion_name(province.getRegion_name());
                            table.setParent_id(province.getParent_id());
                            table.setPinyin(province.getPinyin());
                            table.setRegion_type(province.getRegion_type());
                            // The province row is inserted before its cities are requested; if
                            // every city request fails, the next launch takes the first branch and
                            // fetches cities for the stored provinces.
                            ProvinceTableManager.getInstance().insert(table);

                            Response cityres = HttpUtils.getInstance().executeGet(NetConfig.HOST + "v2/region/city/" + province.getId() + "?", null, new HttpListener());
                            if (cityres == null) {
                                continue;
                            }
                            String cityresString = null;
                            try {
                                cityresString = cityres.body().string();
                            } catch (IOException e) {
                            }
                            if (cityresString == null) {
                                continue;
                            }
                            try {
                                // The same Gson instance parses each province's city response; a
                                // bad response skips only that province.
                                CityListResponse cityresponse = gson.fromJson(cityresString, CityListResponse.class);
                                if (cityresponse.getApi_code().equals("200")) {
                                    ArrayList<CityListResponse.City> cities = cityresponse.getData();
                                    if (cities == null || cities.size() == 0) {
                                        continue;
                                    } else {
                                        for (CityListResponse.City city : cities) {
                                            CityTable tablec = new CityTable();
                                            tablec.setS_id(city.getId());
                                            tablec.setCode(city.getCode());
                                            tablec.setRegion_name(city.getRegion_name());
                                            tablec.setParent_id(city.getParent_id());
                                            tablec.setPinyin(city.getPinyin());
                                            tablec.setRegion_type(city.getRegion_type());
                                            CityTableManager.getInstance().insert(tablec);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            return null;
        }
    }

    /**
     * Length in ms of the window in which a second back press sends the app to the background.
     */
    private static final long exitDuration = 2000;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long OnBackPressedms = 0l;

    @Override
    public void onBackPressed() {
        exitApp();
    }

    private void exitApp() {
        // Example: a press at 10,000 ms stores that time and toasts; a press at 11,500 ms is 1,500
        // ms later, within 2,000, so the task moves back; a press at 13,000 ms would toast again
        // and restart the window.
        if ((DateUtil.getCurrentMS() - OnBackPressedms) > exitDuration) {
            OnBackPressedms = DateUtil.getCurrentMS();
            showToastShort("再按一次返回退出程序");
        } else {
            // Moving the task back keeps this activity and its service alive instead of finishing
            // it.
            moveTaskToBack(true);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSkipToRoom(SkipRoomEvent event) {
        Intent intent = new Intent(this, WatchLiveActivity.class);
        intent.putExtra("roomnumber", event.getRoomnumber());
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowLive(SkipToLiveEvent event) {
        // Only step 0 switches to the live tab; other steps are ignored here.
        if (event.getStep() == 0) {
            showLiveFragment();
        }
    }

    /**
     * Message codes handled by handleMessage: SHOW_UPDATE opens the update dialog and
     * HIDDEN_RECOMMEND hides the referral panel.
     */
    private static final int SHOW_UPDATE = 2;
    private static final int HIDDEN_RECOMMEND = 3;

    /**
     * Created during field initialization on the main thread, so messages sent from HTTP callbacks
     * run on the main looper.
     */
    private Handler mHandler = new MyHandler(this);

    private class MyHandler extends Handler {

        /**
         * The handler holds the activity only weakly and drops the message if it has been
         * collected.
         */
        private WeakReference<MainActivity> mainActivityWeakReference;

        public MyHandler(MainActivity activity) {
            this.mainActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity mainActivity = mainActivityWeakReference.get();
            if (mainActivity != null) {
                mainActivity.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        try {
            // The inherited isDestroy flag stops late messages from touching views of a destroyed
            // screen; exceptions from the view work are swallowed.
            if (isDestroy) {
                return;
            }
            switch (msg.what) {
                case SHOW_UPDATE:
                    showUpdateTip();
                    break;
                case HIDDEN_RECOMMEND:
                    recommenRL.setVisibility(View.INVISIBLE);
                    break;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Reached only at the end of downloadAllGifts; on a "200" response all horse groups are passed
     * to downloadAllHorses.
     */
    private void getAllHorseList() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/horse/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String str) {
                try {
                    Type type = new TypeToken<HorseListResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    HorseListResponse responseresult = gson.fromJson(str, type);
                    if (responseresult.getApi_code().equals("200")) {
                        ArrayList<HorseListResponse.HorseGroup> data = responseresult.getData();
                        downloadAllHorses(data);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Page 0 with num 1000 asks for up to 1,000 gifts in a single request.
     */
    private void getAllGiftList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/gift/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String str) {
                try {
                    Gson gson = new Gson();
                    GiftListResponse response = gson.fromJson(str, GiftListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<GiftListResponse.Gift> data = response.getData();
                        if (data == null || data.size() == 0) {
                            return;
                        }
                        // The list is saved to preferences before any download, so other screens
                        // can read gift data even while archives are still loading.
                        App.getApp().saveGiftListToPreference(data);
                        downloadAllGifts(data);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Walks the gift list in order with blocking downloads, so it has to run off the main thread;
     * each gift lives in its own folder under DIR.ROOM named by its id.
     */
    private void downloadAllGifts(ArrayList<GiftListResponse.Gift> data) {

        for (GiftListResponse.Gift gift : data) {
            String giftid = gift.getId();
            boolean needload = true;
            File configf = new File(DIR.ROOM + giftid + "/config.ini");
            // A gift is skipped only when its config.ini exists, parses as JSON and its "version"
            // equals the gift's uptime; a missing file, a parse error or a mismatch all leave
            // needload true.
            if (configf.exists()) {
                needload = true;
                try {
                    String configjson = new String(DataTransUtil.File2byte(configf.getAbsolutePath()), "UTF-8");
                    JSONObject jsonObject = new JSONObject(configjson);
                    String version = jsonObject.optString("version");
                    if (version.equals(gift.getUptime())) {
                        needload = false;
                    } else {
                        needload = true;
                    }
                } catch (Exception e) {
                }
            }
            if (needload) {
                // The uptime is added as the query string, so a new uptime gives a new download
                // URL.
                String url = NetConfig.getGift(giftid + ".zip?" + gift.getUptime());
                File tempfile = new File(DIR.ROOMTEMP + giftid + ".zip");
                // executeLoad blocks until the zip is saved to DIR.ROOMTEMP; only on true is it
                // unzipped into the gift's folder, the same folder whose config.ini the next
                // version check reads.
                boolean load = HttpUtils.getInstance().executeLoad(url, tempfile.getAbsolutePath(), new HttpListener());
                if (load) {
                    FileUtil.unZipFile(tempfile, DIR.ROOM + giftid, "ZIP_PASSWORD_PLACEHOLDER");
                }
            }
        }

        // Called after the loop, so horse downloads start only once every gift has been checked or
        // downloaded.
        getAllHorseList();
    }

    /**
     * Applies the same version check, download and unzip steps as downloadAllGifts to each item of
     * each horse group, using the same DIR.ROOM folders and gift URL builder.
     */
    private void downloadAllHorses(ArrayList<HorseListResponse.HorseGroup> data) {

        for (HorseListResponse.HorseGroup group : data) {
            for (HorseListResponse.HorseItem gift : group.getHorses()) {
                String giftid = gift.getId();
                boolean needload = true;
                File configf = new File(DIR.ROOM + giftid + "/config.ini");
                if (configf.exists()) {
                    needload = true;
                    try {
                        String configjson = new String(DataTransUtil.File2byte(configf.getAbsolutePath()), "UTF-8");
                        JSONObject jsonObject = new JSONObject(configjson);
                        String version = jsonObject.optString("version");
                        if (version.equals(gift.getUptime())) {
                            needload = false;
                        } else {
                            needload = true;
                        }
                    } catch (Exception e) {
                    }
                }

                if (needload) {
                    String url = NetConfig.getGift(giftid + ".zip?" + gift.getUptime());
                    File tempfile = new File(DIR.ROOMTEMP + giftid + ".zip");
                    boolean load = HttpUtils.getInstance().executeLoad(url, tempfile.getAbsolutePath(), new HttpListener());
                    if (load) {
                        FileUtil.unZipFile(tempfile, DIR.ROOM + giftid, "ZIP_PASSWORD_PLACEHOLDER");
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        checkRecommend();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUnreadCount(ShowUnreadEvent event) {
        // A count of 0 hides the tab badge; any other count is written into it and shown.
        if (event.getCount() == 0) {
            tv_count.setVisibility(View.INVISIBLE);
        } else {
            tv_count.setText(String.valueOf(event.getCount()));
            tv_count.setVisibility(View.VISIBLE);
        }
        // The same total goes to the launcher icon badge; a count of 0 clears it there too.
        ShortcutBadger.applyCount(this, event.getCount());
    }

    /**
     * BACKGROUND mode keeps the blocking request and database query off the main thread; the
     * result is handed back through a new event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void calculationCount(CalculationUnreadEvent event) {
        Response response = HttpUtils.getInstance().executeGet(NetConfig.HOST + "v2/notice/num?", null, new HttpListener());
        int notice = 0;

        if (response != null) {
            String st = null;
            try {
                st = response.body().string();
            } catch (IOException e) {

            }
            if (st != null) {
                try {
                    Gson gson = new Gson();
                    NoticeUnread noticeUnread = gson.fromJson(st, NoticeUnread.class);
                    // The notice count arrives as a string in data; any failure to fetch or parse
                    // leaves notice at 0.
                    notice = Integer.parseInt(noticeUnread.getData());
                } catch (Exception e) {

                }
            }
        }

        // conversation

        ArrayList<ConversationTable> list = (ArrayList) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        // Adds up the unread counts of all stored conversations that belong to the current user.
        int chat = 0;
        if (list != null && list.size() != 0) {
            for (ConversationTable conversation : list) {
                chat += conversation.getUnreadcount();
            }
        }
        // Example: 3 unread notices plus conversations with 2 and 4 unread posts a total of 9,
        // which showUnreadCount displays on the main thread.
        EventBus.getDefault().post(new ShowUnreadEvent(notice + chat));
    }

    /**
     * Filled by checkVersonUpdate and read by openURL, downLoadApk and the update dialog.
     */
    private String mApkUrl;
    private String mUpdateVersion;
    private String mCurrentVersion;
    private ConfirmDialog mUpdateTip;
    /**
     * Set only to true, never back, so once an update is marked mandatory it stays mandatory for
     * this activity instance.
     */
    private boolean isForceUpDate = false;

    private void checkVersonUpdate() {

        // Everything from the first underscore on is dropped, so a version name like "2.3.1_beta"
        // is reported as "2.3.1".
        mCurrentVersion = PackageUtil.getVersionName(this).split("_")[0];
        //清除本地之前下载的apk
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cleanup thread runs alongside the update request; neither waits for the
                // other.
                File dir = new File(DIR.TEMP_APK);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.getName().contains(".apk")) {
                            String ver = file.getName().replace(".apk", "");
                            // A result of 1 or 0 treats the stored file as an earlier or equal
                            // version, so it gets deleted; only newer downloads are kept.
                            int hh = PackageUtil.compareVersionName(mCurrentVersion, ver);
                            //如果下载的是之前版本或者相同版本，删除它
                            if (hh == 1 || hh == 0) {
                                FileUtil.deleteFile(file);
                            }
                        }
                    }
                }
            }
        }).start();

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The update check sends the action "app_update", the platform and the trimmed version.
        params.action("app_update");
        params.add("platform", "android");
        params.add("version", mCurrentVersion);

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
            }

            @Override
            public void onHttpSuccess(String str) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AppUpdate>() {
                    }.getType();
                    AppUpdate responseResult = gson.fromJson(str, type);
                    // A code of "200" means an update exists; version_must equal to "1" makes it
                    // mandatory.
                    if (responseResult.getCode().equals("200")) {
                        mApkUrl = responseResult.getUrl();
                        mUpdateVersion = responseResult.getVersion();

                        //判断  version_must
                        if (responseResult.getVersion_must().equals("1")) {
                            isForceUpDate = true;
                        }

                        // The dialog is raised via the handler so it opens on the main thread and
                        // not after the activity is destroyed.
                        foundUpdate();
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    private void foundUpdate() {
        mHandler.sendEmptyMessage(SHOW_UPDATE);
    }


    /**
     * Confirming the update hands the apk URL to a browser intent rather than downloading it
     * in-app.
     */
    private void openURL() {
        startActivity(IntentUtil.getExplorerIntent(mApkUrl));
    }

    private void downLoadApk() {
        // The file is named after the update version, so an apk already downloaded for that
        // version is installed straight away without another download.
        String savepath = DIR.TEMP_APK + "/" + mUpdateVersion + ".apk";
        File file = new File(savepath);
        if (file.exists()) {
            SysUtil.installApk(this, file.getPath());
            return;
        }

        HttpUtils.getInstance().load(mApkUrl, savepath, new HttpListener() {


            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onResponseProgress(long already, long total, boolean done) {
                // Example: 1,234,567 of 5,000,000 bytes gives 24.69134, which is cut to its first
                // five characters, "24.69", for the progress text.
                float per = already * 1f / total * 100f;
                String pers = String.valueOf(per);
                if (pers.length() > 5) {
                    pers = pers.substring(0, 5);
                }

                showProgress("正在下载 " + pers + "%");
            }

            @Override
            public void onLoadFileDone(String outputPath) {
                super.onLoadFileDone(outputPath);
                showProgress("准备安装，请稍后");
                // The progress view is dismissed right before the installer is launched with the
                // saved file.
                dismissProgress();
                SysUtil.installApk(MainActivity.this, outputPath);
            }
        });
    }


    private void showUpdateTip() {
        if (mUpdateTip == null) {
            mUpdateTip = new ConfirmDialog(this);
            mUpdateTip.setTitle("温馨提示");
            mUpdateTip.setTip("发现新版，是否更新？");
            mUpdateTip.setCancel("否");
            mUpdateTip.setConfirm("是");
            // The dialog cannot be closed with back or by touching outside, so the user has to
            // pick one of its buttons.
            mUpdateTip.setCancelable(false);
            mUpdateTip.setCanceledOnTouchOutside(false);
            mUpdateTip.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    openURL();
                }

                @Override
                public void onCancel() {
                    // Refusing a mandatory update exits the whole application; refusing an
                    // optional one just closes the dialog.
                    if (isForceUpDate) {
                        App.getApp().exitApplication();
                    }
                }

                @Override
                public void onDismiss() {
                    // Whenever onDismiss fires for a mandatory update, the same dialog is shown
                    // again.
                    if (isForceUpDate) {
                        showUpdateTip();
                    }
                }
            });
        }
        mUpdateTip.show();
    }

    private void initStartWeb() {
    }

    /**
     * Scans a URL for markers in the order below and runs the matching native action; true tells
     * the caller the URL was handled and must not be loaded.
     */
    private boolean checkUrlNative(String url) {
        boolean checked = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("jscallnative_type_0"))//发照片
            {
                checked = true;
                startActivity(PublishActivity.class);
            } else if (url.contains("jscallnative_type_1"))//发视频
            {
                checked = true;
                toVideoRecordActivity();
            } else if (url.contains("jscallnative_type_2"))//发起直播
            {
                checked = true;
                skipToPlay();
            } else if (url.contains("jscallnative_type_3_"))//查看动态
            {
                checked = true;
                // Everything after the marker is taken as the dynamic id, e.g.
                // "...jscallnative_type_3_88" passes "88".
                String id = url.split("jscallnative_type_3_")[1];
                Intent intent = new Intent(this, DynamicDetailActivity.class);
                intent.putExtra("dynamic", id);
                startActivity(intent);
            } else if (url.contains("jscall_createGameRoom_"))//开启游戏
            {
                checked = true;
                // The text after the marker splits on "_" into game id and optional room password:
                // "...jscall_createGameRoom_12_abc" gives id "12" and password "abc", while
                // "..._12" has no second part, so reading it throws and the password stays "".
                String[] sp = url.split("jscall_createGameRoom_")[1].split("_");
                String id = sp[0];
                String pwd = "";
                try {
                    pwd = sp[1];
                } catch (Exception e) {

                }
                Intent intent = new Intent(this, PlayLiveActivity.class);
                intent.putExtra("gameid", id);
                intent.putExtra("roompwd", pwd);
                // Rooms are opened under the current user's own number.
                intent.putExtra("roomnumber", App.getApp().getUserInfo().getUserNumber());
                startActivity(intent);
                wv_start.setVisibility(View.INVISIBLE);
            } else if (url.contains("jscall_createLiveRoom_"))//开启普通直播
            {
                checked = true;
                // "...jscall_createLiveRoom_xyz" yields password "xyz"; with nothing after the
                // marker split returns one element, so the password stays "".
                String[] sp = url.split("jscall_createLiveRoom_");
                String pwd = "";
                try {
                    pwd = sp[1];
                } catch (Exception e) {

                }
                Intent intent = new Intent(this, PlayLiveActivity.class);
                intent.putExtra("roompwd", pwd);
                intent.putExtra("roomnumber", App.getApp().getUserInfo().getUserNumber());
                startActivity(intent);
                wv_start.setVisibility(View.INVISIBLE);
            } else if (url.contains("jscall_createLiveRoom"))//开启普通直播
            {
                checked = true;
                Intent intent = new Intent(this, PlayLiveActivity.class);
                intent.putExtra("roomnumber", App.getApp().getUserInfo().getUserNumber());
                startActivity(intent);
                wv_start.setVisibility(View.INVISIBLE);
            } else if (url.contains("jscall_close"))//关闭webview
            {
                checked = true;
                wv_start.setVisibility(View.INVISIBLE);
            }
        }
        return checked;
    }

    /**
     * Turns on JavaScript, DOM storage and file access, and routes every link through
     * checkUrlNative.
     */
    private void initWebview() {
        WebSettings webSettings = wv_start.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("User-Agent:Android");//设置用户代理，一般不用
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setSupportZoom(true); //设置支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(0);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);//开启DOM
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);

        wv_start.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Always returns true: marker URLs run natively, and any other URL is loaded again
                // in this same WebView instead of leaving the app.
                if (checkUrlNative(url)) {
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });
    }

}
