/*
 * Stacks red-pack cards inside this FrameLayout, each inflated from dialog_redpack for one
 * HBFInfo, and fans them out horizontally. addPack fills a card with the sender's avatar, name and
 * message, wires its close and open buttons and inserts it at index 0. Every add or removal reruns
 * sortChildren to spread the cards again. Opening a card reports the pack's uuid to the listener
 * passed with that card, or else to the layout-wide listener, and then removes the card.
 */
package com.bratetix.iddzb.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.live.entity.HBFInfo;

import lib.util.DisplayUtil;

public class RedPackFramLayout extends FrameLayout {

    private Listener listener;

    public RedPackFramLayout(Context context) {
        super(context);
    }

    public RedPackFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public RedPackFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPack(final HBFInfo hbfInfo) {
        addPack(hbfInfo, null);
    }

    public void addPack(final HBFInfo hbfInfo, Listener listener) {
        final View redpack = LayoutInflater.from(getContext()).inflate(R.layout.dialog_redpack, this, false);
        // Captured as final so the click handler can read the per-card listener.
        final Listener onClickListener = listener;
        final TextView tv_open = redpack.findViewById(R.id.tv_open);
        final TextView tv_name = redpack.findViewById(R.id.tv_name);
        final TextView tv_content = redpack.findViewById(R.id.tv_content);
        final ImageView iv_avatar = redpack.findViewById(R.id.iv_avatar);
        final ImageView iv_close = redpack.findViewById(R.id.iv_close);
        ImageUtil.showUrl(getContext(), iv_avatar, 100, 100, NetConfig.getAvatar(hbfInfo.getFromid(), hbfInfo.getAvatartime()));
        tv_name.setText(hbfInfo.getFromname());
        tv_content.setText(hbfInfo.getWord());
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(redpack);
                sortChildren();

            }
        });
        tv_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener given to addPack takes precedence; the field listener is used only
                // when none was given.
                if (onClickListener != null) {
                    onClickListener.onOpen(hbfInfo.getUuid());
                } else {
                    if (RedPackFramLayout.this.listener != null) {
                        RedPackFramLayout.this.listener.onOpen(hbfInfo.getUuid());
                    }
                }
                removeView(redpack);
                sortChildren();
            }
        });
        LayoutParams params = new LayoutParams(DisplayUtil.dip2px(251, getContext()), DisplayUtil.dip2px(359, getContext()));
        params.gravity = Gravity.CENTER;
        redpack.setLayoutParams(params);
        // Index 0 puts the newest card first in drawing order, so it sits beneath earlier cards
        // and gets the right-most offset.
        addView(redpack, 0);
        sortChildren();
    }

    // spreads the packs evenly across the screen width
    private void sortChildren() {
        // maxX is the screen width minus the card width. Cards are centred by gravity, so offsets
        // run from +maxX/2 for child 0 to -maxX/2 for the last. Example: if 251 dp is 753 px on a
        // 1080 px screen, maxX is 327; with three cards perX is 163.5 and the offsets are 163.5, 0
        // and -163.5.
        float screenw = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
        float maxX = screenw - DisplayUtil.dip2px(251, getContext());
        int childcount = getChildCount();
        if (childcount == 0) {
            return;
        }
        // A single card stays centred, which also avoids dividing by zero below.
        if (childcount == 1) {
            getChildAt(0).setTranslationX(0);
            return;
        }
        float perX = maxX / (childcount - 1);
        for (int i = 0; i < childcount; i++) {
            getChildAt(i).setTranslationX(maxX / 2 - i * perX);
        }
    }


    /**
     * Takes effect only while no listener is held; once one is set, later calls are ignored.
     */
    public void setListener(Listener li) {
        if (this.listener == null) {
            this.listener = li;
        }
    }

    /**
     * A concrete class with an empty onOpen, so callers subclass it and override only the callback
     * they need.
     */
    public static class Listener {
        public void onOpen(String uid) {

        }
    }
}
