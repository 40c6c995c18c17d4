/*
 * Swaps fragments inside one container view by hiding the shown fragment and showing the requested
 * one, adding it to the container first if it is not yet added. Each instance remembers a single
 * current fragment. The activity-level methods go through the Context given to the first
 * constructor. The child-level methods go through the parent fragment given to the second
 * constructor. So an instance only works with the methods that match the constructor used to build
 * it.
 */
package com.bratetix.iddzb.application;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentManager {
    private Context mContext;
    private Fragment mParent;
    private int resId;
    private Fragment mCurrentFragment;

    public FragmentManager(Context context, int layoutId) {
        mCurrentFragment = null;
        mContext = context;
        this.resId = layoutId;
    }

    public FragmentManager(Fragment fragment, int layoutId) {
        mCurrentFragment = null;
        mParent = fragment;
        this.resId = layoutId;
    }

    public void showFragment(Fragment fragment) {
        // Null, or the fragment already being shown, is a no-op, so repeated taps on the same tab
        // do not rebuild the transaction.
        if (fragment != null && mCurrentFragment != fragment) {
            // The Context is cast to FragmentActivity, so the Context constructor must have been
            // given one; with the Fragment constructor mContext is null here.
            FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                ft.add(resId, fragment);
            }
            if (mCurrentFragment != null) {
                ft.hide(mCurrentFragment);
            }
            ft.show(fragment);
            // Commits allowing state loss so a swap after the activity has saved its state does
            // not throw; the child variant below uses a plain commit instead.
            ft.commitAllowingStateLoss();
            mCurrentFragment = fragment;
        }
    }
    public void showFragment(Fragment fragment,int in,int out) {
        if (fragment != null && mCurrentFragment != fragment) {
            FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
            // Animations are set before add, hide and show so they apply to those operations: in
            // for the shown fragment, out for the hidden one.
            ft.setCustomAnimations(in,out);
            if (!fragment.isAdded()) {
                ft.add(resId, fragment);
            }
            if (mCurrentFragment != null) {
                ft.hide(mCurrentFragment);
            }
            ft.show(fragment);
            ft.commitAllowingStateLoss();
            mCurrentFragment = fragment;
        }
    }

    public void showChildFragment(Fragment fragment) {
        if (fragment != null && mCurrentFragment != fragment) {
            // Uses mParent, so only instances built with the Fragment constructor can call this.
            FragmentTransaction ft = mParent.getChildFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                ft.add(resId, fragment);
            }
            if (mCurrentFragment != null) {
                ft.hide(mCurrentFragment);
            }
            ft.show(fragment);
            ft.commit();
            mCurrentFragment = fragment;
        }
    }

    public void hideFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
            if (fragment.isAdded()) {
                ft.hide(fragment);
                ft.commit();
                // Clearing the tracker matters, because otherwise a later show of this same
                // fragment would be skipped by the current-fragment check.
                if (mCurrentFragment == fragment) {
                    mCurrentFragment = null;
                }
            }

        }
    }

    public void hideChildFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = mParent.getChildFragmentManager().beginTransaction();
            if (fragment.isAdded()) {
                ft.hide(fragment);
                ft.commit();
                if (mCurrentFragment == fragment) {
                    mCurrentFragment = null;
                }
            }

        }
    }
}
