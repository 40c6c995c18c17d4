package com.bratetix.iddzb.module.room;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.tencent.smtt.sdk.WebView;
import java.lang.reflect.Type;
import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;// 游戏容器
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;
    @Inject(R.id.iv_touch)
    private ImageView iv_touch;
    @Inject(R.id.iv_function)
    private ImageView iv_function;
    @Inject(R.id.iv_play)
    private ImageView iv_play;
    @Inject(R.id.iv_share)
    private ImageView iv_share;
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;
    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;//访问web游戏
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;//底部游戏图片
    @Inject(R.id.wv_game)
    private WebView wv_game;//游戏webView
    @Inject(R.id.roomTouchView)
    private View roomTouchView;//直播间底部滑动触发区域
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;//点赞容器
    @Inject(R.id.editLL)
    private LinearLayout editLL;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;//留言容器
    @Inject(R.id.giftshowingRL)
    private RelativeLayout giftshowingRL;//礼物显示
    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;//直播间关闭
    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;//全屏游戏头部透明区域

    private RoomPwdDialog mPwdDialog;

    private boolean isBottomGameShow = false;//底部游戏是否打开了
    private boolean isFullGameShow = false;//全屏游戏是否打开了
    private boolean isGiftListShow = false;//礼物是否显示了
    private int mBottomGameHeight;
    private int mFullGameTouchHeight;

    private void checkGame() {//处理游戏布局
        if (hasBottomGame()) {
            if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode==6) {// 竖屏
                checkedFullBottom();
            } else {// 横屏
                if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3||mThisMode==7) {
                    checkedHalfBottom();
                }
            }

        } else if (hasFullGame()) {// 如果底部没有游戏，则操作全屏游戏
            if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode==6) {// 竖屏
                String height = mRoomInfo.getBottom_url_height();
                if (TextUtils.isEmpty(height)) {// 判断底部游戏高度是否存在，如果不存在，则全屏
                    checkedFullFull();
                } else {// 否则按底部游戏高度放置
                    checkedFullFullBottom(height);

                }
            } else {// 横屏
                if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3||mThisMode==7) {
                    String height = mRoomInfo.getBottom_url_height();
                    if (TextUtils.isEmpty(height)) {
                        checkedHalfFull();
                    } else {
                        // 横屏底部放游戏，显示底部图标
                        checkedHalfFullBottom(height);
                    }
                }
            }

        } else {// 如果底部全屏都没游戏，则隐藏所有游戏布局
            if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode==6) {// 竖屏
                checkedFullNormal();
            } else {// 横屏
                if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3||mThisMode==7) {
                    checkedHalfNormal();
                }
            }
        }
    }

    private void checkedFullBottom() {// 竖屏横置底部游戏
        mThisMode = 0;
        fullgameTouchView.setVisibility(View.GONE);
        iv_gamemore.setVisibility(View.GONE);
        gameFL.setVisibility(View.VISIBLE);
        wv_game.setVisibility(View.VISIBLE);

        if (mThisMode1 == 0 || mThisMode1 == 2) {
            iv_room_gift.setVisibility(View.VISIBLE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_touch.setVisibility(View.VISIBLE);
            totalpointLL.setVisibility(View.VISIBLE);
            privateRL.setVisibility(View.VISIBLE);
            iv_share.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.VISIBLE);
            iv_function.setVisibility(View.VISIBLE);
        } else if (mThisMode1 == 1) {
            iv_room_gift.setVisibility(View.GONE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_touch.setVisibility(View.GONE);
            totalpointLL.setVisibility(View.GONE);
            privateRL.setVisibility(View.GONE);
            iv_share.setVisibility(View.GONE);
            iv_play.setVisibility(View.GONE);
            iv_function.setVisibility(View.GONE);
        }
        float scale = Float.valueOf(mRoomInfo.getBottom_url_height());

        mBottomGameHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * scale);
        ViewGroup.LayoutParams lp = gameFL.getLayoutParams();
        lp.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp.height = mBottomGameHeight;
        gameFL.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
        lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp2.height = mBottomGameHeight;
        wv_game.setLayoutParams(lp2);
        wv_game.loadUrl(mRoomInfo.getBottom_url());

        isBottomGameShow = false;
        gameFL.setTranslationY(mBottomGameHeight);
        gameFL.setTranslationX(0);
        if (isGiftListShow) {
            hideGiftListShowBottomGame();
        } else {
            showBottomGame();
        }
    }

    private void checkedHalfBottom() {// 横屏底部游戏布局
        mThisMode = 3;
        fullgameTouchView.setVisibility(View.GONE);
        gameFL.setVisibility(View.VISIBLE);
        wv_game.setVisibility(View.VISIBLE);
        iv_bottomgame.setVisibility(View.VISIBLE);

        float scale = Float.valueOf(mRoomInfo.getBottom_url_height());
        mBottomGameHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * scale);
        ViewGroup.LayoutParams lp = gameFL.getLayoutParams();
        lp.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp.height = mBottomGameHeight;
        gameFL.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
        lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp2.height = mBottomGameHeight;
        wv_game.setLayoutParams(lp2);
        wv_game.loadUrl(mRoomInfo.getBottom_url());

        isBottomGameShow = false;
        gameFL.setTranslationY(mBottomGameHeight);
        gameFL.setTranslationX(0);
        if (isGiftListShow) {
            hideGiftListShowBottomGame();
        } else {
            showBottomGame();
        }

    }

    private void checkedFullFull() {// 竖屏全屏游戏中到右边，高度为屏幕高度
        mThisMode = 1;
        fullgameTouchView.setVisibility(View.VISIBLE);
        iv_gamemore.setVisibility(View.GONE);
        gameFL.setVisibility(View.VISIBLE);
        wv_game.setVisibility(View.VISIBLE);

        if (mThisMode1 == 0 || mThisMode1 == 2) {
            iv_room_gift.setVisibility(View.VISIBLE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_touch.setVisibility(View.VISIBLE);
            totalpointLL.setVisibility(View.VISIBLE);
            privateRL.setVisibility(View.VISIBLE);
            iv_share.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.VISIBLE);
            iv_function.setVisibility(View.VISIBLE);
        } else if (mThisMode1 == 1) {
            iv_room_gift.setVisibility(View.GONE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_touch.setVisibility(View.GONE);
            totalpointLL.setVisibility(View.GONE);
            privateRL.setVisibility(View.GONE);
            iv_share.setVisibility(View.GONE);
            iv_play.setVisibility(View.GONE);
            iv_function.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams lp = gameFL.getLayoutParams();
        lp.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp.height = DisplayUtil.getScreenHeight(this);
        gameFL.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
        lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp2.height = DisplayUtil.getScreenHeight(this);
        wv_game.setLayoutParams(lp2);
        wv_game.loadUrl(mRoomInfo.getGame_url());

        isFullGameShow = false;
        gameFL.setTranslationX(roomTouchView.getWidth());
        gameFL.setTranslationY(0);
        if (isBottomGameShow) {
            isBottomGameShow = false;
            iconLL.setTranslationY(0);
            msgRL.setTranslationY(0);
            giftshowingRL.setTranslationY(0);
            showFullGame();
        } else {
            showFullGame();
        }
        String touchheight = mRoomInfo.getTouch_height();
        if (TextUtils.isEmpty(touchheight)) {
            mFullGameTouchHeight = 0;
        } else {
            float sc = Float.valueOf(touchheight);
            mFullGameTouchHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * sc);
        }

    }

    private void checkedFullFullBottom(String height) {//全屏游戏，底部游戏
        mThisMode = 6;
        fullgameTouchView.setVisibility(View.VISIBLE);
        iv_gamemore.setVisibility(View.GONE);
        gameFL.setVisibility(View.VISIBLE);
        wv_game.setVisibility(View.VISIBLE);
        iv_bottomgame.setVisibility(View.GONE);

        if (mThisMode1 == 0 || mThisMode1 == 2) {
            iv_room_gift.setVisibility(View.VISIBLE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_touch.setVisibility(View.VISIBLE);
            totalpointLL.setVisibility(View.VISIBLE);
            privateRL.setVisibility(View.VISIBLE);
            iv_share.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.VISIBLE);
            iv_function.setVisibility(View.VISIBLE);
        } else if (mThisMode1 == 1) {
            iv_room_gift.setVisibility(View.GONE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_touch.setVisibility(View.GONE);
            totalpointLL.setVisibility(View.GONE);
            privateRL.setVisibility(View.GONE);
            iv_share.setVisibility(View.GONE);
            iv_play.setVisibility(View.GONE);
            iv_function.setVisibility(View.GONE);
        }

        float scale = Float.valueOf(height);

        mBottomGameHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * scale);
        ViewGroup.LayoutParams lp = gameFL.getLayoutParams();
        lp.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp.height = DisplayUtil.getScreenHeight(this);
        gameFL.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
        lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp2.height = DisplayUtil.getScreenHeight(this);
        wv_game.setLayoutParams(lp2);
        wv_game.loadUrl(mRoomInfo.getGame_url());

        isBottomGameShow = false;
        gameFL.setTranslationY(mBottomGameHeight);
        gameFL.setTranslationX(0);
        if (isGiftListShow) {
            hideGiftListShowBottomGame();
        } else {
            showBottomGame();
        }

    }

    private void checkedHalfFull() {// 横屏全屏游戏布局
        mThisMode = 4;
        fullgameTouchView.setVisibility(View.VISIBLE);
        gameFL.setVisibility(View.VISIBLE);
        wv_game.setVisibility(View.VISIBLE);
        iv_bottomgame.setVisibility(View.GONE);

        ViewGroup.LayoutParams lp = gameFL.getLayoutParams();
        lp.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp.height = DisplayUtil.getScreenHeight(this);
        gameFL.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
        lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp2.height = DisplayUtil.getScreenHeight(this);
        wv_game.setLayoutParams(lp2);
        wv_game.loadUrl(mRoomInfo.getGame_url());

        isFullGameShow = false;
        gameFL.setTranslationX(roomTouchView.getWidth());
        gameFL.setTranslationY(0);
        if (isBottomGameShow) {
            isBottomGameShow = false;
            editLL.setTranslationY(0);
            giftshowingRL.setTranslationY(0);
            showFullGame();
        } else {
            showFullGame();
        }
        String touchheight = mRoomInfo.getTouch_height();
        if (TextUtils.isEmpty(touchheight)) {
            mFullGameTouchHeight = 0;
        } else {
            float sc = Float.valueOf(touchheight);
            mFullGameTouchHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * sc);
        }
    }

    private void checkedHalfFullBottom(String height) {//横屏布局
        mThisMode = 7;
        fullgameTouchView.setVisibility(View.VISIBLE);
        gameFL.setVisibility(View.VISIBLE);
        wv_game.setVisibility(View.VISIBLE);
        iv_bottomgame.setVisibility(View.VISIBLE);

        float scale = Float.valueOf(height);
        mBottomGameHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * scale);
        ViewGroup.LayoutParams lp = gameFL.getLayoutParams();
        lp.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp.height = DisplayUtil.getScreenHeight(this);
        gameFL.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
        lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        lp2.height = DisplayUtil.getScreenHeight(this);
        wv_game.setLayoutParams(lp2);
        wv_game.loadUrl(mRoomInfo.getGame_url());

        isBottomGameShow = false;
        gameFL.setTranslationY(mBottomGameHeight);
        gameFL.setTranslationX(0);
        if (isGiftListShow) {
            hideGiftListShowBottomGame();
        } else {
            showBottomGame();
        }

    }

    private void checkedFullNormal() {
        mThisMode = 2;
        fullgameTouchView.setVisibility(View.GONE);
        gameFL.setVisibility(View.GONE);
        wv_game.setVisibility(View.GONE);
        iv_gamemore.setVisibility(View.GONE);
        iv_bottomgame.setVisibility(View.GONE);

        iv_room_gift.setVisibility(View.VISIBLE);
    }

    private void checkedHalfNormal() {
        mThisMode = 5;
        fullgameTouchView.setVisibility(View.GONE);
        gameFL.setVisibility(View.GONE);
        wv_game.setVisibility(View.GONE);
        iv_bottomgame.setVisibility(View.GONE);
    }


    private boolean isZhuboIn = false;//主播是否进入了
    private boolean canEntry = false;

    private void getRoomInfo() {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_room_info");
        params.add("roomnumber", mRoomNumber);
        params.add("platform", "android");
        params.add("token", App.getApp().getUserInfo().getToken());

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

        if (TextUtils.isEmpty(mRoomInfo.getEndtime())) {
            isZhuboIn = true;
        } else {
            isZhuboIn = false;
        }

        if (mThisMode1 == 1) {//收藏观看
            isZhuboIn = true;
            mRoomInfo.setIsfav("1");
        }
        if (mThisMode1 == 2) {//回放观看
            isZhuboIn = true;
            mRoomInfo.setIsphone("1");
            //设置流的地址
            mRoomInfo.setDownload_video_add(mVideoPath);
            mRoomInfo.setGame_url("");
            mRoomInfo.setBottom_url("");
        }
        if (mRoomInfo.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            mRoomInfo.setIsfav("1");
        }

        switch (roomInfo.getBlocklevel()) {
            case "0":// 没有禁言，继续操作
                mHandler.sendEmptyMessage(1);
                break;
            case "1":// 直接退出直播间
                kickOut();
                break;
            case "2":// 禁止发消息
            default:
                // 提示，可以看，不能发消息
                showToastShort("您已被禁言");
                canSendMsg = false;
                mHandler.sendEmptyMessage(1);
                break;

        }

    }

    private void onGetRoomInfoFailure() {
        dismissBbProgress();
        showToastShort("获取直播间信息失败");
        finish();
    }


    private void onGetRoomInfoSuccess(RoomInfo roomInfo) {
        if (TextUtils.isEmpty(mRoomInfo.getPwd()) || canEntry) {
            if ("0".equals(roomInfo.getIsphone())) {
                halfScreenOnCreate();
            } else {
                fullScreenOnCreate();
            }
            EventBus.getDefault().register(this);
            notifyZhuboInfo();
            getUserList();
            //主播封面：有上传封面显示上传封面，否则显示主播头像
            if (TextUtils.isEmpty(mRoomInfo.getUpload_cover())) {
                showCover(NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            } else {
                showCover(NetConfig.getCover(mRoomInfo.getUpload_cover()));
            }
            if (isZhuboIn) {
                closeRL.setVisibility(View.INVISIBLE);
                setPullAddress(mRoomInfo.getDownload_video_add());
                startPlay();
                String isfav = mRoomInfo.getIsfav();
                //0：未关注，10秒之后发送提示消息
                if ("0".equals(isfav)) {
                    mHandler.sendEmptyMessageDelayed(6, 1000 * 10);
                }
            } else {
                closeRL.setVisibility(View.VISIBLE);
            }

            checkGame();

            activityCreateTime = DateUtil.getCurrentMS();

        } else {
            Intent pwdintent = new Intent(this, PasswordEntryActivity.class);
            pwdintent.putExtra("mode", 1);
            pwdintent.putExtra("password", mRoomInfo.getPwd());
            startActivityForResult(pwdintent, 1001);
        }
    }

    private void showPwdEditDialog() {
        if (mPwdDialog == null) {
            mPwdDialog = new RoomPwdDialog(this);
            mPwdDialog.setTitle("请输入密码");
            mPwdDialog.setConfirm("确认");
            mPwdDialog.setListener(new RoomPwdDialog.Listener() {
                @Override
                public void onConfirm(String edit) {
                    super.onConfirm(edit);
                    if (edit.equals(mRoomInfo.getPwd())) {
                        canEntry = true;
                        mPwdDialog.dismiss();
                        onGetRoomInfoSuccess(mRoomInfo);
                    } else {
                        canEntry = false;
                        finish();
                    }
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    finish();
                }
            });
        }
        mPwdDialog.show();
    }

    private RoomInfo mRoomInfo;
    private int mThisMode = 2;//0、1、2、6竖屏，3、4、5、7横屏
    private int mThisMode1 = 0;//0：正常直播间进入，1：收藏观看，2:回放观看
    private String mRoomNumber;
    private boolean canSendMsg = true;

    private long activityCreateTime;
    private MyHandler mHandler;


    protected boolean hasBottomGame() {//是否配置了底部游戏
        return mRoomInfo != null && !TextUtils.isEmpty(mRoomInfo.getBottom_url());
    }

    protected boolean hasFullGame() {//是否配置了全屏游戏
        return mRoomInfo != null && !TextUtils.isEmpty(mRoomInfo.getGame_url());
    }

    private String mVideoPath;

}
