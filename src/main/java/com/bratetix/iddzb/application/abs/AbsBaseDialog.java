/*
 * Base dialog that runs its subclasses' setup hooks in a fixed order from onCreate, injects
 * fields, and helps size and place its window relative to the screen. The owning Activity is kept
 * by casting the constructor's Context, so the dialog must be built from an Activity. The
 * beforeCancel hook can veto dismiss, while dismissIgnore always closes. The toast and progress
 * helpers forward to the owner as an AbsBaseActivity.
 */
package com.bratetix.iddzb.application.abs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.inject.InjectUtil;
import com.bratetix.iddzb.widget.dialog.simple.SimpleProgressDialog;

import lib.util.DisplayUtil;

public abstract class AbsBaseDialog extends Dialog {
    private Activity mActivity;


    public AbsBaseDialog(Context context) {
        super(context, R.style.CommonDialog);
        // The cast throws ClassCastException unless the context is an Activity; CommonDialog is
        // the default theme.
        this.mActivity = (Activity) context;
    }

    public AbsBaseDialog(Context context, int dialogid) {
        super(context, dialogid);
        this.mActivity = (Activity) context;
    }


    protected AbsBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeSetContentView();
        onSetContentView();
        afterSetContentView();
        onFindView();
        injectView();
        initViews();
        afterOnCreate(savedInstanceState);
        onSetListener();
    }

    /**
     * Dialog.cancel calls dismiss, so cancelling is also subject to the beforeCancel veto.
     */
    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        // When beforeCancel returns true the dialog stays open; the default returns false, so it
        // closes.
        if(!beforeCancel()){
            super.dismiss();
        }
    }

    /**
     * Skips the beforeCancel check, for closing the dialog from code after a veto.
     */
    public void dismissIgnore(){
        super.dismiss();
    }

    protected boolean beforeCancel() {
        return false;
    }

    protected abstract void onSetListener();

    protected abstract void afterOnCreate(Bundle savedInstanceState);


    protected abstract void initViews();


    protected abstract void onSetContentView();


    protected void beforeSetContentView() {

    }


    protected void afterSetContentView() {
    }

    public Activity getActivity() {
        return this.mActivity;
    }


    private void injectView() {
        InjectUtil.injectDialogFields(this);
    }

    protected void onFindView() {

    }

    /**
     * Closing the dialog by touching outside it is enabled by default.
     */
    public void initWindow(float widthscale, float heightscale, int gravity) {
        initWindow(widthscale, heightscale, gravity, true);
    }

    public void initWindow(float widthscale, float heightscale) {
        initWindow(widthscale, heightscale, Gravity.CENTER, true);
    }

    /**
     * Scales are fractions of the screen size; a value of 0 or less keeps the layout's own size.
     * For example, a widthscale of 0.8 on a screen 1080 pixels wide gives lp.width = 864.
     */
    public void initWindow(float widthscale, float heightscale, int gravity, boolean outcancel) {
        Window window = getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // A gravity of 0 counts as not given and falls back to the centre.
        if (gravity == 0) {
            window.setGravity(Gravity.CENTER);
        } else {
            window.setGravity(gravity);
        }
        // Replacing the window background lets only the dialog layout's own shape show.
        window.setBackgroundDrawableResource(R.drawable.shape_transparent);
        setCanceledOnTouchOutside(outcancel);
        if (widthscale > 0) {
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            lp.width = (int) (width * widthscale);
        }
        if (heightscale > 0) {
            int height = DisplayUtil.getDisplayMetrics(getContext()).heightPixels;
            lp.height = (int) (height * heightscale);
        }
        // Changes to lp reach the window only when they are written back here.
        window.setAttributes(lp);
    }

    public void setGravity(int gravity) {
        Window window = getWindow();
        if (gravity == 0) {
            window.setGravity(Gravity.CENTER);
        } else {
            window.setGravity(gravity);
        }
    }

    public void setAnimate(@StyleRes int id) {
        Window window = getWindow();
        window.setWindowAnimations(id);
    }

    public void showToastShort(final String msg) {
        // Swallows any failure, including a ClassCastException when the owner is not an
        // AbsBaseActivity.
        try {
            ((AbsBaseActivity) getActivity()).showToastShort(msg);
        } catch (Exception e) {

        }

    }

    public void showToastLong(final String msg) {
        try {
            ((AbsBaseActivity) getActivity()).showToastLong(msg);
        } catch (Exception e) {

        }

    }


    public SimpleProgressDialog getProgressDialog(String msg) {
        // There is no catch here, so an owner that is not an AbsBaseActivity throws
        // ClassCastException; otherwise the dialog shares the activity's single progress dialog.
        return ((AbsBaseActivity) getActivity()).getProgressDialog(msg);
    }
}
