/*
 * Serves as the app's base for pagers that build their fragments from a list of data items,
 * passing context, fragment manager and that list to the library adapter.
 */
package com.bratetix.iddzb.application.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import lib.viewpager.banner.adapter.AbsBannerListFragmentAdapter;

public abstract class BaseListFragmentAdapter<F extends Fragment, T> extends AbsBannerListFragmentAdapter<F, T> {


    public BaseListFragmentAdapter(Context context, FragmentManager fm, ArrayList<T> datas) {
        super(context, fm, datas);
    }

}
