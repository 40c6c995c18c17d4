/*
 * Shows the status of the user's identity verification from the cached user, then fetches the user
 * again and redraws. afterOnCreate registers with EventBus, draws from the cache through showState
 * and calls getUserInfo. A successful save posts the new UserInfo, which comes back through
 * onUserInfoChanged on the main thread and calls showState again. The same kind of post from other
 * screens also triggers a redraw while this one is alive. The action button opens IdentityActivity
 * and closes this screen.
 */
package com.bratetix.iddzb.module.personal.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The state of the identity verification once submitted: under review (person_verify 2) or
 * passed (3). The user is fetched again on opening, so a review decided since shows at once; a
 * refused (4) or missing (0, 1) verification offers IdentityActivity to submit it again.
 */
public class IdentitingActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_state)
    private ImageView iv_state;
    @Inject(R.id.tv_state)
    private TextView tv_state;
    @Inject(R.id.tv_tip)
    private TextView tv_tip;
    @Inject(R.id.tv_action)
    private TextView tv_action;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identiting);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_action.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_action:
                // The button is visible only for states other than 2 and 3, so this path is
                // reached only when the verification was refused or never submitted.
                startActivity(IdentityActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered before getUserInfo so that the post from its success callback is received;
        // onDestroy unregisters so a destroyed screen stops being called.
        EventBus.getDefault().register(this);
        // The cached state is drawn first so the screen has content while the request runs.
        showState();
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showState() {
        // Example: person_verify 4 shows the fail icon with the "重新认证" action; 0, 1 or any
        // unexpected value falls into default with "去认证".
        int state = App.getApp().getUserInfo().getPerson_verify();
        switch (state) {
            case 2:
                iv_state.setImageResource(R.drawable.ic_verify_wait);
                tv_state.setText("审核中");
                tv_tip.setText("您的身份认证资料已提交，请耐心等待审核结果");
                // Each case sets the button's visibility explicitly because showState runs again
                // after every change, and a value left over from an earlier state must be
                // overwritten.
                tv_action.setVisibility(View.GONE);
                break;
            case 3:
                iv_state.setImageResource(R.drawable.ic_verify_pass);
                tv_state.setText("认证通过");
                tv_tip.setText("您已通过身份认证");
                tv_action.setVisibility(View.GONE);
                break;
            case 4:
                iv_state.setImageResource(R.drawable.ic_verify_fail);
                tv_state.setText("未通过审核");
                tv_tip.setText("您的身份认证未通过审核，请核对资料后重新提交");
                tv_action.setText("重新认证");
                tv_action.setVisibility(View.VISIBLE);
                break;
            default:
                iv_state.setImageResource(R.drawable.ic_verify_fail);
                tv_state.setText("未认证");
                tv_tip.setText("您还没有提交身份认证资料");
                tv_action.setText("去认证");
                tv_action.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // Posting only after a real save lets this class's own subscriber redraw
                        // from the new data.
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }
        });
    }

    /**
     * ThreadMode.MAIN is needed because showState touches views; any posted UserInfo triggers the
     * redraw, and the payload itself is ignored because showState reads App's cached user again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        showState();
    }
}
