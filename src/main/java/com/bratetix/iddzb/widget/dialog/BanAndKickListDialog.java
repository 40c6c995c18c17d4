/*
 * Shows the room's blocked users in a bottom sheet half the screen tall and lets the anchor
 * unblock them one at a time. Each show clears mUsers and reloads it through getBlackList. The tab
 * buttons only refilter the stored list into mShown through showTab, without another request.
 * Users listed without a nickname get a detail request that fills in their name and avatar time in
 * place. The two removals differ: a ban is lifted through an event and the row leaves at once,
 * while a kick is undone by a request and the row leaves only on a "200" answer.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.SwitchChatEvent;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

/**
 * Bottom list of the room's blocked users, in two tabs: banned from chat and kicked out. It is read
 * from the server each time the dialog shows:
 * GET v2//live/&lt;roomnumber&gt;/black/list (page, num) answers
 * {"api_code":"200","data":[{"id","nickname","update_avatar_time","black_level"}]}, black_level
 * "2" banned from chat (as in a user detail) and "1" kicked out.
 * Lifting a ban goes through the room screen (a SwitchChatEvent, answered with the room's
 * switchChat call, which toggles the ban); letting a kicked user back in is
 * GET v2//live/&lt;roomnumber&gt;/black/del/&lt;userid&gt;, answered with a ResponseResult.
 */
