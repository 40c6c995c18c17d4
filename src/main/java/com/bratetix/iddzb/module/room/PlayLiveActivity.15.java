package com.bratetix.iddzb.module.room;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.util.ArrayList;
import lib.recyclerview.inject.LibRecInject;
import lib.util.CountDownTimer;
import lib.util.DisplayUtil;

/**
 * Also receives info and error callbacks from the KSY streamer.
 */
public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {


    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;

    @Inject(R.id.tv_count)
    private TextView tv_count;

    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;

    /**
     * The image view whose scale animation is running, or null before any gift has been selected.
     */
    private ImageView mSelectdGiftIV;

    private ObjectAnimator mmSelectedGiftAnimatorX;
    private ObjectAnimator mmSelectedGiftAnimatorY;
    private AnimatorSet mSelectedGiftAnimator;
    private MyHandler mHandler;


    /**
     * Set on the first bind of a non-null gift and never cleared here.
     */
    private boolean isGiftInit = false;


    /**
     * 礼物列表Holder
     */
    private class GiftHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.right)
        public View right;
        @LibRecInject(R.id.bottom)
        public View bottom;
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;

        public GiftHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 礼物列表Adapter
     */
    private class GiftAdapter extends BaseAdapter<GiftHolder, GiftListResponse.Gift> {

        public GiftAdapter(Context context, ArrayList<GiftListResponse.Gift> datas) {
            super(context, datas);
        }

        /**
         * Type 2 marks a null filler item and type 0 the gift named "红包"; both use the red-packet
         * layout, every other gift uses the normal one.
         */
        @Override
        public int getItemViewType(int position) {
            GiftListResponse.Gift item = getItem(position);
            if (item == null) {
                return 2;
            }
            if ("红包".equals(item.getName())) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Returns null for any view type other than 0, 1 or 2.
         */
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
            }
            return view;
        }

        @Override
        protected GiftHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GiftHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GiftHolder holder, int position) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            lp.width = dm.widthPixels / 4;
            // Height copies the width just set, so each cell is square at a quarter of the screen
            // width; a 1080 px wide screen gives 270 x 270 cells.
            lp.height = holder.itemView.getLayoutParams().width;
            GiftListResponse.Gift gift = getItem(position);
            // A null item is an empty filler slot: no icon, and only its bottom divider follows
            // the even/odd rule.
            if (gift == null) {
                holder.iv_gift.setVisibility(View.INVISIBLE);
                int de = position % 2;
                if (de == 0) {
                    holder.bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom.setVisibility(View.INVISIBLE);
                }
            } else {
                // Holders are recycled, so a view that was pulsing for a selected gift may still
                // be scaled; resetting to 1 keeps unselected cells at full size.
                holder.iv_gift.clearAnimation();
                holder.iv_gift.setScaleX(1);
                holder.iv_gift.setScaleY(1);
                ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getIcon()));
                // The red-packet item opens its own dialog and never takes part in selection, so
                // its name and price are not set here.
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
                            // Every cell is rebound so the old selection drops its highlight and
                            // pulse and the new one starts.
                            setSelected(gift);
                            notifyDataSetChanged();
                        }
                    });

                    // Only one gift pulses at a time: any running animators are cancelled before
                    // new ones start on this holder's image.
                    if (gift.isSelected()) {
                        if (mSelectedGiftAnimator != null) {
                            mSelectedGiftAnimator.cancel();
                        }
                        if (mmSelectedGiftAnimatorX != null) {
                            mmSelectedGiftAnimatorX.cancel();
                        }
                        if (mmSelectedGiftAnimatorY != null) {
                            mmSelectedGiftAnimatorY.cancel();
                        }

                        // Keeps the animated image so a later bind of the same view can recognise
                        // and stop it.
                        mSelectdGiftIV = holder.iv_gift;
                        mSelectedGiftAnimator = new AnimatorSet();

                        // Scale goes 1.0 to 0.7 and back over 950 ms, repeating until cancelled.
                        mmSelectedGiftAnimatorX = ObjectAnimator.ofFloat(mSelectdGiftIV, "scaleX", 1.0f, 0.7f, 1.0f).setDuration(950);
                        mmSelectedGiftAnimatorX.setRepeatMode(ValueAnimator.RESTART);
                        mmSelectedGiftAnimatorX.setRepeatCount(ValueAnimator.INFINITE);

                        mmSelectedGiftAnimatorY = ObjectAnimator.ofFloat(mSelectdGiftIV, "scaleY", 1.0f, 0.7f, 1.0f).setDuration(950);
                        mmSelectedGiftAnimatorY.setRepeatMode(ValueAnimator.RESTART);
                        mmSelectedGiftAnimatorY.setRepeatCount(ValueAnimator.INFINITE);

                        mSelectedGiftAnimator.playTogether(mmSelectedGiftAnimatorX, mmSelectedGiftAnimatorY);
                        mSelectedGiftAnimator.start();
                    } else {
                        // Cancel only when this recycled view is the one being animated, so
                        // rebinding some other unselected cell never stops the current gift's
                        // pulse.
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
                // Message 14 is posted once, one second after the first non-null gift is bound;
                // later binds never post it again.
                if (!isGiftInit) {
                    isGiftInit = true;
                    mHandler.sendEmptyMessageDelayed(14, 1000);
                }
                // Even positions show the bottom view; odd ones remove it with GONE, while filler
                // slots use INVISIBLE.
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
     * 消息列表Holder
     */
    private class MessageHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Countdown that swaps the send button for the gift-plus counter while it runs.
     */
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

        /**
         * The shown number is the remaining value divided by 100, so 3000 shows 30, the same
         * figure onStart sets.
         */
        @Override
        public void onTick(long timer) {
            tv_giftplus.setText(String.valueOf(timer / 100));
        }

        /**
         * Restores the send button once the countdown ends.
         */
        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 背包的bag
     */
    private class BagHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;

        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        @LibRecInject(R.id.tv_count)
        public TextView tv_count;

        public BagHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Bag items share the square quarter-width cell sizing used by the gift list.
     */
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
            return new BagHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(BagHolder holder, int position) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            lp.width = dm.widthPixels / 4;
            lp.height = holder.itemView.getLayoutParams().width;
            // Every bag item and its inner item must be non-null, because unlike the gift list
            // this adapter has no filler slots.
            final BagListResponse.BagItem gift = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getItem().getIcon()));
            holder.tv_count.setText(String.valueOf(gift.getItem_num()));
            holder.tv_name.setText(gift.getItem().getName());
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
