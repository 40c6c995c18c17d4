/*
 * Stand-in for the maker's lib.viewpager.banner.adapter.AbsBannerFragmentAdapter, which can't be
 * had: pages that are the fragments of a given list, in list order (the support library's
 * FragmentPagerAdapter: pages out of reach keep their fragment, detached). The same fragment can't
 * stand at two places, so it never loops.
 */
package lib.viewpager.banner.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public abstract class AbsBannerFragmentAdapter<F extends Fragment> extends FragmentPagerAdapter {
    private final ArrayList<F> mDatas;

    public AbsBannerFragmentAdapter(Context context, FragmentManager fm, ArrayList<F> datas) {
        super(fm);
        mDatas = datas;
    }

    @Override
    public F getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
