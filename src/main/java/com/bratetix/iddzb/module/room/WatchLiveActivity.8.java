package com.bratetix.iddzb.module.room;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.bratetix.iddzb.pojo.game.GameListResponse;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.pojo.room.UserList;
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
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import lib.flashsupport.FlashGLView;
import lib.okhttp.simple.HttpListener;
import lib.plistpng.FPSGLView;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.helper.PagingScrollHelper;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    protected boolean is1Living = false;
    protected boolean is1Watching = false;
    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;
    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;
    @Inject(R.id.publishFL1)
    protected FrameLayout publishFL1;
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;
    @Inject(R.id.tv_unread)
    private TextView tv_unread;
    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.rv_shouhus)
    private MyRecyclerView rv_shouhus;
    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;

    @Inject(R.id.rv_games)
    private MyRecyclerView rv_games;
    @Inject(R.id.wv_game)
    private WebView wv_game;

    @Inject(R.id.roomTouchView)
    private View roomTouchView;

    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;

    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;

    @Inject(R.id.tv_money)
    private TextView tv_money;

    @Inject(R.id.giftinde)
    private LinearLayout giftinde;
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;

    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;

    /**
     * This is held weakly and may be cleared at any time; onDestroy checks for null before
     * recycling.
     */
    private WeakReference<Bitmap> mAnchorPauseBM;

    private KSYStreamer mPublisher1;//观众连麦

    private float downX;
    private float downY;

    /**
     * This is the room mode and starts at 2. onResume reloads the game page only for certain
     * values.
     */
    private int mThisMode = 2;//当前模式
    private int mThisMode1 = 0;

    private int vvFL1transX = 0;//拖动移动的距离
    private int vvFL1transY = 0;//拖动移动的距离
    private int maxVVFL1TransX = 0;
    private int maxVVFL1TransY = 0;


    private int AFL1transX = 0;//连麦人移动的距离
    private int AFL1transY = 0;//连麦人移动的距离
    private int maxAFL1TransX = 0;
    private int maxAFL1TransY = 0;

    private RoomInfo mRoomInfo;
    private HashMap<String, Bitmap> mFlyMsgBgBmps;

    private HalfMessageAdapter mHalfMsgAdapter;
    private FullMessageAdapter mFullMsgAdapter;
    private ArrayList<MessageItem> mMsgs;

    private HalfViewerListAdapter mHalfViewersAdapter;
    private FullViewerListAdapter mFullViewersAdapter;
    private ArrayList<UserItem> mUsers;

    private ShouHuAdapter mShouHuAdapter;
    private ArrayList<UserList.User> mShouHus;

    private GameAdapter mGameAdapter;
    private ArrayList<GameListResponse.GameItem> mGames;

    private BagAdapter mBagAdapter;
    private ArrayList<BagListResponse.BagItem> mBags;

    private GiftAdapter mGiftAdapter;
    private ArrayList<GiftListResponse.Gift> mAllGifts;

    /**
     * This is held softly and may be cleared under memory pressure; onDestroy checks for null
     * before recycling.
     */
    private SoftReference<Bitmap> mCloseRLBM;

    private PagingScrollHelper mGiftPagingHelper;

    private UserInfoDialog mUserInfoDialog;

    private View[] mGiftPageIndes;

    private int lastGiftPage = -1;

    private MyHandler mHandler;

    private boolean vvFl1Ontouch(MotionEvent event) {
        // The limits are recomputed on every event from the current layout sizes. If the frame is
        // larger than the touch area, a limit is negative and the first clamp branch then pins the
        // offset to that negative value.
        maxVVFL1TransX = roomTouchView.getWidth() - vvFL1.getLayoutParams().width;
        maxVVFL1TransY = roomTouchView.getHeight() - vvFL1.getLayoutParams().height;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            // The offset accumulates without clamping, so the frame can be dragged partly outside
            // the area while the finger is down.
            case MotionEvent.ACTION_MOVE:
                float movex = event.getX() - downX;
                float movey = event.getY() - downY;
                vvFL1transY = (int) (vvFL1transY + movey);
                vvFL1transX = (int) (vvFL1transX + movex);
                vvFL1.setTranslationY(vvFL1transY);
                vvFL1.setTranslationX(vvFL1transX);
                break;
            // The frame is clamped into [0, max] on both axes only when the finger lifts.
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

        }
        // Returning true consumes ACTION_DOWN, so the following MOVE and UP events of the gesture
        // are delivered here.
        return true;
    }

    private boolean AFL1Ontouch(MotionEvent event) {
        // This uses the same limit rules as vvFl1Ontouch, applied to publishFL1 and its own
        // offsets.
        maxAFL1TransX = roomTouchView.getWidth() - publishFL1.getLayoutParams().width;
        maxAFL1TransY = roomTouchView.getHeight() - publishFL1.getLayoutParams().height;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float movex = event.getX() - downX;
                float movey = event.getY() - downY;
                AFL1transY = (int) (AFL1transY + movey);
                AFL1transX = (int) (AFL1transX + movex);
                publishFL1.setTranslationY(AFL1transY);
                publishFL1.setTranslationX(AFL1transX);
                break;
            case MotionEvent.ACTION_UP:
                if (AFL1transY > maxAFL1TransY) {
                    AFL1transY = maxAFL1TransY;
                } else if (AFL1transY < 0) {
                    AFL1transY = 0;
                }
                publishFL1.setTranslationY(AFL1transY);

                if (AFL1transX > maxAFL1TransX) {
                    AFL1transX = maxAFL1TransX;
                } else if (AFL1transX < 0) {
                    AFL1transX = 0;
                }
                publishFL1.setTranslationX(AFL1transX);
                break;

        }
        return true;
    }

    private void initGiftList() {
        mAllGifts = new ArrayList<>();
        ArrayList<GiftListResponse.Gift> tempgift = App.getApp().getGiftListFromPreference();
        int giftsize = tempgift.size();
        // Pads the list with nulls to a multiple of 8 so every page is full. The reorder below
        // reads up to i+3, which would run past the end of a partial last page. For example, 13
        // gifts leave a remainder of 5, so 3 nulls are added, giving 16 slots and 2 pages.
        int yu = (giftsize) % 8;//如果有余数需要补充
        if (yu != 0) {
            for (int i = 0; i < (8 - yu); i++) {
                tempgift.add(null);
            }
            giftsize = tempgift.size();
        }
        // 每页 8 个礼物，按两行横向网格的显示顺序重新排列
        for (int i = 0; i < giftsize; i++) {
            // For each page of 8 the source order 0..7 is emitted as 0,4,1,5,2,6,3,7. The two-row
            // horizontal grid fills column by column, so the top row shows 0,1,2,3 and the bottom
            // row shows 4,5,6,7, which keeps reading order left to right, top row first.
            int slot = i % 8;
            if (slot == 0) {
                mAllGifts.add(tempgift.get(i));
            } else if (slot == 1) {
                mAllGifts.add(tempgift.get(i + 3));
            } else if (slot == 2) {
                mAllGifts.add(tempgift.get(i - 1));
            } else if (slot == 3) {
                mAllGifts.add(tempgift.get(i + 2));
            } else if (slot == 4) {
                mAllGifts.add(tempgift.get(i - 2));
            } else if (slot == 5) {
                mAllGifts.add(tempgift.get(i + 1));
            } else if (slot == 6) {
                mAllGifts.add(tempgift.get(i - 3));
            } else if (slot == 7) {
                mAllGifts.add(tempgift.get(i));
            }
        }

        tempgift.clear();
        // The list is always a multiple of 8 here, so this division is exact. An empty gift list
        // gives 0 pages and no indicator dots.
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

    private void setGiftPage(int index) {
        int count = mGiftPageIndes.length;
        // The previous dot is reset before the new one is lit, so at most one indicator shows as
        // selected.
        if (lastGiftPage != -1) {
            mGiftPageIndes[lastGiftPage].setBackgroundResource(R.drawable.shape_indicator_no_giftpage);
        }
        // The count check skips highlighting when there are no pages, so an empty gift list does
        // not index an empty array.
        if (count != 0) {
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
        // A single request asks for up to 1000 items from page 0. Items beyond that count are not
        // fetched.
        params.add("page", "0");
        params.add("num", "1000");

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/user/backpack/list?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<BagListResponse> typeToken = new TypeToken<BagListResponse>() {
                    };
                    Type type = typeToken.getType();
                    BagListResponse responseResult = gson.fromJson(string, type);
                    // The list is replaced only on api_code "200". On any other code, or on parse
                    // failure, the current bag contents stay as they were.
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

            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = wv_game.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUserAgentString("User-Agent:Android");

        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        //设置大小适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        // A fixed 100 percent text zoom keeps the page from following the system font size.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        // A background color of 0 is fully transparent, so the room shows through the page.
        wv_game.setBackgroundColor(0);

        wv_game.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = checkUrlNative(url);
                if (!ret) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

    }

    /**
     * This only calls a function defined by the loaded page. Nothing happens if the page has not
     * defined it yet.
     */
    protected void loadWebGameBg() {//加载游戏背景
        wv_game.loadUrl("javascript:jsNotifyTs()");
    }

    private void callGameRefreshBalance() {
        wv_game.loadUrl("javascript:refreshBalanceFromNative()");
    }

    private boolean checkUrlNative(String url) {
        // Checks are substring matches tested in this order. A URL that contains several markers
        // is handled by the first match only.
        if (url.contains("loadComplete")) {
            onWebGameLoadComplete();
            return true;
        } else if (url.contains("jscallnative_refresh_balance")) {
            try {
                // The balance is the second dash-separated segment. For example,
                // "...jscallnative_refresh_balance-120" sets "120". If there is no dash, the index
                // error is caught and the URL is still treated as handled, so it is not loaded.
                String[] sourceStrArray = url.split("-");
                String balance = sourceStrArray[1];
                App.getApp().getUserInfo().setBalance(balance);
                refreshBalance(balance);
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (url.contains("jscallnative_pay")) {
            startActivity(MyBalanceActivity.class);
            return true;
        } else if (url.contains("jscallnative_openurl_")) {
            try {
                // Everything after the marker becomes the target URL. If the marker ends the
                // string, split drops the trailing empty part, index 1 fails, and the URL is
                // swallowed as handled.
                String skip = url.split("jscallnative_openurl_")[1];
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", skip);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                return true;
            }
        }
        return false;
    }

    private void onWebGameLoadComplete() {
        showGameTipAndHideDelay();
    }

    private void showGameTipAndHideDelay() {
        if (mThisMode1 != 1) {
            gametiRL.setVisibility(View.VISIBLE);
            // Message 31 is posted to mHandler 2500 ms later. The tip is never shown while
            // mThisMode1 is 1.
            mHandler.sendEmptyMessageDelayed(31, 2500);
        }
    }

    private void refreshBalance(String balance) {
        tv_money.setText(balance);
    }

    /**
     * Runs on an EventBus background thread and changes mBags from there.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void notifyCount(NotifyBagCountEvent event) {
        for (BagListResponse.BagItem te : mBags) {
            if (event.getId().equals(te.getItem().getId())) {
                // Items with a zero count are skipped, so a later entry with the same id can take
                // the decrement. The count never goes below 0, and at most one item changes per
                // event.
                if (te.getItem_num() > 0) {
                    int num = te.getItem_num() - event.getCount();
                    if (num < 0) {
                        num = 0;
                    }
                    te.setItem_num(num);
                    mBagAdapter.notifyDataSetChangedHandler();
                    break;
                }
            }
        }
    }

    protected void toggleUnread(boolean b) {
        tv_unread.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    private void initFullMsgList() {
        mMsgs = new ArrayList<>();
        mFullMsgAdapter = new FullMessageAdapter(this, mMsgs);
        rv_msg.setLayoutManager(new LinearLayoutManager(this));
        rv_msg.setAdapter(mFullMsgAdapter);
        rv_msg.setItemAnimator(null);
    }

    private void initHalfMsgList() {
        mMsgs = new ArrayList<>();
        mHalfMsgAdapter = new HalfMessageAdapter(this, mMsgs);
        rv_msg.setLayoutManager(new LinearLayoutManager(this));
        rv_msg.setAdapter(mHalfMsgAdapter);
        rv_msg.setItemAnimator(null);
    }

    private void initFullUserList() {
        mUsers = new ArrayList<>();
        mFullViewersAdapter = new FullViewerListAdapter(this, mUsers);
        rv_viewers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_viewers.setAdapter(mFullViewersAdapter);
    }

    private void initHalfUserList() {
        mUsers = new ArrayList<>();
        mHalfViewersAdapter = new HalfViewerListAdapter(this, mUsers);
        rv_viewers.setLayoutManager(new LinearLayoutManager(this));
        rv_viewers.setAdapter(mHalfViewersAdapter);
        rv_viewers.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div).build());
    }

    private void initShouHuList() {
        mShouHus = new ArrayList<>();
        mShouHuAdapter = new ShouHuAdapter(this, mShouHus);
        rv_shouhus.setLayoutManager(new LinearLayoutManager(this));
        rv_shouhus.setAdapter(mShouHuAdapter);
        rv_shouhus.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div).build());
    }


    private void initGameList() {
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(this, mGames);
        rv_games.setLayoutManager(new GridLayoutManager(this, 4));
        rv_games.setAdapter(mGameAdapter);
    }

    private void getGames() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/game/list?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<GameListResponse> typeToken = new TypeToken<GameListResponse>() {
                    };
                    Type type = typeToken.getType();
                    GameListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<GameListResponse.GameItem> games = responseResult.getData();
                        mGames.clear();
                        if (games != null && games.size() != 0) {
                            mGames.addAll(games);
                        }
                        mGameAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
        // The views and the publisher are touched only once mRoomInfo is set. Any exception is
        // swallowed, so a failure partway through skips the remaining resume steps.
        if (mRoomInfo != null) {
            mFPSTextureView.onResume();
            mFlashTextureView.onResume();
            // The game page reloads in modes 0, 1, 3, 4, 6 and 7. It does not reload in mode 2,
            // the initial value, or in mode 5.
            if (mThisMode == 1) {
                wv_game.reload();
            } else if (mThisMode == 0) {
                wv_game.reload();
            } else if (mThisMode == 4) {
                wv_game.reload();
            } else if (mThisMode == 3) {
                wv_game.reload();
            } else if (mThisMode == 7) {
                wv_game.reload();
            } else if (mThisMode == 6) {
                wv_game.reload();
            }
            if (is1Living) {
                mPublisher1.onResume();
            }
        }}catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        // The GL views and the publisher are paused before super.onPause. Exceptions are swallowed
        // so that super.onPause always runs.
        try {
        if (mRoomInfo != null) {
            mFPSTextureView.onPause();
            mFlashTextureView.onPause();
            if (is1Living) {
                mPublisher1.onPause();
            }
        }}catch (Exception e){

        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
        // Unregisters first so that no bag-count event reaches this activity during teardown.
        EventBus.getDefault().unregister(this);
        if (mRoomInfo != null) {
            if (is1Living) {
                // The link session is finished before publishing stops. The publisher is then
                // released whether or not it was live.
                finishLianMai();
                stopPublish1();
            }
            mPublisher1.release();
            if (is1Watching) {
                stopPlay1();
            }
            if (mUserInfoDialog != null) {
                EventBus.getDefault().unregister(mUserInfoDialog);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            wv_game.clearHistory();
            wv_game.destroy();
            destoryPlay();

            // Pending handler messages, such as the delayed 31, are dropped before bitmaps are
            // recycled and views released.
            mHandler.removeCallbacksAndMessages(null);
            // Soft and weak references may already be cleared, so get() can return null. Each
            // bitmap is recycled only if present and not already recycled.
            Bitmap tempbm = mCloseRLBM.get();
            if (tempbm != null && !tempbm.isRecycled()) {
                tempbm.recycle();
            }
            tempbm = mAnchorPauseBM.get();
            if (tempbm != null && !tempbm.isRecycled()) {
                tempbm.recycle();
            }
            if (mFlyMsgBgBmps != null) {
                Collection<Bitmap> bmps = mFlyMsgBgBmps.values();
                for (Bitmap bm : bmps) {
                    bm.recycle();
                }
            }
            gift1.release();
            gift2.release();
            gift3.release();
        }}catch (Exception e){

        }
        // Any exception above skips the rest of the cleanup, but super.onDestroy always runs.
        super.onDestroy();
    }
}
