/*
 * A gift picker panel: a two-row, horizontally scrolling grid of gifts read from preferences, the
 * current balance, a quantity popup, a send button and a combo button. Selection lives on the Gift
 * objects themselves. setSelected keeps at most one flag set, and getSelectedGift reads it back.
 * Sending checks the balance against price times quantity and asks the listener. If the listener
 * returns true, GiftPlusTimeTask swaps the send button for a combo button that counts down in
 * tenths of a second. Each combo tap resends the gift and restarts the countdown. The fragment is
 * registered on EventBus from onCreate to onDestroy so it can refresh the balance.
 */
package com.bratetix.iddzb.widget.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.FHBEvent;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse.Gift;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.pop.SendGiftNumPop;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.CountDownTimer;
import lib.util.DisplayUtil;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftChooseFragment extends BaseFragment {
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.tv_giftdes)
    private AutofitTextView tv_giftdes;
    @Inject(R.id.tv_money)
    private TextView tv_money;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;
    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;//充值
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;//增加送礼倒计时时间

    private String userid;
    private SendGiftNumPop mNumPop;
    /**
     * Starts at one gift per send, and the quantity popup changes it.
     */
    private int selectedCount = 1;
    private ArrayList<GiftListResponse.Gift> mGifts;
    private Adapter mAdapter;

    private int mItemWidth;
    private int mItemHeight;

    private long mGiftPlusTime = 3000;//连送的持续毫秒
    /**
     * This relies on field order: mGiftPlusTime is declared above, so it already holds 3000 here.
     * If the two fields were swapped, the timer would get 0.
     */
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(mGiftPlusTime, 100);

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_giftchoose);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        tv_sendgif.setOnClickListener(this);
        countLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chargeLL://充值
                getActivity().startActivity(new Intent(getActivity(), MyBalanceActivity.class));
                break;
            case R.id.countLL://选择份数
                showNumPop();
                break;
            case R.id.tv_sendgif://赠送礼物
                if (listener != null) {
                    // With nothing selected, gift is null, the price lookup throws, and the catch
                    // shows the failure toast.
                    Gift gift = getSelectedGift();
                    try {
                        // The balance is a string, so a non-numeric value throws and ends up in
                        // the same toast. For example, balance "100" with price 30: three gifts
                        // cost 90 and are sent, four cost 120 and show the insufficient-balance
                        // toast.
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        long price = gift.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (listener.onSendGift(gift.getId(), userid, selectedCount)) {
                                // The countdown starts only when the listener accepts the send.
                                timeTask.start();
                            }
                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {
                        showToastShort("赠送失败！");
                    }
                }
                break;
            // Combo send: the same balance check, but reStart restarts the running countdown, and
            // any exception is ignored silently.
            case R.id.giftplusLL:
                if (listener != null) {
                    Gift gift = getSelectedGift();
                    try {
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        long price = gift.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (listener.onSendGift(gift.getId(), userid, selectedCount)) {
                                timeTask.reStart();
                            }
                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
        // Gifts loaded from preferences may already carry a selected flag. Send stays enabled only
        // if one does.
        if (getSelectedGift() == null) {
            tv_sendgif.setEnabled(false);
        }
        // Grid cells are square, one fifth of the screen width. For example, 1080 px gives 216 x
        // 216. afterBindViewHolder applies these sizes.
        mItemWidth = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 5;
        mItemHeight = mItemWidth;
        tv_money.setText(App.getApp().getUserInfo().getBalance());
        giftplusLL.setVisibility(View.INVISIBLE);
        tv_sendgif.setVisibility(View.VISIBLE);
    }

    private void showNumPop() {
        if (mNumPop == null) {
            mNumPop = new SendGiftNumPop(getActivity());
            mNumPop.setListener(new SendGiftNumPop.Listener() {
                @Override
                public void onSelected(int num) {
                    selectedCount = num;
                    tv_count.setText(String.valueOf(selectedCount));
                }
            });
        }
        // The popup opens upward from countLL: it is shifted up by its assumed 125dp height plus
        // 45dp.
        int height = DisplayUtil.dip2px(125, getActivity());
        int offy = -(DisplayUtil.dip2px(45, getActivity()) + height);
        mNumPop.showAsDropDown(countLL, 0, offy);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    private void initList() {
        mGifts = new ArrayList<>();
        // The list created on the line above is replaced at once by the stored gift list. The
        // adapter and the selection logic share this same instance.
        mGifts = App.getApp().getGiftListFromPreference();

        mAdapter = new Adapter(getActivity(), mGifts);
        // 两行横向滚动
        rv_gifts.setLayoutManager(new GridLayoutManager(getActivity(), 2, 0, false));
        rv_gifts.setAdapter(mAdapter);
    }

    /**
     * The event type is this fragment class itself, so any posted GiftChooseFragment object
     * triggers this. The handler runs on the main thread and reads the balance again from the app
     * user info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyMoney(GiftChooseFragment event) {//钱变了
        tv_money.setText(App.getApp().getUserInfo().getBalance());
    }

    /**
     * Tapping the selected gift clears it and disables send. Tapping another gift clears every
     * flag, then selects it. Either way, any running combo countdown is cancelled, and the button
     * visibility is reset here explicitly.
     */
    private void setSelected(GiftListResponse.Gift gift) {
        if (gift.isSelected()) {//如果是已选中的，点击会反选
            gift.setSelected(false);
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            tv_sendgif.setEnabled(false);
        } else {//点击了一个新的gift；
            //需要先去取消所有正在连送的gift；
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (Gift item : mGifts) {
                item.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getIntr());
    }

    /**
     * Returns the last selected gift in list order, or null when none is selected.
     */
    private Gift getSelectedGift() {
        Gift gift = null;
        for (Gift item : mGifts) {//多个选中时，选中后一个
            if (item.isSelected()) {
                gift = item;
            }
        }

        return gift;
    }

    /**
     * Position 0 uses the red-pack layout, and tapping it posts an FHBEvent instead of selecting a
     * gift. Every other position shows price, name and selection state.
     */
    private class Adapter extends BaseAdapter<Holder, Gift> {

        public Adapter(Context context, ArrayList<Gift> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist_redpack, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist, parent, false);
                    break;
            }

            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            holder.itemView.getLayoutParams().width = mItemWidth;
            holder.itemView.getLayoutParams().height = mItemHeight;
            GiftListResponse.Gift gift = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getIcon()));
            if (position == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new FHBEvent());
                    }
                });
            } else {
                holder.tv_price.setText(String.valueOf(gift.getPrice()));
                holder.tv_name.setText(gift.getName());
                // The selected state drives the item's highlight from the Gift flag on every bind.
                holder.itemView.setSelected(gift.isSelected());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelected(gift);
                        // Rebinding every item clears the highlight of the previously selected
                        // gift.
                        notifyDataSetChanged();
                    }
                });
            }

        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    public static class Listener {
        public boolean onSendGift(String giftid, String toid, int count) {//返回true时开始进行倒计时
            return true;
        }

        public void onGiftPlus(String giftid, int count) {

        }

        public void onShow() {
        }

        public void onHide() {
        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Runs for 3000 ms with a tick every 100 ms. While it runs, the combo button replaces the send
     * button.
     */
    private class GiftPlusTimeTask extends CountDownTimer {//3秒的连送礼物计时器

        public GiftPlusTimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            giftplusLL.setVisibility(View.VISIBLE);
            tv_sendgif.setVisibility(View.INVISIBLE);
            // The display starts at 3000 / 100 = 30. onTick then shows, for example, 2450 ms left
            // as 24.
            tv_giftplus.setText(String.valueOf(mGiftPlusTime / 100));
        }

        @Override
        public void onTick(long millisUntilFinished) {//tick时长是100毫秒
            tv_giftplus.setText(String.valueOf(millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }
}
