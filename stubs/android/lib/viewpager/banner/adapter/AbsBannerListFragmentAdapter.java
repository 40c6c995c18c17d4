/*
 * Stand-in for the maker's lib.viewpager.banner.adapter.AbsBannerListFragmentAdapter, which can't be
 * had: pages over an ArrayList of data, each shown by a fragment that createFragment makes for its
 * position (getItem gives the data). A page going out of reach removes its fragment; coming back
 * makes a new one. In a looping ConvenientBanner it turns round in a loop (see LoopAdapter) and
 * creates the fragment for position % size.
 */
package lib.viewpager.banner.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AbsBannerListFragmentAdapter<F extends Fragment, T> extends PagerAdapter implements LoopAdapter {
    private final FragmentManager mFragmentManager;
    private final ArrayList<T> mDatas;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;
    private boolean mCanLoop = false;

    public AbsBannerListFragmentAdapter(Context context, FragmentManager fm, ArrayList<T> datas) {
        mFragmentManager = fm;
        mDatas = datas;
    }

    public abstract F createFragment(int position);

    public T getItem(int position) {
        return mDatas.get(position);
    }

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
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = createFragment(position % getRealCount());
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.remove((Fragment) object);
        if (object == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Pages are rebuilt from the list on every notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
