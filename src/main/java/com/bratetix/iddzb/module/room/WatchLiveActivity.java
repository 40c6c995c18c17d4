package com.bratetix.iddzb.module.room;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.room.KVCostumFlyItem;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.module.room.playgame.CallPlayConfirmDialog;
import com.bratetix.iddzb.module.room.playgame.CallPlayRefusedDialog;
import com.bratetix.iddzb.module.room.playgame.PlayListPop;
import com.bratetix.iddzb.pojo.game.GameListResponse;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.pojo.room.UserList;
import com.bratetix.iddzb.widget.dialog.AdminListDialog;
import com.bratetix.iddzb.widget.dialog.BanAndKickListDialog;
import com.bratetix.iddzb.widget.dialog.ChatDialog;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.bratetix.iddzb.widget.dialog.ConversationDialog;
import com.bratetix.iddzb.widget.dialog.FHBDialog;
import com.bratetix.iddzb.widget.dialog.GuanliDialog;
import com.bratetix.iddzb.widget.dialog.RoomGameListDialog;
import com.bratetix.iddzb.widget.dialog.RoomPullMoreDialog;
import com.bratetix.iddzb.widget.dialog.ShareOptionDialog;
import com.bratetix.iddzb.widget.dialog.ShouHuDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.iddzb.widget.dialog.UserInfoDialog;
import com.bratetix.iddzb.widget.pop.RoomGameMorePop;
import com.bratetix.iddzb.widget.pop.SendGiftNumPop;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.iddzb.widget.view.PeriscopeLayout;
import com.bratetix.iddzb.widget.view.RedPackFramLayout;
import com.bratetix.iddzb.widget.view.RoomContributionView;
import com.bratetix.iddzb.widget.view.ServiceRedPackFramLayout;
import com.bratetix.iddzb.widget.view.ShowingGiftView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.SGGInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.tencent.smtt.sdk.WebView;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import lib.flashsupport.FlashGLView;
import lib.plistpng.FPSGLView;
import lib.recyclerview.helper.PagingScrollHelper;
import lib.shapeview.xfer.XfermodeImageView;

import me.grantland.widget.AutofitTextView;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * As a KSYStreamer.OnInfoListener and OnErrorListener, this class receives the streamer's info and
 * error callbacks itself.
 */
