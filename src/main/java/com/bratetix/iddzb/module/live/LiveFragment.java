package com.bratetix.iddzb.module.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseFragmentAdapter;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.event.ShowUnreadEvent;
import com.bratetix.iddzb.module.found.dynamic.DynamicListFragment;
import com.bratetix.iddzb.module.live.attention.AttentionFragment;
import com.bratetix.iddzb.module.live.city.CityLiveFragment;
import com.bratetix.iddzb.module.live.hot.HotFragment;
import com.bratetix.iddzb.module.live.school.SchoolFragment;
import com.bratetix.iddzb.module.message.MessageActivity;
import com.bratetix.iddzb.module.ranking.NewRankListActivity;
import com.bratetix.iddzb.module.user.SearchActivity;

import java.io.Serializable;
import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Top-level live tab: a swipeable banner of four child fragments, a header row of tab labels, a
 * sliding underline, an unread-message badge, and shortcuts to search, ranking and messages.
 */
public class LiveFragment extends BaseFragment {


    @Inject(R.id.dynamicRL)
    private RelativeLayout dynamicRL;

    @Inject(R.id.focusRL)
    private RelativeLayout focusRL;

    @Inject(R.id.hotRL)
    private RelativeLayout hotRL;


    @Inject(R.id.messageRL)
    private RelativeLayout messageRL;

    @Inject(R.id.newRL)
    private RelativeLayout newRL;

    @Inject(R.id.rankRL)
    private RelativeLayout rankRL;

    @Inject(R.id.tv_count)
    private TextView tv_count;

    @Inject(R.id.topLine)
    private LinearLayout topLine;


    @Inject(R.id.searchRL)
    private RelativeLayout searchRL;

    @Inject(R.id.tv_attention)
    private TextView tv_attention;

    @Inject(R.id.tv_dynamic)
    private TextView tv_dynamic;

    @Inject(R.id.tv_hot)
    private TextView tv_hot;

    @Inject(R.id.tv_new)
    private TextView tv_new;

    @Inject(R.id.cb_live)
    private ConvenientBanner cb_live;

