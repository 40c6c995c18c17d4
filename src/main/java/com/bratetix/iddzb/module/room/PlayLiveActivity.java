/*
 * Runs the broadcaster's side of a live room: camera preview and stream pushing through
 * KSYStreamer, a room chat connection through BaseConnectActivity, and room info fetched over
 * HTTP, after which the push URL is set and publishing starts. Chat callbacks arrive off the main
 * thread, sleep in 500 ms steps until mRoomInfo, mUsers and mMsgs exist, then pass UI work to
 * mHandler by message id or to runOnUiThread. Gifts go through mSGGQueue, a worker thread, three
 * banner slots and an overflow pool; luxury animations play one at a time from mLuxPicQueue.
 * Swipes on overlay views slide the gift panel, game panels and room controls.
 */
package com.bratetix.iddzb.module.room;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.chat.MessageTable;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.AdminEvent;
import com.bratetix.iddzb.entity.event.CancelAccountEvent;
import com.bratetix.iddzb.entity.event.ContactEvent;
import com.bratetix.iddzb.entity.event.FocusRoomerEvent;
import com.bratetix.iddzb.entity.event.GameEvent;
import com.bratetix.iddzb.entity.event.GameListEvent;
import com.bratetix.iddzb.entity.event.GiftHandlerEvent;
import com.bratetix.iddzb.entity.event.GuanLiDialogEvent;
import com.bratetix.iddzb.entity.event.NetWorkChangeEvent;
import com.bratetix.iddzb.entity.event.NotifyBagCountEvent;
import com.bratetix.iddzb.entity.event.PlayReceiveEvent;
import com.bratetix.iddzb.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iddzb.entity.event.RoomChatEvent;
import com.bratetix.iddzb.entity.event.SendGiftEvent;
import com.bratetix.iddzb.entity.event.ShowBagEvent;
import com.bratetix.iddzb.entity.event.SwitchChatEvent;
import com.bratetix.iddzb.entity.event.ZhuboFunctionEvent;
import com.bratetix.iddzb.entity.room.CostumFlyItem;
import com.bratetix.iddzb.entity.room.FlyItem;
import com.bratetix.iddzb.entity.room.GiftPoolItem;
import com.bratetix.iddzb.entity.room.GiftShowingItem;
import com.bratetix.iddzb.entity.room.KVCostumFlyItem;
import com.bratetix.iddzb.entity.room.LuxuryPic;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.module.room.playgame.PlayManageActivity;
import com.bratetix.iddzb.module.room.playgame.ReceivePlayConfirmDialog;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.room.AdminListResponse;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.pojo.room.UserList;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.VerticalImageSpan;
import com.bratetix.iddzb.widget.activity.WebViewActivity;
import com.bratetix.iddzb.widget.dialog.AdminListDialog;
import com.bratetix.iddzb.widget.dialog.AnchorMoreDialog;
import com.bratetix.iddzb.widget.dialog.BanAndKickListDialog;
import com.bratetix.iddzb.widget.dialog.ChatDialog;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.bratetix.iddzb.widget.dialog.ConversationDialog;
import com.bratetix.iddzb.widget.dialog.FHBDialog;
import com.bratetix.iddzb.widget.dialog.FinishLiveDialog;
import com.bratetix.iddzb.widget.dialog.GameSelectDialog;
import com.bratetix.iddzb.widget.dialog.GuanliDialog;
import com.bratetix.iddzb.widget.dialog.RoomGameListDialog;
import com.bratetix.iddzb.widget.dialog.RoomPushMoreDialog;
import com.bratetix.iddzb.widget.dialog.ShareOptionDialog;
import com.bratetix.iddzb.widget.dialog.ShouHuDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.iddzb.widget.dialog.UserInfoDialog;
import com.bratetix.iddzb.widget.pop.RoomGameMorePop;
import com.bratetix.iddzb.widget.pop.SendGiftNumPop;
import com.bratetix.iddzb.widget.view.CostumFlyMsgCanvasView;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.iddzb.widget.view.PeriscopeLayout;
import com.bratetix.iddzb.widget.view.RedPackFramLayout;
import com.bratetix.iddzb.widget.view.RoomContributionView;
import com.bratetix.iddzb.widget.view.ServiceRedPackFramLayout;
import com.bratetix.iddzb.widget.view.ShowingGiftView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.CostumFlyMsgExtra;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.GameWinInfo;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.ShangMaiInfo;
import com.bratetix.live.entity.UAAInfo;
import com.bratetix.live.entity.WanApplyInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import lib.flashsupport.FlashGLView;
import lib.flashsupport.spritesheet.SpriteSheet;
import lib.notification.Configuration;
import lib.notification.Effects;
import lib.notification.NotificationView;
import lib.okhttp.simple.HttpListener;
import lib.plistpng.DisplayObject;
import lib.plistpng.FPSGLView;
import lib.plistpng.callback.AnimCallBack;
import lib.plistpng.drawer.SpriteSheetDrawer;
import lib.plistpng.entity.FrameInfo;
import lib.plistpng.parser.PListArray;
import lib.plistpng.parser.PListDict;
import lib.plistpng.parser.PListException;
import lib.plistpng.parser.PListParser;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.helper.PagingScrollHelper;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.BitmapUtil;
import lib.util.CountDownTimer;
import lib.util.DataTransUtil;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.util.FileUtil;
import lib.util.MediaPlayerUtil;
import me.grantland.widget.AutofitTextView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.widget.media.SurfaceRenderView;

/**
 * Room screen that registers the streamer's info and error callbacks and routes swipes, taps, edit
 * closing and list paging for the live room.
 *
 * Broadcaster's live room screen. Streamer info and error callbacks arrive through the two
 * listener interfaces, and most bus events are turned into mHandler messages so that UI work runs
 * on the main thread.
 *
 * Live-room screen that turns gift and broadcast messages into fly-across banners in flymsgFL,
 * both plain ones and custom ones with a downloaded background image.
 *
 * Live streaming screen of the anchor.
 *
 * Room screen for watching a live stream. It turns posted message ids into view updates for the
 * chat list, gift banners, red packets, co-host requests, the room password and the share actions.
 *
 * Also receives info and error callbacks from the KSY streamer.
 */
