package com.bratetix.iddzb.module.room;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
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
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.application.inject.InjectUtil;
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
import com.bratetix.iddzb.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iddzb.entity.event.RoomChatEvent;
import com.bratetix.iddzb.entity.event.SendGiftEvent;
import com.bratetix.iddzb.entity.event.ShowBagEvent;
import com.bratetix.iddzb.entity.event.SkipRoomEvent;
import com.bratetix.iddzb.entity.event.SwitchChatEvent;
import com.bratetix.iddzb.entity.event.ZhuboPlayEvent;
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
import com.bratetix.iddzb.module.room.playgame.CallPlayConfirmDialog;
import com.bratetix.iddzb.module.room.playgame.CallPlayRefusedDialog;
import com.bratetix.iddzb.module.room.playgame.PlayListPop;
import com.bratetix.iddzb.pojo.game.GameListResponse;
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
import com.bratetix.live.entity.WanRefuseInfo;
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
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import lib.flashsupport.FlashGLView;
import lib.flashsupport.spritesheet.SpriteSheet;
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
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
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
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.widget.media.SurfaceRenderView;

/**
 * As a KSYStreamer.OnInfoListener and OnErrorListener, this class receives the streamer's info and
 * error callbacks itself.
 *
 * Viewer room screen; it receives info and error callbacks from the KSYStreamer created for the
 * half-screen mode.
 *
 * 观看视频界面
 *
 * Viewer side of a live room: chat, gifts, red packets, sharing and playback toggling. The layout
 * varies by mThisMode.
 *
 * Watch-side live room that queues gift displays into three slots and a pool, and turns server red
 * packs into flies and balance updates.
 *
 * Viewer screen for a live room. Fly messages from the service connection are shown as views that
 * slide across flymsgFL. Custom messages are drawn on a canvas over a downloaded background; plain
 * messages use the item_room_fly layout.
 *
 * 直播播放页
 *
 * Viewer-side live room. It handles streamer info and error callbacks and hosts the gift, bag,
 * game and guard lists.
 *
 * Viewer-side live room screen. It also receives streamer info and error callbacks from
 * KSYStreamer.
 */
