package com.bratetix.iddzb.module.room;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.GameEvent;
import com.bratetix.iddzb.pojo.game.GameListResponse;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.pojo.room.UserList;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.io.Serializable;
import java.util.ArrayList;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.CountDownTimer;
import lib.util.DisplayUtil;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Viewer-side live room. It handles streamer info and error callbacks and hosts the gift, bag,
 * game and guard lists.
 */
public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;

    @Inject(R.id.iv_vip)
    private ImageView iv_vip;

    private MyHandler mHandler;

    private String mRoomNumber;
    private boolean isOpenEdit;
    private RoomInfo mRoomInfo;
    private boolean isGiftInit;
    private boolean isZhuboIn = false;


    private boolean canEntry = false;


    private ImageView mSelectdGiftIV;
    private AnimatorSet mSelectedGiftAnimator;
    private ObjectAnimator mmSelectedGiftAnimatorX;
    private ObjectAnimator mmSelectedGiftAnimatorY;

    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;
    @Inject(R.id.tv_count)
    private TextView tv_count;

    @Inject(R.id.tv_giftdes)
    private AutofitTextView tv_giftdes;

    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;


    /**
     * Counts down 3000 ms with a tick every 100 ms. While it runs, the combo counter replaces the
     * send button.
     */
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(3000, 100);


    private ArrayList<GiftListResponse.Gift> mAllGifts;
    private ArrayList<BagListResponse.BagItem> mBags;

    /**
     * Row holder for the half-screen message list. Its fields are bound through LibRecInject.
     */
    private class HalfMessageHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;

        public HalfMessageHolder(View itemView) {
            super(itemView);
        }
    }

    private void setSelected(GiftListResponse.Gift gift) {
        // Tapping the gift that is already selected clears the selection and disables sending.
        // Otherwise every other gift is cleared first, so at most one gift is selected at a time.
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            // Picking a different gift stops any running countdown and puts the send button back
            // before the selection changes.
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            // mAllGifts may hold null filler entries, so those are skipped. mBags entries are used
            // without a null check.
            for (GiftListResponse.Gift item : mAllGifts) {
                if (item != null) {
                    item.setSelected(false);
                }
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        // The description is set in both branches, so it still shows after a gift is deselected.
        tv_giftdes.setText(gift.getIntr());
    }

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
        tv_giftdes.setText(gift.getItem().getIntr());
    }

    /**
     * Returns null when no bag item is selected. Because selection is exclusive, at most one item
     * matches.
     */
    private BagListResponse.BagItem getSelectedBag() {
        BagListResponse.BagItem gift = null;
        for (BagListResponse.BagItem item : mBags) {
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }

    /**
     * Returns the last selected entry, or null when nothing is selected or the list holds only
     * nulls.
     */
    private GiftListResponse.Gift getSelectedGift() {
        GiftListResponse.Gift gift = null;
        for (GiftListResponse.Gift item : mAllGifts) {
            if (item == null) {
                continue;
            }
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }

    private class BagHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public BagHolder(View itemView) {
            super(itemView);
        }
    }

    private class BagAdapter extends BaseAdapter<BagHolder, BagListResponse.BagItem> {

        public BagAdapter(Context context, ArrayList<BagListResponse.BagItem> datas) {
            super(context, datas);

        }


        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_baglistnew, parent, false);
        }

        @Override
        protected BagHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            BagHolder holder = new BagHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(BagHolder holder, int position) {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            // Each cell is a quarter of the screen width wide, and its height is set equal to make
            // it square.
            holder.itemView.getLayoutParams().width = dm.widthPixels / 4;
            holder.itemView.getLayoutParams().height = holder.itemView.getLayoutParams().width;
            // Bag items must have a non-null getItem(), because its icon, name and description are
            // read directly.
            final BagListResponse.BagItem gift = (BagListResponse.BagItem) getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getItem().getIcon()));
            holder.tv_count.setText(String.valueOf(gift.getItem_num()));
            holder.tv_name.setText(gift.getItem().getName());
            holder.itemView.setSelected(gift.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelected(gift);
                    // Rebinding every cell removes the highlight from the previously selected
                    // item.
                    notifyDataSetChanged();
                }
            });

        }
    }

    private class GiftHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;

        @LibRecInject(R.id.right)
        public View right;
        @LibRecInject(R.id.bottom)
        public View bottom;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;

        public GiftHolder(View itemView) {
            super(itemView);
        }
    }

    private class GiftAdapter extends BaseAdapter<GiftHolder, GiftListResponse.Gift> {

        public GiftAdapter(Context context, ArrayList<GiftListResponse.Gift> datas) {
            super(context, datas);

        }

        @Override
        public int getItemViewType(int position) {
            // A null entry must be checked first, because calling getName on it would throw. Types
            // 0 and 2 inflate the same layout.
            GiftListResponse.Gift gift = (GiftListResponse.Gift) getItem(position);
            if (gift == null) {
                return 2;
            }
            if ("红包".equals(gift.getName())) {
                return 0;
            } else {
                return 1;
            }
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
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist_redpack, parent, false);
                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        protected GiftHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            GiftHolder holder = new GiftHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(GiftHolder holder, final int position) {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            holder.itemView.getLayoutParams().width = dm.widthPixels / 4;
            holder.itemView.getLayoutParams().height = holder.itemView.getLayoutParams().width;
            final GiftListResponse.Gift gift = (GiftListResponse.Gift) getItem(position);

            if (gift == null) {
                holder.iv_gift.setVisibility(View.INVISIBLE);
                // Filler cells in even positions show the bottom line. Odd filler cells use
                // INVISIBLE and keep their space, while real gifts below use GONE.
                int de = position % 2;
                if (de == 0) {
                    holder.bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom.setVisibility(View.INVISIBLE);
                }
            } else {
                // Recycled views may still be pulsing or scaled down from another gift. The
                // animation and scale are reset before this gift is bound.
                holder.iv_gift.clearAnimation();
                holder.iv_gift.setScaleX(1.0f);
                holder.iv_gift.setScaleY(1.0f);
                ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getIcon()));
                // The "红包" cell opens showFHBDialog instead of joining the selection, and its name
                // and price are not set here.
                if ("红包".equals(gift.getName())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFHBDialog();
                        }
                    });
                } else {
                    holder.tv_price.setText(String.valueOf(gift.getPrice()));
                    holder.tv_name.setText(gift.getName());
                    holder.itemView.setSelected(gift.isSelected());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setSelected(gift);
                            notifyDataSetChanged();
                        }
                    });
                    if (gift.isSelected()) {
                        // Only one gift may pulse at a time. The previous animators are cancelled
                        // before new ones are built on this cell's image.
                        if (mSelectedGiftAnimator != null) {
                            mSelectedGiftAnimator.cancel();
                        }
                        if (mmSelectedGiftAnimatorX != null) {
                            mmSelectedGiftAnimatorX.cancel();
                        }
                        if (mmSelectedGiftAnimatorY != null) {
                            mmSelectedGiftAnimatorY.cancel();
                        }
                        mSelectdGiftIV = holder.iv_gift;
                        mSelectedGiftAnimator = new AnimatorSet();
                        // Scales 1 → 0.7 → 1 over 950 ms and restarts forever, since a repeat
                        // count of -1 is ValueAnimator.INFINITE.
                        mmSelectedGiftAnimatorX = ObjectAnimator.ofFloat(mSelectdGiftIV, "scaleX", 1, 0.7f, 1).setDuration(950);
                        mmSelectedGiftAnimatorX.setRepeatMode(ValueAnimator.RESTART);
                        mmSelectedGiftAnimatorX.setRepeatCount(-1);
                        mmSelectedGiftAnimatorY = ObjectAnimator.ofFloat(mSelectdGiftIV, "scaleY", 1, 0.7f, 1).setDuration(950);
                        mmSelectedGiftAnimatorY.setRepeatMode(ValueAnimator.RESTART);
                        mmSelectedGiftAnimatorY.setRepeatCount(-1);
                        mSelectedGiftAnimator.playTogether(mmSelectedGiftAnimatorX, mmSelectedGiftAnimatorY);
                        mSelectedGiftAnimator.start();
                    } else {
                        // This view was the pulsing one but is now bound to an unselected gift, so
                        // its animation is stopped.
                        if (mSelectdGiftIV == holder.iv_gift) {
                            if (mSelectedGiftAnimator != null) {
                                mSelectedGiftAnimator.cancel();
                            }
                            if (mmSelectedGiftAnimatorX != null) {
                                mmSelectedGiftAnimatorX.cancel();
                            }
                            if (mmSelectedGiftAnimatorY != null) {
                                mmSelectedGiftAnimatorY.cancel();
                            }
                        }
                    }
                }
                // The first bind of a real gift posts message 14 after 1000 ms. isGiftInit makes
                // sure it is posted only once.
                if (!isGiftInit) {
                    isGiftInit = true;
                    mHandler.sendEmptyMessageDelayed(14, 1000);
                }
                int de = position % 2;
                if (de == 0) {
                    holder.bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This empty override consumes the back key, so pressing back never finishes this screen.
     */
    @Override
    public void onBackPressed() {
    }


    private class GameHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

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
            return LayoutInflater.from(getContext()).inflate(R.layout.item_room_gamelist, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            GameHolder holder = new GameHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(GameHolder holder, int position) {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            // Only the width is forced here, so game cells keep the height their layout gives
            // them.
            holder.itemView.getLayoutParams().width = dm.widthPixels / 4;
            final GameListResponse.GameItem item = (GameListResponse.GameItem) getItem(position);
            holder.tv_num.setText(String.valueOf(item.getOnline()));
            holder.tv_name.setText(item.getName());
            // The game icon is used as given, unlike gift and bag icons, which go through
            // NetConfig.getImageUrl.
            ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150, item.getIcon());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameEvent event = new GameEvent();
                    event.setFull(item.getFull());
                    event.setHeight(item.getHeight());
                    event.setTouchheight(item.getTouch_height());
                    // The token, user fields and mRoomNumber are read when the click happens, not
                    // when the cell is bound.
                    event.setUrl(NetConfig.HOST + "v2/goto_game_page?gameid=" + item.getId() + "&token="+ App.getApp().getUserInfo().getToken()
                            + "&userid=" + App.getApp().getUserInfo().getUserid()
                            + "&usernumber=" + App.getApp().getUserInfo().getUserNumber()
                            + "&roomnumber=" + mRoomNumber + "&platform=android");
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    private class GiftPlusTimeTask extends CountDownTimer {


        public GiftPlusTimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            giftplusLL.setVisibility(View.VISIBLE);
            tv_sendgif.setVisibility(View.INVISIBLE);
            tv_giftplus.setText(String.valueOf(30));
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining time in tenths of a second, so 3000 ms reads as 30 and 2500 ms
            // as 25. The 30 in onStart is 3000 / 100, so changing either constructor value in
            // timeTask means changing that literal too.
            tv_giftplus.setText(String.valueOf(millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1001, a successful result allows entry and replays onGetRoomInfoSuccess with
        // the stored mRoomInfo. Any other result closes the screen.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                canEntry = true;
                onGetRoomInfoSuccess(mRoomInfo);
            } else {
                canEntry = false;
                finish();
            }
        }
    }

    private class Touch implements Serializable {
        public float x;
        public float y;
        public long time;

        public Touch(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    private class ShouHuHolder extends RecyclerView.ViewHolder {


        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;


        public ShouHuHolder(View itemView) {
            super(itemView);
        }
    }

    private class ShouHuAdapter extends BaseAdapter<ShouHuHolder, UserList.User> {

        public ShouHuAdapter(Context context, ArrayList<UserList.User> datas) {
            super(context, datas);

        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_shouhulist2, parent, false);
        }

        @Override
        protected ShouHuHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            ShouHuHolder holder = new ShouHuHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(ShouHuHolder holder, int position) {

            UserList.User item = (UserList.User) getItem(position);
            final String userid = item.getUserid();
            final String avatartime = item.getUpdate_avatar_time();
            final String vip = item.getViplevel();
            final String name = item.getNickname();
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
            // The VIP badge shows only when viplevel is non-empty and not "0". INVISIBLE keeps the
            // nickname in the same position.
            if (!TextUtils.isEmpty(vip) && !vip.equals("0")) {
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            holder.tv_nick.setText(name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on guard entries do nothing until isZhuboIn is true.
                    if (isZhuboIn) {
                        if (isOpenEdit) {//如果已经打开了输入法，点击出去，那么先将输入法关闭，不做其他动作
                            closeEdit();
                        } else {
                            showViewerInfo(userid);
                        }
                    }
                }
            });
        }
    }
}
