package com.bratetix.iddzb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ImageSpan;

/**
 * Image span drawn centred on the text line instead of sitting on the baseline. The picture is
 * scaled to the height of the text it replaces (keeping its proportions), so an icon such as the
 * room's like heart reads as one more character of the message.
 */
public class VerticalImageSpan extends ImageSpan {
    private Drawable mDrawable;

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
        mDrawable = ContextCompat.getDrawable(context, resourceId);
    }

    @Override
    public Drawable getDrawable() {
        if (mDrawable == null) {
            return super.getDrawable();
        }
        return mDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
        int textHeight = pfm.descent - pfm.ascent;
        // Scale to the text height; a picture without a size becomes a square of that height.
        int iw = d.getIntrinsicWidth();
        int ih = d.getIntrinsicHeight();
        int height = textHeight;
        int width = (iw > 0 && ih > 0) ? Math.round((float) iw * height / ih) : height;
        d.setBounds(0, 0, width, height);
        if (fm != null) {
            // Centre the picture on the middle of the text, and never make the line smaller.
            int centerY = pfm.ascent + textHeight / 2;
            fm.ascent = Math.min(pfm.ascent, centerY - height / 2);
            fm.descent = Math.max(pfm.descent, centerY + height / 2);
            fm.top = Math.min(pfm.top, fm.ascent);
            fm.bottom = Math.max(pfm.bottom, fm.descent);
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline; (ascent + descent) / 2 below it is the middle of the text.
        int transY = y + (fm.descent + fm.ascent) / 2 - (d.getBounds().bottom - d.getBounds().top) / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
