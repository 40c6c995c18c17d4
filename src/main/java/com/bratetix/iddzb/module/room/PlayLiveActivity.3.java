package com.bratetix.iddzb.module.room;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.lang.ref.WeakReference;
import lib.util.BitmapUtil;
import lib.util.DisplayUtil;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.widget.media.SurfaceRenderView;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;

    @Inject(R.id.glSurfaceView)
    protected GLSurfaceView mGLView;

    private IjkVideoView vv_live1;

    private String mPullAddress1;

    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;
    @Inject(R.id.iv_beforelive)
    private ImageView iv_beforelive;

    private WeakReference<Bitmap> mBeforeLiveBM;

    /**
     * Must be set before onSetContentView and initViews, which both read it. Values other than 0–2
     * set no layout.
     */
    private int mKaiboMode = 0;// 0: fullscreen push, 1: share, 2: select game

    @Inject(R.id.et_msg)
    private EditText et_msg;

    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;

    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;


    protected boolean is1Watching = false;

    protected void startPlay1() {
        vv_live1 = new IjkVideoView(this);
        vv_live1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the video beneath any other children of vvFL1.
        vvFL1.addView(vv_live1, 0, lp);
        vvFL1.setVisibility(View.VISIBLE);
        vv_live1.setVideoPath(mPullAddress1);
        vv_live1.start();

        ((SurfaceRenderView) (vv_live1.getRenderView())).setZOrderOnTop(true);
        ((SurfaceRenderView) (vv_live1.getRenderView())).setZOrderMediaOverlay(true);

        is1Watching = true;
    }

    /**
     * Safe to call when nothing is playing. The flag is cleared either way.
     */
    protected void stopPlay1() {
        if (vv_live1 != null) {

            vv_live1.stopPlayback();
            vvFL1.removeView(vv_live1);
            // Nulling the view makes the next startPlay1 build a fresh view.
            vv_live1 = null;
            vvFL1.setVisibility(View.GONE);
        }
        is1Watching = false;
    }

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

    @Override
    protected void initViews() {
        // Zero width and height keep this view in the layout while it takes no space.
        iv_shouhu.getLayoutParams().width = 0;
        iv_shouhu.getLayoutParams().height = 0;
        if (mKaiboMode == 1 || mKaiboMode == 2) {
            // After setImageBitmap the ImageView holds the bitmap strongly, so the weak reference
            // alone does not free it while it is shown.
            mBeforeLiveBM = new WeakReference<Bitmap>(BitmapUtil.resToBitmap(getResources(), R.drawable.playlive_bg));
            iv_beforelive.setImageBitmap(mBeforeLiveBM.get());
        }

        closeEdit();
        toggleUnread(false);
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
        // If the flymsg price is 1 and the announce price is 10, the hint reads "弹幕1…，喇叭10…", with
        // the balance name after each price.
        et_msg.setHint("弹幕" + App.getApp().getConfigInfoFromPrefrence().getFLYMSG_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "，喇叭" + App.getApp().getConfigInfoFromPrefrence().getANNOUNCE_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

        ((RelativeLayout.LayoutParams) flymsgFL.getLayoutParams()).rightMargin = -DisplayUtil.getDisplayMetrics(PlayLiveActivity.this).widthPixels;
        ((RelativeLayout.LayoutParams) flymsgFL.getLayoutParams()).leftMargin = -DisplayUtil.getDisplayMetrics(PlayLiveActivity.this).widthPixels;

        mGLView.getLayoutParams().height = DisplayUtil.getScreenHeight(this);
    }
}