public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    protected GLSurfaceView mGLView1;
    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;//豪华礼物的播放View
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
    //关闭直播间
    @Inject(R.id.iv_close_living)
    private ImageView iv_close_living;//主播暂停时，右下角关闭按钮
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;//视频界面加载的封面
    @Inject(R.id.iv_closerl)
    private ImageView iv_closerl;//辅助关闭按钮
    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;//直播间关闭

    @Inject(R.id.iv_function)
    private ImageView iv_function;//点击中间，显示或隐藏功能图标
    @Inject(R.id.iv_openchat)
    private ImageView iv_openchat;//左下角，打开聊天的按钮
    @Inject(R.id.iv_laba)
    private ImageView iv_laba;//点击显示喇叭弹框
    @Inject(R.id.iv_kaishouhu)
    private ImageView iv_kaishouhu;//点击开守护弹框
    //显示守护按钮
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;//点击显示守护列表弹框
    @Inject(R.id.iv_share)
    private ImageView iv_share;//点击显示分享弹框
    @Inject(R.id.iv_vip)
    private ImageView iv_vip;//主播vip标

    @Inject(R.id.iv_init)
    private ImageView iv_init;

    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;//点击显示飞广播弹框

    //上下滑动的图标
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
    private TextView tv_nick;//主播昵称
    @Inject(R.id.tv_count1)
    private TextView tv_count1;//观看人数
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;//主播头像
    //显示礼物列表按钮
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

    // 在线用户列表
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;//半屏显示观看人员列表控件

    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;//半屏显示消息控件

    // 房间手势区
    @Inject(R.id.roomTouchView)
    private View roomTouchView;//直播间底部滑动触发区域
    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;//全屏游戏头部透明区域

    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;
    //竖屏游戏布局  横屏模式下游戏全屏
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;// 游戏容器
    @Inject(R.id.gamebellowTouchview)
    private RelativeLayout gamebellowTouchview;
    //底部游戏图片
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;//底部游戏显示按钮
    @Inject(R.id.gametagLL)
    private LinearLayout gametagLL;
    //显示竖屏游戏
    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;//访问web游戏
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.rv_games)
    private MyRecyclerView rv_games;

    @Inject(R.id.iv_play)
    private ImageView iv_play;//点击开始玩游戏

    private String mRoomNumber; // 当前房间号

    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;//礼物列表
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
    private TextView tv_liaotian;//聊天的文字

    @Inject(R.id.countLL)
    private LinearLayout countLL;

    /**
     * Paging starts at page 1 with 10 items per page.
     *
     * Paging for the viewer list. It is 1-based, and the next page is worked out from the number
     * of users already loaded.
     *
     * Pages are 1-based; the viewer-list scroll listener recomputes this from the loaded count.
     */
    private int pageNo = 1;
    /**
     * Upper bound on sorted insert positions for the viewer list.
     */
    private int pageSize = 10;

    /**
     * Starts true, so sending is allowed until this flag is cleared.
     */
    private boolean canSendMsg = true;

    private UserDetailResponse mRoomerDetail;

    // 消息列表布局
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;//留言容器

    @Inject(R.id.vvbottomLL)
    private LinearLayout vvbottomLL;
    @Inject(R.id.vvtopLL)
    private LinearLayout vvtopLL;
    @Inject(R.id.layoutchange)
    private LinearLayout layoutchange;


    // 是否显示底部游戏
    // 设置是否显示游戏界面
    private boolean isBottomGameShow = false;//底部游戏是否打开了
    private boolean isFullGameShow = false;//全屏游戏是否打开了
    private boolean isGameAnimating = false;//正在显示或隐藏的游戏


    @Inject(R.id.anchor_pauseRL)
    private RelativeLayout anchor_pauseRL;
    @Inject(R.id.iv_anchor_pause)
    private ImageView iv_anchor_pause;
    @Inject(R.id.tv_anchor_pause)
    private TextView tv_anchor_pause;
    /**
     * A WeakReference lets the bitmap be collected once nothing else holds it, so get() may return
     * null and must be checked before each use.
     *
     * This is held weakly and may be cleared at any time; onDestroy checks for null before
     * recycling.
     */
    private WeakReference<Bitmap> mAnchorPauseBM;

    //游戏webView
    @Inject(R.id.wv_game)
    private WebView wv_game;//游戏显示webview


    private PagingScrollHelper mGiftPagingHelper;
    private ObjectAnimator mmSelectedGiftAnimatorX;
    private ObjectAnimator mmSelectedGiftAnimatorY;

    private RoomInfo mRoomInfo;

    @Inject(R.id.iconLL)
    private LinearLayout iconLL;//点赞容器
    @Inject(R.id.heartPL)
    private PeriscopeLayout heartPL;
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;//飞屏所在的FrameLayout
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
    // 确认框
    private CallPlayConfirmDialog mCallPlayConfirmDialog;//请求款玩确认弹框
    private TipDialog mPermissionTip;
    private TipDialog mMissTip;
    private AdminListDialog mAdminListDialog;
    private GuanliDialog mGuanliDialog;
    private BanAndKickListDialog mBlockListDialog;
    private ConversationDialog mConversationDialog;
    private ArrayList<String> mAdminList;
    private PlayListPop mPlayListPop;
    private CallPlayRefusedDialog mCallPlayRefusedDialog;// 拒绝信息框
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

    /**
     * A null slot means free; each slot pairs with the view of the same number.
     */
    private MessageItem mShowingGift1;
    private MessageItem mShowingGift2;
    private MessageItem mShowingGift3;
    private AnimatorSet mSelectedGiftAnimator;
    private ImageView mSelectdGiftIV;

    public static final long TIME_DEALY_GIFT_PLUS = 3000L;
    //当需要隐藏只回礼物列表
    private boolean needShowGiftListWhenEnd = false;//需要在结束动画完成之后，显示礼物列表页面


    private String mGiftUserId;

    private UserInfoDialog mUserInfoDialog;//移动点击查看用户信息部分


    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;//背包列表显示控件
    private ArrayList<BagListResponse.BagItem> mBags;

    @Inject(R.id.numberLL)
    private LinearLayout numberLL;//游戏值布局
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

    //私聊的部分
    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;//私聊
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.zhuboinfoLL)
    private LinearLayout zhuboinfoLL;// 主播信息布局
    //礼物显示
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
    /**
     * Starts at 2, which is a full-screen mode for click handling.
     *
     * Holds the current mode that the touch handlers switch on. It starts at 2, one of the values
     * that allows left and right swipes on the main layer.
     *
     * 2 is the full-screen mode that fullScreenOnCreate sets.
     *
     * Starts at 2, one of the modes (0, 2, 6) whose horizontal swipes go to the main handlers
     * rather than the game ones.
     *
     * This is the room mode and starts at 2. onResume reloads the game page only for certain
     * values.
     *
     * Default 2 selects the full viewer list.
     *
     * Defaults to mode 2, the group that uses tv_follow and the full-screen message adapter.
     */
    //0、1、2、6竖屏，3、4、5、7横屏
    //0是带游戏模式的 1是不带游戏模式的（礼物列表）2是带驾照的主播,,3是带游戏的板砖模式 4是大礼物板砖 5是小礼物板砖 6是游戏模式 7是带游戏的抓娃娃模式
    private int mThisMode = MODE_FULLSCREEN_NORMAL;//当前模式

    /**
     * mThisMode1 holds one of these three values, starts at MODE1_NORMAL, and is kept separately
     * from mThisMode.
     */
    public static final int MODE1_NORMAL = 0;
    public static final int MODE1_GAME = 1;
    public static final int MODE1_VIDEO = 2;
    //0是正常的  1是没有游戏列表或房管界面的（只有礼物列表）
    // 当前房间状态
    private int mThisMode1 = MODE1_NORMAL;//0：正常直播间进入，1：收藏观看，2:回放观看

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
    private int vvFL1transX = 0;//拖动移动的距离
    private int vvFL1transY = 0;//拖动移动的距离
    private int maxVVFL1TransX = 0;
    private int maxVVFL1TransY = 0;
    private int AFL1transX = 0;//连麦人移动的距离
    private int AFL1transY = 0;//连麦人移动的距离
    private int maxAFL1TransX = 0;
    private int maxAFL1TransY = 0;

    private int playcount = 0;

    private String mVideoPath;

    /**
     * These must be assigned before any tab is selected or the screen rotates.
     */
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
    /**
     * Gates every user-card click in the lists below.
     */
    //主播是否在房间内
    private boolean isZhuboIn = false;//主播是否进入了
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
    protected boolean is1Watching = false;//下麦的主播拉流
    /**
     * Read by case 25 to decide which of the two streams to stop.
     */
    protected boolean is1Living = false;//主播下麦


    private ArrayList<String> mLoadingLux; // 正在下载的临时文件路径

    private static final String TAG = "RTMP_TAG";

    // 推流
    private KSYStreamer mPublisher1;//观众连麦
    private String mPushAddress1; //推流地址
    private String mPullAddress; //直播地址
    private String mPullAddress1; //直播地址

    private ArrayList<String> mLuxPicQueue;

    private ArrayList<GameListResponse.GameItem> mGames;
    private GameAdapter mGameAdapter;
    /**
     * These are pixel heights measured from the bottom of fullgameTouchView and compared against
     * event.getY().
     */
    private int mBottomGameHeight;
    private int mFullGameTouchHeight;

    private View[] mGiftPageIndes;

    @Inject(R.id.iv_giftmusic)
    private ImageView iv_giftmusic;

    /**
     * Holds a position and view for each custom fly message. Entries are added when the animation
     * starts and removed when it ends.
     */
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
     *
     * Gift messages waiting for display, consumed by OperateSggThread.
     */
    private ArrayList<SGGInfo> mSGGQueue;

    /**
     * A SoftReference may be cleared when memory runs low, so get() can return null and the bitmap
     * may have to be rebuilt.
     *
     * This is held softly and may be cleared under memory pressure; onDestroy checks for null
     * before recycling.
     */
    private SoftReference<Bitmap> mCloseRLBM;

    /**
     * HashMap returns null for a missing key, so an Integer read from mFlyMsgBgUse must be
     * null-checked before it is unboxed to int, or a NullPointerException follows.
     *
     * Both maps are keyed by background file name. The use count is the number of custom fly views
     * now animating with that shared bitmap.
     */
    private HashMap<String, Bitmap> mFlyMsgBgBmps;
    private HashMap<String, Integer> mFlyMsgBgUse;

    /**
     * One sample of the current gesture: position in view pixels and time in milliseconds.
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
        public void onTick(long millisUntilFinished) {
            // Shows the remaining time in tenths of a second, so 3000 ms reads as 30 and 2500 ms
            // as 25. The 30 in onStart is 3000 / 100, so changing either constructor value in
            // timeTask means changing that literal too.
            tv_giftplus.setText(String.valueOf(millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The handler holds the activity only weakly, so pending messages do not keep it alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<WatchLiveActivity> mActivityReference;

        MyHandler(WatchLiveActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WatchLiveActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    /**
     * Listener for the game panel's show animation. On end the flags mark the panel as shown; on
     * cancel they mark it as hidden again.
     */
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
            if (mThisMode == 0) {
                if (mThisMode1 == 1) {
                    iv_room_gift.setVisibility(View.GONE);
                    iv_bottomgame.setVisibility(View.GONE);
                } else if (mThisMode1 == 2 || mThisMode1 == 0) {
                    iv_room_gift.setVisibility(View.VISIBLE);
                    iv_bottomgame.setVisibility(View.GONE);
                }
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                // The fly-message layer is shrunk by the panel height and shifted up so it sits
                // above the panel. The new height is based on the current height, so it is reduced
                // again each time this runs without a hide in between.
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = flymsgFL.getHeight() - mBottomGameHeight;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-mBottomGameHeight);
            } else if (mThisMode == 6) {
                if (mThisMode1 == 1) {
                    iv_room_gift.setVisibility(View.GONE);
                    iv_bottomgame.setVisibility(View.GONE);
                } else if (mThisMode1 == 2 || mThisMode1 == 0) {
                    iv_room_gift.setVisibility(View.VISIBLE);
                    iv_bottomgame.setVisibility(View.GONE);
                }
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                wv_game.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = flymsgFL.getHeight() - mBottomGameHeight;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-mBottomGameHeight);
            } else if (mThisMode == 7) {
                wv_game.setVisibility(View.VISIBLE);
            }
        }

        // A cancelled show leaves the panel counted as hidden.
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
    //游戏面板消失的动画监听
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
                // Hiding undoes the show: full height and no shift.
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0);
                // A gift list request that arrived during the game animation is shown only after
                // the panel has hidden. The flag is cleared before the call so the request runs
                // once.
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
            } else if (mThisMode == 3) {
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
            } else if (mThisMode == 7) {
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
                wv_game.setVisibility(View.INVISIBLE);
            } else if (mThisMode == 6) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0);
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }

                wv_game.setVisibility(View.INVISIBLE);
            }
        }

        // A cancelled hide leaves the panel counted as shown.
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
     * Samples of the current gesture. The completion methods use the first and last samples, and
     * the back-step checks use every adjacent pair.
     */
    private ArrayList<Touch> mTouches = new ArrayList<>();
    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean lockXY = false;
    /**
     * Swipe distance thresholds are raw pixels and are not scaled for screen density.
     */
    private float MOVE_OFF_Y = 100f;
    /**
     * This is the minimum total horizontal travel, in the same units as Touch.x, that completes a
     * swipe regardless of its speed.
     */
    private float MOVE_OFF_X = 150;
    private boolean isNowShowBottomGame = false;
    private boolean isNowShowGiftList = false;
    private int selectedCount = 1;
    /**
     * Field initializers run in order, so this takes selectedCount's value of 1.
     *
     * The combo total starts at the default count of 1.
     *
     * Initialized from selectedCount, which is declared first, so the running gift total starts at
     * 1.
     */
    private int mCurrentAttach = selectedCount;

    /**
     * Counts down 3000 ms with a tick every 100 ms. While it runs, the combo counter replaces the
     * send button.
     */
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(3000, 100);

    // 礼物界面是否显示
    private boolean isGiftListShow = false;//礼物是否显示了
    private boolean isGiftListAnimating = false;
    // 礼物模式：0 送礼，1 背包
    private int mGiftMode = 0;// 0 不限制  1 送给主播  2 送给谁谁
    private boolean isNeedShowBottomGameWhenEnd = false;

    private Animator.AnimatorListener mGiftListShowListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGiftListAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = true;


            // The layout below applies only in modes 2, 0, 1 and 6. In modes 0 and 6 the gift
            // button is swapped for the game button while the list is open.
            if (mThisMode == 0) {
                iv_room_gift.setVisibility(View.GONE);
                iv_bottomgame.setVisibility(View.VISIBLE);
            } else if (mThisMode == 6) {
                iv_room_gift.setVisibility(View.GONE);
                iv_bottomgame.setVisibility(View.VISIBLE);
            }

            if (mThisMode == 2 || mThisMode == 0 || mThisMode == 1 || mThisMode == 6) {
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                // The layer is shrunk and shifted by the gift list's current height, in the same
                // way the game panel does it.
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
                // A pending request to show the bottom game is handled only in modes 0, 3, 7 and
                // 6. In other modes the flag stays set.
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            } else if (mThisMode == 3) {
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            } else if (mThisMode == 7) {
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            } else if (mThisMode == 6) {
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            }
            // showBottomGame has already been called by this point, before the fly-message layer
            // is restored below.
            if (mThisMode == 2 || mThisMode == 0 || mThisMode == 1 || mThisMode == 6) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled hide leaves the gift list counted as shown.
            isGiftListAnimating = false;
            isGiftListShow = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGiftListAnimating = true;
        }
    };

    private boolean isVideoOn = true;

    /**
     * Only a completed share is counted; errors and cancels are ignored.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {}

        @Override
        public void onCancel(SHARE_MEDIA share_media) {}
    };

    private final int MAXMSGCOUNT;
    private Object OperateSggLock;
    private long activityCreateTime;
    /**
     * Gifts waiting while all three slots are busy, kept oldest first.
     */
    private ArrayList<GiftPoolItem> mGiftPool;
    /**
     * True while a gift is being sorted into a slot or the pool.
     */
    private boolean isSortingGift=false;
    /**
     * While true, the next DOWN on either touch overlay closes the editor instead of starting a
     * gesture.
     */
    private boolean isOpenEdit;//是否打开了半屏输入框
    private boolean needRestoreBottomGame;
    private String mViewerCount; // 观众数
    private boolean giftMusicOn;
    private MyHandler mHandler;
    private UMShareListener mUMShareListener;
    private boolean isGiftInit;

    public WatchLiveActivity() {
        MAXMSGCOUNT = 30;
        OperateSggLock = new Object();
        activityCreateTime = 0L;
        mGiftPool = new ArrayList<>();
        isSortingGift = false;
        isOpenEdit = false;
        needRestoreBottomGame = false;
        mViewerCount = "0";
        giftMusicOn = true;
        mHandler = new MyHandler(this);
        // A second share listener with the same behaviour as mShareListener: it counts only
        // completed shares.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                addShareCount();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {}

            @Override
            public void onCancel(SHARE_MEDIA share_media) {}
        };
        isGiftInit = false;
    }

    /**
     * Plays one sprite-sheet animation from a plist. The path at the head of mLuxPicQueue is the
     * one being played, so every exit that abandons playback removes that head, and a finished
     * animation removes it and starts the next one.
     */
    private synchronized void playLuxuryPic(String plist, int repeat) {
        // These default to 100 when the plist has no frames. Otherwise they end up holding the
        // sprite source size of the last frame read, and that size is passed to SpriteSheetDrawer.
        float x = 100.0F;
        float y = 100.0F;
        float maxGirlHeight = 0;
        ArrayList<FrameInfo> frameInfoList = new ArrayList<>();
        // Each image "path" in the plist is resolved against the directory that holds the plist
        // file.
        File rootDir = new File(plist).getParentFile();
        InputStream inputStream = null;
        try {
            // If the file cannot be opened, its entry is dropped from the queue so the head never
            // stays stuck on an unreadable plist.
            inputStream = new FileInputStream(plist);
        } catch (IOException e) {
            mLuxPicQueue.remove(0);
            return;
        }
        try {
            PListDict dict = (PListDict) PListParser.parse(inputStream);
            PListArray images = dict.getPListArray("images");
            int imagesSize = images.size();
            for (int i = 0; i < imagesSize; i++) {
                PListDict image = images.getPListDict(i);
                String pngpath = rootDir.getAbsolutePath() + "/" + image.getString("path");

                PListArray subimages = image.getPListArray("subimages");
                int subimagesSize = subimages.size();
                for (int j = 0; j < subimagesSize; j++) {
                    PListDict pnginfo = subimages.getPListDict(j);
                    String frame = pnginfo.getString("textureRect");
                    String sourceColorRect = pnginfo.getString("spriteOffset");

                    String sourceSize = pnginfo.getString("spriteSourceSize");
                    // Size strings look like "{w,h}". The braces are stripped, then the string is
                    // split on commas, so index 0 is the width and index 1 is the height.
                    sourceSize = sourceSize.replace("{", "");
                    sourceSize = sourceSize.replace("}", "");
                    String[] sourceSizeArr = sourceSize.split(",");
                    x = Float.valueOf(sourceSizeArr[0]);
                    y = Float.valueOf(sourceSizeArr[1]);

                    FrameInfo frameInfo = new FrameInfo();
                    // textureRect has the form "{{x,y},{w,h}}". With the braces removed it becomes
                    // "x,y,w,h", so indexes 0 and 1 are the position and 2 and 3 are the size.
                    frame = frame.replace("{", "");
                    frame = frame.replace("}", "");
                    String[] framea = frame.split(",");
                    frameInfo.x = Float.valueOf(framea[0]);
                    frameInfo.y = Float.valueOf(framea[1]);


                    sourceColorRect = sourceColorRect.replace("{", "");
                    sourceColorRect = sourceColorRect.replace("}", "");
                    String[] sourceColorRectArr = sourceColorRect.split(",");
                    frameInfo.rotated = pnginfo.getBool("textureRotated");
                    // A rotated texture is stored turned on its side in the sheet, so its width
                    // and height are swapped.
                    if (frameInfo.rotated) {
                        frameInfo.width = Float.valueOf(framea[3]);
                        frameInfo.height = Float.valueOf(framea[2]);
                    } else {
                        frameInfo.width = Float.valueOf(framea[2]);
                        frameInfo.height = Float.valueOf(framea[3]);
                    }

                    frameInfo.name = pnginfo.getString("name");
                    frameInfo.offx = Float.valueOf(sourceColorRectArr[0]);
                    // This moves the offset to measure from the bottom. For example, with source
                    // height 300, frame height 120 and spriteOffset y 20, offy is 300 - 120 - 20 =
                    // 160.
                    frameInfo.offy = y - frameInfo.height - Float.valueOf(sourceColorRectArr[1]);
                    frameInfo.transx = 0;

                    frameInfo.png = pngpath;
                    frameInfoList.add(frameInfo);


                    // With the same numbers, girlH is 300 - 20 = 280.
                    float girlH = y - Float.valueOf(sourceColorRectArr[1]);
                    if (girlH > maxGirlHeight) {//记录最大的高度，用于以底部对齐
                        maxGirlHeight = girlH;
                    }

                }
            }
            // Frames are ordered by FrameInfo's natural ordering, not by their order in the plist.
            Collections.sort(frameInfoList);
        } catch (PListException e) {
            // A parse failure drops the queue head in the same way as an open failure.
            mLuxPicQueue.remove(0);
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // A failure to close also drops the head. The return in finally leaves the
                    // method before any drawing is set up.
                    mLuxPicQueue.remove(0);
                    return;
                }
            }
        }


        final DisplayObject displayObject = new DisplayObject();
        SpriteSheetDrawer spriteSheetDrawer = new SpriteSheetDrawer(
                maxGirlHeight, x, y, frameInfoList)
                .spriteAnimationEndCallBack(new AnimCallBack() {
                    @Override
                    public void call() {
                        mFPSTextureView.removeChild(displayObject);
                        //处理队列里面的动画
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mLuxPicQueue.remove(0);
                                // The next entry starts only if one is still queued after the
                                // finished one is removed.
                                if (mLuxPicQueue.size() >= 1) {
                                    String id = mLuxPicQueue.get(0);
                                    prepareNewLux(id);
                                }
                            }
                        }).start();
                    }
                })
                .spriteLoopNum(repeat)
                .spriteLoop(false);

        displayObject.with(spriteSheetDrawer)
                .tween()
                .end();
        mFPSTextureView.addChild(displayObject);
    }

    private void playFlashPic(String plist, int repeat, float scale) {
        final lib.flashsupport.DisplayObject displayObject = new lib.flashsupport.DisplayObject();
        lib.flashsupport.drawer.SpriteSheetDrawer drawer_dis = new lib.flashsupport.drawer.SpriteSheetDrawer(new SpriteSheet(plist), scale)
                .spriteAnimationEndCallBack(new lib.flashsupport.callback.AnimCallBack() {
                    @Override
                    public void call() {
                        // 资源播放完毕时回调
                        mFlashTextureView.removeChild(displayObject);//删除显示列表
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The head of mLuxPicQueue is the item that just finished, so it
                                // is removed first. The next item starts only after the current
                                // one ends, which means the queue must not be empty when this
                                // callback runs.
                                mLuxPicQueue.remove(0);
                                if (mLuxPicQueue.size() >= 1) {
                                    String id = mLuxPicQueue.get(0);
                                    WatchLiveActivity.this.prepareNewLux(id);
                                }
                            }
                        }).start();

                    }
                })
                .spriteLoopNum(repeat).spriteLoop(false);
        displayObject.with(drawer_dis)
                .tween()
                .end();
        mFlashTextureView.addChild(displayObject);


    }


    /**
     * Orders the keys by the number in their file names, not as text. Every key must be digits
     * plus ".png", or Integer.valueOf throws NumberFormatException and nothing is returned.
     * Example: {"10.png", "2.png", "1.png"} gives ["1.png", "2.png", "10.png"], while string order
     * would put "10.png" before "2.png". An empty set gives an empty array.
     */
    private String[] sortKey(Set<String> keys){
        String[] keyarray = new String[keys.size()];
        int i = 0;
        for(String key :keys){
            keyarray[i] = key;
            i++;
        }
        for (int m = 0; m < keyarray.length; m++){
            for (int n = m+1; n < keyarray.length; n++){
                if (needChange(keyarray[m],keyarray[n])){
                    String temp = keyarray[m];
                    keyarray[m] = keyarray[n];
                    keyarray[n] = temp;
                }
            }
        }
        return keyarray;
    }

    /**
     * True when a's number is larger than b's, so the swap in sortKey moves the smaller one
     * forward. replace drops every ".png" in the name, not only a trailing one.
     */
    private boolean needChange(String a,String b){
        String x = a.replace(".png","");
        String y = b.replace(".png","");

        int aint = Integer.valueOf(x);
        int bint = Integer.valueOf(y);
        return aint>bint;
    }




    private void setPullAddress(String pullAddress) {
        mPullAddress = pullAddress;
    }

    private void startPlay() {
        // Mode 1 never plays. Mode 2 marks the player offline and shows progress until onPrepared.
        if (mThisMode1 == 1) {
            return;
        }
        if (mThisMode1 == 2) {
            vv_live.setIsOnLine(false);
            showBbProgress();
        }

        // With an empty address nothing is played and playcount stays unchanged.
        if (!TextUtils.isEmpty(mPullAddress)) {
            // A player started earlier is stopped before the new path is set. playcount is 1 after
            // a start here, and each stop lowers it by one.
            if (playcount > 0) {
                destoryPlay(); //直接销毁player
            }
            vv_live.setVideoPath(mPullAddress);
            vv_live.start();
            onPlayStart();
            vv_live.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Handler message 0 is posted 300 ms after the stream is prepared.
                    mHandler.sendEmptyMessageDelayed(0, 300);
                    if (mThisMode1 == 2) {
                        dismissBbProgress();
                    }
                }
            });
            playcount = 1;
        }


    }

    private void onPlayPrepared() {
        hideCover();
    }

    private void onPlayStart() {
    }


    private void stopPlay() {
        if (vv_live != null) {
            vv_live.stopPlayback();
            playcount--;
        }


    }

    private void destoryPlay() {
        if (vv_live != null) {
            vv_live.stopPlayback();
            playcount--;
        }
    }


    private void setPlayWithSurface() {
        // The render is set only when it differs from the current one, so a repeated call changes
        // nothing.
        if (vv_live.getCurrentRender() != 1) {
            vv_live.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        }
    }

    private void setPlayWithTexture() {
        if (vv_live.getCurrentRender() != 2) {
            vv_live.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        }
    }


    public void setPushAddress1(String pushAddress) {
        mPushAddress1 = pushAddress;
    }

    protected void startPublish1() {
        // Both permissions must be granted. If either is still pending, its callback calls this
        // again with request code 0.
        if (checkCameraPermission(0) && checkRecordAudioPermission(0)) {
            publishFL1.setVisibility(View.VISIBLE);
            // A new preview view is made on each start. stopPublish1 removes it and clears
            // mGLView1.
            mGLView1 = new GLSurfaceView(this);
            mPublisher1.setDisplayPreview(mGLView1);
            //启动预览
            surfaceAFL1.addView(mGLView1, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Puts the preview surface above the main video's surface.
            mGLView1.setZOrderOnTop(true);
            mGLView1.setZOrderMediaOverlay(true);
            mPublisher1.startCameraPreview();
            // Handler message 26 is posted one second after the camera preview starts.
            mHandler.sendEmptyMessageDelayed(26, 1000);
            is1Living = true;

        }
    }

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        // Request code 0 is the publish request. startPublish1 checks both permissions again, so
        // granting one only goes ahead once the other is granted too.
        if (result) {
            switch (result_code) {
                case 0:
                    startPublish1();
                    break;
            }
        } else {
            showPermissionTip("请在系统设置中开启示例直播的拍照权限");
            finishLianMai();
        }
    }

    @Override
    public void onRecordAudioPermission(int result_code, boolean result) {
        if (result) {
            switch (result_code) {
                case 0:
                    startPublish1();
                    break;
            }
        } else {
            // Same rule as the camera case: denial shows a tip and ends the link-up.
            showPermissionTip("请在系统设置中开启示例直播的录音权限");
            finishLianMai();
        }

    }

    private void showPermissionTip(String tip) {
        // One dialog is built once and reused. Only its tip text changes between calls.
        if (mPermissionTip == null) {
            mPermissionTip = new TipDialog(this);
            mPermissionTip.setTitle("温馨提示");
            mPermissionTip.setConfirm("知道了");
        }
        mPermissionTip.setTip(tip);
        mPermissionTip.show();
    }

    protected void stopPublish1() {
        // The stream is stopped before the preview, and then the preview views are removed.
        mPublisher1.stopStream();
        mPublisher1.stopCameraPreview();
        surfaceAFL1.removeAllViews();
        publishFL1.setVisibility(View.GONE);
        mGLView1 = null;
        is1Living = false;
    }

    public void setPullAddress1(String pullAddress) {
        mPullAddress1 = pullAddress;
    }

    //开始观看
    protected void startPlay1() {
        stopPlay1();
        vv_live1 = new IjkVideoView(this);
        vv_live1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the new player below the other children of vvFL1. Each call makes a fresh
        // view, which stopPlay1 removes again.
        vvFL1.addView(vv_live1, 0, lp);
        vvFL1.setVisibility(View.VISIBLE);
        vv_live1.setVideoPath(mPullAddress1);
        vv_live1.start();

        ((SurfaceRenderView) vv_live1.getRenderView()).setZOrderOnTop(true);
        ((SurfaceRenderView) vv_live1.getRenderView()).setZOrderMediaOverlay(true);
        is1Watching = true;


    }

    protected void stopPlay1() {
        // Safe to call when nothing is playing. is1Watching is cleared either way.
        if (vv_live1 != null) {
            vv_live1.stopPlayback();
            vvFL1.removeView(vv_live1);
            vv_live1 = null;
            vvFL1.setVisibility(View.GONE);
        }
        is1Watching = false;
    }


    @Override
    protected void beforeSetContentView() {//在生命周期中被调用
        super.beforeSetContentView();
        // Window features must be requested before setContentView, which is why this runs in this
        // hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_autowatchlive_init);
    }

    @Override
    protected void initViews() {
        mInitBM = new WeakReference<>(BitmapUtil.resToBitmap(getResources(), R.drawable.watch_wait));
        // The bitmap is held only weakly, so it is read once right away and not kept for later.
        iv_init.setImageBitmap(mInitBM.get());

    }

    @Override
    protected void onSetListener() {
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Modes 0, 1, 2 and 6 use full-screen handling, and 3, 4, 5 and 7 use half-screen. Any
        // other mode ignores clicks, apart from the base class.
        if (mThisMode == 0 || mThisMode == 1 ||
                mThisMode == 2 || mThisMode == 6) {
            fullScreenOnClick(view);
        } else if (mThisMode == 3 || mThisMode == 4
                || mThisMode == 5 || mThisMode == 7) {
            halfScreenOnClick(view);
        }
    }

    private void fullScreenOnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar:
                if (isZhuboIn) {
                    // While the text editor is open, a tap only closes it. The tap is not used for
                    // the button's own action.
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showViewerInfo(mRoomInfo.getUserid());
                    }
                }
                break;
            case R.id.tv_follow:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        focusRoomer();
                        // The follow state is set locally to "1" and shown at once.
                        mRoomInfo.setIsfav("1");
                        notifyZhuboInfo();
                    }
                }
                break;
            case R.id.iv_close_living:
                // 退出直播间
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
            case R.id.iv_room_gift:
                if (isZhuboIn) {

                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    // The gift list and the bottom game panel are never shown together. Opening
                    // one while the other is up swaps them.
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
            case R.id.tv_closepublish1:
                finishLianMai();
                break;
            case R.id.iv_gamemore:
                showGameMore();
                break;
            case R.id.gametiRL:
                // Dropping pending message 31 keeps a queued handler step from acting on the
                // hidden view.
                mHandler.removeMessages(31);
                gametiRL.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_flymsg:
                if(isZhuboIn){
                    iv_flymsg.setSelected(!iv_flymsg.isSelected());
                }
                break;
            case R.id.tv_send:
                if(isZhuboIn){
                    sendText();
                }
                break;
            case R.id.iv_laba:
                if(isZhuboIn){
                    sendLaba();
                }
                break;
            case R.id.iv_play:
                showPlayListPop();
                break;
            case R.id.iv_touch:
                // Toggles the panels: if either panel is up it goes down, otherwise up.
                if (isGiftListShow || isBottomGameShow) {
                    compeleteDownGameOrGift(false);
                } else {
                    compeleteUpGameOrGift(false);
                }
                break;
            case R.id.closeRL:
                if (isGiftListShow) {
                    hideGiftList();
                } else if (isBottomGameShow) {
                    hideBottomGame();
                }
                break;
            case R.id.iv_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.iv_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.iv_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.iv_weixincircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_backhome:
                finish();
                break;
            case R.id.chargeLL:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.countLL:
                showNumPop();
                break;
            case R.id.tv_sendgif:
                if (mGiftMode == 0) {
                    GiftListResponse.Gift giftsin = getSelectedGift();
                    try {
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        // Total cost is unit price times count. For example, price 10 with count 5
                        // needs a balance of at least 50.
                        long price = giftsin.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                // A plain send starts a new combo, so the running total resets to
                                // the chosen count.
                                mCurrentAttach = selectedCount;

                                sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }
                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {

                    }
                } else if (mGiftMode == 1) {
                    // Bag items have no balance check. Only a missing selection stops the send.
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin == null) {
                        showToastShort("您未选中礼物");
                    } else {
                        if (isZhuboIn) {
                            mCurrentAttach = selectedCount;
                            sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                            timeTask.reStart();
                        }
                    }
                }
                break;
            case R.id.giftplusLL:
                if (mGiftMode == 0) {
                    GiftListResponse.Gift giftmul = getSelectedGift();
                    try {
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        long price = giftmul.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                // Combo send: the running total grows by the chosen count on each
                                // tap. Example: send 5 through tv_sendgif, then tap here with
                                // count 5, and mCurrentAttach becomes 10.
                                mCurrentAttach += selectedCount;
                                sendGift(giftmul.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }
                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {

                    }
                } else if(mGiftMode == 1){
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin == null) {
                        showToastShort("您未选中礼物");
                    } else {
                        if (isZhuboIn) {
                            mCurrentAttach += selectedCount;
                            sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                            timeTask.reStart();
                        }
                    }
                }
                break;

        }
    }

    private void halfScreenOnCreate() {
        mThisMode = 5;
        setContentView(R.layout.activity_halfscreenpull);
        // The half-screen layout has just replaced the previous content, so the initial bitmap is
        // no longer shown and can be recycled. The reference may already be cleared, and a
        // recycled bitmap must not be recycled again, hence both checks.
        Bitmap bitmap = mInitBM.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Injection has to follow setContentView, because the annotated ids are looked up in the
        // half-screen layout; every view call below depends on it.
        InjectUtil.injectActivityFields(this, false);
        halfScreenInitViews();
        halfScreenSetListener();
        mFPSTextureView.onResume();
        mFlashTextureView.onResume();
        // video area keeps a 4:3 ratio of the screen width
        mVVHeight = DisplayUtil.getDisplayMetrics(this).widthPixels * 3 / 4;
        // For example, a 1080-px-wide screen gives 1080 * 3 / 4 = 810 px of height; integer math
        // truncates any remainder.
        vvParentRL.getLayoutParams().height = mVVHeight;
        vv_live.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        vv_live.setAspectRatio(0);
        mPublisher1 = new KSYStreamer(this);
        mPublisher1.setPreviewResolution(480, 0);
        mPublisher1.setTargetResolution(480, 0);
        mPublisher1.setPreviewFps(15);
        mPublisher1.setTargetFps(15);
        mPublisher1.setVideoKBitrate(600, 800, 400);
        mPublisher1.setAudioSampleRate(44100);
        mPublisher1.setAudioKBitrate(48);
        mPublisher1.setEncodeMethod(3);
        mPublisher1.setRotateDegrees(0);
        mPublisher1.setCameraFacing(1);
        mPublisher1.setFrontCameraMirror(true);
        mPublisher1.getImgTexFilterMgt().setFilter(mPublisher1.getGLRender(), 23);
        // The beauty adjustments act on the first filter in the list set just above, and the cast
        // assumes that filter is an ImgFilterBase.
        ImgFilterBase beautyFilter = (ImgFilterBase) mPublisher1.getImgTexFilterMgt().
                getFilter().get(0);
        if (beautyFilter.isGrindRatioSupported()) {
            // Multiplying by 1 writes the filter's current grind value back unchanged; the whiten
            // step below does the same.
            beautyFilter.setGrindRatio((float) (beautyFilter.getGrindRatio() * 1));
        }
        if (beautyFilter.isWhitenRatioSupported()) {
            beautyFilter.setWhitenRatio((float) (beautyFilter.getWhitenRatio() * 1));
        }
        if (beautyFilter.isRuddyRatioSupported()) {
            // Ruddy is scaled down to 30% of its current value, e.g. 0.5 becomes 0.15. Each ratio
            // is only touched when the filter reports support for it.
            beautyFilter.setRuddyRatio(0.3F * beautyFilter.getRuddyRatio());
        }
        mPublisher1.setOnInfoListener(this);
        mPublisher1.setOnErrorListener(this);


        // INVISIBLE keeps the close button's layout space, while the GONE panes take none until
        // shown.
        tv_closevv1.setVisibility(View.INVISIBLE);
        publishFL1.setVisibility(View.GONE);
        vvFL1.setVisibility(View.GONE);
        initHalfUserList();
        initShouHuList();
        initGameList();
        initHalfMsgList();
        getAdminList();
        initGiftList();
        initWebView();
        // The room address must be set before connectToService, so the connection goes to
        // NetConfig.ROOM_SERVER.
        setRoomAddress(NetConfig.ROOM_SERVER);

        connectToService(mRoomNumber, App.getApp().getUserInfo().getNickName(), App.getApp().getUserInfo().getToken(), App.getApp().getUserInfo().getUserNumber(), App.getApp().getUserInfo().getUserid());
        mHandler.sendEmptyMessageDelayed(32, 2000);
        controlSelectedColor = Color.parseColor("#FFD85F");
        controlNormalColor = Color.parseColor("#111111");
        selectLiaoTianTag();
        selectNormalViews();
    }

    private void halfScreenInitViews() {
        // Only a weak reference is kept here; once set, the two image views hold the bitmap, and
        // both share the same instance.
        mAnchorPauseBM = new WeakReference<Bitmap>(BitmapUtil.resToBitmap(getResources(), R.drawable.watch_wait));
        iv_anchor_pause.setImageBitmap(mAnchorPauseBM.get());
        iv_cover.setVisibility(View.VISIBLE);
        iv_cover.setImageBitmap(mAnchorPauseBM.get());
        // Soft reference: the close background can be reclaimed under memory pressure once no view
        // holds it.
        mCloseRLBM = new SoftReference<>(BitmapUtil.resToBitmap(getResources(), R.drawable.playfinishbg));
        iv_closerl.setImageBitmap(mCloseRLBM.get());
        toggleUnread(false);
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "：");
        et_msg.setHint("弹幕" + App.getApp().getConfigInfoFromPrefrence().getFLYMSG_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "，喇叭" + App.getApp().getConfigInfoFromPrefrence().getANNOUNCE_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

        ((RelativeLayout.LayoutParams) flymsgFL.getLayoutParams()).rightMargin = -DisplayUtil.getDisplayMetrics(this).widthPixels;
        ((RelativeLayout.LayoutParams) flymsgFL.getLayoutParams()).leftMargin = -DisplayUtil.getDisplayMetrics(this).widthPixels;

        selectLiaoTianTag();


    }




    private void halfScreenOnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_flymsg:
                // Room actions below require isZhuboIn; taps made before it is set are ignored.
                if (isZhuboIn) {
                    iv_flymsg.setSelected(!iv_flymsg.isSelected());
                }
                break;
            case R.id.gametiRL:
                // Pending message 31 is cancelled before hiding, so a queued message cannot act on
                // the panel after the user dismissed it.
                mHandler.removeMessages(31);
                gametiRL.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_avatar:
                if (isZhuboIn) {
                    // While the editor is open, a tap only closes it; the action needs a second
                    // tap. The follow, gift and game buttons use the same rule.
                    if (isOpenEdit){
                        closeEdit();
                    }else {
                        showViewerInfo(mRoomInfo.getUserid());
                    }
                }
                break;
            case R.id.iv_room_gift:
                if (isOpenEdit){
                    closeEdit();
                }
                if (isZhuboIn) {
                    mGiftUserId=mRoomInfo.getUserid();
                    mGiftMode = 0;
                    // The gift list and bottom game panel are never open together. Opening one
                    // while the other shows goes through a combined hide-and-show call instead of
                    // a plain toggle.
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
            case R.id.iv_bottomgame:
                if (isOpenEdit){
                    closeEdit();
                }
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
            case R.id.iv_giftmusic:
                giftMusicOn = !giftMusicOn;
                if (giftMusicOn) {
                    iv_giftmusic.setImageResource(R.drawable.music_on1);
                    showToastLong("豪华礼物音效已打开");
                } else {
                    iv_giftmusic.setImageResource(R.drawable.music_off1);
                    showToastLong("豪华礼物音效已关闭");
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
            case R.id.tv_closevv1:
                finishLianMai();
                break;
            case R.id.tv_closepublish1:
                finishLianMai();
                break;
            case R.id.iv_close_living:
                onClickClose();
                break;

            case R.id.iv_laba:
                if (isZhuboIn) {
                    sendLaba();
                }
                break;
            case R.id.tv_game:
                selectGameTag();
                break;
            case R.id.closeRL:
                // The close area dismisses the gift list first, and the bottom game panel only
                // when no gift list is open.
                if (isGiftListShow) {
                    hideGiftList();
                } else {
                    if (isBottomGameShow) {
                        hideBottomGame();
                    }
                }
                break;
            case R.id.iv_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.iv_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.iv_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.iv_weixincircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_backhome:
                finish();
                break;
            case R.id.chargeLL:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.countLL:
                showNumPop();
                break;
            case R.id.tv_sendgif:
                if (mGiftMode == 0) {
                    GiftListResponse.Gift giftsin = getSelectedGift();
                    try {
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        // Cost check uses unit price times count, e.g. price 10 × count 99 = 990,
                        // sent only when the parsed balance is at least that. A non-numeric
                        // balance or a null selected gift throws into the empty catch, so nothing
                        // is sent and no toast is shown.
                        long price = giftsin.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                // A plain send starts a new run, so the running total is reset to
                                // the chosen count before the request. The plus button then adds
                                // to it.
                                mCurrentAttach = selectedCount;
                                sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }
                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {
                    }
                } else if (mGiftMode == 1) {
                    // Bag items skip the balance check; only a missing selection is rejected, with
                    // a toast and an early return.
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin == null) {
                        showToastShort("您未选中礼物");
                        return;
                    }
                    if (isZhuboIn) {
                        mCurrentAttach = selectedCount;
                        sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                        timeTask.reStart();
                    }
                }
                break;
            case R.id.giftplusLL:
                if (mGiftMode == 0) {
                    GiftListResponse.Gift giftmul = getSelectedGift();
                    try {
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        long price = giftmul.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                // Combo send: the running total grows by the chosen count on each
                                // tap. For example, a count of 10 sent once and then tapped here
                                // twice gives attach values 10, 20, 30, while each request still
                                // carries 10 as the count.
                                mCurrentAttach = mCurrentAttach + selectedCount;
                                sendGift(giftmul.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }
                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {
                    }
                } else if (mGiftMode == 1) {
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin == null) {
                        showToastShort("您未选中礼物");
                        return;
                    }
                    if (isZhuboIn) {
                        mCurrentAttach = mCurrentAttach + selectedCount;
                        sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                        timeTask.reStart();
                    }
                }
                break;
            case R.id.iv_quanping:
                // Full-screen toggling follows the current orientation, not a stored flag.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changePort();
                } else {
                    changeLand();
                }
                break;
            case R.id.iv_video:
                toggleVideoStaus();
                break;
            case R.id.tv_liaotian:
                selectLiaoTianTag();
                break;
            case R.id.tv_zhubo:
                selectZhuBOTag();
                break;
            case R.id.tv_guanzhong:
                selectGuanZhongTag();
                break;
            case R.id.iv_follow:
                if (isZhuboIn) {
                    if (isOpenEdit){
                        closeEdit();
                    }else {
                        focusRoomer();
                        // The follow state is set locally right after the request, and the anchor
                        // info is redrawn without waiting for a reply.
                        mRoomInfo.setIsfav("1");
                        notifyZhuboInfo();
                    }
                }
                break;
            case R.id.iv_kaishouhu:
                Intent kshintent = new Intent(this, KaiShouHuActivity.class);
                kshintent.putExtra("roomnumber", mRoomNumber);
                kshintent.putExtra("nick", mRoomInfo.getNickname());
                kshintent.putExtra("userid", mRoomInfo.getUserid());
                startActivity(kshintent);
                break;
            case R.id.tv_tag_guangzong:
                selectNormalViews();
                break;
            case R.id.tv_tag_shouhu:
                selectShouHus();
                break;
            case R.id.iv_send:
                if (isZhuboIn) {
                    sendText();
                }
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        String extra = intent.getStringExtra("extraMap");
        canEntry = intent.getBooleanExtra("boolean", false);
        mThisMode1 = intent.getIntExtra("mode", 0);
        mVideoPath = getIntent().getStringExtra("videopath");
        // A JSON "extraMap" extra takes priority over the plain "roomnumber" extra. optString
        // yields an empty string when the key is absent, and malformed JSON leaves "-" as the room
        // number.
        if (TextUtils.isEmpty(extra)) {
            mRoomNumber = intent.getStringExtra("roomnumber");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                mRoomNumber = jsonObject.optString("roomnumber");
            } catch (JSONException e) {
                mRoomNumber = "-";
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Drag offsets scale with the screen and replace the field defaults. Integer division
        // truncates before the float store, e.g. 1080 / 8 = 135 and 1920 / 14 = 137.
        MOVE_OFF_X = DisplayUtil.getDisplayMetrics(this).widthPixels / 8;
        MOVE_OFF_Y = DisplayUtil.getDisplayMetrics(this).heightPixels / 14;
        getRoomInfo();
    }

    /**
     * Registers this activity as the click handler for every control in the room. It also sets the
     * touch routing on the video frames, the room overlay and the full game overlay. It also wires
     * the keyboard, editor and list scroll listeners.
     */
    private void halfScreenSetListener() {

        closeRL.setOnClickListener(this);
        giftRL.setOnClickListener(this);
        tv_backhome.setOnClickListener(this);
        iv_sina.setOnClickListener(this);

        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
        iv_close_living.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        iv_follow.setOnClickListener(this);
        iv_kaishouhu.setOnClickListener(this);
        tv_tag_guangzong.setOnClickListener(this);
        tv_tag_shouhu.setOnClickListener(this);
        iv_quanping.setOnClickListener(this);
        iv_room_gift.setOnClickListener(this);
        iv_bottomgame.setOnClickListener(this);

        privateRL.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_giftmusic.setOnClickListener(this);
        iv_function.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        iv_flymsg.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        iv_laba.setOnClickListener(this);
        tv_sendgif.setOnClickListener(this);
        countLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        tv_closepublish1.setOnClickListener(this);
        tv_closevv1.setOnClickListener(this);
        gametiRL.setOnClickListener(this);
        tv_liaotian.setOnClickListener(this);
        tv_zhubo.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_guanzhong.setOnClickListener(this);


        // The value returned by vvFl1Ontouch decides whether this frame keeps getting the rest of
        // the gesture.
        vvFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vvFl1Ontouch(event);
            }
        });
        // The value returned by AFL1Ontouch decides whether this frame keeps getting the rest of
        // the gesture.
        publishFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return AFL1Ontouch(event);
            }
        });


        roomTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsume = true;
                // With no room info yet, every event is consumed and nothing else happens.
                if (mRoomInfo != null) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // With the editor open, a DOWN only closes it and returns false. The
                            // listener then gets no more events of that gesture, so the same touch
                            // never swipes or sends a like.
                            if (isOpenEdit) {
                                closeEdit();
                                isConsume = false;
                            } else {
                                // Each gesture starts with all direction flags cleared and
                                // unlocked. The MOVE branch reads them after lockXY(), and checks
                                // down, up, left, right in that order, so only one direction acts
                                // per event.
                                lockXY = false;
                                addTouch(event);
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
                                if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
                                    moveLeftMain();
                                } else if (mThisMode == 1) {
                                    moveLeftGame();
                                }
                            } else if (moveRight) {
                                if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
                                    moveRightMain();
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
                                if (mThisMode == 4) {
                                    compeleteLeftGame();
                                }
                            } else if (moveRight) {

                            }
                            float offupx = event.getX() - downX;
                            float offupy = event.getY() - downY;
                            // A release within 10 px of the DOWN point on both axes counts as a
                            // tap and sends a like. The outer mRoomInfo check keeps getUserid()
                            // from running on null. CANCEL has no such branch, so an interrupted
                            // touch never likes.
                            if (Math.abs(offupx) < 10 && Math.abs(offupy) < 10) {
                                dianZan(mRoomInfo.getUserid(), mRoomNumber);
                                onSingleTouch();
                            }
                            clearTouch();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            addTouch(event);
                            if (moveDown) {
                                // CANCEL finishes a vertical swipe the same way as UP, so a
                                // gesture interrupted by a parent still settles the game or gift
                                // panel.
                                compeleteDownGameOrGift();
                            } else if (moveUp) {
                                compeleteUpGameOrGift();
                            } else if (moveLeft) {
                                if (mThisMode == 4) {
                                    compeleteLeftGame();
                                }
                            } else if (moveRight) {

                            }
                            clearTouch();
                            break;
                    }
                }
                return isConsume;
            }
        });

        fullgameTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsume = true;
                if (mRoomInfo != null) {

                    // Mode 7 only routes the event. No swipe tracking, like or editor closing
                    // happens in this mode.
                    if (mThisMode == 7) {
                        if (!isBottomGameShow) {//底部游戏区未显示
                            gamebellowTouchview.dispatchTouchEvent(event);
                        } else {
                            // Only while the bottom game area is showing is the touch split by
                            // height. Touches above the bottom strip go to gamebellowTouchview,
                            // the rest to gameFL. For example, with a view height of 1920 and
                            // mBottomGameHeight of 600, y < 1320 goes above and y >= 1320 goes to
                            // the game.
                            if (event.getY() < fullgameTouchView.getHeight() - mBottomGameHeight) {
                                gamebellowTouchview.dispatchTouchEvent(event);
                            } else {
                                gameFL.dispatchTouchEvent(event);
                            }
                        }

                    } else {
                        // In every mode but 7, gameFL sees each event first, even when the swipe
                        // handling below also uses it.
                        gameFL.dispatchTouchEvent(event);
                        // A DOWN or MOVE inside the bottom mFullGameTouchHeight strip returns
                        // here, before swipe tracking. For example, with a height of 1920 and a
                        // strip of 400, that is y > 1520. UP and CANCEL always fall through, so a
                        // gesture still ends in clearTouch. A strip height of 0 turns this off.
                        if (mFullGameTouchHeight > 0 && event.getY() > fullgameTouchView.getHeight() - mFullGameTouchHeight && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
                            //按下或移动落在底部区域内，只交给游戏层处理
                            return true;
                        }

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                if (isOpenEdit) {
                                    closeEdit();
                                    isConsume = false;
                                } else {
                                    lockXY = false;
                                    addTouch(event);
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
                                    if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
                                        moveLeftMain();
                                    } else if (mThisMode == 1) {
                                        moveLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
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
                                    if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
                                        compeleteLeftMain();
                                    } else if (mThisMode == 1) {
                                        compeleteLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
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
                                    if (mThisMode == 5 || mThisMode == 3 || mThisMode == 7) {
                                        compeleteLeftMain();
                                    } else if (mThisMode == 4) {
                                        compeleteLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 5 || mThisMode == 3 || mThisMode == 7) {
                                        compeleteRightMain();
                                    } else if (mThisMode == 4) {
                                        compeleteRightGame();
                                    }
                                }
                                clearTouch();
                                break;
                        }
                    }

                }
                return isConsume;
            }
        });

        layoutchange.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a growth of the bottom edge closes the editor. Opening is driven by the
                // focus listener on et_msg instead.
                if (bottom - oldBottom > 0) {
                    //说明键盘收起
                    closeEdit();
                }
            }
        });

        et_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openEdit();
                }
            }
        });
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only an Enter key event is consumed here. Editor actions that come with a null
                // KeyEvent return false and keep their default handling.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    return true;
                }
                return false;
            }
        });
        rv_viewers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //如果是最后一个，则触发加载
                    if (((MyRecyclerView) recyclerView).getLastCompleteVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        // Integer division picks the next page from the count already held. For
                        // example, 25 users with a page size of 10 gives 25 / 10 + 1 = 3, and 20
                        // users also gives 3.
                        int count = mUsers.size();
                        pageNo = count / pageSize + 1;
                        getUserList();
                    }
                    //如果是最前一个，则刷新
                    if (((MyRecyclerView) recyclerView).getFirstCompleteVisiblePosition() == 0) {
                        pageNo = 1;
                        getUserList();
                    }
                }
            }
        });
        rv_msg.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The flag is true only while the message list is at rest. Any drag or fling
                // clears it until scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //处于空闲状态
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
    }


    /**
     * Shows the viewer list tab and hides the guardian list. No data is requested here.
     */
    private void selectNormalViews() {
        tv_tag_guangzong.setSelected(true);
        tv_tag_shouhu.setSelected(false);
        rv_viewers.setVisibility(View.VISIBLE);
        rv_shouhus.setVisibility(View.GONE);
    }

    /**
     * Switches to the guardian list and requests it again on every selection.
     */
    private void selectShouHus() {

        tv_tag_guangzong.setSelected(false);
        tv_tag_shouhu.setSelected(true);
        rv_viewers.setVisibility(View.GONE);
        rv_shouhus.setVisibility(View.VISIBLE);
        getShouHus();
    }

    /**
     * Selects the chat tab and records it as tag 0. Its text takes the selected color, the other
     * three take the normal color. The message list and input row are shown, and the other panels
     * are made INVISIBLE, so they keep their layout space.
     */
    private void selectLiaoTianTag() {
        mCurrentTag = 0;
        tv_liaotian.setTextColor(controlSelectedColor);
        tv_zhubo.setTextColor(controlNormalColor);
        tv_guanzhong.setTextColor(controlNormalColor);
        tv_game.setTextColor(controlNormalColor);
        msgRL.setVisibility(View.VISIBLE);
        zhubotagLL.setVisibility(View.INVISIBLE);
        viewerstagLL.setVisibility(View.INVISIBLE);
        gametagLL.setVisibility(View.INVISIBLE);
        editLL.setVisibility(View.VISIBLE);
    }

    /**
     * Tags 1 to 3 each highlight one label and show one panel; tag 0 is the chat tab. The chat
     * list and input bar are hidden here.
     */
    private void selectZhuBOTag() {//选择主播
        mCurrentTag = 1;
        tv_liaotian.setTextColor(controlNormalColor);
        tv_zhubo.setTextColor(controlSelectedColor);
        tv_guanzhong.setTextColor(controlNormalColor);
        tv_game.setTextColor(controlNormalColor);
        msgRL.setVisibility(View.INVISIBLE);
        zhubotagLL.setVisibility(View.VISIBLE);
        viewerstagLL.setVisibility(View.INVISIBLE);
        gametagLL.setVisibility(View.INVISIBLE);
        editLL.setVisibility(View.INVISIBLE);
    }

    private void selectGuanZhongTag() {
        mCurrentTag = 2;
        tv_liaotian.setTextColor(controlNormalColor);
        tv_zhubo.setTextColor(controlNormalColor);
        tv_guanzhong.setTextColor(controlSelectedColor);
        tv_game.setTextColor(controlNormalColor);
        msgRL.setVisibility(View.INVISIBLE);
        zhubotagLL.setVisibility(View.INVISIBLE);
        viewerstagLL.setVisibility(View.VISIBLE);
        gametagLL.setVisibility(View.INVISIBLE);
        editLL.setVisibility(View.INVISIBLE);
    }

    private void selectGameTag() {
        mCurrentTag = 3;
        tv_liaotian.setTextColor(controlNormalColor);
        tv_zhubo.setTextColor(controlNormalColor);
        tv_guanzhong.setTextColor(controlNormalColor);
        tv_game.setTextColor(controlSelectedColor);
        msgRL.setVisibility(View.INVISIBLE);
        zhubotagLL.setVisibility(View.INVISIBLE);
        viewerstagLL.setVisibility(View.INVISIBLE);
        gametagLL.setVisibility(View.VISIBLE);
        editLL.setVisibility(View.INVISIBLE);

        // The game list is fetched every time this tab is selected.
        getGames();
    }


    private void changePort() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        giftRL.setVisibility(View.VISIBLE);
        privateRL.setVisibility(View.VISIBLE);
        iv_share.setVisibility(View.VISIBLE);
        if (mCurrentTag == 0) {
            editLL.setVisibility(View.VISIBLE);
        }
        if (mThisMode == 4) {
            gameFL.setVisibility(View.VISIBLE);
        } else if (mThisMode == 3) {
            gameFL.setVisibility(View.VISIBLE);
            iv_bottomgame.setVisibility(View.VISIBLE);
        } else if (mThisMode == 7) {
            gameFL.setVisibility(View.VISIBLE);
            iv_bottomgame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This must hide exactly what changePort shows again, or rotating will leave views in the
     * wrong state.
     */
    private void changeLand() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        giftRL.setVisibility(View.INVISIBLE);
        privateRL.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
        // Only the chat tab (0) shows the input bar; the other tabs keep it hidden, so rotating
        // must not reveal it there.
        if (mCurrentTag == 0) {
            editLL.setVisibility(View.INVISIBLE);
        }

        // Modes 3, 4 and 7 carry the game panel, and 3 and 7 also show the bottom game button.
        // INVISIBLE keeps their space in the layout. Other modes, including 2, are left untouched.
        if (mThisMode == 4) {
            gameFL.setVisibility(View.INVISIBLE);
        } else if (mThisMode == 3) {
            gameFL.setVisibility(View.INVISIBLE);
            iv_bottomgame.setVisibility(View.INVISIBLE);
        } else if (mThisMode == 7) {
            gameFL.setVisibility(View.INVISIBLE);
            iv_bottomgame.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the video parent fills the whole screen height.
            vvParentRL.getLayoutParams().height = DisplayUtil.getScreenHeight(this);
        } else {
            // Portrait restores mVVHeight, so it must hold the portrait height before the screen
            // rotates back.
            vvParentRL.getLayoutParams().height = mVVHeight;
        }
    }


    private void fullScreenOnCreate() {
        mThisMode = 2;
        setContentView(R.layout.activity_fullscreenpull);
        // free the startup bitmap before the full-screen layout is injected
        Bitmap b = mInitBM.get();
        // The reference may already be cleared, and a recycled bitmap must not be recycled twice.
        // mInitBM itself must be set before this runs.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        // Injection must come after setContentView, because the injected views are looked up in
        // this layout; everything below uses those fields.
        InjectUtil.injectActivityFields(this, false);
        fullScreenInitViews();
        fullScreenSetListener();
        mFPSTextureView.onResume();
        mFlashTextureView.onResume();
        vv_live.setRender(IjkVideoView.RENDER_SURFACE_VIEW);

        mPublisher1 = new KSYStreamer(this);
        mPublisher1.setPreviewResolution(480, 0);
        mPublisher1.setTargetResolution(480, 0);
        mPublisher1.setPreviewFps(15);
        mPublisher1.setTargetFps(15);
        mPublisher1.setVideoKBitrate(600, 800, 400);
        mPublisher1.setAudioSampleRate(44100);
        mPublisher1.setAudioKBitrate(48);
        mPublisher1.setEncodeMethod(3);
        mPublisher1.setRotateDegrees(0);
        mPublisher1.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mPublisher1.setFrontCameraMirror(true);

        mPublisher1.getImgTexFilterMgt().setFilter(mPublisher1.getGLRender(), 23);
        // This assumes the filter list set above has at least one entry and that its first entry
        // is an ImgFilterBase.
        ImgFilterBase filter = (ImgFilterBase) mPublisher1.getImgTexFilterMgt().getFilter().get(0);

        // Each ratio is written only when the filter supports it. Grind and whiten keep their
        // current value, while ruddy drops to 30%, e.g. 0.5 becomes 0.15.
        if (filter.isGrindRatioSupported())
            filter.setGrindRatio(1.0f * filter.getGrindRatio());

        if (filter.isWhitenRatioSupported())
            filter.setWhitenRatio(1.0f * filter.getWhitenRatio());

        if (filter.isRuddyRatioSupported())
            filter.setRuddyRatio(0.3f * filter.getRuddyRatio());


        mPublisher1.setOnInfoListener(this);
        mPublisher1.setOnErrorListener(this);

        // The second video frame and the publish frame start hidden.
        tv_closevv1.setVisibility(View.INVISIBLE);
        publishFL1.setVisibility(View.GONE);
        vvFL1.setVisibility(View.GONE);

        initFullUserList();
        initFullMsgList();
        getAdminList();
        initGiftList();
        initWebView();
        setRoomAddress(NetConfig.ROOM_SERVER);
        // The room address must be set before connecting. The user's nickname, token, number and
        // id come from the current App user info.
        connectToService(mRoomNumber, App.getApp().getUserInfo().getNickName(), App.getApp().getUserInfo().getToken(),
                App.getApp().getUserInfo().getUserNumber(), App.getApp().getUserInfo().getUserid());
    }

    private void fullScreenInitViews() {
        // A zero size collapses the guard icon in this layout.
        iv_shouhu.getLayoutParams().width = 0;
        iv_shouhu.getLayoutParams().height = 0;
        mAnchorPauseBM = new WeakReference<Bitmap>(BitmapUtil.resToBitmap(getResources(), R.drawable.watch_wait));
        // The pause image and the cover share one decoded bitmap.
        iv_anchor_pause.setImageBitmap(mAnchorPauseBM.get());
        iv_cover.setVisibility(View.VISIBLE);
        iv_cover.setImageBitmap(mAnchorPauseBM.get());
        mCloseRLBM = new SoftReference<Bitmap>(BitmapUtil.resToBitmap(getResources(), R.drawable.playfinishbg));
        iv_closerl.setImageBitmap(mCloseRLBM.get());

        closeEdit();
        toggleUnread(false);

        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
        // The hint lists the flying-message price and then the announcement price, each followed
        // by the balance name.
        et_msg.setHint("弹幕" + App.getApp().getConfigInfoFromPrefrence().getFLYMSG_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "，喇叭"
                + App.getApp().getConfigInfoFromPrefrence().getANNOUNCE_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

        // push the flying-message layer one screen width off both sides
        ((RelativeLayout.LayoutParams) flymsgFL.getLayoutParams()).rightMargin = -DisplayUtil.getDisplayMetrics(this).widthPixels;
        ((RelativeLayout.LayoutParams) flymsgFL.getLayoutParams()).leftMargin = -DisplayUtil.getDisplayMetrics(this).widthPixels;

        // The player starts at full screen height.
        vv_live.getLayoutParams().height = DisplayUtil.getScreenHeight(this);
    }

    /**
     * Wires every click to this activity's onClick and installs the touch, layout, editor and
     * scroll listeners. It dereferences all the injected views, so it must run after injection has
     * filled them.
     */
    private void fullScreenSetListener() {
        closeRL.setOnClickListener(this);
        giftRL.setOnClickListener(this);
        tv_backhome.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
        iv_close_living.setOnClickListener(this);
        totalpointLL.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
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
        iv_play.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        tv_closepublish1.setOnClickListener(this);
        tv_closevv1.setOnClickListener(this);

        gametiRL.setOnClickListener(this);
        iv_gamemore.setOnClickListener(this);
        iv_shouhu.setOnClickListener(this);

        // Touches on the first video frame are handled entirely by vvFl1Ontouch, which decides
        // whether they are consumed.
        vvFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return vvFl1Ontouch(motionEvent);
            }
        });
        // Touches on the first publish frame are handled entirely by AFL1Ontouch.
        publishFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return AFL1Ontouch(motionEvent);
            }
        });

        roomTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Until room info arrives, every touch is consumed and ignored, so no swipe or
                // like can use a null room.
                if (mRoomInfo == null) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false on ACTION_DOWN means the rest of this gesture is not
                        // delivered here, so the tap only closes the editor.
                        if (isOpenEdit) {
                            closeEdit();
                            return false;
                        }
                        // Direction flags and the lock are cleared on every down so lockXY() can
                        // pick a fresh direction for this gesture.
                        lockXY = false;
                        addTouch(event);
                        moveLeft = false;
                        moveRight = false;
                        moveUp = false;
                        moveDown = false;
                        downX = event.getX();
                        downY = event.getY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        addTouch(event);
                        lockXY();
                        // The else-if chain means at most one direction handler runs per event, in
                        // the order down, up, left, right.
                        if (moveDown) {
                            moveDownGameOrGift();
                        } else if (moveUp) {
                            moveUpGameOrGift();
                        } else if (moveLeft) {
                            // Horizontal swipes go to the main handlers in modes 0, 2 and 6 and to
                            // the game handler in mode 1. Other modes ignore them, and a right
                            // swipe in mode 1 does nothing on this view.
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                moveLeftMain();
                            } else if (mThisMode == 1) {
                                moveLeftGame();
                            }

                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                moveRightMain();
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
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                compeleteLeftMain();
                            } else if (mThisMode == 1) {
                                compeleteLeftGame();
                            }
                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                compeleteRightMain();
                            }
                        }

                        // a tap without movement sends a like
                        float offupx = event.getX() - downX;
                        float offupy = event.getY() - downY;
                        // A like is sent when the finger lifts within 10 px of the down point on
                        // both axes. This also happens after a swipe that ends near where it
                        // started.
                        if (Math.abs(offupx) < 10 && Math.abs(offupy) < 10) {
                            dianZan(mRoomInfo.getUserid(), mRoomNumber);
                        }

                        clearTouch();
                        break;
                    // A cancel completes any swipe like an up does, but never sends a like.
                    case MotionEvent.ACTION_CANCEL:
                        addTouch(event);
                        if (moveDown) {
                            compeleteDownGameOrGift();
                        } else if (moveUp) {
                            compeleteUpGameOrGift();
                        } else if (moveLeft) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                compeleteLeftMain();
                            } else if (mThisMode == 1) {
                                compeleteLeftGame();
                            }
                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                compeleteRightMain();
                            }
                        }
                        clearTouch();
                        break;
                }

                return true;
            }


        });

        fullgameTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mRoomInfo == null) {
                    return true;
                }
                // In mode 6 this view only routes events. With the bottom game hidden, everything
                // goes to the view below. Once it is shown, only touches in the bottom
                // mBottomGameHeight pixels reach the game.
                if (mThisMode == 6) {
                    if (!isBottomGameShow) {
                        gamebellowTouchview.dispatchTouchEvent(event);
                    } else {
                        if (event.getY() < fullgameTouchView.getHeight() - mBottomGameHeight) {
                            gamebellowTouchview.dispatchTouchEvent(event);
                        } else {
                            gameFL.dispatchTouchEvent(event);
                        }
                    }
                } else {
                    // Outside mode 6 the game always sees the event first, before any room gesture
                    // handling.
                    gameFL.dispatchTouchEvent(event);
                    // down and move inside the bottom game area are left to the game only
                    boolean inGameArea = mFullGameTouchHeight > 0 && event.getY() > fullgameTouchView.getHeight() - mFullGameTouchHeight;
                    // Up and cancel are handled even inside the game area, so a swipe that started
                    // above it is still completed and cleared.
                    if (!inGameArea || (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)) {

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                if (isOpenEdit) {
                                    closeEdit();
                                    return false;
                                }
                                lockXY = false;
                                addTouch(event);
                                moveLeft = false;
                                moveRight = false;
                                moveUp = false;
                                moveDown = false;
                                downX = event.getX();
                                downY = event.getY();

                                break;
                            case MotionEvent.ACTION_MOVE:
                                addTouch(event);
                                lockXY();
                                if (moveDown) {
                                    moveDownGameOrGift();
                                } else if (moveUp) {
                                    moveUpGameOrGift();
                                } else if (moveLeft) {
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                        moveLeftMain();
                                    } else if (mThisMode == 1) {
                                        moveLeftGame();
                                    }

                                } else if (moveRight) {
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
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
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                        compeleteLeftMain();
                                    } else if (mThisMode == 1) {
                                        compeleteLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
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
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                        compeleteLeftMain();
                                    } else if (mThisMode == 1) {
                                        compeleteLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                        compeleteRightMain();
                                    } else if (mThisMode == 1) {
                                        compeleteRightGame();
                                    }
                                }
                                clearTouch();
                                break;
                        }
                    }
                }
                return true;
            }

        });

        layoutchange.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a downward move of the bottom edge ends editing. On the first layout the
                // old values are 0, so this also fires once then.
                if (bottom - oldBottom > 0) {
                    closeEdit();
                }
            }
        });


        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed so the editor takes no action on them. Editor
                // actions without a key event return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        rv_viewers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    MyRecyclerView myRecyclerView = (MyRecyclerView) recyclerView;
                    // Reaching the last item loads the next page. For example, 25 users with
                    // pageSize 10 gives pageNo 25 / 10 + 1 = 3; 20 users also gives 3.
                    if (myRecyclerView.getLastCompleteVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        int size = mUsers.size();
                        pageNo = size / pageSize + 1;
                        getUserList();
                    }
                    // Reaching the top reloads page 1. When the whole list fits on screen, both
                    // checks pass and this second request, for page 1, is made last.
                    if (myRecyclerView.getFirstCompleteVisiblePosition() == 0) {
                        pageNo = 1;
                        getUserList();
                    }
                }
            }
        });
        rv_msg.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // msgListIdle is true only while the message list is not being dragged or flung.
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

        // Keeps flying messages placed relative to the container when its height changes.
        flymsgFL.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int oldheight = oldBottom - oldTop;
                int height = bottom - top;
                // Flying views are only repositioned when the container height actually changes
                // and there are items to move.
                if (oldheight != height && mFlyKvs != null) {
                    int count = mFlyKvs.size();
                    if (count == 0) {
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        // Each item is wrapped separately, so one failing item does not stop the
                        // others from being repositioned.
                        try {
                            KVCostumFlyItem kvCostumFlyItem = mFlyKvs.get(i);
                            View view = kvCostumFlyItem.getView();
                            float pos = kvCostumFlyItem.getPos();
                            // A pos from 0 to 100 is a percentage of the container height. For
                            // example, a height of 1000 with pos 95 gives y = 950.
                            if (pos >= 0 && pos <= 100) {
                                int y = (int) (flymsgFL.getHeight() * pos / 100);
                                // This keeps the view inside the container: with a view height of
                                // 80, y = 950 is clamped to 1000 - 80 = 920.
                                if (y + view.getHeight() > flymsgFL.getHeight()) {
                                    y = flymsgFL.getHeight() - view.getHeight();
                                }
                                view.setTranslationY(y);
                            } else {
                                // no fixed position: place randomly between 1/10 and 3/5 of the height
                                int y0 = flymsgFL.getHeight() / 10 * 1;
                                int y1 = flymsgFL.getHeight() / 5 * 3;
                                // A new random offset is chosen on each height change, so
                                // unpositioned items may jump.
                                int y = (int) (y0 + Math.random() * (y1 - y0));
                                view.setTranslationY(y);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });

    }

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
                    if (bm != null) {
                        bm.recycle();
                    }
                }
            }
            gift1.release();
            gift2.release();
            gift3.release();
        }}catch (Exception e){

        }
        // Any exception above skips the rest of the cleanup, but super.onDestroy always runs.
        super.onDestroy();
        synchronized (OperateSggLock) {
            OperateSggLock.notifyAll();
        }
    }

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


    protected boolean hasBottomGame() {//是否配置了底部游戏
        return mRoomInfo != null && !TextUtils.isEmpty(mRoomInfo.getBottom_url());
    }

    protected boolean hasFullGame() {//是否配置了全屏游戏
        return mRoomInfo != null && !TextUtils.isEmpty(mRoomInfo.getGame_url());
    }

    /**
     * Re-entry is blocked while a game animation runs or the full game is already up. This method
     * sets neither flag itself. Modes 0-2 also hide the room overlays. Modes 3-5 only raise the
     * touch-catching view. Other modes do nothing.
     */
    private void showFullGame() {
        if (isGameAnimating) {
            return;
        }
        if (isFullGameShow) {
            return;
        }
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0) {//带主播的竖屏和 竖屏游戏模式
            fullgameTouchView.setVisibility(View.VISIBLE);
            iv_gamemore.setVisibility(View.VISIBLE);
            iconLL.setVisibility(View.INVISIBLE);
            // GONE frees the row's layout space, while INVISIBLE keeps it.
            if (mThisMode1 ==1){
                totalpointLL.setVisibility(View.GONE);
            }else {
                totalpointLL.setVisibility(View.INVISIBLE);
            }

            // 资源和观众列表
            iv_shouhu.setVisibility(View.INVISIBLE);
            zhuboinfoLL.setVisibility(View.INVISIBLE);
            numberLL.setVisibility(View.INVISIBLE);
            rv_viewers.setVisibility(View.INVISIBLE);
            iv_close_living.setVisibility(View.INVISIBLE);
            gameFL.animate().translationX(0).setDuration(100).setListener(mGameShowListener).start();
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3) {// 小礼物板砖 或则大礼物板砖或则普通板砖
            fullgameTouchView.setVisibility(View.VISIBLE);
            gameFL.animate().translationX(0).setDuration(100).setListener(mGameShowListener).start();
        }
    }

    /**
     * When mThisMode1 is 1 the full game is never hidden by this method. The panel slides right by
     * the room view's width, so that view must already be laid out, or the width is 0.
     */
    private void hideFullGame() {
        if (mThisMode1 == 1) {
            return;
        }
        if (isGameAnimating) {
            return;
        }
        if (!isFullGameShow) {
            return;
        }
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0) {
            fullgameTouchView.setVisibility(View.GONE);
            iv_gamemore.setVisibility(View.GONE);
            iconLL.setVisibility(View.VISIBLE);
            if (mThisMode1 ==1){
                totalpointLL.setVisibility(View.GONE);
            }else {
                totalpointLL.setVisibility(View.INVISIBLE);
            }
            iv_shouhu.setVisibility(View.VISIBLE);
            zhuboinfoLL.setVisibility(View.VISIBLE);
            rv_viewers.setVisibility(View.VISIBLE);
            numberLL.setVisibility(View.VISIBLE);
            iv_close_living.setVisibility(View.VISIBLE);
            gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(mGameHideListener).start();
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3) {
            fullgameTouchView.setVisibility(View.GONE);
            gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(mGameHideListener).start();
        }
    }

    /**
     * The isNowShow flags are set before the animation starts, so the drag handlers act on gameFL
     * from now on. Modes 3-5 and 7 lift editLL instead of the icon and message rows.
     */
    private void showBottomGame() {
        if (isGameAnimating) {
            return;
        }
        if (isBottomGameShow) {
            return;
        }
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {// 带主播的竖屏 竖屏游戏 游戏模式
            isNowShowGiftList = false;
            isNowShowBottomGame = true;
            gameFL.animate().translationY(0).setDuration(100).setListener(mGameShowListener).start();
            iconLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            msgRL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            // Integer division: a height of 401 lifts this area by 200.
            giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {//或则大礼物板砖或则普通板砖或者抓娃娃
            isNowShowGiftList = false;
            isNowShowBottomGame = true;
            gameFL.animate().translationY(0).setDuration(100).setListener(mGameShowListener).start();
            editLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
        }

    }

    /**
     * This leaves isNowShowBottomGame as it is, so a later drag still targets gameFL.
     */
    private void hideBottomGame() {
        if (isGameAnimating) {
            return;
        }
        if (!isBottomGameShow) {
            return;
        }
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
            gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(mGameHideListener).start();
            iconLL.animate().translationY(0).setDuration(100).start();
            msgRL.animate().translationY(0).setDuration(100).start();
            giftshowingRL.animate().translationY(0).setDuration(100).start();
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
            gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(mGameHideListener).start();
            editLL.animate().translationY(0).setDuration(100).start();
            giftshowingRL.animate().translationY(0).setDuration(100).start();
        }
    }

    private void hideBottomGameShowGiftList() {
        // The flag is set before hiding. If hideBottomGame returns early (animating or not shown),
        // the flag stays true.
        needShowGiftListWhenEnd = true;
        hideBottomGame();
    }

    private void onClickClose() {
        stopPlay();
        finish();
    }

    /**
     * Removing pending message 32 first makes repeated taps restart the 2-second timer instead of
     * queuing several.
     */
    private void onSingleTouch() {
        vvbottomLL.setVisibility(View.VISIBLE);
        vvtopLL.setVisibility(View.VISIBLE);
        mHandler.removeMessages(32);
        mHandler.sendEmptyMessageDelayed(32, 2000);
    }

    /**
     * The list is recreated if it was nulled, so a sample is never dropped.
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
     * Picks one direction per gesture from the first and last recorded samples only, ignoring the
     * path between. Nothing is decided until one axis has moved at least 10px. For a diagonal the
     * larger axis wins, e.g. dx=-40, dy=25 gives moveLeft. Once lockXY is true this returns at
     * once, so the direction stays fixed for the rest of the gesture.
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
        } else if (offx == 0 && offy != 0) {//y轴移动
            if (offy < 0) {//往上移动
                moveDown = false;
                moveUp = true;
                moveLeft = false;
                moveRight = false;
            } else {//往下移动
                moveDown = true;
                moveUp = false;
                moveLeft = false;
                moveRight = false;
            }
        } else if (offx != 0 && offy == 0) {//X轴移动
            if (offx < 0) {//往左移动
                moveDown = false;
                moveUp = false;
                moveLeft = true;
                moveRight = false;
            } else {//往右移动
                moveDown = false;
                moveUp = false;
                moveLeft = false;
                moveRight = true;
            }
        } else if (offx == 0 || offy == 0) {
            return;
        } else {//两者都移动
            if (Math.abs(offx) > Math.abs(offy)) {//往X轴移动多些
                if (offx < 0) {//往左移动
                    moveDown = false;
                    moveUp = false;
                    moveLeft = true;
                    moveRight = false;
                } else {//往右移动
                    moveDown = false;
                    moveUp = false;
                    moveLeft = false;
                    moveRight = true;
                }
            } else {//往Y轴移动
                if (offy < 0) {//往上移动
                    moveDown = false;
                    moveUp = true;
                    moveLeft = false;
                    moveRight = false;
                } else {//往下移动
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
     * Live drag while the finger moves up. Hidden panels sit one panel height down (translationY
     * == height), and shown panels sit at 0. It returns once the active panel is fully up.
     */
    private void moveUpGameOrGift() {
        if (lockXY == false) {
            return;
        }
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        float trx;
        if (isNowShowGiftList) {
            trx = giftRL.getTranslationY();
            if (trx == 0) {
                return;
            }
        } else if (isNowShowBottomGame) {
            trx = gameFL.getTranslationY();
            if (trx == 0) {
                return;
            }
        }
        // The live offset is measured from downY, not from the first sample. Example: gift list
        // height 600, finger 150px above downY. giftRL then sits at 450 and the overlays at -150.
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
     * Ends an upward drag. touch=false skips the sample checks and commits. In landscape nothing
     * is ever restored, so the commit branch always runs. In portrait: a pull of 100px or more
     * commits. A shorter pull restores if any sample moved down from the one before it. Otherwise
     * it commits only as a fling faster than 3 px/ms, e.g. 60px up in 15ms is -4 and commits,
     * while 60px in 40ms is -1.5 and restores.
     */
    private void compeleteUpGameOrGift(boolean touch) {
        boolean restore;//是否恢复
        Configuration configuration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            restore = false;
        } else {
            if (touch) {
                if (mTouches == null || mTouches.size() < 2) {
                    return;
                }
                long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//毫秒
                float offy = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
                if (offy <= -MOVE_OFF_Y) {//上拉距离足够，不需要恢复
                    restore = false;
                } else {//上拉距离不足
                    //判断是否往回移动了
                    restore = false;
                    for (int i = 1; i < mTouches.size(); i++) {
                        if (mTouches.get(i).y > mTouches.get(i - 1).y) {
                            restore = true;
                        }
                    }
                    if (!restore) {
                        // Timestamps are in milliseconds, so speed is px/ms. If the first and last
                        // samples share a timestamp, this double division gives Infinity or NaN
                        // rather than throwing. NaN fails the comparison, so it restores.
                        double speed = (double) offy / offtime;//速度
                        if (speed < -3) {
                            restore = false;
                        } else {
                            restore = true;
                        }
                    }
                }
            } else {
                restore = false;
            }
            if (restore) {//恢复了
                if (isNowShowBottomGame) {
                    float trx = gameFL.getTranslationY();
                    if (trx != 0) {
                        // setListener(null) is needed because a ViewPropertyAnimator keeps its
                        // last listener for later animations. Without it, a snap-back would still
                        // run the show or hide listener set earlier.
                        gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(null).start();
                        iconLL.animate().translationY(0).setDuration(100).start();
                        msgRL.animate().translationY(0).setDuration(100).start();
                        giftshowingRL.animate().translationY(0).setDuration(100).start();
                    }
                } else if (isNowShowGiftList) {
                    float trx = giftRL.getTranslationY();
                    if (trx != 0) {
                        giftRL.animate().translationY(giftRL.getHeight()).setDuration(100).setListener(null).start();
                        iconLL.animate().translationY(0).setDuration(100).start();
                        msgRL.animate().translationY(0).setDuration(100).start();
                        giftshowingRL.animate().translationY(0).setDuration(100).start();
                    }
                }
            } else {
                // In every mode the gift list opens targeted at the room's own user with mGiftMode
                // 0. Modes 1, 2, 4 and 5 open the gift list even if the bottom game was the panel
                // being dragged.
                if (mThisMode == 3) {//打砖块
                    if (isNowShowGiftList) {//现在显示的是礼物，就显示礼物列表
                        mGiftUserId = mRoomInfo.getUserid();
                        mGiftMode = 0;
                        showGiftList();
                    } else if (isNowShowBottomGame) {//现在显示的是游戏，就再显示一次游戏
                        showBottomGame();
                    }
                } else if (mThisMode == 7) {//抓娃娃
                    if (isNowShowGiftList) {//现在显示的是礼物，就显示礼物列表
                        mGiftUserId = mRoomInfo.getUserid();
                        mGiftMode = 0;
                        showGiftList();
                    } else if (isNowShowBottomGame) {//现在显示的是游戏，就再显示一次游戏
                        showBottomGame();
                    }
                } else if (mThisMode == 6) {//游戏模式
                    if (isNowShowGiftList) {
                        mGiftUserId = mRoomInfo.getUserid();
                        mGiftMode = 0;
                        showGiftList();
                    } else if (isNowShowBottomGame) {
                        showBottomGame();
                    }
                } else if (mThisMode == 4) {//大礼物板砖上拉就显示礼物列表就可以了
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (mThisMode == 5) {//小礼物板砖上拉就显示礼物列表就可以了
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (mThisMode == 0) {//带房管的游戏需要那样判断
                    if (isNowShowGiftList) {//现在显示的是礼物，就显示礼物列表
                        mGiftUserId = mRoomInfo.getUserid();
                        mGiftMode = 0;
                        showGiftList();
                    } else if (isNowShowBottomGame) {//现在显示的是游戏，就再显示一次游戏
                        showBottomGame();
                    }
                } else if (mThisMode == 1) {//无游戏的直接显示就可以了
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (mThisMode == 2) {//上拉直接显示礼物列表
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                }
            }
        }
    }

    /**
     * Mirror of the upward drag. It returns once the active panel is already fully down at its own
     * height.
     */
    private void moveDownGameOrGift() {//手指向下移动时
        if (lockXY == false) {
            return;
        }
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        float trx;
        if (isNowShowGiftList) {
            trx = giftRL.getTranslationY();
            if (trx == giftRL.getHeight()) {
                return;
            }
        } else if (isNowShowBottomGame) {
            trx = gameFL.getTranslationY();
            if (trx == mBottomGameHeight) {
                return;
            }
        }
        // Example: bottom game height 400, finger 120px below downY. gameFL then sits at 120 and
        // the overlays at -280, so they stay level with the panel's top edge.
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

    private void compeleteDownGameOrGift() {
        compeleteDownGameOrGift(true);
    }

    /**
     * Mirror of the upward completion. A pull of 100px or more down, or a fling faster than 3
     * px/ms, hides the panel. Any upward step in a shorter pull snaps it back up.
     */
    private void compeleteDownGameOrGift(boolean touch) {
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        boolean restore;//是否恢复
        if (touch) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//毫秒
            float offy = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
            if (offy >= MOVE_OFF_Y) {//下拉距离足够，不需要恢复
                restore = false;
            } else {//下拉距离不足
                //判断是否往回移动了
                restore = false;
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).y < mTouches.get(i - 1).y) {
                        restore = true;
                    }
                }
                if (!restore) {
                    double speed = (double) offy / offtime;//速度
                    if (speed > 3) {
                        restore = false;
                    } else {
                        restore = true;
                    }
                }
            }
        } else {
            restore = false;
        }
        if (restore) {//恢复了
            if (isNowShowBottomGame) {
                float trx = gameFL.getTranslationY();
                if (trx != mBottomGameHeight) {
                    gameFL.animate().translationY(0).setDuration(100).setListener(null).start();
                    iconLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
                    msgRL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
                    // The raised layout matches showBottomGame: message area and icons go up one
                    // full panel height, and the gift-showing area goes up half of it.
                    giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
                }
            } else if (isNowShowGiftList) {
                float trx = giftRL.getTranslationY();
                if (trx != giftRL.getHeight()) {
                    giftRL.animate().translationY(0).setDuration(100).setListener(null).start();
                    iconLL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                    msgRL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                    giftshowingRL.animate().translationY(-giftRL.getHeight() / 2).setDuration(100).start();
                }
            }

        } else {
            // Modes 1, 2, 4 and 5 only ever hide the gift list here.
            if (mThisMode == 0) {//0是带游戏模式的 1是不带游戏模式的（礼物列表）2是带驾照的主播
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 6) {// 游戏模式 下拉隐藏
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 1) {//礼物列表
                hideGiftList();
            } else if (mThisMode == 2) {//无游戏房间
                hideGiftList();
            } else if (mThisMode == 3) {//打砖块
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 7) {//抓娃娃
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 4) {//大礼物
                hideGiftList();
            } else if (mThisMode == 5) {//小礼物
                hideGiftList();
            }
        }
    }

    /**
     * The full-screen game is shown at translationX 0 and hidden at the room view's width.
     * Dragging right moves it by exactly the finger's offset from downX.
     */
    private void moveRightGame() {//手指向右移动时，恢复
        if (lockXY == false) {
            return;
        }
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        float trx = gameFL.getTranslationX();
        if (trx == roomTouchView.getWidth()) {
            return;
        }
        float offx = mTouches.get(mTouches.size() - 1).x - downX;
        gameFL.setTranslationX(offx);
    }

    private void moveLeftGame() {//手指向左移动时，显示
        if (lockXY == false) {
            return;
        }
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        if (gameFL.getTranslationX() == 0) {
            return;
        }
        // Starts from the off-screen position. Example: width 1080, finger 300px left of downX
        // gives 780.
        float offx = roomTouchView.getWidth() + (mTouches.get(mTouches.size() - 1).x - downX);
        gameFL.setTranslationX(offx);
    }

    /**
     * A swipe right of 150px or more, or faster than 4 px/ms, hides the full game. A shorter swipe
     * with any leftward step snaps it back to 0.
     */
    private void compeleteRightGame() {
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        boolean restore;//是否恢复
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//毫秒
        float offx = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        if (offx >= MOVE_OFF_X) {//右滑距离足够，不需要恢复
            restore = false;
        } else {
            restore = false;
            for (int i = 1; i < mTouches.size(); i++) {//判断是否往回移动了
                if (mTouches.get(i).x < mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                double speed = (double) offx / offtime;//速度
                if (speed > 4) {//速度过快，直接冲回
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }
        if (restore) {
            float trx = gameFL.getTranslationX();
            if (trx != roomTouchView.getWidth()) {
                gameFL.animate().translationX(0).setDuration(100).setListener(null).start();
            }
        } else {
            hideFullGame();
        }
    }

    /**
     * In landscape this ends without showing or snapping back. In portrait a swipe left of 150px
     * or more, or faster than -4 px/ms, shows the full game. A shorter swipe with any rightward
     * step sends the panel back off-screen to the room width.
     */
    private void compeleteLeftGame() {
        Configuration configuration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        boolean restore;//是否恢复
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//毫秒
        float offx = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        if (offx <= -MOVE_OFF_X) {//左滑距离足够，不需要恢复
            restore = false;
        } else {//左滑距离不足
            //判断是否往回移动了
            restore = false;
            for (int i = 1; i < mTouches.size(); i++) {
                if (mTouches.get(i).x > mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                double speed = (double) offx / offtime;//速度
                if (speed < -4) {
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }
        if (restore) {
            float trx = gameFL.getTranslationX();
            if (trx != 0) {
                gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(null).start();
            }
        } else {
            showFullGame();
        }
    }

    /**
     * While lockXY is set, the overlay follows the finger. The offset is the latest sample's x
     * minus downX, so the overlay moves from its shown position at 0. It does nothing with fewer
     * than two samples, or once the overlay already sits at the full touch-view width.
     */
    private void moveRightMain() {
        if (lockXY) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            // All six views always get the same offset, so they stay aligned while dragging.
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
     * This mirrors moveRightMain, but starts from the hidden position. The offset is width plus
     * the finger delta. For example, a width of 1080 and a finger moved 300 to the left gives 780.
     */
    private void moveLeftMain() {
        if (lockXY) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            float trx = iconLL.getTranslationX();
            if (trx != 0) {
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
     * Decides at touch-up whether a rightward swipe hides the overlay. A total move of at least
     * MOVE_OFF_X always completes it. Otherwise any backward step snaps the overlay back to 0.
     * With no backward step, speed decides: 100 px over 20 time units is 5 > 4, so it completes.
     * 100 px over 40 units is 2.5, so it restores.
     */
    private void compeleteRightMain() {
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
        float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        boolean restore = false;
        if (offxtotal >= MOVE_OFF_X) {
            restore = false;
        } else {
            for (int i = 1; i < mTouches.size(); i++) {
                if (mTouches.get(i).x < mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                // Both operands are widened to double, so a zero offtime does not throw. A
                // positive distance gives Infinity, which completes the swipe. A zero distance
                // gives NaN, which fails the test and restores.
                if (((double) offxtotal / offtime) > 4) {
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }
        if (restore) {
            float trx = iconLL.getTranslationX();
            // Nothing is animated back if the overlay already sits fully off at the touch-view
            // width.
            if (trx != roomTouchView.getWidth()) {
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

    /**
     * This is the mirror of compeleteRightMain for leftward swipes. Moving at least MOVE_OFF_X to
     * the left, or faster than -4 with no rightward step, brings the overlay back to 0. Otherwise
     * it returns to the hidden width.
     */
    private void compeleteLeftMain() {
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
        float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        boolean restore = false;
        if (offxtotal <= (0 - MOVE_OFF_X)) {
            restore = false;
        } else {
            for (int i = 1; i < mTouches.size(); i++) {
                if (mTouches.get(i).x > mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                if (((double) offxtotal / offtime) < -4) {
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }
        if (restore) {
            float trx = iconLL.getTranslationX();
            // The restore is skipped when the overlay is already at 0.
            if (trx != 0) {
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

    @Override
    protected void onVideoRestart() {
        super.onVideoRestart();
        if (mThisMode1 == 2) {
            return;
        }
        // This blocks the calling thread, checking every 500 ms, until room info, users and
        // messages have all been set. An interrupt is swallowed and the wait goes on.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (isVideoOn) {
            // Posted after a 3000 ms delay, and only while isVideoOn is set.
            mHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    protected void onVideoPause() {
        super.onVideoPause();
        if (mThisMode1 == 2) {
            return;
        }
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (isVideoOn) {
            mHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void kickOut() {
        super.kickOut();

        // The handler message is posted before playback stops and the service is disconnected.
        mHandler.sendEmptyMessage(5);

        stopPlay();

        disconnectFromService();
    }

    @Override
    public void switchChat() {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // The flag is flipped rather than set, so each call reverses the previous state. Two calls
        // in a row restore sending.
        canSendMsg = !canSendMsg;
        if (!canSendMsg) {
            showToastShort("您已被管理员禁言");
        } else {
            showToastShort("您已被管理员解除禁言");
        }

    }

    @Override
    protected void onCutOff(UAAInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Only acts when the cut-off user is the logged-in user. Cut-offs of other viewers are
        // ignored here. info.getUserid() must not be null.
        if (info.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            showCutOffTip();

            stopPlay();

            disconnectFromService();
        }
    }

    /**
     * The dialog is built once and reused. Dismissing it always finishes the activity.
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

    @Override
    protected void onForceClose() {
        super.onForceClose();
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // The message is posted before playback stops and the service disconnects, the same order
        // as kickOut.
        mHandler.sendEmptyMessage(4);
        stopPlay();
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

    private void showGuanliDialog(String userid, boolean isban) {

        // A null user id counts as not admin. mAdminList is only read for a non-null id, and it
        // must be set by then.
        boolean isadmin;
        if (userid == null) {
            isadmin = false;
        } else {
            isadmin = mAdminList.contains(userid);
        }

        // The listener is bound only on first creation. Per-user state is pushed through setUserId
        // on every call instead.
        if (mGuanliDialog == null) {
            mGuanliDialog = new GuanliDialog(this);
            mGuanliDialog.setListener(new GuanliDialog.Listener() {
                @Override
                public void onSetAdmin(String userid, boolean isadmin) {
                    // The isadmin argument is not used. The request always toggles the user's
                    // admin state.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSendGift(SendGiftEvent event) {

        // Gift requests are ignored until isZhuboIn is set. If the bottom game is showing, it goes
        // through hideBottomGameShowGiftList instead of opening the list directly.
        if (isZhuboIn) {
            mGiftUserId = event.getUserid();
            mGiftMode = 0;
            if (isBottomGameShow) {
                hideBottomGameShowGiftList();
            } else {
                if (!isGiftListShow) {
                    showGiftList();
                }
            }
        }
    }

    /**
     * 用户信息发生改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo event) {
        mHandler.sendEmptyMessage(15);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowBag(ShowBagEvent event) {
        if (isZhuboIn) {
            mGiftMode = 1;
            // The bag always targets the room owner from mRoomInfo, so mRoomInfo must be non-null
            // once isZhuboIn is set.
            mGiftUserId = mRoomInfo.getUserid();
            if (isBottomGameShow) {
                hideBottomGameShowGiftList();
            } else {
                // The flag is cleared so showGiftList runs even when the list is already open,
                // which switches it into bag mode.
                if (isGiftListShow) {
                    isGiftListShow = false;
                }
                showGiftList();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowGameList(GameListEvent event) {
        showGameListDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPlayWebGame(GameEvent event) {
        // Only the exact string "1" means full-screen. Full-screen clears the bottom URL and sets
        // the touch height. The other branch clears the game URL and leaves the touch height as it
        // was.
        if ("1".equals(event.getFull())) {
            mRoomInfo.setGame_url(event.getUrl());
            mRoomInfo.setBottom_url("");
            mRoomInfo.setBottom_url_height(event.getHeight());
            mRoomInfo.setTouch_height(event.getTouchheight());
            checkGame();
        } else {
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
     * This runs on a background thread, so the database query in calculUnread stays off the main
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallZhuboPlay(ZhuboPlayEvent event) {
        if (event.isConfirm()) {
            applyZhuboPlay(event.getId());
        } else {
            // 未确认时先弹出确认框
            showCallPlayConfirm(event);
        }

    }

    private void showCallPlayConfirm(ZhuboPlayEvent event) {// 确认框
        if (mCallPlayConfirmDialog == null) {
            mCallPlayConfirmDialog = new CallPlayConfirmDialog(this);
        }
        mCallPlayConfirmDialog.setEvent(event);
        mCallPlayConfirmDialog.show();
    }

    private void showCallPlayRefused(WanRefuseInfo info) {// 拒绝信息框
        if (mCallPlayRefusedDialog == null) {
            mCallPlayRefusedDialog = new CallPlayRefusedDialog(this);
        }
        mCallPlayRefusedDialog.setInfo(info);
        mCallPlayRefusedDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToRequestContact(ContactEvent event) {
        applyLianMai(mRoomNumber, event.getUsernumber(), event.getUserid());
        showToastShort("连麦请求已发出");
    }

    /**
     * Sums unread counts over the current user's conversations. A null or empty list gives 0. The
     * total travels in msg.arg1.
     */
    private void calculUnread() {// 统计未读私信数
        ArrayList<ConversationTable> list = (ArrayList) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        int chat = 0;
        if (list == null || list.size() == 0) {
            chat = 0;
        } else {
            for (ConversationTable conversation : list) {
                chat += conversation.getUnreadcount();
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
     * Only the loss of the network is handled. An event saying the network is available does
     * nothing here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetWorkChanged(NetWorkChangeEvent event) {
        // 网络不可用时提示，并断开连接
        if (!event.isAvailable()) {
            showNetLostTip();

            // 停止播放
            stopPlay();
            // 断开服务
            disconnectFromService();
        }
    }

    @Override
    protected void onRoomConnectClosed() {
        super.onRoomConnectClosed();
        // This uses the same wait as the other connection callbacks. Playback stops before the
        // message is posted.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        stopPlay();
        mHandler.sendEmptyMessage(34);
    }

    /**
     * The dialog is built once and reused. Dismissing it finishes the activity, since the room has
     * to be entered again.
     */
    private void showMissDialog() {
        if (mMissTip == null) {
            mMissTip = new TipDialog(this);
            mMissTip.setTitle("温馨提示");
            mMissTip.setTip("您已经和聊天服务器断开，请重新进入房间");
            mMissTip.setConfirm("离开");
            mMissTip.setListener(new TipDialog.Listener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
        mMissTip.show();
    }


    /**
     * The listener is attached once and reused. "1" marks a service packet and "0" a plain one.
     * Note that sendPacket takes total before count.
     */
    private void showFHBDialog() {
        if (mFHBDialog == null) {
            mFHBDialog = new FHBDialog(this);
            mFHBDialog.setListener(new FHBDialog.Listener() {
                @Override
                public void onConfirm(String count, String total, boolean service, String msg) {
                    String type = service ? "1" : "0";
                    sendPacket(mRoomNumber, total, count, type, msg);
                }
            });
        }
        mFHBDialog.show();
    }

    /**
     * The dialog is reused, and its target user is replaced on each call.
     */
    private void showChatDialog(String userid, String nick) {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
        }
        mChatDialog.seteUser(userid, nick);
        mChatDialog.show();
    }


    /**
     * The dialog is not shown here; the info is posted as message 19 for mHandler to handle.
     */
    private void showRedPackDialog(HBFInfo info) {
        Message msg = mHandler.obtainMessage();
        msg.what = 19;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    /**
     * Same as the red pack path, but posted as message 20.
     */
    private void showServiceRedPackDialog(HBFInfo info) {
        Message msg = mHandler.obtainMessage();
        msg.what = 20;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    private void showAnchorPause(String anchor) {
        tv_anchor_pause.setText(anchor);
        anchor_pauseRL.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the overlay's layout space reserved.
     */
    private void hideAnchorPause() {
        anchor_pauseRL.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty url, or a missing cover view, leaves the cover untouched.
     */
    private void showCover(String url) {
        if (!TextUtils.isEmpty(url) && iv_cover != null) {
            ImageUtil.showUrl(this, iv_cover, url);
            iv_cover.setVisibility(View.VISIBLE);
        }
    }

    private void hideCover() {
        if (iv_cover != null) {
            iv_cover.setVisibility(View.INVISIBLE);
        }
    }

    private void showPlayListPop() {
        if (mPlayListPop == null) {
            mPlayListPop = new PlayListPop(this);
        }
        mPlayListPop.getWanList(mRoomNumber);
        // Shifts the popup 260 dp above and 120 dp left of iv_touch. At density 2 that is 520 px
        // up and 240 px left.
        int y = DisplayUtil.dip2px(205, this) + DisplayUtil.dip2px(55, this);
        int x = DisplayUtil.dip2px(120, this);
        mPlayListPop.showAsDropDown(iv_touch, -x, -y);
    }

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
        // Raises the popup above countLL by the gift list height plus 45 dp, 170 dp in total.
        int giftListHeight = DisplayUtil.dip2px(125, this);
        int y = giftListHeight + DisplayUtil.dip2px(45, this);
        mNumPop.showAsDropDown(countLL, 0, -y);
    }


    /**
     * Works only once the gift panel is initialised and is neither shown nor animating, and never
     * when mThisMode1 is 1. Only giftRL carries the show listener, so it gets one callback per
     * show. Modes 0, 1, 2 and 6 lift the icon and message rows by the panel height. Modes 3, 4, 5
     * and 7 lift the edit row instead. Any other mode does nothing.
     */
    private void showGiftList() {
        if (mThisMode1 == 1) {
            return;
        }
        if (isGiftInit && !isGiftListShow && !isGiftListAnimating) {
            if (mThisMode == 2 || mThisMode == 1
                    || mThisMode == 0 || mThisMode == 6) {
                isNowShowGiftList = true;
                isNowShowBottomGame = false;
                // mGiftMode 0 shows the gift list and 1 shows the bag list. Other values leave
                // both lists as they were.
                if (mGiftMode == 0) {
                    rv_bags.setVisibility(View.GONE);
                    rv_gifts.setVisibility(View.VISIBLE);
                } else if (mGiftMode == 1) {
                    rv_bags.setVisibility(View.VISIBLE);
                    rv_gifts.setVisibility(View.GONE);
                }
                giftRL.animate().translationY(0).setDuration(100).setListener(mGiftListShowListener).start();
                iconLL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                msgRL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                // The showing area rises by half the panel height. For a 250 px panel that is 125
                // px.
                giftshowingRL.animate().translationY(-giftRL.getHeight() / 2).setDuration(100).start();
            } else if (mThisMode == 5 || mThisMode == 4 ||
                    mThisMode == 3 || mThisMode == 7) {
                isNowShowGiftList = true;
                isNowShowBottomGame = false;
                if (mGiftMode == 0) {
                    rv_bags.setVisibility(View.GONE);
                    rv_gifts.setVisibility(View.VISIBLE);
                } else if (mGiftMode == 1) {
                    rv_bags.setVisibility(View.VISIBLE);
                    rv_gifts.setVisibility(View.GONE);
                }
                giftRL.animate().translationY(0).setDuration(100).setListener(mGiftListShowListener).start();
                editLL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                giftshowingRL.animate().translationY(-giftRL.getHeight() / 2).setDuration(100).start();
            }

        }
    }

    /**
     * Mirrors showGiftList: giftRL drops by its own height, and the rows lifted for the current
     * mode go back to 0.
     */
    private void hideGiftList() {
        if (isGiftInit && isGiftListShow && !isGiftListAnimating) {
            if (mThisMode == 2 || mThisMode == 1
                    || mThisMode == 0 || mThisMode == 6) {
                giftRL.animate().translationY(giftRL.getHeight()).setDuration(100).setListener(mGiftListHideListener).start();
                iconLL.animate().translationY(0).setDuration(100).start();
                msgRL.animate().translationY(0).setDuration(100).start();
                giftshowingRL.animate().translationY(0).setDuration(100).start();
            } else if (mThisMode == 5 || mThisMode == 4 ||
                    mThisMode == 3 || mThisMode == 7) {
                giftRL.animate().translationY(giftRL.getHeight()).setDuration(100).setListener(mGiftListHideListener).start();
                editLL.animate().translationY(0).setDuration(100).start();
                giftshowingRL.animate().translationY(0).setDuration(100).start();
            }


        }
    }

    /**
     * The flag is set before hiding, so it is already true by the time the hide listener runs.
     */
    private void hideGiftListShowBottomGame() {
        isNeedShowBottomGameWhenEnd = true;
        hideGiftList();
    }

    /**
     * The room number is set only when the dialog is first built.
     */
    private void showGameListDialog() {
        if (mRoomGameListDialog == null) {
            mRoomGameListDialog = new RoomGameListDialog(this);
            mRoomGameListDialog.setRoomNumber(mRoomNumber);
        }
        mRoomGameListDialog.show();
    }

    /**
     * The popup variant is fixed at first creation from mThisMode1. Only the vertical offset is
     * read again on each call: 125 dp if mThisMode1 is 1, else 160 dp.
     */
    private void showGameMore() {
        if (mRoomGameMorePop == null) {
            if (mThisMode1 == 1) {
                mRoomGameMorePop = new RoomGameMorePop(this, 1);
            } else {
                mRoomGameMorePop = new RoomGameMorePop(this);
            }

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
        int y = 0;
        if (mThisMode1 == 1) {
            y = DisplayUtil.dip2px(125, this);
        } else {
            y = DisplayUtil.dip2px(160, this);
        }
        mRoomGameMorePop.showAsDropDown(iv_gamemore, 0, -y);
    }


    /**
     * Only modes 3, 4, 5 and 7 swap the video icon. Turning video off stops playback and shows the
     * pause overlay with empty text.
     */
    private void toggleVideoStaus() {
        isVideoOn = !isVideoOn;
        if (isVideoOn) {
            if (mThisMode == 3 || mThisMode == 4 || mThisMode == 7 || mThisMode == 5) {
                iv_video.setImageResource(R.drawable.video_on);
            }
            startPlay();
            hideAnchorPause();
        } else {
            if (mThisMode == 3 || mThisMode == 4 || mThisMode == 7 || mThisMode == 5) {
                iv_video.setImageResource(R.drawable.video_no);
            }
            stopPlay();
            showAnchorPause("");
        }
    }

    /**
     * The mode is passed only when the dialog is first built. A later change to mThisMode does not
     * reach an existing dialog.
     */
    private void showFunctionDialog() {
        if (mRoomPullMoreDialog == null) {
            mRoomPullMoreDialog = new RoomPullMoreDialog(this);
            mRoomPullMoreDialog.setMode(mThisMode);
        }
        mRoomPullMoreDialog.show();
    }

    private void showFunctionDialog2() {
        if (mViewerFunctionDialog == null) {
            mViewerFunctionDialog = new ViewerFunctionDialog(this);
            mViewerFunctionDialog.setListener(new ViewerFunctionDialog.Listener() {
                @Override
                public void onClickVideo() {
                    toggleVideoStaus();
                    mViewerFunctionDialog.updateStatus(isVideoOn, giftMusicOn);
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
                    mViewerFunctionDialog.updateStatus(isVideoOn, giftMusicOn);
                }

                @Override
                public void onClickGame() {
                    super.onClickGame();
                    showGameListDialog();
                }
            });
        }
        mViewerFunctionDialog.updateStatus(isVideoOn, giftMusicOn);
        mViewerFunctionDialog.show();
    }

    /**
     * Share content is built only on the first call and reused after that. An empty title or
     * description falls back to a default line. The [nickname] and [title] placeholders are
     * replaced in both. Only a successful share bumps the share count.
     */
    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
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
            mShareDialog.setTarget(NetConfig.SHARE_RELEASE + "/live/" + mRoomNumber);
            mShareDialog.setListener(mShareListener);
        }
        mShareDialog.show();
    }

    /**
     * Confirming always sends one gift, count 1, to the room's owner in this room.
     */
    private void showDaShangTip(String giftid, String giftImg, String gold) {
        if (mDaShangTip == null) {
            mDaShangTip = new DaShangTip(this);
            mDaShangTip.setListener(new DaShangTip.Listener() {
                @Override
                public void onConfirm(String giftid) {
                    sendGift(giftid, 1, 1, mRoomInfo.getUserid(), "", App.getApp().getUserInfo().getUserid()
                            , App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                }
            });
        }
        mDaShangTip.setInfo(giftid, giftImg, gold);
        mDaShangTip.show();
    }

    /**
     * The tip is shown only when the room is not marked "1" as followed; a null flag counts as not
     * followed.
     */
    private void showFocusTip() {
        if (!"1".equals(mRoomInfo.getIsfav())) {
            if (mFocusTip == null) {
                mFocusTip = new FocusTip(this);
            }
            mFocusTip.setInfo(mRoomInfo);
            mFocusTip.show();
        }
    }


    /**
     * Setters run on every call, so a reused dialog reflects the current room.
     */
    private void showShouHuDialog() {
        if (mShouHuDialog == null) {
            mShouHuDialog = new ShouHuDialog(this);
        }
        mShouHuDialog.setAnchor(false);
        mShouHuDialog.setRoomNumber(mRoomNumber);
        mShouHuDialog.setNick(mRoomInfo.getNickname());
        mShouHuDialog.setUserid(mRoomInfo.getUserid());
        mShouHuDialog.show();
    }

    /**
     * Blocks the calling thread, polling every 500 ms, until the room info, user list and message
     * list are all non-null. An interrupt is swallowed and the loop keeps polling. The count is
     * stored and message 10 is sent to mHandler, so the on-screen update runs wherever that
     * handler is bound.
     */
    @Override
    protected void onViewerCountChanged(String count) {
        super.onViewerCountChanged(count);
        // wait until the room data has been loaded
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
     * Returns the first entry whose user id matches, or null. Type 0 entries take the id from the
     * welcome info and type 1 from the user; any other type is never matched. userid must not be
     * null.
     */
    private UserItem findUserItem(String userid) {
        Iterator<UserItem> iterator = mUsers.iterator();
        UserItem result = null;
        String thisid = "";
        UserItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            thisid = "";
            switch (item.getType()) {
                case 0:
                    thisid = item.getWelcominfo().getUserinfo().getUserid();
                    break;
                case 1:
                    thisid = item.getUser().getUserid();
                    break;
            }
            if (userid.equals(thisid)) {
                result = item;
                break;
            }
        }

        return result;

    }


    /**
     * VIP holds only while the expiry, in seconds, lies in the future. For example, 1,700,000,000
     * s becomes 1,700,000,000,000 ms. The long literal keeps the product in long arithmetic. An
     * expiry of zero or below is never VIP.
     */
    private boolean chekVip() {
        long vip_time = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (vip_time > 0) {
            long ms = DateUtil.getCurrentMS();
            long shenyu = vip_time - ms;
            if (shenyu > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Limits count Java chars, not trimmed ones: flying messages get 30, plain ones 15 unless VIP.
     * Trimming only tests for blank input, and the untrimmed text is sent. On any early return the
     * input box keeps its text; it is cleared only after a send.
     */
    private void sendText() {
        if (!canSendMsg) {
            showToastShort("您已被禁言");
        } else {
            String txt = et_msg.getText().toString();
            if (TextUtils.isEmpty(txt.trim())) {
                showToastShort("发送内容不能为空");
            } else {
                if (iv_flymsg.isSelected()) {
                    if (txt.length() > 30) {
                        showToastShort("您最多可发送30个字");
                        return;
                    }
                    sendFlyMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname()
                            , App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), txt
                            , mRoomInfo.getShowid(), mRoomNumber);
                } else {
                    if (!chekVip() && txt.length() > 15) {
                        showToastShort("您最多可发送15个字，成为VIP，发言更自由哦~");
                        return;
                    }
                    sendMessage(txt);
                }
                et_msg.setText("");
            }
        }
    }

    /**
     * Horn messages allow 30 chars and do not look at canSendMsg or VIP state.
     */
    private void sendLaba() {
        String msg = et_msg.getText().toString();
        if (TextUtils.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
        } else if (msg.length() > 30) {
            showToastShort("您最多可发送30个字");
        } else {
            sendServiceMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname()
                    , App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), msg
                    , mRoomInfo.getShowid(), mRoomNumber);
            et_msg.setText("");
        }
    }

    /**
     * Gift worker. It sleeps on OperateSggLock while the queue is empty or not yet created, and
     * drains it once woken. The loop ends only after isDestroy is set.
     */
    //显示礼物的线程,用于队列礼物信息
    private class OperateSggThread extends Thread {
        @Override
        public void run() {
            // The loop only rechecks isDestroy after a wake-up. A thread parked in wait() must be
            // notified to see the flag and exit.
            while (!isDestroy) {
                synchronized (OperateSggLock) {
                    if (mSGGQueue == null || mSGGQueue.size() == 0) {
                        try {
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
     * Keeps viewers sorted by VIP level descending, then by rich level descending. A newcomer goes
     * before the first entry with a lower VIP, or with equal VIP and a lower level, so ties go
     * after existing entries. Example: VIPs [3,2,2] and a VIP-2 newcomer whose level beats the
     * second entry gives index 1.
     */
    private void addToSortUser(UserItem user) {
        int count = mUsers.size();
        try {
            if (count == 0) {
                mUsers.add(user);
                return;
            }
            int i = 0;
            for (i = 0; i < count; i++) {
                UserItem userItem = mUsers.get(i);
                int vip = 0;
                int level = 0;
                // Type 0 ranks by the welcome payload and type 1 by the user payload. Any other
                // type ranks as VIP 0, level 0.
                switch (userItem.getType()) {
                    case 0:
                        vip = Integer.parseInt(userItem.getWelcominfo().getUserinfo().getViplevel());
                        level = Integer.parseInt(App.getApp().getLevel(userItem.getWelcominfo().getUserinfo().getRichlevel() + "").getLevel());
                        break;
                    case 1:
                        vip = Integer.parseInt(userItem.getUser().getViplevel());
                        level = Integer.parseInt(App.getApp().getLevel(userItem.getUser().getRichlevel()).getLevel());
                        break;
                    default:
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
                    default:
                        break;
                }
                if (mvip > vip) {
                    break;
                }
                if (mvip < vip) {
                    continue;
                }
                if (mlevel > level) {
                    break;
                }
            }
            // Insertion happens only at index 0..pageSize (0..10). If the loop runs off the end, i
            // equals count, so the user is appended only while the list holds at most 10 entries.
            if (i <= pageSize) {
                mUsers.add(i, user);
            }
        } catch (Exception e) {
            // A non-numeric VIP or level lands here. The user is then appended unsorted, and only
            // while fewer than pageSize entries exist.
            if (count < pageSize) {
                mUsers.add(user);
            }
        }

    }

    @Override
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {
        super.onSomeOneConnected(welcomInfo);
        // Callbacks can fire before room info and both lists exist. This blocks the calling
        // thread, polling every 500 ms, until all three are non-null, so the code below may
        // dereference them.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // Only our own welcome marks the room as joined.
        if (welcomInfo.getUserinfo().getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            onConnectedToRoom();
        }
        // The host is never put in the viewer list. Others are added once per user id.
        if (mRoomInfo.getUserid().equals(welcomInfo.getUserinfo().getUserid())) {
            onZhuboConnected();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserItem useritem = findUserItem(welcomInfo.getUserinfo().getUserid());
                    if (useritem == null) {
                        useritem = new UserItem();
                        useritem.setType(0);
                        useritem.setWelcominfo(welcomInfo);
                        addToSortUser(useritem);

                        // Modes 0, 1, 2 and 6 use the full viewer list and modes 3, 4, 5 and 7 use the
                        // half list. Other modes refresh neither.
                        if (mThisMode != 2 && mThisMode != 1 && mThisMode != 0 && mThisMode != 6) {
                            if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                                mHalfViewersAdapter.notifyDataSetChangedHandler();
                            }
                        } else {
                            mFullViewersAdapter.notifyDataSetChangedHandler();
                        }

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
                    mLuxPicQueue = new ArrayList<String>();
                }
                // Effects are queued by gift id. Playback starts here only when this is the sole
                // entry; otherwise it waits behind the one already playing.
                mLuxPicQueue.add(carid);
                if (mLuxPicQueue.size() <= 1) {
                    prepareNewLux(carid);
                }
            }
        }


        // Caps the chat list. Once it holds 31, each new message drops the oldest, so it never
        // exceeds 31 entries.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMsgs != null && mMsgs.size() > 30) {
                    mMsgs.remove(0);
                }
                // Only the newest welcome message (type 4) is kept. Earlier ones are dropped before this
                // one is appended.
                ArrayList<MessageItem> moves = new ArrayList<MessageItem>();
                for (MessageItem item : mMsgs) {
                    if (item.getType() == 4) {
                        moves.add(item);
                    }
                }
                mMsgs.removeAll(moves);
                MessageItem msgitem = new MessageItem();
                msgitem.setType(4);
                msgitem.setWelcominfo(welcomInfo);
                mMsgs.add(msgitem);
                notifyMsgAdapter();
            }
        });
    }

    @Override
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {
        super.onSomeOneDisConnected(byeInfo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // When the host leaves, the goodbye message takes the host's nickname and rich level from
        // room info. That level must parse as an int.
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
                    // An id missing from the list leaves it unchanged.
                    mUsers.remove(useritem);

                    if (mThisMode != 2 && mThisMode != 1 && mThisMode != 0 && mThisMode != 6) {
                        if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfViewersAdapter.notifyDataSetChangedHandler();
                        }
                    } else {
                        mFullViewersAdapter.notifyDataSetChangedHandler();
                    }
                }
            });
        }
    }

    @Override
    protected void onAddAdmin(AddAdmin admin) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // Admin ids stay unique.
        if(!mAdminList.contains(admin.getUserid())){
            mAdminList.add(admin.getUserid());
        }
        // A chat notice is shown only when the change concerns the current user.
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

    @Override
    protected void onSomeOneShangMai(ShangMaiInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // Our own joining the mic is ignored. Others' video URLs go to the handler as what 24.
        if (!info.getUsernumber().equals(App.getApp().getUserInfo().getUserNumber())) {
            Message msg = mHandler.obtainMessage();
            msg.what = 24;
            msg.obj = info.getVideourl();
            mHandler.sendMessage(msg);
        }
    }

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
        mHandler.sendEmptyMessage(23);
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

    @Override
    protected void onSomeOneDianZan(SKKInfo skkInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // The heart animation touches a view, so it runs on the UI thread.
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
                // Keeps one like entry per user. A repeat like moves that user's entry to the end instead
                // of adding another.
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

    @Override
    protected void onGetWanRefuse(WanRefuseInfo wanifo) {
        super.onGetWanRefuse(wanifo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        Message msg = mHandler.obtainMessage();
        msg.obj = wanifo;
        msg.what = 35;
        mHandler.sendMessage(msg);
    }

    //查找同一用户的点亮消息(类型7)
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

    @Override
    protected void onGetGift(SGGInfo giftinfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // Gifts we send update our balance from the sender's remaining balance and post the used
        // count to the bag.
        if (giftinfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(giftinfo.getFromyue());
            mHandler.sendEmptyMessage(15);
            EventBus.getDefault().post(new NotifyBagCountEvent(giftinfo.getGiftid(), Integer.parseInt(giftinfo.getGiftcount())));
        }
        if (giftinfo.getToid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setTotalpoint(giftinfo.getTopoint());
            // "exception" in the receiver's balance field means no usable balance, so only the
            // points are applied.
            if (!"exception".equals(giftinfo.getToyue())) {
                App.getApp().getUserInfo().setBalance(giftinfo.getToyue());
                mHandler.sendEmptyMessage(15);
            }
        }
        // A gift to the host updates the host's displayed total points.
        if (giftinfo.getToid().equals(mRoomInfo.getUserid())) {
            mRoomInfo.setTotalpoint(giftinfo.getTopoint());
            notifyZhuboInfo();
        }
        // The worker is started lazily on the first gift. The notify below must follow the add, or
        // the worker would wake to an unchanged queue.
        if (mOperateSggThread == null) {
            mOperateSggThread = new OperateSggThread();
            mOperateSggThread.start();
        }
        synchronized (OperateSggLock) {
            if (mSGGQueue == null) {
                mSGGQueue = new ArrayList<SGGInfo>();
            }
            mSGGQueue.add(giftinfo);
            OperateSggLock.notify();
        }
    }


    /**
     * Always handles the head entry. Any failure is swallowed, so the head is still removed below
     * and one bad gift cannot block the rest. It recurses until the queue is empty.
     */
    private void operateSgg() {
        SGGInfo giftinfo;
        synchronized (OperateSggLock) {
            giftinfo = mSGGQueue.get(0);
        }
        try {
            sortToShowGift(giftinfo);
            if (!TextUtils.isEmpty(giftinfo.getGiftflash()) && giftinfo.getGiftflash().contains("swf")) {
                String giftid = giftinfo.getGiftid();
                if (mLuxPicQueue == null) {
                    mLuxPicQueue = new ArrayList<String>();
                }
                mLuxPicQueue.add(giftid);
                if (mLuxPicQueue.size() <= 1) {
                    prepareNewLux(giftid);
                }
            }

            // The removal notice (36) is sent before the add notice (37) so the adapter sees the
            // same order the list changed in.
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

    private void prepareNewLux(String giftid) {
        // Each effect lives in DIR.ROOM/<giftid>/ and needs config.ini there. A missing or
        // unreadable config drops the head of the effect queue.
        File configf = new File(DIR.ROOM + giftid + "/config.ini");
        if (configf.exists()) {
            try {
                String configjson;
                configjson = new String(DataTransUtil.File2byte(configf.getAbsolutePath()), "UTF-8");
                JSONObject jsonObject = new JSONObject(configjson);
                String mode = jsonObject.optString("mode");
                int repeat = jsonObject.optInt("repeat");
                // With no "mode", the presence of size_x picks the flash file over the plist.
                if (TextUtils.isEmpty(mode)) {
                    String size_x = jsonObject.optString("size_x");
                    if (TextUtils.isEmpty(size_x)) {
                        playLuxuryPic(DIR.ROOM + giftid + "/" + giftid + ".plist", repeat);
                    } else {
                        int size_xi = Integer.valueOf(size_x);
                        // Scale fits the effect to the view width. For example, width 1080 with
                        // size_x 540 gives 2.0.
                        float scale = (float) mFlashTextureView.getWidth() / size_xi;
                        playFlashPic(DIR.ROOM + giftid + "/" + giftid + ".flajson", repeat, scale);
                    }
                } else {
                    if ("plist".equals(mode)) {
                        playLuxuryPic(DIR.ROOM + giftid + "/" + giftid + ".plist", repeat);
                    } else if ("fla".equals(mode)) {
                        int size_xi = jsonObject.optInt("size_x");
                        float scale = (float) mFlashTextureView.getWidth() / size_xi;
                        playFlashPic(DIR.ROOM + giftid + "/" + giftid + ".flajson", repeat, scale);
                    }
                }
            } catch (Exception e) {
                mLuxPicQueue.remove(0);
            }
        } else {
            mLuxPicQueue.remove(0);
        }


        // The sound plays whether or not the visual effect was found, but only while music is on
        // and the activity is not destroyed.
        if (giftMusicOn) {
            File mp3f = new File(DIR.ROOM + giftid + "/" + giftid + ".mp3");
            if (mp3f.exists()) {
                try {
                    if(!isDestroy){
                        MediaPlayerUtil.getInstance().play(mp3f.getAbsolutePath(), 0.2f);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    @Override
    protected void onGetRedPack(HBFInfo hbfInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // Red packets we send update our balance before the dialog opens.
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }
        //直接弹出红包对话框
        showRedPackDialog(hbfInfo);
    }

    /**
     * Handler what 12 asks for a full chat refresh, 37 for an appended item and 36 for a removed
     * one.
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

    @Override
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {
        // Blocks the calling thread, polling every 500 ms, until room info, users and messages are
        // all non-null; an interrupt does not end the wait.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {//房间信息、用户和消息列表还没准备好
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Only the sender's own balance is replaced with the server's remaining balance; message
        // 15 goes to the handler.
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }
        if (hbfInfo.getExtra() != null && !TextUtils.isEmpty(hbfInfo.getExtra().getBg()))//自定义飞屏
        {
            CostumFlyMsgExtra extra = hbfInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();
            String url = NetConfig.getCostumFly(extra.getBg());
            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg("我发了一个全服红包，快来抢啊!");
            item.setType(1);//红包
            item.setUuid(hbfInfo.getUuid());
            item.setRoomnumber(hbfInfo.getRoomnumber());
            ArrayList<CostumFlyMsgExtra.Colorz> colorzs = extra.getColors();
            if (colorzs != null && colorzs.size() != 0) {
                ArrayList<CostumFlyItem.MColor> colors = new ArrayList<>();
                for (CostumFlyMsgExtra.Colorz colorz : colorzs) {
                    CostumFlyItem.MColor color = new CostumFlyItem.MColor();
                    color.setColor(colorz.getColor());
                    // These parses sit outside the try, so a non-numeric field throws
                    // NumberFormatException out of the handler.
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
                String fromid = hbfInfo.getFromid();
                // Sender ids of 0 or below are system flies with no avatar. Any parse failure or
                // missing user data below also ends with no avatar.
                if (Long.valueOf(fromid) <= 0) {//系统飞屏
                    item.setAvatar(null);
                } else {
                    String avatartime = "";
                    if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
                        avatartime = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem userItem = findUserItem(hbfInfo.getFromid());
                        if (userItem == null) {
                            // An unknown sender gets the current time as avatar time; user types
                            // other than 0 or 1 leave it empty.
                            avatartime = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (userItem.getType()) {
                                case 0:
                                    avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1:
                                    avatartime = userItem.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }
                    item.setAvatar(NetConfig.getAvatar(hbfInfo.getFromid(), avatartime));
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
            flyItem.setType(1);//红包
            flyItem.setHbfInfo(hbfInfo);
            if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem userItem = findUserItem(hbfInfo.getFromid());
                if (userItem == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String avatartime = "";
                    switch (userItem.getType()) {
                        case 0:
                            avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1:
                            avatartime = userItem.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(avatartime);
                }
            }
            showFlyMessage(flyItem);
        }

        // Every room shows the fly; the dialog appears only in the room the red pack was sent
        // from.
        if (mRoomNumber.equals(hbfInfo.getRoomnumber())) {
            showServiceRedPackDialog(hbfInfo);
        }
    }

    @Override
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {
        // Same wait as for a server red pack: the balance update and message 21 only go out once
        // room info, users and messages exist.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {//房间信息、用户和消息列表还没准备好
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (hbqInfo.getUserid().equals(App.getApp().getUserInfo().getUserid())) {//如果是自己，改余额
            // Both values default to 0 and are parsed in order. Balance "100" with get "25" gives
            // "125". If get fails to parse, the balance is unchanged. If the balance fails, get is
            // never parsed and the balance becomes "0".
            long yue = 0;
            long getlong = 0;
            try {
                yue = Long.parseLong(App.getApp().getUserInfo().getBalance());
                getlong = Long.parseLong(hbqInfo.getGet());
            } catch (Exception e) {
            }
            App.getApp().getUserInfo().setBalance(String.valueOf(yue + getlong));
            mHandler.sendEmptyMessage(15);
        }

        Message msg = mHandler.obtainMessage();
        msg.obj = hbqInfo;
        msg.what = 21;
        mHandler.sendMessage(msg);
    }

    /**
     * Linear search by id. Returns null when the list is unset or has no such id; null entries are
     * skipped.
     */
    private GiftListResponse.Gift findGiftFromAllList(String giftid) {
        if (mAllGifts != null) {
            for (GiftListResponse.Gift gift : mAllGifts) {
                if (gift != null && gift.getId().equals(giftid)) {
                    return gift;
                }
            }
        }
        return null;
    }

    /**
     * Runs on an EventBus background thread. It takes the oldest pool entry, removes it and
     * re-sorts its gifts one by one.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reGetGift(GiftHandlerEvent event) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        if (mGiftPool == null || mGiftPool.size() == 0) {
            return;
        }
        GiftPoolItem item = mGiftPool.get(0);
        mGiftPool.remove(item);
        ArrayList<MessageItem> sggs = item.getGifts();

        // With nothing left to replay, views whose slot is empty release their content.
        if (sggs == null || sggs.size() == 0) {//可能所有动画都播完了
            if (mShowingGift3 == null) {
                gift3.release();
            }
            if (mShowingGift2 == null) {
                gift2.release();
            }
            if (mShowingGift1 == null) {
                gift1.release();
            }

            return;
        }
        for (MessageItem messageItem : sggs) {//逐条重新排队显示
            // The flag is cleared before each replayed gift; the next sortToShowGift sets it
            // again.
            isSortingGift = false;
            sortToShowGift(messageItem.getSggInfo());
            try {
                // A 50 ms gap between replayed gifts.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Matches on sender, receiver and gift id. Non-combo gifts also need to fall within 3000 ms of
     * the entry's last time. Combo gifts need a higher count than the entry holds. The first match
     * in pool order wins.
     */
    private GiftPoolItem findGiftItemFromPool(SGGInfo gift) {
        for (GiftPoolItem item : mGiftPool) {
            if (item.getFromid().equals(gift.getFromid()) && item.getToid().equals(gift.getToid()) && item.getGiftid().equals(gift.getGiftid())) {//相等
                if (TextUtils.isEmpty(gift.getAttach())) {//不是连击模式的礼物，只处理相隔时间是否小于3秒
                    if (Math.abs(item.getLasttime() - gift.getTime()) < 3000) {
                        return item;
                    }
                } else {//连击模式
                    if (Integer.valueOf(gift.getAttach()) > item.getAttach()) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private MessageItem findShowGiftItem(SGGInfo gift) {
        MessageItem result = null;
        // do/while(false) lets the first matching slot break out; slots are checked in the order
        // 1, 2, 3.
        do {
            if (mShowingGift1 != null) {
                if (mShowingGift1.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift1.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift1.getSggInfo().getGiftid().equals(gift.getGiftid())) {//相等
                    if (TextUtils.isEmpty(gift.getAttach())) {//不是连击模式的礼物，只处理相隔时间是否小于3秒
                        if (Math.abs(mShowingGift1.getSggInfo().getTime() - gift.getTime()) < 3000) {
                            result = mShowingGift1;
                            break;
                        }
                    } else {//是连击模式的礼物
                        // Showing items always carry an attach, because newMessageItem fills it
                        // from giftcount when empty.
                        if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift1.getSggInfo().getAttach())) {
                            result = mShowingGift1;
                            break;
                        }
                    }
                }
            }
            if (mShowingGift2 != null) {
                if (mShowingGift2.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift2.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift2.getSggInfo().getGiftid().equals(gift.getGiftid())) {//相等
                    if (TextUtils.isEmpty(gift.getAttach())) {//不是连击模式的礼物，只处理相隔时间是否小于3秒
                        if (Math.abs(mShowingGift2.getSggInfo().getTime() - gift.getTime()) < 3000) {
                            result = mShowingGift2;
                            break;
                        }
                    } else {//是连击模式的礼物
                        if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift2.getSggInfo().getAttach())) {
                            result = mShowingGift2;
                            break;
                        }
                    }
                }
            }
            if (mShowingGift3 != null) {
                if (mShowingGift3.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift3.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift3.getSggInfo().getGiftid().equals(gift.getGiftid())) {//相等
                    if (TextUtils.isEmpty(gift.getAttach())) {//不是连击模式的礼物，只处理相隔时间是否小于3秒
                        if (Math.abs(mShowingGift3.getSggInfo().getTime() - gift.getTime()) < 3000) {
                            result = mShowingGift3;
                            break;
                        }
                    } else {//是连击模式的礼物
                        if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift3.getSggInfo().getAttach())) {
                            result = mShowingGift3;
                            break;
                        }
                    }
                }
            }
        } while (false);

        // A combo count of "1" starts a new run, so it always gets its own display even when a
        // slot matches.
        if ("1".equals(gift.getAttach())) {//连击的第一个，作为新礼物显示
            result = null;
        }
        return result;
    }

    /**
     * Updates the shown gift in place and copies its name onto the incoming info.
     */
    private MessageItem oldMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        SGGInfo oldgift = messageitem.getSggInfo();
        giftinfo.setGiftname(oldgift.getGiftname());
        oldgift.setTime(giftinfo.getTime());
        if (TextUtils.isEmpty(giftinfo.getAttach())) {
            // Non-combo repeats add up. A shown attach "3" plus giftcount "2" becomes "5". Combo
            // gifts take the incoming count as is.
            oldgift.setAttach(String.valueOf(Integer.valueOf(messageitem.getSggInfo().getAttach()) + Integer.valueOf(giftinfo.getGiftcount())));
        } else {
            oldgift.setAttach(giftinfo.getAttach());
        }
        oldgift.setReward_money(giftinfo.getReward_money());
        oldgift.setReward_multiple(giftinfo.getReward_multiple());
        return messageitem;
    }

    private MessageItem newMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        messageitem = new MessageItem();
        messageitem.setType(6);
        // A gift without a combo count uses its giftcount as the displayed count.
        if (TextUtils.isEmpty(giftinfo.getAttach())) {
            giftinfo.setAttach(giftinfo.getGiftcount());
        }
        GiftListResponse.Gift gift = findGiftFromAllList(giftinfo.getGiftid());
        // An id missing from the gift list shows the placeholder name.
        giftinfo.setGiftname((gift == null) ? "神秘礼物" : gift.getName());
        if (giftinfo.getFromid().equals(mRoomInfo.getUserid())) {
            giftinfo.setUpdate_avatar_time(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(giftinfo.getFromid());
            if (userItem == null) {
                giftinfo.setUpdate_avatar_time(String.valueOf(DateUtil.getCurrentMS()));
            } else {
                String updateavatar = "";
                switch (userItem.getType()) {
                    case 0:
                        updateavatar = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case 1:
                        updateavatar = userItem.getUser().getUpdate_avatar_time();
                        break;
                }
                giftinfo.setUpdate_avatar_time(updateavatar);
            }
        }
        messageitem.setSggInfo(giftinfo);
        return messageitem;
    }

    private void notifyOldGift(GiftShowingItem messageItem) {
        messageItem.getGiftview().setSgginfo(messageItem.getGiftitem().getSggInfo());
        isSortingGift = false;
    }

    private void deleteGiftDelay(MessageItem messageItem) {
        Message msg = mHandler.obtainMessage();
        msg.what = 18;
        msg.obj = messageItem;
        // Removal fires 3200 ms later, 200 ms past the 3000 ms merge window. Every merge schedules
        // another removal message.
        mHandler.sendMessageDelayed(msg, 3200);
    }

    private void postToInsertGift(MessageItem messageItem) {
        // The time is restamped to now on display, so the 3000 ms merge window runs from local
        // display time, not the sender's time.
        messageItem.getSggInfo().setTime(DateUtil.getCurrentMS());
        Message msg = mHandler.obtainMessage();
        msg.what = 17;
        msg.obj = messageItem;
        mHandler.sendMessage(msg);
    }

    private void postToNotifyGift(GiftShowingItem messageItem) {
        messageItem.getGiftitem().getSggInfo().setTime(DateUtil.getCurrentMS());
        Message msg = mHandler.obtainMessage();
        msg.what = 16;
        msg.obj = messageItem;
        mHandler.sendMessage(msg);
    }

    /**
     * Matching is by identity. If the item holds no slot any more, nothing is drawn, but the flag
     * is still cleared.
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
     * Sets isSortingGift; insertNewGift and notifyOldGift clear it once the view is updated.
     */
    private void sortToShowGift(SGGInfo giftinfo) {
        isSortingGift = true;
        MessageItem messageitem = findShowGiftItem(giftinfo);
        if (messageitem == null)//不在显示中的列表中，加入显示或礼物池
        {
            // The pool is used only when all three slots are taken.
            if (mShowingGift1 != null && mShowingGift2 != null && mShowingGift3 != null)//显示中已经达到3个，加入礼物池
            {
                GiftPoolItem poolItem = findGiftItemFromPool(giftinfo);
                if (poolItem == null)//礼物池里没找到
                {
                    poolItem = new GiftPoolItem();
                    poolItem.setLasttime(giftinfo.getTime());
                    poolItem.setToid(giftinfo.getToid());
                    poolItem.setFromid(giftinfo.getFromid());
                    poolItem.setGiftid(giftinfo.getGiftid());
                    if (TextUtils.isEmpty(giftinfo.getAttach())) {
                        // Non-combo pool counts accumulate: 2 and then 3 give 5. Combo counts
                        // replace the pooled value.
                        poolItem.setAttach(Integer.valueOf(giftinfo.getGiftcount()));
                    } else {
                        poolItem.setAttach(Integer.valueOf(giftinfo.getAttach()));
                    }
                    messageitem = newMessageItem(messageitem, giftinfo);

                    ArrayList<MessageItem> items = new ArrayList<>();
                    items.add(messageitem);
                    poolItem.setGifts(items);
                    mGiftPool.add(poolItem);
                } else {
                    poolItem.setLasttime(giftinfo.getTime());
                    if (TextUtils.isEmpty(giftinfo.getAttach())) {
                        poolItem.setAttach(Integer.valueOf(giftinfo.getGiftcount()) + Integer.valueOf(poolItem.getAttach()));
                    } else {
                        poolItem.setAttach(Integer.valueOf(giftinfo.getAttach()));
                    }
                    messageitem = newMessageItem(messageitem, giftinfo);
                    ArrayList<MessageItem> items = poolItem.getGifts();
                    items.add(messageitem);
                }
            } else {//显示还有位置，加入显示中
                // Sleeps a flat 500 ms, not the remaining time, on whatever thread is sorting.
                if (DateUtil.getCurrentMS() - activityCreateTime < 500) {//起始时间不足500毫秒，先等待
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {

                    }
                }
                // Gifts whose flash name contains "swf" never use the local flash. Other gifts use
                // it only when DIR.ROOM/<giftid>/config.ini exists and parses.
                if (!TextUtils.isEmpty(giftinfo.getGiftflash()) && giftinfo.getGiftflash().contains("swf"))
                {
                    giftinfo.setIsflash(false);
                } else {
                    String configpath = DIR.ROOM + giftinfo.getGiftid() + "/config.ini";
                    File configf = new File(configpath);
                    if (configf.exists()) {
                        giftinfo.setIsflash(true);
                        try {
                            String configjson = new String(DataTransUtil.File2byte(configpath), "UTF-8");
                            JSONObject object = new JSONObject(configjson);
                            // optInt yields 0 when size_x is absent.
                            int size_xi = object.optInt("size_x");
                            giftinfo.setFlashscale(size_xi);
                        } catch (Exception e1) {
                            giftinfo.setIsflash(false);
                        }
                    } else {
                        giftinfo.setIsflash(false);
                    }
                }

                messageitem = newMessageItem(messageitem, giftinfo);

                // Free slots fill in the order 3, 2, 1. A non-flash gift releases the view's
                // previous flash.
                if (mShowingGift3 == null) {
                    mShowingGift3 = messageitem;
                    if (giftinfo.isflash()) {
                        gift3.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift3.release();
                    }
                } else if (mShowingGift2 == null) {
                    mShowingGift2 = messageitem;
                    if (giftinfo.isflash()) {
                        gift2.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift2.release();
                    }
                } else if (mShowingGift1 == null) {
                    mShowingGift1 = messageitem;
                    if (giftinfo.isflash()) {
                        gift1.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift1.release();
                    }
                }
                postToInsertGift(messageitem);
                deleteGiftDelay(messageitem);//添加到显示之后，3200毫秒后删除
            }
        } else {// 已经在显示中，在上一次基础上增加即可

            GiftShowingItem showingItem = new GiftShowingItem();
            // Finds the view for the slot the match came from.
            if (messageitem == mShowingGift1) {
                showingItem.setGiftview(gift1);
            } else if (messageitem == mShowingGift2) {
                showingItem.setGiftview(gift2);
            } else if (messageitem == mShowingGift3) {
                showingItem.setGiftview(gift3);
            }
            messageitem = oldMessageItem(messageitem, giftinfo);
            showingItem.setGiftitem(messageitem);
            postToNotifyGift(showingItem);

            deleteGiftDelay(messageitem);
        }
    }


    @Override
    protected void onGetServiceMsg(SANInfo sanInfo) {
        // Blocks the calling thread in 500 ms steps until room info, users and messages are all
        // set. A message that arrives before the room is entered still finds them.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {//防止还没有进房间获取到相关信息的时候，漂浮信息已经过来了，需要等待
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Only a message sent by the logged-in user updates the local balance from the message.
        // That case also sends handler message 15 and posts a bag-count event.
        if (sanInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sanInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
            EventBus.getDefault().post(new NotifyBagCountEvent("65", 1));
        }

        // Only a message for the room being watched updates its total point.
        if (sanInfo.getRoomnumber().equals(mRoomNumber)) {
            mRoomInfo.setTotalpoint(sanInfo.getTopoint());
            notifyZhuboInfo();
        }

        // A non-empty background name selects the custom canvas path; any other message takes the
        // plain path.
        if (sanInfo.getExtra() != null && !TextUtils.isEmpty(sanInfo.getExtra().getBg())) {
            CostumFlyMsgExtra extra = sanInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();


            String url = NetConfig.getCostumFly(extra.getBg());

            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg(sanInfo.getMsg());
            // Type 2 marks items built from SANInfo, and onGetFlyMsg uses 0 for SFMInfo.
            // onCallToShowFlyMessage reads these types back to pick the info object.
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


            // These parses sit outside the try below. A missing or non-numeric field throws here,
            // and the item is never posted.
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

            // Only the avatar lookup is guarded. A non-numeric sender id makes Long.valueOf throw,
            // and ids of 0 or below also get no avatar.
            try {
                String fromid = sanInfo.getFromid();
                if (Long.valueOf(fromid) <= 0) {
                    item.setAvatar(null);
                } else {
                    String avatartime_temp = "";
                    if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
                        avatartime_temp = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem userItem = findUserItem(sanInfo.getFromid());
                        if (userItem == null) {
                            // For a sender not in the user list, the current time in milliseconds
                            // is used as the avatar time.
                            avatartime_temp = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            // User types other than 0 and 1 leave the avatar time empty.
                            switch (userItem.getType()) {
                                case 0:
                                    avatartime_temp = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1:
                                    avatartime_temp = userItem.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }
                    item.setAvatar(NetConfig.getAvatar(sanInfo.getFromid(), avatartime_temp));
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
            flyItem.setType(2);
            flyItem.setSanInfo(sanInfo);
            if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem userItem = findUserItem(sanInfo.getFromid());
                if (userItem == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String avatartime_temp = "";
                    switch (userItem.getType()) {
                        case 0:
                            avatartime_temp = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1:
                            avatartime_temp = userItem.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(avatartime_temp);
                }
            }
            showFlyMessage(flyItem);
        }
    }

    /**
     * Same flow as onGetServiceMsg, but for SFMInfo with item type 0. It does not post the
     * bag-count event.
     */
    @Override
    protected void onGetFlyMsg(SFMInfo sfmInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {//防止还没有进房间获取到相关信息的时候，漂浮信息已经过来了，需要等待
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (sfmInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sfmInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }
        if (mRoomNumber.equals(sfmInfo.getRoomnumber())) {
            //更新累计像素
            mRoomInfo.setTotalpoint(sfmInfo.getTopoint());
            notifyZhuboInfo();
        }
        if (sfmInfo.getExtra() != null && !TextUtils.isEmpty(sfmInfo.getExtra().getBg())) {
            CostumFlyMsgExtra extra = sfmInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();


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
                String fromid = sfmInfo.getFromid();
                if (Long.valueOf(fromid) <= 0) {
                    item.setAvatar(null);
                } else {
                    String avatartime_temp = "";
                    if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
                        avatartime_temp = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem userItem = findUserItem(sfmInfo.getFromid());
                        if (userItem == null) {
                            avatartime_temp = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (userItem.getType()) {
                                case 0:
                                    avatartime_temp = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1:
                                    avatartime_temp = userItem.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }
                    item.setAvatar(NetConfig.getAvatar(sfmInfo.getFromid(), avatartime_temp));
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
            flyItem.setType(0);
            flyItem.setSfmInfo(sfmInfo);
            if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem userItem = findUserItem(sfmInfo.getFromid());
                if (userItem == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String avatartime_temp = "";
                    switch (userItem.getType()) {
                        case 0:
                            avatartime_temp = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1:
                            avatartime_temp = userItem.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(avatartime_temp);
                }
            }
            showFlyMessage(flyItem);
        }
    }

    /**
     * The subscriber runs on the main thread, so posting here keeps all view work off the calling
     * thread.
     */
    private void showFlyMessage(FlyItem flyItem) {
        EventBus.getDefault().post(flyItem);
    }


    /**
     * 准备需要显示的漂浮信息
     */
    private void prepareCostumFlyMsg(CostumFlyItem item) {
        // Resolves the background file and downloads it when absent. It then decodes and caches
        // the bitmap by file name, and posts the item only if a bitmap exists.
        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }
        File file = new File(DIR.ROOM + "/" + item.getFilename());
        File tempfile = new File(DIR.ROOMTEMP + "/" + item.getFilename());
        // The file name comes from the message. Both paths must resolve inside their directory, so
        // a name such as "../x" drops the item.
        if (!isInsideDir(DIR.ROOM, file) || !isInsideDir(DIR.ROOMTEMP, tempfile)) {
            item.setSuccess(false);
            return;
        }
        item.setBg_file(file.getAbsolutePath());

        item.setSuccess(true);
        if (file.exists() == false) {
            if (mLoadingLux.contains(tempfile.getAbsolutePath())) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                prepareCostumFlyMsg(item);
                return;
            }
            mLoadingLux.add(tempfile.getAbsolutePath());
            // The download goes to the temp directory and is copied into DIR.ROOM only after it
            // succeeds. A partial download therefore never passes the exists() check above.
            boolean load = HttpUtils.getInstance().executeLoad(item.getBg_url(), tempfile.getAbsolutePath(), new HttpListener());
            if (load) {
                boolean copy = FileUtil.copyFileResult(tempfile.getAbsolutePath(), file.getAbsolutePath());
                if (copy) {
                    item.setSuccess(true);
                } else {
                    item.setSuccess(false);
                }
            } else {
                item.setSuccess(false);
            }
            // The temp path is released whether the download or copy succeeded or not.
            mLoadingLux.remove(tempfile.getAbsolutePath());
        }
        if (item.isSuccess()) {
            if (mFlyMsgBgBmps == null) {
                mFlyMsgBgBmps = new HashMap<>();
            }
            // One bitmap per file name is shared by all views. Catching Throwable also covers
            // OutOfMemoryError, which leaves the bitmap null.
            Bitmap bitmap = mFlyMsgBgBmps.get(item.getFilename());
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeFile(item.getBg_file());
                    if (bitmap != null) {
                        mFlyMsgBgBmps.put(item.getFilename(), bitmap);
                    }
                } catch (Throwable e) {

                }
            }
            // decodeFile returns null for an unreadable file, and then nothing is posted.
            if (bitmap != null) {
                //成功
                EventBus.getDefault().post(item);
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." before comparing. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            // The trailing separator stops a sibling with a longer name from matching. With dir
            // /data/room, the file /data/roomtemp/f does not start with "/data/room/" and is
            // rejected.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 通知收到高级漂浮信息
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowCostumFlyMessage(CostumFlyItem item) {
        // The bitmap is taken from the cache filled in prepareCostumFlyMsg; if a finished banner
        // has released it in the meantime, it is decoded again here. The count for this file name
        // rises by one per view; a missing or non-positive count restarts at 1.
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
        Integer use = mFlyMsgBgUse.get(item.getFilename());
        if (use != null && use > 0) {
            use = use + 1;
        } else {
            use = 1;
        }
        mFlyMsgBgUse.put(item.getFilename(), use);

        final CostumFlyMsgCanvasView flyMsgView = new CostumFlyMsgCanvasView(this);
        flyMsgView.setMsgInfo(item, bitmap);
        flymsgFL.addView(flyMsgView);
        if (mFlyKvs == null) {
            mFlyKvs = new ArrayList<>();
        }
        switch (item.getType()) {
            case 1:
                // A type 1 item from another room becomes a tap target that jumps to that room. An
                // item for the current room stays inert.
                if (!mRoomNumber.equals(item.getRoomnumber())) {
                    flyMsgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSkipToRoom(item.getRoomnumber());
                        }
                    });
                }
                break;
            default:
                break;
        }


        // Starts fully off the right edge, one screen width away.
        float startx = DisplayUtil.getDisplayMetrics(this).widthPixels;
        flyMsgView.setTranslationX(startx);


        final float positiony = item.getPositiony();
        final KVCostumFlyItem kvCostumFlyItem = new KVCostumFlyItem(positiony, flyMsgView);
        mFlyKvs.add(kvCostumFlyItem);

        // A positiony from 0 to 100 is a percent of the container height, and the view's bottom is
        // kept inside. Height 1000, positiony 95 and view height 120 give 950, clamped to 880.
        if (positiony >= 0 && positiony <= 100) {
            int transy = (int) (flymsgFL.getHeight() * positiony / 100);
            if (flyMsgView.getMyHeight() + transy > flymsgFL.getHeight()) {
                transy = flymsgFL.getHeight() - flyMsgView.getMyHeight();
            }
            flyMsgView.setTranslationY(transy);
        } else {
            // Out-of-range positions pick a random y between 1/10 and 3/5 of the height, e.g. 100
            // to 600 for height 1000.
            int y0 = flymsgFL.getHeight() / 10 * 1;
            int y1 = flymsgFL.getHeight() / 5 * 3;
            int random = (int) (y0 + Math.random() * (y1 - y0));
            flyMsgView.setTranslationY(random);
        }


        // The 44 values are spread evenly over the duration, giving 43 steps. Sliding in and
        // sliding out each take 1/43 of the stay time, and the view holds at 0 for 41/43. A stay
        // time of 8600 ms gives 200 ms in, 8200 ms held and 200 ms out.
        ObjectAnimator translationUp = ObjectAnimator.ofFloat(flyMsgView, "translationX", new float[]{
                startx,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0 - startx,
        });
        translationUp.setDuration(item.getStaytime());
        translationUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed before the count drops. The shared bitmap is recycled only
                // once no running view still counts on it.
                mFlyKvs.remove(kvCostumFlyItem);
                flymsgFL.removeView(flyMsgView);


                Integer use = mFlyMsgBgUse.get(item.getFilename());
                use = use - 1;
                mFlyMsgBgUse.put(item.getFilename(), use);
                if (use <= 0) {
                    Bitmap bitmap = mFlyMsgBgBmps.remove(item.getFilename());
                    //回收bitmap
                    if (bitmap != null) {
                        bitmap.recycle();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowFlyMessage(FlyItem flyItem) {
        final RelativeLayout flyRL = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_room_fly, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        flymsgFL.addView(flyRL, lp);
        String name = "";
        String content = "";
        String userid = "";
        final String roomber;
        switch (flyItem.getType()) {
            case 0:
                name = flyItem.getSfmInfo().getFromname();
                content = flyItem.getSfmInfo().getMsg();
                userid = flyItem.getSfmInfo().getFromid();
                break;
            case 1:
                name = flyItem.getHbfInfo().getFromname();
                content = "我发了一个全服红包，快来抢啊";
                userid = flyItem.getHbfInfo().getFromid();

                roomber = flyItem.getHbfInfo().getRoomnumber();
                if (!mRoomNumber.equals(roomber)) {
                    flyRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSkipToRoom(roomber);
                        }
                    });
                }
                break;
            case 2:
                name = flyItem.getSanInfo().getFromname();
                content = flyItem.getSanInfo().getMsg();
                userid = flyItem.getSanInfo().getFromid();
                break;
            default:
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

        // Plain messages use a random y between 3/10 and 3/5 of the height, e.g. 300 to 600 for
        // height 1000. They cross from startx to -startx in 15 s.
        int y0 = flymsgFL.getHeight() / 10 * 3;
        int y1 = flymsgFL.getHeight() / 5 * 3;

        int random = (int) (y0 + Math.random() * (y1 - y0));
        flyRL.setTranslationY(random);

        flyRL.animate()
                .translationX(-startx)
                .setDuration(15000)
                .setListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                flymsgFL.removeView(flyRL);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }
                ).start();
    }

    private void onConnectedToRoom() {
    }

    protected void onSkipToRoom(String roomnumber) {
        // Acts only on a non-empty room number that differs from the current one.
        if (!TextUtils.isEmpty(roomnumber) && !roomnumber.equals(mRoomNumber)) {
            // Co-host publishing and playback are stopped before the main stream. Then the service
            // is disconnected, the skip event is posted and the activity finishes, in that order.
            if(is1Living) {
                finishLianMai();
                stopPublish1();
            }
            if(is1Watching){
                stopPlay1();
            }
            stopPlay();
            disconnectFromService();
            SkipRoomEvent event = new SkipRoomEvent();
            event.setRoomnumber(roomnumber);
            EventBus.getDefault().post(event);
            finish();
        }
    }


    /**
     * When mThisMode1 is 2, connect and disconnect send no message. Otherwise, message 7 follows 3
     * s after connecting.
     */
    private void onZhuboConnected() {
        if (mThisMode1 != 2) {
            mHandler.sendEmptyMessageDelayed(7, 3000);
        }
    }

    private void onZhuboDisConnected() {
        if (mThisMode1 != 2) {
            mHandler.sendEmptyMessage(8);
        }
    }

    private void notifyZhuboInfo() {
        mHandler.sendEmptyMessage(11);
    }


    /**
     * Modes 2, 1, 0 and 6 show the edit bar. Modes 0 and 6 also hide iconLL and the bottom game,
     * and closeEdit restores the game through needRestoreBottomGame.
     */
    private void openEdit() {
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
            editLL.setVisibility(View.VISIBLE);
            if (mThisMode == 0) {
                iconLL.setVisibility(View.INVISIBLE);
            } else if (mThisMode == 6) {
                iconLL.setVisibility(View.INVISIBLE);
            }
            et_msg.requestFocus();
            // Message 13 follows 100 ms after the focus request.
            mHandler.sendEmptyMessageDelayed(13, 100);

            isOpenEdit = true;
            if (isGiftListShow) {// 如果礼物界面可见->隐藏已可见的礼物界面
                hideGiftList();
            }
            if (mThisMode == 0) {
                if (isBottomGameShow) {// 隐藏底部游戏界面，关闭编辑时恢复
                    needRestoreBottomGame = true;
                    hideBottomGame();
                }
            } else if (mThisMode == 6) {
                if (isBottomGameShow) {// 隐藏底部游戏界面，关闭编辑时恢复
                    needRestoreBottomGame = true;
                    hideBottomGame();
                }
            }


        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
            isOpenEdit = true;
            if (isGiftListShow) {// 如果礼物界面可见->隐藏已可见的礼物界面
                hideGiftList();
            }
            // In modes 3 and 7 the bottom game is hidden without setting needRestoreBottomGame, so
            // closeEdit does not bring it back.
            if (mThisMode == 3) {
                if (isBottomGameShow) {// 隐藏底部游戏界面
                    hideBottomGame();
                }
            } else if (mThisMode == 7) {
                if (isBottomGameShow) {// 隐藏底部游戏界面
                    hideBottomGame();
                }
            }


        }
    }

    private void closeEdit() {
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
            hideSoftInput();
            editLL.setVisibility(View.GONE);
            if (mThisMode == 0) {
                iconLL.setVisibility(View.VISIBLE);
            } else if (mThisMode == 6) {
                iconLL.setVisibility(View.VISIBLE);
            }
            isOpenEdit = false;
            // The flag is cleared before showBottomGame, so the game is restored once per hide.
            if (needRestoreBottomGame) {
                needRestoreBottomGame = false;
                showBottomGame();
            }
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
            hideSoftInput();
            et_msg.clearFocus();
            isOpenEdit = false;

        }
    }

    /**
     * 获取该房间的管理员(守护) 用于判断自己是否是管理员
     */
    private void getAdminList() {
        // The list is replaced before the request, so showViewerInfo sees an empty list until the
        // response arrives. On a failed request or an error code, it stays empty.
        mAdminList = new ArrayList<>();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("num", "1000");
        params.add("page", "0");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2//live/" + mRoomNumber + "/guard/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    AdminListResponse response = gson.fromJson(string, AdminListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<AdminListResponse.Admin> admins = response.getData();
                        mAdminList.clear();
                        if (admins == null || admins.size() == 0) {
                            return;
                        }
                        for (AdminListResponse.Admin admin : admins) {
                            // Only the guard ids are kept, because showViewerInfo compares them
                            // with the current user's id.
                            mAdminList.add(admin.getGuard().getId());
                        }

                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * 获得房间的老板的信息
     */
    private void getRoomerInfo() {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + mRoomInfo.getUserid() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("获取直播间信息失败");
            }

            @Override
            public void onHttpSuccess(String string) {
                // The progress indicator is dismissed before parsing, so it also closes when
                // parsing fails and the error is ignored.
                dismissBbProgress();
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();

                    mRoomerDetail = gson.fromJson(string, type);
                    if (mRoomerDetail.getApi_code().equals("200")) {
                        mHandler.sendEmptyMessage(33);// 主播信息

                    } else {
                        showToastShort(mRoomerDetail.getApi_msg() + "");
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
     * Viewing yourself uses witch 0. The room owner opens with isanchor true, but only when
     * mThisMode1 is not 1. Other users open with 3 when the current user is in the admin list, and
     * with 2 otherwise.
     */
    private void showViewerInfo(String userid) {
        if (userid.equals(App.getApp().getUserInfo().getUserid())) {// 是查看自己
            showUserInfo(userid, false, 0);
        } else {
            if (userid.equals(mRoomInfo.getUserid())) {
                if (mThisMode1 != 1) {
                    showUserInfo(userid, true, 2);
                }
            } else {// 是直播间用户
                if (mAdminList.contains(App.getApp().getUserInfo().getUserid())) {
                    showUserInfo(userid, false, 3);
                } else {
                    showUserInfo(userid, false, 2);
                }
            }
        }
    }

    private void showUserInfo(String userid, boolean isanchor, int witch) {
        // The dialog is created and registered with EventBus only once, and later calls reuse it
        // with new arguments.
        if (mUserInfoDialog == null) {

            mUserInfoDialog = new UserInfoDialog(this);
            EventBus.getDefault().register(mUserInfoDialog);
        }
        mUserInfoDialog.setUserId(mRoomNumber, userid, isanchor, witch);
        mUserInfoDialog.show();
    }

    /**
     * 获取观看用户列表
     */
    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserlist");
        params.add("roomnumber", mRoomNumber);
        // The current time in ms makes each request URL different.
        params.add("rand", String.valueOf(DateUtil.getCurrentMS()));
        params.add("pagesize", String.valueOf(pageSize));
        params.add("page", String.valueOf(pageNo));
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();

                    UserList userList = gson.fromJson(string, type);
                    if (userList.getCode().equals("200")) {
                        ArrayList<UserList.User> users = userList.getUser();
                        // The viewer count is updated even when this page is empty. An empty page
                        // returns before the trim, so the list keeps its old entries.
                        mViewerCount = userList.getNum();
                        if (users == null || users.size() == 0) {
                            return;
                        }
                        // This keeps only the entries of the earlier pages before the page is
                        // appended, so reloading a page replaces it instead of adding it twice.
                        // For example, with pageNo 3 and pageSize 10, the first 20 entries stay.
                        while (mUsers.size() > (pageNo - 1) * pageSize) {
                            mUsers.remove(mUsers.size() - 1);
                        }
                        for (UserList.User user : users) {
                            // The room owner is never added to the viewer list.
                            if (!user.getUserid().equals(mRoomInfo.getUserid())) {
                                UserItem item = new UserItem();
                                item.setType(1);
                                item.setUser(user);
                                mUsers.add(item);
                            }
                        }
                        // Modes 2, 1, 0 and 6 use the full viewer adapter, and modes 5, 4, 3 and 7
                        // use the half one. Any other mode refreshes neither.
                        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
                            mFullViewersAdapter.notifyDataSetChangedHandler();
                        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfViewersAdapter.notifyDataSetChangedHandler();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void getShouHus() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserlist");
        params.add("roomnumber", mRoomNumber);
        params.add("guard", "1");
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();

                    UserList userList = gson.fromJson(string, type);
                    if (userList.getCode().equals("200")) {
                        ArrayList<UserList.User> users = userList.getUser();
                        if (users == null || users.size() == 0) {
                            return;
                        }
                        // An empty guard list returns before the clear, so the previous guards
                        // stay shown.
                        mShouHus.clear();
                        mShouHus.addAll(users);
                        mShouHuAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        switch (what) {
            case -2007:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                break;
            case -2006:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                break;
            case -2005:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                break;
            case -2004:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                break;
            case -2003:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                break;
            case -2002:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                break;
            case -2001:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                break;
            case -1011:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                break;
            case -1010:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                break;
            case -1009:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                break;
            case -1008:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1007:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                break;
            case -1006:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_CONNECT_FAILED");
                break;
            case -1004:
                Log.d("RTMP_TAG", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1003:
                Log.d("RTMP_TAG", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                break;
            default:
                Log.d("RTMP_TAG", "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 0:
                Log.d("RTMP_TAG", "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                // Opening the stream sends message 27 after 1 s.
                mHandler.sendEmptyMessageDelayed(27, 1000);
                break;
            case 1:
                Log.d("RTMP_TAG", "KSY_STREAMER_OPEN_FILE_SUCCESS");
                break;
            case 1000:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_INIT_DONE");
                break;
            case 3001:
                Log.d("RTMP_TAG", "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                break;
            case 3002:
                // msg1 is in bps, and the integer division gives kbps, for example 1500000 becomes
                // 1500.
                Log.d("RTMP_TAG", "BW raise to " + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Log.d("RTMP_TAG", "BW drop to " + msg1 / 1000 + "kpbs");
                break;
            default:
                Log.d("RTMP_TAG", "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
        }
    }

    /**
     * Runs on an EventBus background thread, so the downloads below block only that thread. A type
     * of -1 marks the gift as unusable, and the handler never gets it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void prepareLuxuryPic(LuxuryPic luxuryPic) {
        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }
        File file = new File(DIR.ROOM + "/" + luxuryPic.getName());
        File tempfile = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName());
        // Both paths are built from the gift name, so each must resolve inside its own directory
        // before anything is written; otherwise the gift is dropped.
        if (!isInsideDir(DIR.ROOM, file) || !isInsideDir(DIR.ROOMTEMP, tempfile)) {
            luxuryPic.setType(-1);
            return;
        }
        luxuryPic.setLocalpath(file.getAbsolutePath());
        // Files are downloaded to the temp directory first and then copied to the room directory,
        // so a file only appears under DIR.ROOM after a finished download and copy.
        if (!file.exists()) { // 如果文件不存在
            // mLoadingLux holds the temp paths of downloads in progress. A second call for the
            // same path calls this method again from the top after a short wait, so it passes only
            // once the file exists or the entry has been removed.
            if (mLoadingLux.contains(tempfile.getAbsolutePath())) { // 已经发起下载
                //等待下载完成
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                prepareLuxuryPic(luxuryPic);
                return;
            }
            mLoadingLux.add(tempfile.getAbsolutePath());
            boolean load = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl(), tempfile.getAbsolutePath(), new HttpListener());
            if (load) {
                boolean copy = FileUtil.copyFileResult(tempfile.getAbsolutePath(), file.getAbsolutePath());
                if (!copy) {
                    luxuryPic.setType(-1);
                }
            } else {
                luxuryPic.setType(-1);
            }
            // The entry is removed whether the download succeeded or failed, so a later gift with
            // this name can try again.
            mLoadingLux.remove(tempfile.getAbsolutePath());
        }
        if (luxuryPic.getType() != -1) {// 下载成功或者已经存在
            // 检测plist，png 和 mp3
            if (luxuryPic.getName().contains("plist")) {
                File png = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "png"));
                File temppng = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "png"));
                if (!isInsideDir(DIR.ROOM, png) || !isInsideDir(DIR.ROOMTEMP, temppng)) {
                    luxuryPic.setType(-1);
                    return;
                }
                if (!png.exists()) {
                    if (mLoadingLux.contains(temppng.getAbsolutePath())) { // 已经发起下载
                        //等待下载完成
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        prepareLuxuryPic(luxuryPic);
                        return;
                    }
                    mLoadingLux.add(temppng.getAbsolutePath());
                    boolean load = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl().replace("plist", "png"), temppng.getAbsolutePath(), new HttpListener());
                    if (load) {
                        boolean copy = FileUtil.copyFileResult(temppng.getAbsolutePath(), png.getAbsolutePath());
                        if (!copy) {
                            luxuryPic.setType(-1);
                        }
                    } else {
                        luxuryPic.setType(-1);
                    }
                    mLoadingLux.remove(temppng.getAbsolutePath());
                }
                // The mp3 path is checked even when sound is off, and a path outside either
                // directory still drops the whole gift.
                File mp3 = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "mp3"));
                File tempmp3 = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "mp3"));
                if (!isInsideDir(DIR.ROOM, mp3) || !isInsideDir(DIR.ROOMTEMP, tempmp3)) {
                    luxuryPic.setType(-1);
                    return;
                }

                // 只在开启了音效后，才予以下载
                if (giftMusicOn) {
                    if (!mp3.exists()) {
                        if (mLoadingLux.contains(tempmp3.getAbsolutePath())) { // 已经发起下载
                            //等待下载完成
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            prepareLuxuryPic(luxuryPic);
                            return;
                        }
                        mLoadingLux.add(tempmp3.getAbsolutePath());
                        boolean load = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl().replace("plist", "mp3"), tempmp3.getAbsolutePath(), new HttpListener());
                        if (load) {
                            FileUtil.copyFileResult(tempmp3.getAbsolutePath(), mp3.getAbsolutePath());
                        }
                        mLoadingLux.remove(tempmp3.getAbsolutePath());
                    }
                    if (mp3.exists()) {
                        try {
                            // Playback runs at volume 0.2, and any error from the player is
                            // ignored.
                            if (!isDestroy) {
                                MediaPlayerUtil.getInstance().play(mp3.getAbsolutePath(), 0.2f);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // Message 9 carries the gift to the handler only when it is still usable and the activity
        // has not been destroyed.
        if (luxuryPic.getType() != -1 && !isDestroy) {
            Message msg = mHandler.obtainMessage();
            msg.what = 9;
            msg.obj = luxuryPic;
            mHandler.sendMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToFocusRoomer(FocusRoomerEvent event) {
        // Event 0 follows the room owner and sets isfav to "1". Event 1 only sets "0" locally. Any
        // other value is ignored. Either way message 11 updates the owner info at once.
        switch (event.getEvent()) {
            case 0:
                focusRoomer();
                mRoomInfo.setIsfav("1");
                notifyZhuboInfo(); // 立即通知
                break;
            case 1:
                mRoomInfo.setIsfav("0");
                notifyZhuboInfo(); // 立即通知
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToCancelAccount(CancelAccountEvent event) {
        // The cut-off is sent for the current user's id and nickname.
        UAAInfo info = new UAAInfo();
        info.setUserid(App.getApp().getUserInfo().getUserid());
        info.setNickname(App.getApp().getUserInfo().getNickName());
        onCutOff(info);
    }

    /**
     * Dispatches UI work by msg.what. Nothing runs once isDestroy is set. Any exception, including
     * a failed cast of msg.obj, is caught and dropped, so a bad message is ignored rather than
     * crashing the screen. Codes 9 and anything above 38 fall through to default and do nothing.
     */
    private void onHandleMessage(Message msg) {
        try {
            if (!isDestroy) {
                switch (msg.what) {
                    case 0:
                        onPlayPrepared();
                        break;
                    case 1:
                        onGetRoomInfoSuccess(mRoomInfo);
                        break;
                    case 2:
                        startPlay();
                        hideAnchorPause();
                        break;
                    case 3:
                        // Playback is torn down while the anchor is away. Case 2 restarts it and
                        // removes the notice.
                        showAnchorPause("主播暂时离开，稍后回来");
                        destoryPlay();
                        break;
                    case 4:
                        showForceCloseDialog();
                        break;
                    case 5:
                        showOnKickOutTip();
                        break;
                    case 6:
                        showFocusTip();
                        break;
                    case 7:
                        // Case 7 hides the closed overlay and resumes playback. Case 8 is its
                        // reverse and also shows the viewer count on the overlay.
                        closeRL.setVisibility(View.INVISIBLE);
                        startPlay();
                        break;
                    case 8:
                        stopPlay();
                        // Only modes 1 and 4 load the web game background when playback stops.
                        if (mThisMode == 1 || mThisMode == 4) {
                            loadWebGameBg();
                        }
                        tv_count1.setText(mViewerCount);
                        closeRL.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        tv_count.setText(mViewerCount);
                        break;
                    case 11:
                        // Tag "1" marks the avatar as already requested, so repeated room-info
                        // refreshes do not reload the image.
                        if (!"1".equals(iv_avatar.getTag())) {
                            ImageUtil.showUrl(WatchLiveActivity.this, iv_avatar, 100, 100, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
                            iv_avatar.setTag("1");
                        }
                        tv_nick.setText(mRoomInfo.getNickname());
                        tv_totalpoint.setText(mRoomInfo.getTotalpoint());
                        tv_roomnumber.setText(mRoomNumber);
                        // An empty viplevel or "0" hides the badge. INVISIBLE keeps its layout
                        // space.
                        if (!TextUtils.isEmpty(mRoomInfo.getViplevel()) && !mRoomInfo.getViplevel().equals("0")) {
                            iv_vip.setVisibility(View.VISIBLE);
                        } else {
                            iv_vip.setVisibility(View.INVISIBLE);
                        }
                        if (mRoomInfo.getIsfav().equals("1")) {
                            // Modes 0, 1, 2 and 6 show the follow state with tv_follow, and modes
                            // 3, 4, 5 and 7 use iv_follow. The same split picks the full or half
                            // message adapter below. A mode outside 0–7 touches neither view.
                            if (mThisMode == 0 || mThisMode == 1 || mThisMode == 2 || mThisMode == 6) {
                                tv_follow.setVisibility(View.GONE);
                            } else if (mThisMode == 3 || mThisMode == 4 || mThisMode == 5 || mThisMode == 7) {
                                iv_follow.setVisibility(View.GONE);
                            }
                        } else {
                            if (mThisMode == 0 || mThisMode == 1 || mThisMode == 2 || mThisMode == 6) {
                                tv_follow.setVisibility(View.VISIBLE);
                                tv_follow.setText("关注");
                            } else if (mThisMode == 3 || mThisMode == 4 || mThisMode == 5 || mThisMode == 7) {
                                iv_follow.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 12:
                        // Past 5 messages the list height is pinned to the container height so it
                        // stops growing beyond msgRL. The WRAP_CONTENT check means this happens
                        // only once. The same step is repeated in cases 36 and 37.
                        if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            rv_msg.getLayoutParams().height = msgRL.getHeight();
                        }
                        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
                            mFullMsgAdapter.notifyDataSetChanged();
                        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfMsgAdapter.notifyDataSetChanged();
                        }
                        // Jumps to the newest message only while msgListIdle is true, so a list
                        // the user has moved away from is not pulled back.
                        if (mMsgs.size() > 0 && msgListIdle) {
                            rv_msg.scrollToPosition(mMsgs.size() - 1);
                        }
                        break;
                    case 13:
                        et_msg.requestFocus();
                        showSoftInput(et_msg);
                        break;
                    case 14:
                        // Bag list is sized to match the gift list. Shifting the panel down by its
                        // own height before showing it places it just below its resting position.
                        rv_bags.getLayoutParams().height = rv_gifts.getHeight();
                        // This lets it be animated up from there.
                        giftRL.setTranslationY(giftRL.getHeight());
                        giftRL.setVisibility(View.VISIBLE);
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
                        // A gift slot is freed once 3000 ms have passed since its item's time,
                        // e.g. an item stamped at 10000 ms is hidden at the first tick at or after
                        // 13000 ms. Math.abs makes a time ahead of the clock count the same way.
                        // Each freed slot posts its own GiftHandlerEvent, so clearing three slots
                        // posts three events.
                        if (mShowingGift1 != null && Math.abs(mShowingGift1.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {//礼物显示结束
                            gift1.hide();
                            mShowingGift1 = null;
                            EventBus.getDefault().post(new GiftHandlerEvent());
                        }
                        if (mShowingGift2 != null && Math.abs(mShowingGift2.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {//礼物显示结束
                            gift2.hide();
                            mShowingGift2 = null;
                            EventBus.getDefault().post(new GiftHandlerEvent());
                        }
                        if (mShowingGift3 != null && Math.abs(mShowingGift3.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {//礼物显示结束
                            gift3.hide();
                            mShowingGift3 = null;
                            EventBus.getDefault().post(new GiftHandlerEvent());
                        }
                        break;
                    case 19:
                        // The listener is set again for every incoming packet. Every time it is
                        // the same takePacket call on the current room number.
                        redpackFL.setListener(new RedPackFramLayout.Listener() {
                            @Override
                            public void onOpen(String uuid) {
                                takePacket(mRoomNumber, uuid);
                            }
                        });
                        redpackFL.addPack((HBFInfo) msg.obj);
                        break;
                    case 20:
                        serviceredpackFL.setListener(new ServiceRedPackFramLayout.Listener() {
                            @Override
                            public void onOpen(String uuid) {
                                takePacket(mRoomNumber, uuid);
                            }
                        });
                        serviceredpackFL.addPack((HBFInfo) msg.obj);
                        break;
                    case 21: {
                        //抢到红包的通知
                        lib.notification.Configuration configuration = new lib.notification.Configuration.Builder()
                                .setAnimDuration(150L).setDispalyDuration(1000L).build();
                        View notifyview = LayoutInflater.from(this).inflate(R.layout.layout_redpack_notification, null);
                        HBQInfo hbqInfo = (HBQInfo) msg.obj;
                        ((TextView) notifyview.findViewById(R.id.tv_who)).setText(hbqInfo.getUsername());
                        ((TextView) notifyview.findViewById(R.id.tv_num)).setText(hbqInfo.getGet());
                        ((TextView) notifyview.findViewById(R.id.tv_unit)).setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                        NotificationView view = NotificationView.build(this, Effects.slideOnTop, R.id.notifyFL, notifyview, configuration);
                        view.show();
                        break;
                    }
                    case 22: {
                        //连麦请求
                        if (mLianMaiConfirm == null) {
                            mLianMaiConfirm = new ConfirmDialog(this);
                            mLianMaiConfirm.setTitle("连麦请求");
                            mLianMaiConfirm.setConfirm("同意");
                        }
                        final LianMaiRequestInfo info = (LianMaiRequestInfo) msg.obj;
                        mLianMaiConfirm.setListener(new ConfirmDialog.Listener() {
                            @Override
                            public void onConfirm() {
                                agreeLianMai(mRoomNumber, info.getUsernumber());
                            }

                            @Override
                            public void onCancel() {
                                dissentLianMai(mRoomNumber, info.getUsernumber());
                            }
                        });
                        mLianMaiConfirm.setTip(info.getNickname() + "请求连麦");
                        mLianMaiConfirm.show();
                        break;
                    }
                    case 23:
                        setPushAddress1(App.getApp().getUserInfo().getPush_video_add());
                        startPublish1();
                        break;
                    case 24:
                        setPullAddress1(msg.obj.toString());
                        startPlay1();
                        break;
                    case 25:
                        // Only tears down what is active. Both publishing and watching may be
                        // stopped by one message.
                        if (is1Living) {
                            stopPublish1();
                        }
                        if (is1Watching) {
                            stopPlay1();
                        }
                        break;
                    case 26:
                        //重新推流
                        mPublisher1.setUrl(mPushAddress1);
                        mPublisher1.startStream();
                        break;
                    case 27:
                        startLianMai(mRoomNumber);
                        break;
                    case 28:
                        //账号在其他地方登录
                        if (mCutOffTip == null) {
                            mCutOffTip = new TipDialog(this);
                            mCutOffTip.setTitle("温馨提示");
                            mCutOffTip.setTip("您已在其他地方登录");
                            mCutOffTip.setConfirm("重新登录");
                            mCutOffTip.setListener(new TipDialog.Listener() {
                                @Override
                                public void onDismiss() {
                                    App.getApp().cancelAccount(WatchLiveActivity.this);
                                    App.getApp().exitApplication();
                                    startActivity(PreLoginActivity.class);
                                }
                            });
                        }
                        mCutOffTip.show();
                        break;
                    case 29:
                        //网络丢失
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
                        break;
                    case 30: {
                        //未读消息数
                        int messagecount = msg.arg1;
                        // A count of zero or less hides the badge instead of showing "0".
                        if (messagecount > 0) {
                            tv_unread.setText(String.valueOf(messagecount));
                            tv_unread.setVisibility(View.VISIBLE);
                        } else {
                            tv_unread.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case 31:
                        gametiRL.setVisibility(View.INVISIBLE);
                        break;
                    case 32:
                        vvtopLL.setVisibility(View.INVISIBLE);
                        vvbottomLL.setVisibility(View.INVISIBLE);
                        break;
                    case 33:
                        contributionView.setVisibility(View.VISIBLE);
                        // The banner needs the room owner's user id, so mRoomInfo must be set
                        // before this message.
                        contributionView.initBanner(mRoomInfo.getUserid(), this, getSupportFragmentManager());
                        contributionView.showInfo(this, mRoomerDetail);
                        break;
                    case 34:
                        showMissDialog();
                        break;
                    case 35:
                        showCallPlayRefused((WanRefuseInfo) msg.obj);
                        break;
                    case 36:
                        if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            rv_msg.getLayoutParams().height = msgRL.getHeight();
                        }
                        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
                            // Assumes the first entry has already been taken out of mMsgs before
                            // this message arrives. The adapter is told about the removal only
                            // after the list changed.
                            mFullMsgAdapter.notifyItemRemoved(0);
                        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfMsgAdapter.notifyItemRemoved(0);
                        }
                        break;
                    case 37:
                        if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            rv_msg.getLayoutParams().height = msgRL.getHeight();
                        }
                        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
                            // Assumes the new entry was appended to the end of mMsgs, so its index
                            // is size - 1.
                            mFullMsgAdapter.notifyItemInserted(mMsgs.size() - 1);
                        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfMsgAdapter.notifyItemInserted(mMsgs.size() - 1);
                        }
                        if (mMsgs.size() > 0 && msgListIdle) {
                            rv_msg.scrollToPosition(mMsgs.size() - 1);
                        }
                        break;
                    case 38:
                        GameWinInfo gameWinInfo = (GameWinInfo) msg.obj;
                        showDaShangTip(gameWinInfo.getGiftid(), gameWinInfo.getGiftimg(), gameWinInfo.getGiftprice());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 分享
     */
    private void share(SHARE_MEDIA share_media) {
        // Shares only when the target client is installed. Otherwise a toast names the missing
        // client. Platforms not listed below fail silently.
        final boolean isInstall = UMShareAPI.get(this).isInstall(this, share_media);
        if (isInstall) {
            // Progress dialogs shown by the share SDK while it works.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            ShareAction shareAction = new ShareAction(this);
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();

            // An empty configured title falls back to a default sentence. Either text then has
            // [nickname] and [title] replaced with the room's values.
            if (TextUtils.isEmpty(title)) {
                title = mRoomInfo.getNickname() + "正在示例直播卖萌，还不进来围观";
            }

            title = title.replace("[nickname]", mRoomInfo.getNickname());
            title = title.replace("[title]", mRoomInfo.getShowtitle());
            // The description follows the same fallback and placeholder rules as the title.
            if (TextUtils.isEmpty(des)) {
                des = mRoomInfo.getNickname() + "正在示例直播卖萌，还不进来围观";
            }
            des = des.replace("[nickname]", mRoomInfo.getNickname());
            des = des.replace("[title]", mRoomInfo.getShowtitle());
            shareAction.setPlatform(share_media).withMedia(image).withTitle(title)
                    .withText(des)
                    .withTargetUrl(NetConfig.SHARE_RELEASE + "/live/" + mRoomNumber)
                    .setCallback(mUMShareListener);
            shareAction.share();
        } else {
            switch (share_media) {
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
                default:
                    break;
            }
        }
    }

    private void addShareCount() {
        HttpUtils http = HttpUtils.getInstance();
        // The trailing "?" is kept with no query parameters. The response goes to an empty
        // HttpListener and is not read.
        String url = NetConfig.HOST + "v2/share/success?";
        http.get(url, null, new HttpListener());
    }

    /**
     * Row holder for the half-screen message list. Its fields are bound through LibRecInject.
     */
    private class HalfMessageHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;

        public HalfMessageHolder(View itemView) {
            super(itemView);
        }
    }

    private void setSelected(GiftListResponse.Gift gift) {
        // Tapping the gift that is already selected clears the selection and disables sending.
        // Otherwise every other gift is cleared first, so at most one gift is selected at a time.
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            // Picking a different gift stops any running countdown and puts the send button back
            // before the selection changes.
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            // mAllGifts may hold null filler entries, so those are skipped. mBags entries are used
            // without a null check.
            for (GiftListResponse.Gift item : mAllGifts) {
                if (item != null) {
                    item.setSelected(false);
                }
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        // The description is set in both branches, so it still shows after a gift is deselected.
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
     * Returns null when no bag item is selected. Because selection is exclusive, at most one item
     * matches.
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

    /**
     * Returns the last selected entry, or null when nothing is selected or the list holds only
     * nulls.
     */
    private GiftListResponse.Gift getSelectedGift() {
        GiftListResponse.Gift gift = null;
        for (GiftListResponse.Gift item : mAllGifts) {
            if (item == null) {
                continue;
            }
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }

    private class BagHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public BagHolder(View itemView) {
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
            BagHolder holder = new BagHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(BagHolder holder, int position) {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            // Each cell is a quarter of the screen width wide, and its height is set equal to make
            // it square.
            holder.itemView.getLayoutParams().width = dm.widthPixels / 4;
            holder.itemView.getLayoutParams().height = holder.itemView.getLayoutParams().width;
            // Bag items must have a non-null getItem(), because its icon, name and description are
            // read directly.
            final BagListResponse.BagItem gift = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getItem().getIcon()));
            holder.tv_count.setText(String.valueOf(gift.getItem_num()));
            holder.tv_name.setText(gift.getItem().getName());
            holder.itemView.setSelected(gift.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelected(gift);
                    // Rebinding every cell removes the highlight from the previously selected
                    // item.
                    notifyDataSetChanged();
                }
            });

        }
    }

    private class GiftHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;

        @LibRecInject(R.id.right)
        public View right;
        @LibRecInject(R.id.bottom)
        public View bottom;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;

        public GiftHolder(View itemView) {
            super(itemView);
        }
    }

    private class GiftAdapter extends BaseAdapter<GiftHolder, GiftListResponse.Gift> {

        public GiftAdapter(Context context, ArrayList<GiftListResponse.Gift> datas) {
            super(context, datas);

        }

        @Override
        public int getItemViewType(int position) {
            // A null entry must be checked first, because calling getName on it would throw. Types
            // 0 and 2 inflate the same layout.
            GiftListResponse.Gift gift = getItem(position);
            if (gift == null) {
                return 2;
            }
            if ("红包".equals(gift.getName())) {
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
                default:
                    break;
            }
            return view;
        }

        @Override
        protected GiftHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            GiftHolder holder = new GiftHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(GiftHolder holder, final int position) {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            holder.itemView.getLayoutParams().width = dm.widthPixels / 4;
            holder.itemView.getLayoutParams().height = holder.itemView.getLayoutParams().width;
            final GiftListResponse.Gift gift = getItem(position);

            if (gift == null) {
                holder.iv_gift.setVisibility(View.INVISIBLE);
                // Filler cells in even positions show the bottom line. Odd filler cells use
                // INVISIBLE and keep their space, while real gifts below use GONE.
                int de = position % 2;
                if (de == 0) {
                    holder.bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom.setVisibility(View.INVISIBLE);
                }
            } else {
                // Recycled views may still be pulsing or scaled down from another gift. The
                // animation and scale are reset before this gift is bound.
                holder.iv_gift.clearAnimation();
                holder.iv_gift.setScaleX(1.0f);
                holder.iv_gift.setScaleY(1.0f);
                ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getIcon()));
                // The "红包" cell opens showFHBDialog instead of joining the selection, and its name
                // and price are not set here.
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
                        // Only one gift may pulse at a time. The previous animators are cancelled
                        // before new ones are built on this cell's image.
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
                        // Scales 1 → 0.7 → 1 over 950 ms and restarts forever, since a repeat
                        // count of -1 is ValueAnimator.INFINITE.
                        mmSelectedGiftAnimatorX = ObjectAnimator.ofFloat(mSelectdGiftIV, "scaleX", 1, 0.7f, 1).setDuration(950);
                        mmSelectedGiftAnimatorX.setRepeatMode(ValueAnimator.RESTART);
                        mmSelectedGiftAnimatorX.setRepeatCount(-1);
                        mmSelectedGiftAnimatorY = ObjectAnimator.ofFloat(mSelectdGiftIV, "scaleY", 1, 0.7f, 1).setDuration(950);
                        mmSelectedGiftAnimatorY.setRepeatMode(ValueAnimator.RESTART);
                        mmSelectedGiftAnimatorY.setRepeatCount(-1);
                        mSelectedGiftAnimator.playTogether(mmSelectedGiftAnimatorX, mmSelectedGiftAnimatorY);
                        mSelectedGiftAnimator.start();
                    } else {
                        // This view was the pulsing one but is now bound to an unselected gift, so
                        // its animation is stopped.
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
                // The first bind of a real gift posts message 14 after 1000 ms. isGiftInit makes
                // sure it is posted only once.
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
     * This empty override consumes the back key, so pressing back never finishes this screen.
     */
    @Override
    public void onBackPressed() {
    }


    private class GameHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public GameHolder(View itemView) {
            super(itemView);
        }
    }

    private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem> {

        public GameAdapter(Context context, ArrayList<GameListResponse.GameItem> datas) {
            super(context, datas);

        }


        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_room_gamelist, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            GameHolder holder = new GameHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(GameHolder holder, int position) {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            // Only the width is forced here, so game cells keep the height their layout gives
            // them.
            holder.itemView.getLayoutParams().width = dm.widthPixels / 4;
            final GameListResponse.GameItem item = getItem(position);
            holder.tv_num.setText(String.valueOf(item.getOnline()));
            holder.tv_name.setText(item.getName());
            // The game icon is used as given, unlike gift and bag icons, which go through
            // NetConfig.getImageUrl.
            ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150, item.getIcon());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameEvent event = new GameEvent();
                    event.setFull(item.getFull());
                    event.setHeight(item.getHeight());
                    event.setTouchheight(item.getTouch_height());
                    // The token, user fields and mRoomNumber are read when the click happens, not
                    // when the cell is bound.
                    event.setUrl(NetConfig.HOST + "v2/goto_game_page?gameid=" + item.getId() + "&token="+ App.getApp().getUserInfo().getToken()
                            + "&userid=" + App.getApp().getUserInfo().getUserid()
                            + "&usernumber=" + App.getApp().getUserInfo().getUserNumber()
                            + "&roomnumber=" + mRoomNumber + "&platform=android");
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1001, a successful result allows entry and replays onGetRoomInfoSuccess with
        // the stored mRoomInfo. Any other result closes the screen.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                canEntry = true;
                onGetRoomInfoSuccess(mRoomInfo);
            } else {
                canEntry = false;
                finish();
            }
        }
    }

    private class ShouHuHolder extends RecyclerView.ViewHolder {


        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;


        public ShouHuHolder(View itemView) {
            super(itemView);
        }
    }

    private class ShouHuAdapter extends BaseAdapter<ShouHuHolder, UserList.User> {

        public ShouHuAdapter(Context context, ArrayList<UserList.User> datas) {
            super(context, datas);

        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_shouhulist2, parent, false);
        }

        @Override
        protected ShouHuHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            ShouHuHolder holder = new ShouHuHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(ShouHuHolder holder, int position) {

            UserList.User item = getItem(position);
            final String userid = item.getUserid();
            final String avatartime = item.getUpdate_avatar_time();
            final String vip = item.getViplevel();
            final String name = item.getNickname();
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
            // The VIP badge shows only when viplevel is non-empty and not "0". INVISIBLE keeps the
            // nickname in the same position.
            if (!TextUtils.isEmpty(vip) && !vip.equals("0")) {
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            holder.tv_nick.setText(name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on guard entries do nothing until isZhuboIn is true.
                    if (isZhuboIn) {
                        if (isOpenEdit) {//如果已经打开了输入法，点击出去，那么先将输入法关闭，不做其他动作
                            closeEdit();
                        } else {
                            showViewerInfo(userid);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder shared by all message layouts. Fields a layout lacks can be absent.
     *
     * Row views for the full-screen message list, filled by LibRecInject from the given view ids.
     */
    private class FullMessageHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;//主播标签

        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;//财富等级图标
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;//财富等级值
        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;//自定义图片

        @LibRecInject(R.id.tv_content)
        public TextView tv_content;//信息
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public FullMessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Chat list for the half-screen message area. Each row's view type is its MessageItem type.
     */
    private class HalfMessageAdapter extends BaseAdapter<HalfMessageHolder, MessageItem> {

        public HalfMessageAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // A null item maps to type 0, so it still gets the public layout. Binding then returns
            // early and leaves the row unfilled.
            return getItem(position) == null ? 0 : getItem(position).getType();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            // The view type is the message type. Public, welcome, leave and gift messages share
            // one layout. System and heart messages each have their own.
            switch (viewType) {
                case 0:
                case 4:
                case 5:
                case 6:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public2, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_system2, parent, false);
                    break;
                case 7:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_heart2, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected HalfMessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            HalfMessageHolder holder = new HalfMessageHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(HalfMessageHolder holder, int position) {
            // Nothing is bound until room info exists, since the anchor check needs the owner's
            // id.
            if (mRoomInfo == null) {
                return;
            }
            MessageItem item = getItem(position);
            if (item == null) {
                return;
            }
            String fromid = null;
            String fromlevel = "";
            boolean showLevel = false;//true 显示前方头像及级别，否则不显示

            String costumImg = "";
            float costumImgH = 0.5f;
            String content = "";
            String fromName;
            switch (item.getType()) {
                case 0://0公屏信息
                    if (item.getPublicmsg() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getPublicmsg().getImg())) {
                        costumImg = item.getPublicmsg().getImg();
                        // imgh must parse as a float whenever img is non-empty.
                        costumImgH = Float.valueOf(item.getPublicmsg().getImgh());
                    }
                    fromName = item.getPublicmsg().getFromname();
                    fromid = item.getPublicmsg().getFromid();
                    fromlevel = item.getPublicmsg().getFromlevel();
                    showLevel = true;
                    String toName = "";
                    // "ALL" means the message has no single target, so no "@name " prefix is
                    // added.
                    if (!"ALL".equals(item.getPublicmsg().getToname())) {
                        toName = "@" + item.getPublicmsg().getToname() + " ";
                    }
                    content = fromName + "：" + toName + item.getPublicmsg().getContent();
                    SpannableString spanString = new SpannableString(content);
                    int color = getContext().getResources().getColor(R.color.room_message_4);
                    // The span covers the sender name plus the full-width colon. For "Ann：@Bob hi"
                    // it colors 0..4.
                    spanString.setSpan(new ForegroundColorSpan(color), 0, fromName.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString);
                    break;
                case 3://3系统消息
                    if (item.getSysinfo() == null) {
                        return;
                    }
                    showLevel = false;
                    holder.tv_content.setText(item.getSysinfo().getMsg());
                    break;
                case 4://4欢迎消息
                    if (item.getWelcominfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getWelcominfo().getImg())) {
                        costumImg = item.getWelcominfo().getImg();
                        costumImgH = Float.valueOf(item.getWelcominfo().getImgh());
                    }
                    fromName = item.getWelcominfo().getUserinfo().getNickname();
                    fromid = item.getWelcominfo().getUserinfo().getUserid();
                    fromlevel = String.valueOf(item.getWelcominfo().getUserinfo().getRichlevel());
                    // Welcome messages collect the sender's level but never show it.
                    showLevel = false;

                    String carName = "";
                    WelcomInfo.Car car = item.getWelcominfo().getCar();
                    if (car != null) {
                        carName = car.getGiftname();
                    }
                    if (TextUtils.isEmpty(carName)) {//无座驾
                        content = "欢迎 " + fromName + " 进入房间";
                        SpannableString spanString4 = new SpannableString(content);
                        int color5 = getContext().getResources().getColor(R.color.room_message_5);
                        // "欢迎 " is 3 chars, so for "Ann" only chars 3..6 are colored.
                        spanString4.setSpan(new ForegroundColorSpan(color5), "欢迎 ".length(), "欢迎 ".length() + fromName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanString4);
                    } else {//有座驾
                        content = "欢迎 " + fromName + " 乘坐 " + carName + " 进入房间";
                        SpannableString spanString5 = new SpannableString(content);
                        int color6 = getContext().getResources().getColor(R.color.room_message_5);
                        spanString5.setSpan(new ForegroundColorSpan(color6), "欢迎 ".length(), "欢迎 ".length() + fromName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int color7 = getContext().getResources().getColor(R.color.room_message_2);
                        // The car name starts after "欢迎 " (3 chars), the name and " 乘坐 " (4
                        // chars). For name "Ann" and car "X" the span is 10..11.
                        spanString5.setSpan(new ForegroundColorSpan(color7), "欢迎 ".length() + fromName.length() + " 乘坐 ".length(), "欢迎 ".length() + fromName.length() + " 乘坐 ".length() + carName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanString5);
                    }
                    break;
                case 5://5离开消息
                    if (item.getByeinfo() == null) {
                        return;
                    }
                    fromName = item.getByeinfo().getNickname();
                    fromid = item.getByeinfo().getUserid();
                    fromlevel = String.valueOf(item.getByeinfo().getLevel());
                    showLevel = true;
                    content = fromName + " 离开了房间";
                    SpannableString spanString3 = new SpannableString(content);
                    int color4 = getContext().getResources().getColor(R.color.room_message_5);
                    spanString3.setSpan(new ForegroundColorSpan(color4), 0, fromName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString3);
                    break;
                case 6://6 送礼消息
                    if (item.getSggInfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getSggInfo().getImg())) {
                        costumImg = item.getSggInfo().getImg();
                        costumImgH = Float.valueOf(item.getSggInfo().getImgh());
                    }
                    SGGInfo sggInfo = item.getSggInfo();
                    fromName = sggInfo.getFromname();
                    fromid = sggInfo.getFromid();
                    fromlevel = sggInfo.getFromlevel();
                    showLevel = true;
                    content = fromName + "送了" + sggInfo.getToname() + sggInfo.getGiftcount() + "个" + sggInfo.getGiftname();
                    SpannableString spanString2 = new SpannableString(content);
                    int color1 = getContext().getResources().getColor(R.color.room_message_5);
                    spanString2.setSpan(new ForegroundColorSpan(color1), 0, fromName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int color2 = getContext().getResources().getColor(R.color.room_message_5);
                    spanString2.setSpan(new ForegroundColorSpan(color2), fromName.length() + "送了".length(), fromName.length() + "送了".length() + sggInfo.getToname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int color3 = getContext().getResources().getColor(R.color.room_message_2);
                    // The gift name is colored from after the count and "个" to the end. For
                    // "Ann送了Bob3个Rose" the spans are 0..3 (Ann), 5..8 (Bob) and 10..14 (Rose).
                    // getGiftcount() is a string, so its length is its digit count.
                    spanString2.setSpan(new ForegroundColorSpan(color3), fromName.length() + "送了".length() + sggInfo.getToname().length() + sggInfo.getGiftcount().length() + "个".length(), spanString2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString2);

                    break;
                case 7://7点赞消息
                    if (item.getSkkInfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getSkkInfo().getImg())) {
                        costumImg = item.getSkkInfo().getImg();
                        costumImgH = Float.valueOf(item.getSkkInfo().getImgh());
                    }
                    String name = item.getSkkInfo().getName();
                    fromid = item.getSkkInfo().getUserid();
                    fromlevel = item.getSkkInfo().getLevel();
                    showLevel = true;
                    Random random = new Random();
                    content = name + "点亮了" + "heart";
                    SpannableString spanString6 = new SpannableString(content);
                    //随机选一种颜色的心形图标替换 "heart"
                    int[] hearts = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2,
                            R.drawable.heart3, R.drawable.heart4, R.drawable.heart5, R.drawable.heart6,
                            R.drawable.heart7, R.drawable.heart8};
                    // nextInt(9) picks index 0..8, matching the nine entries. A new pick is made
                    // on every bind, so a rebound row may show a different heart color.
                    int heartRes = hearts[random.nextInt(9)];
                    VerticalImageSpan imageSpan = new VerticalImageSpan(getContext(), heartRes);
                    // The 5-char "heart" placeholder is drawn as an image. For name "Ann" the
                    // image covers 6..11. EXCLUSIVE_EXCLUSIVE keeps the image from spreading to
                    // text typed at either edge.
                    spanString6.setSpan(imageSpan, name.length() + "点亮了".length(), name.length() + "点亮了".length() + "heart".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                    holder.tv_content.setText(spanString6);

                    break;
            }

            // The costume view is hidden whenever the message has no image, so recycled rows don't
            // keep an old one.
            if (holder.iv_costum != null) {
                if (TextUtils.isEmpty(costumImg)) {
                    holder.iv_costum.setVisibility(View.GONE);
                } else {
                    // costumImgH is used as a width-to-height ratio against the view's layout
                    // height. An imgh of "2.5" with a height of 40px gives a width of 100px.
                    holder.iv_costum.getLayoutParams().width = (int) (costumImgH * holder.iv_costum.getLayoutParams().height);
                    ImageUtil.showUrl(getContext(), holder.iv_costum, NetConfig.getCostumTag(costumImg));
                    holder.iv_costum.setVisibility(View.VISIBLE);
                }
            }

            //以下用于显示等级
            if (showLevel) {
                try {
                    // The room owner's id marks the anchor, who gets the anchor badge in place of
                    // a level. Any exception in this block leaves the badge views as they were
                    // before.
                    if (mRoomInfo.getUserid().equals(fromid)) {//主播
                        holder.iv_anchor.setVisibility(View.VISIBLE);
                        holder.levelRL.setVisibility(View.GONE);
                    } else {
                        String flag = fromlevel;

                        // fromlevel is the key into the level table. When no row matches, no level
                        // image or text is set.
                        LevelTable tb = App.getApp().getLevel(flag);
                        if (tb == null) {
                            holder.levelRL.setVisibility(View.INVISIBLE);
                        } else {
                            ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(tb.getImg()));
                            holder.tv_level.setText(tb.getLevel());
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
            // A click handler is only attached when the message names a sender.
            if (!TextUtils.isEmpty(fromid) && holder.tv_content != null) {
                // fromid is reassigned above, so the anonymous listener needs this
                // single-assignment copy to capture it.
                String finalFromid = fromid;
                holder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps only act while the anchor is in the room. If the half-screen input
                        // is open, a tap closes it instead of opening the viewer card.
                        if (isZhuboIn) {
                            if (isOpenEdit) {
                                closeEdit();
                            } else {
                                showViewerInfo(finalFromid);
                            }
                        }

                    }
                });
            }

        }
    }

    /**
     * Adapter for the chat message list. Each row's layout and text depend on
     * MessageItem.getType().
     */
    private class FullMessageAdapter extends BaseAdapter<FullMessageHolder, MessageItem> {

        public FullMessageAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // A null item maps to type 0, which uses the public layout. afterBindViewHolder then
            // returns early for it.
            return getItem(position) == null ? 0 : getItem(position).getType();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            // Types 0, 4, 5 and 6 share the public layout, 3 uses the system layout and 7 the
            // heart layout. Message types must stay within these values.
            switch (viewType) {
                case 0:
                case 4:
                case 5:
                case 6:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_system, parent, false);
                    break;
                case 7:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_heart, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected FullMessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new FullMessageHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(FullMessageHolder holder, int position) {
            if (mRoomInfo == null) {
                return;
            }
            MessageItem item = getItem(position);
            if (item == null) {
                return;
            }
            String userid = null;
            String level = "";
            boolean needlevel = false;
            String costumimg = "";//自定义图片
            // This is the default width ratio. It only matters when a custom image is set without
            // its own ratio being parsed.
            float costumimgh = 0.5f;
            switch (item.getType()) {
                case 0:
                    if (item.getPublicmsg() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getPublicmsg().getImg())) {
                        costumimg = item.getPublicmsg().getImg();
                        // imgh must parse as a float whenever img is non-empty. The same rule
                        // applies to the welcome, gift and heart cases below.
                        costumimgh = Float.valueOf(item.getPublicmsg().getImgh());
                    }
                    String name = item.getPublicmsg().getFromname();
                    userid = item.getPublicmsg().getFromid();
                    level = item.getPublicmsg().getFromlevel();
                    needlevel = true;
                    String at = "";
                    // The target name "ALL" means a broadcast, so no "@name " prefix is added.
                    if (!"ALL".equals(item.getPublicmsg().getToname())) {
                        at = "@" + item.getPublicmsg().getToname() + " ";
                    }
                    String s = name + "：" + at + item.getPublicmsg().getContent();
                    SpannableString spanString = new SpannableString(s);
                    int color = getContext().getResources().getColor(R.color.room_message_3);
                    // The span runs to name.length() + 1 so the full-width colon after the name
                    // takes the same colour. For example, name "Tom" gives "Tom：hi", and the span
                    // covers 0..4. Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length() + 1, 34);
                    holder.tv_content.setText(spanString);
                    break;
                case 3:
                    if (item.getSysinfo() == null) {
                        return;
                    }
                    needlevel = false;
                    holder.tv_content.setText(item.getSysinfo().getMsg());

                    break;
                case 4:

                    if (item.getWelcominfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getWelcominfo().getImg())) {
                        costumimg = item.getWelcominfo().getImg();
                        costumimgh = Float.valueOf(item.getWelcominfo().getImgh());
                    }
                    name = item.getWelcominfo().getUserinfo().getNickname();
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    level = String.valueOf(item.getWelcominfo().getUserinfo().getRichlevel());
                    // The welcome level is read but not shown, because needlevel is false here.
                    needlevel = false;

                    String carname = "";
                    WelcomInfo.Car car = item.getWelcominfo().getCar();
                    if (car != null) {
                        carname = car.getGiftname();
                    }

                    if (TextUtils.isEmpty(carname)) {
                        String s1 = "欢迎 ";
                        String s2 = " 进入房间";
                        s = s1 + name + s2;
                        spanString = new SpannableString(s);
                        color = getContext().getResources().getColor(R.color.room_message_1);
                        spanString.setSpan(new ForegroundColorSpan(color), s1.length(), s1.length() + name.length(), 34);
                    } else {
                        String s1 = "欢迎 ";
                        String s2 = " 乘坐 ";
                        String s3 = " 进入房间";
                        s = s1 + name + s2 + carname + s3;
                        spanString = new SpannableString(s);
                        color = getContext().getResources().getColor(R.color.room_message_1);
                        // For example, name "Amy" and car "X" give "欢迎 Amy 乘坐 X 进入房间". The name
                        // span is 3..6 and the car span is 10..11.
                        spanString.setSpan(new ForegroundColorSpan(color), s1.length(), s1.length() + name.length(), 34);
                        int color1 = getContext().getResources().getColor(R.color.room_message_2);
                        spanString.setSpan(new ForegroundColorSpan(color1), s1.length() + name.length() + s2.length(), s1.length() + name.length() + s2.length() + carname.length(), 34);
                    }
                    holder.tv_content.setText(spanString);

                    break;
                case 5:
                    if (item.getByeinfo() == null) {
                        return;
                    }
                    name = item.getByeinfo().getNickname();
                    userid = item.getByeinfo().getUserid();
                    level = String.valueOf(item.getByeinfo().getLevel());
                    needlevel = true;

                    String ss1 = " 离开了房间";
                    s = name + ss1;
                    spanString = new SpannableString(s);
                    color = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length(), 34);

                    holder.tv_content.setText(spanString);

                    break;
                case 6:
                    if (item.getSggInfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getSggInfo().getImg())) {
                        costumimg = item.getSggInfo().getImg();
                        costumimgh = Float.valueOf(item.getSggInfo().getImgh());
                    }
                    SGGInfo gift = item.getSggInfo();
                    name = gift.getFromname();
                    userid = gift.getFromid();
                    level = gift.getFromlevel();
                    needlevel = true;
                    String sss1 = "送了";
                    String sss2 = "个";
                    s = name + sss1 + gift.getToname() + gift.getGiftcount() + sss2 + gift.getGiftname();
                    spanString = new SpannableString(s);
                    color = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length(), 34);
                    int color1 = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color1), name.length() + sss1.length(), name.length() + sss1.length() + gift.getToname().length(), 34);
                    int color2 = getContext().getResources().getColor(R.color.room_message_2);
                    // The start offset skips name, "送了", the receiver name, the count text and
                    // "个", so only the gift name is coloured, up to the end. For example,
                    // "A送了B3个Rose" gives name 0..1, receiver 3..4 and gift 6..10.
                    spanString.setSpan(new ForegroundColorSpan(color2), name.length() + sss1.length() + gift.getToname().length() + gift.getGiftcount().length() + sss2.length(), spanString.length(), 34);

                    holder.tv_content.setText(spanString);

                    break;
                case 7:
                    if (item.getSkkInfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getSkkInfo().getImg())) {
                        costumimg = item.getSkkInfo().getImg();
                        costumimgh = Float.valueOf(item.getSkkInfo().getImgh());
                    }
                    name = item.getSkkInfo().getName();
                    userid = item.getSkkInfo().getUserid();
                    level = item.getSkkInfo().getLevel();
                    needlevel = true;
                    Random random = new Random();
                    String ssss1 = "点亮了";
                    String ssss2 = "heart";
                    s = name + ssss1 + ssss2;
                    spanString = new SpannableString(s);

                    int[] heartdrawables = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4, R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8};
                    // nextInt(9) yields 0..8, one index for each of the nine heart drawables. The
                    // image span replaces the five-character "heart" placeholder. Flag 33 is
                    // SPAN_EXCLUSIVE_EXCLUSIVE. A new Random is made on every bind, so a rebound
                    // row can show a different heart.
                    spanString.setSpan(new VerticalImageSpan(getContext(), heartdrawables[random.nextInt(9)]), name.length() + ssss1.length(), name.length() + ssss1.length() + ssss2.length(), 33);

                    color = getContext().getResources().getColor(R.color.room_message_3);
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length(), 34);

                    holder.tv_content.setText(spanString);
                    break;

            }
            // One holder class serves every layout, so iv_costum is used only when the inflated
            // layout provides it.
            if (holder.iv_costum != null) {
                // Visibility is set in both branches because rows are recycled. Without that, a
                // previous message's image would stay on a row that has none.
                if (TextUtils.isEmpty(costumimg)) {
                    holder.iv_costum.setVisibility(View.GONE);
                } else {
                    // imgh is a width-to-height ratio, and the width is derived from the fixed
                    // layout height. For example, a height of 40 px with imgh "2.5" gives a width
                    // of 100 px.
                    holder.iv_costum.getLayoutParams().width = (int) (holder.iv_costum.getLayoutParams().height * costumimgh);
                    ImageUtil.showUrl(getContext(), holder.iv_costum, NetConfig.getCostumTag(costumimg));
                    holder.iv_costum.setVisibility(View.VISIBLE);
                }
            }
            if (needlevel) {
                try {
                    // Messages from the room owner show the anchor badge instead of a wealth
                    // level.
                    if (mRoomInfo.getUserid().equals(userid)) {
                        holder.iv_anchor.setVisibility(View.VISIBLE);
                        holder.levelRL.setVisibility(View.GONE);
                    } else {
                        // The level string is looked up in the local level table. A null result
                        // means there is no matching entry.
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
                // Welcome and system rows hide both badges. A recycled row may still show the ones
                // from an earlier public or gift message.
                try {
                    holder.iv_anchor.setVisibility(View.GONE);
                    holder.levelRL.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
            // System messages leave userid null, so only rows tied to a user get a click handler.
            if (!TextUtils.isEmpty(userid) && holder.tv_content != null) {
                final String finalUserid = userid;
                holder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing until the anchor is in. While the input box is open, a
                        // tap closes it instead of opening the user card.
                        if (!isZhuboIn) {
                            return;
                        }
                        if (isOpenEdit) {
                            closeEdit();
                        } else {
                            showViewerInfo(finalUserid);
                        }
                    }
                });
            }

        }

    }

    /**
     * Adapter for the avatar-only viewer list.
     */
    private class FullViewerListAdapter extends BaseAdapter<FullViewerHolder, UserItem> {

        public FullViewerListAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_viewer, parent, false);
            return view;
        }

        @Override
        protected FullViewerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new FullViewerHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(FullViewerHolder holder, int position) {
            UserItem item = getItem(position);
            String userid = "";
            String avatartime = "";
            String vip = "";
            // Type 0 users come from a welcome message and type 1 from a user record. Other types
            // leave userid, avatar time and vip empty.
            switch (item.getType()) {
                case 0:
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    avatartime = item.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                    vip = item.getWelcominfo().getUserinfo().getViplevel();
                    break;
                case 1:
                    userid = item.getUser().getUserid();
                    avatartime = item.getUser().getUpdate_avatar_time();
                    vip = item.getUser().getViplevel();

                    break;
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
            // An empty vip or "0" means no VIP badge. INVISIBLE keeps the badge's space so the
            // avatars stay aligned.
            if (TextUtils.isEmpty(vip) || vip.equals("0")) {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
            }
            final String finalUserid = userid;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isZhuboIn) {
                        return;
                    }
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showViewerInfo(finalUserid);
                    }
                }
            });
        }
    }

    /**
     * Adapter for the viewer list that also shows nicknames. Its binding matches
     * FullViewerListAdapter apart from tv_nick.
     */
    private class HalfViewerListAdapter extends BaseAdapter<HalfViewerHolder, UserItem> {

        public HalfViewerListAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_viewer2, parent, false);
            return view;
        }

        @Override
        protected HalfViewerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HalfViewerHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(HalfViewerHolder holder, int position) {
            UserItem item = getItem(position);
            String userid = "";
            String avatartime = "";
            String vip = "";
            String name = "";
            switch (item.getType()) {
                case 0:
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    avatartime = item.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                    vip = item.getWelcominfo().getUserinfo().getViplevel();
                    name = item.getWelcominfo().getUserinfo().getNickname();
                    break;
                case 1:
                    userid = item.getUser().getUserid();
                    avatartime = item.getUser().getUpdate_avatar_time();
                    vip = item.getUser().getViplevel();
                    name = item.getUser().getNickname();
                    break;
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
            if (TextUtils.isEmpty(vip) || vip.equals("0")) {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
            }
            holder.tv_nick.setText(name);
            final String finalUserid = userid;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isZhuboIn) {
                        return;
                    }
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showViewerInfo(finalUserid);
                    }
                }
            });
        }
    }

    private class FullViewerHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;//头像

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;//vip标

        public FullViewerHolder(View itemView) {
            super(itemView);


        }
    }

    private class HalfViewerHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;//头像

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;//vip标
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;


        public HalfViewerHolder(View itemView) {
            super(itemView);

        }
    }
}
