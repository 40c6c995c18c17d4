package com.bratetix.iddzb.application.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lib.recyclerview.inject.LibRecInject;

/**
 * List adapter whose rows fall into groups, each group opened by a header row (the letter of a city
 * list). getHeaderString(position) names the group of a row; a row starts a group when it is the
 * first row or its group differs from the row above, and only then is its header shown, above it.
 * Each adapter position is one data item, header included, so a position from the data list (a
 * side-bar letter's first index) is also the adapter position to scroll to.
 * <p>
 * Every row is built from createGroupItemView/createGroupHolder (the header) and
 * createItemView/createViewHolder (the item), stacked in one vertical container; the
 * {@code @LibRecInject} fields of both holders are filled from their views. Binding goes to
 * onBindHeaderViewHolder (for a shown header) and afterBindViewHolder (always).
 */
public abstract class BaseGroupAdapter<GH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, T>
        extends RecyclerView.Adapter<BaseGroupAdapter.GroupRowHolder> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final ArrayList<T> mDatas;
    private final Runnable mNotify = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * The list is the caller's own: change it in place and notify.
     */
    public BaseGroupAdapter(Context context, ArrayList<T> datas) {
        mContext = context;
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
     * The item view of a row of this view type.
     */
    public abstract View createItemView(ViewGroup parent, int viewType);

    /**
     * The header view of a row of this view type.
     */
    public abstract View createGroupItemView(ViewGroup parent, int viewType);

    protected abstract GH createGroupHolder(ViewGroup parent, View headerView, int viewType);

    protected abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    protected abstract void afterBindViewHolder(VH holder, int position);

    /**
     * Binds the header of the group that starts at this position.
     */
    public abstract void onBindHeaderViewHolder(GH holder, int position);

    /**
     * The group of the row at this position; rows with equal strings form one group.
     */
    public abstract String getHeaderString(int position);

    /**
     * True when the row at this position opens a group, i.e. its header is shown.
     */
    public boolean isGroupStart(int position) {
        if (position == 0) {
            return true;
        }
        return !TextUtils.equals(getHeaderString(position), getHeaderString(position - 1));
    }

    @Override
    public GroupRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View headerView = createGroupItemView(row, viewType);
        GH groupHolder = createGroupHolder(parent, headerView, viewType);
        injectViews(groupHolder, groupHolder.itemView);
        View itemView = createItemView(row, viewType);
        VH itemHolder = createViewHolder(parent, itemView, viewType);
        injectViews(itemHolder, itemHolder.itemView);
        row.addView(groupHolder.itemView);
        row.addView(itemHolder.itemView);
        return new GroupRowHolder(row, groupHolder, itemHolder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(GroupRowHolder holder, int position) {
        GH groupHolder = (GH) holder.groupHolder;
        if (isGroupStart(position)) {
            groupHolder.itemView.setVisibility(View.VISIBLE);
            onBindHeaderViewHolder(groupHolder, position);
        } else {
            groupHolder.itemView.setVisibility(View.GONE);
        }
        afterBindViewHolder((VH) holder.itemHolder, position);
    }

    /**
     * notifyDataSetChanged on the main thread: at once when called there, else posted to it.
     */
    public void notifyDataSetChangedHandler() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            MAIN.post(mNotify);
        }
    }

    /**
     * Fills the holder's @LibRecInject fields (its class and superclasses up to ViewHolder) with
     * the views of those ids under root; null when root has no such view.
     */
    private static void injectViews(Object holder, View root) {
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

    /**
     * The RecyclerView row: a vertical container holding the header view and the item view.
     */
    public static class GroupRowHolder extends RecyclerView.ViewHolder {
        final RecyclerView.ViewHolder groupHolder;
        final RecyclerView.ViewHolder itemHolder;

        GroupRowHolder(View row, RecyclerView.ViewHolder groupHolder, RecyclerView.ViewHolder itemHolder) {
            super(row);
            this.groupHolder = groupHolder;
            this.itemHolder = itemHolder;
        }
    }
}
