/*
 * Builds the message banner as a real nine-patch background. setMsgInfo turns the item's cap
 * widths and insets into a NinePatchChunk, wraps the bitmap in a NinePatchDrawable and hands it to
 * init. init sets the drawable as this layout's background and adds a coloured single-line text
 * view and an optional round avatar, both created in code. Unlike CostumFlyMsgCanvasView, every
 * size is taken from the item as raw pixels with no screen scaling.
 */
package com.bratetix.iddzb.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.entity.room.CostumFlyItem;
import com.bratetix.iddzb.util.ImageUtil;

import java.util.ArrayList;

import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DisplayUtil;
import lib.util.ninepatch.Div;
import lib.util.ninepatch.NinePatchChunk;

import me.grantland.widget.AutofitTextView;

public class CostumFlyMsgView extends RelativeLayout {

    private CostumFlyItem msgInfo;
    /**
     * Banner height, equal to the bitmap height; it is 0 before setMsgInfo.
     */
    private int height;

    public CostumFlyMsgView(Context context) {
        super(context);
    }

    public CostumFlyMsgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CostumFlyMsgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CostumFlyMsgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public int getMyHeight() {
        return height;
    }

    public void setMsgInfo(CostumFlyItem info, Bitmap bitmap) {
        msgInfo = info;
        height = bitmap.getHeight();
        int width = bitmap.getWidth();

        NinePatchDrawable nineDrawable = null;
        NinePatchChunk ninePatchChunk = NinePatchChunk.createEmptyChunk();
        // Only columns from nl to width - nr stretch. For example, width 200, nl 40 and nr 30
        // stretch columns 40 to 170 and keep both caps fixed.
        Div div = new Div(info.getNl(), width-info.getNr());//拉伸块大小
        ninePatchChunk.xDivs.add(div);
        // Vertically, everything but the first and last rows stretches.
        div = new Div(1, height-1);
        ninePatchChunk.yDivs.add(div);
        ninePatchChunk.colors = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
        Rect rct = new Rect(info.getNl(), info.getNt(), info.getNr(),info.getNb());//上下左右用来防止文本溢出
        ninePatchChunk.padding = rct;
        // The serialized chunk is checked by NinePatch.isNinePatchChunk; if it is rejected,
        // nineDrawable stays null and init clears the background.
        byte[] npChunk = ninePatchChunk.toBytes();

        if (NinePatch.isNinePatchChunk(npChunk)) {
            nineDrawable = new NinePatchDrawable(bitmap, npChunk, new Rect(), null);
        }
        init(nineDrawable);
    }

    private void init(NinePatchDrawable nineDrawable) {


        // These params need a FrameLayout parent; the width wraps the content and the height is
        // the bitmap height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setBackground(nineDrawable);
        setLayoutParams(layoutParams);

        // The slack here is unscaled: text size 30 gives extra 5 and a 40 px text box.
        float extra = msgInfo.getTxtsize() / 6f;
        AutofitTextView textView = new AutofitTextView(getContext());
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (msgInfo.getTxtsize() + extra * 2));

        SpannableString spanString = new SpannableString(msgInfo.getMsg());
        ArrayList<CostumFlyItem.MColor> colors = msgInfo.getColors();
        if (colors != null) {
            for (CostumFlyItem.MColor color : colors) {
                // End is clamped to the message length and written back into the item; start is
                // used as given, so it must lie within the message.
                if (color.getEnd() > msgInfo.getMsg().length()) {
                    color.setEnd(msgInfo.getMsg().length());
                }
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color.getColor()));
                spanString.setSpan(span, color.getStart(), color.getEnd(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        textView.setText(spanString);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgInfo.getTxtsize());
        textView.setTextColor(Color.parseColor(msgInfo.getTxtcolor()));
        textView.setSingleLine(true);
        textView.setMaxLines(1);
        textView.setPadding(msgInfo.getPaddingleft(), 0, msgInfo.getPaddingright(), 0);
        textView.setMaxWidth(DisplayUtil.getDisplayMetrics(getContext()).widthPixels);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The text box is raised by the slack so the glyphs start at paddingtop.
        tvlp.topMargin = msgInfo.getPaddingtop() - (int) extra;
        textView.setLayoutParams(tvlp);
        // The text is added before the avatar, so the avatar draws on top where they overlap.
        addView(textView);

        // The avatar is added only for a non-empty URL; its size and margins are raw item pixels
        // from the top-left corner.
        if (!TextUtils.isEmpty(msgInfo.getAvatar())) {
            XfermodeImageView imageView = new XfermodeImageView(getContext());
            RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(msgInfo.getAvatarsize(), msgInfo.getAvatarsize());
            ivlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ivlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            ivlp.topMargin = msgInfo.getAvatar_martop();
            ivlp.leftMargin = msgInfo.getAvatar_marleft();
            imageView.setLayoutParams(ivlp);
            imageView.setBackgroundResource(R.drawable.shape_round);
            addView(imageView);
            ImageUtil.showUrl(getContext(), imageView, msgInfo.getAvatar());
        }
    }

}
