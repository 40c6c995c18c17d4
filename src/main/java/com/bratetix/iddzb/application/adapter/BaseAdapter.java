/*
 * Gives the app's RecyclerView adapters one base typed by view holder and item type, passing
 * context, an optional layout id and the data list unchanged to the library adapter.
 */
package com.bratetix.iddzb.application.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import lib.recyclerview.AbsBaseDataAdapter;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends AbsBaseDataAdapter<VH, T> {


    public BaseAdapter(Context context, ArrayList<T> datas) {
        super(context, datas);
    }

    public BaseAdapter(Context context, int layoutId, ArrayList<T> datas) {
        super(context, layoutId, datas);
    }
}
