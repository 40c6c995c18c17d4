/*
 * Stand-in for the maker's lib.recyclerview.AbsBaseDataAdapter, which can't be had: a
 * RecyclerView.Adapter over an ArrayList that the caller owns and changes in place. A row is made
 * by createItemView (by default the layout id given to the constructor, inflated into the parent),
 * then createViewHolder; the holder's @LibRecInject fields (its own and its superclasses') are then
 * filled from the row by id, and binding is handed to afterBindViewHolder.
 */
package lib.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lib.recyclerview.inject.LibRecInject;

public abstract class AbsBaseDataAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final ArrayList<T> mDatas;
    private final int mLayoutId;
    private final Runnable mNotify = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public AbsBaseDataAdapter(Context context, ArrayList<T> datas) {
        this(context, 0, datas);
    }

    public AbsBaseDataAdapter(Context context, int layoutId, ArrayList<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    public Context getContext() {
        return mContext;
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * The row view for a view type. The default inflates the layout id given to the constructor.
     */
    public View createItemView(ViewGroup parent, int viewType) {
        if (mLayoutId == 0) {
            throw new IllegalStateException(getClass().getName() + ": no layout id given, override createItemView");
        }
        return LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
    }

    protected abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    protected abstract void afterBindViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        VH holder = createViewHolder(parent, itemView, viewType);
        injectViews(holder, holder.itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        afterBindViewHolder(holder, position);
    }

    /**
     * notifyDataSetChanged on the main thread: at once when called there, else posted to it (the
     * lists are refilled from network callbacks).
     */
    public void notifyDataSetChangedHandler() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            MAIN.post(mNotify);
        }
    }

    /**
     * Fills every field marked @LibRecInject, from the holder's class up to RecyclerView.ViewHolder,
     * with the view of that id under root (null when the row has no such view).
     */
    static void injectViews(Object holder, View root) {
        Class<?> c = holder.getClass();
        while (c != null && c != RecyclerView.ViewHolder.class && c != Object.class) {
            for (Field f : c.getDeclaredFields()) {
                LibRecInject inject = f.getAnnotation(LibRecInject.class);
                if (inject == null) {
                    continue;
                }
                View v = root.findViewById(inject.value());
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
