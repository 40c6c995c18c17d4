/*
 * Shows a list of tags in a popup, labelling each row with the tag's gift name. Tapping a row
 * reports its position to the registered Listener and then closes the popup; tapping the outer
 * layout only closes it. setTags can be called before or after afterOnCreate. Before, the given
 * list itself becomes the adapter's backing list; after, its contents are copied into the existing
 * list and the adapter is refreshed.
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
import com.bratetix.iddzb.pojo.ranklist.TagListResponse;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

public class TagListPop extends BasePopWindow {

    /**
     * Root layout of the popup; a click on it closes the popup without reporting a selection.
     */
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.rv_tags)
    private MyRecyclerView rv_tags;
    /**
     * Backing list shared with the adapter; after afterOnCreate it stays the same object, so
     * refills done by setTags reach the adapter.
     */
    private ArrayList<TagListResponse.Tag> mTags;
    private Adapter mAdapter;

    public TagListPop(Context context) {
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
        parentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void afterOnCreate() {
        // Falls back to an empty list when setTags was not called first, so the adapter is never
        // built on null.
        if (mTags == null) {
            mTags = new ArrayList<>();
        }
        rv_tags.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new Adapter(getContext(), mTags);
        rv_tags.setAdapter(mAdapter);
        rv_tags.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .drawable(R.drawable.shape_div1)
                .build());
    }

    /**
     * Before afterOnCreate the caller's list is kept by reference. Afterwards the existing list is
     * refilled in place because the adapter holds that same object, e.g. passing three tags
     * replaces all rows and triggers a full rebind.
     */
    public void setTags(ArrayList<TagListResponse.Tag> tags) {
        if (mTags == null) {
            mTags = tags;
        } else {
            mTags.clear();
            mTags.addAll(tags);
            mAdapter.notifyDataSetChanged();
        }

    }

    private class Adapter extends BaseAdapter<Holder, TagListResponse.Tag> {

        public Adapter(Context context, ArrayList<TagListResponse.Tag> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranktaglist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            holder.tv_tag.setText(getItem(position).getGift_name());
            // position is captured at bind time and passed straight to onSelected, so it indexes
            // the list as it was when this row was bound.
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

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callback with an empty default body, so a caller overrides only what it needs; with no
     * listener set, a tap just dismisses the popup.
     */
    public static class Listener {
        public void onSelected(int selected) {

        }
    }
}
