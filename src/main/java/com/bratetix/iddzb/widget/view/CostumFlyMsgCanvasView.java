/*
 * Builds a horizontally stretchable message banner from one bitmap by cutting it into a fixed left
 * cap, a stretched middle and a fixed right cap, each drawn by a NinePathCanvasView, then adds a
 * single-line coloured message and an optional round avatar on top. setMsgInfo records the bitmap
 * and item, derives a scale from the screen height and calls init. init inflates layout_costumfly
 * into this view and sizes every piece by that scale. getMyHeight returns the scaled height once
 * setMsgInfo has run.
 */
package com.bratetix.iddzb.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.entity.room.CostumFlyItem;
import com.bratetix.iddzb.util.ImageUtil;

import java.util.ArrayList;

import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DisplayUtil;

import me.grantland.widget.AutofitTextView;

public class CostumFlyMsgCanvasView extends RelativeLayout {
    private Bitmap bitmap;
    private CostumFlyItem msgInfo;
    /**
     * Scaled banner height in pixels, scale times the bitmap height; it is 0 until setMsgInfo
     * runs.
     */
    private int height;
    private int bwidth;
    private int bheight;
    /**
     * Factor applied to every pixel size read from the item and the bitmap.
     */
    private float scale = 1;

    public CostumFlyMsgCanvasView(Context context) {
        super(context);
    }

    public CostumFlyMsgCanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CostumFlyMsgCanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CostumFlyMsgCanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getMyHeight() {
        return height;
    }

    /**
     * Must run before the view is shown, since it is the only path to init; each call inflates and
     * adds a further copy of the layout.
     */
    public void setMsgInfo(CostumFlyItem info, Bitmap bitmap) {
        this.bitmap = bitmap;
        msgInfo = info;
        bheight = bitmap.getHeight();
        bwidth = bitmap.getWidth();

        // sizes in the item are laid out for a screen height of 1334 px
        scale = DisplayUtil.getDisplayMetrics(getContext()).heightPixels / 1334f;
        // Example: on a 2668 px tall screen scale is 2, so a 120 px high bitmap gives a height of
        // 240.
        height = (int) (scale * bheight);
        init();
    }

    private void init() {

        // These params only fit a FrameLayout parent; the banner is centred horizontally and takes
        // its width from its content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_costumfly, null);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        this.addView(view, vlp);
        NinePathCanvasView im1 = view.findViewById(R.id.im1);
        NinePathCanvasView im2 = view.findViewById(R.id.im2);
        NinePathCanvasView im3 = view.findViewById(R.id.im3);

        int nl = msgInfo.getNl();
        int nr = msgInfo.getNr();
        LayoutParams im1lp = (LayoutParams) im1.getLayoutParams();
        LayoutParams im2lp = (LayoutParams) im2.getLayoutParams();
        LayoutParams im3lp = (LayoutParams) im3.getLayoutParams();

        // The left cap covers bitmap columns 0 to nl and is drawn scale * nl wide, so with nl 40
        // and scale 2 it is 80 px.
        im1.setNinePathInfo(bitmap, 0, 0, nl, bheight);
        im1lp.width = (int) (scale * nl);
        im1lp.height = height;
        im1.setLayoutParams(im1lp);

        // The middle slice takes the columns between the two caps; no width is set here, so how
        // far it stretches comes from the inflated layout.
        im2.setNinePathInfo(bitmap, nl, 0, bwidth - nr, bheight);
        im2lp.height = height;
        im2.setLayoutParams(im2lp);

        // The right cap takes the last nr columns of the bitmap and is drawn scale * nr wide.
        im3.setNinePathInfo(bitmap, bwidth - nr, 0, bwidth, bheight);
        im3lp.width = (int) (scale * nr);
        im3lp.height = height;
        im3.setLayoutParams(im3lp);

        // Vertical slack above and below the glyphs, a sixth of the scaled text size; the text box
        // is the text size plus twice this. With size 30 and scale 1, extra is 5 and the box is 40
        // px.
        float extra = msgInfo.getTxtsize() * scale / 6;
        AutofitTextView textView = view.findViewById(R.id.textview);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (msgInfo.getTxtsize() * scale + extra * 2));

        SpannableString spanString = new SpannableString(msgInfo.getMsg());
        ArrayList<CostumFlyItem.MColor> colors = msgInfo.getColors();
        if (colors != null) {
            for (CostumFlyItem.MColor color : colors) {
                // Clamping end to the message length keeps setSpan from throwing on an overlong
                // range. The clamped value is written back into the item. A range that starts past
                // the end of the message is skipped.
                if (color.getStart() > msgInfo.getMsg().length()) {
                    continue;
                }
                if (color.getEnd() > msgInfo.getMsg().length()) {
                    color.setEnd(msgInfo.getMsg().length());
                }
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse, so each range must hold a valid colour.
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color.getColor()));
                spanString.setSpan(span, color.getStart(), color.getEnd(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        textView.setText(spanString);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgInfo.getTxtsize() * scale);
        textView.setTextColor(Color.parseColor(msgInfo.getTxtcolor()));
        textView.setSingleLine(true);
        textView.setMaxLines(1);
        textView.setPadding((int) (scale * msgInfo.getPaddingleft()), 0, (int) (scale * msgInfo.getPaddingright()), 0);
        textView.setMaxWidth(DisplayUtil.getDisplayMetrics(getContext()).widthPixels);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Subtracting the slack lines the glyphs up with paddingtop rather than the padded box;
        // with paddingtop 20, scale 1 and extra 5 the margin is 15.
        tvlp.topMargin = (int) (scale * msgInfo.getPaddingtop() - (int) (extra));
        textView.setLayoutParams(tvlp);

        XfermodeImageView imageView = view.findViewById(R.id.avatar);
        // The avatar is shown only when its URL string is non-empty; otherwise the inflated image
        // view is hidden and takes no space.
        if (!TextUtils.isEmpty(msgInfo.getAvatar())) {
            imageView.setVisibility(VISIBLE);
            // Avatar size and margins are scaled like everything else and measured from the
            // top-left corner of this layout.
            RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams((int) (msgInfo.getAvatarsize() * scale), (int) (msgInfo.getAvatarsize() * scale));
            ivlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ivlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            ivlp.topMargin = (int) (msgInfo.getAvatar_martop() * scale);
            ivlp.leftMargin = (int) (msgInfo.getAvatar_marleft() * scale);
            imageView.setLayoutParams(ivlp);
            imageView.setBackgroundResource(R.drawable.shape_round);
            ImageUtil.showUrl(getContext(), imageView, msgInfo.getAvatar());
        } else {
            imageView.setVisibility(GONE);
        }
    }
}
