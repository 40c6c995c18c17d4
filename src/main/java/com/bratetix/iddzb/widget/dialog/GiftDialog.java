/*
 * Shows a bottom dialog in a room where the user can send gifts from a priced gift list or from
 * their backpack, or start a game. afterOnCreate builds three grids, takes the gift list from
 * App's stored preference and fetches games and backpack items over HTTP. Tab clicks pick which
 * grid is visible and set mode, which decides whether the send buttons read the selected gift or
 * the selected backpack item. Sending is handed to Listener.onSendGift; when it returns true,
 * GiftPlusTimeTask swaps the send button for a combo button with a countdown. The selection is
 * held in each list item's isSelected flag, and selectedCount from the number popup is used in
 * both modes.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.FHBEvent;
import com.bratetix.iddzb.entity.event.GameEvent;
import com.bratetix.iddzb.entity.event.NotifyBagCountEvent;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.pojo.game.GameListResponse;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.pop.SendGiftNumPop;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.CountDownTimer;
import lib.util.DisplayUtil;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles every click through onClick, the BaseDialog click hook, so the tab, send, combo, count
 * and recharge views all share one switch.
 */
public class GiftDialog extends BaseDialog implements DialogInterface.OnShowListener {

    /**
     * Mode values for the mode field: MODE_GIFT makes the send buttons read mGifts, MODE_BAG makes
     * them read mBags.
     */
    private static final int MODE_GIFT = 0;
    private static final int MODE_BAG = 1;
    /**
     * Receiver id passed as the target to Listener.onSendGift; it stays null until setUserid is
     * called.
     */
    private String userid;
    /**
     * Room number appended to the game page URL built in GameAdapter.
     */
    private String roomNumber;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.rv_bag)
    private MyRecyclerView rv_bag;
    @Inject(R.id.rv_game)
    private MyRecyclerView rv_game;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;
    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;
    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.tv_giftdes)
    private AutofitTextView tv_giftdes;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    @Inject(R.id.tv_money)
    private TextView tv_money;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.tv_bag)
    private TextView tv_bag;
    private Adapter mAdapter;
    private ArrayList<GiftListResponse.Gift> mGifts;
    private ArrayList<BagListResponse.BagItem> mBags;
    private BagAdapter mBagAdapter;
    private SendGiftNumPop mNumPop;
    /**
     * Length in milliseconds of the combo window after a send; at 100 ms per tick the counter
     * starts at 3000 / 100 = 30.
     */
    private long mGiftPlusTime = 3000;
    /**
     * Built once at field initialisation, so it keeps the 3000 ms duration even if mGiftPlusTime
     * changes later.
     */
    GiftPlusTimeTask timeTask = new GiftPlusTimeTask(mGiftPlusTime, 100);
    private Listener listener;

    private int mode = MODE_GIFT;
    /**
     * Grid cell size in pixels, set in afterOnCreate and applied to every gift and backpack cell
     * when it is bound.
     */
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Number of items sent per press. It starts at 1, is changed only by the number popup, and is
     * kept across selection changes and mode switches.
     */
    private int selectedCount = 1;//选择的礼物个数
    private ArrayList<GameListResponse.GameItem> mGames;
    private GameAdapter mGameAdapter;


    /**
     * Uses the giftdialog style; the other constructors let the caller choose the theme or cancel
     * behaviour.
     */
    public GiftDialog(Context context) {
        super(context, R.style.giftdialog);
    }


    public GiftDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GiftDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_gift);
    }

    @Override
    protected void initViews() {
        // Full width with no dim behind, anchored to the bottom of the screen.
        initWindow(1.0f, 0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        setOnShowListener(this);
        tv_sendgif.setOnClickListener(this);
        countLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_bag.setOnClickListener(this);
        // cancel() from the recharge button also ends here, so onHide fires on every way the
        // dialog closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onHide();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The game tab hides the whole gift area, not just one grid, and leaves mode as it
            // was, so the send buttons keep acting on the last gift or backpack tab. It fetches
            // the game list again on each click.
            case R.id.tv_game: {
                tv_gift.setSelected(false);
                tv_game.setSelected(true);
                tv_bag.setSelected(false);
                giftRL.setVisibility(View.GONE);
                rv_game.setVisibility(View.VISIBLE);
                getGames();
            }
            break;
            case R.id.chargeLL:
                // Opens the balance screen and cancels the dialog, so it has to be shown again
                // after a recharge.
                getActivity().startActivity(new Intent(getActivity(), MyBalanceActivity.class));
                this.cancel();
                break;
            case R.id.countLL:
                showNumPop();
                break;
            case R.id.tv_sendgif:
                // With no listener set, the send button does nothing.
                if (listener != null) {
                    if (mode == MODE_GIFT) {
                        GiftListResponse.Gift gift = getSelectedGift();
                        try {
                            // A balance that is not numeric, or having no gift selected, throws
                            // here. The exception is caught, so nothing is sent and a short message
                            // appears.
                            long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                            // For example, a price of 20 with selectedCount 5 needs a balance of
                            // at least 100.
                            long price = gift.getPrice() * selectedCount;//礼物个数乘以礼物价格
                            if (myxingbi >= price) {
                                if (listener.onSendGift(gift.getId(), userid, selectedCount)) {//这里赠送成功
                                    // Only a true result from the listener starts the combo
                                    // countdown; on false the send button stays shown.
                                    timeTask.start();
                                }
                            } else {
                                showToastShort("余额不足！");
                            }
                        } catch (Exception e) {
                            showToastShort("赠送失败");
                        }
                    } else {
                        // Backpack sends skip the balance check, and with no item selected nothing
                        // happens.
                        BagListResponse.BagItem gift = getSelectedBag();
                        if (gift != null && listener.onSendGift(gift.getItem().getId(), userid, selectedCount)) {//这里赠送成功
                            timeTask.start();
                        }
                    }

                }
                break;
            // The combo button sends the same gift again with the same checks as the send button,
            // but calls reStart so each press begins the countdown again.
            case R.id.giftplusLL:
                if (listener != null) {
                    if (mode == MODE_GIFT) {
                        GiftListResponse.Gift gift = getSelectedGift();
                        try {
                            long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                            long price = gift.getPrice() * selectedCount;//礼物个数乘以礼物价格
                            if (myxingbi >= price) {
                                if (listener.onSendGift(gift.getId(), userid, selectedCount)) {//这里赠送成功
                                    timeTask.reStart();
                                }
                            } else {
                                showToastShort("余额不足！");
                            }
                        } catch (Exception e) {
                            showToastShort("赠送失败");
                        }
                    } else {
                        BagListResponse.BagItem gift = getSelectedBag();
                        if (gift != null && listener.onSendGift(gift.getItem().getId(), userid, selectedCount)) {//这里赠送成功
                            timeTask.reStart();
                        }
                    }

                }
                break;
            case R.id.tv_gift:
                tv_gift.setSelected(true);
                tv_game.setSelected(false);
                tv_bag.setSelected(false);
                giftRL.setVisibility(View.VISIBLE);
                rv_game.setVisibility(View.GONE);
                rv_gifts.setVisibility(View.VISIBLE);
                rv_bag.setVisibility(View.GONE);
                mode = MODE_GIFT;
                // Re-checks the selection on entering the gift tab, so the send button is enabled
                // only if a gift in that list is still selected.
                GiftListResponse.Gift gift = getSelectedGift();
                if (gift == null) {
                    tv_sendgif.setEnabled(false);
                } else {
                    tv_sendgif.setEnabled(true);
                }
                break;
            case R.id.tv_bag:
                tv_gift.setSelected(false);
                tv_game.setSelected(false);
                tv_bag.setSelected(true);
                giftRL.setVisibility(View.VISIBLE);
                rv_game.setVisibility(View.GONE);
                rv_bag.setVisibility(View.VISIBLE);
                rv_gifts.setVisibility(View.GONE);
                mode = MODE_BAG;
                // Enables the send button only if a backpack item is selected, as on the gift tab.
                BagListResponse.BagItem bag = getSelectedBag();
                if (bag == null) {
                    tv_sendgif.setEnabled(false);
                } else {
                    tv_sendgif.setEnabled(true);
                }
                break;
        }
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
        // Moves the popup up by 125 dp plus 45 dp, so it opens above the count button instead of
        // dropping below it.
        int height = DisplayUtil.dip2px(125, getActivity());
        int offy = -(height + DisplayUtil.dip2px(45, getActivity()));
        mNumPop.showAsDropDown(countLL, 0, offy);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    /**
     * Each time the dialog is shown it shows the current balance, returns to the plain send button
     * and tells the listener.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        tv_money.setText(App.getApp().getUserInfo().getBalance());
        giftplusLL.setVisibility(View.INVISIBLE);
        tv_sendgif.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the lists before fetching games and backpack, since the fetch callbacks write into
     * mGames and mBags and call their adapters.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
        initGameList();
        initBagList();
        getGames();
        getBags();
        // The gift grid is the tab shown first, so the send button starts disabled unless a stored
        // gift is already selected.
        if (getSelectedGift() == null) {
            tv_sendgif.setEnabled(false);
        }
        tv_gift.setSelected(true);
        tv_game.setSelected(false);
        tv_bag.setSelected(false);
        // Four cells across with 4 px taken off each; on a 1080 px wide screen a cell is 266 x
        // 266.
        mItemWidth = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 4 - 4;
        mItemHeight = mItemWidth;
        // Two rows of cells; the game list also gets 80 dp more. With 266 px cells the backpack
        // grid is 532 px tall.
        rv_game.getLayoutParams().height = mItemHeight * 2 + DisplayUtil.dip2px(80, getActivity());
        rv_bag.getLayoutParams().height = mItemHeight * 2;
    }

    /**
     * Game list height plus 40 dp, which depends on afterOnCreate having set that height.
     */
    public int getDialogHeight() {
        return rv_game.getLayoutParams().height + DisplayUtil.dip2px(40, getActivity());
    }

    private void initList() {
        mGifts = new ArrayList<>();
        // The gift list comes from App's stored preference, not from a request made by this
        // dialog.
        mGifts = App.getApp().getGiftListFromPreference();
        mAdapter = new Adapter(getActivity(), mGifts);
        // Two rows that scroll sideways, so items fill column by column.
        rv_gifts.setLayoutManager(new GridLayoutManager(getActivity(), 2, LinearLayoutManager.HORIZONTAL, false));
        rv_gifts.setAdapter(mAdapter);
    }

    private void initBagList() {
        mBags = new ArrayList<>();
        mBagAdapter = new BagAdapter(getActivity(), mBags);
        rv_bag.setLayoutManager(new GridLayoutManager(getActivity(), 2, LinearLayoutManager.HORIZONTAL, false));
        rv_bag.setAdapter(mBagAdapter);
    }

    private void initGameList() {
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(getActivity(), mGames);
        rv_game.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_game.setAdapter(mGameAdapter);
        rv_game.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }


    /**
     * On api_code "200" the list is replaced with the response data, or emptied when data is null
     * or empty. Any other code or a parse error leaves the current list as it was, since the
     * exception is swallowed.
     */
    private void getGames() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/game/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<GameListResponse> typeToken = new TypeToken<GameListResponse>() {
                    };
                    Type type = typeToken.getType();
                    GameListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<GameListResponse.GameItem> games = responseResult.getData();
                        mGames.clear();
                        if (games != null && games.size() != 0) {
                            mGames.addAll(games);
                        }
                        mGameAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    private void getBags() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Asks for page 0 with up to 1000 items, so the whole backpack loads in one request.
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/user/backpack/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<BagListResponse> typeToken = new TypeToken<BagListResponse>() {
                    };
                    Type type = typeToken.getType();
                    BagListResponse responseResult = gson.fromJson(string, type);
                    // The backpack list is replaced only on api_code "200", the same way as the
                    // game list.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<BagListResponse.BagItem> bags = responseResult.getData();
                        mBags.clear();
                        if (bags != null && bags.size() != 0) {
                            mBags.addAll(bags);
                        }
                        mBagAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyMoney(GiftDialog event) {
        tv_money.setText(App.getApp().getUserInfo().getBalance());
    }

    /**
     * Takes the sent count off the first backpack entry with the same item id that still has items
     * left, stopping at zero. For example 3 held and 5 sent leaves 0.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void notifyCount(NotifyBagCountEvent event) {
        for (BagListResponse.BagItem bag : mBags) {
            if (event.getId().equals(bag.getItem().getId()) && (bag.getItem_num() > 0)) {
                int remain = bag.getItem_num() - event.getCount();
                if (remain < 0) {
                    remain = 0;
                }
                bag.setItem_num(remain);
                mBagAdapter.notifyDataSetChangedHandler();
                break;
            }
        }
    }

    /**
     * Tapping the selected gift again clears it and disables sending. Tapping another gift stops
     * any running combo countdown, restores the send button, clears every other flag and selects
     * that gift. The description is updated in both cases.
     */
    private void setSelected(GiftListResponse.Gift gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (GiftListResponse.Gift item : mGifts) {
                item.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getIntr());
    }

    /**
     * Same toggle as the gift version, but over mBags, with the description taken from the nested
     * item.
     */
    private void setSelected(BagListResponse.BagItem gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (BagListResponse.BagItem item : mBags) {
                item.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getItem().getDesc());
    }

    /**
     * Walks the whole list and keeps the last flagged entry; null means nothing is selected, which
     * the callers use to disable sending.
     */
    private GiftListResponse.Gift getSelectedGift() {
        GiftListResponse.Gift gift = null;
        for (GiftListResponse.Gift item : mGifts) {
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }

    private BagListResponse.BagItem getSelectedBag() {
        BagListResponse.BagItem gift = null;
        for (BagListResponse.BagItem item : mBags) {
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Base class with do-nothing hooks; subclasses override only what they need. onSendGift
     * returns true by default, so the countdown starts unless an override says otherwise.
     */
    public static class Listener {
        public boolean onSendGift(String giftid, String toid, int count) {
            return true;
        }//返回true则启动计时

        public void onGiftPlus(String giftid, int count) {
        }

        public void onShow() {
        }

        public void onHide() {
        }
    }

    private class BagAdapter extends BaseAdapter<BagHolder, BagListResponse.BagItem> {

        public BagAdapter(Context context, ArrayList<BagListResponse.BagItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_baglist, parent, false);
        }

        @Override
        protected BagHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BagHolder(itemView);
        }

        /**
         * Binding sets the cell size, icon, remaining count, exp and name, and shows selection
         * through the item view's selected state.
         */
        @Override
        protected void afterBindViewHolder(BagHolder holder, int position) {
            holder.itemView.getLayoutParams().width = mItemWidth;
            holder.itemView.getLayoutParams().height = mItemHeight;
            final BagListResponse.BagItem gift = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getItem().getIcon()));
            holder.tv_count.setText(String.valueOf(gift.getItem_num()));
            holder.tv_exp.setText(String.valueOf(gift.getItem().getExp()));
            holder.tv_name.setText(gift.getItem().getName());
            holder.itemView.setSelected(gift.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelected(gift);
                    // Rebinds the whole grid, since selecting one item clears the flags of all the
                    // others.
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class BagHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;
        @LibRecInject(R.id.tv_exp)
        public TextView tv_exp;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;


        public BagHolder(View itemView) {
            super(itemView);
        }
    }

    private class GameHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_play)
        public TextView tv_play;
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;


        public GameHolder(View itemView) {
            super(itemView);
        }
    }

    private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem> {

        public GameAdapter(Context context, ArrayList<GameListResponse.GameItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_game_list, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GameHolder(itemView);
        }

        /**
         * Shows the online count, name and icon; the play button starts the game through EventBus
         * and closes the dialog.
         */
        @Override
        protected void afterBindViewHolder(GameHolder holder, int position) {
            final GameListResponse.GameItem item = getItem(position);
            holder.tv_num.setText(String.valueOf(item.getOnline()));
            holder.tv_name.setText(item.getName());
            ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150,
                    item.getIcon());
            // For full-screen games the height is stored as the screen height less 45 dp, divided
            // by the screen width. On a 1920 x 1080 screen at 3x density this is (1920 - 135) /
            // 1080, about 1.65.
            if ("1".equals(item.getFull())) {
                item.setHeight(String.valueOf((double) (DisplayUtil.getScreenHeight(getContext()) - DisplayUtil.dip2px(45, getContext())) / DisplayUtil.getDisplayMetrics(getContext()).widthPixels));
            }
            holder.tv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameEvent event = new GameEvent();
                    event.setFull(item.getFull());
                    event.setTouchheight(item.getTouch_height());
                    event.setHeight(item.getHeight());
                    // The game page URL carries the game id, the user's token, id and number, the
                    // room number and the platform as query parameters.
                    event.setUrl(NetConfig.HOST + "v2/goto_game_page?gameid=" + item.getId() + "&token=" + App.getApp().getUserInfo().getToken() + "&userid=" + App.getApp().getUserInfo().getUserid() +
                            "&usernumber=" + App.getApp().getUserInfo().getUserNumber() + "&roomnumber=" + roomNumber + "&platform=android");
                    EventBus.getDefault().post(event);
                    dismiss();
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_exp)
        public TextView tv_exp;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, GiftListResponse.Gift> {
        public Adapter(Context context, ArrayList<GiftListResponse.Gift> datas) {
            super(context, datas);
        }

        /**
         * Only the first position gets its own view type and layout; every other position uses the
         * common gift cell.
         */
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
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist2, parent, false);
                    break;
            }
            return view;
        }


        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            Holder holder = new Holder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            holder.itemView.getLayoutParams().width = mItemWidth;
            holder.itemView.getLayoutParams().height = mItemHeight;
            final GiftListResponse.Gift gift = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getIcon()));
            // The first cell's click posts an FHBEvent and closes the dialog. It never takes part
            // in selection, and its price, exp and name are not bound.
            if (position == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new FHBEvent());
                        dismiss();
                    }
                });
            } else {
                holder.tv_price.setText(String.valueOf(gift.getPrice()));
                holder.tv_exp.setText(String.valueOf(gift.getExp()));
                holder.tv_name.setText(gift.getName());
                holder.itemView.setSelected(gift.isSelected());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelected(gift);
                        notifyDataSetChanged();
                    }
                });
            }

        }
    }


    /**
     * Drives the combo button: while it runs the combo panel replaces the send button and shows
     * the time left in tenths of a second.
     */
    private class GiftPlusTimeTask extends CountDownTimer {

        public GiftPlusTimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            giftplusLL.setVisibility(View.VISIBLE);
            tv_sendgif.setVisibility(View.INVISIBLE);
            tv_giftplus.setText(String.valueOf(mGiftPlusTime / 100));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 1250 ms left shows 12.
            tv_giftplus.setText(String.valueOf(millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            // When the time runs out, the plain send button comes back.
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }
}
