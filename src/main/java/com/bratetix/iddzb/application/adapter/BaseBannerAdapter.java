/*
 * Gives the app's banner page adapters a shared base over the library banner adapter; note the
 * data list comes before the layout id here, and both go straight to the parent.
 */
package com.bratetix.iddzb.application.adapter;

import android.content.Context;

import java.util.ArrayList;

import lib.viewpager.banner.adapter.AbsBannerPageAdapter;
import lib.viewpager.banner.adapter.ViewHolder;

public abstract class BaseBannerAdapter<VH extends ViewHolder, T> extends AbsBannerPageAdapter<VH, T> {



    public BaseBannerAdapter(Context context, ArrayList<T> datas, int layoutid) {
        super(context, datas, layoutid);
    }

    public BaseBannerAdapter(Context context, ArrayList<T> datas) {
        super(context, datas);
    }
}
