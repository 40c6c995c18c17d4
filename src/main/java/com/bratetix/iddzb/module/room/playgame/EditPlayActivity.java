/*
 * Form screen for adding or editing one room play item (name, amount, description) and for
 * deleting it. The launching Intent picks the mode and, in edit mode, supplies the current values
 * that prefill the fields. Save checks that all three fields are non-empty and then sends a
 * room_wan_edit request, adding id only when one was passed in. Delete asks for confirmation and
 * then sends room_wan_del. Both requests show a progress indicator and parse a ResponseResult. On
 * api_code "200" they close the screen; otherwise they toast the server message.
 */
package com.bratetix.iddzb.module.room.playgame;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.textview.ClearEditText;

public class EditPlayActivity extends BaseActivity {
    /**
     * Values of the "mode" Intent extra. Any other value leaves the title and the delete button as
     * laid out.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_save)
    private TextView tv_save;
    @Inject(R.id.et_name)
    private ClearEditText et_name;
    @Inject(R.id.et_balance)
    private ClearEditText et_balance;
    @Inject(R.id.tv_balancename)
    private TextView tv_balancename;
    @Inject(R.id.et_desc)
    private ClearEditText et_desc;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_delete)
    private TextView tv_delete;
    @Inject(R.id.tv_count)
    private TextView tv_count;

    private ConfirmDialog mDeleteConfirm;

    /**
     * Stays at add when the Intent carries no mode extra.
     */
    private int mode = MODE_ADD;

    /**
     * Prefill values from the Intent. id is also sent with save and delete whenever it is
     * non-empty.
     */
    private String name;
    private String money;
    private String txt;
    private String id;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editplay);
    }

    @Override
    protected void initViews() {
        tv_balancename.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

        if (mode == MODE_ADD) {
            tv_delete.setVisibility(View.GONE);
            tv_title.setText("添加玩法");
        } else if (mode == MODE_EDIT) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_title.setText("编辑玩法");

        }
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        et_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Caps the description at 40 characters. For example, pasting 45 characters trims
                // the text to 40 and puts the cursor at the end. That setText fires this watcher
                // again with length 40, and the second pass updates tv_count.
                String txt = et_desc.getText().toString();
                int len = txt.length();
                if (len > 40) {
                    et_desc.setText(txt.substring(0, 40));
                    et_desc.setSelection(40);
                } else {
                    tv_count.setText(String.valueOf(len));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_delete:
                showDeltedConfirm();
                break;
        }
    }


    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mode = intent.getIntExtra("mode", MODE_ADD);
        name = intent.getStringExtra("name");
        money = intent.getStringExtra("money");
        txt = intent.getStringExtra("desc");
        id = intent.getStringExtra("gameid");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Only edit mode prefills; add mode starts with empty fields.
        if (mode == MODE_EDIT) {
            if (!TextUtils.isEmpty(name)) {
                et_name.setText(name);
            }

            // "-1" is left blank like an empty amount; the play list shows the same value as not
            // set.
            if (!TextUtils.isEmpty(money) && !"-1".equals(money)) {
                et_balance.setText(money);
            }

            if (!TextUtils.isEmpty(txt)) {
                et_desc.setText(txt);
            }
        }
    }

    /**
     * Validation stops at the first empty field with a toast for that field, checking title, then
     * amount, then description.
     */
    private void save() {

        String title = et_name.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showToastShort("请输入标题");
            return;
        }

        String balance = et_balance.getText().toString();
        if (TextUtils.isEmpty(balance)) {
            showToastShort("请输入金额");
            return;
        }

        String intr = et_desc.getText().toString();
        if (TextUtils.isEmpty(intr)) {
            showToastShort("请输入玩法介绍");
            return;
        }

        // The progress indicator is dismissed on every callback path below: success, server error
        // code, parse failure and network exception.
        showBbProgress();


        final HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("room_wan_edit");
        params.add("title", title);
        params.add("introduce", intr);
        params.add("money", balance);
        // id goes out only when the Intent provided one. For example, an add launch with no gameid
        // sends only title, introduce, money and token.
        if (!TextUtils.isEmpty(id)) {
            params.add("id", id);
        }
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    ResponseResult responseResult = gson.fromJson(string, type);
                    // Malformed JSON or a null api_code throws inside the try and ends in the
                    // save-failed toast instead of a crash.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("保存成功");
                        // The screen finishes only on success. With any other code the form stays
                        // open with the user's input.
                        finish();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("保存失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Builds the confirm dialog once and reuses it on later taps. delete() runs only from its
     * confirm callback.
     */
    private void showDeltedConfirm() {
        if (mDeleteConfirm == null) {
            mDeleteConfirm = new ConfirmDialog(this);
            mDeleteConfirm.setTitle("温馨提示");
            mDeleteConfirm.setTip("您确定要删除这项玩法吗？");
            mDeleteConfirm.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    super.onConfirm();
                    delete();
                }
            });
        }
        mDeleteConfirm.show();
    }

    /**
     * Same request and result handling as save, but with action room_wan_del. The id is again
     * included only when present.
     */
    private void delete() {
        showBbProgress();


        final HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("room_wan_del");
        if (!TextUtils.isEmpty(id)) {
            params.add("id", id);
        }
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    ResponseResult responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("删除成功");
                        finish();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("删除失败");
                }
                dismissBbProgress();
            }
        });
    }

}
