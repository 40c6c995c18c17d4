/*
 * Shows the live tags fetched from the server and returns the tapped one to the caller.
 * afterOnCreate first binds an empty list to the adapter, then the request fills that same list
 * and notifies the adapter. Tapping a row sets RESULT_OK with "tagid" and "tagname" extras and
 * finishes. The close icon finishes with no result, which the caller treats as no change.
 */
package com.bratetix.iddzb.module.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.home.LiveTagResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

/**
 * 话题选择
 */
public class TopicChooseActivity extends BaseActivity {

    @Inject(R.id.rv_topic)
    private MyRecyclerView rv_topic;
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    private Adapter mAdapter;
    /**
     * This list backs the adapter and is filled in place, so new items appear after a notify
     * without creating a new adapter.
     */
    private ArrayList<LiveTagResponse.Item> mTags;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_topicchoose);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The order is required: the list and adapter must exist before the request, whose
        // callback writes into mTags and notifies mAdapter.
        initList();
        getLiveTags();
    }

    private void initList() {
        mTags = new ArrayList<>();
        mAdapter = new Adapter(this, mTags);
        rv_topic.setLayoutManager(new LinearLayoutManager(this));
        rv_topic.setAdapter(mAdapter);
        rv_topic.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    private void getLiveTags() {
        String url = NetConfig.HOST + "v2/live/tag/list?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    LiveTagResponse response = gson.fromJson(result, LiveTagResponse.class);
                    // The list changes only when api_code is "200". A null or empty data list
                    // still notifies, leaving the list empty. A parse failure, null response or
                    // null code is caught and ignored, which also leaves the list empty.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<LiveTagResponse.Item> tags = response.getData();
                        if (tags != null && tags.size() != 0) {
                            mTags.addAll(tags);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Binds each tag to a row inflated from item_topiclist.
     */
    private class Adapter extends BaseAdapter<Holder, LiveTagResponse.Item> {

        public Adapter(Context context, ArrayList<LiveTagResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_topiclist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new Holder(view);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            // Each bind captures its own item, so the click listener returns the tag of the row
            // actually tapped, even after views are recycled.
            final LiveTagResponse.Item item = (LiveTagResponse.Item) getItem(position);
            holder.tv_topic.setText(item.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("tagid", item.getId());
                    intent.putExtra("tagname", item.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_topic)
        public TextView tv_topic;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
