/*
 * Loads posts page by page from v2/post into one list that both layouts render. getList sends
 * page, num and an optional userid. Its callback replaces or appends according to currentMode,
 * then stopQuery ends either the first-load progress or the pull animation, and checkCanPullFoot
 * decides from the list size whether another page may be pulled. pageNo, currentMode and mList are
 * shared by the pull listener, the EventBus subscriber and the network callbacks: the pull
 * handlers and the add event set pageNo and currentMode before calling getList, and the first load
 * relies on their initial values. The adapter reads isGrid at bind time, so a mode switch is
 * followed by a full rebind.
 */
package com.bratetix.iddzb.module.found.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.NotifyDynamicEntity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.dynamic.DynamicListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The posts feed in pages of 15, newest first: every user's posts (no-argument form, on the home
 * and found tabs) or one user's (user-id form, in MyPublishActivity). Pulling down reloads from
 * page 0, pulling up appends the next page. changeMode switches between full rows and a
 * three-column grid of covers. A tap opens DynamicDetailActivity; posts published, changed or
 * deleted elsewhere arrive as NotifyDynamicEntity.
 */
public class DynamicListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    private static final int MODE_REFRESH = 0;//下拉刷新
    private static final int MODE_LOADMORE = 1;//加载更多
    private static final int MODE_QUERY = 2;//初次加载
    private static final int TYPE_LIST = 0;
    private static final int TYPE_GRID = 1;
    /**
     * Zero-based page index sent as "page"; reset to 0 for a refresh and derived from the list
     * size for a load-more.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; also the divisor that picks the next page and decides in
     * checkCanPullFoot whether pulling up is allowed.
     */
    private int pageNum = 15;
    /**
     * Starts as the first load so that the first response dismisses the progress dialog. Once a
     * pull has happened it never returns to MODE_QUERY, so every later response goes through the
     * handler instead.
     */
    private int currentMode = MODE_QUERY;

    /**
     * Whose posts: null or empty for everybody's.
     */
    private String mUserId;
    /**
     * Read by applyMode for the layout manager and by the adapter for the view type and for which
     * fields it binds.
     */
    private boolean isGrid = false;
    /**
     * The list handed to the adapter; every change to it below is followed by a notify call on the
     * adapter.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mList;
    private Adapter mAdapter;
    /**
     * Kept as a field so applyMode can remove the very instance it added before adding it again.
     */
    private RecyclerView.ItemDecoration mDivider;

    public DynamicListFragment() {
    }

    /**
     * Only this user's posts. The value is not kept if the system recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public DynamicListFragment(String userid) {
        this.mUserId = userid;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_dynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // Zero-based pages: 30 posts held at 15 a page means page 2 comes next. After a
                // deletion the page asked for overlaps the list, and the posts already held are skipped.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than its view's, so events can come
        // before the list exists; onDynamicChanged checks mList for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run before getList, because the response callback writes into mList and
        // notifies mAdapter.
        pullView.setPullableView(rv_list);
        pullView.setDelayDist(150f);
        initList();
        showBbProgress();
        getList();
    }

    private void initList() {
        mList = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mList);
        // The divider is built before applyMode, which adds it only in row mode.
        mDivider = new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build();
        applyMode();
        rv_list.setAdapter(mAdapter);
    }

    /**
     * Switches between rows and the grid. Called before the views exist it only flips the mode,
     * which the list takes when it is built.
     */
    public void changeMode() {
        isGrid = !isGrid;
        if (rv_list != null && mAdapter != null) {
            applyMode();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void applyMode() {
        // Removing first means repeated switches never stack two copies of the divider; in grid
        // mode it simply stays off.
        rv_list.removeItemDecoration(mDivider);
        if (isGrid) {
            rv_list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        } else {
            rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_list.addItemDecoration(mDivider);
        }
    }

    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // Null and "" both leave the parameter out, so either one means everybody's posts.
        if (!TextUtils.isEmpty(mUserId)) {
            params.add("userid", mUserId);
        }
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On a network failure the list is kept as it was; only the pull state is ended
                // and the foot recomputed from the current size.
                checkCanPullFoot();
                stopQuery();
            }

            @Override
            public void onHttpSuccess(String string) {
                // Any failure while parsing, a null body or a missing api_code included, is caught
                // here, so the list stays unchanged while the pull state is still finished below.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DynamicListResponse>() {
                    }.getType();
                    DynamicListResponse response = gson.fromJson(string, type);
                    // Only "200" changes the list; the first load and a refresh replace it, a
                    // load-more appends.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<DynamicListResponse.DynamicItem> items = response.getData();
                        if (currentMode != MODE_LOADMORE) {
                            mList.clear();
                        }
                        // A null data field ends the loop at once; on a refresh the list has
                        // already been cleared, so it then shows empty.
                        for (int i = 0; items != null && i < items.size(); i++) {
                            // find skips any post whose id is already held, so overlapping pages
                            // never show one post twice. A post with a null id is never matched
                            // and is always added.
                            if (find(items.get(i).getId()) == null) {
                                mList.add(items.get(i));
                            }
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // Runs for every parsed or unparsed response, whatever api_code said.
                stopQuery();
                checkCanPullFoot();
            }
        });
    }

    /**
     * A full last page may have more behind it; a short or empty list has not.
     */
    private void checkCanPullFoot() {
        // With 15 per page, 15 or 30 posts allow another pull; 0 or 22 do not.
        if (mList.size() % pageNum == 0 && mList.size() != 0) {
            pullView.setCanPullFoot(true);
        } else {
            pullView.setCanPullFoot(false);
        }
    }

    private void stopQuery() {
        // The first load showed the full-screen progress; any other request was started by a pull,
        // or by an add event, whose animation the handler ends.
        if (currentMode == MODE_QUERY) {
            dismissBbProgress();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the fragment. It reads currentMode when the message is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A response can arrive after the fragment is destroyed; the pull view is then left
            // alone.
            if (isDestroy) {
                return;
            }
            // Only a refresh ends the header; a load-more, and any other mode, ends the footer.
            if (currentMode == MODE_REFRESH) {
                pullView.headFinish();
            } else {
                pullView.footFinish();
            }
        }
    };

    /**
     * A new post reloads the first page (of everybody's posts, or of the author's own list); a
     * changed post takes its new counts; a deleted one leaves the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicChanged(NotifyDynamicEntity entity) {
        // mList is null until initList runs, and an event can come before that or after
        // destruction.
        if (mList == null || isDestroy) {
            return;
        }
        DynamicListResponse.DynamicItem changed = entity.getDynamicItem();
        // Any other tag leaves the list untouched.
        switch (entity.getTag()) {
            case NotifyDynamicEntity.TAG_ADD:
                // The reload keeps mUserId, so a one-user list asks again for that user's posts
                // only.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
                break;
            case NotifyDynamicEntity.TAG_DELETE:
                if (changed != null) {
                    // The event carries its own copy, so the held post is matched by id and that
                    // instance is removed.
                    DynamicListResponse.DynamicItem found = find(changed.getId());
                    if (found != null) {
                        mList.remove(found);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case NotifyDynamicEntity.TAG_REFRESH:
                if (changed != null) {
                    DynamicListResponse.DynamicItem found = find(changed.getId());
                    if (found != null) {
                        // Only these three fields are copied; everything else on the held post
                        // keeps its old value.
                        found.setLike_num(changed.getLike_num());
                        found.setComment_num(changed.getComment_num());
                        found.setIs_like(changed.getIs_like());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Linear scan comparing ids with equals; a null id returns null at once.
     */
    private DynamicListResponse.DynamicItem find(String id) {
        if (id == null) {
            return null;
        }
        for (DynamicListResponse.DynamicItem item : mList) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    private void toDetail(DynamicListResponse.DynamicItem item) {
        Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
        // Only the post id travels, under the key "dynamic".
        intent.putExtra("dynamic", item.getId());
        startActivity(intent);
    }

    private class Adapter extends BaseAdapter<Holder, DynamicListResponse.DynamicItem> {

        public Adapter(Context context, ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // One value for all positions, so every holder is rebuilt in the other layout after
            // notifyDataSetChanged.
            return isGrid ? TYPE_GRID : TYPE_LIST;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_GRID ? R.layout.item_dynamic_grid : R.layout.item_dynamic;
            return LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final DynamicListResponse.DynamicItem item = getItem(position);
            ArrayList<String> imgs = item.getImgs();
            boolean hasImage = imgs != null && imgs.size() != 0;
            // A post counts as a video when its video address is non-empty, whether or not it also
            // has pictures.
            boolean isVideo = !TextUtils.isEmpty(item.getVideo_address());

            if (isGrid) {
                // Square cells, a third of the screen wide.
                int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
                holder.itemView.getLayoutParams().width = width;
                holder.itemView.getLayoutParams().height = width;
            } else {
                holder.tv_nick.setText(item.getNickname());
                // The avatar URL is built from the user id and the avatar update time.
                ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getUserid(), item.getUpdate_avatar_time()));
                // Only "1" is a boy; anything else, null included, shows the girl icon.
                if ("1".equals(item.getGender())) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                // vip_util is an expiry in seconds.
                long viptime = item.getVip_util();
                // A value of 0 or below hides the badge; otherwise the badge shows while the
                // current time in seconds is still below it.
                if (viptime > 0 && DateUtil.getCurrentMS() / 1000 < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
                // created_at is multiplied by 1000L, which keeps the product in long, so a seconds
                // value does not overflow int when turned into milliseconds.
                holder.tv_time.setText(DateUtil.formatDate(item.getCreated_at() * 1000L, "yyyy-MM-dd HH:mm"));
                // GONE rather than INVISIBLE, so a post with no text leaves no blank gap.
                if (TextUtils.isEmpty(item.getContent())) {
                    holder.tv_content.setVisibility(View.GONE);
                } else {
                    holder.tv_content.setText(item.getContent());
                    holder.tv_content.setVisibility(View.VISIBLE);
                }
                holder.tv_like.setText(String.valueOf(item.getLike_num()));
                holder.tv_comment.setText(String.valueOf(item.getComment_num()));
                // Set again on each bind because holders are reused for other posts; this listener
                // opens the author, the row listener opens the post.
                holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                        intent.putExtra("userinfo", item.getUserid());
                        getContext().startActivity(intent);
                    }
                });
                // Rows are reused, so the cover is hidden again for posts without a picture.
                holder.iv_cover.setVisibility(hasImage || isVideo ? View.VISIBLE : View.GONE);
            }
            // The cover is the first picture in both layouts; clearing it otherwise keeps a reused
            // holder from showing another post's picture.
            if (hasImage) {
                ImageUtil.showUrl(getContext(), holder.iv_cover, 300, 300, NetConfig.getImageUrl(imgs.get(0)));
            } else {
                holder.iv_cover.setImageDrawable(null);
            }
            // Both item layouts have tv_video, so this runs in both modes.
            holder.tv_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDetail(item);
                }
            });
        }
    }

    /**
     * One holder for both item layouts; the grid cell has only the cover and the video mark, the
     * other fields stay null there.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.tv_video)
        public TextView tv_video;
        @LibRecInject(R.id.tv_like)
        public TextView tv_like;
        @LibRecInject(R.id.tv_comment)
        public TextView tv_comment;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
