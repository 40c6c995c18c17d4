/*
 * Stand-in for the maker's lib.viewpager.banner.adapter.AbsBannerPageAdapter, which can't be had: a
 * PagerAdapter of views over an ArrayList. Each page is made by createItemView (by default the
 * layout id given to the constructor) and createViewHolder; the holder's @LibBannerInject fields
 * are then filled from the page by id and onBindViewHolder binds it. In a looping ConvenientBanner
 * it turns round in a loop (see LoopAdapter) and binds position % size.
 */
package lib.viewpager.banner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lib.viewpager.inject.LibBannerInject;

public abstract class AbsBannerPageAdapter<VH extends ViewHolder, T> extends PagerAdapter implements LoopAdapter {
    private final Context mContext;
    private final ArrayList<T> mDatas;
    private final int mLayoutId;
    private boolean mCanLoop = false;

    public AbsBannerPageAdapter(Context context, ArrayList<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public AbsBannerPageAdapter(Context context, ArrayList<T> datas) {
        this(context, datas, 0);
    }

    public Context getContext() {
        return mContext;
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * The page view. The default inflates the layout id given to the constructor.
     */
    public View createItemView(ViewGroup parent, int viewType) {
        if (mLayoutId == 0) {
            throw new IllegalStateException(getClass().getName() + ": no layout id given, override createItemView");
        }
        return LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
    }

    public abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    @Override
    public boolean isCanLoop() {
        return mCanLoop;
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        return mCanLoop && real > 1 ? real * LOOP_ROUNDS : real;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int real = position % getRealCount();
        View itemView = createItemView(container, 0);
        VH holder = createViewHolder(container, itemView, 0);
        injectViews(holder);
        onBindViewHolder(holder, real);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt from the list on every notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private static void injectViews(ViewHolder holder) {
        Class<?> c = holder.getClass();
        while (c != null && c != ViewHolder.class && c != Object.class) {
            for (Field f : c.getDeclaredFields()) {
                LibBannerInject inject = f.getAnnotation(LibBannerInject.class);
                if (inject == null) {
                    continue;
                }
                View v = holder.itemView.findViewById(inject.value());
                if (v != null && !f.getType().isInstance(v)) {
                    throw new IllegalStateException(c.getName() + "." + f.getName() + ": view 0x"
                            + Integer.toHexString(inject.value()) + " is a " + v.getClass().getName()
                            + ", not a " + f.getType().getName());
                }
                try {
                    f.setAccessible(true);
                    f.set(holder, v);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(c.getName() + "." + f.getName() + ": " + e.getMessage(), e);
                }
            }
            c = c.getSuperclass();
        }
    }
}
