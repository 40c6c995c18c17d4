package com.bratetix.iddzb.module.room;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.application.inject.InjectUtil;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import lib.flashsupport.FlashGLView;
import lib.plistpng.FPSGLView;
import lib.util.BitmapUtil;
import lib.util.DisplayUtil;
import org.json.JSONException;
import org.json.JSONObject;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * Viewer room screen; it receives info and error callbacks from the KSYStreamer created for the
 * half-screen mode.
 */
public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {


    private int controlNormalColor;
    private int controlSelectedColor;
    private SoftReference<Bitmap> mCloseRLBM;
    private WeakReference<Bitmap> mInitBM;
    private WeakReference<Bitmap> mAnchorPauseBM;
    private int mVVHeight;
    private int mThisMode = 2;
    private int mThisMode1 = 0;
    private boolean isZhuboIn = false;
    private boolean canEntry = false;
    private boolean isBottomGameShow = false;

    private float MOVE_OFF_Y = 100;
    private float MOVE_OFF_X = 150;


    private int selectedCount = 1;
    /**
     * Initialized from selectedCount, which is declared first, so the running gift total starts at
     * 1.
     */
    private int mCurrentAttach = selectedCount;
    private String mGiftUserId;
    private KSYStreamer mPublisher1;
    private RoomInfo mRoomInfo;
    private String mRoomNumber;
    private String mVideoPath;
    @Inject(R.id.tv_closevv1)
    private TextView tv_closevv1;
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;

    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;
    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;
    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;

    @Inject(R.id.iv_anchor_pause)
    private ImageView iv_anchor_pause;
    @Inject(R.id.iv_closerl)
    private ImageView iv_closerl;

    @Inject(R.id.iv_giftmusic)
    private ImageView iv_giftmusic;
    @Inject(R.id.publishFL1)
    protected FrameLayout publishFL1;
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.vvParentRL)
    private RelativeLayout vvParentRL;
    @Inject(R.id.vv_live)
    private IjkVideoView vv_live;
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(3000, 100);
    private boolean isGiftListShow = false;
    private int mGiftMode = 0;
    private boolean isOpenEdit;
    private boolean giftMusicOn;
    private MyHandler mHandler;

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
        vv_live.setRender(1);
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

}
