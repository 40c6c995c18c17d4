/*
 * Stand-in for the maker's lib.wheelview.one.adapter.ArrayWheelAdapter, which can't be had: the rows
 * of a WheelView over a list of items (set by WheelView.setWheelData); bindView makes or refills the
 * row view of one item.
 */
package lib.wheelview.one.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayWheelAdapter<T> extends BaseAdapter {
    private final List<T> mList = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
    }

    /**
     * Replaces the items (a copy of the list is kept).
     */
    public void setData(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }
}
