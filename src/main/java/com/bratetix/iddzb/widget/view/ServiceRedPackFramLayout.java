package com.bratetix.iddzb.widget.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.live.entity.HBFInfo;

import lib.util.DisplayUtil;

/**
 * Stack of the red packs the server hands out in the room, laid out like RedPackFramLayout: each
 * card 251 x 359 dp, centred, the stack fanned out across the screen. A server pack can't be opened
 * at once: its open button counts down the pack's time (seconds) first, then shows "拆". Opening
 * reports the pack's uuid and removes the card; the close icon just removes it.
 */
public class ServiceRedPackFramLayout extends FrameLayout {

    private Listener listener;

    public ServiceRedPackFramLayout(Context context) {
        super(context);
    }

    public ServiceRedPackFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceRedPackFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run on the main thread (the countdown ticks on it).
     */
    public void addPack(final HBFInfo hbfInfo) {
        final View redpack = LayoutInflater.from(getContext()).inflate(R.layout.view_serviceredpack, this, false);
        final TextView tv_open = (TextView) redpack.findViewById(R.id.tv_open);
        TextView tv_name = (TextView) redpack.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) redpack.findViewById(R.id.tv_content);
        View iv_close = redpack.findViewById(R.id.iv_close);
        if (!TextUtils.isEmpty(hbfInfo.getFromname())) {
            tv_name.setText(hbfInfo.getFromname());
        }
        tv_content.setText(hbfInfo.getWord());

        long seconds = 0;
        try {
            seconds = Long.parseLong(hbfInfo.getTime().trim());
        } catch (Exception e) {
            // No usable time: the pack can be opened at once.
        }
        final CountDownTimer timer;
        if (seconds > 0) {
            tv_open.setEnabled(false);
            tv_open.setText(String.valueOf(seconds));
            timer = new CountDownTimer(seconds * 1000L, 200L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounded up, so the button never shows 0 before it opens.
                    tv_open.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                }

                @Override
                public void onFinish() {
                    tv_open.setText("拆");
                    tv_open.setEnabled(true);
                }
            };
            timer.start();
        } else {
            timer = null;
            tv_open.setText("拆");
            tv_open.setEnabled(true);
        }
        redpack.setTag(timer);

        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removePack(redpack);
            }
        });
        tv_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpen(hbfInfo.getUuid());
                }
                removePack(redpack);
            }
        });
        LayoutParams params = new LayoutParams(DisplayUtil.dip2px(251, getContext()), DisplayUtil.dip2px(359, getContext()));
        params.gravity = Gravity.CENTER;
        redpack.setLayoutParams(params);
        // Newest first in drawing order, as in RedPackFramLayout.
        addView(redpack, 0);
        sortChildren();
    }

    private void removePack(View redpack) {
        Object timer = redpack.getTag();
        if (timer instanceof CountDownTimer) {
            ((CountDownTimer) timer).cancel();
        }
        removeView(redpack);
        sortChildren();
    }

    @Override
    protected void onDetachedFromWindow() {
        for (int i = 0; i < getChildCount(); i++) {
            Object timer = getChildAt(i).getTag();
            if (timer instanceof CountDownTimer) {
                ((CountDownTimer) timer).cancel();
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Spreads the cards evenly over the screen width: child 0 furthest right, the last child
     * furthest left, the outer cards touching the screen edges.
     */
    private void sortChildren() {
        float screenw = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
        float maxX = screenw - DisplayUtil.dip2px(251, getContext());
        int childcount = getChildCount();
        if (childcount == 0) {
            return;
        }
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
     * The rooms set the listener again for every pack; the latest one is kept.
     */
    public void setListener(Listener li) {
        this.listener = li;
    }

    /**
     * A class with an empty onOpen, so callers override only what they need.
     */
    public static class Listener {
        public void onOpen(String uid) {
        }
    }
}
