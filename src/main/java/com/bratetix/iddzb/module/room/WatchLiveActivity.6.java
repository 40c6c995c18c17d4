package com.bratetix.iddzb.module.room;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.application.inject.InjectUtil;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import lib.flashsupport.FlashGLView;
import lib.plistpng.FPSGLView;
import lib.util.BitmapUtil;
import lib.util.DisplayUtil;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    @Inject(R.id.tv_liaotian)
    private TextView tv_liaotian;//聊天的文字
    @Inject(R.id.tv_zhubo)
    private TextView tv_zhubo;
    @Inject(R.id.tv_guanzhong)
    private TextView tv_guanzhong;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.tv_closevv1)
    private TextView tv_closevv1;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.vv_live)
    private IjkVideoView vv_live;
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;
    @Inject(R.id.iv_anchor_pause)
    private ImageView iv_anchor_pause;
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;
    @Inject(R.id.iv_share)
    private ImageView iv_share;
    @Inject(R.id.iv_closerl)
    private ImageView iv_closerl;
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;

    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;
    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;

    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;//私聊的部分
    @Inject(R.id.zhubotagLL)
    private LinearLayout zhubotagLL;
    @Inject(R.id.viewerstagLL)
    private LinearLayout viewerstagLL;
    @Inject(R.id.gametagLL)
    private LinearLayout gametagLL;
    @Inject(R.id.editLL)
    private LinearLayout editLL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;
    @Inject(R.id.vvParentRL)
    private RelativeLayout vvParentRL;
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.publishFL1)
    protected FrameLayout publishFL1;


    private String mRoomNumber;
    private SoftReference<Bitmap> mCloseRLBM;
    private WeakReference<Bitmap> mAnchorPauseBM;
    private WeakReference<Bitmap> mInitBM;
    /**
     * 2 is the full-screen mode that fullScreenOnCreate sets.
     */
    private int mThisMode = 2;
    private int mCurrentTag = 0;
    private int mVVHeight;
    private KSYStreamer mPublisher1;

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


    /**
     * These must be assigned before any tab is selected or the screen rotates.
     */
    private int controlNormalColor, controlSelectedColor;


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
        vv_live.setRender(1);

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

}