public class BanAndKickListDialog extends BaseDialog {
    /**
     * The black_level values. A user with any other level appears in neither tab.
     */
    private static final String LEVEL_KICK = "1";
    private static final String LEVEL_BAN = "2";

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.tv_ban)
    private TextView tv_ban;
    @Inject(R.id.tv_kick)
    private TextView tv_kick;
    @Inject(R.id.tv_close)
    private TextView tv_close;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    @Inject(R.id.tv_empty)
    private TextView tv_empty;

    private String mRoomNumber;
    /**
     * Everything the server listed; mShown is the current tab's part of it.
     */
    private final ArrayList<BlackUser> mUsers = new ArrayList<>();
    private final ArrayList<BlackUser> mShown = new ArrayList<>();
    /**
     * The ban tab comes first. afterOnCreate selects it again so the tab buttons get their
     * styling.
     */
    private String mLevel = LEVEL_BAN;
    private Adapter mAdapter;
    /**
     * Raised by each getBlackList. List and detail callbacks compare their captured value with it
     * and drop answers from a load that has since been replaced.
     */
    private int mLoad;

    public BanAndKickListDialog(Context context) {
        super(context);
    }

    public BanAndKickListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BanAndKickListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_banandkicklist);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_ban.setOnClickListener(this);
        tv_kick.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getBlackList();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        parentLL.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getActivity()).heightPixels
                - DisplayUtil.getStatusBarHeight(getActivity())) / 2;
        // The adapter holds mShown, not mUsers, so showTab has to run after any change to mUsers
        // for the rows to follow.
        mAdapter = new Adapter(getActivity(), mShown);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
        // mUsers is still empty at this point, so this only styles the tabs and shows the ban
        // tab's empty text.
        selectTab(LEVEL_BAN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ban:
                selectTab(LEVEL_BAN);
                break;
            case R.id.tv_kick:
                selectTab(LEVEL_KICK);
                break;
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

    /**
     * The room whose lists are shown; the rooms set it before every show.
     */
    public void setRoomNumber(String roomnumber) {
        this.mRoomNumber = roomnumber;
    }

    /**
     * Choosing the tab already selected just refilters the same data.
     */
    private void selectTab(String level) {
        mLevel = level;
        boolean ban = LEVEL_BAN.equals(level);
        tv_ban.setSelected(ban);
        tv_kick.setSelected(!ban);
        tv_ban.setTextColor(ContextCompat.getColor(getContext(), ban ? R.color.wg_text : R.color.wg_text_gray));
        tv_kick.setTextColor(ContextCompat.getColor(getContext(), ban ? R.color.wg_text_gray : R.color.wg_text));
        // The empty text is picked per tab here. showTab and removeRow decide whether it is
        // visible.
        tv_empty.setText(ban ? "没有被禁言的用户" : "没有被踢出的用户");
        showTab();
    }

    private void showTab() {
        // Rebuilt from mUsers on every call. For example, with users at levels "2", "1", "2", the
        // ban tab shows the first and third and the kick tab shows the second.
        mShown.clear();
        for (BlackUser user : mUsers) {
            if (mLevel.equals(user.black_level)) {
                mShown.add(user);
            }
        }
        mAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(mShown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void getBlackList() {
        final int load = ++mLoad;
        mUsers.clear();
        // Clearing first empties the current tab at once, so a previous room's users do not show
        // while the answer is awaited.
        showTab();
        // With no room number, no request is sent. showTab above has already made the empty text
        // visible.
        if (TextUtils.isEmpty(mRoomNumber)) {
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2//live/" + mRoomNumber + "/black/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                if (load == mLoad) {
                    showToastShort("网络异常");
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                if (load != mLoad) {
                    return;
                }
                try {
                    BlackListResponse response = new Gson().fromJson(result, BlackListResponse.class);
                    if ("200".equals(response.getApi_code())) {
                        // A missing data array is treated as an empty list.
                        if (response.data != null) {
                            for (BlackUser user : response.data) {
                                if (user != null && !TextUtils.isEmpty(user.id)) {
                                    mUsers.add(user);
                                    // Only users listed without a nickname cost an extra request.
                                    // Named users keep the avatar time the list gave.
                                    if (TextUtils.isEmpty(user.nickname)) {
                                        getUserDetail(load, user);
                                    }
                                }
                            }
                        }
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                    // A parse failure gets the same toast as a network error. Users added before
                    // the failure stay listed.
                    showToastShort("网络异常");
                }
                // Runs after success, an error code or a parse failure alike, so the tab always
                // reflects what mUsers holds now.
                showTab();
            }
        });
    }

    /**
     * Fills in the name and avatar of a listed user the list gave only as an id.
     */
    private void getUserDetail(final int load, final BlackUser user) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + user.id + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                if (load != mLoad) {
                    return;
                }
                try {
                    UserDetailResponse detail = new Gson().fromJson(result, UserDetailResponse.class);
                    if ("200".equals(detail.getApi_code())) {
                        user.nickname = detail.getNickname();
                        user.update_avatar_time = detail.getUpdate_avatar_time();
                        // Searched in mShown because adapter positions belong to the current tab.
                        // A user of the other tab is updated in place and is drawn with the new
                        // name when that tab is shown.
                        int position = mShown.indexOf(user);
                        if (position >= 0) {
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void remove(final BlackUser user) {
        // A banned user is handed to the room screen's chat switch, and the row leaves at once
        // without any result coming back to this dialog.
        if (LEVEL_BAN.equals(user.black_level)) {
            // switchChat toggles the ban of a banned user off.
            EventBus.getDefault().post(new SwitchChatEvent(user.id));
            removeRow(user);
            return;
        }
        // The progress indicator covers the unkick request and is dismissed first in both
        // callbacks, before any toast or row change.
        showBbProgress("");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2//live/" + mRoomNumber + "/black/del/" + user.id + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                dismissBbProgress();
                try {
                    ResponseResult response = new Gson().fromJson(result, ResponseResult.class);
                    if ("200".equals(response.getApi_code())) {
                        // Only api_code "200" removes the row. Any other answer leaves the user
                        // listed and shows the server's message.
                        removeRow(user);
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("网络异常");
                }
            }
        });
    }

    private void removeRow(BlackUser user) {
        // Removed from both lists: from mUsers so a later tab switch does not bring the user back,
        // and from mShown with a single-row removal instead of a full refilter.
        mUsers.remove(user);
        int position = mShown.indexOf(user);
        if (position >= 0) {
            mShown.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
        tv_empty.setVisibility(mShown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The black list answer, fields named as its JSON keys.
     */
    private static class BlackListResponse extends ResponseResult {
        /**
         * Gson fills it from the data array. It stays null when the answer has none, which
         * getBlackList checks.
         */
        private ArrayList<BlackUser> data;
    }

    /**
     * Gson sets these private fields by their JSON names. There is no equals, so indexOf and
     * remove find only this exact instance.
     */
    private static class BlackUser implements Serializable {
        private String id;
        private String nickname;
        private String update_avatar_time;
        private String black_level;
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_remove)
        public TextView tv_remove;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, BlackUser> {

        public Adapter(Context context, ArrayList<BlackUser> datas) {
            super(context, R.layout.view_roomuser_item, datas);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final BlackUser user = getItem(position);
            // Shows the id until a nickname is known.
            holder.tv_nick.setText(TextUtils.isEmpty(user.nickname) ? user.id : user.nickname);
            ImageUtil.showCirUrl(getContext(), holder.iv_avatar, 100, 100,
                    NetConfig.getAvatar(user.id, user.update_avatar_time == null ? "" : user.update_avatar_time));
            // The button text follows the user's own level rather than the tab, so it always
            // matches the path remove takes for that user.
            holder.tv_remove.setText(LEVEL_BAN.equals(user.black_level) ? "解除禁言" : "移出名单");
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(user);
                }
            });
        }
    }
}
