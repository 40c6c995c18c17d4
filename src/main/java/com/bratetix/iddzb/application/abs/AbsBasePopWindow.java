package com.bratetix.iddzb.application.abs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.bratetix.iddzb.application.inject.InjectUtil;

/**
 * Base pop-up window with the hook order of AbsBaseActivity: onSetAttr, onSetContentView, the
 * {@code @Inject} injection, initViews, afterOnCreate, onSetListener. The hooks run once, just
 * before the window is first shown, not in the constructor: a subclass constructor or setter that
 * runs after super(context) (a mode, a list handed in before showing) is seen by the hooks.
 * The window wraps its content, is focusable, and a touch outside or the back key closes it.
 */
public abstract class AbsBasePopWindow extends PopupWindow {
    private Context mContext;
    private boolean mCreated;

    public AbsBasePopWindow(Context context) {
        super(context);
        this.mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Runs the hooks on the first call only.
     */
    private void create() {
        if (mCreated) {
            return;
        }
        mCreated = true;
        onSetAttr();
        onSetContentView();
        InjectUtil.injectPopWindowFields(this, getContentView());
        initViews();
        afterOnCreate();
        onSetListener();
    }

    @Override
    public void showAsDropDown(View anchor) {
        create();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        create();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        create();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        create();
        super.showAtLocation(parent, gravity, x, y);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Inflates the layout as the window's content. The layout's root parameters are read against
     * a throwaway parent, so its own sizes and margins are kept.
     */
    public void setContentView(int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
        setContentView(view);
    }

    /**
     * Width as a fraction of the screen width: 1.0f on a 1080 px wide screen gives 1080 px.
     */
    public void setWidth(float scale) {
        setWidth((int) (mContext.getResources().getDisplayMetrics().widthPixels * scale));
    }

    /**
     * Height as a fraction of the screen height: 0.5f on a 1920 px tall screen gives 960 px.
     */
    public void setHeight(float scale) {
        setHeight((int) (mContext.getResources().getDisplayMetrics().heightPixels * scale));
    }

    /**
     * Goes through the host activity's toast; nothing shows if the context is not an
     * AbsBaseActivity.
     */
    public void showToastShort(String msg) {
        if (mContext instanceof AbsBaseActivity) {
            ((AbsBaseActivity) mContext).showToastShort(msg);
        }
    }

    public abstract void onSetAttr();

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void afterOnCreate();

    protected abstract void onSetListener();
}
