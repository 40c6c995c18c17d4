package com.bratetix.iddzb.module.room;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.location.AMapLocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.NotifyBagCountEvent;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.activity.WebViewActivity;
import com.bratetix.iddzb.widget.dialog.UserInfoDialog;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.iddzb.widget.view.ShowingGiftView;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import lib.flashsupport.FlashGLView;
import lib.okhttp.simple.HttpListener;
import lib.plistpng.FPSGLView;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.helper.PagingScrollHelper;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener,
        KSYStreamer.OnErrorListener {

    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;
    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;
    @Inject(R.id.wv_game)
    private WebView wv_game;
    @Inject(R.id.tv_money)
    private TextView tv_money;//余额
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;//默认观众列表
    @Inject(R.id.tv_unread)
    private TextView tv_unread;
    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;//消息列表
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;//发送礼物
    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;//显示礼物1
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;//显示礼物2
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;//显示礼物3
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.roomTouchView)
    private View roomTouchView;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;//礼物背包列表
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;//房间礼物列表
    @Inject(R.id.giftinde)
    private LinearLayout giftinde;//礼物列表指示器
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;//游戏提示
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;

    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;//背包礼物列表

    private KSYStreamer mPublisher;
    private int mKaiboMode = 0;
    private String mRoomNumber;
    private int mThisMode = 2;

    private String withgameid;
    private boolean wantLive = false;
    protected boolean is1Watching = false;
    private boolean isGetRoomInfo = false;
    private boolean isOnShareResum = false;
    private WeakReference<Bitmap> mBeforeLiveBM;


    private int vvFL1transX = 0;
    private int vvFL1transY = 0;
    private int maxVVFL1TransX = 0;
    private int maxVVFL1TransY = 0;

    private float downX;
    private float downY;

    private MessageAdapter mMsgAdapter;//消息列表
    private ArrayList<MessageItem> mMsgs;

    private ViewerListAdapter mViewersAdapter;//默认用户列表
    private ArrayList<UserItem> mUsers;

    private GiftAdapter mGiftAdapter;
    private ArrayList<GiftListResponse.Gift> mAllGifts;//所有礼物

    private ArrayList<BagListResponse.BagItem> mBags;//背包礼物
    private BagAdapter mBagAdapter;


    private MyHandler mHandler;
    private RoomInfo mRoomInfo;
    private boolean canSendMsg = true;
    private PagingScrollHelper mGiftPagingHelper;
    private View[] mGiftPageIndes;
    private UserInfoDialog mUserInfoDialog;
    private boolean isZhuboIn = false;

    private HashMap<String, Bitmap> mFlyMsgBgBmps;

    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(10 * 60 * 1000);
        return option;
    }

    private boolean vvFl1Ontouch(MotionEvent event) {
        maxVVFL1TransX = roomTouchView.getWidth() - vvFL1.getLayoutParams().width;
        maxVVFL1TransY = roomTouchView.getHeight() - vvFL1.getLayoutParams().height;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (vvFL1transY > maxVVFL1TransY) {
                    vvFL1transY = maxVVFL1TransY;
                } else if (vvFL1transY < 0) {
                    vvFL1transY = 0;
                }
                vvFL1.setTranslationY(vvFL1transY);

                if (vvFL1transX > maxVVFL1TransX) {
                    vvFL1transX = maxVVFL1TransX;
                } else if (vvFL1transX < 0) {
                    vvFL1transX = 0;
                }
                vvFL1.setTranslationX(vvFL1transX);
                break;
            case MotionEvent.ACTION_MOVE:
                float movex = event.getX() - downX;
                float movey = event.getY() - downY;

                vvFL1transY += movey;
                vvFL1transX += movex;

                vvFL1.setTranslationY(vvFL1transY);
                vvFL1.setTranslationX(vvFL1transX);
                break;
        }
        return true;
    }

    private void initGiftList() {
        mAllGifts = new ArrayList<>();
        ArrayList<GiftListResponse.Gift> tempgift = App.getApp().getGiftListFromPreference();
        int giftsize = tempgift.size();
        int yu = giftsize % 8;
        if (yu != 0) {
            for (int i = 0; i < 8 - yu; i++) {
                tempgift.add(null);
            }
            giftsize = tempgift.size();
        }
        for (int i = 0; i < giftsize; i++) {
            int a = i % 8;
            if (a == 0) {
                mAllGifts.add(tempgift.get(i));
            } else if (a == 1) {
                mAllGifts.add(tempgift.get(i + 3));
            } else if (a == 2) {
                mAllGifts.add(tempgift.get(i - 1));
            } else if (a == 3) {
                mAllGifts.add(tempgift.get(i + 2));
            } else if (a == 4) {
                mAllGifts.add(tempgift.get(i - 2));
            } else if (a == 5) {
                mAllGifts.add(tempgift.get(i + 1));
            } else if (a == 6) {
                mAllGifts.add(tempgift.get(i - 3));
            } else if (a == 7) {
                mAllGifts.add(tempgift.get(i));
            }
        }
        tempgift.clear();
        int pagecount = giftsize / 8;
        giftRL.setVisibility(View.INVISIBLE);

        if (getSelectedGift() == null) {
            tv_sendgif.setEnabled(false);
        }
        tv_money.setText(App.getApp().getUserInfo().getBalance());
        giftplusLL.setVisibility(View.INVISIBLE);
        tv_sendgif.setVisibility(View.VISIBLE);

        mGiftAdapter = new GiftAdapter(this, mAllGifts);
        rv_gifts.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        rv_gifts.setAdapter(mGiftAdapter);

        mGiftPagingHelper = new PagingScrollHelper();
        mGiftPagingHelper.setUpRecycleView(rv_gifts);

        mGiftPageIndes = new View[pagecount];
        int vsize = DisplayUtil.dip2px(8, this);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(vsize, vsize);
        vlp.leftMargin = 5;
        vlp.rightMargin = 5;
        for (int i = 0; i < pagecount; i++) {
            View view = new View(this);
            view.setBackgroundResource(R.drawable.shape_indicator_no_giftpage);
            giftinde.addView(view, vlp);
            mGiftPageIndes[i] = view;
        }
        mGiftPagingHelper.setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
            @Override
            public void onPageChange(int index) {
                setGiftPage(index);
            }
        });
        setGiftPage(0);
        initBagList();
    }

    private int lastGiftPage = -1;

    private void setGiftPage(int index) {
        int l = mGiftPageIndes.length;
        if (lastGiftPage != -1) {
            mGiftPageIndes[lastGiftPage].setBackgroundResource(R.drawable.shape_indicator_no_giftpage);
        }
        if (l != 0) {
            mGiftPageIndes[index].setBackgroundResource(R.drawable.shape_indicator_on);
        }
        lastGiftPage = index;
    }

    private void initBagList() {
        mBags = new ArrayList<>();
        mBagAdapter = new BagAdapter(this, mBags);
        rv_bags.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        rv_bags.setAdapter(mBagAdapter);

        getBags();
    }

    private void getBags() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/user/backpack/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<BagListResponse> typeToken = new TypeToken<BagListResponse>() {
                    };
                    Type type = typeToken.getType();
                    BagListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<BagListResponse.BagItem> bags = responseResult.getData();
                        mBags.clear();
                        if (bags != null && bags.size() != 0) {
                            mBags.addAll(bags);
                        }
                        mBagAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = wv_game.getSettings();
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
        webSettings.setUserAgentString("User-Agent:Android");//设置User-Agent标识
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);  //设置可以使用localStorage

        webSettings.setTextZoom(100);

        webSettings.setJavaScriptEnabled(true);
        wv_game.setBackgroundColor(0);

        wv_game.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!checkUrlNative(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    protected void loadWebGameBg() {
        wv_game.loadUrl("javascript:jsNotifyTs()");
    }

    private void callGameRefreshBalance() {
        wv_game.loadUrl("javascript:refreshBalanceFromNative()");
    }

    private boolean checkUrlNative(String url) {
        boolean ret = true;
        if (url.contains("loadComplete")) {
            onWebGameLoadComplete();
        } else if (url.contains("jscallnative_refresh_balance")) {
            try {//jscallnative_refresh_balance-34
                String[] array = url.split("-");
                String newb = array[1];
                App.getApp().getUserInfo().setBalance(newb);
                refreshBalance(newb);
            } catch (Exception e) {
            }
        } else if (url.contains("jscallnative_pay")) {
            startActivity(MyBalanceActivity.class);
        } else if (url.contains("jscallnative_openurl_")) {
            try {//jscallnative_openurl_https://v.qq.com
                String[] array = url.split("jscallnative_openurl_");
                String skip = array[1];
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", skip);
                startActivity(intent);
            } catch (Exception e) {
            }
        } else
            ret = false;
        return ret;
    }

    private void onWebGameLoadComplete() {

        showGameTipAndHideDelay();
    }

    private void showGameTipAndHideDelay() {
        gametiRL.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(31, 2500);
    }

    private void refreshBalance(String balance) {
        tv_money.setText(balance);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void notifyCount(NotifyBagCountEvent event) {
        for (BagListResponse.BagItem bag : mBags) {
            if (event.getId().equals(bag.getItem().getId())) {
                if (bag.getItem_num() > 0) {
                    int remain = bag.getItem_num() - event.getCount();
                    if (remain < 0) {
                        remain = 0;
                    }
                    bag.setItem_num(remain);
                    mBagAdapter.notifyDataSetChangedHandler();
                    return;
                }
            }
        }
    }

    protected void toggleUnread(boolean isshow) {
        tv_unread.setVisibility(isshow ? View.VISIBLE : View.INVISIBLE);
    }

    private void initMsgList() {
        mMsgs = new ArrayList<>();
        mMsgAdapter = new MessageAdapter(this, mMsgs);
        rv_msg.setLayoutManager(new LinearLayoutManager(this));
        rv_msg.setAdapter(mMsgAdapter);
        rv_msg.setItemAnimator(null);// 关闭动画
    }

    private void initUserList() {
        mUsers = new ArrayList<>();
        mViewersAdapter = new ViewerListAdapter(this, mUsers);
        rv_viewers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_viewers.setAdapter(mViewersAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mKaiboMode == 1 || mKaiboMode == 2) {
                if (isOnShareResum) {
                    //do nothing
                } else {
                    isOnShareResum = true;
                    if (isGetRoomInfo) {
                        startPublish();
                    }
                }
            }
            mFPSTextureView.onResume();
            mFlashTextureView.onResume();
            mPublisher.onResume();
            if (wantLive) {
                if (!isLiving()) {
                    startPublish();
                }
            }
            if (mThisMode == 1) {
                wv_game.reload();
            } else if (mThisMode == 0) {
                wv_game.reload();
            } else if (mThisMode == 3) {
                wv_game.reload();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        try {
            mFPSTextureView.onPause();
            mFlashTextureView.onPause();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            if (isLiving() && wantLive) {
                pausePublish();
            }
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mKaiboMode == 1 || mKaiboMode == 2) {
            Bitmap bitmap = mBeforeLiveBM.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mPublisher.release();
        endShow();
        if (is1Watching) {
            stopPlay1();
        }
        EventBus.getDefault().unregister(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        wv_game.clearHistory();
        wv_game.destroy();
        if (mUserInfoDialog != null) {
            EventBus.getDefault().unregister(mUserInfoDialog);
        }
        mHandler.removeCallbacksAndMessages(null);

        if (mFlyMsgBgBmps != null) {
            for (Bitmap bitmap : mFlyMsgBgBmps.values()) {
                bitmap.recycle();
            }
        }
        gift1.release();
        gift2.release();
        gift3.release();
        super.onDestroy();
    }

    private void getRoomInfo() {
        setRoomAddress(NetConfig.ROOM_SERVER);
        connectToService(mRoomNumber, App.getApp().getUserInfo().getNickName(),
                App.getApp().getUserInfo().getToken(),
                App.getApp().getUserInfo().getUserNumber(),
                App.getApp().getUserInfo().getUserid());
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_room_info");
        params.add("roomnumber", mRoomNumber);
        params.add("platform", "android");
        params.add("token", App.getApp().getUserInfo().getToken());
        if (!TextUtils.isEmpty(withgameid)) {
            params.add("gameid", withgameid);
        }
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                onGetRoomInfoFailure();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<RoomInfo> typeToken = new TypeToken<RoomInfo>() {
                    };
                    Type type = typeToken.getType();
                    RoomInfo responseResult = gson.fromJson(string, type);
                    onGetRoomInfo(responseResult);
                } catch (Exception e) {
                    onGetRoomInfoFailure();
                }
            }
        });
    }

    private void onGetRoomInfo(RoomInfo roomInfo) {
        dismissBbProgress();
        if (roomInfo == null) {
            onGetRoomInfoFailure();
            return;
        }
        mRoomInfo = roomInfo;
        isZhuboIn = true;
        switch (roomInfo.getBlocklevel()) {
            case "0":
                mHandler.sendEmptyMessage(1);
                notifyZhuboInfo();
                getUserList();
                break;
            case "1":
                kickOut();
                break;
            case "2":
            default:
                showToastShort("您已被禁言");
                canSendMsg = false;
                mHandler.sendEmptyMessage(1);
                notifyZhuboInfo();
                getUserList();
                break;
        }
    }

    private void onGetRoomInfoFailure() {
        dismissBbProgress();
        showToastShort("获取直播间信息失败");
        finish();
    }

    private void onGetRoomInfoSuccess(RoomInfo roomInfo) {
        setPushAddress(App.getApp().getUserInfo().getPush_video_add());

        if (mKaiboMode == 1 || mKaiboMode == 2) {
            isGetRoomInfo = true;
            if (isOnShareResum) {//已经onResume过则直接开始推流
                startPublish();
            }
        } else {
            startPublish();
        }
        checkGame();
    }
}