    private HotFragment mHotFragment;
    private AttentionFragment mFocusFragment;
    private CityLiveFragment mNewFragment;
    private DynamicListFragment mDynamicFragment;
    private SchoolFragment mSchoolFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_live);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

        hotRL.setOnClickListener(this);
        focusRL.setOnClickListener(this);
        newRL.setOnClickListener(this);
        dynamicRL.setOnClickListener(this);
        searchRL.setOnClickListener(this);
        messageRL.setOnClickListener(this);
        rankRL.setOnClickListener(this);

        cb_live.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Gives a fractional page: page 1 scrolled halfway is 1.5. Dividing by 3 spreads
                // pages 0..3 over the distance from hotRL to focusRL. At 1.5 the underline has
                // moved half that distance, and at page 3 it sits fully under focusRL.
                float me = position + positionOffset;
                topLine.setTranslationX((DisplayUtil.getViewDistX(focusRL, hotRL) * me) / 3F);
            }

            @Override
            public void onPageSelected(int index) {
                changeTopTextSize(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab maps to a fixed banner position that follows the order in which afterOnCreate
        // adds the fragments.
        switch (v.getId()) {
            case R.id.searchRL:
                toSearchActivity();
                break;
            case R.id.rankRL:
                toRankListActivity();
                break;
            case R.id.hotRL:
                showHotFragment();
                break;
            case R.id.newRL:
                showNewFragment();
                break;
            case R.id.dynamicRL:
                showDynamicFragment();
                break;
            case R.id.focusRL:
                showFocusFragment();
                break;
            case R.id.messageRL:
                toMessageActivity();
                break;
        }
    }

    private void toRankListActivity() {
        startActivity(NewRankListActivity.class);
    }

    private void toSearchActivity() {
        startActivity(SearchActivity.class);
    }


    private FragmentAdapter mFAdapter;


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mHotFragment = new HotFragment();
        mNewFragment = new CityLiveFragment();
        mDynamicFragment = new DynamicListFragment();
        mFocusFragment = new AttentionFragment();
        // List order fixes each page's index: 0 hot, 1 new, 2 dynamic, 3 focus. The show methods
        // and changeTopTextSize hard-code these indices, so reorder all three together.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(mHotFragment);
        fragments.add(mNewFragment);
        fragments.add(mDynamicFragment);
        fragments.add(mFocusFragment);

        mFAdapter = new FragmentAdapter(getActivity(), getChildFragmentManager(), fragments);
        cb_live.setAdapter(mFAdapter);
        // The limit of 5 is above the four pages, so every page stays attached once created
        // instead of being rebuilt when it is swiped away.
        cb_live.getViewPager().setOffscreenPageLimit(5);

        // getDimension returns pixels, which is why changeTopTextSize sets sizes with
        // COMPLEX_UNIT_PX.
        textSizeNormal = getResources().getDimension(R.dimen.main_live_top_text_nomal);
        textSizeLarge = getResources().getDimension(R.dimen.main_live_top_text_large);
        textColorLarge = Color.parseColor("#222222");
        textColorNormal = Color.parseColor("#bfbfbf");

        // Styles the labels for page 0 directly instead of waiting for a page-change callback.
        showHotFragment();
        changeTopTextSize(0);
    }


    /**
     * Defaults only. afterOnCreate replaces all four with resource and parsed values before its
     * own call to changeTopTextSize.
     */
    private float textSizeLarge = 18;
    private float textSizeNormal = 15;
    private int textColorLarge = 0;
    private int textColorNormal = 1;

    /**
     * Resets every label to the normal size and colour, then enlarges and darkens the label for
     * index. An index outside 0..3 leaves all four normal.
     */
    private void changeTopTextSize(int index) {

        tv_hot.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_new.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_dynamic.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);

        tv_hot.setTextColor(textColorNormal);
        tv_new.setTextColor(textColorNormal);
        tv_attention.setTextColor(textColorNormal);
        tv_dynamic.setTextColor(textColorNormal);


        switch (index) {
            case 0:
                tv_hot.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                tv_hot.setTextColor(textColorLarge);
                break;
            case 1:
                tv_new.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                tv_new.setTextColor(textColorLarge);
                break;
            case 2:
                tv_dynamic.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                tv_dynamic.setTextColor(textColorLarge);
                break;
            case 3:
                tv_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                tv_attention.setTextColor(textColorLarge);
                break;
        }

    }

    private class FragmentAdapter extends BaseFragmentAdapter<BaseFragment> {

        public FragmentAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(context, fm, fragments);
        }
    }

    private void showHotFragment() {
        if (mHotFragment == null) {
            mHotFragment = new HotFragment();
        }
        cb_live.setCurrentItem(0);
    }

    private void showFocusFragment() {
        if (mFocusFragment == null) {
            mFocusFragment = new AttentionFragment();
        }
        cb_live.setCurrentItem(3);
    }

    private void showNewFragment() {
        if (mNewFragment == null) {
            mNewFragment = new CityLiveFragment();
        }
        cb_live.setCurrentItem(1);
    }


    private void showDynamicFragment() {
        if (mDynamicFragment == null) {
            mDynamicFragment = new DynamicListFragment();
        }
        cb_live.setCurrentItem(2);
    }

    private void showSchoolFragment() {
        if (mSchoolFragment == null) {
            mSchoolFragment = new SchoolFragment();
        }
        cb_live.setCurrentItem(4);
    }

    private void toMessageActivity() {
        startActivity(MessageActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread so the badge view can be changed. A count of 0 hides the badge with
     * INVISIBLE, which keeps its layout space. Any other count, negative included, is shown as it
     * is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUnreadCount(ShowUnreadEvent event) {
        if (event.getCount() == 0) {
            tv_count.setVisibility(View.INVISIBLE);
        } else {
            tv_count.setText(String.valueOf(event.getCount()));
            tv_count.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any Call event, whatever its content, switches the banner to the hot page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCall(Call call) {
        showHotFragment();
    }

    /**
     * Empty marker event; EventBus dispatches on its type alone.
     */
    public static class Call implements Serializable {

    }
}
