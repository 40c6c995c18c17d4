/*
 * Shows a fixed list of fifteen banks and returns the tapped one to the activity that started it.
 * afterOnCreate builds the list and hands it to the adapter; each bound row gets a click listener
 * that calls choose, which packs the bank into the result and finishes. The list is held only in
 * mBanks, and nothing is fetched from the network.
 */
package com.bratetix.iddzb.module.personal.verify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

/**
 * Picks the bank of the account that IdentityActivity submits. Started for a result: a tap
 * answers RESULT_OK with the bank's "code" (what is submitted as banktype) and "name" (what is
 * shown); back answers RESULT_CANCELED.
 */
public class BankChooseActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_bank)
    private MyRecyclerView rv_bank;

    /**
     * The insertion order below is the display order; the adapter reads this same list.
     */
    private ArrayList<Bank> mBanks;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bankchoose);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // No Intent is attached, so the caller receives null data together with the cancel
                // code.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Each Bank pairs the code that is returned as "code" with the name that is returned as
        // "name"; adding a bank takes one more line here.
        mBanks = new ArrayList<>();
        mBanks.add(new Bank("ICBC", "中国工商银行"));
        mBanks.add(new Bank("ABC", "中国农业银行"));
        mBanks.add(new Bank("BOC", "中国银行"));
        mBanks.add(new Bank("CCB", "中国建设银行"));
        mBanks.add(new Bank("COMM", "交通银行"));
        mBanks.add(new Bank("PSBC", "中国邮政储蓄银行"));
        mBanks.add(new Bank("CMB", "招商银行"));
        mBanks.add(new Bank("CITIC", "中信银行"));
        mBanks.add(new Bank("CEB", "中国光大银行"));
        mBanks.add(new Bank("HXB", "华夏银行"));
        mBanks.add(new Bank("CMBC", "中国民生银行"));
        mBanks.add(new Bank("GDB", "广发银行"));
        mBanks.add(new Bank("SPDB", "浦发银行"));
        mBanks.add(new Bank("CIB", "兴业银行"));
        mBanks.add(new Bank("PAB", "平安银行"));

        rv_bank.setLayoutManager(new LinearLayoutManager(this));
        rv_bank.setAdapter(new Adapter(this, mBanks));
        // Rows are separated by the shape_div drawable.
        rv_bank.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    /**
     * "code" and "name" are the extra keys the caller reads; setResult comes before finish so the
     * result goes back with the closing activity.
     */
    private void choose(Bank bank) {
        Intent data = new Intent();
        data.putExtra("code", bank.code);
        data.putExtra("name", bank.name);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * An immutable pair: code is the identifier handed back, and name is the text shown in the
     * row.
     */
    private static class Bank {
        private final String code;
        private final String name;

        Bank(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private class Adapter extends BaseAdapter<Holder, Bank> {

        public Adapter(Context context, ArrayList<Bank> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_bankchoose, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // The bank is captured per binding, so a recycled row gets a new listener for the bank
            // it now shows.
            final Bank bank = getItem(position);
            holder.tv_name.setText(bank.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(bank);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
