/*
 * Shows a summary screen when a live broadcast ends: the viewer count passed in, the streamer's
 * avatar, gender, nickname, level badge and VIP mark, and the fans and points gained.
 * BaseActivity's hooks run in order: layout, views, listeners, then afterOnCreate. afterOnCreate
 * reads the starting fan and point totals from the Intent and starts getUserInfo. That request's
 * success callback posts to mHandler, so showInfo compares the totals App now holds against the
 * starting ones. The background bitmap is decoded in initViews and recycled in onDestroy.
 */
package com.bratetix.iddzb.module.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.BitmapUtil;
import lib.util.DateUtil;

public class PlayLiveFinishActivity extends BaseActivity {
    @Inject(R.id.iv_finish)
    private ImageView iv_finish;
    @Inject(R.id.tv_viewercount)
    private TextView tv_viewercount;
    @Inject(R.id.tv_newfans)
    private TextView tv_newfans;
    @Inject(R.id.tv_newxingzuan)
    private TextView tv_newxingzuan;
    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_new_xingbi_align)
    private TextView tv_new_xingbi_align;

    /**
     * Held weakly, so onDestroy recycles it only if it has not been collected yet.
     */
    private WeakReference<Bitmap> mFinishBGBM;
    private String count;
    /**
     * Fan and point totals when the broadcast started, taken from the Intent extras "fans" and
     * "point"; showInfo subtracts them from the refreshed totals.
     */
    private int oldFans;
    private int oldXingzuan;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_playlive_finish);
    }

    @Override
    protected void initViews() {
        // setImageBitmap gives the ImageView a drawable that holds the bitmap strongly while the
        // view shows it.
        mFinishBGBM = new WeakReference<Bitmap>(BitmapUtil.resToBitmap(getResources(), R.drawable.playfinishbg));
        iv_finish.setImageBitmap(mFinishBGBM.get());

        // The label joins a fixed prefix with the point name from the stored config.
        tv_new_xingbi_align.setText("收获" + App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
    }

    @Override
    protected void onSetListener() {
        tv_backhome.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_backhome:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        count = intent.getStringExtra("count");
        // Missing int extras fall back to 0, so without them the whole current total counts as
        // gained; the count string is shown exactly as passed.
        oldFans = intent.getIntExtra("fans", 0);
        oldXingzuan = intent.getIntExtra("point", 0);

        tv_viewercount.setText(count);
        // Only the fans and points counters depend on this request, through showInfo; the profile
        // views below are filled from the user info App already holds.
        getUserInfo();

        UserInfo userInfo = App.getApp().getUserInfo();
        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        tv_nick.setText(userInfo.getNickName());
        LevelTable levelTable = App.getApp().getLevel(userInfo.getRankid());
        if (levelTable == null) {
            // INVISIBLE rather than GONE keeps the level block's space when the rank has no table
            // entry.
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            ImageUtil.showUrl(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }
        // The VIP end time is scaled by 1000 to match the millisecond clock, so 1700000000 becomes
        // 1700000000000 ms; the mark shows only when that value is positive and later than now.
        long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (viptime > 0) {
            long current = DateUtil.getCurrentMS();
            if ((viptime - current) > 0) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The weak reference may already be cleared, hence the null check; the bitmap is recycled
        // before super.onDestroy.
        Bitmap bitmap = mFinishBGBM.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * On api_code "200" the response goes to saveUserInfo, otherwise the server message is
     * toasted. A parse error is swallowed. In every path through onHttpSuccess the handler is
     * still signalled, so showInfo runs with whatever user info App holds.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        saveUserInfo(responseResult);
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * A Handler built without a Looper binds to the creating thread, so showInfo runs there,
     * whatever thread the HTTP callback uses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showInfo();
        }
    };

    private void showInfo() {
        String newfanss = "0";
        UserInfo userInfo = App.getApp().getUserInfo();
        try {
            int newfans = (int) userInfo.getFannum();
            // Gains are clamped at zero: with 120 fans now and oldFans 100 the label shows "20",
            // with 90 it shows "0".
            int offfans = newfans - oldFans;
            if (offfans > 0) {
                newfanss = String.valueOf(offfans);
            } else {
                newfanss = "0";
            }
        } catch (NumberFormatException e) {

        }

        String newpoint = "0";
        try {
            // If getTotalpoint cannot be parsed, NumberFormatException leaves the label at "0";
            // for example "350" against oldXingzuan 300 gives "50".
            int newxingzuan = Integer.valueOf(userInfo.getTotalpoint());
            int offxingzuan = newxingzuan - oldXingzuan;
            if (offxingzuan > 0) {
                newpoint = String.valueOf(offxingzuan);
            } else {
                newpoint = "0";
            }
        } catch (NumberFormatException e) {

        }

        tv_newfans.setText(newfanss);
        tv_newxingzuan.setText(newpoint);
    }
}