public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    protected GLSurfaceView mGLView1;
    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;
    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;

    private float downX;
    private float downY;

    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;//礼物加1
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;

    @Inject(R.id.tv_money)
    private TextView tv_money;//钱
    @Inject(R.id.tv_giftdes)
    private AutofitTextView tv_giftdes;//自动缩放字体
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.surfaceAFL1)
    protected FrameLayout surfaceAFL1;
    @Inject(R.id.tv_closevv1)
    private TextView tv_closevv1;

    @Inject(R.id.iv_video)
    private ImageView iv_video;//右下角，视频定位视频
    @Inject(R.id.iv_close_living)
    private ImageView iv_close_living;//主播暂停时，右下角关闭按钮
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;//视频界面加载的封面
    @Inject(R.id.iv_closerl)
    private ImageView iv_closerl;//辅助关闭按钮
    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;

    @Inject(R.id.iv_function)
    private ImageView iv_function;//点击中间，显示或隐藏功能图标
    @Inject(R.id.iv_openchat)
    private ImageView iv_openchat;//左下角，打开聊天的按钮
    @Inject(R.id.iv_laba)
    private ImageView iv_laba;//点击显示喇叭弹框
    @Inject(R.id.iv_kaishouhu)
    private ImageView iv_kaishouhu;//点击开守护弹框
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;//点击显示守护列表弹框
    @Inject(R.id.iv_share)
    private ImageView iv_share;//点击显示分享弹框
    @Inject(R.id.iv_vip)
    private ImageView iv_vip;

    @Inject(R.id.iv_init)
    private ImageView iv_init;

    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;//点击显示飞广播弹框

    @Inject(R.id.iv_touch)
    private ImageView iv_touch;//点击整个页面


    @Inject(R.id.iv_sina)
    private ImageView iv_sina;//显示所有的分享图标
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;

    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_count1)
    private TextView tv_count1;//观看人数
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;//在线贡献榜按钮
    @Inject(R.id.contributionView)
    private RoomContributionView contributionView;
    @Inject(R.id.tv_guanzhong)
    private TextView tv_guanzhong;

    @Inject(R.id.iv_follow)
    private ImageView iv_follow;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;
    @Inject(R.id.tv_roomnumber)
    private TextView tv_roomnumber;
    @Inject(R.id.tv_totalpoint)
    private TextView tv_totalpoint;//总点数
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;//点数的名字，一般是钻

    @Inject(R.id.et_msg)
    private EditText et_msg;//输入框
    @Inject(R.id.tv_send)
    private TextView tv_send;//发送按钮
    @Inject(R.id.iv_send)
    private ImageView iv_send;//加号按钮
    @Inject(R.id.editLL)
    private LinearLayout editLL;

    @Inject(R.id.vv_live)
    private IjkVideoView vv_live;
    private IjkVideoView vv_live1;
    private int mVVHeight;

    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;//连接错误时，点击回家按钮

    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;//半屏显示观看人员列表控件

    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;//半屏显示消息控件

    @Inject(R.id.roomTouchView)
    private View roomTouchView;
    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;

    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;
    @Inject(R.id.gamebellowTouchview)
    private RelativeLayout gamebellowTouchview;
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;
    @Inject(R.id.gametagLL)
    private LinearLayout gametagLL;
    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.rv_games)
    private MyRecyclerView rv_games;

    @Inject(R.id.iv_play)
    private ImageView iv_play;//点击开始玩游戏

    private String mRoomNumber;

    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.giftinde)
    private LinearLayout giftinde;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;

    private ArrayList<GiftListResponse.Gift> mAllGifts;
    /**
     * -1 marks that no gift page has been recorded yet.
     */
    private int lastGiftPage = -1;


    @Inject(R.id.viewerstagLL)
    private LinearLayout viewerstagLL;
    @Inject(R.id.zhubotagLL)
    private LinearLayout zhubotagLL;
    @Inject(R.id.tv_tag_guangzong)
    private TextView tv_tag_guangzong;
    @Inject(R.id.tv_tag_shouhu)
    private TextView tv_tag_shouhu;
    @Inject(R.id.tv_liaotian)
    private TextView tv_liaotian;

    @Inject(R.id.countLL)
    private LinearLayout countLL;

    /**
     * Paging starts at page 1 with 10 items per page.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    /**
     * Starts true, so sending is allowed until this flag is cleared.
     */
    private boolean canSendMsg = true;

    private UserDetailResponse mRoomerDetail;

    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;

    @Inject(R.id.vvbottomLL)
    private LinearLayout vvbottomLL;
    @Inject(R.id.vvtopLL)
    private LinearLayout vvtopLL;
    @Inject(R.id.layoutchange)
    private LinearLayout layoutchange;


    private boolean isBottomGameShow = false;
    private boolean isFullGameShow = false;
    private boolean isGameAnimating = false;


    @Inject(R.id.anchor_pauseRL)
    private RelativeLayout anchor_pauseRL;
    @Inject(R.id.iv_anchor_pause)
    private ImageView iv_anchor_pause;
    @Inject(R.id.tv_anchor_pause)
    private TextView tv_anchor_pause;
    /**
     * A WeakReference lets the bitmap be collected once nothing else holds it, so get() may return
     * null and must be checked before each use.
     */
    private WeakReference<Bitmap> mAnchorPauseBM;

    @Inject(R.id.wv_game)
    private WebView wv_game;


    private PagingScrollHelper mGiftPagingHelper;
    private ObjectAnimator mmSelectedGiftAnimatorX;
    private ObjectAnimator mmSelectedGiftAnimatorY;

    private RoomInfo mRoomInfo;

    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.heartPL)
    private PeriscopeLayout heartPL;
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    @Inject(R.id.iv_quanping)
    private ImageView iv_quanping;

    @Inject(R.id.publishFL1)
    protected FrameLayout publishFL1;
    @Inject(R.id.tv_closepublish1)
    protected TextView tv_closepublish1;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    private DaShangTip mDaShangTip;
    private FHBDialog mFHBDialog;
    private ShareOptionDialog mShareDialog;
    private ChatDialog mChatDialog;
    private ShouHuDialog mShouHuDialog;
    private ViewerFunctionDialog mViewerFunctionDialog;
    private TipDialog mForceCloseDialog;
    private TipDialog mOnKickOutTip;
    private TipDialog mNetLostTip;
    private ConfirmDialog mLianMaiConfirm;
    private CallPlayConfirmDialog mCallPlayConfirmDialog;//请求款玩确认弹框
    private TipDialog mPermissionTip;
    private TipDialog mMissTip;
    private AdminListDialog mAdminListDialog;
    private GuanliDialog mGuanliDialog;
    private BanAndKickListDialog mBlockListDialog;
    private ConversationDialog mConversationDialog;
    private ArrayList<String> mAdminList;
    private PlayListPop mPlayListPop;
    private CallPlayRefusedDialog mCallPlayRefusedDialog;
    private TipDialog mCutOffTip;
    private FocusTip mFocusTip;
    private RoomGameListDialog mRoomGameListDialog;
    private RoomPwdDialog mPwdDialog;
    private RoomPullMoreDialog mRoomPullMoreDialog;
    private RoomGameMorePop mRoomGameMorePop;


    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;

    private MessageItem mShowingGift1;
    private MessageItem mShowingGift2;
    private MessageItem mShowingGift3;
    private AnimatorSet mSelectedGiftAnimator;
    private ImageView mSelectdGiftIV;

    public static final long TIME_DEALY_GIFT_PLUS = 3000L;
    private boolean needShowGiftListWhenEnd = false;//需要在结束动画完成之后，显示礼物列表页面


    private String mGiftUserId;

    private UserInfoDialog mUserInfoDialog;//移动点击查看用户信息部分


    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;//背包列表显示控件
    private ArrayList<BagListResponse.BagItem> mBags;

    @Inject(R.id.numberLL)
    private LinearLayout numberLL;
    @Inject(R.id.tv_selectedcount)
    private TextView tv_selectedcount;

    private SendGiftNumPop mNumPop;
    private Thread mOperateSggThread;
    /**
     * Like mAnchorPauseBM, get() may return null at any time after the bitmap stops being strongly
     * held elsewhere.
     */
    private WeakReference<Bitmap> mInitBM;



    @Inject(R.id.tv_zhubo)
    private TextView tv_zhubo;//主播tag标识

    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;//礼物下面的充值与点数字面

    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;//私聊
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.zhuboinfoLL)
    private LinearLayout zhuboinfoLL;
    @Inject(R.id.giftshowingRL)
    private RelativeLayout giftshowingRL;//展示礼物的容器
    @Inject(R.id.serviceredpackFL)
    private ServiceRedPackFramLayout serviceredpackFL;//展示服务器推送的红包
    @Inject(R.id.redpackFL)
    private RedPackFramLayout redpackFL;//展示主播发出的红包

    @Inject(R.id.tv_unread)
    private TextView tv_unread;//私聊未读数量
    @Inject(R.id.vvParentRL)
    private RelativeLayout vvParentRL;


    /**
     * Each constant names one layout mode, and mThisMode holds exactly one of them, starting at
     * MODE_FULLSCREEN_NORMAL. For 0 to 2 the half-screen value is the full-screen value plus 3 (0
     * to 3, 1 to 4, 2 to 5). The full-bottom pair is 6 and 7, so no single arithmetic rule maps
     * full to half for every mode.
     */
    public static final int MODE_FULLSCREEN_GAMEROOM_BOTTOM = 0;
    public static final int MODE_FULLSCREEN_GAMEROOM_FULL = 1;
    public static final int MODE_FULLSCREEN_NORMAL = 2;
    public static final int MODE_HALFSCREEN_GAMEROOM_BOTTOM = 3;
    public static final int MODE_HALFSCREEN_GAMEROOM_FULL = 4;
    public static final int MODE_HALFSCREEN_NORMAL = 5;
    public static final int MODE_FULLSCREEN_GAMEROOM_FULLBOTTOM = 6;//全屏游戏，底部栏模式
    public static final int MODE_HALFSCREEN_GAMEROOM_FULLBOTTOM = 7;
    private int mThisMode = MODE_FULLSCREEN_NORMAL;

    /**
     * mThisMode1 holds one of these three values, starts at MODE1_NORMAL, and is kept separately
     * from mThisMode.
     */
    public static final int MODE1_NORMAL = 0;
    public static final int MODE1_GAME = 1;
    public static final int MODE1_VIDEO = 2;
    private int mThisMode1 = MODE1_NORMAL;

    /**
     * mCurrentTag holds one of these four values and starts at TAG_LIAOTIAN.
     */
    private static final int TAG_LIAOTIAN = 0;
    private static final int TAG_ZHUBO = 1;
    private static final int TAG_GUANZONG = 2;
    private static final int TAG_GAME = 3;
    private int mCurrentTag = TAG_LIAOTIAN;

    private static final long ANIMATETIME = 100L;
    private static final int HALF_HIDE_DELAY = 32;
    private static final int LIVING_0 = 0;

    /**
     * All offsets and their limits start at 0. A max value stays 0 until it is assigned, which
     * leaves no room to move before then.
     */
    private int vvFL1transX = 0;
    private int vvFL1transY = 0;
    private int maxVVFL1TransX = 0;
    private int maxVVFL1TransY = 0;
    private int AFL1transX = 0;
    private int AFL1transY = 0;
    private int maxAFL1TransX = 0;
    private int maxAFL1TransY = 0;

    private int playcount = 0;

    private String mVideoPath;

    private int controlNormalColor;
    private int controlSelectedColor;

    private ArrayList<MessageItem> mMsgs;

    private ArrayList<UserItem> mUsers;

    private HalfViewerListAdapter mHalfViewersAdapter;

    private FullViewerListAdapter mFullViewersAdapter;

    private HalfMessageAdapter mHalfMsgAdapter;

    private FullMessageAdapter mFullMsgAdapter;

    private GiftAdapter mGiftAdapter;

    private BagAdapter mBagAdapter;

    private boolean msgListIdle = true;
    private boolean isZhuboIn = false;
    private boolean canEntry = false;

    /**
     * The suffix order does not follow the value order: WATCHLIVE_0 is 7 while WATCHLIVE_2 is 6.
     * These six values (2, 3, 6, 7, 8, 35) are exactly the ones the BASEROOM constants leave out
     * below 36.
     */
    private final static int WATCHLIVE_0 = 7;
    private final static int WATCHLIVE_1 = 8;
    private final static int WATCHLIVE_2 = 6;
    private final static int WATCHLIVE_3 = 2;
    private final static int WATCHLIVE_4 = 3;
    private final static int WATCHLIVE_5 = 35;

    /**
     * The number in a BASEROOM name is not its value: BASEROOM_0 is 1, while BASEROOM_33 is 33. Go
     * by the values. Together with the WATCHLIVE values they cover 1 to 38 except 32, and no value
     * appears in both sets, so a new value should stay outside all of them.
     */
    private final static int BASEROOM_0 = 1;//敲开门
    private final static int BASEROOM_1 = 29;//同意请求款玩
    private final static int BASEROOM_2 = 10;//切磋
    private final static int BASEROOM_3 = 12;//游戏开服
    private final static int BASEROOM_4 = 5;//游戏被踢出
    private final static int BASEROOM_5 = 28;//更换游戏
    private final static int BASEROOM_7 = 18;//选择游戏
    private final static int BASEROOM_8 = 9;//切磋答题状态改变
    private final static int BASEROOM_9 = 11;//游戏止服
    private final static int BASEROOM_10 = 19;//请求踢（没结束）
    private final static int BASEROOM_11 = 21;//请求踢（已结束）
    private final static int BASEROOM_12 = 20;//拒绝请求款玩
    private final static int BASEROOM_13 = 4;//南国游戏排位时手机房间客户端从排位模式复原，目前没有做什么特殊处理
    private final static int BASEROOM_14 = 22;//请求款玩
    private final static int BASEROOM_15 = 23;//取消请求款玩
    private final static int BASEROOM_16 = 24;//进入游戏退出聊天
    private final static int BASEROOM_17 = 25;//退出游戏进入聊天
    private final static int BASEROOM_18 = 30;//组队注册
    private final static int BASEROOM_25 = 26;
    private final static int BASEROOM_30 = 31;//隐藏游戏模式悬浮球
    private final static int BASEROOM_31 = 13;//开启游戏
    private final static int BASEROOM_32 = 27;//请求解散挑战
    private final static int BASEROOM_33 = 33;//接受解散回应
    private final static int BASEROOM_35 = 34;//后台关闭房间
    private final static int BASEROOM_36 = 36;//后台禁言或解除禁言
    private final static int BASEROOM_37 = 37;//后台自动踢人
    private final static int BASEROOM_38 = 38;//后台手动踢人


    /**
     * These four take 14 to 17, the gap between BASEROOM_31 (13) and BASEROOM_7 (18).
     */
    private final static int BASEROOM_100 = 17;//切磋时家族信息变化
    private final static int BASEROOM_101 = 16;//切磋时砖石看数
    private final static int BASEROOM_200 = 14;//南国游戏被挂起
    private final static int BASEROOM_201 = 15;//南国游戏恢复

    private final static int REQUEST_VERIFY = 1001;

    /**
     * Protected, so subclasses can read and set both flags; both start false.
     */
    protected boolean is1Watching = false;
    protected boolean is1Living = false;


    private ArrayList<String> mLoadingLux;

    private static final String TAG = "RTMP_TAG";

    private KSYStreamer mPublisher1;
    private String mPushAddress1;
    private String mPullAddress;
    private String mPullAddress1;

    private ArrayList<String> mLuxPicQueue;

    private ArrayList<GameListResponse.GameItem> mGames;
    private GameAdapter mGameAdapter;
    private int mBottomGameHeight;
    private int mFullGameTouchHeight;

    private View[] mGiftPageIndes;

    @Inject(R.id.iv_giftmusic)
    private ImageView iv_giftmusic;

    private ArrayList<KVCostumFlyItem> mFlyKvs;

    /**
     * GIFTMODE_SHOP and GIFTMODE_BAG are 0 and 1, the same numbers as MODE1_NORMAL and MODE1_GAME,
     * so a gift mode must not be stored in or compared with mThisMode1.
     */
    private static final int GIFTMODE_SHOP = 0;
    private static final int GIFTMODE_BAG = 1;

    @Inject(R.id.rv_shouhus)
    private MyRecyclerView rv_shouhus;

    private ArrayList<UserList.User> mShouHus;
    private ShouHuAdapter mShouHuAdapter;

    /**
     * ArrayList is not synchronized. If mOperateSggThread and another thread use this queue at the
     * same time, each access needs outside locking.
     */
    private ArrayList<SGGInfo> mSGGQueue;

    /**
     * A SoftReference may be cleared when memory runs low, so get() can return null and the bitmap
     * may have to be rebuilt.
     */
    private SoftReference<Bitmap> mCloseRLBM;

    /**
     * HashMap returns null for a missing key, so an Integer read from mFlyMsgBgUse must be
     * null-checked before it is unboxed to int, or a NullPointerException follows.
     */
    private HashMap<String, Bitmap> mFlyMsgBgBmps;
    private HashMap<String, Integer> mFlyMsgBgUse;
}
