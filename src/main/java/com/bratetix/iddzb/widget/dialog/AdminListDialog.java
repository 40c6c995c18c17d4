/*
 * Lists a room's admins in a bottom sheet half the screen tall and lets the anchor remove them.
 * Each show clears the list and calls getAdminList, which asks the server for up to 1000 guard
 * entries and keeps one Item per admin that has an id. getUserDetail then fills in each Item's
 * nickname and avatar time and redraws its row. mLoad numbers the loads, and each callback keeps
 * the number it started with, so answers from a load replaced by a later show are ignored. mAdmins
 * is the very list the adapter shows, so each change to it is followed by a notify call.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.bratetix.iddzb.entity.event.AdminEvent;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.room.AdminListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

/**
 * Bottom list of the room's admins (its guards), read from the server each time the dialog shows.
 * The list only carries user ids, so each row then fetches the user's name and avatar. "删除" asks
 * the room screen to cancel that admin (an AdminEvent, answered with the room's setadmin call) and
 * takes the row out.
 */
public class AdminListDialog extends BaseDialog {
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.tv_close)
    private TextView tv_close;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    @Inject(R.id.tv_empty)
    private TextView tv_empty;

    private String mRoomNumber;
    /**
     * Handed to the adapter by reference in afterOnCreate. The adapter reads this same list, so
     * every edit here needs a matching notify call.
     */
    private final ArrayList<Item> mAdmins = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Counts the loads, so the answers of an older load (another room) are dropped.
     */
    private int mLoad;

    public AdminListDialog(Context context) {
        super(context);
    }

    public AdminListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AdminListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_adminlist);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_close.setOnClickListener(this);
        // The list is read on every show, not once at creation, so a dialog shown again for
        // another room, or after changes, shows current data.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getAdminList();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Half the screen below the status bar.
        parentLL.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getActivity()).heightPixels
                - DisplayUtil.getStatusBarHeight(getActivity())) / 2;
        // The adapter is created here, and getAdminList relies on mAdapter already existing when
        // the show listener calls it.
        mAdapter = new Adapter(getActivity(), mAdmins);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

    /**
     * The room whose admins are listed; the rooms set it before every show.
     */
    public void setRoomNumber(String roomnumber) {
        this.mRoomNumber = roomnumber;
    }

    private void getAdminList() {
        // The new number makes all callbacks still pending from earlier loads stale. For example,
        // if load 3 is in flight and the dialog shows again, mLoad becomes 4 and answers carrying
        // 3 are dropped.
        final int load = ++mLoad;
        // Old rows are cleared at once, so a previous room's admins never show while the new
        // answer is awaited.
        mAdmins.clear();
        mAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(View.GONE);
        // With no room number there is nothing to ask, so the empty text shows straight away.
        if (TextUtils.isEmpty(mRoomNumber)) {
            tv_empty.setVisibility(View.VISIBLE);
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Page 0 with 1000 per page reads the whole list in one request for any room with at most
        // 1000 admins.
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2//live/" + mRoomNumber + "/guard/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                if (load == mLoad) {
                    showToastShort("网络异常");
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                if (load != mLoad) {
                    return;
                }
                try {
                    AdminListResponse response = new Gson().fromJson(result, AdminListResponse.class);
                    // Only api_code "200" fills the list. Any other code shows the server's
                    // message instead.
                    if ("200".equals(response.getApi_code())) {
                        ArrayList<AdminListResponse.Admin> admins = response.getData();
                        if (admins != null) {
                            for (AdminListResponse.Admin admin : admins) {
                                // Entries without a guard id are skipped, since the detail
                                // request, the avatar URL and the removal event all need the id.
                                if (admin != null && admin.getGuard() != null && !TextUtils.isEmpty(admin.getGuard().getId())) {
                                    Item item = new Item(admin.getGuard().getId());
                                    mAdmins.add(item);
                                    // A detail request starts for each admin as it is added. These
                                    // requests run independently and may answer in any order.
                                    getUserDetail(load, item);
                                }
                            }
                        }
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                }
                // Runs after a parse failure too, so the rows and the empty text match whatever
                // was added before the failure.
                mAdapter.notifyDataSetChanged();
                tv_empty.setVisibility(mAdmins.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void getUserDetail(final int load, final Item item) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + item.id + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                // A detail answer from an older load is dropped, because its Item no longer
                // belongs to mAdmins.
                if (load != mLoad) {
                    return;
                }
                try {
                    UserDetailResponse detail = new Gson().fromJson(result, UserDetailResponse.class);
                    if ("200".equals(detail.getApi_code())) {
                        item.nickname = detail.getNickname();
                        item.avatartime = detail.getUpdate_avatar_time();
                        // The row is looked up when the answer arrives, since removals may have
                        // shifted it. indexOf compares by identity, as Item has no equals, so an
                        // Item removed in the meantime gives -1 and no redraw.
                        int position = mAdmins.indexOf(item);
                        if (position >= 0) {
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void removeAdmin(Item item) {
        // The room screen sends the setadmin call, which cancels the role of a present admin.
        EventBus.getDefault().post(new AdminEvent(item.id));
        // The row goes right after posting, without waiting for any result of the room's call.
        int position = mAdmins.indexOf(item);
        if (position >= 0) {
            mAdmins.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
        tv_empty.setVisibility(mAdmins.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * One admin; name and avatar time arrive after the list.
     */
    private static class Item {
        /**
         * The user id. Only entries that have one become Items, so it is never empty here.
         */
        final String id;
        String nickname;
        String avatartime;

        Item(String id) {
            this.id = id;
        }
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

    private class Adapter extends BaseAdapter<Holder, Item> {

        public Adapter(Context context, ArrayList<Item> datas) {
            super(context, R.layout.view_roomuser_item, datas);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final Item item = getItem(position);
            // Until the name arrives the row shows the user id.
            holder.tv_nick.setText(TextUtils.isEmpty(item.nickname) ? item.id : item.nickname);
            // A null avatar time is passed as empty text, so an avatar URL is still built before
            // the detail arrives.
            ImageUtil.showCirUrl(getContext(), holder.iv_avatar, 100, 100,
                    NetConfig.getAvatar(item.id, item.avatartime == null ? "" : item.avatartime));
            holder.tv_remove.setText("删除");
            // Each bind makes a new listener that captures this row's Item rather than its
            // position, so a click after other rows were removed still removes the right admin.
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAdmin(item);
                }
            });
        }
    }
}
