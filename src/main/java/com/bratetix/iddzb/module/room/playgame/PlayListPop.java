/*
 * Popup that lists the play items of one room. afterOnCreate wires an empty list to the
 * RecyclerView. getWanList then fetches get_room_wan_room for a room number and replaces the list
 * contents with the response data. Tapping a row packs its title, balance, description and id into
 * a new ZhuboPlayEvent, posts it on the default EventBus and closes the popup. getWanList's
 * success path uses mItems and mAdapter, so it must run after initList has created them.
 */
package com.bratetix.iddzb.module.room.playgame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BasePopWindow;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.ZhuboPlayEvent;
import com.bratetix.iddzb.pojo.room.play.PlayListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.inject.LibRecInject;

import org.greenrobot.eventbus.EventBus;

public class PlayListPop extends BasePopWindow {
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    /**
     * Created once in initList and passed to the adapter. The fetch clears and refills this same
     * instance instead of assigning a new list.
     */
    private ArrayList<PlayListResponse.Item> mItems;
    private Adapter mAdapter;
    /**
     * Unit name read from config in afterOnCreate and appended to each row balance that is set.
     */
    private String balancename;

    public PlayListPop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_room_playlist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate() {
        initList();
        balancename = App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME();
    }

    private void initList() {
        mItems = new ArrayList<>();
        mAdapter = new Adapter(getContext(), mItems);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));//创建线性布局
        rv_list.setAdapter(mAdapter);//设置adapter
    }


    /**
     * Sends only the action and the room number, with no token. A network failure or an error code
     * toasts and leaves the current rows untouched.
     */
    public void getWanList(String roomnumber) {
        final HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_room_wan_room");
        params.add("roomnumber", roomnumber);
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<PlayListResponse>() {
                    }.getType();
                    PlayListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<PlayListResponse.Item> lives = responseResult.getData();
                        // Cleared even when data is null or empty, so an empty response empties
                        // the popup rather than keeping old rows.
                        mItems.clear();
                        if (lives != null && lives.size() != 0) {
                            mItems.addAll(lives);
                        }

                        // Runs for both a refilled and an emptied list, so the view follows the
                        // latest successful response.
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("获取列表失败");
                }
            }
        });
    }

    /**
     * View references filled by LibRecInject from ids in the item_room_playlist layout.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_title)
        public TextView tv_title;
        @LibRecInject(R.id.tv_balance)
        public TextView tv_balance;
        @LibRecInject(R.id.line)
        public View line;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, PlayListResponse.Item> {

        public Adapter(Context context, ArrayList<PlayListResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_room_playlist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final PlayListResponse.Item item = getItem(position);
            holder.tv_title.setText(item.getTitle());
            // Hides the divider only on the first row. INVISIBLE keeps the divider's space, so
            // every row keeps the same height.
            if (position == 0) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            String balance = item.getBalance();
            // An empty or "-1" balance shows the not-set label; otherwise the row shows, e.g.,
            // "20" followed by the unit name.
            if (TextUtils.isEmpty(balance) || "-1".equals(balance)) {
                holder.tv_balance.setText("未设置金额");
            } else {
                holder.tv_balance.setText(balance + balancename);
            }

            // item is final, so the click captures this row's data. The listener is reassigned on
            // every bind, so a recycled holder posts the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ZhuboPlayEvent event = new ZhuboPlayEvent();
                    // The raw balance goes into the event unchanged, including "-1" or an empty
                    // value.
                    event.setBalance(item.getBalance());
                    event.setName(item.getTitle());
                    event.setIntr(item.getIntr());
                    event.setId(item.getId());
                    EventBus.getDefault().post(event);
                    dismiss();
                }
            });
        }
    }
}
