/*
 * Drop-down popup listing game item names in a vertical RecyclerView with dividers. Tapping a row
 * sends its adapter position to the Listener and dismisses the popup; tapping parentLL dismisses
 * it without a choice. setTags may run before or after the views are built. Before, the caller's
 * list is adopted and afterOnCreate wraps it in the adapter. After, its items are copied into the
 * adapter's list and the adapter is refreshed.
 */
package com.bratetix.iddzb.module.ranking;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BasePopWindow;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.pojo.game.GameListResponse;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

public class GameListPop extends BasePopWindow {

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.rv_tags)
    private MyRecyclerView rv_tags;

    /**
     * Shared by reference with the adapter, so changes to it appear after notifyDataSetChanged.
     */
    private ArrayList<GameListResponse.GameItem> mTags;
    private Adapter mAdapter;
    private Listener listener;

    public GameListPop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(1.0f);
        setHeight(0.5f);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_ranktaglist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // A tap on parentLL closes the popup without calling the listener.
        parentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void afterOnCreate() {
        // Keeps a list passed earlier through setTags; otherwise it starts empty so the adapter
        // never receives null.
        if (mTags == null) {
            mTags = new ArrayList<>();
        }
        rv_tags.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new Adapter(getContext(), mTags);
        rv_tags.setAdapter(mAdapter);
        rv_tags.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .drawable(R.drawable.shape_div1)
                        .build());
    }

    /**
     * Before afterOnCreate, mTags is null and the caller's list itself is kept. Afterwards, the
     * contents are copied so the adapter's reference stays the same. Example: after setTags(a) and
     * a later setTags(b), list a is cleared and refilled with b's items.
     */
    public void setTags(ArrayList<GameListResponse.GameItem> tags) {
        if (mTags == null) {
            mTags = tags;
        } else {
            mTags.clear();
            mTags.addAll(tags);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class Adapter extends BaseAdapter<Holder, GameListResponse.GameItem> {

        public Adapter(Context context, ArrayList<GameListResponse.GameItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranktaglist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new Holder(convertView);
        }

        /**
         * The listener receives the position captured at bind time; notifyDataSetChanged rebinds
         * the rows, so positions follow the current list. The popup dismisses even when no
         * listener is set.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            holder.tv_tag.setText(getItem(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelected(position);
                    }
                    dismiss();
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_tag)
        public TextView tv_tag;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A plain class with an empty default method, so a caller subclasses it and overrides
     * onSelected; when the listener is null, the call is skipped.
     */
    public static class Listener {
        public void onSelected(int position) {
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
