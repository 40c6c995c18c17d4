package com.bratetix.iddzb.widget.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseFragmentAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.module.ranking.RankListFragment;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.ImageUtil;

import java.util.ArrayList;

import lib.util.DateUtil;
import lib.util.DisplayUtil;

/**
 * The anchor's contribution list shown over the room: the anchor's card (avatar, name, gender,
 * level, VIP, points received) above three rank lists of who gave the most, today, this month and
 * in total, paged with an indicator under the tabs. The close icon hides the view again.
 */
public class RoomContributionView extends FrameLayout implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_avatar;
    private ImageView iv_gender;
    private TextView tv_nick;
    private RelativeLayout levelRL;
    private ImageView iv_level;
    private TextView tv_level;
    private ImageView iv_isvip;
    private TextView tv_totalpoint;
    private TextView tv_day;
    private TextView tv_month;
    private TextView tv_total;
    private ImageView iv_banyuan;
    private lib.viewpager.banner.ConvenientBanner cb_banner;

    private String mUserId;
    private RankListFragment mDayFragment;
    private RankListFragment mMonthFragment;
    private RankListFragment mTotalFragment;

    public RoomContributionView(Context context) {
        super(context);
        init(context);
    }

    public RoomContributionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoomContributionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_roomcontribution, this, true);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        levelRL = (RelativeLayout) findViewById(R.id.levelRL);
        iv_level = (ImageView) findViewById(R.id.iv_level);
        tv_level = (TextView) findViewById(R.id.tv_level);
        iv_isvip = (ImageView) findViewById(R.id.iv_isvip);
        tv_totalpoint = (TextView) findViewById(R.id.tv_totalpoint);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_total = (TextView) findViewById(R.id.tv_total);
        iv_banyuan = (ImageView) findViewById(R.id.iv_banyuan);
        cb_banner = (lib.viewpager.banner.ConvenientBanner) findViewById(R.id.cb_banner);

        iv_back.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator rests under the middle tab on page 1, one tab to the left on
                // page 0 and one to the right on page 2, and flattens half-way between pages.
                float now = position + positionOffset;
                iv_banyuan.setTranslationX((now - 1) * DisplayUtil.getViewDistX(tv_month, tv_day));
                iv_banyuan.setPivotY(iv_banyuan.getHeight());
                iv_banyuan.setScaleY(Math.abs(0.5f - positionOffset) * 2);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setVisibility(GONE);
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

    /**
     * Builds the day, month and total lists of the anchor userid the first time; later calls
     * only hand a different anchor to the lists. fm must be the hosting activity's fragment
     * manager.
     */
    public void initBanner(String userid, Context context, FragmentManager fm) {
        tv_title.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
        if (mDayFragment != null) {
            if (userid != null && !userid.equals(mUserId)) {
                mUserId = userid;
                mDayFragment.notifyUser(mUserId);
                mMonthFragment.notifyUser(mUserId);
                mTotalFragment.notifyUser(mUserId);
            }
            return;
        }
        mUserId = userid;
        // type 0 day, 1 month, 2 total: the page order of the tabs.
        mDayFragment = newList(0);
        mMonthFragment = newList(1);
        mTotalFragment = newList(2);
        ArrayList<RankListFragment> fragments = new ArrayList<>();
        fragments.add(mDayFragment);
        fragments.add(mMonthFragment);
        fragments.add(mTotalFragment);
        cb_banner.setAdapter(new Adapter(context, fm, fragments));
        // All three lists stay alive, so switching tabs keeps their state.
        cb_banner.getViewPager().setOffscreenPageLimit(3);
        cb_banner.setCurrentItem(1);
        selectTab(1);
    }

    private RankListFragment newList(int type) {
        RankListFragment fragment = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("userinfo", mUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void selectTab(int position) {
        tv_day.setSelected(position == 0);
        tv_month.setSelected(position == 1);
        tv_total.setSelected(position == 2);
    }

    /**
     * Fills the anchor's card. A null detail (not loaded yet) leaves it as it is.
     */
    public void showInfo(Context context, UserDetailResponse detail) {
        if (detail == null) {
            return;
        }
        tv_totalpoint.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "：" + nonNull(detail.getTotal_ticket()));
        ImageUtil.showCirUrl(context, iv_avatar, 100, 100, NetConfig.getAvatar(detail.getId(), nonNull(detail.getUpdate_avatar_time())));
        // An empty gender counts as a man, as in the user info everywhere else.
        if (detail.getGender() == null || detail.getGender().length() == 0 || "1".equals(detail.getGender())) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        tv_nick.setText(detail.getNickname());
        LevelTable levelTable = App.getApp().getLevel(detail.getRank_id());
        if (levelTable == null) {
            levelRL.setVisibility(INVISIBLE);
        } else {
            levelRL.setVisibility(VISIBLE);
            ImageUtil.showUrl(context, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }
        // vip_util is in seconds.
        long viptime = detail.getVip_util() * 1000L;
        iv_isvip.setVisibility(viptime > DateUtil.getCurrentMS() ? VISIBLE : GONE);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static class Adapter extends BaseFragmentAdapter<RankListFragment> {

        public Adapter(Context context, FragmentManager fm, ArrayList<RankListFragment> fragments) {
            super(context, fm, fragments);
        }
    }
}
