/*
 * Collects a written introduction and two picked images, and uploads them together as one post
 * once all three are present. Both the text watcher and the picker result call checkSubmit, so the
 * submit button's enabled state always follows the current text and the two stored paths. submit
 * posts the form; on a "200" answer it chains into getUserInfo, which reloads the stored user,
 * broadcasts it over EventBus and then closes the screen. photo_1 and photo_2 are the state shared
 * between the picker results and the upload.
 */
package com.bratetix.iddzb.module.personal.verify;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;

import java.io.File;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.DisplayUtil;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The platform's own anchor verification (the user's beibei_verify, bb_verify here), open once
 * the identity verification has passed: a self-introduction and two photos, posted to
 * v2/beibeiVerify. On success the user is fetched again (bb_verify becomes "under review") and the
 * screen closes. A refused one (bb_verify 4) says so above the form.
 */
public class BBIdentityActivity extends BaseActivity implements TextWatcher {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_state)
    private TextView tv_state;
    @Inject(R.id.et_intro)
    private EditText et_intro;
    @Inject(R.id.iv_photo_1)
    private ImageView iv_photo_1;
    @Inject(R.id.iv_photo_2)
    private ImageView iv_photo_2;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    /**
     * Request codes handed to the picker and matched again in onActivityResult; they only need to
     * differ from each other within this activity.
     */
    private static final int PHOTO_1 = 0;
    private static final int PHOTO_2 = 1;

    /**
     * Paths of the chosen images, null until picked; checkSubmit requires both to be non-empty, so
     * submit can always build a File from each.
     */
    private String photo_1, photo_2;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bbidentity);
    }

    @Override
    protected void initViews() {
        // Each photo slot is a third of the screen wide and square.
        int w = DisplayUtil.getDisplayMetrics(this).widthPixels / 3;
        // On a screen 1080 pixels wide, for example, each slot becomes 360 by 360.
        iv_photo_1.getLayoutParams().width = w;
        iv_photo_1.getLayoutParams().height = w;
        iv_photo_2.getLayoutParams().width = w;
        iv_photo_2.getLayoutParams().height = w;
        // Read from the cached user when the views are set up; any bb_verify other than 4 hides
        // tv_state entirely.
        if (App.getApp().getUserInfo().getBb_verify() == 4) {
            tv_state.setText("您的认证未通过审核，请修改后重新提交");
            tv_state.setVisibility(View.VISIBLE);
        } else {
            tv_state.setVisibility(View.GONE);
        }
        // Starts disabled because no photo is chosen yet; only checkSubmit turns it on again.
        tv_submit.setEnabled(false);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_photo_1.setOnClickListener(this);
        iv_photo_2.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // The activity is its own watcher, so every edit reaches checkSubmit through
        // afterTextChanged.
        et_intro.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_photo_1:
                // choosePhoto is passed the request code, and the chosen image comes back through
                // onActivityResult under that same code.
                SysUtil.choosePhoto(this, PHOTO_1);
                break;
            case R.id.iv_photo_2:
                SysUtil.choosePhoto(this, PHOTO_2);
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, so deleting the text, or leaving only spaces (the check trims),
        // disables submitting again.
        checkSubmit();
    }

    /**
     * Submitting opens only with the introduction written and both photos chosen.
     */
    private void checkSubmit() {
        tv_submit.setEnabled(!TextUtils.isEmpty(et_intro.getText().toString().trim())
                && !TextUtils.isEmpty(photo_1) && !TextUtils.isEmpty(photo_2));
    }

    private void submit() {
        // Both the success and the exception callback dismiss this dialog.
        showProgress("正在提交信息");
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // The trimmed text is sent, the same text checkSubmit judged non-empty.
        param.add("intro", et_intro.getText().toString().trim());
        // The two files are built from the stored paths; checkSubmit has already made sure neither
        // path is empty.
        param.add("pic1", new File(photo_1));
        param.add("pic2", new File(photo_2));
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/beibeiVerify?", param, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                dismissProgress();
                try {
                    ResponseResult responseInfo = new Gson().fromJson(string, ResponseResult.class);
                    // api_code is compared as the string "200"; an unparsable body or a null code
                    // throws and ends in the catch, which shows the generic failure toast.
                    if (responseInfo.getApi_code().equals("200")) {
                        showToastShort("提交信息成功");
                        // The screen stays open here; getUserInfo is what closes it once the
                        // refresh answers.
                        getUserInfo();
                    } else {
                        showToastShort(responseInfo.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("提交信息失败");
                }
            }

            @Override
            public void onException(Throwable t) {
                dismissProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onRequestProgress(long current, long count, boolean done) {
                // Example: 2500 of 10000 bytes gives 25.0; the text is cut to at most five
                // characters, so 33.333332 shows as "33.33".
                float pp = (((float) current) / count) * 100;
                String per = String.valueOf(pp);
                if (per.length() > 5) {
                    per = per.substring(0, 5);
                }
                // The dialog is shown again with the new percentage on every progress tick.
                showProgress("正在提交信息 " + per + "%");
            }
        });
    }

    /**
     * After a successful submit: refreshes the stored user, then closes whatever the answer.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseInfo = gson.fromJson(string, type);
                    // The && stops a non-200 answer from being saved; the user is broadcast only
                    // when saveUserInfo reports true, so listeners such as IdentitingActivity
                    // redraw.
                    if (responseInfo.getApi_code().equals("200") && saveUserInfo(responseInfo)) {
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                } catch (Exception e) {
                }
                // Reached even after a parse error because the catch is empty, so any answer to
                // the refresh closes the screen.
                finish();
            }

            @Override
            public void onException(Throwable t) {
                // A failed refresh closes the screen as well, since the submission itself has
                // already succeeded.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the earlier choice and the button state as they
        // were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case PHOTO_1:
                // The picker's Uri is turned into a file path, previewed at 150 by 150, and
                // checkSubmit runs, so choosing the last missing item enables submitting.
                photo_1 = SysUtil.getRealpathFromUri(this, data.getData());
                ImageUtil.showFile(this, iv_photo_1, 150, 150, photo_1);
                checkSubmit();
                break;
            case PHOTO_2:
                photo_2 = SysUtil.getRealpathFromUri(this, data.getData());
                ImageUtil.showFile(this, iv_photo_2, 150, 150, photo_2);
                checkSubmit();
                break;
        }
    }
}
