/*
 * Shows a tab with a pull-to-refresh list of live rooms, topped by an ad banner and a horizontal
 * tag strip inside an app bar. On creation and on each pull-down it sends three separate HTTP
 * requests (ads, tags, one live page) and parses each JSON body with Gson. Each request sets its
 * own completion flag, and checkAllget waits for all three before ending the first-load progress
 * or the pull animation. A pull-up fetches only the next live page and appends it. Banner and
 * pull-layout view changes are posted through mHandler, which drops them once the fragment is
 * marked destroyed.
 */
package com.bratetix.iddzb.module.live.hot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.adapter.BaseBannerAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.module.live.RoomListActivity;
import com.bratetix.iddzb.module.personal.verify.IdentitingActivity;
import com.bratetix.iddzb.module.personal.verify.IdentityActivity;
import com.bratetix.iddzb.module.room.WatchLiveActivity;
import com.bratetix.iddzb.module.user.SearchActivity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.home.AdvResponse;
import com.bratetix.iddzb.pojo.home.HomeTagsResponse;
import com.bratetix.iddzb.pojo.home.LiveListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.activity.WebViewActivity;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.ViewHolder;
import lib.viewpager.inject.LibBannerInject;

/**
 * mLives, mAdvs and mTags are filled in place, so each adapter, built once over its list, sees new
 * data after a notify.
 */
