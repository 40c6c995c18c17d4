/*
 * Popup listing preset gift quantities; tapping a row passes that number to the Listener and
 * closes the popup. afterOnCreate builds the fixed list, hands it to an Adapter built on
 * BaseAdapter, and sets the layout manager and a divider. The adapter binds each number to a
 * Holder's text view and attaches the click handler at bind time.
 */
package com.bratetix.iddzb.widget.pop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BasePopWindow;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

public class SendGiftNumPop extends BasePopWindow {

    @Inject(R.id.rv_num)
    private MyRecyclerView rv_num;

    private ArrayList<Integer> mNums;
    private Adapter mAdapter;
    private Listener listener;

    public SendGiftNumPop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_sendgift_num);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate() {
        // The list is rebuilt each time afterOnCreate runs; its order is the display order, from 1
        // up to 3344.
        mNums = new ArrayList<>();
        mNums.add(1);
        mNums.add(50);
        mNums.add(99);
        mNums.add(100);
        mNums.add(300);
        mNums.add(520);
        mNums.add(999);
        mNums.add(1314);
        mNums.add(3344);
        mAdapter = new Adapter(getContext(), mNums);
        rv_num.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_num.setAdapter(mAdapter);
        rv_num.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).drawable(R.drawable.shape_div).build());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class Listener {
        public void onSelected(int num) {

        }
    }

    private class Adapter extends BaseAdapter<Holder, Integer> {
        public Adapter(Context context, ArrayList<Integer> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup viewGroup, int i) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sendgift_num, viewGroup, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup viewGroup, View view, int i) {
            return new Holder(view);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            // Numbers are shown as plain decimal text, so 1314 becomes "1314".
            holder.tv_num.setText(String.valueOf(getItem(position)));
            // A new click listener is attached on every bind, replacing the one from the row's
            // previous position when the view is recycled.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Uses the position captured at bind time, so a tap on the third row
                        // reports 99.
                        listener.onSelected(getItem(position));
                    }
                    // The popup closes even when no listener is set.
                    dismiss();
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
