/*
 * Base activity that fixes the order of setup hooks in onCreate, keeps the activity registered
 * with App while it is alive, and offers toast, progress-dialog, soft-keyboard and
 * fragment-swapping helpers. onGetIntent runs before super.onCreate, then come the content-view
 * hooks, field injection and initViews, and the listener hook runs last. The toast and progress
 * helpers post their work with runOnUiThread, so callers may use them from any thread. They share
 * one toast field and one lazily created progress dialog. onDestroy unregisters the activity,
 * dismisses a showing dialog and swaps in an empty layout before the framework teardown.
 */
package com.bratetix.iddzb.application.abs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.InjectUtil;
import com.bratetix.iddzb.widget.dialog.simple.SimpleProgressDialog;

import java.lang.reflect.Field;

import lib.util.SysUtil;

public abstract class AbsBaseActivity extends AppCompatActivity {
    private Toast mToast;
    private SimpleProgressDialog mProgressDialog;
    protected boolean isDestroy;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDestroy = false;
        // Runs before super.onCreate and before any content view exists, so subclasses should only
        // read intent data here, not touch views.
        onGetIntent(getIntent());
        super.onCreate(savedInstanceState);
        App.getApp().addActivity(this);
        beforeSetContentView();
        onSetContentView();
        afterSetContentView();
        onFindView();
        // Injection sits after the content view is set and before initViews, so initViews can rely
        // on injected fields.
        injectView();
        initViews();
        // Both hooks get the same saved state and run back to back after initViews, so subclass
        // setup that needs views belongs here.
        beforeOnCreate(savedInstanceState);
        afterOnCreate(savedInstanceState);
        onSetListener();
    }

    protected void onGetIntent(Intent intent) {

    }

    private void injectView() {
        InjectUtil.injectActivityFields(this, false);
    }

    protected abstract void onSetListener();

    protected abstract void afterOnCreate(Bundle savedInstanceState);


    protected abstract void initViews();


    protected abstract void onSetContentView();


    protected void beforeSetContentView() {

    }


    protected void afterSetContentView() {
    }

    protected void onFindView() {

    }

    protected void beforeOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        // Applies the fade transition resources on every resume, not only on first start.
        overridePendingTransition(R.anim.activity_in_alpha, R.anim.activity_out_alpha);
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        App.getApp().removeActivity(this);
        isDestroy = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The empty layout replaces the content before super.onDestroy, so the old view tree is
        // detached from the window.
        setContentView(R.layout.layout_view_null);
        super.onDestroy();
        clearAllField();
        System.gc();
    }

    private void clearAllField() {
        Field[] fs = this.getClass().getDeclaredFields();
        if (fs != null && fs.length > 0) {
            for (Field f : fs) {
                try {
                    f.setAccessible(true);
                    Object obj = f.get(this);
                    if (obj != null) {
                        if (obj instanceof View) {
                        }
                    }
                } catch (NullPointerException e) {

                } catch (IllegalArgumentException e1) {

                } catch (IllegalAccessException e2) {

                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void finish() {
        // beforeFinish runs while the activity is not yet finishing, giving subclasses a last
        // hook.
        beforeFinish();
        super.finish();
    }

    protected void beforeFinish() {

    }

    /**
     * Each call replaces the stored manager; pass the id of the container view that will host the
     * fragments.
     */
    public FragmentManager initFragmentManager(int framlayout) {
        this.mFragmentManager = new FragmentManager(this, framlayout);
        return mFragmentManager;
    }


    public void hideSoftInput() {
        // Uses the focused view; when nothing has focus, the keyboard is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            SysUtil.hideSoftInput(view);
        }
    }

    public void showSoftInput(View v) {
        SysUtil.showSoftInput(v);
    }

    public void showToastShort(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels the previous toast so quick successive messages replace each other
                // instead of queuing.
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(AbsBaseActivity.this, msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });

    }

    public void showToastLong(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(AbsBaseActivity.this, msg, Toast.LENGTH_LONG);
                mToast.show();
            }
        });

    }

    public void showProgress() {
        showProgress("处理中，请稍后！");
    }

    /**
     * The dialog is created once and then reused; each call only changes its message, so dialogs
     * from the owning activity share this one instance.
     */
    public SimpleProgressDialog getProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new SimpleProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        return mProgressDialog;
    }

    public void showProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception while showing is swallowed, so a failed show leaves no dialog and
                // no error.
                try {
                    getProgressDialog(msg).show();
                } catch (Exception e) {

                }
            }
        });

    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The showing check lets dismiss be called when no progress is visible or none
                    // was ever created.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });

    }
}
