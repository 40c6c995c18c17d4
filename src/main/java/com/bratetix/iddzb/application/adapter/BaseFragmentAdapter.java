/*
 * Serves as the app's base for pagers whose pages are fragments, handing context, fragment manager
 * and the fragment list unchanged to the library adapter.
 */
package com.bratetix.iddzb.application.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import lib.viewpager.banner.adapter.AbsBannerFragmentAdapter;

public abstract class BaseFragmentAdapter<F extends Fragment> extends AbsBannerFragmentAdapter<F> {


    public BaseFragmentAdapter(Context context, FragmentManager fm, ArrayList<F> datas) {
        super(context, fm, datas);
    }
}
