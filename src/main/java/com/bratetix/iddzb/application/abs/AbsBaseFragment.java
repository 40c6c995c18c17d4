package com.bratetix.iddzb.application.abs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.inject.InjectUtil;
import com.bratetix.iddzb.widget.dialog.simple.SimpleProgressDialog;

import org.greenrobot.eventbus.Subscribe;

/**
 * Base fragment that fixes the order of the setup hooks, as AbsBaseActivity does for activities.
 * onCreate hands the arguments to onGetArguments. The first onCreateView runs onSetContentView,
 * the @Inject injection, initViews, afterOnCreate and onSetListener, then onVisible if the
 * fragment is already visible. The content view is built once: when the fragment's view is
 * created again (a pager detaches and re-attaches it), the same view is returned and no hook runs
 * again, so injected fields and loaded lists stay valid.
 */
public abstract class AbsBaseFragment extends Fragment {
    /**
     * Set in onDestroy. Public so that a parent can mark its child fragments as gone, and handlers
     * check it to drop replies that arrive after teardown.
     */
    public boolean isDestroy;

    private View mContentView;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private boolean mCreated;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        isDestroy = false;
        super.onCreate(savedInstanceState);
        // getArguments may be null; overrides must check.
        onGetArguments(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mCreated && mContentView != null) {
            ViewParent parent = mContentView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mContentView);
            }
            return mContentView;
        }
        mInflater = inflater;
        mContainer = container;
        onSetContentView();
        // Runs before initViews: injected fields can be used from initViews on.
        InjectUtil.injectFragmentFields(this, mContentView);
        initViews();
        afterOnCreate(savedInstanceState);
        onSetListener();
        mCreated = true;
        // The inflater and container are only needed while the content view is set.
        mInflater = null;
        mContainer = null;
        if (getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
        return mContentView;
    }

    /**
     * Inflates the layout as the fragment's content view (against the container the fragment is
     * added to, without attaching). Only meaningful from onSetContentView.
     */
    public void setContentView(int layoutId) {
        LayoutInflater inflater = mInflater != null ? mInflater : LayoutInflater.from(getActivity());
        mContentView = inflater.inflate(layoutId, mContainer, false);
    }

    /**
     * A pager shows this page: onVisible runs once the content view is built.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mCreated && !isDestroy) {
            onVisible();
        }
    }

    /**
     * Shown again after FragmentManager.hide: onVisible runs once the content view is built.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mCreated && !isDestroy && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    /**
     * Goes through the host activity's toast; nothing shows when the fragment is detached or its
     * host is not an AbsBaseActivity.
     */
    public void showToastShort(final String msg) {
        if (getActivity() instanceof AbsBaseActivity) {
            ((AbsBaseActivity) getActivity()).showToastShort(msg);
        }
    }

    /**
     * Returns the host activity's shared dialog. It is not guarded, so a missing host or one that
     * is not an AbsBaseActivity throws.
     */
    public SimpleProgressDialog getProgressDialog(String msg) {
        return ((AbsBaseActivity) getActivity()).getProgressDialog(msg);
    }

    /**
     * Receives getArguments() (possibly null) from onCreate, before any view exists.
     */
    protected void onGetArguments(Bundle bundle) {

    }

    /**
     * Called each time the fragment comes into view (page selected in a pager, shown after being
     * hidden, or already visible when its views are built), always after afterOnCreate.
     */
    public void onVisible() {

    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    protected abstract void onSetListener();

    /**
     * EventBus refuses to register an object with no @Subscribe method in its class or a
     * superclass, and a fragment may register without one of its own (FoundFragment does), as
     * activities may through BaseActivity. Nothing posts Registered.
     */
    @Subscribe
    public void onRegistered(Registered event) {
    }

    /** Never posted: see onRegistered. */
    public static final class Registered {
    }

    /** Shows child fragments in the container framlayout of this fragment's view. */
    public FragmentManager initFragmentManager(int framlayout) {
        return new FragmentManager(this, framlayout);
    }
}
