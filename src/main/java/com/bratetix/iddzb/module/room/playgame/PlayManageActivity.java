/*
 * Lists the current user's play entries fetched from the server and opens EditPlayActivity either
 * to create one (add button, mode 0) or to edit a tapped row (mode 1 plus that row's fields).
 * initList builds mItems and the adapter once, and getWanList writes into that same list and then
 * notifies the adapter, so initList must have run before any fetch result arrives. The list is
 * fetched again on every onResume, so changes made in EditPlayActivity show up when the user comes
 * back. A network failure or a non-200 reply leaves the current rows as they were and shows a
 * toast.
 */
package com.bratetix.iddzb.module.room.playgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.room.play.PlayListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

public class PlayManageActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_add)
    private TextView tv_add;


    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    /**
     * The same ArrayList instance is handed to the adapter and never reassigned, so the fetch
     * callback clears and refills it in place rather than swapping lists.
     */
    private ArrayList<PlayListResponse.Item> mItems;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_playmanage);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                Intent editIntent = new Intent(PlayManageActivity.this, EditPlayActivity.class);
                // Create mode sends only mode 0. Row clicks send mode 1 together with the item's
                // title, intro, balance and id.
                editIntent.putExtra("mode", 0);
                startActivity(editIntent);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than once at creation refreshes the list after returning from the
        // edit screen, at the cost of a request and a progress dialog each time the activity comes
        // to the front.
        getWanList();
    }

    private void initList() {
        mItems = new ArrayList<>();
        mAdapter = new Adapter(this, mItems);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div)
                .build());

    }

    private class Adapter extends BaseAdapter<Holder, PlayListResponse.Item> {

        public Adapter(Context context, ArrayList<PlayListResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_playmanage_list, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final PlayListResponse.Item item = getItem(position);
            holder.tv_title.setText(item.getTitle());
            holder.tv_intr.setText(item.getIntr());
            String balance = item.getBalance();
            // An empty balance and the literal "-1" both show the not-set placeholder text. Any
            // other value is shown verbatim, so "50" displays as "50".
            if (TextUtils.isEmpty(balance) || "-1".equals(balance)) {
                holder.tv_balance.setText("未设置金额");
            } else {

                holder.tv_balance.setText(balance);
            }

            // The listener is rebuilt on every bind so it captures the item for this position; a
            // recycled row view therefore always opens the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editIntent = new Intent(getContext(), EditPlayActivity.class);
                    editIntent.putExtra("mode", 1);
                    editIntent.putExtra("name", item.getTitle());
                    editIntent.putExtra("desc", item.getIntr());
                    // Passes the raw balance, including "-1" or an empty value, not the
                    // placeholder text shown in the row.
                    editIntent.putExtra("money", item.getBalance());
                    editIntent.putExtra("gameid", item.getId());
                    startActivity(editIntent);
                }
            });
        }
    }

    /**
     * Holds the three row TextViews that afterBindViewHolder fills; they are tagged for injection
     * by their view ids.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_title)
        public TextView tv_title;

        @LibRecInject(R.id.tv_intr)
        public TextView tv_intr;

        @LibRecInject(R.id.tv_balance)
        public TextView tv_balance;

        public Holder(View itemView) {
            super(itemView);
        }
    }


    private void getWanList() {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_room_wan");
        // Sends the logged-in user's token as a GET query with action get_room_wan; a missing user
        // info would fail here, before any request is sent.
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<PlayListResponse>() {
                    }.getType();
                    PlayListResponse responseResult = gson.fromJson(response, type);
                    // A null parse result or a null api code throws inside the try, so it ends in
                    // the failure toast instead of crashing the callback.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<PlayListResponse.Item> lives = responseResult.getData();
                        // Clearing before the null/empty check means an empty server list empties
                        // the screen instead of leaving stale rows.
                        mItems.clear();
                        if (lives != null && lives.size() != 0) {
                            mItems.addAll(lives);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("获取列表失败");
                }
                // Reached after the success branch, the error-code branch and the catch alike;
                // onException dismisses the progress dialog on its own.
                dismissBbProgress();
            }
        });
    }
}
