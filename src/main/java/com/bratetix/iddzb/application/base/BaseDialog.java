/*
 * Base for the app's dialogs. The one-argument constructor uses the CommonDialog style, and
 * progress, navigation and user-info calls are forwarded to the host activity, cast to
 * BaseActivity. The forwarders wrapped in try silently do nothing if that cast fails or there is
 * no host; showBbProgress(), saveUserInfo and userInfoTrans are not wrapped and let the exception
 * through.
 */
package com.bratetix.iddzb.application.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.abs.AbsBaseDialog;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;

public abstract class BaseDialog extends AbsBaseDialog implements View.OnClickListener {


    public BaseDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {

    }

    public void showBbProgress() {
        ((BaseActivity) getActivity()).showBbProgress();
    }

    public void showBbProgress(String msg) {
        try {
            ((BaseActivity) getActivity()).showBbProgress(msg);
        } catch (Exception e) {

        }
    }

    public void dismissBbProgress() {
        try {
            ((BaseActivity) getActivity()).dismissBbProgress();
        } catch (Exception e) {
        }
    }

    public void startActivity(Class<?> cls) {
        try {
            ((BaseActivity) getActivity()).startActivity(cls);
        } catch (Exception e) {

        }
    }

    /**
     * Reaches the activity's protected method because both classes share a package; the stored
     * user is updated through the activity's logic.
     */
    public boolean saveUserInfo(UserDetailResponse response) {
        return ((BaseActivity) getActivity()).saveUserInfo(response);
    }

    public UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse userInfoResponse) {
        return ((BaseActivity) getActivity()).userInfoTrans(userInfo, userInfoResponse);
    }
}
