/*
 * Fills mStars with the codes 1 to 12 and shows them in a three-column grid. Each cell finds its
 * name and date range at index code − 1 in NAMES and DATES, so the two arrays and the loop bound
 * must keep the same length and order. A cell is marked when its code, as a string, equals the
 * "starid" extra. A tap passes the code to select, which sets the result and finishes.
 */
package com.bratetix.iddzb.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

/**
 * Chooses the star sign (星座) SearchActivity filters users by. The sign given in the "starid"
 * extra is marked; a tap returns RESULT_OK with "starid" (the sign's code, "1" Aries to "12"
 * Pisces, as entity.UserInfo reads them) and "starname"; "不限" and back return RESULT_CANCELED,
 * which clears the filter. The signed-in user's own sign is shown above the grid.
 */
public class StarMatchActivity extends BaseActivity {
    /**
     * Position fixes the code: index i is the sign with code i + 1.
     */
    private static final String[] NAMES = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    /**
     * Runs parallel to NAMES; DATES[i] is the date range of NAMES[i].
     */
    private static final String[] DATES = {"3.21-4.19", "4.20-5.20", "5.21-6.21", "6.22-7.22",
            "7.23-8.22", "8.23-9.22", "9.23-10.23", "10.24-11.22", "11.23-12.21", "12.22-1.19",
            "1.20-2.18", "2.19-3.20"};

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_clear)
    private TextView tv_clear;
    @Inject(R.id.tv_mystar)
    private TextView tv_mystar;
    @Inject(R.id.rv_star)
    private MyRecyclerView rv_star;

    /**
     * Null when SearchActivity has no filter; then no cell is marked, since equals never matches
     * null.
     */
    private String mStarId;
    private ArrayList<Integer> mStars;

    @Override
    protected void onGetIntent(Intent intent) {
        mStarId = intent.getStringExtra("starid");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_starmatch);
    }

    @Override
    protected void initViews() {
        // The signed-in user's sign is shown as stored, with 未知 when it is empty.
        String mine = App.getApp().getUserInfo().getConstellation();
        tv_mystar.setText(TextUtils.isEmpty(mine) ? "我的星座：未知" : "我的星座：" + mine);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            // Both "不限" and back fall through to the same cancelled result, which SearchActivity
            // treats as clearing the filter.
            case R.id.tv_clear:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mStars = new ArrayList<>();
        // The loop runs up to NAMES.length, so there is exactly one cell per name, 1 through 12.
        for (int i = 1; i <= NAMES.length; i++) {
            mStars.add(i);
        }
        rv_star.setLayoutManager(new GridLayoutManager(this, 3));
        rv_star.setAdapter(new Adapter(this, mStars));
    }

    private void select(int code) {
        Intent data = new Intent();
        data.putExtra("starid", String.valueOf(code));
        // The name is taken from code − 1: code 3 returns starname NAMES[2], 双子座.
        data.putExtra("starname", NAMES[code - 1]);
        setResult(RESULT_OK, data);
        finish();
    }

    private class Adapter extends BaseAdapter<Holder, Integer> {

        public Adapter(Context context, ArrayList<Integer> datas) {
            super(context, R.layout.item_star, datas);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final int code = getItem(position);
            // Each cell is set to a third of the screen width on every bind, matching the three
            // columns; a 1080 px screen gives 360 px cells.
            holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.tv_star.setText(NAMES[code - 1]);
            holder.tv_date.setText(DATES[code - 1]);
            // The selected state is set on both the cell and its name so that both selectors
            // react. It is recomputed on every bind, so a reused cell loses an old mark.
            holder.itemView.setSelected(String.valueOf(code).equals(mStarId));
            holder.tv_star.setSelected(String.valueOf(code).equals(mStarId));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(code);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_star)
        public TextView tv_star;
        @LibRecInject(R.id.tv_date)
        public TextView tv_date;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
