/*
 * Shows the current user's level, experience within that level and a grid of level-gated
 * privileges. afterOnCreate builds the four-column list, then calls showInfo. showInfo reads the
 * cached user info, looks up the rank's LevelTable, fills the header and passes the numeric level
 * to refreshLeveQuanLi. That method appends seven fixed entries to mItems, picking an on or off
 * icon by comparing the level with each unlock threshold. The adapter renders the final entry with
 * a separate lock layout.
 */
package com.bratetix.iddzb.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import lib.progressbar.roundcorner.RoundCornerProgressBar;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

public class MyLevel2Activity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    @Inject(R.id.tv_level)
    private TextView tv_level;

    @Inject(R.id.tv_exp)
    private TextView tv_exp;

    @Inject(R.id.tv_levelname)
    private TextView tv_levelname;

    @Inject(R.id.progress)
    private RoundCornerProgressBar progress;

    private Adapter mAdapter;
    private ArrayList<Item> mItems;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylevel2);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must come first, because refreshLeveQuanLi appends to mItems and notifies
        // mAdapter.
        initList();
        showInfo();
    }

    private void showInfo() {
        UserInfo info = App.getApp().getUserInfo();
        // Stays 0 when the rank has no LevelTable entry or its level string is not an integer,
        // which leaves every privilege icon in its off state.
        int curLevel = 0;
        String rank = info.getRankid();
        // An empty rank is treated as level 1 with a 0/0 label. The bar gets max 100, so its
        // progress of 0 draws as empty.
        if (TextUtils.isEmpty(rank)) {
            tv_level.setText("LV 1");
            tv_levelname.setText("1级");
            progress.setMax(100f);
            progress.setProgress(0f);
            tv_exp.setText("0/0");
            curLevel = 1;
        } else {
            LevelTable level = App.getApp().getLevel(rank);
            if (level != null) {
                tv_levelname.setText(level.getName());
                tv_level.setText("LV " + level.getLevel());

                // Experience is shown relative to the level's range. For example, min 100, max 300
                // and exp 150 give 50/200 and a bar one quarter full.
                long curexp = info.getExp() - Long.parseLong(level.getMin());
                long maxexp = Long.parseLong(level.getMax()) - Long.parseLong(level.getMin());

                tv_exp.setText(curexp + "/" + maxexp);
                progress.setMax(maxexp);
                progress.setProgress(curexp);

                try {
                    curLevel = Integer.valueOf(level.getLevel());
                } catch (Exception e) {

                }
            }
        }
        refreshLeveQuanLi(curLevel);

    }

    /**
     * 2级 排名靠前
     * 5级 个性点赞
     * 6级 经验提升
     * 15级 视频连线
     * 17级 高级飘屏
     * 31级 梦幻进场
     * <p>
     * 敬请期待
     */
    private void refreshLeveQuanLi(int curlevel) {
        // Appends without clearing mItems, so it relies on being called once per creation. An
        // entry is on when curlevel is at least its threshold. For example, level 5 turns on the
        // first two entries, and level 0 turns on none.
        Item px = new Item();
        px.setTitle("排名靠前");
        px.setStartlevel("2级开启");
        if (curlevel >= 2) {
            px.setResid(R.drawable.djtq_rank_on);
        } else {
            px.setResid(R.drawable.djtq_rank_no);
        }
        mItems.add(px);

        Item dianzan = new Item();
        dianzan.setTitle("个性点赞");
        dianzan.setStartlevel("5级开启");
        if (curlevel >= 5) {
            dianzan.setResid(R.drawable.djtq_dianzan_on);
        } else {
            dianzan.setResid(R.drawable.djtq_dianzan_no);
        }
        mItems.add(dianzan);

        Item exp = new Item();
        exp.setTitle("经验提升");
        exp.setStartlevel("6级开启");
        if (curlevel >= 6) {
            exp.setResid(R.drawable.djtq_exp_on);
        } else {
            exp.setResid(R.drawable.djtq_exp_no);
        }
        mItems.add(exp);

        Item video = new Item();
        video.setTitle("视频连线");
        video.setStartlevel("15级开启");
        if (curlevel >= 15) {
            video.setResid(R.drawable.djtq_lianmai_on);
        } else {
            video.setResid(R.drawable.djtq_lianmai_no);
        }
        mItems.add(video);

        Item pingfu = new Item();
        pingfu.setTitle("高级飘屏");
        pingfu.setStartlevel("17级开启");
        if (curlevel >= 17) {
            pingfu.setResid(R.drawable.djtq_danmu_on);
        } else {
            pingfu.setResid(R.drawable.djtq_danmu_no);
        }
        mItems.add(pingfu);

        Item welcom = new Item();
        welcom.setTitle("梦幻进场");
        welcom.setStartlevel("31级开启");
        if (curlevel >= 31) {
            welcom.setResid(R.drawable.djtq_welcom_on);
        } else {
            welcom.setResid(R.drawable.djtq_welcom_no);
        }
        mItems.add(welcom);

        // The last entry always uses the lock icon, whatever the level. The adapter picks it out
        // by position, not by content.
        Item lock = new Item();
        lock.setTitle("敬请期待");
        lock.setStartlevel("31级开启");
        lock.setResid(R.drawable.djtq_lock);
        mItems.add(lock);
        mAdapter.notifyDataSetChanged();
    }

    private void initList() {
        mItems = new ArrayList<>();
        mAdapter = new Adapter(this, mItems);

        rv_list.setLayoutManager(new GridLayoutManager(this, 4));
        rv_list.setAdapter(mAdapter);
    }

    private class Adapter extends BaseAdapter<Holder, Item> {

        public Adapter(Context context, ArrayList<Item> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // The last position maps to view type 0 (lock layout) and all others to type 1. This
            // depends on the lock entry being appended last.
            return position == mItems.size() - 1 ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_djtq_lock, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.item_djtq_list, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new Holder(convertView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Cells are a quarter of the screen wide and 1.3 times as tall, with a square icon at
            // 60% of the width. For example, 1080 px gives 270 x 351 with a 162 px icon.
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 4;

            holder.itemView.getLayoutParams().width = width;
            holder.itemView.getLayoutParams().height = (int) (width * 1.3f);

            holder.iv_icon.getLayoutParams().width = (int) (width * 0.6f);
            holder.iv_icon.getLayoutParams().height = holder.iv_icon.getLayoutParams().width;

            Item item = getItem(position);
            holder.iv_icon.setImageResource(item.getResid());

            holder.tv_title.setText(item.getTitle());
            // The start-level text is written only for cells other than the last, so the lock
            // cell's level view keeps whatever its layout defines.
            if (position != mItems.size() - 1) {
                holder.tv_level.setText(item.getStartlevel());
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_icon)
        public ImageView iv_icon;

        @LibRecInject(R.id.tv_title)
        public TextView tv_title;

        @LibRecInject(R.id.tv_level)
        public TextView tv_level;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one grid entry: its title, a drawable resource id, and the unlock label.
     */
    private class Item implements Serializable {
        private String title;
        private int resid;
        private String startlevel;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getResid() {
            return resid;
        }

        public void setResid(int resid) {
            this.resid = resid;
        }

        public String getStartlevel() {
            return startlevel;
        }

        public void setStartlevel(String startlevel) {
            this.startlevel = startlevel;
        }
    }
}
