package com.bratetix.iddzb.module.room;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.room.KVCostumFlyItem;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.module.room.playgame.ReceivePlayConfirmDialog;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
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
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.iddzb.widget.view.PeriscopeLayout;
import com.bratetix.iddzb.widget.view.RedPackFramLayout;
import com.bratetix.iddzb.widget.view.RoomContributionView;
import com.bratetix.iddzb.widget.view.ServiceRedPackFramLayout;
import com.bratetix.iddzb.widget.view.ShowingGiftView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.WanApplyInfo;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import lib.flashsupport.FlashGLView;
import lib.plistpng.FPSGLView;
import lib.recyclerview.helper.PagingScrollHelper;
import lib.shapeview.xfer.XfermodeImageView;

import me.grantland.widget.AutofitTextView;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    private static final String TAG = "RTMP_TAG";
    /**
     * Ordered states of the push stream, from connecting to stopped.
     */
    private static final int STATUS_CONNECTING = 0;//连接中
    private static final int STATUS_CONNECTED = 1;//连接成功
    private static final int STATUS_STREAMING = 2;//推流中
    private static final int STATUS_STOP = 3;//停止
    private static final long ANIMATETIME = 100;
    private static final long TIME_DEALY_GIFT_PLUS = 3000;
    private static final int GIFTMODE_SHOP = 0;
    private static final int GIFTMODE_BAG = 1;
    private static final int KAIBO_FROM_WEBSELECT = 0;
    private static final int KAIBO_SHARE = 1;
    private static final int KAIBO_SHARE_SELECTGAME = 2;
    /**
     * Layout modes of the room. The show-animation listener resizes the fly-message area only for
     * MODE_FULLSCREEN_GAMEROOM_BOTTOM and MODE_FULLSCREEN_GAMEROOM_FULLBOTTOM.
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
    private RelativeLayout gametiRL;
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
    private int mKaiboMode = 0;   //开播的模式
    /**
     * Starts as a normal room, so a completed game slide leaves the layout alone until the mode is
     * changed.
     */
    private int mThisMode = MODE_FULLSCREEN_NORMAL;   //默认普通房

    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;
    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;
    @Inject(R.id.glSurfaceView)
    protected GLSurfaceView mGLView;

    /**
     * These are distinct codes, but the suffix in each name is not its value (BASEROOM_13 is 4,
     * BASEROOM_100 is 17). A new code must be checked against every value listed here, not just
     * against the names.
     */
    private static final int BASEROOM_0 = 1;
    private static final int BASEROOM_1 = 29;
    /**
     * 35 sits between BASEROOM_35 (34) and BASEROOM_36 (36), so this range has no gap.
     */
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

    /**
     * Unlike the ones above, these names match their values.
     */
    private static final int BASEROOM_36 = 36;
    private static final int BASEROOM_37 = 37;
    private static final int BASEROOM_38 = 38;

    private RoomInfo mRoomInfo;
    private String mRoomNumber;
    private String mRoomPwd;
    private String mPushAddress;
    private String mPullAddress1;

    private String withtitle;
    private String withgameid;
    private String withpwd;
    private String withgame;
    private String withtag;
    private boolean wantLive = false;

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.tv_money)
    private TextView tv_money;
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
    private TextView tv_sendgif;

    @Inject(R.id.iv_play)
    private ImageView iv_play;
    @Inject(R.id.iv_touch)
    private ImageView iv_touch;

    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;
    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.giftinde)
    private LinearLayout giftinde;
    @Inject(R.id.giftshowingRL)
    private RelativeLayout giftshowingRL;
    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;
    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.numberLL)
    private LinearLayout numberLL;
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    @Inject(R.id.layoutchange)
    private LinearLayout layoutchange;

    private KSYStreamer mPublisher;
    private IjkVideoView vv_live1;
    private ImgFilterBase mImgFilter;

    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.editLL)
    private LinearLayout editLL;
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.redpackFL)
    private RedPackFramLayout redpackFL;
    @Inject(R.id.serviceredpackFL)
    private ServiceRedPackFramLayout serviceredpackFL;
    @Inject(R.id.heartPL)
    private PeriscopeLayout heartPL;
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
    @Inject(R.id.tv_unread)
    private TextView tv_unread;

    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;
    @Inject(R.id.iv_disablelocation)
    private ImageView iv_disablelocation;
    @Inject(R.id.tv_place)
    private TextView tv_place;

    private ArrayList<GiftListResponse.Gift> mAllGifts;
    private View[] mGiftPageIndes;
    private ArrayList<BagListResponse.BagItem> mBags;

    private ImageView mSelectdGiftIV;
    private ObjectAnimator mmSelectedGiftAnimatorX;
    private ObjectAnimator mmSelectedGiftAnimatorY;
    private AnimatorSet mSelectedGiftAnimator;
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
    private UserDetailResponse mRoomerDetail;
    /**
     * Beauty filter is on by default.
     */
    private boolean mIsBeautyOn = true;
    private boolean lighton = false;
    /**
     * Plain int mode, kept separate from mThisMode above.
     */
    private int mode = 3;
    protected boolean is1Watching = false;
    private boolean mMirrorPush = false;
    private ArrayList<MessageItem> mMsgs;

    private ArrayList<UserItem> mUsers;

    private ArrayList<KVCostumFlyItem> mFlyKvs;

    private MessageAdapter mMsgAdapter;
    private GiftAdapter mGiftAdapter;
    private BagAdapter mBagAdapter;
    private ViewerListAdapter mViewersAdapter;

    private PagingScrollHelper mGiftPagingHelper;
    private ArrayList<SGGInfo> mSGGQueue;
    private MessageItem mShowingGift1;
    private MessageItem mShowingGift2;
    private MessageItem mShowingGift3;
    private ArrayList<String> mLuxPicQueue;
    private ArrayList<String> mLoadingLux;
    private ArrayList<String> mAdminList;
    private ArrayList<WanApplyInfo> mWanApplays;
    /**
     * Held weakly, so the bitmap can be collected at any time. Every read must check get() for
     * null.
     */
    private WeakReference<Bitmap> mBeforeLiveBM;
    private Thread mOperateSggThread;
    private boolean isGetRoomInfo = false;
    private HashMap<String, Bitmap> mFlyMsgBgBmps;
    private HashMap<String, Integer> mFlyMsgBgUse;
    private AMapLocationClient mLocationClient;
    private int oldPoint = 0;
    private int oldFans = 0;
    private String locationCity;
    private String mGiftUserId;

    /**
     * Touch-down position, kept so that later move events can be measured against it.
     */
    private float downX;
    private float downY;
    private int mBottomGameHeight;
    private int mFullGameTouchHeight;
    private float nowGrind;
    private float nowRed;
    private float nowWhite;

    private boolean isOnShareResum = false;
    private boolean isQQShare = false;
    private boolean isQQZone = false;
    private boolean isWeiXinShare = false;
    private boolean isWeiXinCircleShare = false;
    private boolean isSinaShare = false;

    // Starts the live broadcast once the share before going live has finished, whatever its outcome
    private UMShareListener mKaiboShareListener = new UMShareListener() {
        // Only a completed share is counted. The error and cancel callbacks below still start the
        // broadcast, so a failed share never keeps the anchor from going live.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            beginLive();
            // Runs after beginLive(), so the broadcast has already started before the share count
            // is updated.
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
     * Built when the field is initialised, with the activity passed in before construction
     * finishes. It only stores a weak reference, so nothing is called back at that point.
     */
    private MyLocationListener mAMapLocationListener = new MyLocationListener(this);
    /**
     * Current offsets of vvFL1. The max values stay 0 until they are set elsewhere, so any clamp
     * against them allows no movement before then.
     */
    private int vvFL1transX = 0;
    private int vvFL1transY = 0;
    private int maxVVFL1TransX = 0;
    private int maxVVFL1TransY = 0;
    /**
     * -1 matches no page index, so the first page reached differs from it.
     */
    private int lastGiftPage = -1;
    private boolean msgListIdle = true;
    /**
     * Paging starts at 1, not 0.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean canSendMsg = true;
    private boolean isZhuboIn = false;
    private boolean isBottomGameShow = false;
    private boolean isFullGameShow = false;
    /**
     * Set only while a game panel slide is running, cleared on end or cancel.
     */
    private boolean isGameAnimating = false;
    private boolean needShowGiftListWhenEnd = false;

    // When the game panel has slid in, shrinks the fly-message area above the bottom game
    private Animator.AnimatorListener mGameShowListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGameAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Both panel flags are set on every completed slide, whatever the mode. Only the two
            // half-screen game modes below also change the layout.
            isGameAnimating = false;
            isBottomGameShow = true;
            isFullGameShow = true;
            // In MODE_FULLSCREEN_GAMEROOM_FULL and MODE_FULLSCREEN_NORMAL neither branch runs, so
            // the fly-message area keeps its size and position.
            if (mThisMode == MODE_FULLSCREEN_GAMEROOM_BOTTOM) {
                iv_room_gift.setVisibility(View.VISIBLE);
                iv_bottomgame.setVisibility(View.GONE);
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                // The new height is taken from the current measured height, not from a saved
                // value. Each completed slide shrinks it by mBottomGameHeight again, so hiding the
                // game has to restore both the height and the translation. Example: height 1000
                // and mBottomGameHeight 300 give height 700 and translationY -300.
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = flymsgFL.getHeight() - mBottomGameHeight;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-mBottomGameHeight);
            } else if (mThisMode == MODE_FULLSCREEN_GAMEROOM_FULLBOTTOM) {
                iv_room_gift.setVisibility(View.VISIBLE);
                iv_bottomgame.setVisibility(View.GONE);
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                // Only this mode reveals the game WebView when the slide ends. In the bottom mode
                // its visibility is left as it was.
                wv_game.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = flymsgFL.getHeight() - mBottomGameHeight;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-mBottomGameHeight);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled slide counts as hidden. The fly-message area is not resized here,
            // because that happens only in onAnimationEnd.
            isGameAnimating = false;
            isBottomGameShow = false;
            isFullGameShow = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Stays true across repeats. Only end or cancel clear it.
            isGameAnimating = true;
        }
    };

    /**
     * Static, and holds the activity only weakly, so the location client does not keep a finished
     * activity alive.
     */
    private static class MyLocationListener implements AMapLocationListener {
        /**
         * Weak, so this listener never extends the activity's lifetime.
         */
        private WeakReference<PlayLiveActivity> mActivity;

        public MyLocationListener(PlayLiveActivity activity) {
            mActivity = new WeakReference<PlayLiveActivity>(activity);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            PlayLiveActivity playLiveActivity = mActivity.get();
            // Once the activity has been collected, location updates are dropped silently.
            if (playLiveActivity != null) {
                playLiveActivity.onPlayLiveLocation(aMapLocation);
            }
        }
    }


}