@SuppressLint("NewApi")
public class HotFragment extends BaseFragment {

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_livelist)
    private MyRecyclerView rv_livelist;
    /**
     * The live adapter is built once over mLives in initLiveList.
     */
    private LiveAdapter mLiveAdapter;
    /**
     * First load and refresh replace its contents and load-more appends to it; its size also sets
     * the next page number and decides whether pulling up is allowed.
     */
    private ArrayList<LiveListResponse.LiveItem> mLives;

    @Inject(R.id.appbar)
    private AppBarLayout appbar;
    @Inject(R.id.rv_tags)
    private MyRecyclerView rv_tags;
    /**
     * Replaced on each successful tag response; onTagClick reads it by adapter position.
     */
    private ArrayList<HomeTagsResponse.Data> mTags;
    private TagsAdapter mTagsAdapter;
    @Inject(R.id.advLL)
    private LinearLayout advLL;
    @Inject(R.id.cb_adv)
    private ConvenientBanner cb_adv;
    /**
     * Created in initLiveList, not in getAdvList, and handed to a new AdvBannerAdapter each time
     * the banner is shown.
     */
    private ArrayList<AdvResponse.AdvItem> mAdvs;

    @Inject(R.id.iv_top)
    private ImageView iv_top;

    @Inject(R.id.searchLL)
    private LinearLayout searchLL;

    /**
     * Set by showBanner and hideBanner to match the last ad outcome.
     */
    private boolean hasAdv = false;
    /**
     * Stays MODE_QUERY only until the first pull; after that it holds the last pull gesture, which
     * sets how getLiveList merges data and which pull indicator is finished.
     */
    private int currentMode = MODE_QUERY;

    /**
     * pageNo is the zero-based page sent as page and pageNum the size sent as num; pageNum is also
     * the full-page test that enables pulling up.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    /**
     * Each flag is set in both the success and failure callbacks, so checkAllget still completes
     * when a request fails. Load-more clears only isLiveGet, so the other two stay true from the
     * previous round.
     */
    private boolean isAdvGet = false;
    private boolean isLiveGet = false;
    private boolean isTagGet = false;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. Message codes reuse the MODE constants: MODE_REFRESH ends the pull
     * animation, MODE_LOADMORE hides the ad row and MODE_QUERY shows it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once isDestroy is set, queued messages are ignored so a destroyed fragment's views
            // are not touched; any exception while updating views is swallowed.
            if (!HotFragment.this.isDestroy) {
                try {
                    switch (msg.what) {
                        case MODE_REFRESH:
                            // A pull-down finishes the head indicator; any other mode finishes the
                            // foot.
                            if (currentMode == MODE_REFRESH) {
                                pullView.headFinish();
                            } else {
                                pullView.footFinish();
                            }
                            break;
                        case MODE_LOADMORE:
                            advLL.setVisibility(View.GONE);
                            break;
                        case MODE_QUERY:
                            advLL.setVisibility(View.VISIBLE);
                            // Banner height is 40% of screen width, e.g. 1080 px wide gives 1080 /
                            // 2.5 = 432 px.
                            advLL.getLayoutParams().height = (int) (DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 2.5);
                            // A new adapter is built on every show so the banner reflects the
                            // current mAdvs.
                            AdvBannerAdapter adapter = new AdvBannerAdapter(getActivity(), mAdvs);
                            cb_adv.setAdapter(adapter);
                            // With a single ad there is nothing to page through, so the indicator
                            // is hidden and auto-turning is not started.
                            if (mAdvs.size() == 1) {
                                cb_adv.setPageIndicatorVisible(false);
                            } else {
                                cb_adv.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
                                cb_adv.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                                cb_adv.setPageIndicatorVisible(true);
                                // Two drawables for the unselected and selected dot, one dot per
                                // ad.
                                cb_adv.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mAdvs.size());
                                cb_adv.setCanLoop(true);
                                // Loops and advances every 5000 ms.
                                cb_adv.startTurning(5 * 1000);
                            }
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    /**
     * These values serve both as the request mode in currentMode and as the message codes handled
     * by mHandler.
     */
    private static final int MODE_REFRESH = 0;// 刷新
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;// 查询

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_hot);
    }

    @Override
    protected void initViews() {
        // The scroll-to-top button starts hidden; the scroll listener shows it once the list is
        // far enough down.
        iv_top.setRotation(90f);
        iv_top.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSetListener() {
        iv_top.setOnClickListener(this);
        searchLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A pull-down reloads everything from page 0 and clears all three flags, so the
                // head finishes only after ads, tags and live list have all answered.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                isAdvGet = false;
                isLiveGet = false;
                isTagGet = false;
                getAdvList();
                getTags();
                getLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Next page index comes from how many full pages are loaded, e.g. 30 items / 15 =
                // 2, which requests the third page; integer division drops a partial page.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                // Only the live request runs, so only its flag is cleared.
                isLiveGet = false;
                getLiveList();
            }
        });

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0).
                pullView.setCanPullHead(verticalOffset == 0);
            }
        });

        rv_livelist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the button when the first visible row is past index 20 and hides it
                // otherwise; the visibility checks avoid setting the same state on every scroll
                // event.
                int position = rv_livelist.getFirstVisiblePosition();
                if (position > 20 && iv_top.getVisibility() != View.VISIBLE) {
                    iv_top.setVisibility(View.VISIBLE);
                } else if (position <= 20 && iv_top.getVisibility() != View.INVISIBLE) {
                    iv_top.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top:
                // Jumps back to the first row.
                rv_livelist.scrollToPosition(0);
                break;
            case R.id.searchLL:
                startActivity(SearchActivity.class);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Wires the pull layout to the live list before any data arrives.
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(100);
        // Order matters: initLiveList creates mLives and mAdvs, which the ad and tag callbacks
        // read, so it runs before getAdvList and initTagsList. These three calls start the
        // first-load requests with currentMode still MODE_QUERY.
        initLiveList();
        // checkAllget dismisses this progress once all three requests are done.
        showBbProgress();
        getAdvList();
        initTagsList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Creates the live and ad lists, attaches the live adapter with a linear layout and divider,
     * then requests the first live page (pageNo 0).
     */
    private void initLiveList() {
        mLives = new ArrayList<>();
        mAdvs = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);

        rv_livelist.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_livelist.setAdapter(mLiveAdapter);
        rv_livelist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
        getLiveList();
    }

    /**
     * Sets up the horizontal tag strip over mTags and requests the tags.
     */
    private void initTagsList() {
        mTags = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(getActivity(), mTags);

        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_tags.setAdapter(mTagsAdapter);
        getTags();
    }

    /**
     * Opens the room list for the tapped tag, passing its name as title and its id as gameid.
     */
    private void onTagClick(int position) {
        Intent intent = new Intent(getContext(), RoomListActivity.class);
        intent.putExtra("title", mTags.get(position).getName());
        intent.putExtra("gameid", mTags.get(position).getId());
        startActivity(intent);
    }


    /**
     * The failure paths leave the tags alone but recompute whether pulling up is allowed, using
     * the same full-page rule as getLiveList. Every path sets isTagGet before calling checkAllget.
     */
    private void getTags() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/tags/anchor?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Pulling up is allowed only when the live list holds a nonzero multiple of
                // pageNum: 30 items enables it, while 22 (a short last page) or 0 disables it.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                isTagGet = true;
                checkAllget();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<HomeTagsResponse> typeToken = new TypeToken<HomeTagsResponse>() {
                    };
                    Type type = typeToken.getType();

                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    // api_code is compared as a string; any other code keeps the current tags.
                    if (responseResult.getApi_code().equals("200")) {
                        // Cleared before the empty check, so an empty successful response empties
                        // the strip.
                        mTags.clear();

                        ArrayList<HomeTagsResponse.Data> datas = responseResult.getData();
                        if (datas == null || datas.size() == 0) {
                            if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                                pullView.setCanPullFoot(true);
                            } else {
                                pullView.setCanPullFoot(false);
                            }
                        } else {
                            mTags.addAll(datas);
                        }
                        // Redraws the strip after the list changed, also when it was just emptied.
                        mTagsAdapter.notifyDataSetChangedHandler();

                    } else {
                        if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                    }
                } catch (Exception ex) {
                    if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                        pullView.setCanPullFoot(true);
                    } else {
                        pullView.setCanPullFoot(false);
                    }
                }

                isTagGet = true;
                checkAllget();
            }
        });
    }

    /**
     * Binds tag icon and name into item_home_taglist2 cells and sends taps to onTagClick.
     */
    private class TagsAdapter extends BaseAdapter<TagsHolder, HomeTagsResponse.Data> {

        public TagsAdapter(Context context, ArrayList<HomeTagsResponse.Data> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_taglist2, parent, false);
        }

        @Override
        protected TagsHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new TagsHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(TagsHolder holder, final int position) {
            // Each cell is one fifth of the screen width with a square icon at 60% of that, e.g.
            // 1080 px gives 216 px cells and 129 px icons (216 * 0.6 = 129.6, truncated).
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 5;
            holder.contentLL.getLayoutParams().width = width;
            holder.iv_icon.getLayoutParams().width = (int) (width * 0.6f);
            holder.iv_icon.getLayoutParams().height = holder.iv_icon.getLayoutParams().width;

            final HomeTagsResponse.Data item = getItem(position);
            holder.tv_tag.setText(item.getName());

            // NetConfig.getImageUrl turns the icon path into a full URL.
            ImageUtil.showUrl(getContext(), holder.iv_icon, NetConfig.getImageUrl(item.getIcon()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position indexes mTags because the adapter was built over that
                    // list.
                    onTagClick(position);
                }
            });
        }
    }

    /**
     * Fields carry LibRecInject annotations with their view ids; the constructor only passes the
     * item view on.
     */
    private class TagsHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.contentLL)
        public LinearLayout contentLL;
        @LibRecInject(R.id.iv_icon)
        public ImageView iv_icon;
        @LibRecInject(R.id.tv_tag)
        public TextView tv_tag;

        public TagsHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Every outcome sets isAdvGet and calls checkAllget. A failure, non-200 code, parse error or
     * empty list hides the banner row; any ads show it.
     */
    private void getAdvList() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/adbanner?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                isAdvGet = true;
                hideBanner();
                checkAllget();
            }

            @Override
            public void onHttpSuccess(String string) {
                isAdvGet = true;
                try {
                    Gson gson = new Gson();
                    TypeToken<AdvResponse> typeToken = new TypeToken<AdvResponse>() {
                    };
                    Type type = typeToken.getType();

                    AdvResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        mAdvs.clear();
                        // Replaces the ads in place; the banner is rebuilt from mAdvs when the
                        // MODE_QUERY message is handled.
                        mAdvs.addAll(responseResult.getData());
                        if (mAdvs.isEmpty()) {
                            hideBanner();
                        } else {
                            showBanner();
                        }
                    } else {
                        hideBanner();
                    }
                } catch (Exception ex) {
                    hideBanner();
                }
                checkAllget();
            }
        });
    }

    /**
     * Both helpers only set hasAdv and post a message, leaving the view work to mHandler.
     */
    private void hideBanner() {
        hasAdv = false;
        mHandler.sendEmptyMessage(MODE_LOADMORE);
    }

    private void showBanner() {
        hasAdv = true;
        mHandler.sendEmptyMessage(MODE_QUERY);
    }

    /**
     * Binds each ad image and decides where a tap leads.
     */
    private class AdvBannerAdapter extends BaseBannerAdapter<AdvHolder, AdvResponse.AdvItem> {

        public AdvBannerAdapter(Context Context, ArrayList<AdvResponse.AdvItem> datas) {
            super(Context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_hot_adv, parent, false);
        }

        @Override
        public AdvHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new AdvHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AdvHolder holder, int position) {
            final AdvResponse.AdvItem item = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_adv, NetConfig.getImageUrl(item.getBanner()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rank 9 ads lead to identity verification: person_verify 0, 1 or 4 opens
                    // IdentityActivity, and any other value opens IdentitingActivity.
                    if (item.getRank() == 9) {
                        if (App.getApp().getUserInfo().getPerson_verify() == 1 || App.getApp().getUserInfo().getPerson_verify() == 4 || App.getApp().getUserInfo().getPerson_verify() == 0) {
                            getContext().startActivity(new Intent(getContext(), IdentityActivity.class));
                        } else {
                            getContext().startActivity(new Intent(getContext(), IdentitingActivity.class));
                        }
                    } else {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // Appends the user's token as a query parameter, using & when the URL
                        // already has a query: a?x=1 becomes a?x=1&token=..., and plain a becomes
                        // a?token=....
                        intent.putExtra("url", item.getUrl() + (item.getUrl().contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().getToken());
                        intent.putExtra("title", item.getTitle());
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    private class AdvHolder extends ViewHolder {
        @LibBannerInject(R.id.iv_adv)
        public ImageView iv_adv;

        public AdvHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Requests one page of hot live rooms with page = pageNo and num = pageNum. On success, any
     * mode except MODE_LOADMORE clears mLives before adding, so first load and refresh replace the
     * list and load-more appends. A non-200 code or parse error leaves the list as it is.
     */
    private void getLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/hot?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                isLiveGet = true;
                checkAllget();
            }

            @Override
            public void onHttpSuccess(String string) {
                isLiveGet = true;
                try {
                    Gson gson = new Gson();
                    TypeToken<LiveListResponse> typeToken = new TypeToken<LiveListResponse>() {
                    };
                    Type type = typeToken.getType();

                    LiveListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        // A null or empty page adds nothing; after a refresh that leaves an empty
                        // list.
                        if (lives != null && lives.size() != 0) {
                            mLives.addAll(lives);
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception ex) {

                }

                // Recomputed after every response, so a short page turns off further pulling up,
                // e.g. 15 + 15 + 7 = 37 items disables it.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                checkAllget();
            }
        });
    }

    /**
     * Acts only when all three flags are set. The first load (MODE_QUERY) ends by dismissing the
     * progress; later rounds end the pull head or foot through stopRefreshOrLoad. During load-more
     * the ad and tag flags are still true, so the live response alone completes the round.
     */
    private void checkAllget() {
        if (isAdvGet && isLiveGet && isTagGet) {
            if (currentMode == MODE_QUERY) {
                dismissBbProgress();
            } else {
                stopRefreshOrLoad();
            }
        }
    }

    /**
     * Posts MODE_REFRESH, which mHandler reads as "finish the pull indicator for currentMode".
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    /**
     * Builds each live room card from the item and its anchor.
     */
    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {

        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_live, parent, false);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, final int position) {
            final LiveListResponse.LiveItem item = getItem(position);

            final LiveListResponse.User user = item.getAnchor();

            holder.tv_nick.setText(user.getNickname());
            // Gender "1" picks the boy icon; any other value, including null, picks the girl icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // The avatar is requested at 100 x 100 from a URL built from the user id and the
            // avatar update time.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // Each optional image is hidden when empty; otherwise it is a square of half the
            // screen width, e.g. 540 x 540 on a 1080 px screen.
            if (TextUtils.isEmpty(item.getImg1())) {
                holder.iv_img1.setVisibility(View.GONE);
            } else {
                holder.iv_img1.setVisibility(View.VISIBLE);
                holder.iv_img1.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
                holder.iv_img1.getLayoutParams().width = holder.iv_img1.getLayoutParams().height;
                ImageUtil.showUrl(getContext(), holder.iv_img1, item.getImg1());
            }

            if (TextUtils.isEmpty(item.getImg2())) {
                holder.iv_img2.setVisibility(View.GONE);
            } else {
                holder.iv_img2.setVisibility(View.VISIBLE);
                holder.iv_img2.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
                holder.iv_img2.getLayoutParams().width = holder.iv_img2.getLayoutParams().height;
                ImageUtil.showUrl(getContext(), holder.iv_img2, item.getImg2());
            }

            String place = item.getLocation();
            // An empty location falls back to a fixed placeholder text.
            if (TextUtils.isEmpty(place)) {
                holder.tv_place.setText("火星");
            } else {
                holder.tv_place.setText(place);
            }
            holder.tv_viewer.setText(item.getPeople_num());
            // Cover height equals the screen width.
            holder.iv_cover.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            ImageUtil.showUrl(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));

            // The VIP end value is compared with the current time in seconds; the icon shows only
            // while that value is positive and still in the future. INVISIBLE keeps the icon's
            // space in the layout.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // Looks up the anchor's level by rank id; with no matching level the badge is hidden.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
                holder.levelRL.setVisibility(View.VISIBLE);
            }

            // A blank end time opens WatchLiveActivity by room number; a set end time opens the
            // anchor's profile instead. Both branches clear the text and only switch the badge
            // background.
            String endtime = item.getEndtime();
            if (TextUtils.isEmpty(endtime)) {
                // 未开始或者正在直播
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                        intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                        getContext().startActivity(intent);
                    }
                });
            } else {
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.rest_in);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                        intent.putExtra("userinfo", item.getAnchor().getId());
                        getContext().startActivity(intent);
                    }
                });
            }
            // The detail area always opens the anchor's profile, whatever the live state.
            holder.detailLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", item.getAnchor().getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Card views, each annotated with its LibRecInject view id.
     */
    private class LiveHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.detailLL)
        public LinearLayout detailLL;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;
        @LibRecInject(R.id.iv_img1)
        public ImageView iv_img1;
        @LibRecInject(R.id.iv_img2)
        public ImageView iv_img2;
        @LibRecInject(R.id.tv_viewer)
        public TextView tv_viewer;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

}