public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    private static final String TAG = "RTMP_TAG";
    private static final int STATUS_CONNECTING = 0;//连接中
    private static final int STATUS_CONNECTED = 1;//连接成功
    private static final int STATUS_STREAMING = 2;//推流中
    private static final int STATUS_STOP = 3;//停止
    private static final long ANIMATETIME = 100;
    private static final long TIME_DEALY_GIFT_PLUS = 3000;
    /**
     * The values mGiftMode takes: 0 sends from the shop grid rv_gifts and 1 from the bag grid
     * rv_bags. The code compares mGiftMode with the bare literals, so these names and those
     * literals have to stay in step.
     */
    private static final int GIFTMODE_SHOP = 0;
    private static final int GIFTMODE_BAG = 1;
    private static final int KAIBO_FROM_WEBSELECT = 0;
    private static final int KAIBO_SHARE = 1;
    private static final int KAIBO_SHARE_SELECTGAME = 2;
    /**
     * Values of mThisMode. checkGame picks one from the URLs in room info: 0 when a bottom URL
     * exists, 1 for a game URL with no height, 3 for a game URL with a height, and 2 when there is
     * neither.
     */
    public static final int MODE_FULLSCREEN_GAMEROOM_BOTTOM = 0;   // 半屏游戏房--->底部
    public static final int MODE_FULLSCREEN_GAMEROOM_FULL = 1;    // 全屏游戏房
    public static final int MODE_FULLSCREEN_NORMAL = 2;  // 普通直播房
    public static final int MODE_FULLSCREEN_GAMEROOM_FULLBOTTOM = 3;   // 半屏游戏房--->下部
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;
    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;//游戏提示
    @Inject(R.id.iv_disablegame)
    private ImageView iv_disablegame;
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;

    @Inject(R.id.tv_closevv1)
    private TextView tv_closevv1;
    @Inject(R.id.tv_selectedcount)
    private TextView tv_selectedcount;
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.wv_game)
    private WebView wv_game;
    @Inject(R.id.contributionView)
    private RoomContributionView contributionView;
    @Inject(R.id.gamebellowTouchview)
    private RelativeLayout gamebellowTouchview;
    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;
    @Inject(R.id.roomTouchView)
    private View roomTouchView;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;
    /**
     * Must be set before onSetContentView and initViews, which both read it. Values other than 0–2
     * set no layout.
     *
     * Decides which pre-live controls get click listeners: 2 registers all of them including the
     * game pickers, 1 the same set without the game pickers, and any other value registers none.
     */
    // 0: fullscreen push, 1: share, 2: select game
    private int mKaiboMode = 0;   //开播的模式
    /**
     * Starts as a normal room, so a completed game slide leaves the layout alone until the mode is
     * changed.
     *
     * Modes 0, 2 and 3 send horizontal swipes to the main-layer handlers and mode 1 to the game
     * handlers; in mode 3 fullgameTouchView forwards events instead of reading swipes.
     *
     * openEdit treats modes 0 and 3 specially; the default 2 leaves the icon row and bottom game
     * alone.
     */
    //0 底部游戏 1 全屏游戏 2 无游戏 3 半屏游戏
    //1,正在直播，2，停止直播
    private int mThisMode = MODE_FULLSCREEN_NORMAL;   //默认普通房

    /**
     * GL view that plays plist sprite-sheet luxury animations; playLuxuryPic adds one
     * DisplayObject to it and the end callback removes that object again.
     */
    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;
    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView; //fla格式动画配置文件播放View
    /**
     * Camera preview surface. afterOnCreate hands it to the streamer and initViews sets its height
     * to the full screen height.
     */
    @Inject(R.id.glSurfaceView)
    protected GLSurfaceView mGLView;

    private static final int BASEROOM_0 = 1;
    private static final int BASEROOM_1 = 29;
    private static final int PLAYLIVE_0 = 35;
    private static final int BASEROOM_2 = 10;
    private static final int BASEROOM_3 = 12;
    private static final int BASEROOM_31 = 13;
    private static final int BASEROOM_4 = 5;
    private static final int BASEROOM_5 = 28;
    private static final int BASEROOM_13 = 4;
    private static final int BASEROOM_100 = 17;
    private static final int BASEROOM_101 = 16;
    private static final int BASEROOM_200 = 14;
    private static final int BASEROOM_201 = 15;
    private static final int BASEROOM_7 = 18;
    private static final int BASEROOM_8 = 9;
    private static final int BASEROOM_9 = 11;
    private static final int BASEROOM_10 = 19;
    private static final int BASEROOM_11 = 21;
    private static final int BASEROOM_12 = 20;
    private static final int BASEROOM_14 = 22;
    private static final int BASEROOM_16 = 24;
    private static final int BASEROOM_17 = 25;
    private static final int BASEROOM_18 = 30;
    private static final int BASEROOM_30 = 31;
    private static final int BASEROOM_32 = 27;
    private static final int BASEROOM_33 = 32;
    private static final int BASEROOM_34 = 33;
    private static final int BASEROOM_35 = 34;

    private static final int BASEROOM_36 = 36;
    private static final int BASEROOM_37 = 37;
    private static final int BASEROOM_38 = 38;

    /**
     * Null until onGetRoomInfo stores the parsed response. Chat callbacks sleep in 500 ms steps
     * until it is set, both touch layers swallow every event while it is null, and most click
     * paths read it only behind isZhuboIn, which is set in the same step.
     */
    private RoomInfo mRoomInfo;
    /**
     * Room id from the "roomnumber" extra. It names the room for the chat connection, every room
     * HTTP call, the share link, and the admin, kick, red-pack and co-host requests.
     */
    private String mRoomNumber;
    /**
     * Room password returned by startshow. Message 32 hides pwdLL when it is empty, and otherwise
     * shows it and opens the password dialog.
     */
    private String mRoomPwd;
    /**
     * Push URL taken from the user info once room info has arrived. startPublish does nothing
     * while it is empty, so publishing cannot begin before setPushAddress has run.
     */
    private String mPushAddress;
    /**
     * Pull URL of another user's co-host stream, set from message 24 just before startPlay1 reads
     * it.
     */
    private String mPullAddress1;

    /**
     * Pre-live choices read from the intent: title, game id, password and tag. startShow sends
     * only the non-empty ones, the share paths put withtitle into the share text, and the game
     * picker and iv_disablegame rewrite withgameid.
     */
    private String withtitle;
    private String withgameid;
    private String withpwd;
    private String withgame;
    private String withtag;
    /**
     * Intent to be on air. startPublish sets it once a push URL exists and stopPublish clears it.
     * onStop pauses the stream without clearing it, so onResume can restart, and onError reports a
     * push disconnect only while it is true.
     */
    private boolean wantLive = false;

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.tv_money)
    private TextView tv_money;//余额
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.tv_totalpoint)
    private TextView tv_totalpoint;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.iv_vip)
    private ImageView iv_vip;

    @Inject(R.id.iv_close_living)
    private ImageView iv_close_living;

    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.tv_beginlive)
    private TextView tv_beginlive;
    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;
    @Inject(R.id.iv_laba)
    private ImageView iv_laba;
    @Inject(R.id.iv_openchat)
    private ImageView iv_openchat;
    @Inject(R.id.iv_function)
    private ImageView iv_function;
    @Inject(R.id.iv_share)
    private ImageView iv_share;
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;
    @Inject(R.id.iv_sina)
    private ImageView iv_sina;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_close_beforelive)
    private ImageView iv_close_beforelive;
    @Inject(R.id.beforeliveRL)
    private RelativeLayout beforeliveRL;
    @Inject(R.id.iv_beforelive)
    private ImageView iv_beforelive;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;//发送礼物

    @Inject(R.id.iv_play)
    private ImageView iv_play;
    @Inject(R.id.iv_touch)
    private ImageView iv_touch;

    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;//消息列表
    @Inject(R.id.countLL)
    private LinearLayout countLL;
    /**
     * Combo button shown in place of tv_sendgif while GiftPlusTimeTask counts down after a send;
     * tapping it resends the same gift with a larger running count.
     */
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    /**
     * Row of page dots. initGiftList adds one per eight gift cells and setGiftPage lights the
     * current one.
     */
    @Inject(R.id.giftinde)
    private LinearLayout giftinde;//礼物列表指示器
    /**
     * Holds the three gift banners. When the gift panel or bottom game opens, this frame moves up
     * by only half the panel height, unlike iconLL and msgRL, which move by the full height.
     */
    @Inject(R.id.giftshowingRL)
    private RelativeLayout giftshowingRL;
    /**
     * Views for the banner slots mShowingGift1, mShowingGift2 and mShowingGift3; reGetGift
     * releases the views of free slots and onDestroy releases all three.
     */
    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;//显示礼物1
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;//显示礼物2
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;//显示礼物3
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;//默认观众列表
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;//房间礼物列表
    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;
    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;//背包礼物列表
    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.numberLL)
    private LinearLayout numberLL;
    /**
     * Host for both kinds of fly banners. initViews gives it negative left and right margins of
     * one screen width, so a child translated by plus or minus that width is still inside the
     * frame while it slides in or out. The gift-panel and game listeners shrink its height and
     * lift it so banners stay above those panels.
     */
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    /**
     * Holds wv_game. A bottom game rests at translationY mBottomGameHeight and slides to 0; a full
     * game rests at translationX equal to the room width and slides to 0.
     */
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    /**
     * Its layout listener treats a growing bottom edge as the soft keyboard going away and closes
     * the editor to match.
     */
    @Inject(R.id.layoutchange)
    private LinearLayout layoutchange;

    /**
     * Camera and push engine, built and configured in afterOnCreate before any other use and
     * released in onDestroy. Every camera, torch, mirror, filter and stream call goes through it.
     */
    private KSYStreamer mPublisher;
    /**
     * Player for a co-host stream; it is non-null only between startPlay1 and stopPlay1.
     */
    private IjkVideoView vv_live1;
    /**
     * First filter in the streamer's filter manager after setFilter. toggleBeauty replaces it each
     * time beauty is turned back on, and the beauty sliders write their ratios into it.
     */
    private ImgFilterBase mImgFilter;

    /**
     * Gift and bag panel. It rests below the screen at translationY equal to its height and slides
     * to 0 when shown; message 14 puts it there and makes it visible one second after the first
     * gift cell is bound.
     */
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;//礼物背包列表
    @Inject(R.id.editLL)
    private LinearLayout editLL;
    /**
     * Bottom icon row. It moves up with either panel, slides sideways with the other room
     * controls, and is hidden while the editor is open in modes 0 and 3.
     */
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    /**
     * Room red packets, added by message 19; opening one calls takePacket with its uuid.
     */
    @Inject(R.id.redpackFL)
    private RedPackFramLayout redpackFL;
    /**
     * Server-wide red packets that belong to this room, added by message 20.
     */
    @Inject(R.id.serviceredpackFL)
    private ServiceRedPackFramLayout serviceredpackFL;
    /**
     * Heart animation; a tap on roomTouchView and each like from the chat service add one heart.
     */
    @Inject(R.id.heartPL)
    private PeriscopeLayout heartPL;
    /**
     * Shows the description of the gift or bag item last tapped in setSelected.
     */
    @Inject(R.id.tv_giftdes)
    private AutofitTextView tv_giftdes;
    @Inject(R.id.tv_roomnumber)
    private TextView tv_roomnumber;
    @Inject(R.id.zhuboinfoLL)
    private LinearLayout zhuboinfoLL;
    @Inject(R.id.pwdLL)
    private LinearLayout pwdLL;
    @Inject(R.id.tv_pwd)
    private TextView tv_pwd;
    /**
     * Unread private-message badge; message 30 shows the count or hides the badge at 0.
     */
    @Inject(R.id.tv_unread)
    private TextView tv_unread;

    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;
    /**
     * Location toggle on the pre-live screen: tapping tv_place enables location and shows
     * locationCity, tapping iv_disablelocation disables it, and startShow sends the city only
     * while enableLocation is true.
     */
    @Inject(R.id.iv_disablelocation)
    private ImageView iv_disablelocation;
    @Inject(R.id.tv_place)
    private TextView tv_place;

    /**
     * Shop gifts in display order, padded with null cells to a multiple of eight and reordered by
     * initGiftList; every loop that reads it skips the nulls.
     */
    private ArrayList<GiftListResponse.Gift> mAllGifts;//所有礼物
    /**
     * One indicator view per gift page, indexed by page number.
     */
    private View[] mGiftPageIndes;
    /**
     * Bag items from the backpack request. Each successful response clears and refills it, and
     * notifyCount lowers counts after a send.
     */
    private ArrayList<BagListResponse.BagItem> mBags;//背包礼物

    /**
     * Icon of the selected gift cell and the pair of looping scale animators run on it;
     * GiftAdapter cancels the old ones before starting new ones.
     */
    private ImageView mSelectdGiftIV;
    private ObjectAnimator mmSelectedGiftAnimatorX;
    private ObjectAnimator mmSelectedGiftAnimatorY;
    private AnimatorSet mSelectedGiftAnimator;
    /**
     * Dialogs and pop-ups are built on first use and kept for reuse. Some take their content only
     * when built, while others are given fresh content on every show.
     */
    private TipDialog mForceCloseDialog;
    private TipDialog mNetLostTip;
    private TipDialog mCutOffTip;
    private TipDialog mOnKickOutTip;
    private ShouHuDialog mShouHuDialog;
    private FHBDialog mFHBDialog;
    private TipDialog mMissTip;
    private UserInfoDialog mUserInfoDialog;
    private ChatDialog mChatDialog;
    private FinishLiveDialog mExitConfirm;
    private BanAndKickListDialog mBlockListDialog;
    private RoomPwdShareDialog mRoomPwdShareDialog;
    private AdminListDialog mAdminListDialog;
    private ConversationDialog mConversationDialog;
    private GameSelectDialog mGameSelectDialog;
    private RoomGameListDialog mRoomGameListDialog;
    private RoomGameMorePop mRoomGameMorePop;
    private SendGiftNumPop mNumPop;
    private AnchorFunctionDialog mAnchorFunctionDialog;
    private AnchorMoreDialog mAnchorMoreDialog;
    private RoomPushMoreDialog mRoomPullMoreDialog;
    private BeautyOptionDialog mBeautyOpDialog;
    private ShareOptionDialog mShareDialog;
    private GuanliDialog mGuanliDialog;
    private ConfirmDialog mLianMaiConfirm;
    private DaShangTip mDaShangTip;
    private ReceivePlayConfirmDialog mReceivePlayConfirmDidlaog;
    /**
     * Anchor detail fetched by getRoomerInfo and shown in the contribution view by message 33.
     */
    private UserDetailResponse mRoomerDetail;//主播的等级等信息
    /**
     * Starts true because afterOnCreate installs the beauty filter.
     */
    private boolean mIsBeautyOn = true;
    /**
     * Torch state as last set by toggleLight.
     */
    private boolean lighton = false;
    /**
     * Plain int mode, kept separate from mThisMode above.
     */
    // 3 means the stream is off
    private int mode = 3;
    /**
     * True while a co-host stream plays in vvFL1; message 25 and onDestroy stop playback only when
     * it is set.
     */
    protected boolean is1Watching = false;
    /**
     * Front-camera mirroring for the pushed stream, off at start and flipped from the function
     * dialog.
     */
    private boolean mMirrorPush = false;
    /**
     * Chat list data shared with mMsgAdapter and changed on the main thread through runOnUiThread.
     * Each adder removes the head when the size is over 30 before appending, so the list holds at
     * most 31 entries.
     */
    private ArrayList<MessageItem> mMsgs;

    /**
     * Viewer strip data: type 1 items from getuserlist pages and type 0 items from welcome
     * messages, matched by user id in findUserItem.
     */
    private ArrayList<UserItem> mUsers;

    /**
     * Custom banners on screen, each with its requested vertical position, so the flymsgFL layout
     * listener can place them again when the frame's height changes.
     */
    private ArrayList<KVCostumFlyItem> mFlyKvs;

    private MessageAdapter mMsgAdapter;//消息列表
    private GiftAdapter mGiftAdapter;
    private BagAdapter mBagAdapter;
    private ViewerListAdapter mViewersAdapter;//默认用户列表

    /**
     * Snaps rv_gifts to whole pages and reports the page index to setGiftPage.
     */
    private PagingScrollHelper mGiftPagingHelper;
    /**
     * Incoming gift messages, guarded by OperateSggLock. onGetGift appends and notifies;
     * operateSgg reads the head and removes it only after processing, so a non-empty queue means
     * work is still pending.
     */
    private ArrayList<SGGInfo> mSGGQueue;
    /**
     * Gifts shown in banners gift1, gift2 and gift3; null marks a free slot. Message 18 frees a
     * slot once its item's time is at least 3000 ms old.
     */
    private MessageItem mShowingGift1;
    private MessageItem mShowingGift2;
    private MessageItem mShowingGift3;
    /**
     * Ids of queued luxury animations. The head is the one playing; whoever adds to an empty queue
     * starts it, and the end callback removes the head and prepares the next.
     */
    private ArrayList<String> mLuxPicQueue; //豪华礼物动画
    /**
     * Temp-file paths being downloaded. A caller that finds its path here sleeps 500 ms and starts
     * over instead of downloading the same file a second time.
     */
    private ArrayList<String> mLoadingLux;
    /**
     * User ids of room admins. getAdminList fills it, onAddAdmin and onDelAdmin keep it current,
     * and showGuanliDialog reads it to mark a user as admin.
     */
    private ArrayList<String> mAdminList;
    /**
     * Play requests waiting while the receive dialog is open; each answer in onCallReceivePlay
     * shows the next one.
     */
    private ArrayList<WanApplyInfo> mWanApplays;
    /**
     * Weak reference to the pre-live background; onDestroy recycles it in modes 1 and 2 if it has
     * not been collected yet.
     */
    private WeakReference<Bitmap> mBeforeLiveBM;
    /**
     * Gift worker, started on the first gift message; its loop runs until isDestroy is set.
     */
    private Thread mOperateSggThread;
    /**
     * Set when room info has arrived in modes 1 and 2, so a later onResume knows it may start
     * publishing; beginLive clears it before asking again.
     */
    private boolean isGetRoomInfo = false;
    /**
     * Decoded custom-banner backgrounds keyed by file name, shared by every banner that uses the
     * same image.
     */
    private HashMap<String, Bitmap> mFlyMsgBgBmps;
    /**
     * Number of banners on screen per background. When a banner's animation ends and the count
     * drops to zero, the bitmap is removed from the cache and recycled.
     */
    private HashMap<String, Integer> mFlyMsgBgUse;
    private AMapLocationClient mLocationClient;
    /**
     * Fan count and total points when the screen opened, passed to the finish screen on exit; a
     * value that fails to parse is taken as 0.
     */
    private int oldPoint = 0;
    private int oldFans = 0;
    /**
     * City name from the intent, then from the first successful location fix.
     */
    private String locationCity;
    /**
     * User id that sendGift targets; most paths set it to the anchor, and onCallToSendGift sets it
     * to the event's user.
     */
    private String mGiftUserId;

    /**
     * Touch-down position, kept so that later move events can be measured against it.
     *
     * Recorded on ACTION_DOWN; on ACTION_UP a drag under 10 px on both axes counts as a tap.
     */
    private float downX;
    private float downY;
    /**
     * Bottom game height in pixels: screen width times bottom_url_height, e.g. 1080 × 0.4 = 432.
     */
    private int mBottomGameHeight;//底部游戏界面的高度
    /**
     * Height of the strip at the bottom of a full game where fullgameTouchView hands touches only
     * to the game: screen width times touch_height, or 0 when room info gives none.
     */
    private int mFullGameTouchHeight;//全屏游戏的非触摸区域
    /**
     * Beauty slider values. Grind and white are sent as value / 100 and ruddy as value / 50 − 1,
     * so the slider values 0, 50 and 100 give ruddy ratios −1, 0 and 1.
     */
    private float nowGrind;
    private float nowRed;
    private float nowWhite;

    /**
     * Used in modes 1 and 2 to start publishing on the right resume. shareKaibo clears it before
     * opening the share app; the next onResume sets it and publishes if room info is in, and if
     * room info comes later, onGetRoomInfoSuccess publishes because the flag is already set.
     */
    private boolean isOnShareResum = false;
    /**
     * Pre-live share choice; the select methods keep at most one of these true, and checkShare
     * shares to the first one set.
     */
    private boolean isQQShare = false;
    private boolean isQQZone = false;
    private boolean isWeiXinShare = false;
    private boolean isWeiXinCircleShare = false;
    private boolean isSinaShare = false;

    // Starts the live broadcast once the share before going live has finished, whatever its outcome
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
     * Location callback that holds the activity weakly and forwards each fix to
     * onPlayLiveLocation.
     */
    private MyLocationListener mAMapLocationListener = new MyLocationListener(this);
    /**
     * Accumulated drag offset of the co-host window vvFL1, clamped on release to 0..maxVVFL1TransX
     * and 0..maxVVFL1TransY.
     */
    private int vvFL1transX = 0;
    private int vvFL1transY = 0;
    /**
     * Largest offsets that keep vvFL1 inside roomTouchView, recomputed on every touch from the two
     * views' sizes.
     */
    private int maxVVFL1TransX = 0;
    private int maxVVFL1TransY = 0;
    /**
     * Page whose dot is lit; −1 before the first setGiftPage call.
     */
    private int lastGiftPage = -1;
    private boolean msgListIdle = true;//消息列表是否空闲,如果不是,则不主动滚动到底部
    /**
     * Paging starts at 1, not 0.
     *
     * Recomputed from the loaded count when paging, e.g. 23 users with pageSize 10 gives 23 / 10 +
     * 1 = 3.
     */
    private int pageNo = 1;
    /**
     * Viewers per page in getuserlist requests; addToSortUser also refuses to insert past this
     * index.
     */
    private int pageSize = 10;
    /**
     * False while the anchor is muted. A blocklevel other than "0" or "1" starts muted, switchChat
     * flips it, and sendText checks it before sending.
     */
    private boolean canSendMsg = true;//可以发言
    /**
     * Set when room info arrives; until then the avatar, gift, chat, share and most other room
     * clicks do nothing.
     */
    private boolean isZhuboIn = false; //主播是否进入
    /**
     * Game panel state. A finished show animation sets this and isFullGameShow true together, a
     * finished hide sets both false, and a cancelled animation leaves them at the state opposite
     * its target.
     */
    private boolean isBottomGameShow = false;//true 表示的是普通小游戏，false表示的是普通礼物
    private boolean isFullGameShow = false;
    /**
     * True while a game show or hide animation runs; the four game show and hide methods return
     * early while it is set.
     */
    private boolean isGameAnimating = false;
    private boolean needShowGiftListWhenEnd = false;//半屏游戏显示中点击礼物时，需要在游戏关闭后显示礼物列表

    // When the game panel has slid in, shrinks the fly-message area above the bottom game
    private Animator.AnimatorListener mGameShowListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGameAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGameAnimating = false;
            isBottomGameShow = true;
            isFullGameShow = true;
            if (mThisMode == MODE_FULLSCREEN_GAMEROOM_BOTTOM) {
                iv_room_gift.setVisibility(View.VISIBLE);
                iv_bottomgame.setVisibility(View.GONE);
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                // Example: a 1600 px frame with a 432 px game becomes 1168 px tall and is lifted
                // 432 px, so banners end above the game panel.
                flylp.height = flymsgFL.getHeight() - mBottomGameHeight;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-mBottomGameHeight);
            } else if (mThisMode == MODE_FULLSCREEN_GAMEROOM_FULLBOTTOM) {
                iv_room_gift.setVisibility(View.VISIBLE);
                iv_bottomgame.setVisibility(View.GONE);
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                // In mode 3 the web view is made visible again here because the hide listener set
                // it invisible.
                wv_game.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = flymsgFL.getHeight() - mBottomGameHeight;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-mBottomGameHeight);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isGameAnimating = false;
            isBottomGameShow = false;
            isFullGameShow = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGameAnimating = true;
        }
    };

    /**
     * Static, with a weak reference, so the location client's callback does not keep a finished
     * activity reachable.
     */
    private static class MyLocationListener implements AMapLocationListener {
        private WeakReference<PlayLiveActivity> mActivity;

        public MyLocationListener(PlayLiveActivity activity) {
            mActivity = new WeakReference<PlayLiveActivity>(activity);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            PlayLiveActivity playLiveActivity = mActivity.get();
            if (playLiveActivity != null) {
                playLiveActivity.onPlayLiveLocation(aMapLocation);
            }
        }
    }
    private final int MAXMSGCOUNT = 30;

    /**
     * One touch sample: position and the time in milliseconds from DateUtil.
     */
    private class Touch implements Serializable {
        public float x;
        public float y;
        public long time;

        public Touch(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    /**
     * Countdown for the combo button: three seconds in 100 ms ticks, restarted after each send and
     * cancelled when another gift is selected. onStart shows 30, which is 3000 / 100, and each
     * tick shows its value divided by 100.
     */
    private class GiftPlusTimeTask extends CountDownTimer {

        public GiftPlusTimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            giftplusLL.setVisibility(View.VISIBLE);
            tv_sendgif.setVisibility(View.INVISIBLE);
            tv_giftplus.setText(String.valueOf(30));
        }

        @Override
        public void onTick(long timer) {
            tv_giftplus.setText(String.valueOf(timer / 100));
        }

        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handler that calls onHandleMessage only while the activity is still reachable through its
     * weak reference.
     */
    private static class MyHandler extends Handler {

        private WeakReference<PlayLiveActivity> mActivityReference; //弱引用，避免持有已退出的页面

        MyHandler(PlayLiveActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlayLiveActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    /**
     * When the bottom game has slid away in modes 0 and 3, returns the fly-message frame to full
     * height at its resting place and opens the gift panel if a gift tap asked for it while the
     * game was up. Mode 3 also hides the web view.
     */
    private Animator.AnimatorListener mGameHideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGameAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGameAnimating = false;
            isBottomGameShow = false;
            isFullGameShow = false;
            if (mThisMode == 0) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0.0F);
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
            } else if (mThisMode == 3) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0.0F);
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
                wv_game.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isGameAnimating = false;
            isBottomGameShow = true;
            isFullGameShow = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGameAnimating = true;
        }
    };

    /**
     * Samples of the current gesture. The completion methods compare only the first and last,
     * except for the step-by-step direction check.
     *
     * Samples of the current drag, first to last. The completion methods compare the first and
     * last samples and need at least two of them.
     */
    private ArrayList<Touch> mTouches = new ArrayList<>();
    private float mViewsTransX = 0;
    private float mWebGameTransX = 0;
    /**
     * Gesture direction chosen by lockXY; at most one is true, and all are cleared on ACTION_DOWN.
     */
    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    /**
     * Set once lockXY has chosen a direction, so that direction holds for the rest of the gesture;
     * cleared on ACTION_DOWN.
     */
    private boolean lockXY = false;
    /**
     * Distances that complete a vertical or horizontal swipe regardless of speed. afterOnCreate
     * replaces them with height / 14 and width / 8, e.g. 137 and 135 on a 1080 × 1920 screen.
     */
    private float MOVE_OFF_Y = 100;
    private float MOVE_OFF_X = 150;
    private boolean isNowShowBottomGame = false;//标记是人为点起来的才显示的小游戏。
    /**
     * Which panel a vertical drag moves: showGiftList sets this and clears isNowShowBottomGame,
     * and showBottomGame does the reverse.
     */
    private boolean isNowShowGiftList = false;
    /**
     * True while a receive-play dialog is open; further requests wait in mWanApplays.
     */
    private boolean isReceiveDilaogHanding = false;
    /**
     * Gift count chosen in the number pop-up, 1 by default.
     */
    private int selectedCount = 1;
    /**
     * Running combo count sent as attach: a normal send resets it to selectedCount and each combo
     * tap adds selectedCount, e.g. 5, then 10, then 15.
     */
    private int mCurrentAttach = selectedCount;
    /**
     * Single countdown instance reused for every send.
     */
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(3000L, 100L);
    /**
     * Gift panel state. isGiftListShow changes only when a panel animation ends or is cancelled,
     * and isGiftListAnimating blocks new show or hide animations in the meantime.
     */
    private boolean isGiftListShow = false;
    private boolean isGiftListAnimating = false;
    //0表示普通礼物送礼，1表示bag礼物送礼
    private int mGiftMode = 0;//0 点击礼物
    private boolean isNeedShowBottomGameWhenEnd = false;//标记当礼物列表隐藏后是否要显示底部小游戏

    /**
     * When the gift panel has slid up, swaps the gift and game icons in modes 0 and 3, and in each
     * of the four modes shrinks flymsgFL by the panel height and lifts it by the same amount.
     */
    private Animator.AnimatorListener mGiftListShowListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGiftListAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = true;
            if (mThisMode == 0) {
                iv_room_gift.setVisibility(View.GONE);
                iv_bottomgame.setVisibility(View.VISIBLE);
            } else if (mThisMode == 3) {
                iv_room_gift.setVisibility(View.GONE);
                iv_bottomgame.setVisibility(View.VISIBLE);
            }
            if (mThisMode == 2 || mThisMode == 0 || mThisMode == 1 || mThisMode == 3) {
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                // shrink the message area so it sits above the gift list
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = flymsgFL.getHeight() - giftRL.getHeight();
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-giftRL.getHeight());
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGiftListAnimating = true;
        }
    };

    /**
     * When the panel has slid down, opens the bottom game if a game tap asked for it in modes 0 or
     * 3, and returns flymsgFL to full height at its resting place.
     */
    private Animator.AnimatorListener mGiftListHideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGiftListAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = false;
            if (mThisMode == 0) {
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            } else if (mThisMode == 3 && isNeedShowBottomGameWhenEnd) {
                isNeedShowBottomGameWhenEnd = false;
                showBottomGame();
            }
            if (mThisMode == 2 || mThisMode == 0 || mThisMode == 1 || mThisMode == 3) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0.0F);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGiftListAnimating = true;
        }
    };

    /**
     * Share callback for the in-room share dialog; only a successful share reports a share count.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    /**
     * Monitor for mSGGQueue: onGetGift notifies after appending, the worker waits on it while the
     * queue is empty, and onDestroy notifies all so a waiting worker wakes.
     */
    private Object OperateSggLock = new Object();
    /**
     * Gifts that arrived while all three banner slots were busy, grouped by sender, receiver and
     * gift; each freed slot replays the oldest group.
     */
    private ArrayList<GiftPoolItem> mGiftPool = new ArrayList<>();
    /**
     * Set when sortToShowGift starts and cleared when a banner update or insert has been applied
     * on the main thread, or by reGetGift before each replay.
     */
    private boolean isSortingGift; // 礼物排序标志
    /**
     * True while the chat editor is open; a tap on the room or on an avatar then closes the editor
     * instead of doing its usual action.
     */
    private boolean isOpenEdit = false;
    /**
     * Viewer count as text, from the chat service or the user-list response; message 10 shows it
     * and the exit dialog passes it to the finish screen.
     */
    private String mViewerCount = "0";//观众数量
    /**
     * Keeps startShow to one request per screen, since onInfo calls it on every successful stream
     * open.
     */
    private boolean hasStart = false;
    /**
     * Whether startShow sends the city; starts from the intent extra, default true.
     */
    private boolean enableLocation = true;
    /**
     * Gift sound switch: prepareNewLux and prepareLuxuryPic play mp3 files only while it is true,
     * and prepareLuxuryPic also skips the mp3 download when it is false.
     */
    private boolean giftMusicOn = true;
    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity;
     * onDestroy removes all of its pending messages.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Callback for share(); as with mShareListener, only success reports a share count.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
    /**
     * Set on the first bind of a real gift cell, which posts message 14 one second later to park
     * giftRL below the screen. showGiftList and hideGiftList do nothing until then.
     */
    private boolean isGiftInit = false;

    public void autoFocus() {

    }

    /**
     * Living means mode is not 3: onInfo sets 1 when the stream opens and pausePublish sets 3.
     */
    protected boolean isLiving() {
        return mode != 3;
    }

    protected boolean isFaceCamera() {
        return mPublisher.isFrontCamera();
    }

    /**
     * Flips the stored torch flag and tells the streamer to match it.
     */
    protected void toggleLight() {
        lighton = !lighton;
        if (lighton) {
            turnLightOn();
        } else {
            turnLightOff();
        }
    }

    protected void toggleCamera() {
        mPublisher.switchCamera();
    }

    protected void turnLightOn() {
        mPublisher.toggleTorch(true);
    }

    protected void turnLightOff() {
        mPublisher.toggleTorch(false);
    }

    /**
     * Turning beauty on installs filter type 23 again, takes its first filter and reapplies the
     * stored slider values, e.g. grind 80 → 0.8, white 90 → 0.9, red 75 → 0.5. Turning it off
     * removes the filter.
     */
    protected void toggleBeauty() {
        mIsBeautyOn = !mIsBeautyOn;
        if (mIsBeautyOn) {
            mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), 23);
            mImgFilter = (ImgFilterBase) mPublisher.getImgTexFilterMgt().getFilter().get(0);
            if (mImgFilter.isGrindRatioSupported()) {
                mImgFilter.setGrindRatio(nowGrind / 100.0F);
            }
            if (mImgFilter.isWhitenRatioSupported()) {
                mImgFilter.setWhitenRatio(nowWhite / 100.0F);
            }
            if (mImgFilter.isRuddyRatioSupported()) {
                mImgFilter.setRuddyRatio(nowRed / 50.0F - 1.0F);
            }
        } else {
            mPublisher.getImgTexFilterMgt().setFilter((ImgFilterBase) null);
        }

    }

    protected boolean isBeautyOn() {
        return mIsBeautyOn;
    }

    protected boolean isLightOn() {
        return lighton;
    }

    /**
     * Stores the push URL and hands it to the streamer; it must run before startPublish, which
     * returns while the URL is empty.
     */
    public void setPushAddress(String pushAddress) {
        this.mPushAddress = pushAddress;
        mPublisher.setUrl(mPushAddress);
    }

    /**
     * Marks the broadcast as wanted even if it is already running, and opens the stream only when
     * not living; living becomes true only when onInfo later reports a successful open.
     */
    protected void startPublish() {
        if (TextUtils.isEmpty(mPushAddress)) {
            return;
        }
        wantLive = true;
        if (!isLiving()) {
            mPublisher.startStream();
        }
    }

    /**
     * Always pauses the streamer and clears wantLive; the stream itself is stopped only if it was
     * living.
     */
    protected void stopPublish() {
        wantLive = false;
        mPublisher.onPause();
        if (isLiving()) {
            pausePublish();
        }
    }

    /**
     * Stops the outgoing stream, calls pausePlay, and marks the state as not living so the next
     * startPublish opens the stream again.
     */
    protected void pausePublish() {
        mPublisher.stopStream();
        pausePlay();
        mode = 3;
    }

    // Parses the plist sprite sheet and plays its frames on the FPS view
    private synchronized void playLuxuryPic(final String plist, final int repeat) {
        // Fallback frame size used only if the plist holds no subimages; otherwise every subimage
        // overwrites these, so the last one's size wins.
        float frameWidth = 100.0F;
        float frameHeight = 100.0F;
        float maxHeight = 0.0F;
        ArrayList<FrameInfo> frameInfos = new ArrayList();
        // Png paths inside the plist are resolved against the plist's own directory.
        File parent = (new File(plist)).getParentFile();
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(plist);
        } catch (IOException openException) {
            mLuxPicQueue.remove(0);
            return;
        }

        try {
            PListDict dict = (PListDict) PListParser.parse(inputStream);
            PListArray images = dict.getPListArray("images");
            int size = images.size();
            for (int i = 0; i < size; ++i) {
                // Each image entry names one png and its subimages; every subimage becomes one
                // frame that points at that png.
                PListDict image = images.getPListDict(i);
                String pngpath = parent.getAbsolutePath() + "/" + image.getString("path");
                PListArray subimages = image.getPListArray("subimages");
                int size1 = subimages.size();

                for (int j = 0; j < size1; ++j) {
                    PListDict pnginfo = subimages.getPListDict(j);
                    String frame = pnginfo.getString("textureRect");
                    String sourceColorRect = pnginfo.getString("spriteOffset");
                    String sourceSize = pnginfo.getString("spriteSourceSize");
                    // Sizes and rects arrive as brace strings; removing the braces and splitting
                    // on commas turns "{{2,4},{120,80}}" into x 2, y 4, width 120, height 80.
                    sourceSize = sourceSize.replace("{", "").replace("}", "");
                    String[] sourceSizes = sourceSize.split(",");
                    frameWidth = Float.valueOf(sourceSizes[0]).floatValue();
                    frameHeight = Float.valueOf(sourceSizes[1]).floatValue();
                    FrameInfo frameInfo = new FrameInfo();
                    frame = frame.replace("{", "").replace("}", "");

                    String[] framea = frame.split(",");
                    frameInfo.x = Float.valueOf(framea[0]).floatValue();
                    frameInfo.y = Float.valueOf(framea[1]).floatValue();
                    sourceColorRect = sourceColorRect.replace("{", "").replace("}", "");
                    String[] sourceColorRects = sourceColorRect.split(",");
                    frameInfo.rotated = pnginfo.getBool("textureRotated");
                    // A rotated frame lies sideways in the texture, so width and height swap: the
                    // same rect gives width 80 and height 120.
                    if (frameInfo.rotated) {
                        frameInfo.width = Float.valueOf(framea[3]).floatValue();
                        frameInfo.height = Float.valueOf(framea[2]).floatValue();
                    } else {
                        frameInfo.width = Float.valueOf(framea[2]).floatValue();
                        frameInfo.height = Float.valueOf(framea[3]).floatValue();
                    }
                    frameInfo.name = pnginfo.getString("name");
                    frameInfo.offx = Float.valueOf(sourceColorRects[0]).floatValue();
                    // Turns the sprite offset into a distance from the bottom: source height 200,
                    // frame height 80 and offset 10 give 200 − 80 − 10 = 110.
                    frameInfo.offy = frameHeight - frameInfo.height - Float.valueOf(sourceColorRects[1]).floatValue();
                    frameInfo.transx = 0;
                    frameInfo.png = pngpath;
                    frameInfos.add(frameInfo);
                    // maxHeight ends as the largest source height minus offset over all frames and
                    // is passed to the drawer.
                    float temph = frameHeight - Float.valueOf(sourceColorRects[1]).floatValue();
                    if (temph > maxHeight) {
                        maxHeight = temph;
                    }
                }
            }
            // Frames are put in the order FrameInfo defines for itself before playback.
            Collections.sort(frameInfos);
        } catch (PListException parseException) {
            mLuxPicQueue.remove(0);
            return;
        } finally {
            // A close failure also drops the queue head and returns without playing, even though
            // parsing succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    mLuxPicQueue.remove(0);
                    return;
                }
            }

        }

        final DisplayObject displayObject = new DisplayObject();
        final float finalMaxHeight = maxHeight;
        // When the sprite sequence ends the object is taken off the view, and a new thread removes
        // the queue head and prepares the next id if there is one, so the next animation starts
        // only after this one ends.
        SpriteSheetDrawer spriteSheetDrawer = (new SpriteSheetDrawer(finalMaxHeight, frameWidth, frameHeight, frameInfos)).spriteAnimationEndCallBack(new AnimCallBack() {
            public void call() {
                mFPSTextureView.removeChild(displayObject);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLuxPicQueue.remove(0);
                        if (mLuxPicQueue.size() >= 1) {
                            String id = mLuxPicQueue.get(0);
                            prepareNewLux(id);
                        }
                    }
                }).start();

            }
        }).spriteLoopNum(repeat).spriteLoop(false);
        displayObject.with(spriteSheetDrawer).tween().end();
        mFPSTextureView.addChild(displayObject);
    }

    /**
     * Flash-format counterpart of playLuxuryPic: plays the .flajson sprite sheet at the given
     * scale on mFlashTextureView and advances mLuxPicQueue the same way when it ends.
     */
    private void playFlashPic(String plist, final int repeat, final float scale) {
        final lib.flashsupport.DisplayObject displayObject = new lib.flashsupport.DisplayObject();
        lib.flashsupport.drawer.SpriteSheetDrawer spriteSheetDrawer = (new lib.flashsupport.drawer.SpriteSheetDrawer(new SpriteSheet(plist), scale)).spriteAnimationEndCallBack(new lib.flashsupport.callback.AnimCallBack() {
            public void call() {
                mFlashTextureView.removeChild(displayObject);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLuxPicQueue.remove(0);
                        if (mLuxPicQueue.size() >= 1) {
                            String id = mLuxPicQueue.get(0);
                            prepareNewLux(id);
                        }
                    }
                }).start();

            }
        }).spriteLoopNum(repeat).spriteLoop(false);
        displayObject.with(spriteSheetDrawer).tween().end();
        mFlashTextureView.addChild(displayObject);
    }

    /**
     * Copies the keys into an array and sorts them ascending by the number in their names,
     * swapping whenever an earlier key's number is larger: "10.png", "2.png", "1.png" become
     * "1.png", "2.png", "10.png". A name that is not a number with an optional ".png" throws
     * NumberFormatException.
     */
    private String[] sortKey(Set<String> keys) {
        String[] keyarray = new String[keys.size()];
        int i = 0;
        for (String key : keys) {
            keyarray[i] = key;
            i++;
        }

        for (int m = 0; m < keyarray.length; m++) {
            for (int n = m + 1; n < keyarray.length; n++) {
                if (needChange(keyarray[m], keyarray[n])) {
                    String temp = keyarray[m];
                    keyarray[m] = keyarray[n];
                    keyarray[n] = temp;
                }
            }
        }
        return keyarray;
    }

    /**
     * True when the first name's number is greater than the second's once ".png" is removed.
     */
    private boolean needChange(String first, String second) {
        String firstName = first.replace(".png", "");
        String secondName = second.replace(".png", "");
        int firstNumber = Integer.valueOf(firstName);
        int secondNumber = Integer.valueOf(secondName);
        return firstNumber > secondNumber;
    }

    public void setPullAddress1(String pullAddress1) {
        mPullAddress1 = pullAddress1;
    }

    /**
     * Replaces any current co-host player, adds a new surface-rendered player to vvFL1 at index 0
     * so it sits behind the frame's other children, shows the frame and starts the URL set by
     * setPullAddress1. The surface is set on top in z order so its video draws above the window,
     * including the GL camera preview.
     */
    protected void startPlay1() {
        stopPlay1();
        vv_live1 = new IjkVideoView(this);
        vv_live1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vvFL1.addView(vv_live1, 0, lp);
        vvFL1.setVisibility(View.VISIBLE);
        vv_live1.setVideoPath(mPullAddress1);
        vv_live1.start();

        ((SurfaceRenderView) (vv_live1.getRenderView())).setZOrderOnTop(true);
        ((SurfaceRenderView) (vv_live1.getRenderView())).setZOrderMediaOverlay(true);

        is1Watching = true;
    }

    /**
     * Stops and removes the player if there is one and hides vvFL1; is1Watching is cleared in
     * every case.
     */
    protected void stopPlay1() {
        if (vv_live1 != null) {

            vv_live1.stopPlayback();
            vvFL1.removeView(vv_live1);
            vv_live1 = null;
            vvFL1.setVisibility(View.GONE);
        }
        is1Watching = false;
    }

    /**
     * Window features must be requested before the content view is set, which is why this runs in
     * the before-content hook; the keep-screen-on flag stops the display sleeping during a
     * broadcast.
     */
    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // 屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSetContentView() {
        if (mKaiboMode == 2) {
            setContentView(R.layout.activity_fullscreenpush_selectgame);
        } else if (mKaiboMode == 0) {
            setContentView(R.layout.activity_fullscreenpush);
        } else if (mKaiboMode == 1) {
            setContentView(R.layout.activity_fullscreenpush_share);
        }
    }

    /**
     * Prepares views before any data exists: iv_shouhu is sized 0 × 0 so it takes no space, modes
     * 1 and 2 load the pre-live background, the editor starts closed and the unread badge hidden.
     */
    @Override
    protected void initViews() {
        iv_shouhu.getLayoutParams().width = 0;
        iv_shouhu.getLayoutParams().height = 0;
        if (mKaiboMode == 1 || mKaiboMode == 2) {
            mBeforeLiveBM = new WeakReference<Bitmap>(BitmapUtil.resToBitmap(getResources(), R.drawable.playlive_bg));
            iv_beforelive.setImageBitmap(mBeforeLiveBM.get());
        }

        closeEdit();
        toggleUnread(false);
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
        // The hint lists the fly-message and announcement prices in the configured currency name.
        et_msg.setHint("弹幕" + App.getApp().getConfigInfoFromPrefrence().getFLYMSG_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "，喇叭" + App.getApp().getConfigInfoFromPrefrence().getANNOUNCE_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

        ((RelativeLayout.LayoutParams) flymsgFL.getLayoutParams()).rightMargin = -DisplayUtil.getDisplayMetrics(PlayLiveActivity.this).widthPixels;
        ((RelativeLayout.LayoutParams) flymsgFL.getLayoutParams()).leftMargin = -DisplayUtil.getDisplayMetrics(PlayLiveActivity.this).widthPixels;

        // The preview surface spans the full screen height.
        mGLView.getLayoutParams().height = DisplayUtil.getScreenHeight(this);
    }

    @Override
    protected void onSetListener() {
        if (mKaiboMode == 2) {
            tv_beginlive.setOnClickListener(this);
            iv_close_beforelive.setOnClickListener(this);
            iv_disablelocation.setOnClickListener(this);
            tv_place.setOnClickListener(this);
            iv_disablegame.setOnClickListener(this);
            tv_game.setOnClickListener(this);
            iv_sina.setOnClickListener(this);
            iv_qq.setOnClickListener(this);
            iv_qqzone.setOnClickListener(this);
            iv_weixin.setOnClickListener(this);
            iv_weixincircle.setOnClickListener(this);

        } else if (mKaiboMode == 1) {
            tv_beginlive.setOnClickListener(this);
            iv_close_beforelive.setOnClickListener(this);
            iv_disablelocation.setOnClickListener(this);
            tv_place.setOnClickListener(this);
            iv_sina.setOnClickListener(this);
            iv_qq.setOnClickListener(this);
            iv_qqzone.setOnClickListener(this);
            iv_weixin.setOnClickListener(this);
            iv_weixincircle.setOnClickListener(this);
        }
        // Listeners common to every mode; giftRL gets one too, so taps on the panel background are
        // consumed by onClick, which has no case for it in this class.
        giftRL.setOnClickListener(this);
        iv_close_living.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        totalpointLL.setOnClickListener(this);
        iv_shouhu.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_openchat.setOnClickListener(this);
        iv_room_gift.setOnClickListener(this);
        iv_bottomgame.setOnClickListener(this);
        iv_touch.setOnClickListener(this);
        privateRL.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_function.setOnClickListener(this);
        iv_flymsg.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_laba.setOnClickListener(this);
        tv_sendgif.setOnClickListener(this);
        countLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        pwdLL.setOnClickListener(this);
        tv_closevv1.setOnClickListener(this);
        gametiRL.setOnClickListener(this);
        iv_gamemore.setOnClickListener(this);

        // The co-host window is dragged by its own listener.
        vvFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vvFl1Ontouch(event);
            }
        });
        // Main gesture surface. It swallows every event while room info is missing. On DOWN with
        // the editor open it closes the editor and returns false, so Android delivers no more
        // events of that gesture to this view.
        roomTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mRoomInfo == null) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (isOpenEdit) {
                            closeEdit();
                            return false;
                        }
                        // Each gesture starts with the direction unlocked and all direction flags
                        // cleared; the sample list starts with this DOWN.
                        lockXY = false;
                        addTouch(event);
                        // init the state
                        moveLeft = false;
                        moveRight = false;
                        moveUp = false;
                        moveDown = false;
                        downX = event.getX();
                        downY = event.getY();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        addTouch(event);
                        // lockXY picks a direction once the finger has moved 10 px; later moves
                        // keep that direction.
                        lockXY();
                        if (moveDown) {
                            moveDownGameOrGift();
                        } else if (moveUp) {
                            moveUpGameOrGift();
                        } else if (moveLeft) {
                            // Horizontal swipes move the room controls in modes 0, 2 and 3 and the
                            // full game in mode 1; a right swipe in mode 1 does nothing on this
                            // view.
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                moveLeftMain();
                            } else if (mThisMode == 1) {
                                moveLeftGame();
                            }

                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                moveRightMain();
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // UP completes whichever swipe was locked, checks for a tap, and clears
                        // the samples for the next gesture.
                        addTouch(event);
                        if (moveDown) {
                            compeleteDownGameOrGift();
                        } else if (moveUp) {
                            compeleteUpGameOrGift();
                        } else if (moveLeft) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                compeleteLeftMain();
                            } else if (mThisMode == 1) {
                                compeleteLeftGame();
                            }
                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                compeleteRightMain();
                            }
                        }
                        float offupx = event.getX() - downX;
                        float offupy = event.getY() - downY;
                        if (Math.abs(offupx) < 10 && Math.abs(offupy) < 10) {
                            //收小心
                            heartPL.addHeart();
                        }
                        clearTouch();
                        break;
                    // CANCEL completes the swipe just like UP but never adds a heart.
                    case MotionEvent.ACTION_CANCEL:
                        addTouch(event);
                        if (moveDown) {
                            compeleteDownGameOrGift();
                        } else if (moveUp) {
                            compeleteUpGameOrGift();
                        } else if (moveLeft) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                compeleteLeftMain();
                            } else if (mThisMode == 1) {
                                compeleteLeftGame();
                            }
                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                compeleteRightMain();
                            }
                        }

                        clearTouch();
                        break;
                }
                return true;
            }
        });
        // Touch layer over a full or half-screen game. In mode 3 it only routes: everything goes
        // to gamebellowTouchview while the game is hidden; when shown, a touch above the game
        // panel goes there and one on the panel goes to gameFL, e.g. an 1800 px view with a 432 px
        // game sends y < 1368 below. Other modes always pass the event to gameFL first, then run
        // the same gesture logic as roomTouchView.
        fullgameTouchView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mRoomInfo == null) {
                    return true;
                }
                if (mThisMode == 3) {//游戏模式
                    if (!isBottomGameShow) {
                        gamebellowTouchview.dispatchTouchEvent(event);
                    } else {
                        // 如果 游戏界面显示了 手指落在底部游戏界面区域 由游戏界面的事件去消费
                        if (event.getY() < fullgameTouchView.getHeight() - mBottomGameHeight) {
                            gamebellowTouchview.dispatchTouchEvent(event);
                        } else {
                            gameFL.dispatchTouchEvent(event);
                        }
                    }
                } else {
                    gameFL.dispatchTouchEvent(event);
                    // Down and move events in the bottom strip of a full game reach only the game,
                    // not the gesture code; up and cancel still get through, which ends any swipe
                    // in progress.
                    if (mFullGameTouchHeight > 0) {
                        if (event.getY() > fullgameTouchView.getHeight() - mFullGameTouchHeight) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                                return true;
                            }
                        }
                    }
                    // Same gesture handling as roomTouchView, plus right swipes in mode 1 that
                    // drag the full game back out; there is no tap heart on this view.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (isOpenEdit) {
                                closeEdit();
                                return false;
                            }
                            lockXY = false;
                            addTouch(event);
                            // init the state
                            moveLeft = false;
                            moveRight = false;
                            moveUp = false;
                            moveDown = false;
                            downX = event.getX();
                            downY = event.getY();
                        }
                        break;
                        case MotionEvent.ACTION_MOVE:
                            addTouch(event);
                            lockXY();
                            if (moveDown) {
                                moveDownGameOrGift();
                            } else if (moveUp) {
                                moveUpGameOrGift();
                            } else if (moveLeft) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    moveLeftMain();
                                } else if (mThisMode == 1) {
                                    moveLeftGame();
                                }

                            } else if (moveRight) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    moveRightMain();
                                } else if (mThisMode == 1) {
                                    moveRightGame();
                                }
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            addTouch(event);
                            if (moveDown) {
                                compeleteDownGameOrGift();
                            } else if (moveUp) {
                                compeleteUpGameOrGift();
                            } else if (moveLeft) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    compeleteLeftMain();
                                } else if (mThisMode == 1) {
                                    compeleteLeftGame();
                                }
                            } else if (moveRight) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    compeleteRightMain();
                                } else if (mThisMode == 1) {
                                    compeleteRightGame();
                                }
                            }
                            clearTouch();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            addTouch(event);
                            if (moveDown) {
                                compeleteDownGameOrGift();
                            } else if (moveUp) {
                                compeleteUpGameOrGift();
                            } else if (moveLeft) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    compeleteLeftMain();
                                } else if (mThisMode == 1) {
                                    compeleteLeftGame();
                                }
                            } else if (moveRight) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    compeleteRightMain();
                                } else if (mThisMode == 1) {
                                    compeleteRightGame();
                                }
                            }
                            clearTouch();
                            break;
                    }
                }

                //消费事件
                return true;
            }

        });
        // A larger bottom edge means the layout got taller, as it does when the soft keyboard
        // hides, so the editor is closed to match.
        layoutchange.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - oldBottom > 0) {
                    closeEdit();
                }
            }
        });

        // An Enter key event is consumed so it adds no line and triggers no send; other editor
        // actions get the default handling.
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        // Paging for the viewer strip: when scrolling stops with the last item fully shown the
        // next page is requested, and with the first item fully shown page 1 is reloaded; when
        // every item fits, both requests fire.
        rv_viewers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (((MyRecyclerView) recyclerView).getLastCompleteVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        //最后一条刚要展示完整，那么就尝试加载更多
                        int size = mUsers.size();
                        pageNo = size / pageSize + 1;
                        getUserList();
                    }
                    if (((MyRecyclerView) recyclerView).getFirstCompleteVisiblePosition() == 0) {
                        //第一条完整显示了
                        pageNo = 1;
                        getUserList();
                    }

                }
            }
        });
        // Tracks whether the chat list is idle; messages 12 and 37 jump to the newest message only
        // when it is, so a user reading older messages is not pulled down.
        rv_msg.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    msgListIdle = true;
                } else {
                    msgListIdle = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Repositions custom banners when flymsgFL's height changes. A position in 0..100 is a
        // percentage of the height, pulled up so the view fits: height 1000, position 95 and view
        // height 100 give 950, then 900. Any other value gets a random offset between one tenth
        // and three fifths of the height. A failure on one item is ignored.
        flymsgFL.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                int oldheight = oldBottom - oldTop;
                int height = bottom - top;

                if (oldheight != height && mFlyKvs != null) {
                    int count = mFlyKvs.size();
                    if (count == 0) {
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        try {
                            KVCostumFlyItem item = mFlyKvs.get(i);
                            View view = item.getView();
                            float positiony = item.getPos();
                            if (!(positiony >= 0 && positiony <= 100)) {
                                //随机生成
                                int y0 = (flymsgFL.getHeight() / 10 * 1);
                                int y1 = (flymsgFL.getHeight() / 5 * 3);
                                int random = (int) (y0 + Math.random() * ((y1 - y0)));
                                view.setTranslationY(random);
                            } else {
                                int transy = (int) (flymsgFL.getHeight() * positiony / 100);
                                if (view.getHeight() + transy > flymsgFL.getHeight()) {
                                    transy = flymsgFL.getHeight() - view.getHeight();
                                }
                                view.setTranslationY(transy);
                            }


                        } catch (Exception e) {
                        }
                    }
                }

            }
        });
    }

    /**
     * Reads the pre-live choices; a missing "enablelocation" extra counts as true.
     */
    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
        withgameid = intent.getStringExtra("gameid");
        withtitle = intent.getStringExtra("title");
        withtag = intent.getStringExtra("tagid");
        withpwd = intent.getStringExtra("roompwd");
        locationCity = intent.getStringExtra("cityname");
        enableLocation = intent.getBooleanExtra("enablelocation", true);
    }

    /**
     * Setup runs in a fixed order: swipe thresholds, bus registration, then the streamer with 640
     * preview and target resolution, 15 fps, video bitrates 800/950/650, 44100 Hz audio at 48,
     * camera facing 1, and the beauty filter at grind 1.0, white 0.9 and ruddy 0. If the camera
     * preview cannot start, the screen closes. Lists, admins, gifts and web view follow; mode 0
     * requests room info at once, other modes wait for the begin button.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        MOVE_OFF_X = DisplayUtil.getDisplayMetrics(this).widthPixels / 8;
        MOVE_OFF_Y = DisplayUtil.getDisplayMetrics(this).heightPixels / 14;
        EventBus.getDefault().register(this);
        mPublisher = new KSYStreamer(this);
        mPublisher.setDisplayPreview(mGLView);
        mPublisher.setPreviewResolution(640, 0);
        mPublisher.setTargetResolution(640, 0);
        mPublisher.setPreviewFps(15f);
        mPublisher.setTargetFps(15f);
        mPublisher.setVideoKBitrate(800, 950, 650);
        mPublisher.setAudioSampleRate(44100);
        mPublisher.setAudioKBitrate(48);
        mPublisher.setEncodeMethod(3);
        mPublisher.setRotateDegrees(0);
        mPublisher.setCameraFacing(1);
        mPublisher.setFrontCameraMirror(mMirrorPush);
        // beauty filter type 23
        mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), 23);
        mImgFilter = (ImgFilterBase) mPublisher.getImgTexFilterMgt().getFilter().get(0);
        if (mImgFilter.isGrindRatioSupported()) {
            nowGrind = 100;
            mImgFilter.setGrindRatio(nowGrind / 100);
        }
        if (mImgFilter.isWhitenRatioSupported()) {
            nowWhite = 90;
            mImgFilter.setWhitenRatio(nowWhite / 100);
        }
        if (mImgFilter.isRuddyRatioSupported()) {
            nowRed = 50;
            mImgFilter.setRuddyRatio((nowRed / 50) - 1.f);
        }

        mPublisher.setOnInfoListener(this);
        mPublisher.setOnErrorListener(this);
        try {
            mPublisher.startCameraPreview();
        } catch (RuntimeException e) {
            onStartCameraError(e);
            showToastShort("打开相机失败，请检查是否开启相机权限");
            finish();
            return;
        }

        tv_closevv1.setVisibility(View.VISIBLE);
        vvFL1.setVisibility(View.GONE);
        // Location starts only when checkLocationPermission(0) returns true.
        if (checkLocationPermission(0)) {
            initLocation();
        }
        // A NumberFormatException while reading the fan count or total points leaves that value at
        // 0.
        try {
            oldFans = (int) App.getApp().getUserInfo().getFannum();
        } catch (NumberFormatException e) {
            oldFans = 0;
        }

        try {
            oldPoint = Integer.valueOf(App.getApp().getUserInfo().getTotalpoint());
        } catch (NumberFormatException e) {
            oldPoint = 0;
        }
        initUserList();
        initMsgList();
        getAdminList();
        initGiftList();
        initWebView();
        if (mKaiboMode == 0) {
            getRoomInfo();
        }
    }

    /**
     * Routes clicks. Most room actions need isZhuboIn, and a tap on the avatar or the points area
     * while the editor is open only closes the editor.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showViewerInfo(mRoomInfo.getUserid());
                    }

                }
                break;
            case R.id.iv_close_living:
                onClickClose();
                break;
            case R.id.totalpointLL:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showContributionListDialog();
                    }
                }
                break;
            case R.id.iv_openchat:
                if (isZhuboIn) {
                    openEdit();
                }
                break;
            // The gift icon toggles the shop panel for the anchor; if the bottom game is up, it
            // first slides the game away and the panel opens when that animation ends.
            case R.id.iv_room_gift:
                if (isZhuboIn) {
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    if (isBottomGameShow) {
                        hideBottomGameShowGiftList();
                    } else {
                        if (isGiftListShow) {
                            hideGiftList();
                        } else {
                            showGiftList();
                        }
                    }

                }
                break;
            // The game icon is the mirror case: with the gift panel up it hides the panel and the
            // game opens after that animation.
            case R.id.iv_bottomgame:
                if (isZhuboIn) {
                    if (isGiftListShow) {
                        hideGiftListShowBottomGame();
                    } else {
                        if (isBottomGameShow) {
                            hideBottomGame();
                        } else {
                            showBottomGame();
                        }
                    }

                }
                break;
            case R.id.privateRL:
                if (isZhuboIn) {
                    showConversationDialog();
                }
                break;
            case R.id.iv_share:
                if (isZhuboIn) {
                    showShareDialog();
                }

                break;
            case R.id.iv_function:
                showFunctionDialog2();
                break;
            case R.id.iv_shouhu:
                showShouHuDialog();
                break;
            case R.id.tv_closevv1:
                finishLianMai();
                break;
            case R.id.iv_gamemore:
                showGameMore();
                break;
            case R.id.gametiRL:
                // Cancels the pending auto-hide, message 31, because the tip is being closed by
                // hand.
                mHandler.removeMessages(31);
                gametiRL.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_flymsg:
                if (isZhuboIn) {
                    iv_flymsg.setSelected(!iv_flymsg.isSelected());
                }
                break;
            case R.id.tv_send:
                if (isZhuboIn) {
                    sendText();
                }
                break;
            case R.id.iv_laba:
                if (isZhuboIn) {
                    sendLaba();
                }
                break;
            case R.id.tv_game:
                showGameSelecte();
                break;
            case R.id.iv_play:
                startActivity(PlayManageActivity.class);
                break;
            case R.id.iv_touch:
                // The arrow acts like a finished swipe without the sample checks: down when a
                // panel is open, up otherwise.
                if (isGiftListShow || isBottomGameShow) {
                    compeleteDownGameOrGift(false);
                } else {
                    compeleteUpGameOrGift(false);
                }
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
            case R.id.chargeLL:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.countLL:
                showNumPop();
                break;
            // Sends once from the current grid. For a shop gift the price times the count must not
            // exceed the balance, e.g. price 10 × count 5 = 50 needs a balance of at least 50; a
            // missing selection or an unparsable balance throws and is ignored. A send resets the
            // combo count and starts the countdown.
            case R.id.tv_sendgif:
                if (mGiftMode == 0) {
                    GiftListResponse.Gift giftsin = getSelectedGift();
                    try {
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());

                        long price = giftsin.getPrice() * selectedCount;

                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                mCurrentAttach = selectedCount;
                                sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "",
                                        App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }

                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {
                    }
                } else if (mGiftMode == 1) {
                    // Bag gifts skip the balance check and need only a selection.
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin != null) {
                        if (isZhuboIn) {
                            mCurrentAttach = selectedCount;
                            sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "",
                                    App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                            timeTask.reStart();
                        }
                    } else {
                        showToastShort("您未选中礼物");
                    }
                }

                break;
            // Combo tap: the same checks as a send, but the count sent as attach grows by
            // selectedCount each time and the countdown restarts.
            case R.id.giftplusLL:
                if (mGiftMode == 0) {
                    GiftListResponse.Gift giftmul = getSelectedGift();
                    try {
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        long price = giftmul.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                mCurrentAttach += selectedCount;
                                sendGift(giftmul.getId(), selectedCount, mCurrentAttach, mGiftUserId, "",
                                        App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }

                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {
                    }
                } else if (mGiftMode == 1) {
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin != null) {
                        if (isZhuboIn) {
                            mCurrentAttach += selectedCount;
                            sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "",
                                    App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                            timeTask.reStart();
                        }
                    } else {
                        showToastShort("您未选中礼物");
                    }
                }

                break;
            case R.id.pwdLL:
                showPwdDialog();
                break;
            // Leaving before going live stops the preview and closes the screen.
            case R.id.iv_close_beforelive:
                stopPublish();
                finish();
                break;
            // Removes the chosen game so startShow and getRoomInfo send no game id.
            case R.id.iv_disablegame:
                iv_disablegame.setVisibility(View.INVISIBLE);
                withgameid = null;
                tv_game.setText("选择游戏");
                break;
            // Turns location back on and shows the last known city.
            case R.id.tv_place:
                enableLocation = true;
                iv_disablelocation.setVisibility(View.VISIBLE);
                tv_place.setText(locationCity);
                break;
            case R.id.iv_disablelocation:
                enableLocation = false;
                iv_disablelocation.setVisibility(View.INVISIBLE);
                tv_place.setText("开启定位");
                break;
            // Starts going live, sharing first if a platform is selected.
            case R.id.tv_beginlive:
                checkShare();
                break;
        }
    }

    /**
     * Each share toggle flips its own choice and clears the others, so at most one is set, then
     * redraws the icons.
     */
    private void qqShareSelected() {
        isQQShare = !isQQShare;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void qqzoneShareSelected() {
        isQQShare = false;
        isQQZone = !isQQZone;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void sinaShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = !isSinaShare;
        checkShareSelected();
    }

    private void weixinShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = !isWeiXinShare;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void weixincircleShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = !isWeiXinCircleShare;
        isSinaShare = false;
        checkShareSelected();
    }

    /**
     * Shows the coloured or grey icon of each platform according to its flag.
     */
    private void checkShareSelected() {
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
     * Shares to the selected platform before going live, checked in a fixed order; with none
     * selected it goes live at once.
     */
    private void checkShare() {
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
     * If the platform's app is installed: clears isOnShareResum so the resume after sharing starts
     * publishing, fills the title and text templates, replacing [nickname] and [title] and giving
     * an empty template a default line, and links to the user's live page. If not installed, a
     * toast names the missing app and the broadcast starts without sharing.
     */
    private void shareKaibo(SHARE_MEDIA platform) {
        if (UMShareAPI.get(this).isInstall(this, platform)) {
            isOnShareResum = false;
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(App.getApp().getUserInfo()));
            ShareAction shareAction = new ShareAction(this);
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();
            if (TextUtils.isEmpty(title)) {
                title = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }
            title = title.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            title = title.replace("[title]", withtitle);

            if (TextUtils.isEmpty(des)) {
                des = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }
            des = des.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            des = des.replace("[title]", withtitle);

            shareAction.setPlatform(platform)
                    .withMedia(image)
                    .withTitle(title)
                    .withText(des)
                    .withTargetUrl(NetConfig.SHARE_RELEASE + "/live/" + App.getApp().getUserInfo().getUserNumber())
                    .setCallback(mKaiboShareListener);
            shareAction.share();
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
     * Game picker built once; a choice stores the game id and name and shows the clear button.
     */
    private void showGameSelecte() {
        if (mGameSelectDialog == null) {
            mGameSelectDialog = new GameSelectDialog(this);
            mGameSelectDialog.setListener(new GameSelectDialog.Listener() {
                @Override
                public void onSelected(String code, String name, String height, String url, String full) {
                    super.onSelected(code, name, height, url, full);
                    withgame = name;
                    withgameid = code;
                    iv_disablegame.setVisibility(View.VISIBLE);
                    tv_game.setText(withgame);
                }
            });
        }
        mGameSelectDialog.show();
    }

    /**
     * Removes the pre-live overlay and asks for room info; isGetRoomInfo is cleared so publishing
     * waits for the new response.
     */
    private void beginLive() {
        ((RelativeLayout) beforeliveRL.getParent()).removeView(beforeliveRL);
        isGetRoomInfo = false;
        getRoomInfo();
    }

    /**
     * Hook called when the camera preview fails to start; empty here.
     */
    protected void onStartCameraError(RuntimeException e) {

    }

    /**
     * Starts a location request; the result reaches onPlayLiveLocation through the weak listener.
     */
    protected void initLocation() {
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        AMapLocationClientOption option = getLocateOption();
        //设置定位参数
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    /**
     * Error code 0 is success; the city then shows on the pre-live screen in modes 1 and 2. The
     * request is stopped after any result, successful or not.
     */
    protected void onPlayLiveLocation(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            locationCity = aMapLocation.getCity();
            if (mKaiboMode == 1 || mKaiboMode == 2) {
                tv_place.setText(locationCity);
            }
        }
        mLocationClient.stopLocation();
    }

    /**
     * High-accuracy, one-shot request with address lookup and mock locations refused; the
     * ten-minute interval matters only for repeated requests.
     */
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

    /**
     * Drags the co-host window. Each move adds the finger's distance from the down point to the
     * stored offset; release clamps it into the room, e.g. room width 1080 and window width 360
     * allow at most 720, so 800 becomes 720 and −30 becomes 0.
     */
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

    /**
     * Builds the shop grid. The list is padded with nulls to a multiple of eight, e.g. 13 gifts
     * become 16 cells and two pages. Within each group of eight, source items are placed in the
     * order 0, 4, 1, 5, 2, 6, 3, 7; since the horizontal two-row grid fills column by column, the
     * top row shows items 0–3 and the bottom row 4–7 in their original order.
     */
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
        // The cached list is emptied once its items are copied.
        tempgift.clear();
        int pagecount = giftsize / 8;
        // giftRL stays invisible until message 14 has moved it below the screen.
        giftRL.setVisibility(View.INVISIBLE);

        if (getSelectedGift() == null) {
            tv_sendgif.setEnabled(false);
        }
        tv_money.setText(App.getApp().getUserInfo().getBalance());
        giftplusLL.setVisibility(View.INVISIBLE);
        tv_sendgif.setVisibility(View.VISIBLE);

        mGiftAdapter = new GiftAdapter(this, mAllGifts);
        // Cells are a quarter of the screen wide, so a page of two rows shows eight cells, which
        // is why the padding uses multiples of eight.
        rv_gifts.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        rv_gifts.setAdapter(mGiftAdapter);

        mGiftPagingHelper = new PagingScrollHelper();
        mGiftPagingHelper.setUpRecycleView(rv_gifts);

        // One dot per page; with an empty list there are none and setGiftPage only records the
        // index.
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

    /**
     * Clears the previous dot and lights the new one; index must be below the page count whenever
     * pages exist.
     */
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

    /**
     * The bag grid uses the same two-row horizontal layout and stays empty until getBags fills it.
     */
    private void initBagList() {
        mBags = new ArrayList<>();
        mBagAdapter = new BagAdapter(this, mBags);
        rv_bags.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        rv_bags.setAdapter(mBagAdapter);

        getBags();
    }

    /**
     * Requests up to 1000 bag items in one page. Only an api_code of "200" replaces the list;
     * errors and bad responses leave it unchanged.
     */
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

    /**
     * Configures the game page with JavaScript, DOM storage and file access, a transparent
     * background and fixed text zoom. Each URL load passes through checkUrlNative: native hooks
     * are handled in the app and anything else loads in the same view, and returning true keeps
     * every URL inside this web view.
     */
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

    /**
     * Tells the game page to read the balance again; message 15 calls it after every balance
     * change.
     */
    private void callGameRefreshBalance() {
        wv_game.loadUrl("javascript:refreshBalanceFromNative()");
    }

    /**
     * Matches hook markers in the URL in order: loadComplete shows the game tip;
     * jscallnative_refresh_balance takes the piece after the first '-' as the new balance;
     * jscallnative_pay opens the balance screen; jscallnative_openurl_ opens the text after the
     * marker in a web screen. Returns false only when no marker matched, so the page loads the URL
     * itself.
     */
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

    /**
     * Shows the game tip and hides it 2500 ms later through message 31.
     */
    private void showGameTipAndHideDelay() {
        gametiRL.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(31, 2500);
    }

    private void refreshBalance(String balance) {
        tv_money.setText(balance);
    }

    /**
     * Runs on a background thread. Finds the first bag item with the given id and a positive
     * count, subtracts the sent count with a floor of 0, e.g. 3 − 5 gives 0, and refreshes the
     * grid.
     */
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

    /**
     * Item animations are off so the frequent inserts and removals redraw at once.
     */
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

    /**
     * In modes 1 and 2, the first resume after start or after a share sets isOnShareResum and
     * publishes if room info has already come. Then the animation views and streamer resume,
     * publishing restarts if it was wanted but stopped, and in modes 0, 1 and 3 the game page
     * reloads. Any exception here is swallowed.
     */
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

    /**
     * Leaving the screen pauses a live stream but keeps wantLive, so onResume starts it again.
     */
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

    /**
     * Teardown: recycles the pre-live bitmap, releases the streamer, tells the server the show
     * ended, stops co-host playback, unregisters from the bus, clears web cookies and destroys the
     * game view, drops pending handler messages, recycles cached banner backgrounds, stops
     * location and releases the gift views. After super.onDestroy the gift lock is notified so a
     * waiting worker wakes and checks its loop again.
     */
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
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        gift1.release();
        gift2.release();
        gift3.release();
        super.onDestroy();
        synchronized (OperateSggLock) {
            OperateSggLock.notifyAll();
        }
    }

    /**
     * Connects to the room chat server first, then asks for room info with the token and any
     * chosen game. A network error or an unparsable body goes to onGetRoomInfoFailure, which
     * closes the screen.
     */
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

    /**
     * Stores the info and marks the anchor in. blocklevel "1" calls kickOut, "0" starts normally,
     * and any other value starts muted. Both start paths post message 1, which runs
     * onGetRoomInfoSuccess on the main thread, then refresh the anchor header and load viewers.
     */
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

    /**
     * Sets the push URL from user info, then publishes: in modes 1 and 2 only if onResume has
     * already run since the share step, leaving it to onResume otherwise, and in other modes at
     * once. checkGame then arranges any game.
     */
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


    /**
     * Picks the room layout from room info: a bottom URL gives mode 0, a game URL without height
     * mode 1, a game URL with height mode 3, and none mode 2. Heights are the screen width times
     * the given ratio, e.g. 1080 × 0.5 = 540. Game panels are placed in their off-screen position
     * first and then slid in.
     */
    private void checkGame() {
        if (hasBottomGame()) {
            mThisMode = 0;
            fullgameTouchView.setVisibility(View.GONE);
            iv_gamemore.setVisibility(View.GONE);
            gameFL.setVisibility(View.VISIBLE);
            wv_game.setVisibility(View.VISIBLE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_room_gift.setVisibility(View.VISIBLE);
            String height = mRoomInfo.getBottom_url_height();
            float scale = Float.valueOf(height);
            mBottomGameHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * scale);
            ViewGroup.LayoutParams lp1 = gameFL.getLayoutParams();
            lp1.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
            lp1.height = mBottomGameHeight;
            gameFL.setLayoutParams(lp1);
            ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
            lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
            lp2.height = mBottomGameHeight;
            wv_game.setLayoutParams(lp2);
            wv_game.loadUrl(mRoomInfo.getBottom_url());

            isBottomGameShow = false;
            gameFL.setTranslationY(mBottomGameHeight);
            gameFL.setTranslationX(0);
            // If the gift panel is open it is hidden first, and the game opens when that animation
            // ends.
            if (isGiftListShow) {
                hideGiftListShowBottomGame();
            } else {
                showBottomGame();
            }
        } else if (hasFullGame()) {
            String height = mRoomInfo.getBottom_url_height();
            if (TextUtils.isEmpty(height)) {
                mThisMode = 1;
                fullgameTouchView.setVisibility(View.VISIBLE);
                iv_gamemore.setVisibility(View.VISIBLE);
                gameFL.setVisibility(View.VISIBLE);
                wv_game.setVisibility(View.VISIBLE);
                iv_bottomgame.setVisibility(View.GONE);
                iv_room_gift.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp1 = gameFL.getLayoutParams();
                lp1.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
                lp1.height = DisplayUtil.getScreenHeight(this);
                gameFL.setLayoutParams(lp1);
                ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
                lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
                lp2.height = DisplayUtil.getScreenHeight(this);
                wv_game.setLayoutParams(lp2);


                wv_game.loadUrl(mRoomInfo.getGame_url());
                isFullGameShow = false;

                // The full game starts one room width to the right and slides in from there.
                gameFL.setTranslationX(roomTouchView.getWidth());
                gameFL.setTranslationY(0);
                // Any bottom game state is cleared and the lifted controls are put back before the
                // full game slides in.
                if (isBottomGameShow) {
                    isBottomGameShow = false;
                    iconLL.setTranslationY(0);
                    msgRL.setTranslationY(0);
                    giftshowingRL.setTranslationY(0);
                    showFullGame();
                } else {
                    showFullGame();
                }
                // With no touch height the whole full game passes through the gesture code.
                String touchheight = mRoomInfo.getTouch_height();
                if (TextUtils.isEmpty(touchheight)) {
                    mFullGameTouchHeight = 0;
                } else {
                    float sc = Float.valueOf(touchheight);
                    mFullGameTouchHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * sc);
                }

            } else {
                // In mode 3 the frame fills the screen but slides by mBottomGameHeight, as in mode
                // 0.
                mThisMode = 3;
                fullgameTouchView.setVisibility(View.VISIBLE);
                iv_gamemore.setVisibility(View.GONE);
                gameFL.setVisibility(View.VISIBLE);
                wv_game.setVisibility(View.VISIBLE);
                iv_bottomgame.setVisibility(View.GONE);
                iv_room_gift.setVisibility(View.VISIBLE);
                float scale = Float.valueOf(height);
                mBottomGameHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * scale);
                ViewGroup.LayoutParams lp1 = gameFL.getLayoutParams();
                lp1.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
                lp1.height = DisplayUtil.getScreenHeight(this);
                gameFL.setLayoutParams(lp1);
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
        } else {
            mThisMode = 2;
            fullgameTouchView.setVisibility(View.GONE);
            gameFL.setVisibility(View.GONE);
            wv_game.setVisibility(View.GONE);
            iv_gamemore.setVisibility(View.GONE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_room_gift.setVisibility(View.VISIBLE);
        }
    }

    protected boolean hasBottomGame() {
        return mRoomInfo != null && !TextUtils.isEmpty(mRoomInfo.getBottom_url());
    }

    /**
     * Slides the full game in unless an animation is running or it is already shown, hiding the
     * room controls that would sit over it.
     */
    private void showFullGame() {
        if (isGameAnimating) {
            return;
        }
        if (!isFullGameShow) {
            fullgameTouchView.setVisibility(View.VISIBLE);
            iv_gamemore.setVisibility(View.VISIBLE);

            iconLL.setVisibility(View.INVISIBLE);
            totalpointLL.setVisibility(View.INVISIBLE);
            iv_shouhu.setVisibility(View.INVISIBLE);
            zhuboinfoLL.setVisibility(View.INVISIBLE);
            rv_viewers.setVisibility(View.INVISIBLE);
            iv_close_living.setVisibility(View.INVISIBLE);


            gameFL.animate().translationX(0).setDuration(100).setListener(mGameShowListener).start();
        }
    }

    /**
     * Reverse of showFullGame: shows the controls again and slides the game one room width to the
     * right.
     */
    private void hideFullGame() {
        if (isGameAnimating) {
            return;
        }
        if (isFullGameShow) {
            fullgameTouchView.setVisibility(View.GONE);
            iv_gamemore.setVisibility(View.GONE);

            iconLL.setVisibility(View.VISIBLE);
            totalpointLL.setVisibility(View.VISIBLE);
            iv_shouhu.setVisibility(View.VISIBLE);
            zhuboinfoLL.setVisibility(View.VISIBLE);
            rv_viewers.setVisibility(View.VISIBLE);
            iv_close_living.setVisibility(View.VISIBLE);

            gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(mGameHideListener).start();
        }
    }


    /**
     * Slides the bottom game up to 0 and lifts iconLL and msgRL by its height and the banners by
     * half; it also makes the bottom game the target of vertical drags.
     */
    private void showBottomGame() {
        if (isGameAnimating) {
            return;
        }
        if (!isBottomGameShow) {
            isNowShowGiftList = false;
            isNowShowBottomGame = true;
            gameFL.animate().translationY(0).setDuration(100).setListener(mGameShowListener).start();
            iconLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            msgRL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
        }
    }

    /**
     * Slides the game back down by its height and returns the lifted views to 0.
     */
    private void hideBottomGame() {
        if (isGameAnimating) {
            return;
        }
        if (isBottomGameShow) {
            gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(mGameHideListener).start();
            iconLL.animate().translationY(0).setDuration(100).start();
            msgRL.animate().translationY(0).setDuration(100).start();
            giftshowingRL.animate().translationY(0).setDuration(100).start();
        }
    }

    /**
     * Asks the game-hide listener to open the gift panel once the game is gone.
     */
    private void hideBottomGameShowGiftList() {
        needShowGiftListWhenEnd = true;
        hideBottomGame();
    }


    protected boolean hasFullGame() {
        return mRoomInfo != null && !TextUtils.isEmpty(mRoomInfo.getGame_url());
    }


    private void onClickClose() {
        showExitConfirm();
    }



    /**
     * Records one sample with the current time; DOWN, MOVE, UP and CANCEL each add one.
     */
    private void addTouch(MotionEvent event) {
        if (mTouches == null) {
            mTouches = new ArrayList<>();
        }
        mTouches.add(new Touch(event.getX(), event.getY(), DateUtil.getCurrentMS()));
    }

    private void clearTouch() {
        if (mTouches != null) {
            mTouches.clear();
        }
    }

    /**
     * Decides the direction once per gesture from the first and last samples. Nothing is decided
     * until either axis has moved 10 px; then the larger axis wins and its sign gives the
     * direction, e.g. (−40, 15) is left and (30, −80) is up. A purely horizontal or vertical move
     * is handled first with the same result.
     */
    private void lockXY() {
        if (lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }

        float offx = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        float offy = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
        if (Math.abs(offx) < 10 && Math.abs(offy) < 10) {
            return;
        }
        if (offx == 0 && offy != 0) {
            if (offy < 0) {
                //手指向上
                moveDown = false;
                moveUp = true;
                moveLeft = false;
                moveRight = false;
            } else {
                //手指向下
                moveDown = true;
                moveUp = false;
                moveLeft = false;
                moveRight = false;
            }
        } else if (offx != 0 && offy == 0) {
            if (offx < 0) {
                //手指向左
                moveDown = false;
                moveUp = false;
                moveLeft = true;
                moveRight = false;

                mViewsTransX = roomTouchView.getWidth();
                mWebGameTransX = roomTouchView.getWidth();
            } else {
                //手指向右
                moveDown = false;
                moveUp = false;
                moveLeft = false;
                moveRight = true;

                mViewsTransX = 0;
                mWebGameTransX = 0;
            }
        } else if (offx == 0 || offy == 0) {
            return;
        } else {//同时都不为0
            if (Math.abs(offx) > Math.abs(offy)) {
                if (offx < 0) {
                    //手指向左
                    moveDown = false;
                    moveUp = false;
                    moveLeft = true;
                    moveRight = false;

                    mViewsTransX = roomTouchView.getWidth();
                    mWebGameTransX = roomTouchView.getWidth();
                } else {
                    //手指向右
                    moveDown = false;
                    moveUp = false;
                    moveLeft = false;
                    moveRight = true;

                    mViewsTransX = 0;
                    mWebGameTransX = 0;
                }
            } else {
                if (offy < 0) {
                    //手指向上
                    moveDown = false;
                    moveUp = true;
                    moveLeft = false;
                    moveRight = false;
                } else {
                    //手指向下
                    moveDown = true;
                    moveUp = false;
                    moveLeft = false;
                    moveRight = false;
                }
            }
        }

        lockXY = true;
    }

    /**
     * Drags the target panel up with the finger while it is not fully open. The offset is the
     * current y minus downY, negative when moving up: a 500 px gift panel dragged 200 px sits at
     * 300, and the controls above it move by −200.
     */
    private void moveUpGameOrGift() {
        if (!lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        if (isNowShowGiftList) {
            float trx = giftRL.getTranslationY();
            if (trx == 0) {
                return;
            }
        } else if (isNowShowBottomGame) {
            float trx = gameFL.getTranslationY();
            if (trx == 0) {
                return;
            }
        }
        float offx = mTouches.get(mTouches.size() - 1).y - downY;


        if (isNowShowGiftList) {
            giftRL.setTranslationY(giftRL.getHeight() + offx);
            iconLL.setTranslationY(offx);
            msgRL.setTranslationY(offx);
            giftshowingRL.setTranslationY(offx);
        } else if (isNowShowBottomGame) {
            gameFL.setTranslationY(mBottomGameHeight + offx);
            iconLL.setTranslationY(offx);
            msgRL.setTranslationY(offx);
            giftshowingRL.setTranslationY(offx);
        }

    }

    private void compeleteUpGameOrGift() {
        compeleteUpGameOrGift(true);
    }

    /**
     * Decides whether an upward drag opens the panel; with touch false it opens at once. Otherwise
     * it opens after at least MOVE_OFF_Y upward; short of that, any downward step snaps it back,
     * and a steady move opens only when faster than 3 px/ms, e.g. 60 px in 15 ms gives −4 and
     * opens, 60 px in 40 ms gives −1.5 and snaps back. Zero elapsed time with upward travel gives
     * −Infinity and opens.
     */
    private void compeleteUpGameOrGift(boolean touch) {
        boolean restore = false;
        if (touch) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//ms
            float offytotal = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
            if (offytotal <= -MOVE_OFF_Y)//移动距离足够，不恢复
            {
                restore = false;
            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).y > mTouches.get(i - 1).y) {
                        restore = true;
                    }
                }
                if (!restore) {
                    //测试速度，每毫秒移动像素小于-3则不恢复
                    if ((double) offytotal / offtime < -3.0) {

                        restore = false;
                    } else {
                        restore = true;
                    }
                }
            }
        } else {
            restore = false;
        }
        // Snapping back returns the dragged panel below the screen and the controls to 0, unless
        // the panel is already fully open.
        if (restore) {
            if (isNowShowBottomGame) {
                float trx = gameFL.getTranslationY();
                if (trx == 0) {
                    return;
                }
                gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(null).start();
                iconLL.animate().translationY(0).setDuration(100).start();
                msgRL.animate().translationY(0).setDuration(100).start();
                giftshowingRL.animate().translationY(0).setDuration(100).start();
            } else if (isNowShowGiftList) {
                float trx = giftRL.getTranslationY();
                if (trx == 0) {
                    return;
                }
                giftRL.animate().translationY(giftRL.getHeight()).setDuration(100).setListener(null).start();
                iconLL.animate().translationY(0).setDuration(100).start();
                msgRL.animate().translationY(0).setDuration(100).start();
                giftshowingRL.animate().translationY(0).setDuration(100).start();
            }
        } else {
            // Opening: modes 0 and 3 open whichever panel the drag targeted, and modes 1 and 2
            // always open the gift panel for the anchor.
            if (mThisMode == 0) {
                if (isNowShowGiftList) {
                    //打开礼物列表
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (isNowShowBottomGame) {
                    showBottomGame();
                }
            } else if (mThisMode == 3) {
                if (isNowShowGiftList) {
                    //打开礼物列表
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (isNowShowBottomGame) {
                    showBottomGame();
                }
            } else if (mThisMode == 1) {
                mGiftUserId = mRoomInfo.getUserid();
                mGiftMode = 0;
                showGiftList();
            } else if (mThisMode == 2) {
                mGiftUserId = mRoomInfo.getUserid();
                mGiftMode = 0;
                showGiftList();
            }
        }
    }

    /**
     * Drags an open panel down with the finger: offset 150 puts a 500 px gift panel at 150 and the
     * controls at −350, keeping them on its top edge.
     */
    private void moveDownGameOrGift() {
        if (!lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        if (isNowShowGiftList) {
            float trx = giftRL.getTranslationY();
            if (trx == giftRL.getHeight()) {
                return;
            }
        } else if (isNowShowBottomGame) {
            float trx = gameFL.getTranslationY();
            if (trx == mBottomGameHeight) {
                return;
            }
        }
        float offx = mTouches.get(mTouches.size() - 1).y - downY;
        if (isNowShowGiftList) {
            giftRL.setTranslationY(offx);
            iconLL.setTranslationY(offx - giftRL.getHeight());
            msgRL.setTranslationY(offx - giftRL.getHeight());
            giftshowingRL.setTranslationY(offx - giftRL.getHeight());
        } else if (isNowShowBottomGame) {
            gameFL.setTranslationY(offx);
            iconLL.setTranslationY(offx - mBottomGameHeight);
            msgRL.setTranslationY(offx - mBottomGameHeight);
            giftshowingRL.setTranslationY(offx - mBottomGameHeight);
        }

    }

    /**
     * Mirror of the upward case: the panel closes after MOVE_OFF_Y downward or a steady move
     * faster than 3 px/ms, and any upward step snaps it back open.
     */
    private void compeleteDownGameOrGift(boolean touch) {
        boolean restore = false;
        if (touch) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//ms
            float offytotal = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
            if (offytotal >= MOVE_OFF_Y)//移动距离足够，不恢复
            {
                restore = false;
            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).y < mTouches.get(i - 1).y) {
                        restore = true;
                    }
                }
                if (!restore) {
                    //测试速度，每毫秒移动像素大于3则不恢复
                    if ((double) offytotal / offtime > 3.0) {

                        restore = false;
                    } else {
                        restore = true;
                    }
                }
            }
        } else {
            restore = false;
        }
        if (restore) {
            if (isNowShowBottomGame) {
                float trx = gameFL.getTranslationY();
                if (trx == mBottomGameHeight) {
                    return;
                }
                gameFL.animate().translationY(0).setDuration(100).setListener(null).start();
                iconLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
                msgRL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
                giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
            } else if (isNowShowGiftList) {
                float trx = giftRL.getTranslationY();
                if (trx == giftRL.getHeight()) {
                    return;
                }
                giftRL.animate().translationY(0).setDuration(100).setListener(null).start();
                iconLL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                msgRL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                giftshowingRL.animate().translationY(-giftRL.getHeight() / 2).setDuration(100).start();
            }
        } else {
            // Closing: modes 0 and 3 hide whichever panel was targeted, and modes 1 and 2 hide the
            // gift panel.
            if (mThisMode == 0) {
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 3) {
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 1) {
                hideGiftList();
            } else if (mThisMode == 2) {
                hideGiftList();
            }
        }
    }


    private void compeleteDownGameOrGift() {
        compeleteDownGameOrGift(true);
    }

    /**
     * Follows a right drag of the full game unless it is already off screen, setting translationX
     * to the offset from the down point.
     */
    private void moveRightGame() {
        if (!lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }

        float trx = gameFL.getTranslationX();
        if (trx != roomTouchView.getWidth()) {
            float offx = mTouches.get(mTouches.size() - 1).x - downX;
            gameFL.setTranslationX(offx);
        }
    }

    /**
     * Pulls the full game in from the right: width 1080 and offset −300 give 780; it returns early
     * once the game is fully in.
     */
    private void moveLeftGame() {
        if (!lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        float trx = gameFL.getTranslationX();
        if (trx == 0) {
            return;
        }
        float offx = mTouches.get(mTouches.size() - 1).x - downX;
        offx = roomTouchView.getWidth() + offx;
        gameFL.setTranslationX(offx);
    }

    /**
     * Ends a right drag of the full game. At least MOVE_OFF_X to the right, or a steady drag
     * faster than 4 px/ms, hides the game; any leftward step or a slower drag slides it back to 0.
     */
    private void compeleteRightGame() {

        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//ms
        float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        boolean restore = false;
        if (offxtotal >= MOVE_OFF_X)//移动距离足够，不恢复
        {
            restore = false;
        } else {
            for (int i = 1; i < mTouches.size(); i++) {
                if (mTouches.get(i).x < mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                //测试速度，每毫秒移动像素大于4则不恢复
                if ((double) offxtotal / offtime > 4.0) {
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }

        if (restore) {
            float trx = gameFL.getTranslationX();
            if (trx == roomTouchView.getWidth()) {
                return;
            }
            gameFL.animate().translationX(0).setDuration(100).setListener(null).start();
        } else {
            hideFullGame();
        }


    }

    /**
     * Ends a left drag of the full game. At least MOVE_OFF_X to the left, or a steady drag faster
     * than 4 px/ms, shows it; otherwise it slides back off screen.
     */
    private void compeleteLeftGame() {
        if (mTouches != null && mTouches.size() >= 2) {
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
            float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
            boolean restore = false;
            if (offxtotal <= -MOVE_OFF_X) {
            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).x > mTouches.get(i - 1).x) {
                        restore = true;
                    }
                }

                if (restore == false) {
                    if ((double) offxtotal / offtime < -4) {
                    } else {
                        restore = true;
                    }

                }
            }
            if (restore) {
                if (gameFL.getTranslationX() != 0) {
                    gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(null).start();
                }
            } else {
                showFullGame();
            }
        }
    }

    /**
     * Moves the six room controls right with the finger, sliding them out of view, unless they are
     * already off screen.
     */
    private void moveRightMain() {
        if (lockXY == false) {
            return;
        }
        if (mTouches != null && mTouches.size() >= 2) {
            float trx = iconLL.getTranslationX();
            if (trx != roomTouchView.getWidth()) {
                float offx = mTouches.get(mTouches.size() - 1).x - downX;

                iconLL.setTranslationX(offx);
                msgRL.setTranslationX(offx);
                totalpointLL.setTranslationX(offx);
                iv_shouhu.setTranslationX(offx);
                zhuboinfoLL.setTranslationX(offx);
                rv_viewers.setTranslationX(offx);
            }
        }
    }

    /**
     * Brings the controls back from the right: each sits at the room width plus the negative
     * offset; nothing moves once they are back at 0.
     */
    private void moveLeftMain() {
        if (lockXY == false) {
            return;
        }
        if (mTouches != null && mTouches.size() >= 2) {
            float trx = iconLL.getTranslationX();
            if (trx == 0) {

            } else {
                float offx = roomTouchView.getWidth() + (mTouches.get(mTouches.size() - 1).x - downX);

                iconLL.setTranslationX(offx);
                msgRL.setTranslationX(offx);
                totalpointLL.setTranslationX(offx);
                iv_shouhu.setTranslationX(offx);
                zhuboinfoLL.setTranslationX(offx);
                rv_viewers.setTranslationX(offx);
            }
        }
    }

    /**
     * Ends a right swipe on the room. A long or fast swipe moves all six controls one width right,
     * clearing the screen; otherwise they return to 0 unless already off screen.
     */
    private void compeleteRightMain() {
        if (mTouches != null && mTouches.size() >= 2) {
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
            float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
            boolean restore = false;
            if (offxtotal >= MOVE_OFF_X) {

            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).x < mTouches.get(i - 1).x) {
                        restore = true;
                    }
                }

                if (restore == false) {
                    if ((double) offxtotal / offtime > 4) {
                    } else {
                        restore = true;
                    }
                }
            }
            if (restore) {
                float trx = iconLL.getTranslationX();
                if (trx == roomTouchView.getWidth()) {

                } else {
                    iconLL.animate().translationX(0).setListener(null).setDuration(100).start();
                    msgRL.animate().translationX(0).setListener(null).setDuration(100).start();
                    totalpointLL.animate().translationX(0).setListener(null).setDuration(100).start();
                    iv_shouhu.animate().translationX(0).setListener(null).setDuration(100).start();
                    zhuboinfoLL.animate().translationX(0).setListener(null).setDuration(100).start();
                    rv_viewers.animate().translationX(0).setListener(null).setDuration(100).start();
                }


            } else {
                iconLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                msgRL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                totalpointLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                iv_shouhu.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                zhuboinfoLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                rv_viewers.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
            }
        }
    }


    /**
     * Ends a left swipe. A long or fast swipe returns the controls to 0; otherwise they go back
     * off screen unless already at 0.
     */
    private void compeleteLeftMain() {

        if (mTouches != null && mTouches.size() >= 2) {
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
            float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
            boolean restore = false;
            if (offxtotal <= -MOVE_OFF_X) {

            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).x > mTouches.get(i - 1).x) {
                        restore = true;
                    }
                }

                if (restore == false) {
                    if ((double) offxtotal / offtime < -4) {
                    } else {
                        restore = true;
                    }

                }
            }
            if (restore) {
                float trx = iconLL.getTranslationX();
                if (trx == 0) {

                } else {
                    iconLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    msgRL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    totalpointLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    iv_shouhu.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    zhuboinfoLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    rv_viewers.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                }


            } else {
                iconLL.animate().translationX(0).setListener(null).setDuration(100).start();
                msgRL.animate().translationX(0).setListener(null).setDuration(100).start();
                totalpointLL.animate().translationX(0).setListener(null).setDuration(100).start();
                iv_shouhu.animate().translationX(0).setListener(null).setDuration(100).start();
                zhuboinfoLL.animate().translationX(0).setListener(null).setDuration(100).start();
                rv_viewers.animate().translationX(0).setListener(null).setDuration(100).start();

            }
        }
    }

    /**
     * Being kicked shows the kick dialog through message 5, stops publishing and leaves the chat
     * service.
     */
    @Override
    public void kickOut() {
        super.kickOut();
        mHandler.sendEmptyMessage(5);
        stopPublish();
        disconnectFromService();

    }

    @Override
    public void switchChat() {
        // Callbacks can arrive before room info; this sleep loop holds the callback thread until
        // setup is complete, as in the other chat callbacks below.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {

            }
        }
        // Flips the mute flag and tells the anchor which way it went.
        canSendMsg = !canSendMsg;
        if (canSendMsg == false) {
            showToastShort("您已被管理员禁言");
        } else {
            showToastShort("您已被管理员解除禁言");
        }
    }

    /**
     * Only a cut-off aimed at the current user acts: it shows the relogin dialog through message
     * 28, stops publishing and disconnects.
     */
    @Override
    protected void onCutOff(UAAInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {

            }
        }
        if (info.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            showCutOffTip();
            stopPublish();
            disconnectFromService();
        }
    }

    /**
     * Dismissing the kick dialog closes the screen.
     */
    private void showOnKickOutTip() {
        if (mOnKickOutTip == null) {
            mOnKickOutTip = new TipDialog(this);
            mOnKickOutTip.setTitle("温馨提示");
            mOnKickOutTip.setTip("您已被管理员踢出房间");
            mOnKickOutTip.setConfirm("离开");
            mOnKickOutTip.setListener(new TipDialog.Listener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
        mOnKickOutTip.show();
    }


    private void showCutOffTip() {
        mHandler.sendEmptyMessage(28);
    }

    /**
     * The room was closed: ends the show, shows the closed-room dialog through message 4, stops
     * publishing and disconnects.
     */
    @Override
    protected void onForceClose() {
        super.onForceClose();
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {

            }
        }
        endShow();

        mHandler.sendEmptyMessage(4);
        stopPublish();
        disconnectFromService();
    }

    private void showForceCloseDialog() {
        if (mForceCloseDialog == null) {
            mForceCloseDialog = new TipDialog(this);
            mForceCloseDialog.setTitle("温馨提示");
            mForceCloseDialog.setTip("该房间已被关闭");
            mForceCloseDialog.setConfirm("离开");
            mForceCloseDialog.setListener(new TipDialog.Listener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
        mForceCloseDialog.show();
    }

    /**
     * Hands the co-host request to the main thread as message 22.
     */
    private void showLianMaiConfirm(LianMaiRequestInfo info) {
        Message msg = mHandler.obtainMessage();
        msg.what = 22;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    private void showConversationDialog() {
        if (mConversationDialog == null) {
            mConversationDialog = new ConversationDialog(this);
            mConversationDialog.setListener(new ConversationDialog.Listener() {
                @Override
                public void onClickItem(String userid, String username) {
                    showChatDialog(userid, username);
                }
            });
        }
        mConversationDialog.show();
    }


    /**
     * Opens the management dialog for a user, or with a null id for the room as a whole; the admin
     * flag comes from mAdminList. The dialog is built once and gets the current user on every
     * call.
     */
    private void showGuanliDialog(String userid, boolean isban) {
        boolean isadmin;
        if (userid == null) {
            isadmin = false;
        } else {
            isadmin = mAdminList.contains(userid);
        }

        if (mGuanliDialog == null) {
            mGuanliDialog = new GuanliDialog(this);
            mGuanliDialog.setListener(new GuanliDialog.Listener() {
                @Override
                public void onSetAdmin(String userid, boolean isset) {
                    toggleAdmin(mRoomNumber, userid);
                }

                @Override
                public void onOpenAdminList() {
                    showAdminListDialog();
                }

                @Override
                public void onOpenBlockList() {
                    showBlockListDialog();
                }

                @Override
                public void onKickOut(String userid) {
                    kickOut(mRoomNumber, userid);
                }
            });
        }
        mGuanliDialog.setUserId(userid, isadmin, isban);
        mGuanliDialog.show();
    }

    private void showBlockListDialog() {
        if (mBlockListDialog == null) {
            mBlockListDialog = new BanAndKickListDialog(this);
        }
        mBlockListDialog.setRoomNumber(mRoomNumber);
        mBlockListDialog.show();
    }

    private void showNetLostTip() {
        mHandler.sendEmptyMessage(29);
    }

    private void showAdminListDialog() {
        if (mAdminListDialog == null) {
            mAdminListDialog = new AdminListDialog(this);
        }
        mAdminListDialog.setRoomNumber(mRoomNumber);
        mAdminListDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowGuanliDialog(GuanLiDialogEvent event) {
        showGuanliDialog(event.getUserid(), event.isban());
    }

    /**
     * Opens the shop panel for the event's user; with the bottom game up the panel opens after the
     * game is gone, and an already open panel is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSendGift(SendGiftEvent event) {
        if (isZhuboIn) {
            mGiftUserId = event.getUserid();
            mGiftMode = 0;
            if (isBottomGameShow) {
                hideBottomGameShowGiftList();
            } else if (isGiftListShow == false) {
                showGiftList();
            }
        }
    }

    /**
     * Camera, admin, beauty and torch actions; each action refreshes the dialog's state icons.
     */
    private void showAnchorMorePop() {
        if (mAnchorMoreDialog == null) {
            mAnchorMoreDialog = new AnchorMoreDialog(this);
            mAnchorMoreDialog.setListener(new AnchorMoreDialog.Listener() {
                @Override
                public void onClickCamera() {
                    toggleCamera();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickAdmin() {
                    showGuanliDialog(null, false);
                }

                @Override
                public void onClickBeauty() {
                    toggleBeauty();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickLight() {
                    toggleLight();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }
            });
        }
        mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
        mAnchorMoreDialog.show();
    }

    /**
     * Function dialog with the same actions plus gift sound, beauty sliders, mirroring and the
     * game list; its three state groups are refreshed before each show.
     */
    private void showFunctionDialog2() {
        if (mAnchorFunctionDialog == null) {
            mAnchorFunctionDialog = new AnchorFunctionDialog(this);
            mAnchorFunctionDialog.setListener(new AnchorFunctionDialog.Listener() {
                @Override
                public void onClickCamera() {
                    toggleCamera();
                    mAnchorFunctionDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickAdmin() {
                    showGuanliDialog(null, false);
                }

                @Override
                public void onClickBeauty() {
                    toggleBeauty();
                    mAnchorFunctionDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickLight() {
                    toggleLight();
                    mAnchorFunctionDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickGiftMusic() {
                    super.onClickGiftMusic();
                    giftMusicOn = !giftMusicOn;
                    if (giftMusicOn) {
                        showToastLong("豪华礼物音效已打开");
                    } else {
                        showToastLong("豪华礼物音效已关闭");
                    }
                    mAnchorFunctionDialog.updateStatus2(giftMusicOn);
                }

                @Override
                public void onClickBeautyOP() {
                    super.onClickBeautyOP();
                    showBeautyOpDialog();
                }

                @Override
                public void onClickMirror() {
                    super.onClickMirror();
                    mMirrorPush = !mMirrorPush;
                    mPublisher.setFrontCameraMirror(mMirrorPush);
                    mAnchorFunctionDialog.updateStatus3(mMirrorPush);
                }

                @Override
                public void onClickGame() {
                    super.onClickGame();
                    showGameListDialog();
                }
            });
        }
        mAnchorFunctionDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
        mAnchorFunctionDialog.updateStatus2(giftMusicOn);
        mAnchorFunctionDialog.updateStatus3(mMirrorPush);
        mAnchorFunctionDialog.show();
    }

    /**
     * Slider dialog built once with the values at that moment; each change is stored and sent to
     * the filter only if the filter supports that ratio.
     */
    private void showBeautyOpDialog() {
        if (mBeautyOpDialog == null) {
            mBeautyOpDialog = new BeautyOptionDialog(this);
            mBeautyOpDialog.setInfo(nowGrind, nowWhite, nowRed);
            mBeautyOpDialog.setListener(new BeautyOptionDialog.Listener() {
                @Override
                public void onGrindChange(float value) {//磨皮
                    super.onGrindChange(value);
                    if (mImgFilter != null && mImgFilter.isGrindRatioSupported()) {
                        nowGrind = value;
                        mImgFilter.setGrindRatio(nowGrind / 100);
                    }
                }

                @Override
                public void onRedChange(float value) {//红润
                    super.onRedChange(value);
                    if (mImgFilter != null && mImgFilter.isRuddyRatioSupported()) {
                        nowRed = value;
                        mImgFilter.setRuddyRatio(nowRed / 50 - 1);
                    }
                }

                @Override
                public void onWhiteChange(float value) {//美白
                    super.onWhiteChange(value);
                    if (mImgFilter != null && mImgFilter.isWhitenRatioSupported()) {
                        nowWhite = value;
                        mImgFilter.setWhitenRatio(nowWhite / 100);
                    }
                }
            });
        }
        mBeautyOpDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowZhuboFunction(ZhuboFunctionEvent event) {
        showAnchorMorePop();
    }

    /**
     * Opens the panel on the bag grid. Clearing isGiftListShow lets showGiftList run its slide-in
     * even when the panel is already up, so the grids switch in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowBag(ShowBagEvent event) {
        if (isZhuboIn) {
            mGiftMode = 1;
            mGiftUserId = mRoomInfo.getUserid();
            if(isBottomGameShow){//如果当前底部小游戏已经显示，要先隐藏
                hideBottomGameShowGiftList();
            }else{//如果礼物已经显示，先重置标记再切换显示
                if(isGiftListShow){
                    isGiftListShow = false;
                }
                showGiftList();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo event) {
        mHandler.sendEmptyMessage(15);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowGameList(GameListEvent event) {
        showGameListDialog();
    }

    /**
     * A game event rewrites room info: full "1" sets a game URL and clears the bottom one,
     * otherwise the reverse, and checkGame lays the room out again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPlayWebGame(GameEvent event) {
        if("1".equals(event.getFull())){//游戏窗口
            mRoomInfo.setGame_url(event.getUrl());
            mRoomInfo.setBottom_url("");
            mRoomInfo.setBottom_url_height(event.getHeight());
            mRoomInfo.setTouch_height(event.getTouchheight());
            checkGame();
        }else{
            mRoomInfo.setGame_url("");
            mRoomInfo.setBottom_url(event.getUrl());
            mRoomInfo.setBottom_url_height(event.getHeight());
            checkGame();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPrivateChat(RoomChatEvent event) {
        showChatDialog(event.getUserid(), event.getUsername());
    }

    /**
     * Each stored chat message or recount request recomputes the unread badge on a background
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetChatMessage(MessageTable message) {
        calculUnread();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToCalculUnread(RoomCalculUnreadEvent event) {
        calculUnread();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToDeleteAdmin(AdminEvent event) {
        toggleAdmin(mRoomNumber, event.getUserid());
    }

    /**
     * Answers a play request, with id "0" when declined, then shows the next waiting request or
     * marks the dialog free.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallReceivePlay(PlayReceiveEvent event) {
        if (event.isReceived()) {
            returnZhuboPlay(event.getId(), event.getUserid(), event.getTitle(), event.getMoney());
        } else {
            returnZhuboPlay("0", event.getUserid(), event.getTitle(), event.getMoney());
        }
        if (mWanApplays == null || mWanApplays.size() == 0) {
            isReceiveDilaogHanding = false;
        } else {
            WanApplyInfo info = mWanApplays.remove(0);
            showReceivePlayDialog(info);
        }
    }

    private void showReceivePlayDialog(WanApplyInfo info) {
        if (mReceivePlayConfirmDidlaog == null) {
            mReceivePlayConfirmDidlaog = new ReceivePlayConfirmDialog(this);
        }
        mReceivePlayConfirmDidlaog.setInfo(info);
        mReceivePlayConfirmDidlaog.show();
    }

    /**
     * Sends a co-host request to the chosen user.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToRequestContact(ContactEvent event) {
        applyLianMai(mRoomNumber, event.getUsernumber(), event.getUserid());
        showToastShort("连麦请求已发出");
    }

    /**
     * Sums unread counts over the user's conversations, e.g. 2 + 0 + 5 = 7, and posts the total as
     * message 30.
     */
    private void calculUnread() {
        ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        int chat = 0;
        if (list != null && list.size() != 0) {
            for (ConversationTable conversation : list) {
                chat = chat + conversation.getUnreadcount();
            }
        }
        Message msg = mHandler.obtainMessage();
        msg.arg1 = chat;
        msg.what = 30;
        mHandler.sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSwitchChat(SwitchChatEvent event) {
        switchChat(mRoomNumber, event.getUserid());
    }

    /**
     * Network loss shows a leave dialog, stops publishing and disconnects.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetWorkChanged(NetWorkChangeEvent event) {
        if (!event.isAvailable()) {
            showNetLostTip();
            stopPublish();
            disconnectFromService();
        }
    }

    /**
     * Chat-service loss stops publishing and shows the disconnect dialog with arg1 0, the
     * chat-server text.
     */
    @Override
    protected void onRoomConnectClosed() {
        super.onRoomConnectClosed();
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        stopPublish();
        Message msg = mHandler.obtainMessage();
        msg.what = 34;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Push failure from onError: the same dialog with arg1 1, the video-server text.
     */
    private void onPushDisConnected() {
        stopPublish();
        Message msg = mHandler.obtainMessage();
        msg.what = 34;
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * 提示服务器异常断开。
     *
     * @param witch 0 聊天服务器，1，视频服务器
     */
    private void showMissDialog(int witch) {
        if (mMissTip == null) {
            mMissTip = new TipDialog(this);
            mMissTip.setTitle("温馨提示");
            mMissTip.setConfirm("离开");
            mMissTip.setListener(new TipDialog.Listener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
        // The text is set only while the dialog is not already showing, so a second disconnect
        // does not replace the first message.
        if (!mMissTip.isShowing()) {
            switch (witch) {
                case 0:
                    mMissTip.setTip("您已经和聊天服务器断开，请重新开播");
                    break;
                case 1:
                    mMissTip.setTip("您已经和视频服务器断开，请重新开播");
                    break;
            }
            mMissTip.show();
        }
    }

    /**
     * Private chat dialog built once and pointed at the given user each time.
     */
    private void showChatDialog(String userid, String username) {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
        }
        mChatDialog.seteUser(userid, username);
        mChatDialog.show();
    }

    /**
     * Red-pack notices go to the main thread as messages 19 and 20.
     */
    private void showRedPackDialog(HBFInfo hbfInfo) {
        Message msg = mHandler.obtainMessage();
        msg.what = 19;
        msg.obj = hbfInfo;
        mHandler.sendMessage(msg);
    }

    private void showServiceRedPackDialog(HBFInfo hbfInfo) {
        Message msg = mHandler.obtainMessage();
        msg.what = 20;
        msg.obj = hbfInfo;
        mHandler.sendMessage(msg);
    }

    /**
     * Count picker shown above countLL, 125 dp plus 45 dp up from its bottom; a choice updates
     * selectedCount and its label.
     */
    private void showNumPop() {
        if (mNumPop == null) {
            mNumPop = new SendGiftNumPop(this);
            mNumPop.setListener(new SendGiftNumPop.Listener() {
                @Override
                public void onSelected(int num) {
                    selectedCount = num;
                    tv_selectedcount.setText(String.valueOf(selectedCount));
                }
            });
        }
        int height = DisplayUtil.dip2px(125, this);
        int countHeight = DisplayUtil.dip2px(45, this);
        int offy = -(height + countHeight);
        mNumPop.showAsDropDown(countLL, 0, offy);
    }


    /**
     * Slides the panel in only after init, when hidden and not animating. It makes the gift panel
     * the target of vertical drags, shows the bag or shop grid for mGiftMode, and lifts iconLL and
     * msgRL by the panel height and the banners by half; the listener then records the shown
     * state.
     */
    private void showGiftList() {
        if (!isGiftInit) {
            return;
        }
        if(isGiftListShow){//如果已经显示了，不要再次显示
            return;
        }
        if (isGiftListAnimating) {//如果正在动画，就不要再次显示
            return;
        }
        isNowShowGiftList = true;
        isNowShowBottomGame = false;
        if(mGiftMode == 0){
            rv_bags.setVisibility(View.GONE);
            rv_gifts.setVisibility(View.VISIBLE);
        }else if(mGiftMode == 1){
            rv_bags.setVisibility(View.VISIBLE);
            rv_gifts.setVisibility(View.GONE);
        }
        giftRL.animate()
                .translationY(0)
                .setDuration(100)
                .setListener(mGiftListShowListener)
                .start();
        iconLL.animate()
                .translationY(-giftRL.getHeight())
                .setDuration(100)
                .start();
        msgRL.animate()
                .translationY(-giftRL.getHeight())
                .setDuration(100)
                .start();

        giftshowingRL.animate()
                .translationY(-giftRL.getHeight()/2)
                .setDuration(100)
                .start();
    }

    /**
     * Reverse of showGiftList; the hide listener clears the state and may then open the bottom
     * game.
     */
    private void hideGiftList() {
        if (!isGiftInit) {
            return;
        }
        if(!isGiftListShow){//如果是已经隐藏，不要重复隐藏
            return;
        }
        if (isGiftListAnimating) {//如果正在动画，就不要再次启动动画
            return;
        }
        giftRL.animate()
                .translationY(giftRL.getHeight())
                .setDuration(100)
                .setListener(mGiftListHideListener)
                .start();
        iconLL.animate()
                .translationY(0)
                .setDuration(100)
                .start();
        msgRL.animate()
                .translationY(0)
                .setDuration(100)
                .start();
        giftshowingRL.animate()
                .translationY(0)
                .setDuration(100)
                .start();
    }

    /**
     * Asks the gift-hide listener to open the bottom game once the panel is gone.
     */
    private void hideGiftListShowBottomGame(){
        isNeedShowBottomGameWhenEnd = true;
        hideGiftList();
    }

    private void showGameListDialog() {
        if (mRoomGameListDialog == null) {
            mRoomGameListDialog = new RoomGameListDialog(this);
            mRoomGameListDialog.setRoomNumber(mRoomNumber);
        }
        mRoomGameListDialog.show();
    }

    /**
     * Share dialog built once from room info: the anchor's avatar, title and text templates with
     * [nickname] and [title] filled, and the room's live page link.
     */
    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            UMImage image = new UMImage(PlayLiveActivity.this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();
            if (TextUtils.isEmpty(title)) {
                title = mRoomInfo.getNickname() + "正在豆豆Live卖萌，还不进来围观";
            }
            title = title.replace("[nickname]", mRoomInfo.getNickname());
            title = title.replace("[title]", mRoomInfo.getShowtitle());
            if (TextUtils.isEmpty(des)) {
                des = mRoomInfo.getNickname() + "正在豆豆Live卖萌，还不进来围观";
            }
            des = des.replace("[nickname]", mRoomInfo.getNickname());
            des = des.replace("[title]", mRoomInfo.getShowtitle());
            mShareDialog.setImage(image);
            mShareDialog.setTitle(title);
            mShareDialog.setText(des);
            mShareDialog.setTarget(NetConfig.SHARE_RELEASE+"/live/"+mRoomNumber);
            mShareDialog.setListener(mShareListener);

        }
        mShareDialog.show();
    }

    /**
     * Room function dialog whose mode is set only when it is first built.
     */
    private void showFunctionDialog() {
        if (mRoomPullMoreDialog == null) {
            mRoomPullMoreDialog = new RoomPushMoreDialog(this);
            mRoomPullMoreDialog.setMode(mThisMode);
        }
        mRoomPullMoreDialog.show();
    }


    /**
     * Guard dialog in anchor mode, given this room's details on each show.
     */
    private void showShouHuDialog() {
        if (mShouHuDialog == null) {
            mShouHuDialog = new ShouHuDialog(this);
        }
        mShouHuDialog.setAnchor(true);
        mShouHuDialog.setRoomNumber(mRoomNumber);
        mShouHuDialog.setNick(mRoomInfo.getNickname());
        mShouHuDialog.setUserid(mRoomInfo.getUserid());
        mShouHuDialog.show();
    }

    /**
     * Red-pack sender; the service flag goes out as "1" or "0".
     */
    private void showFHBDialog() {
        if (mFHBDialog == null) {
            mFHBDialog = new FHBDialog(this);
            mFHBDialog.setListener(new FHBDialog.Listener() {
                @Override
                public void onConfirm(String count, String total, boolean service, String msg) {
                    sendPacket(mRoomNumber, total, count, service ? "1" : "0", msg);
                }
            });
        }
        mFHBDialog.show();
    }


    /**
     * Game-menu pop-up shown 160 dp above iv_gamemore with chat, gift and close actions.
     */
    private void showGameMore() {
        if (mRoomGameMorePop == null) {
            mRoomGameMorePop = new RoomGameMorePop(this);
            mRoomGameMorePop.setListener(new RoomGameMorePop.Listener() {
                @Override
                public void onChat() {
                    openEdit();
                }

                @Override
                public void onGift() {
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                }

                @Override
                public void onClose() {
                    onClickClose();
                }

            });
        }
        int offy = -DisplayUtil.dip2px(160, this);
        mRoomGameMorePop.showAsDropDown(iv_gamemore, 0, offy);
    }

    /**
     * VIP holds while the expiry time, stored in seconds and converted to milliseconds, is still
     * in the future; 0 or a past time means no VIP.
     */
    private boolean chekVip() {
        long vip_util = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (vip_util > 0) {
            long mil = DateUtil.getCurrentMS();
            long off = vip_util - mil;
            if (off > 0) {//过期的vip不能发言自由
                return true;
            }
        }
        return false;
    }

    /**
     * Checks in order: mute, blank text, then length; a fly message allows 30 characters and a
     * normal message 15 unless VIP. The editor is cleared only after a send.
     */
    private void sendText() {
        if (!canSendMsg) {
            showToastShort("您已被禁言");
            return;
        }
        String msg = et_msg.getText().toString();

        if (TextUtils.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
            return;
        }
        if (iv_flymsg.isSelected()) {
            if (msg.length() > 30) {
                showToastShort("您最多可发送30个字");
                return;
            }
            sendFlyMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname(), App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), msg, mRoomInfo.getShowid(), mRoomNumber);
        } else {
            if (!chekVip() && msg.length() > 15) {
                showToastShort("您最多可发送15个字，成为VIP，发言更自由哦~");
                return;
            }
            sendMessage(msg);
        }
        et_msg.setText("");
    }

    /**
     * Announcement: non-blank text up to 30 characters, sent through the server-message channel,
     * after which the editor is cleared.
     */
    private void sendLaba() {
        String msg = et_msg.getText().toString();
        if (TextUtils.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
            return;
        }

        if (msg.length() > 30) {
            showToastShort("您最多可发送30个字");
            return;
        }
        sendServiceMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname(), App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), msg, mRoomInfo.getShowid(), mRoomNumber);
        et_msg.setText("");

    }

    private class OperateSggThread extends Thread { //礼物队列为空时等待唤醒，然后处理礼物
        @Override
        public void run() {
            // Loops until isDestroy: waits on the lock while the queue is empty, otherwise drains
            // it through operateSgg outside the lock.
            while (!isDestroy) {
                synchronized (OperateSggLock) {
                    if (mSGGQueue == null || mSGGQueue.size() == 0) {
                        try {
                            // An interrupt is ignored. The loop then checks isDestroy and the
                            // queue again.
                            OperateSggLock.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                }
                operateSgg();
            }
        }
    }

    /**
     * Stores the viewer count and shows it through message 10.
     */
    @Override
    protected void onViewerCountChanged(final String count) {
        super.onViewerCountChanged(count);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        mViewerCount = count;
        mHandler.sendEmptyMessage(10);

    }

    /**
     * Linear search of the viewer strip by user id, reading the id from the welcome info or the
     * list user according to the item type.
     */
    private UserItem findUserItem(String userid) {

        Iterator it = mUsers.iterator();
        UserItem item;
        while (it.hasNext()) {
            item = (UserItem) it.next();
            String thisid = "";
            switch (item.getType()) {
                case 0:
                    thisid = item.getWelcominfo().getUserinfo().getUserid();
                    break;
                case 1:
                    thisid = item.getUser().getUserid();
                    break;
            }
            if (userid.equals(thisid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Inserts a welcome-type viewer by rank. It walks the list and stops at the first viewer the
     * new one outranks by higher VIP, or equal VIP and higher level; VIPs [3, 1, 0] and a new VIP
     * 2 give position 1. Positions past pageSize are dropped. If a level fails to parse, the user
     * is appended only while the list has fewer than pageSize entries.
     */
    private void addToSortUser(UserItem user) {
        int count = mUsers.size();
        try {
            if (count == 0) {
                mUsers.add(user);
            } else {
                int position = 0;
                for (int i = 0; i < count; i++) {
                    position = i;

                    UserItem userItem = mUsers.get(i);

                    int vip = 0;
                    int level = 0;
                    switch (userItem.getType()) {
                        case 0:
                            vip = Integer.parseInt(userItem.getWelcominfo().getUserinfo().getViplevel());
                            level = Integer.parseInt(App.getApp().getLevel(userItem.getWelcominfo().getUserinfo().getRichlevel() + "").getLevel());
                            break;
                        case 1:
                            vip = Integer.parseInt(userItem.getUser().getViplevel());
                            level = Integer.parseInt(App.getApp().getLevel(userItem.getUser().getRichlevel()).getLevel());
                            break;
                    }
                    int mvip = 0;
                    int mlevel = 0;
                    switch (user.getType()) {
                        case 0:
                            mvip = Integer.parseInt(user.getWelcominfo().getUserinfo().getViplevel());
                            mlevel = Integer.parseInt(App.getApp().getLevel(user.getWelcominfo().getUserinfo().getRichlevel() + "").getLevel());
                            break;
                        case 1:
                            mvip = Integer.parseInt(user.getUser().getViplevel());
                            mlevel = Integer.parseInt(App.getApp().getLevel(user.getUser().getRichlevel()).getLevel());
                            break;
                    }
                    if (mvip > vip || (mvip == vip && mlevel > level)) {
                        break;
                    }
                    position = i + 1;
                }
                if (position <= pageSize) {

                    mUsers.add(position, user);
                }
            }

        } catch (Exception e) {
            if (count < pageSize) {
                mUsers.add(user);
            }
        }
    }

    /**
     * Message 12 redraws the whole chat list, 37 announces one insert at the end, and 36 one
     * removal at the head.
     */
    private void notifyMsgAdapter() {
        mHandler.sendEmptyMessage(12);
    }

    private void notifyMsgAdapterAdded() {
        mHandler.sendEmptyMessage(37);
    }

    private void notifyMsgAdapterRemoved() {
        mHandler.sendEmptyMessage(36);
    }

    /**
     * Handles a room entry. An anchor entry only calls the empty hook; any other user joins the
     * viewer strip if not there yet. A car starts its luxury animation if the queue was empty and
     * waits otherwise. The chat list keeps only the newest entry message: older type 4 items are
     * removed before the new one is added.
     */
    @Override
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {
        super.onSomeOneConnected(welcomInfo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }


        // 自己进入服务器成功
        if (welcomInfo.getUserinfo().getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            onConnectedToRoom();
        }


        if (mRoomInfo.getUserid().equals(welcomInfo.getUserinfo().getUserid())) {    // 是主播
            onZhuboConnected();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserItem useritem = findUserItem(welcomInfo.getUserinfo().getUserid());
                    if (useritem == null) {
                        UserItem useritem1 = new UserItem();
                        useritem1.setType(0);
                        useritem1.setWelcominfo(welcomInfo);
                        addToSortUser(useritem1);
                        mViewersAdapter.notifyDataSetChangedHandler();
                    }
                }
            });
        }

        WelcomInfo.Car car = welcomInfo.getCar();
        if (car != null) {
            String carname = car.getGiftname();
            if (!TextUtils.isEmpty(carname)) {
                String carid = car.getGiftid();
                if (mLuxPicQueue == null) {
                    mLuxPicQueue = new ArrayList<>();
                }
                mLuxPicQueue.add(carid);
                // Start only when this id is the only one queued; otherwise the running
                // animation's end callback reaches it.
                if (mLuxPicQueue.size() <= 1) {
                    prepareNewLux(carid);
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMsgs != null && mMsgs.size() > 30) {
                    mMsgs.remove(0);
                }

                ArrayList<MessageItem> moves = new ArrayList<>();
                for (MessageItem item : mMsgs) {   // 先找找看以前有没有进房间的消息
                    if (item.getType() == 4) {
                        moves.add(item);
                    }
                }

                mMsgs.removeAll(moves); // 如果有，找出来后删掉

                MessageItem msgitem = new MessageItem();
                msgitem.setType(4);
                msgitem.setWelcominfo(welcomInfo);
                mMsgs.add(msgitem);

                notifyMsgAdapter();
            }
        });
    }

    /**
     * The anchor leaving adds a type 5 message with the anchor's name and level from room info;
     * any other user is removed from the strip.
     */
    @Override
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {
        super.onSomeOneDisConnected(byeInfo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        if (mRoomInfo.getUserid().equals(byeInfo.getUserid())) {
            onZhuboDisConnected();

            byeInfo.setNickname(mRoomInfo.getNickname());
            byeInfo.setLevel(Integer.parseInt(mRoomInfo.getRichlevel()));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMsgs != null && mMsgs.size() > 30) {
                        mMsgs.remove(0);
                    }

                    MessageItem msgitem = new MessageItem();
                    msgitem.setType(5);
                    msgitem.setByeinfo(byeInfo);
                    mMsgs.add(msgitem);

                    notifyMsgAdapter();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserItem useritem = findUserItem(byeInfo.getUserid());
                    mUsers.remove(useritem);
                    mViewersAdapter.notifyDataSetChangedHandler();
                }
            });
        }
    }

    /**
     * Records the new admin once and, if it is the current user, adds a system message.
     */
    @Override
    protected void onAddAdmin(AddAdmin admin) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        if (!mAdminList.contains(admin.getUserid())) {
            mAdminList.add(admin.getUserid());
        }

        if (admin.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMsgs != null && mMsgs.size() > 30) {
                        mMsgs.remove(0);
                    }

                    MessageItem messageItem = new MessageItem();
                    messageItem.setType(3);
                    SYSInfo sysInfo = new SYSInfo();
                    sysInfo.setMsg("您已被设为管理员");
                    messageItem.setSysinfo(sysInfo);
                    mMsgs.add(messageItem);

                    notifyMsgAdapter();
                }
            });
        }
    }

    /**
     * Removes the admin and tells the current user if they lost the role.
     */
    @Override
    protected void onDelAdmin(DelAdmin admin) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        if (mAdminList.contains(admin.getUserid())) {
            mAdminList.remove(admin.getUserid());
        }

        if (admin.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMsgs != null && mMsgs.size() > 30) {
                        mMsgs.remove(0);
                    }

                    MessageItem messageItem = new MessageItem();
                    messageItem.setType(3);
                    SYSInfo sysInfo = new SYSInfo();
                    sysInfo.setMsg("您已被取消管理员权限");
                    messageItem.setSysinfo(sysInfo);
                    mMsgs.add(messageItem);

                    notifyMsgAdapter();
                }
            });
        }
    }

    /**
     * Room chat becomes a type 0 item; system notices below become type 3.
     */
    @Override
    protected void onGetPublicMessage(PublicMsg publicMsg) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMsgs != null && mMsgs.size() > 30) {
                    mMsgs.remove(0);
                }
                MessageItem messageitem = new MessageItem();
                messageitem.setType(0);
                messageitem.setPublicmsg(publicMsg);
                mMsgs.add(messageitem);

                notifyMsgAdapter();
            }
        });
    }

    @Override
    protected void onGetSysMsg(SYSInfo SYSInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMsgs != null && mMsgs.size() > 30) {
                    mMsgs.remove(0);
                }
                MessageItem messageitem = new MessageItem();
                messageitem.setType(3);
                messageitem.setSysinfo(SYSInfo);
                mMsgs.add(messageitem);

                notifyMsgAdapter();
            }
        });
    }

    @Override
    protected void onLianMaiRequest(LianMaiRequestInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        showLianMaiConfirm(info);
    }

    /**
     * Plays another user's co-host stream through message 24; the current user's own stream is
     * skipped.
     */
    @Override
    protected void onSomeOneShangMai(ShangMaiInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (!info.getUsernumber().equals(App.getApp().getUserInfo().getUserNumber())) {
            //放这里播放连麦视频
            Message msg = mHandler.obtainMessage();
            msg.what = 24;
            msg.obj = info.getVideourl();
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Stops co-host playback through message 25.
     */
    @Override
    protected void onSomeOneXiaMai(XiaMaiInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        mHandler.sendEmptyMessage(25);
    }

    @Override
    protected void onAgreeLianMaiSuccess() {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void onDianZanFailure() {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        showToastShort("您已经不能点亮");
    }

    /**
     * Queues a play request while a dialog is open; otherwise marks the dialog open and shows the
     * request through message 35.
     */
    @Override
    protected void onGetWanApply(WanApplyInfo wanifo) {
        super.onGetWanApply(wanifo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        if (isReceiveDilaogHanding) {
            if (mWanApplays == null) {
                mWanApplays = new ArrayList<>();
            }
            mWanApplays.add(wanifo);
        } else {
            isReceiveDilaogHanding = true;


            Message msg = mHandler.obtainMessage();

            msg.obj = wanifo;
            msg.what = 35;

            mHandler.sendMessage(msg);
        }
    }

    /**
     * A like adds a heart and keeps one heart item per user in the chat list, moving that user's
     * existing item to the end instead of adding another.
     */
    @Override
    protected void onSomeOneDianZan(SKKInfo skkInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartPL.addHeart();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMsgs != null && mMsgs.size() > 30) {
                    mMsgs.remove(0);
                }
                MessageItem messageitem = findHeartItem(skkInfo);
                if (messageitem == null) {
                    messageitem = new MessageItem();
                    messageitem.setType(7);
                    messageitem.setSkkInfo(skkInfo);
                } else {
                    mMsgs.remove(messageitem);
                }
                mMsgs.add(messageitem);

                notifyMsgAdapter();
            }
        });
    }

    private MessageItem findHeartItem(SKKInfo skkInfo) {
        MessageItem item = null;
        for (MessageItem temp : mMsgs) {
            if (temp.getType() == 7 && temp.getSkkInfo().getUserid().equals(skkInfo.getUserid())) {
                item = temp;
                break;
            }
        }
        return item;
    }


    /**
     * Shows the tip offer for the won gift through message 38.
     */
    @Override
    protected void onGameWin(GameWinInfo info) {
        super.onGameWin(info);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 38;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    /**
     * Applies balance and point changes first: the sender updates balance and bag count, the
     * receiver its points and, unless the value is "exception", its balance, and the room total
     * follows when the anchor received. Then the gift is queued for the worker, which is started
     * with the first gift.
     */
    @Override
    protected void onGetGift(SGGInfo giftinfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (giftinfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(giftinfo.getFromyue());
            mHandler.sendEmptyMessage(15);

            EventBus.getDefault().post(new NotifyBagCountEvent(giftinfo.getGiftid(), Integer.parseInt(giftinfo.getGiftcount())));
        }

        if (giftinfo.getToid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setTotalpoint(giftinfo.getTopoint());
            if (!"exception".equals(giftinfo.getToyue())) {
                App.getApp().getUserInfo().setBalance(giftinfo.getToyue());
                mHandler.sendEmptyMessage(15);
            }
        }

        if (giftinfo.getToid().equals(mRoomInfo.getUserid())) {
            mRoomInfo.setTotalpoint(giftinfo.getTopoint());
            notifyZhuboInfo();
        }


        if (mOperateSggThread == null) {
            mOperateSggThread = new OperateSggThread();
            mOperateSggThread.start();
        }

        // Appending and waking under the lock keeps the worker from missing a gift between its
        // empty check and its wait.
        synchronized (OperateSggLock) {
            if (mSGGQueue == null) {
                mSGGQueue = new ArrayList<>();
            }

            mSGGQueue.add(giftinfo);
            OperateSggLock.notify();    // 停止等待
        }


    }


    /**
     * Takes the head under the lock but works on it outside, so onGetGift is not blocked
     * meanwhile. The gift goes to a banner, a luxury gift with "swf" in its flash name joins the
     * animation queue, and a type 6 chat item is added. The head is removed after processing even
     * if it threw, and the method repeats while more gifts wait.
     */
    private void operateSgg() {

        SGGInfo giftinfo;
        synchronized (OperateSggLock) {
            giftinfo = mSGGQueue.get(0);
        }
        try {
            sortToShowGift(giftinfo);


            if (!TextUtils.isEmpty(giftinfo.getGiftflash())) {// 豪华礼物
                if (giftinfo.getGiftflash().contains("swf")) {
                    String giftid = giftinfo.getGiftid();
                    if (mLuxPicQueue == null) {
                        mLuxPicQueue = new ArrayList<>();
                    }
                    mLuxPicQueue.add(giftid);
                    if (mLuxPicQueue.size() <= 1) {
                        prepareNewLux(giftid);
                    }
                }
            }


            // 礼物消息进列表
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMsgs != null && mMsgs.size() > 30) {
                        mMsgs.remove(0);
                        notifyMsgAdapterRemoved();
                    }

                    MessageItem messageitem = new MessageItem();
                    messageitem.setType(6);
                    messageitem.setSggInfo(giftinfo);
                    mMsgs.add(messageitem);

                    notifyMsgAdapterAdded();
                }
            });
        } catch (Exception e) {
            // DO nothing

        }
        boolean hasMore;
        synchronized (OperateSggLock) {
            mSGGQueue.remove(0);
            hasMore = mSGGQueue.size() > 0;
        }
        if (hasMore) {
            operateSgg();
        }
    }

    /**
     * Reads the gift's config.ini as JSON. Without a mode field, a missing size_x means plist and
     * otherwise fla; with one, "plist" or "fla" chooses. The fla scale is the view width over
     * size_x, e.g. 1080 / 540 = 2. A missing or unreadable config drops the queue head. With gift
     * sound on, the gift's mp3 plays at volume 0.2.
     */
    private void prepareNewLux(String giftid) { //配置文件兼容版本

        File configf = new File(DIR.ROOM + giftid + "/config.ini");
        if (configf.exists()) {
            try {
                String configjson = new String(DataTransUtil.File2byte(configf.getAbsolutePath()), "UTF-8");
                JSONObject jsonObject = new JSONObject(configjson);
                String mode = jsonObject.optString("mode");
                int repeat = jsonObject.optInt("repeat");

                if (TextUtils.isEmpty(mode)) {
                    //旧版配置文件
                    String size_x = jsonObject.optString("size_x");
                    if (TextUtils.isEmpty(size_x)) {
                        //plist
                        playLuxuryPic(DIR.ROOM + giftid + "/" + giftid + ".plist", repeat);
                    } else {
                        int size_xi = Integer.valueOf(size_x);
                        float scale = mFlashTextureView.getWidth() / ((float) size_xi);

                        playFlashPic(DIR.ROOM + giftid + "/" + giftid + ".flajson", repeat, scale);
                    }
                } else {
                    //新版配置文件
                    if ("plist".equals(mode)) {
                        playLuxuryPic(DIR.ROOM + giftid + "/" + giftid + ".plist", repeat);
                    } else if ("fla".equals(mode)) {
                        int size_xi = jsonObject.optInt("size_x");
                        float scale = mFlashTextureView.getWidth() / ((float) size_xi);

                        playFlashPic(DIR.ROOM + giftid + "/" + giftid + ".flajson", repeat, scale);
                    }
                }
            } catch (Exception e) {
                //排除配置文件解析错误
                mLuxPicQueue.remove(0);
            }
        } else {
            //配置文件不存在
            mLuxPicQueue.remove(0);
        }
        if (giftMusicOn) {
            File mp3f = new File(DIR.ROOM + giftid + "/" + giftid + ".mp3");
            if (mp3f.exists()) {
                try {
                    if (!isDestroy) {
                        MediaPlayerUtil.getInstance().play(mp3f.getAbsolutePath(), 0.2f);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Room red pack: the sender's balance is updated, then the pack is shown through message 19.
     */
    @Override
    protected void onGetRedPack(HBFInfo hbfInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }


        showRedPackDialog(hbfInfo);

    }

    /**
     * Server-wide red pack. A banner background in the extra gives a custom banner built from its
     * fields, with no avatar when the sender id is not positive or not a number; otherwise a plain
     * banner with the sender's avatar version. The grab dialog appears only when the pack belongs
     * to this room.
     */
    @Override
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }

        if (hbfInfo.getExtra() != null && !TextUtils.isEmpty(hbfInfo.getExtra().getBg())) {//自定义飘屏
            CostumFlyMsgExtra extra = hbfInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();
            String url = NetConfig.getCostumFly(extra.getBg());
            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg("我发了一个全服红包，快来抢啊!");
            item.setType(1);
            item.setUuid(hbfInfo.getUuid());
            item.setRoomnumber(hbfInfo.getRoomnumber());
            ArrayList<CostumFlyMsgExtra.Colorz> colorzs = extra.getColors();
            if (colorzs != null && colorzs.size() != 0) {
                ArrayList<CostumFlyItem.MColor> mColors = new ArrayList<>();
                for (CostumFlyMsgExtra.Colorz temp : colorzs) {
                    CostumFlyItem.MColor mColor = new CostumFlyItem.MColor();
                    mColor.setColor(temp.getColor());
                    mColor.setStart(Integer.valueOf(temp.getStart()));
                    mColor.setEnd(Integer.valueOf(temp.getEnd()));
                    mColors.add(mColor);
                }
                item.setColors(mColors);
            }
            item.setTxtsize(Float.valueOf(extra.getSize()));
            item.setTxtcolor(extra.getColor());
            item.setPaddingleft(Integer.valueOf(extra.getPl()));
            item.setPaddingright(Integer.valueOf(extra.getPr()));
            item.setPaddingtop(Integer.valueOf(extra.getSizeTop()));
            item.setStaytime(Long.valueOf(extra.getStaytime()));
            item.setNl(Integer.valueOf(extra.getNl()));
            item.setNt(Integer.valueOf(extra.getNt()));
            item.setNr(Integer.valueOf(extra.getNr()));
            item.setNb(Integer.valueOf(extra.getNb()));
            item.setPositiony(Float.valueOf(extra.getPos()));
            try {
                String id = hbfInfo.getFromid();
                Long fromiod = Long.valueOf(id);

                if (fromiod <= 0l) {
                    item.setAvatar(null);
                } else {
                    String aTime = "";
                    // The avatar version comes from room info for the anchor, from the viewer
                    // strip for known users, and is the current time for anyone else.
                    if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
                        aTime = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem uit = findUserItem(hbfInfo.getFromid());
                        if (uit == null) {
                            aTime = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (uit.getType()) {
                                case 0:
                                    aTime = uit.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1:
                                    aTime = uit.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }
                    item.setAvatar(NetConfig.getAvatar(hbfInfo.getFromid(), aTime));
                }
            } catch (Exception e) {
                item.setAvatar(null);
            }
            item.setAvatarsize(Integer.valueOf(extra.getAsize()));
            item.setAvatar_marleft(Integer.valueOf(extra.getAleft()));
            item.setAvatar_martop(Integer.valueOf(extra.getAtop()));
            prepareCostumFlyMsg(item);
        } else {
            FlyItem flyItem = new FlyItem();
            flyItem.setType(1);
            flyItem.setHbfInfo(hbfInfo);
            if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem uit = findUserItem(hbfInfo.getFromid());
                if (uit == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String aTime = "";
                    switch (uit.getType()) {
                        case 0:
                            aTime = uit.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1:
                            aTime = uit.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(aTime);
                }
            }
            showFlyMessage(flyItem);
        }
        if (mRoomNumber.equals(hbfInfo.getRoomnumber())) {
            showServiceRedPackDialog(hbfInfo);
        }
    }

    /**
     * If the current user grabbed it, the amount is added to the balance, e.g. "100" + "20" =
     * "120"; if the balance fails to parse both stay 0, and if only the amount fails the balance
     * is unchanged. Everyone sees the grab notice through message 21.
     */
    @Override
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (hbqInfo.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            long banlance = 0;
            long get = 0;
            try {
                banlance = Long.parseLong(App.getApp().getUserInfo().getBalance());
                get = Long.parseLong(hbqInfo.getGet());
            } catch (Exception e) {

            }
            App.getApp().getUserInfo().setBalance(String.valueOf(banlance + get));
            mHandler.sendEmptyMessage(15);
        }
        Message msg = mHandler.obtainMessage();
        msg.obj = hbqInfo;
        msg.what = 21;
        mHandler.sendMessage(msg);
    }

    /**
     * Finds a shop gift by id, skipping padding nulls; null when not found.
     */
    private GiftListResponse.Gift findGiftFromAllList(String giftid) {
        if (mAllGifts != null) {
            for (GiftListResponse.Gift gift : mAllGifts) {
                if (gift != null) {
                    if (gift.getId().equals(giftid)) {
                        return gift;
                    }
                }

            }
        }
        return null;
    }


    /**
     * Runs on a background thread after a slot frees. After 200 ms it takes the oldest pool group
     * and feeds its gifts back through sortToShowGift 50 ms apart; an empty group instead releases
     * the views of free slots.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reGetGift(GiftHandlerEvent event) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        if (mGiftPool == null || mGiftPool.size() == 0) {

        } else {
            GiftPoolItem mGiftPoolItem = mGiftPool.get(0);
            mGiftPool.remove(mGiftPoolItem);
            ArrayList<MessageItem> msgs = mGiftPoolItem.getGifts();

            if (msgs != null && msgs.size() != 0) {
                for (MessageItem messageItem : msgs) {
                    isSortingGift = false;
                    sortToShowGift(messageItem.getSggInfo());
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                if (mShowingGift3 == null) {
                    gift3.release();
                }
                if (mShowingGift2 == null) {
                    gift2.release();
                }
                if (mShowingGift1 == null) {
                    gift1.release();
                }
            }
        }
    }

    /**
     * Needs the same sender, receiver and gift. A gift without attach joins a group whose last
     * gift is less than 3000 ms older or newer; one with attach joins only if its count is higher,
     * e.g. attach 10 after a group at 5.
     */
    private GiftPoolItem findGiftItemFromPool(SGGInfo gift) {
        GiftPoolItem returngift = null;
        Iterator<GiftPoolItem> it = mGiftPool.iterator();
        while (it.hasNext()) {
            GiftPoolItem mGiftPoolItem = it.next();
            if (mGiftPoolItem.getFromid().equals(gift.getFromid())
                    && mGiftPoolItem.getToid().equals(gift.getToid())
                    && mGiftPoolItem.getGiftid().equals(gift.getGiftid())
                    ) {
                if (TextUtils.isEmpty(gift.getAttach())) {
                    if (Math.abs(mGiftPoolItem.getLasttime() - gift.getTime()) < 3000) {
                        returngift = mGiftPoolItem;
                        break;
                    }
                } else {
                    if (Integer.valueOf(gift.getAttach()) > mGiftPoolItem.getAttach()) {
                        returngift = mGiftPoolItem;
                        break;
                    }
                }
            }
        }
        return returngift;
    }

    /**
     * Looks for a banner to continue, in slot order 1, 2, 3, with the same rules as the pool,
     * except that attach "1" always starts a new banner.
     */
    private MessageItem findShowGiftItem(SGGInfo gift) {
        MessageItem mItem = null;
        if (mShowingGift1 != null) {
            if (mShowingGift1.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift1.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift1.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (TextUtils.isEmpty(gift.getAttach())) {
                    if (Math.abs(mShowingGift1.getSggInfo().getTime() - gift.getTime()) < 3000) {
                        mItem = mShowingGift1;
                    }
                } else {
                    if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift1.getSggInfo().getAttach())) {
                        mItem = mShowingGift1;
                    }
                }
            }
        }

        if (mItem == null && mShowingGift2 != null) {
            if (mShowingGift2.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift2.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift2.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (TextUtils.isEmpty(gift.getAttach())) {
                    if (Math.abs(mShowingGift2.getSggInfo().getTime() - gift.getTime()) < 3000) {
                        mItem = mShowingGift2;
                    }
                } else {
                    if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift2.getSggInfo().getAttach())) {
                        mItem = mShowingGift2;
                    }
                }
            }
        }

        if (mItem == null && mShowingGift3 != null) {
            if (mShowingGift3.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift3.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift3.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (TextUtils.isEmpty(gift.getAttach())) {
                    if (Math.abs(mShowingGift3.getSggInfo().getTime() - gift.getTime()) < 3000) {
                        mItem = mShowingGift3;
                    }
                } else {
                    if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift3.getSggInfo().getAttach())) {
                        mItem = mShowingGift3;
                    }
                }
            }
        }

        if ("1".equals(gift.getAttach())) {//不是连击礼物
            mItem = null;
        }
        return mItem;
    }

    /**
     * Continues a banner: the new info takes the old name, the time is refreshed, and the count
     * either adds the gift count, e.g. "5" + "3" = "8", or takes the given attach. Rewards come
     * from the new gift.
     */
    private MessageItem oldMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        SGGInfo oldgift = messageitem.getSggInfo();
        giftinfo.setGiftname(oldgift.getGiftname());
        oldgift.setTime(giftinfo.getTime());
        if (TextUtils.isEmpty(giftinfo.getAttach())) {//没有数量标记,自己累加
            oldgift.setAttach(String.valueOf(Integer.valueOf(messageitem.getSggInfo().getAttach()) + Integer.valueOf(giftinfo.getGiftcount())));
        } else {
            oldgift.setAttach(giftinfo.getAttach());
        }
        oldgift.setReward_money(giftinfo.getReward_money());
        oldgift.setReward_multiple(giftinfo.getReward_multiple());
        return messageitem;
    }

    /**
     * Builds a new type 6 item: attach defaults to the gift count, the name comes from the shop
     * list with a fixed fallback, and the avatar version is looked up as for banners.
     */
    private MessageItem newMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        MessageItem messageitem2 = new MessageItem();
        messageitem2.setType(6);
        if (TextUtils.isEmpty(giftinfo.getAttach())) {//没有数量标记,以礼物数量为准
            giftinfo.setAttach(giftinfo.getGiftcount());
        }
        GiftListResponse.Gift gift = findGiftFromAllList(giftinfo.getGiftid());
        giftinfo.setGiftname(gift == null ? "神秘礼物" : gift.getName());

        if (giftinfo.getFromid().equals(mRoomInfo.getUserid())) {
            giftinfo.setUpdate_avatar_time(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem uit = findUserItem(giftinfo.getFromid());
            if (uit == null) {
                giftinfo.setUpdate_avatar_time(String.valueOf(DateUtil.getCurrentMS()));
            } else {
                String atime = "";
                switch (uit.getType()) {
                    case 0:
                        atime = uit.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case 1:
                        atime = uit.getUser().getUpdate_avatar_time();
                        break;
                }
                giftinfo.setUpdate_avatar_time(atime);
            }
        }
        messageitem2.setSggInfo(giftinfo);
        return messageitem2;
    }


    private void notifyOldGift(GiftShowingItem messageItem) {
        messageItem.getGiftview().setSgginfo(messageItem.getGiftitem().getSggInfo());
        isSortingGift = false;
    }

    /**
     * Checks the banners 3200 ms later through message 18, which frees any slot whose gift is at
     * least 3000 ms old. Each continuation refreshes the time, so an earlier check spares a
     * continued banner: a gift at 0 ms continued at 2000 ms survives the check at 3200 ms and is
     * freed by the one at 5200 ms.
     */
    private void deleteGiftDelay(MessageItem messageItem) {
        Message msg = mHandler.obtainMessage();
        msg.what = 18;
        msg.obj = messageItem;
        mHandler.sendMessageDelayed(msg, 3200L);
    }

    /**
     * Stamps the item with the current time and asks the main thread to show it in its slot
     * through message 17.
     */
    private void postToInsertGift(MessageItem messageItem) {
        messageItem.getSggInfo().setTime(DateUtil.getCurrentMS());
        Message msg = mHandler.obtainMessage();
        msg.what = 17;
        msg.obj = messageItem;
        mHandler.sendMessage(msg);
    }

    /**
     * Stamps the continued item and asks the main thread to update its banner through message 16.
     */
    private void postToNotifyGift(GiftShowingItem messageItem) {
        messageItem.getGiftitem().getSggInfo().setTime(DateUtil.getCurrentMS());
        Message msg = mHandler.obtainMessage();
        msg.what = 16;
        msg.obj = messageItem;
        mHandler.sendMessage(msg);
    }

    /**
     * Pushes the gift into the view whose slot holds this item.
     */
    private void insertNewGift(MessageItem messageItem) {
        if (mShowingGift3 == messageItem) {
            gift3.newSgginfo(messageItem.getSggInfo());
        } else if (mShowingGift2 == messageItem) {
            gift2.newSgginfo(messageItem.getSggInfo());
        } else if (mShowingGift1 == messageItem) {
            gift1.newSgginfo(messageItem.getSggInfo());
        }
        isSortingGift = false;
    }

    /**
     * Places a gift. A running banner for it is continued; otherwise a free slot is filled in the
     * order 3, 2, 1, preloading flash when the gift has a readable config.ini and no swf flash
     * name, and the removal check is scheduled. With all slots busy, the gift joins or starts a
     * pool group whose count adds up the same way.
     */
    private void sortToShowGift(SGGInfo giftinfo) {
        isSortingGift = true;
        MessageItem mItem = findShowGiftItem(giftinfo);
        if (mItem == null) {//没有找到正在显示的礼物
            if (mShowingGift1 == null || mShowingGift2 == null || mShowingGift3 == null) {//有空礼物栏位可供显示
                if (!TextUtils.isEmpty(giftinfo.getGiftflash()) && giftinfo.getGiftflash().contains("swf")) {
                    giftinfo.setIsflash(false);
                } else {
                    String path = DIR.ROOM + giftinfo.getGiftid() + "/config.ini";
                    File file = new File(path);
                    if (file.exists()) {
                        giftinfo.setIsflash(true);
                        try {
                            String jsonStr = new String(DataTransUtil.File2byte(path), "UTF-8");
                            int sizex = new JSONObject(jsonStr).optInt("size_x");
                            giftinfo.setFlashscale(sizex);
                        } catch (Exception e) {
                            giftinfo.setIsflash(false);
                        }

                    } else {
                        giftinfo.setIsflash(false);
                    }

                }
                mItem = newMessageItem(mItem, giftinfo);
                if (mShowingGift3 == null) {
                    mShowingGift3 = mItem;
                    if (giftinfo.isflash()) {
                        gift3.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift3.release();
                    }
                } else if (mShowingGift2 == null) {
                    mShowingGift2 = mItem;
                    if (giftinfo.isflash()) {
                        gift2.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift2.release();
                    }
                } else if (mShowingGift1 == null) {
                    mShowingGift1 = mItem;
                    if (giftinfo.isflash()) {
                        gift1.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift1.release();
                    }
                }
                postToInsertGift(mItem);
                deleteGiftDelay(mItem);
            } else {
                //去礼物池
                GiftPoolItem gpi = findGiftItemFromPool(giftinfo);
                if (gpi == null) {
                    gpi = new GiftPoolItem();
                    gpi.setLasttime(giftinfo.getTime());
                    gpi.setToid(giftinfo.getToid());
                    gpi.setFromid(giftinfo.getFromid());
                    gpi.setGiftid(giftinfo.getGiftid());
                    if (TextUtils.isEmpty(giftinfo.getAttach())) {
                        gpi.setAttach(Integer.valueOf(giftinfo.getGiftcount()));
                    } else {
                        gpi.setAttach(Integer.valueOf(giftinfo.getAttach()));
                    }
                    mItem = newMessageItem(mItem, giftinfo);
                    ArrayList<MessageItem> gifts = new ArrayList<MessageItem>();
                    gifts.add(mItem);
                    gpi.setGifts(gifts);
                    mGiftPool.add(gpi);
                } else {//找到了礼物
                    gpi.setLasttime(giftinfo.getTime());
                    if (TextUtils.isEmpty(giftinfo.getAttach())) {
                        gpi.setAttach(Integer.valueOf(giftinfo.getGiftcount()) + Integer.valueOf(gpi.getAttach()));
                    } else {
                        gpi.setAttach(Integer.valueOf(giftinfo.getAttach()));
                    }
                    mItem = newMessageItem(mItem, giftinfo);
                    ArrayList<MessageItem> gifts = gpi.getGifts();
                    gifts.add(mItem);
                }
            }
        } else {//找到了正在显示的礼物
            //根据已有的礼物修改它的显示次数
            GiftShowingItem gsi = new GiftShowingItem();
            if (mItem == mShowingGift1) {
                gsi.setGiftview(gift1);
            } else if (mItem == mShowingGift2) {
                gsi.setGiftview(gift2);
            } else if (mItem == mShowingGift3) {
                gsi.setGiftview(gift3);
            }
            mItem = oldMessageItem(mItem, giftinfo);
            gsi.setGiftitem(mItem);
            postToNotifyGift(gsi);
            deleteGiftDelay(mItem);
        }
    }

    /**
     * Global gift broadcast: updates the sender's balance and bag, and this room's points and
     * total when the room matches. A background in the extra gives a custom banner, otherwise a
     * plain one, with the same avatar rules as onGetServiceRedPack.
     */
    @Override
    protected void onGetServiceMsg(SANInfo sanInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        //如果是我送出的礼物，则需要更新余额
        if (sanInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sanInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
            EventBus.getDefault().post(new NotifyBagCountEvent("65", 1));
        }

        /**
         * 是当前房间的礼物消息，则需要更新直播间
         * user 总贡献
         * roomInfo 总贡献
         */
        if (sanInfo.getRoomnumber().equals(mRoomNumber)) {
            App.getApp().getUserInfo().setTotalpoint(sanInfo.getTopoint());
            if (!"exception".equals(sanInfo.getToyue())) {
                App.getApp().getUserInfo().setBalance(sanInfo.getToyue());
                mHandler.sendEmptyMessage(15);
            }

            mRoomInfo.setTotalpoint(sanInfo.getTopoint());
            notifyZhuboInfo();
        }

        /**
         * 这里处理全局的特殊礼物消息
         */
        if (sanInfo.getExtra() != null && !TextUtils.isEmpty(sanInfo.getExtra().getBg())) {
            CostumFlyMsgExtra extra = sanInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();
            //先从网络获取即可
            String url = NetConfig.getCostumFly(extra.getBg());
            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg(sanInfo.getMsg());
            item.setType(2);

            ArrayList<CostumFlyMsgExtra.Colorz> colorzs = extra.getColors();
            if (colorzs != null && colorzs.size() != 0) {
                ArrayList<CostumFlyItem.MColor> colors = new ArrayList<>();
                for (CostumFlyMsgExtra.Colorz colorz : colorzs) {
                    CostumFlyItem.MColor color = new CostumFlyItem.MColor();
                    color.setColor(colorz.getColor());
                    color.setStart(Integer.valueOf(colorz.getStart()));
                    color.setEnd(Integer.valueOf(colorz.getEnd()));
                    colors.add(color);
                }
                item.setColors(colors);
            }
            item.setTxtsize(Float.valueOf(extra.getSize()));
            item.setTxtcolor(extra.getColor());
            item.setPaddingleft(Integer.valueOf(extra.getPl()));
            item.setPaddingright(Integer.valueOf(extra.getPr()));
            item.setPaddingtop(Integer.valueOf(extra.getSizeTop()));
            item.setStaytime(Long.valueOf(extra.getStaytime()));

            item.setNl(Integer.valueOf(extra.getNl()));
            item.setNt(Integer.valueOf(extra.getNt()));
            item.setNr(Integer.valueOf(extra.getNr()));
            item.setNb(Integer.valueOf(extra.getNb()));
            item.setPositiony(Float.valueOf(extra.getPos()));

            try {
                String id = sanInfo.getFromid();
                if (Long.valueOf(id) <= 0) {
                    item.setAvatar(null);//系统
                } else {
                    String bust = "";
                    if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
                        //是主播
                        bust = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem vuser = findUserItem(sanInfo.getFromid());
                        if (vuser == null) {
                            bust = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (vuser.getType()) {
                                case 0://欢迎消息
                                    bust = vuser.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1://普通消息
                                    bust = vuser.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }

                    item.setAvatar(NetConfig.getAvatar(sanInfo.getFromid(), bust));
                }

            } catch (Exception e) {
                item.setAvatar(null);//系统广播
            }


            item.setAvatarsize(Integer.valueOf(extra.getAsize()));
            item.setAvatar_marleft(Integer.valueOf(extra.getAleft()));
            item.setAvatar_martop(Integer.valueOf(extra.getAtop()));

            prepareCostumFlyMsg(item);
        } else {
            FlyItem flyItem = new FlyItem();
            flyItem.setType(2);
            flyItem.setSanInfo(sanInfo);

            if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
                //是主播
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem vuser = findUserItem(sanInfo.getFromid());
                if (vuser == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String bust = "";
                    switch (vuser.getType()) {
                        case 0://欢迎消息
                            bust = vuser.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1://普通消息
                            bust = vuser.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(bust);
                }
            }

            showFlyMessage(flyItem);
        }
    }

    /**
     * Paid fly message: the same balance, room and banner handling as onGetServiceMsg, with banner
     * type 0.
     */
    @Override
    protected void onGetFlyMsg(SFMInfo sfmInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        //如果是我送出的礼物，则需要更新余额
        if (sfmInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sfmInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }

        /**
         * 是当前房间的礼物消息，则需要更新直播间
         * user 总贡献
         * roomInfo 总贡献
         */
        if (mRoomNumber.equals(sfmInfo.getRoomnumber())) {
            App.getApp().getUserInfo().setTotalpoint(sfmInfo.getTopoint());
            if (!"exception".equals(sfmInfo.getToyue())) {
                App.getApp().getUserInfo().setBalance(sfmInfo.getToyue());
                mHandler.sendEmptyMessage(15);
            }

            mRoomInfo.setTotalpoint(sfmInfo.getTopoint());
            notifyZhuboInfo();
        }


        /**
         * 这里处理全局的特殊礼物消息
         */
        if (sfmInfo.getExtra() != null && !TextUtils.isEmpty(sfmInfo.getExtra().getBg())) {
            CostumFlyMsgExtra extra = sfmInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();
            //先从网络获取即可
            String url = NetConfig.getCostumFly(extra.getBg());
            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg(sfmInfo.getMsg());
            item.setType(0);

            ArrayList<CostumFlyMsgExtra.Colorz> colorzs = extra.getColors();
            if (colorzs != null && colorzs.size() != 0) {
                ArrayList<CostumFlyItem.MColor> colors = new ArrayList<>();
                for (CostumFlyMsgExtra.Colorz colorz : colorzs) {
                    CostumFlyItem.MColor color = new CostumFlyItem.MColor();
                    color.setColor(colorz.getColor());
                    color.setStart(Integer.valueOf(colorz.getStart()));
                    color.setEnd(Integer.valueOf(colorz.getEnd()));
                    colors.add(color);
                }
                item.setColors(colors);
            }
            item.setTxtsize(Float.valueOf(extra.getSize()));
            item.setTxtcolor(extra.getColor());
            item.setPaddingleft(Integer.valueOf(extra.getPl()));
            item.setPaddingright(Integer.valueOf(extra.getPr()));
            item.setPaddingtop(Integer.valueOf(extra.getSizeTop()));
            item.setStaytime(Long.valueOf(extra.getStaytime()));

            item.setNl(Integer.valueOf(extra.getNl()));
            item.setNt(Integer.valueOf(extra.getNt()));
            item.setNr(Integer.valueOf(extra.getNr()));
            item.setNb(Integer.valueOf(extra.getNb()));
            item.setPositiony(Float.valueOf(extra.getPos()));

            try {
                String id = sfmInfo.getFromid();
                if (Long.valueOf(id) <= 0) {
                    item.setAvatar(null);//系统
                } else {
                    String bust = "";
                    if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
                        //是主播
                        bust = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem vuser = findUserItem(sfmInfo.getFromid());
                        if (vuser == null) {
                            bust = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (vuser.getType()) {
                                case 0://欢迎消息
                                    bust = vuser.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1://普通消息
                                    bust = vuser.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }

                    item.setAvatar(NetConfig.getAvatar(sfmInfo.getFromid(), bust));
                }

            } catch (Exception e) {
                item.setAvatar(null);//系统广播
            }


            item.setAvatarsize(Integer.valueOf(extra.getAsize()));
            item.setAvatar_marleft(Integer.valueOf(extra.getAleft()));
            item.setAvatar_martop(Integer.valueOf(extra.getAtop()));

            prepareCostumFlyMsg(item);
        } else {
            FlyItem flyItem = new FlyItem();
            flyItem.setType(0);
            flyItem.setSfmInfo(sfmInfo);

            if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
                //是主播
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem vuser = findUserItem(sfmInfo.getFromid());
                if (vuser == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String bust = "";
                    switch (vuser.getType()) {
                        case 0://欢迎消息
                            bust = vuser.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1://普通消息
                            bust = vuser.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(bust);
                }
            }
            showFlyMessage(flyItem);
        }
    }

    /**
     * Posts the banner on the bus; onCallToShowFlyMessage builds it on the main thread.
     */
    private void showFlyMessage(FlyItem flyItem) {
        EventBus.getDefault().post(flyItem);
    }

    /**
     * Runs on the caller's thread. Rejects names that leave the room or temp directory. A missing
     * background is downloaded once into the temp path and copied into the room directory. On
     * success the bitmap is decoded once into the cache and the item is posted for display;
     * without a bitmap nothing shows.
     */
    private void prepareCostumFlyMsg(CostumFlyItem item) {
        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }

        File file = new File(DIR.ROOM + "/" + item.getFilename());
        File tempfile = new File(DIR.ROOMTEMP + "/" + item.getFilename());

        if (!isInsideDir(new File(String.valueOf(DIR.ROOM)), file)
                || !isInsideDir(new File(String.valueOf(DIR.ROOMTEMP)), tempfile)) {
            item.setSuccess(false);
            return;
        }

        item.setBg_file(file.getAbsolutePath());
        item.setSuccess(true);
        if (!file.exists()) {//不重复下载
            // The same background is being fetched by another call, so the whole preparation is
            // retried after a short wait; it goes on once the file exists or the entry is cleared.
            if (mLoadingLux.contains(tempfile.getAbsolutePath())) {//正在下载
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                prepareCostumFlyMsg(item);
                return;
            }
            mLoadingLux.add(tempfile.getAbsolutePath());

            boolean ok = HttpUtils.getInstance().executeLoad(item.getBg_url(), tempfile.getAbsolutePath(), new HttpListener());
            if (ok) {
                //加载到本地成功
                boolean copyResult = FileUtil.copyFileResult(tempfile.getAbsolutePath(), file.getAbsolutePath());
                if (copyResult) {
                    item.setSuccess(true);
                } else {
                    item.setSuccess(false);
                }
            } else {
                item.setSuccess(false);
            }
            mLoadingLux.remove(tempfile.getAbsolutePath());
        }

        if (item.isSuccess()) {
            if (mFlyMsgBgBmps == null) {
                mFlyMsgBgBmps = new HashMap<>();
            }
            Bitmap bitmap = mFlyMsgBgBmps.get(item.getFilename());
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeFile(item.getBg_file());
                    mFlyMsgBgBmps.put(item.getFilename(), bitmap);
                } catch (Throwable t) {
                }
            }

            if (bitmap != null) {
                EventBus.getDefault().post(item);
            }
        }
    }

    /**
     * Canonical paths plus a trailing separator keep "../" names and sibling folders out: with
     * base /data/room, /data/room/a.png is inside but /data/roomx/a.png is not.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowCostumFlyMessage(CostumFlyItem item) {
        // prepareCostumFlyMsg posts only after this bitmap is cached; if a finished banner has
        // released it in the meantime, it is decoded again here.
        Bitmap bitmap = mFlyMsgBgBmps.get(item.getFilename());
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeFile(item.getBg_file());
            } catch (Throwable t) {
            }
            if (bitmap == null) {
                return;
            }
            mFlyMsgBgBmps.put(item.getFilename(), bitmap);
        }

        if (mFlyMsgBgUse == null) {
            mFlyMsgBgUse = new HashMap<>();
        }
        // Use count per background: the first banner sets 1 and each further one adds 1.
        Integer count = mFlyMsgBgUse.get(item.getFilename());
        if (count != null && count > 0) {
            count++;
        } else {
            count = 1;
        }
        mFlyMsgBgUse.put(item.getFilename(), count);

        CostumFlyMsgCanvasView flyMsgView = new CostumFlyMsgCanvasView(this);
        flyMsgView.setMsgInfo(item, bitmap);
        flymsgFL.addView(flyMsgView);

        if (mFlyKvs == null) {
            mFlyKvs = new ArrayList<>();
        }

        // Starts one screen width to the right, just past the frame's visible edge.
        float startx = DisplayUtil.getDisplayMetrics(this).widthPixels;
        flyMsgView.setTranslationX(startx);

        float positiony = item.getPositiony();
        final KVCostumFlyItem kvCostumFlyItem = new KVCostumFlyItem(positiony, flyMsgView);
        mFlyKvs.add(kvCostumFlyItem);
        // A position in 0..100 is a percentage of the frame, pulled up to fit: a 1000 px frame, 95
        // and a 100 px banner give 900. Other values pick a random point between 10% and 60% of
        // the height.
        if (positiony >= 0 && positiony <= 100) {
            int y = (int) (flymsgFL.getHeight() * positiony / 100);
            if ((y + flyMsgView.getMyHeight()) > flymsgFL.getHeight()) {
                y = flymsgFL.getHeight() - flyMsgView.getMyHeight();
            }
            flyMsgView.setTranslationY(y);
        } else {
            int start = (flymsgFL.getHeight() / 10) * 1;//占上面整个的0.1
            int end = (flymsgFL.getHeight() / 5) * 3;//占上面整个的0.6
            int y = (int) (start + Math.random() * (end - start ));
            flyMsgView.setTranslationY(y);
        }

        // slides in from the right, stays in place, then slides out to the left
        float value[] = new float[44];
        for (int x = 0; x < value.length; x++) {
            value[x] = 0;
        }
        value[0] = startx;
        value[value.length - 1] = 0 - startx;
        final ObjectAnimator translationUp = ObjectAnimator.ofFloat(flyMsgView, "translationX", value);
        translationUp.setDuration(item.getStaytime());
        translationUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end the banner leaves mFlyKvs and the frame and its background's count drops;
                // at zero the bitmap is removed from the cache and recycled.
                mFlyKvs.remove(kvCostumFlyItem);
                flymsgFL.removeView(flyMsgView);//展示结束需要移除

                Integer count = mFlyMsgBgUse.get(item.getFilename());
                count--;
                mFlyMsgBgUse.put(item.getFilename(), count);
                if (count <= 0) {
                    Bitmap bmp = mFlyMsgBgBmps.remove(item.getFilename());
                    if (bmp != null) {
                        bmp.recycle();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translationUp.start();
    }

    /**
     * Plain banner from the fly layout, centred and filled by type: 0 broadcast, 1 server red
     * pack, 2 gift broadcast. It starts one screen width to the right, sits at a random height
     * between 30% and 60% of the frame (300–600 px for 1000 px), crosses to the left over 15 s and
     * then removes itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowFlyMessage(final FlyItem flyItem) {
        RelativeLayout flyRL = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_room_fly, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        flymsgFL.addView(flyRL, lp);

        String name = "";
        String content = "";
        String userid = "";
        switch (flyItem.getType()) {
            case 0://通用广播
                name = flyItem.getSfmInfo().getFromname();
                content = flyItem.getSfmInfo().getMsg();
                userid = flyItem.getSfmInfo().getFromid();
                break;
            case 1://全服红包广播
                name = flyItem.getHbfInfo().getFromname();
                content = "我发了一个全服红包，快来抢啊";
                userid = flyItem.getHbfInfo().getFromid();
                break;
            case 2://礼物广播
                name = flyItem.getSanInfo().getFromname();
                content = flyItem.getSanInfo().getMsg();
                userid = flyItem.getSanInfo().getFromid();
                break;
        }
        String avatartime = flyItem.getAvatartime();

        ImageView iv_avatar = (ImageView) flyRL.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) flyRL.findViewById(R.id.tv_name);
        TextView tv_msg = (TextView) flyRL.findViewById(R.id.tv_msg);

        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
        tv_name.setText(name);
        tv_msg.setText(content);

        float startx = DisplayUtil.getDisplayMetrics(this).widthPixels;
        flyRL.setTranslationX(startx);

        //y=0.3--+0.6   倍屏幕高度
        int start = (flymsgFL.getHeight() / 10) * 3;//占上面整个的0.3
        int end = (flymsgFL.getHeight() / 5) * 3;//占上面整个的0.6
        int y = (int) (start + Math.random() * (end - start));
        flyRL.setTranslationY(y);
        flyRL.animate().translationX(0 - startx).setDuration(15000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                flymsgFL.removeView(flyRL);//展示结束需要移除
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    private void onConnectedToRoom() {
    }

    private void onZhuboConnected() {
    }

    private void onZhuboDisConnected() {
    }

    /**
     * Refreshes the anchor header on the main thread through message 11.
     */
    private void notifyZhuboInfo() {
        mHandler.sendEmptyMessage(11);
    }

    /**
     * Opens the editor, hides the icon row in modes 0 and 3 and shows the keyboard 100 ms later
     * through message 13; an open gift panel or bottom game is hidden so the editor has room.
     */
    private void openEdit() {
        editLL.setVisibility(View.VISIBLE);
        if(mThisMode==0){
            iconLL.setVisibility(View.INVISIBLE);
        }else if(mThisMode==3){
            iconLL.setVisibility(View.INVISIBLE);
        }

        et_msg.requestFocus();
        mHandler.sendEmptyMessageDelayed(13, 100);
        isOpenEdit = true;


        if (isGiftListShow) {
            hideGiftList();
        }

        if(mThisMode==0){
            if (isBottomGameShow) {
                hideBottomGame();
            }
        }else if(mThisMode==3){
            if(isBottomGameShow){
                hideBottomGame();
            }
        }
    }
    /**
     * Hides the keyboard and editor and brings the icon row back in modes 0 and 3.
     */
    private void closeEdit() {
        hideSoftInput();
        editLL.setVisibility(View.GONE);
        if (mThisMode == 0) {
            iconLL.setVisibility(View.VISIBLE);
        } else if (mThisMode == 3) {
            iconLL.setVisibility(View.VISIBLE);
        }
        isOpenEdit = false;
    }


    /**
     * Creates an empty admin list at once so callbacks can use it, then fills it with up to 1000
     * guard ids when the server answers "200".
     */
    private void getAdminList() {
        mAdminList = new ArrayList<>();
        HttpUtils.RequestParam pa = new HttpUtils.RequestParam();
        pa.add("num", "1000");
        pa.add("page", "0");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2//live/" + mRoomNumber + "/guard/list?", pa, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
            }

            @Override
            public void onHttpSuccess(String result) {
                try {

                    Gson gson = new Gson();
                    AdminListResponse respone = gson.fromJson(result, AdminListResponse.class);
                    if (respone.getApi_code().equals("200")) {
                        ArrayList<AdminListResponse.Admin> list = respone.getData();
                        mAdminList.clear();
                        if (list != null && list.size() != 0) {
                            for (AdminListResponse.Admin admin : list) {
                                mAdminList.add(admin.getGuard().getId());
                            }
                        }
                    }

                } catch (Exception w) {

                }
            }


        });
    }


    /**
     * Loads the anchor's detail and shows the contribution view through message 33; errors show a
     * toast.
     */
    private void getRoomerInfo() {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + mRoomInfo.getUserid() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissBbProgress();
                showToastShort("获取直播间信息失败");
            }

            @Override
            public void onHttpSuccess(String result) {
                dismissBbProgress();

                super.onHttpSuccess(result);

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    mRoomerDetail = gson.fromJson(result, type);
                    if (mRoomerDetail.getApi_code().equals("200")) {
                        mHandler.sendEmptyMessage(33);
                    } else {
                        showToastShort("" + mRoomerDetail.getApi_msg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void showContributionListDialog() {
        getRoomerInfo();
    }


    /**
     * The current user's own card opens with isMine true and 0; anyone else's with false and 1.
     */
    private void showViewerInfo(String userId) {
        if(userId.equals(App.getApp().getUserInfo().getUserid())){
            showUserInfo(userId, true,0);
        }else{
            showUserInfo(userId, false,1);
        }
    }

    /**
     * The card dialog is built once and registered on the bus; onDestroy unregisters it.
     */
    private void showUserInfo(String userId, boolean isMine, int witch) {
        if (mUserInfoDialog == null) {
            mUserInfoDialog = new UserInfoDialog(this);
            EventBus.getDefault().register(mUserInfoDialog);
        }
        mUserInfoDialog.setUserId(mRoomNumber, userId, isMine, witch);
        mUserInfoDialog.show();
    }



    /**
     * Loads a viewer page. On a non-empty "200" answer, entries from this page on are dropped and
     * the page is added, skipping the anchor: for page 3 of size 10 the first 20 entries stay. The
     * total count is stored for later display.
     */
    private void getUserList() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("getuserlist");
        requestParam.add("roomnumber", mRoomNumber);
        requestParam.add("rand", String.valueOf(DateUtil.getCurrentMS()));
        requestParam.add("pagesize", String.valueOf(pageSize));
        requestParam.add("page", String.valueOf(pageNo));
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
            }

            @Override
            public void onHttpSuccess(String result) {

                try {

                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();
                    UserList userList = gson.fromJson(result, type);
                    if (userList.getCode().equals("200")) {
                        ArrayList<UserList.User> list = userList.getUser();
                        mViewerCount = userList.getNum();
                        if (list != null && list.size() != 0) {
                            // drop the entries of the current page and beyond before re-adding them
                            while (mUsers.size() > (pageNo - 1) * pageSize) {
                                mUsers.remove(mUsers.size() - 1);
                            }
                            for (UserList.User u : list) {
                                if(u.getUserid().equals(mRoomInfo.getUserid())){
                                    continue;
                                }
                                UserItem item = new UserItem();
                                item.setType(1);
                                item.setUser(u);
                                mUsers.add(item);
                            }
                            mViewersAdapter.notifyDataSetChangedHandler();
                        }
                    }

                } catch (Exception w) {
                }
            }
        });
    }

    /**
     * Tells the server the show has started, once per screen, sending only the non-empty city
     * (when allowed), game, password, title and tag. The returned password is shown through
     * message 32.
     */
    private void startShow() {
        if (hasStart) {
            return;
        }
        hasStart = true;

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("startshow");
        requestParam.add("token", App.getApp().getUserInfo().getToken());
        if (!TextUtils.isEmpty(locationCity) && enableLocation) {
            requestParam.add("city", locationCity);
        }
        if (!TextUtils.isEmpty(withgameid)) {
            requestParam.add("gameid", withgameid);
        }
        if (!TextUtils.isEmpty(withpwd)) {
            requestParam.add("setpwd", withpwd);
        }
        if (!TextUtils.isEmpty(withtitle)) {
            requestParam.add("title", withtitle);
        }
        if (!TextUtils.isEmpty(withtag)) {
            requestParam.add("cateid", withtag);
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    JSONObject temp1 = new JSONObject(result);
                    String.valueOf(temp1.optInt("showid"));

                    mRoomPwd = temp1.optString("pwd");
                    showRoomPwd();

                } catch (JSONException e) {
                }
            }
        });

    }

    private void showRoomPwd() {
        mHandler.sendEmptyMessage(32);
    }

    /**
     * Password dialog built once with the room info and password known at that moment.
     */
    private void showPwdDialog() {
        if (mRoomPwdShareDialog == null) {
            mRoomPwdShareDialog = new RoomPwdShareDialog(this);
            mRoomPwdShareDialog.setRoomInfo(mRoomInfo, mRoomPwd);
        }
        mRoomPwdShareDialog.show();
    }


    /**
     * Tip offer: confirming sends one of the won gift to the anchor with attach 1.
     */
    private void showDaShangTip(String id, String imgurl, String price) {
        if (mDaShangTip == null) {
            mDaShangTip = new DaShangTip(this);
            mDaShangTip.setListener(new DaShangTip.Listener() {
                @Override
                public void onConfirm(String giftId) {

                    sendGift(giftId, 1, 1, mRoomInfo.getUserid(), "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                }
            });
        }
        mDaShangTip.setInfo(id, imgurl, price);
        mDaShangTip.show();
    }

    /**
     * Downloads the gift resources (plist with its png and, if music is on, mp3) into a temp
     * directory, copies them into the room directory and hands the gift to the handler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void prepareLuxuryPic(final LuxuryPic luxuryPic) {

        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }
        final File localFile = new File(DIR.ROOM + "/" + luxuryPic.getName());
        final File temp = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName());
        // Names that resolve outside the room or temp directory mark the item failed with type −1.
        if (!isInDir(DIR.ROOM, localFile) || !isInDir(DIR.ROOMTEMP, temp)) {
            luxuryPic.setType(-1);
            return;
        }
        luxuryPic.setLocalpath(localFile.getAbsolutePath());

        if (!localFile.exists()) {
            // Another call is already loading into this temp path. The method re-enters from the
            // start after a short wait, on the same background thread, until that call removes the
            // path.
            if (mLoadingLux.contains(temp.getAbsolutePath())) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                prepareLuxuryPic(luxuryPic);
                return;
            }
            mLoadingLux.add(temp.getAbsolutePath());
            boolean result = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl(), temp.getAbsolutePath(), new HttpListener());
            if (result) {
                boolean copyresult = FileUtil.copyFileResult(temp.getAbsolutePath(), localFile.getAbsolutePath());
                if (!copyresult) {
                    luxuryPic.setType(-1);
                }
            } else {
                luxuryPic.setType(-1);
            }
            mLoadingLux.remove(temp.getAbsolutePath());

        }
        // The png and mp3 follow the same wait, download and copy steps as the plist; a failed png
        // marks the item failed, a failed mp3 does not.
        if (luxuryPic.getType() != -1) {
            if (luxuryPic.getName().contains("plist")) {
                final File localFilepng = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "png"));
                final File temppng = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "png"));
                if (!isInDir(DIR.ROOM, localFilepng) || !isInDir(DIR.ROOMTEMP, temppng)) {
                    luxuryPic.setType(-1);
                    return;
                }
                if (!localFilepng.exists()) {
                    if (mLoadingLux.contains(temppng.getAbsolutePath())) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        prepareLuxuryPic(luxuryPic);
                        return;
                    }
                    mLoadingLux.add(temppng.getAbsolutePath());
                    boolean pngresult = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl().replace("plist", "png"), temppng.getAbsolutePath(), new HttpListener());
                    if (pngresult) {
                        boolean copyresult = FileUtil.copyFileResult(temppng.getAbsolutePath(), localFilepng.getAbsolutePath());
                        if (!copyresult) {
                            luxuryPic.setType(-1);
                        }
                    } else {
                        luxuryPic.setType(-1);
                    }
                    mLoadingLux.remove(temppng.getAbsolutePath());
                }


                final File localFilemp3 = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "mp3"));
                final File tempmp3 = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "mp3"));
                if (!isInDir(DIR.ROOM, localFilemp3) || !isInDir(DIR.ROOMTEMP, tempmp3)) {
                    luxuryPic.setType(-1);
                    return;
                }
                if (giftMusicOn) {
                    if (!localFilemp3.exists()) {
                        if (mLoadingLux.contains(tempmp3.getAbsolutePath())) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            prepareLuxuryPic(luxuryPic);
                            return;
                        }
                        mLoadingLux.add(tempmp3.getAbsolutePath());
                        boolean mp3result = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl().replace("plist", "mp3"), tempmp3.getAbsolutePath(), new HttpListener());
                        if (mp3result) {
                            FileUtil.copyFileResult(tempmp3.getAbsolutePath(), localFilemp3.getAbsolutePath());
                        }
                        mLoadingLux.remove(tempmp3.getAbsolutePath());
                    }
                    if (localFilemp3.exists()) {
                        try {
                            if (!isDestroy) {
                                MediaPlayerUtil.getInstance().play(localFilemp3.getAbsolutePath(), 0.2f);
                            }
                        } catch (Exception w) {

                        }
                    }
                }

            }
        }

        if (luxuryPic.getType() != -1) {
            if (isDestroy) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = 9;
            msg.obj = luxuryPic;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Same containment test as isInsideDir, starting from a directory string; a separator is added
     * only when the canonical base lacks one.
     */
    private static boolean isInDir(String dir, File file) {
        try {
            String base = new File(dir + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tells the server the show ended; skipped when there is no user info.
     */
    private void endShow() {
        if (App.getApp().getUserInfo() == null) {
            return;
        }
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("endshow");
        requestParam.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
            }
        });
    }

    /**
     * Exit dialog: confirming opens the finish screen with the starting fans, points and the
     * viewer count, disconnects, ends the show, and on a new thread stops publishing and closes
     * the screen 250 ms later.
     */
    private void showExitConfirm() {
        if (mExitConfirm == null) {
            mExitConfirm = new FinishLiveDialog(this);
            mExitConfirm.setListener(new FinishLiveDialog.Listener() {
                @Override
                public void onClose() {
                    Intent i = new Intent(PlayLiveActivity.this, PlayLiveFinishActivity.class);
                    i.putExtra("fans", oldFans);
                    i.putExtra("point", oldPoint);
                    i.putExtra("count", mViewerCount);
                    startActivity(i);
                    disconnectFromService();
                    endShow();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopPublish();//停止推流
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                            }
                            finish();
                        }
                    }).start();
                }
            });
        }
        mExitConfirm.show();
    }

    /**
     * Logs a name for each known streamer error code and the raw values otherwise; while a
     * broadcast is wanted, any error stops publishing and shows the video-server disconnect
     * dialog.
     */
    @Override
    public void onError(int what, int msg1, int msg2) {
        switch (what) {
            case -1011:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                break;
            case -1008:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -2003:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                break;
            case -2005:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                break;
            case -2007:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                break;
            case -2002:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                break;
            case -2006:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                break;
            case -2001:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                break;
            case -2004:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_AV_ASYNC" + " " + msg1 + "ms");
                break;
            case -1007:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                break;
            case -1006:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_CONNECT_FAILED");
                break;
            case -1010:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                break;
            case -1009:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                break;
            case -1004:
                Log.d("RTMP_TAG", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1003:
                Log.d("RTMP_TAG", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                break;
            default:
                Log.d("RTMP_TAG", "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                break;
        }
        if (wantLive) {
            onPushDisConnected();
        }
    }

    /**
     * Logs streamer info. A successful stream open (0) marks the state living, tells the server
     * the show started and calls restartPlay in the base class.
     */
    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 1000:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_INIT_DONE");
                break;
            case 3001:
                Log.d("RTMP_TAG", "KSY_STREAMER_FRAME_SEND_SLOW" + " " + msg1 + "ms");
                break;
            case 3002:
                Log.d("RTMP_TAG", "BW raise to " + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Log.d("RTMP_TAG", "BW drop to " + msg1 / 1000 + "kpbs");
                break;
            case 1:
                Log.d("RTMP_TAG", "KSY_STREAMER_OPEN_FILE_SUCCESS");
                break;
            case 0:
                Log.d("RTMP_TAG", "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                mode = 1;
                startShow();
                restartPlay();
                break;
            default:
                Log.d("RTMP_TAG", "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                break;
        }
    }

    /**
     * Follow and unfollow update the anchor's follow flag and header; only following calls
     * focusRoomer.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToFocusRoomer(FocusRoomerEvent event) {
        switch (event.getEvent()) {
            case 0:
                focusRoomer();
                mRoomInfo.setIsfav("1");
                notifyZhuboInfo();
                break;
            case 1:
                mRoomInfo.setIsfav("0");
                notifyZhuboInfo();
                break;
        }
    }

    /**
     * Account cancellation reuses the cut-off path for the current user.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void onCallToCancelAccount(CancelAccountEvent event) {
        UAAInfo uaaInfo = new UAAInfo();
        uaaInfo.setUserid(App.getApp().getUserInfo().getUserid());
        uaaInfo.setNickname(App.getApp().getUserInfo().getNickName());
        onCutOff(uaaInfo);
    }

    // Dispatches UI updates posted by message id
    private void onHandleMessage(Message msg) {
        try {
            // Messages that arrive after destroy are ignored.
            if (isDestroy) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Runs onGetRoomInfoSuccess on the main thread once room info is stored.
                    onGetRoomInfoSuccess(mRoomInfo);
                    break;
                case 4:
                    showForceCloseDialog();
                    break;
                case 5:
                    showOnKickOutTip();
                    break;
                case 10:
                    tv_count.setText(mViewerCount);
                    break;
                case 11:
                    // The avatar loads once; the tag "1" marks it loaded so later header refreshes
                    // keep it.
                    if (!"1".equals(iv_avatar.getTag())) {
                        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
                        iv_avatar.setTag("1");
                    }
                    tv_nick.setText(mRoomInfo.getNickname());
                    tv_totalpoint.setText(mRoomInfo.getTotalpoint());
                    tv_roomnumber.setText(mRoomNumber);

                    if (TextUtils.isEmpty(mRoomInfo.getViplevel()) || mRoomInfo.getViplevel().equals("0")) {
                        iv_vip.setVisibility(View.INVISIBLE);
                    } else {
                        iv_vip.setVisibility(View.VISIBLE);
                    }
                    break;
                case 12: {
                    // Once there are more than five messages, a wrap-content list is fixed to
                    // msgRL's height so it scrolls instead of growing.
                    if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        rv_msg.getLayoutParams().height = msgRL.getHeight();
                    }
                    mMsgAdapter.notifyDataSetChanged();
                    if (mMsgs.size() > 0 && msgListIdle) {
                        rv_msg.scrollToPosition(mMsgs.size() - 1);
                    }
                }
                break;
                case 13: {
                    et_msg.requestFocus();
                    showSoftInput(et_msg);
                }
                break;
                case 14: {
                    // Sizes the bag grid like the gift grid and parks giftRL one panel height
                    // below its place before showing it.
                    rv_bags.getLayoutParams().height = rv_gifts.getHeight();
                    giftRL.setTranslationY(giftRL.getHeight());
                    giftRL.setVisibility(View.VISIBLE);
                }
                break;
                case 15:
                    refreshBalance(App.getApp().getUserInfo().getBalance());
                    callGameRefreshBalance();
                    break;
                case 16:
                    notifyOldGift((GiftShowingItem) msg.obj);
                    break;
                case 17:
                    insertNewGift((MessageItem) msg.obj);
                    break;
                case 18:
                    // Frees each slot whose gift is 3000 ms old or older, hides its view and posts
                    // GiftHandlerEvent so reGetGift can refill the slot from the pool.
                    if (mShowingGift1 != null && Math.abs(mShowingGift1.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {
                        gift1.hide();
                        mShowingGift1 = null;
                        EventBus.getDefault().post(new GiftHandlerEvent());
                    }
                    if (mShowingGift2 != null && Math.abs(mShowingGift2.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {
                        gift2.hide();
                        mShowingGift2 = null;
                        EventBus.getDefault().post(new GiftHandlerEvent());
                    }
                    if (mShowingGift3 != null && Math.abs(mShowingGift3.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {
                        gift3.hide();
                        mShowingGift3 = null;
                        EventBus.getDefault().post(new GiftHandlerEvent());
                    }
                    break;
                case 19: {
                    // The open listener is set again each time a pack arrives.
                    redpackFL.setListener(new RedPackFramLayout.Listener() {
                        @Override
                        public void onOpen(String uuid) {
                            takePacket(mRoomNumber, uuid);
                        }
                    });
                    redpackFL.addPack((HBFInfo) msg.obj);
                }
                break;
                case 20: {
                    serviceredpackFL.setListener(new ServiceRedPackFramLayout.Listener() {
                        @Override
                        public void onOpen(String uuid) {
                            takePacket(mRoomNumber, uuid);
                        }
                    });
                    serviceredpackFL.addPack((HBFInfo) msg.obj);
                }
                break;
                case 21: {
                    // Grab notice sliding in from the top: 150 ms animation, 1000 ms display.
                    Configuration configuration = new Configuration.Builder()
                            .setAnimDuration(150)
                            .setDispalyDuration(1000)
                            .build();
                    View notifyview = LayoutInflater.from(this).inflate(R.layout.layout_redpack_notification, null);
                    HBQInfo hbqInfo = (HBQInfo) msg.obj;
                    ((TextView) notifyview.findViewById(R.id.tv_who)).setText(hbqInfo.getUsername());
                    ((TextView) notifyview.findViewById(R.id.tv_num)).setText(hbqInfo.getGet());
                    ((TextView) notifyview.findViewById(R.id.tv_unit)).setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                    NotificationView view = NotificationView.build(this, Effects.slideOnTop, R.id.notifyFL, notifyview, configuration);
                    view.show();
                }
                break;
                case 22: {
                    // The dialog is reused, but its listener is replaced each time so the answer
                    // goes to the latest requester.
                    if (mLianMaiConfirm==null){
                        mLianMaiConfirm=new ConfirmDialog(this);
                        mLianMaiConfirm.setTitle("连麦请求");
                        mLianMaiConfirm.setConfirm("同意");
                    }
                    final LianMaiRequestInfo info= (LianMaiRequestInfo) msg.obj;
                    mLianMaiConfirm.setListener(new ConfirmDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            agreeLianMai(mRoomNumber,info.getUsernumber());
                        }

                        @Override
                        public void onCancel() {
                            dissentLianMai(mRoomNumber,info.getUsernumber());
                        }
                    });
                    mLianMaiConfirm.setTip(info.getNickname()+"请求连麦");
                    mLianMaiConfirm.show();
                }
                break;
                case 24: {
                    // Plays the co-host stream URL carried in obj.
                    setPullAddress1(msg.obj.toString());
                    startPlay1();
                }
                break;
                case 25: {
                    if(is1Watching) {
                        stopPlay1();
                    }
                }
                break;
                case 27: {
                    startLianMai(mRoomNumber);
                }
                break;
                case 28: {
                    if (mCutOffTip == null) {
                        mCutOffTip = new TipDialog(this);
                        mCutOffTip.setTitle("温馨提示");
                        mCutOffTip.setTip("您已在其他地方登录");
                        mCutOffTip.setConfirm("重新登录");
                        mCutOffTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                // Dismissing the cut-off dialog cancels the account, exits the app
                                // and opens login.
                                App.getApp().cancelAccount(PlayLiveActivity.this);
                                App.getApp().exitApplication();
                                startActivity(PreLoginActivity.class);
                            }
                        });
                    }
                    mCutOffTip.show();
                }
                break;
                case 29: {
                    if (mNetLostTip == null) {
                        mNetLostTip = new TipDialog(this);
                        mNetLostTip.setTitle("温馨提示");
                        mNetLostTip.setTip("您的网络已断开");
                        mNetLostTip.setConfirm("离开");
                        mNetLostTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                    }
                    mNetLostTip.show();
                }
                break;
                case 30: {
                    int messagecount = msg.arg1;
                    if (messagecount > 0) {
                        tv_unread.setText(String.valueOf(messagecount));
                        tv_unread.setVisibility(View.VISIBLE);
                    } else {
                        tv_unread.setVisibility(View.INVISIBLE);
                    }
                }
                break;
                case 31: {
                    gametiRL.setVisibility(View.INVISIBLE);
                }
                break;
                case 32: {
                    // An empty password hides the row and skips the dialog.
                    if (TextUtils.isEmpty(mRoomPwd)) {
                        pwdLL.setVisibility(View.INVISIBLE);
                        return;
                    }
                    pwdLL.setVisibility(View.VISIBLE);
                    tv_pwd.setText(mRoomPwd);
                    showPwdDialog();
                }
                break;
                case 33:
                    contributionView.setVisibility(View.VISIBLE);
                    contributionView.initBanner(mRoomInfo.getUserid(), this, getSupportFragmentManager());
                    contributionView.showInfo(this, mRoomerDetail);
                    break;
                case 34: {
                    showMissDialog(msg.arg1);
                }
                break;
                case 35: {
                    showReceivePlayDialog((WanApplyInfo) msg.obj);
                }
                break;
                case 36: {
                    if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        rv_msg.getLayoutParams().height = msgRL.getHeight();
                    }
                    mMsgAdapter.notifyItemRemoved(0);
                }
                break;

                case 37: {
                    if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        rv_msg.getLayoutParams().height = msgRL.getHeight();
                    }
                    mMsgAdapter.notifyItemInserted(mMsgs.size() - 1);
                    if (mMsgs.size() > 0 && msgListIdle) {
                        rv_msg.scrollToPosition(mMsgs.size() - 1);
                    }
                }
                break;
                case 38: {
                    GameWinInfo gameWinInfo = (GameWinInfo) msg.obj;
                    showDaShangTip(gameWinInfo.getGiftid(), gameWinInfo.getGiftimg(), gameWinInfo.getGiftprice());
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Back does nothing, so the broadcast ends only through the close button and its dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * In-room share to one platform, like shareKaibo but with the room's link and the share-count
     * callback, and without starting a broadcast.
     */
    private void share(SHARE_MEDIA platform) {
        if (UMShareAPI.get(this).isInstall(this, platform)) {
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            ShareAction shareAction = new ShareAction(this);
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();

            if (TextUtils.isEmpty(title)) {
                title = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }

            title = title.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            title = title.replace("[title]", withtitle);

            if (TextUtils.isEmpty(des)) {
                des = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }

            des = des.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            des = des.replace("[title]", withtitle);


            shareAction.setPlatform(platform)
                    .withMedia(image)
                    .withTitle(title)
                    .withText(des)
                    .withTargetUrl(NetConfig.SHARE_RELEASE + "/live/" + mRoomNumber)
                    .setCallback(mUMShareListener);
            shareAction.share();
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
        }
    }

    /**
     * Reports a successful share; the response is ignored.
     */
    private void addShareCount() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener());
    }

    /**
     * Tapping the selected gift deselects it and disables send. Tapping another cancels the combo
     * countdown, restores the send button, clears every selection and selects it. The description
     * shows in both cases.
     */
    private void setSelected(GiftListResponse.Gift gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (GiftListResponse.Gift item : mAllGifts) {
                if (item != null) {
                    item.setSelected(false);
                }
            }

            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getIntr());
    }

    private void setSelected(BagListResponse.BagItem gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (BagListResponse.BagItem item : mBags) {
                item.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getItem().getIntr());
    }

    /**
     * Returns the last selected bag item, or null; setSelected keeps at most one selected.
     */
    private BagListResponse.BagItem getSelectedBag() {
        BagListResponse.BagItem gift = null;
        for (BagListResponse.BagItem item : mBags) {
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }

    private GiftListResponse.Gift getSelectedGift() {
        GiftListResponse.Gift gift = null;
        for (GiftListResponse.Gift item : mAllGifts) {
            if (item != null && item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }


    /**
     * 背包的bag
     */
    private class BagHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;

        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        @LibRecInject(R.id.tv_count)
        public TextView tv_count;

        public BagHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * 礼物列表Holder
     */
    private class GiftHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.right)
        public View right;
        @LibRecInject(R.id.bottom)
        public View bottom;
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;

        public GiftHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 礼物列表Adapter
     */
    private class GiftAdapter extends BaseAdapter<GiftHolder, GiftListResponse.Gift> {

        public GiftAdapter(Context context, ArrayList<GiftListResponse.Gift> datas) {
            super(context, datas);
        }

        /**
         * View types: 2 for padding nulls, 0 for the gift named 红包, 1 for the rest; padding reuses
         * the red-pack layout.
         */
        @Override
        public int getItemViewType(int position) {
            GiftListResponse.Gift item = getItem(position);
            if (item == null) {
                return 2;
            }
            if ("红包".equals(item.getName())) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist_redpack, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist_redpack, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected GiftHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GiftHolder(itemView);
        }

        /**
         * Cells are square, a quarter of the screen wide. Padding cells hide the icon and show the
         * bottom divider only at even positions, the top row. The red-pack cell opens the sender
         * dialog; a normal cell toggles selection, and the selected one pulses its icon between
         * scale 1.0 and 0.7 every 950 ms until another is chosen.
         */
        @Override
        protected void afterBindViewHolder(GiftHolder holder, int position) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            lp.width = dm.widthPixels / 4;
            lp.height = holder.itemView.getLayoutParams().width;
            GiftListResponse.Gift gift = getItem(position);
            if (gift == null) {
                holder.iv_gift.setVisibility(View.INVISIBLE);
                int de = position % 2;
                if (de == 0) {
                    holder.bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_gift.clearAnimation();
                holder.iv_gift.setScaleX(1);
                holder.iv_gift.setScaleY(1);
                ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getIcon()));
                if ("红包".equals(gift.getName())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFHBDialog();
                        }
                    });
                } else {
                    holder.tv_price.setText(String.valueOf(gift.getPrice()));
                    holder.tv_name.setText(gift.getName());
                    holder.itemView.setSelected(gift.isSelected());

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setSelected(gift);
                            notifyDataSetChanged();
                        }
                    });

                    if (gift.isSelected()) {
                        if (mSelectedGiftAnimator != null) {
                            mSelectedGiftAnimator.cancel();
                        }
                        if (mmSelectedGiftAnimatorX != null) {
                            mmSelectedGiftAnimatorX.cancel();
                        }
                        if (mmSelectedGiftAnimatorY != null) {
                            mmSelectedGiftAnimatorY.cancel();
                        }

                        mSelectdGiftIV = holder.iv_gift;
                        mSelectedGiftAnimator = new AnimatorSet();

                        mmSelectedGiftAnimatorX = ObjectAnimator.ofFloat(mSelectdGiftIV, "scaleX", 1.0f, 0.7f, 1.0f).setDuration(950);
                        mmSelectedGiftAnimatorX.setRepeatMode(ValueAnimator.RESTART);
                        mmSelectedGiftAnimatorX.setRepeatCount(ValueAnimator.INFINITE);

                        mmSelectedGiftAnimatorY = ObjectAnimator.ofFloat(mSelectdGiftIV, "scaleY", 1.0f, 0.7f, 1.0f).setDuration(950);
                        mmSelectedGiftAnimatorY.setRepeatMode(ValueAnimator.RESTART);
                        mmSelectedGiftAnimatorY.setRepeatCount(ValueAnimator.INFINITE);

                        mSelectedGiftAnimator.playTogether(mmSelectedGiftAnimatorX, mmSelectedGiftAnimatorY);
                        mSelectedGiftAnimator.start();
                    } else {
                        if (mSelectdGiftIV == holder.iv_gift) {
                            if (mSelectedGiftAnimator != null) {
                                mSelectedGiftAnimator.cancel();
                            }
                            if (mmSelectedGiftAnimatorX != null) {
                                mmSelectedGiftAnimatorX.cancel();
                            }
                            if (mmSelectedGiftAnimatorY != null) {
                                mmSelectedGiftAnimatorY.cancel();
                            }
                        }
                    }
                }
                // The first real cell bound triggers the panel setup one second later.
                if (!isGiftInit) {
                    isGiftInit = true;
                    mHandler.sendEmptyMessageDelayed(14, 1000);
                }
                int de = position % 2;
                if (de == 0) {
                    holder.bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 消息列表Holder
     */
    private class MessageHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }


    private class BagAdapter extends BaseAdapter<BagHolder, BagListResponse.BagItem> {

        public BagAdapter(Context context, ArrayList<BagListResponse.BagItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_baglistnew, parent, false);
        }

        @Override
        protected BagHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BagHolder(itemView);
        }

        /**
         * Square quarter-width cells with icon, count and name; a tap toggles selection and
         * redraws the grid.
         */
        @Override
        protected void afterBindViewHolder(BagHolder holder, int position) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            lp.width = dm.widthPixels / 4;
            lp.height = holder.itemView.getLayoutParams().width;
            final BagListResponse.BagItem gift = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getItem().getIcon()));
            holder.tv_count.setText(String.valueOf(gift.getItem_num()));
            holder.tv_name.setText(gift.getItem().getName());
            holder.itemView.setSelected(gift.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelected(gift);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class MessageAdapter extends BaseAdapter<MessageHolder, MessageItem> {
        public MessageAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        /**
         * The view type is the message type; a null item uses the chat layout.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 0 : getItem(position).getType();
        }


        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
                case 0:
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public, parent, false);
                    break;
                case 3:
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_system, parent, false);
                    break;
                case 4: //用户进入房间消息
                case 5: //用户离开房间消息
                case 6: //用户赠送礼物消息
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public, parent, false);
                    break;
                case 7: //用户点亮心消息
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_heart, parent, false);
                    break;
            }
            return itemView;
        }

        @Override
        protected MessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new MessageHolder(itemView);
        }

        /**
         * Binds one chat row. Each type builds its coloured text, e.g. a chat from "Ann" saying
         * "hi" shows "Ann：hi" with the first four characters coloured. An optional tag image is
         * sized from its height and ratio, e.g. 40 px × 0.5 = 20 px. Messages from the anchor show
         * the anchor badge, others their level icon, and tapping a message with a user opens that
         * user's card.
         */
        @Override
        protected void afterBindViewHolder(MessageHolder holder, int position) {
            if (mRoomInfo == null) {
                return;
            }
            String img = "";
            float ratio = 0.5f;
            MessageItem item = getItem(position);
            if (item == null) {
                return;
            }
            String userid = null;
            String level = "";
            boolean needLevel = false;
            switch (item.getType()) { //获取基本数据
                case 0: //消息
                    if (item.getPublicmsg() != null) {
                        if (!TextUtils.isEmpty(item.getPublicmsg().getImg())) {
                            img = item.getPublicmsg().getImg();
                            ratio = Float.valueOf(item.getPublicmsg().getImgh());
                        }
                        userid = item.getPublicmsg().getFromid();
                        level = item.getPublicmsg().getFromlevel();
                        needLevel = true;
                        String content = item.getPublicmsg().getFromname() + "：" + item.getPublicmsg().getContent();
                        SpannableString ss = new SpannableString(content);
                        int color = getContext().getResources().getColor(R.color.room_message_3);
                        ss.setSpan(new ForegroundColorSpan(color), 0, item.getPublicmsg().getFromname().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //设置名字的颜色
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
                case 3: //系统信息
                    if (item.getSysinfo() != null) {
                        holder.tv_content.setText(item.getSysinfo().getMsg());
                    } else {
                        return;
                    }
                    break;
                case 4: //进入了房间的消息
                    if (item.getWelcominfo() != null) {

                        if (!TextUtils.isEmpty(item.getWelcominfo().getImg())) {
                            img = item.getWelcominfo().getImg();
                            ratio = Float.valueOf(item.getWelcominfo().getImgh());
                        }
                        String username = item.getWelcominfo().getUserinfo().getNickname();
                        userid = item.getWelcominfo().getUserinfo().getUserid();
                        level = String.valueOf(item.getWelcominfo().getUserinfo().getRichlevel());
                        String carname = "";
                        WelcomInfo.Car car = item.getWelcominfo().getCar();
                        if (car != null) {
                            carname = car.getGiftname();
                        }
                        SpannableString ss = null;
                        if (TextUtils.isEmpty(carname)) {
                            String all = "欢迎 " + username + " 进入房间";
                            ss = new SpannableString(all);
                            int color = getContext().getResources().getColor(R.color.room_message_1);
                            ss.setSpan(new ForegroundColorSpan(color), "欢迎 ".length(), "欢迎 ".length() + username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            String all = "欢迎 " + username + " 乘坐 " + carname + " 进入房间";
                            ss = new SpannableString(all);
                            int color = getContext().getResources().getColor(R.color.room_message_1);
                            ss.setSpan(new ForegroundColorSpan(color), "欢迎 ".length(), "欢迎 ".length() + username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            int color2 = getContext().getResources().getColor(R.color.room_message_2);
                            ss.setSpan(new ForegroundColorSpan(color2), "欢迎 ".length() + username.length() + " 乘坐 ".length(), "欢迎 ".length() + username.length() + " 乘坐 ".length() + carname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
                case 5:  //离开房间
                    if (item.getByeinfo() != null) {
                        String username = item.getByeinfo().getNickname();
                        userid = item.getByeinfo().getUserid();
                        level = String.valueOf(item.getByeinfo().getLevel());
                        needLevel = true;
                        String all = username + " 离开了房间";
                        SpannableString ss = new SpannableString(all);
                        int color = getContext().getResources().getColor(R.color.room_message_1);
                        ss.setSpan(new ForegroundColorSpan(color), 0, username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
                case 6: //送礼物消息
                    if (item.getSggInfo() != null) {
                        if (!TextUtils.isEmpty(item.getSggInfo().getImg())) {
                            img = item.getSggInfo().getImg();
                            ratio = Float.valueOf(item.getSggInfo().getImgh());
                        }
                        SGGInfo gift = item.getSggInfo();
                        String fromname = gift.getFromname();
                        userid = gift.getFromid();
                        level = gift.getFromlevel();
                        needLevel = true;
                        String songhou = "送了";
                        String gou = "个";
                        // The spans colour sender and receiver with one colour and the gift name,
                        // from after the count and unit to the end, with another.
                        String all = fromname + songhou + gift.getToname() + gift.getGiftcount() + gou + gift.getGiftname();
                        SpannableString ss = new SpannableString(all);
                        int color = getContext().getResources().getColor(R.color.room_message_1);
                        ss.setSpan(new ForegroundColorSpan(color), 0, fromname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int color2 = getContext().getResources().getColor(R.color.room_message_1);
                        ss.setSpan(new ForegroundColorSpan(color2), fromname.length() + songhou.length(), fromname.length() + songhou.length() + gift.getToname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int color3 = getContext().getResources().getColor(R.color.room_message_2);
                        ss.setSpan(new ForegroundColorSpan(color3), fromname.length() + songhou.length() + gift.getToname().length() + gift.getGiftcount().length() + gou.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
                case 7: //点亮心
                    if (item.getSkkInfo() != null) {
                        if (!TextUtils.isEmpty(item.getSkkInfo().getImg())) {
                            img = item.getSkkInfo().getImg();
                            ratio = Float.valueOf(item.getSkkInfo().getImgh());
                        }
                        String name = item.getSkkInfo().getName();
                        userid = item.getSkkInfo().getUserid();
                        level = item.getSkkInfo().getLevel();
                        needLevel = true;

                        Random random = new Random();

                        String like = "点亮了";
                        String heart = "heart";
                        String all = name + like + heart;
                        SpannableString ss = new SpannableString(all);
                        int[] hearts = new int[]{R.drawable.heart0, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4,
                                R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8};
                        // One of nine heart images replaces the word heart, picked at random on
                        // each bind.
                        int r = random.nextInt(9); //随机选一个心的图片
                        Context context = getContext();
                        int index = hearts[r]; //VerticalImageSpan 把ss中的heart替换成心的图像
                        VerticalImageSpan imageSpan = new VerticalImageSpan(context, index);
                        ss.setSpan(imageSpan, name.length() + like.length(), name.length() + like.length() + heart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                        int color = getContext().getResources().getColor(R.color.room_message_3);
                        ss.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
            }

            if (holder.iv_costum != null) {
                if (TextUtils.isEmpty(img)) {
                    holder.iv_costum.setVisibility(View.GONE);
                } else {
                    holder.iv_costum.getLayoutParams().width = (int) (holder.iv_costum.getLayoutParams().height * ratio);
                    ImageUtil.showUrl(getContext(), holder.iv_costum, NetConfig.getCostumTag(img));
                    holder.iv_costum.setVisibility(View.VISIBLE);
                }
            }


            String finalUserid = userid;
            if (needLevel) {
                try {
                    if (mRoomInfo.getUserid().equals(userid)) {
                        holder.iv_anchor.setVisibility(View.VISIBLE);
                        holder.levelRL.setVisibility(View.GONE);
                    } else {
                        LevelTable levelTable = App.getApp().getLevel(level);
                        if (levelTable == null) {
                            holder.levelRL.setVisibility(View.INVISIBLE);
                        } else {
                            ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                            holder.tv_level.setText(levelTable.getLevel());
                        }
                        holder.iv_anchor.setVisibility(View.GONE);
                        holder.levelRL.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    holder.iv_anchor.setVisibility(View.GONE);
                    holder.levelRL.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            if (!TextUtils.isEmpty(userid) && holder.tv_content != null) {
                holder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isZhuboIn) {
                            if (isOpenEdit) {
                                closeEdit();
                            } else {
                                showViewerInfo(finalUserid);
                            }
                        }
                    }
                });
            }
        }
    }


    private class ViewerHolder extends RecyclerView.ViewHolder {  //观众holder

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;

        public ViewerHolder(View itemView) {
            super(itemView);
        }
    }

    private class ViewerListAdapter extends BaseAdapter<ViewerHolder, UserItem> {
        public ViewerListAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_viewer, parent, false);
            return itemView;
        }

        @Override
        protected ViewerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ViewerHolder(itemView);
        }

        /**
         * Shows each viewer's avatar and VIP badge from either source type; a tap opens the
         * viewer's card unless the editor is open.
         */
        @Override
        protected void afterBindViewHolder(ViewerHolder holder, int position) {
            UserItem item = getItem(position);
            String userid = "";
            String update_avatar_time = "";
            String vip = "";
            switch (item.getType()) {  //获取基本数据
                case 0: //进入了房间的用户
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    update_avatar_time = item.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                    vip = item.getWelcominfo().getUserinfo().getViplevel();
                    break;
                case 1:
                    userid = item.getUser().getUserid();
                    update_avatar_time = item.getUser().getUpdate_avatar_time();
                    vip = item.getUser().getViplevel();
                    break;
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, update_avatar_time));
            if (TextUtils.isEmpty(vip) || vip.equals("0")) {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
            }
            String finalUserid = userid;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isZhuboIn) {
                        if (isOpenEdit) {
                            closeEdit();
                        } else {
                            showViewerInfo(finalUserid);
                        }
                    }
                }
            });
        }
    }
}
