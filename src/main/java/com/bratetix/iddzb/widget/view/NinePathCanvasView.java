/*
 * Draws one rectangular region of a bitmap stretched to fill the whole view. setNinePathInfo
 * supplies the bitmap and region and requests a redraw; onDraw paints nothing until it has been
 * called.
 */
package com.bratetix.iddzb.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class NinePathCanvasView extends View {
    /**
     * Source region in bitmap pixels; right and bottom are exclusive.
     */
    private Rect rect;
    private RectF rectF;
    private Bitmap bitmap;

    public NinePathCanvasView(Context context) {
        super(context);
    }

    public NinePathCanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NinePathCanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NinePathCanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap!=null){
            // stretch the selected part of the bitmap over the whole view
            rectF.set(0,0,canvas.getWidth(),canvas.getHeight());
            canvas.drawBitmap(bitmap,rect,rectF,null);
        }
    }


    public void setNinePathInfo( Bitmap bitmap,int left,int top,int right,int bottom) {
        this.bitmap=bitmap;
        // Both rects are allocated on first use and reused on later calls, so onDraw never
        // allocates.
        if (rect==null){
            rect = new Rect();
        }
        if (rectF==null){
            rectF = new RectF();
        }
        rect.set(left,top,right,bottom);
        invalidate();
    }

}
