/*
 * Shows a full-width contribution ranking for one user. The user id comes from the launching
 * intent. Three RankListFragment pages (day, month, total, with types 0, 1 and 2) sit in a
 * ConvenientBanner, and tapping one of the three tabs jumps to its page while an indicator image
 * tracks the swipe. Separately, getUserInfo fetches the user's detail over HTTP and parses it with
 * Gson. On api_code "200" it sends message 1 to mHandler, whose showInfo fills the header with
 * avatar, gender, nickname, level and VIP badge. onNewIntent keeps the same fragments, passes them
 * the new id and fetches the header again.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseFragmentAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.ranking.RankListFragment;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class ContributionListActivity extends BaseActivity {
    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;

    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.tv_totalpoint)
    private TextView tv_totalpoint;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_banyuan)
    private ImageView iv_banyuan;

    @Inject(R.id.tv_title)
    private TextView tv_title;

    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_month)
    private TextView tv_month;
    @Inject(R.id.tv_total)
    private TextView tv_total;

    private RankListFragment mDayFragment;
    private RankListFragment mMonthFragment;
    private RankListFragment mTotalFragment;

    private String mUserId;
    private UserDetailResponse mUserInfo;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialogactivity_contributionlist);
    }

    @Override
    protected void initViews() {
        // Sets the root layout's width to the display width, so the dialog-styled screen spans the
        // whole display.
        parentLL.getLayoutParams().width = DisplayUtil.getDisplayMetrics(this).widthPixels;

        // The title joins the point name read from the stored config with a fixed suffix.
        tv_title.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Gives the continuous scroll position, so page 0 at half offset yields 0.5.
                float now = position + positionOffset;

                // Moves the indicator relative to the middle tab. At now = 1 the shift is 0, at 0
                // it is minus the tv_month–tv_day distance, and at 2 it is plus that distance.
                iv_banyuan.setTranslationX((now - 1) * DisplayUtil.getViewDistX(tv_month, tv_day));
                // Anchors the vertical scale at the bottom edge, so the indicator shrinks
                // downward.
                iv_banyuan.setPivotY(iv_banyuan.getHeight());
                // Offset 0 gives scale 1, 0.25 gives 0.5 and 0.5 gives 0, so the indicator
                // vanishes mid-swipe and grows back.
                iv_banyuan.setScaleY((Math.abs(0.5f - positionOffset) * 2));

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The tab-to-index mapping matches the fragment order built in afterOnCreate.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_day:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_month:
                cb_banner.setCurrentItem(1);

                break;
            case R.id.tv_total:
                cb_banner.setCurrentItem(2);

                break;

        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // The "userinfo" extra holds a user id string, which is also used as a URL path segment.
        mUserId = intent.getStringExtra("userinfo");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUserId = intent.getStringExtra("userinfo");

        // Reuses the existing pages instead of rebuilding them, so each fragment must itself
        // reload for the new id.
        mDayFragment.notifyUser(mUserId);
        mMonthFragment.notifyUser(mUserId);
        mTotalFragment.notifyUser(mUserId);

        getUserInfo();

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The request runs asynchronously, and the header updates later through mHandler,
        // independent of the fragment setup below.
        getUserInfo();
        mDayFragment = new RankListFragment();
        Bundle daybundle = new Bundle();
        // Each bundle carries the ranking type and the user id as it stands when this method runs.
        daybundle.putInt("type", 0);
        daybundle.putString("userinfo",mUserId);
        mDayFragment.setArguments(daybundle);

        mMonthFragment = new RankListFragment();
        Bundle monthbundle = new Bundle();
        monthbundle.putInt("type", 1);
        monthbundle.putString("userinfo",mUserId);

        mMonthFragment.setArguments(monthbundle);

        mTotalFragment = new RankListFragment();
        Bundle totalbundle = new Bundle();
        totalbundle.putInt("type", 2);
        totalbundle.putString("userinfo",mUserId);

        mTotalFragment.setArguments(totalbundle);

        ArrayList<RankListFragment> fragments = new ArrayList<>();
        fragments.add(mDayFragment);
        fragments.add(mMonthFragment);
        fragments.add(mTotalFragment);

        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);

        cb_banner.setAdapter(adapter);
        // Opens on the month page, index 1, where the indicator's translation is zero.
        cb_banner.setCurrentItem(1);
        // With exactly three pages, a limit of 3 keeps every page's fragment in place rather than
        // letting off-screen ones be destroyed.
        cb_banner.getViewPager().setOffscreenPageLimit(3);
    }

    /**
     * Adds nothing to BaseFragmentAdapter and only fixes its type parameter to RankListFragment.
     */
    private class Adapter extends BaseFragmentAdapter<RankListFragment> {

        public Adapter(Context context, FragmentManager fm, ArrayList<RankListFragment> fragments) {
            super(context, fm, fragments);
        }
    }

    private void getUserInfo() {
        // The URL is host plus path plus id with a trailing "?", and the null argument is passed
        // where the other arguments are the URL and the listener.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + mUserId+"?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);

            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> type = new TypeToken<UserDetailResponse>() {
                    };
                    // mUserInfo is overwritten on each response, and showInfo later reads this
                    // field rather than data from the message.
                    mUserInfo = gson.fromJson(string, type.getType());
                    // Malformed JSON or a missing api_code throws inside the try, so the error is
                    // only printed and the header keeps its previous content.
                    if (mUserInfo.getApi_code().equals("200")) {
                        // Message 1 is the only code mHandler acts on.
                        mHandler.sendEmptyMessage(1);
                    } else {
                        // Concatenating with an empty string makes a null api_msg show as the text
                        // "null".
                        showToastShort(mUserInfo.getApi_msg() + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
        UserInfo userInfo = new UserInfo();
        userInfo = userInfoTrans(userInfo, userInfoResponse);
        return userInfo;
    }

    private void showInfo() {
        UserInfo userInfo = valueTrans(mUserInfo);
        tv_totalpoint.setText(userInfo.getTotalpoint());
        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        if (userInfo.isMan()) {// 男
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {// 女
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        tv_nick.setText(userInfo.getNickName());
        LevelTable levelTable = App.getApp().getLevel(userInfo.getRankid());
        // INVISIBLE hides the level row but keeps its space, so the layout does not shift.
        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            levelRL.setVisibility(View.VISIBLE);
            ImageUtil.showUrl(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }

        // Converts vip_util from seconds to milliseconds, so 1,000 becomes 1,000,000 before it is
        // compared with the current time.
        long viptime = userInfo.getVip_util() * 1000L;
        if (viptime > 0) {
            long current = DateUtil.getCurrentMS();
            // The badge shows only while the expiry is still in the future, and a zero or negative
            // vip_util hides it in the outer else.
            if (viptime - current > 0) {// vip还有效
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        } else {
            iv_isvip.setVisibility(View.GONE);
        }

    }

    /**
     * Created without a Looper argument, this Handler binds to the thread constructing the
     * activity, so showInfo runs there and not on the HTTP callback's thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    showInfo();
                    break;
            }

        }

        ;
    };
}
