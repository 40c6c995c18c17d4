/*
 * Collects a six-digit code on an on-screen keypad and acts on it according to the mode intent
 * extra. In request mode it asks the server which room the code opens and starts WatchLiveActivity
 * for it. In verify mode it compares the code with the password passed in the intent and returns
 * RESULT_OK to the caller. Digit taps append to inputPassword through addNumber, the back area
 * clears it, and refreshNumber redraws the six slots after each change. The confirm views call ok,
 * which checks the length and branches on mode; in verify mode, onDestroy sets RESULT_CANCELED
 * unless a match was confirmed.
 */
package com.bratetix.iddzb.module.room;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.util.HttpUtils;

import lib.okhttp.simple.HttpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordEntryActivity extends BaseActivity {

    public static final int MODE_REQUEST = 0;
    public static final int MODE_VERIFY = 1;

    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.tv_0)
    private TextView tv_0;
    @Inject(R.id.tv_1)
    private TextView tv_1;
    @Inject(R.id.tv_2)
    private TextView tv_2;
    @Inject(R.id.tv_3)
    private TextView tv_3;
    @Inject(R.id.tv_4)
    private TextView tv_4;
    @Inject(R.id.tv_5)
    private TextView tv_5;
    @Inject(R.id.tv_6)
    private TextView tv_6;
    @Inject(R.id.tv_7)
    private TextView tv_7;
    @Inject(R.id.tv_8)
    private TextView tv_8;
    @Inject(R.id.tv_9)
    private TextView tv_9;
    @Inject(R.id.tv_p_1)
    private TextView tv_p_1;
    @Inject(R.id.tv_p_2)
    private TextView tv_p_2;
    @Inject(R.id.tv_p_3)
    private TextView tv_p_3;
    @Inject(R.id.tv_p_4)
    private TextView tv_p_4;
    @Inject(R.id.tv_p_5)
    private TextView tv_p_5;
    @Inject(R.id.tv_p_6)
    private TextView tv_p_6;
    @Inject(R.id.tv_ok)
    private TextView tv_ok;
    @Inject(R.id.iv_ok)
    private ImageView iv_ok;
    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    private String inputPassword;
    /**
     * Starts as MODE_VERIFY, but onGetIntent overwrites it and uses MODE_REQUEST when the extra is
     * missing.
     */
    private int mode = MODE_VERIFY;
    private String okPassward;
    /**
     * The code length: addNumber caps input at this value and ok requires it, so only exactly six
     * digits reach request or verify.
     */
    private int passwordlen = 6;
    /**
     * Set only after a successful verify, so onDestroy can tell a confirmed exit from any other
     * exit.
     */
    private boolean verifyed = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_passwordentry);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_0.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_6.setOnClickListener(this);
        tv_7.setOnClickListener(this);
        tv_8.setOnClickListener(this);
        tv_9.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        iv_ok.setOnClickListener(this);
        backRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Both confirm views share the same handler.
            case R.id.tv_ok:
            case R.id.iv_ok:
                ok();
                break;
            case R.id.tv_0:
                addNumber("0");
                break;
            case R.id.tv_1:
                addNumber("1");
                break;
            case R.id.tv_2:
                addNumber("2");
                break;
            case R.id.tv_3:
                addNumber("3");
                break;
            case R.id.tv_4:
                addNumber("4");
                break;
            case R.id.tv_5:
                addNumber("5");
                break;
            case R.id.tv_6:
                addNumber("6");
                break;
            case R.id.tv_7:
                addNumber("7");
                break;
            case R.id.tv_8:
                addNumber("8");
                break;
            case R.id.tv_9:
                addNumber("9");
                break;
            // The back area clears all digits rather than removing only the last one.
            case R.id.backRL:
                deleteNumber();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mode = intent.getIntExtra("mode", MODE_REQUEST);
        okPassward = intent.getStringExtra("password");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    private void addNumber(String number) {
        // inputPassword starts as null and becomes empty on the first digit tap.
        if (inputPassword == null) {
            inputPassword = "";
        }
        int len = inputPassword.length();
        // Taps past the sixth digit are ignored; for example, a seventh tap leaves "123456"
        // unchanged.
        if (len < passwordlen) {
            inputPassword += number;
            refreshNumber();
        }
    }

    private void deleteNumber() {
        inputPassword = "";
        refreshNumber();
    }

    private void refreshNumber() {
        if (inputPassword == null) {
            inputPassword = "";
        }
        int len = inputPassword.length();
        //reset
        for (int i = len; i < passwordlen; i++) {
            if (i == 0) {
                tv_p_1.setText("");
            } else if (i == 1) {
                tv_p_2.setText("");
            } else if (i == 2) {
                tv_p_3.setText("");
            } else if (i == 3) {
                tv_p_4.setText("");
            } else if (i == 4) {
                tv_p_5.setText("");
            } else if (i == 5) {
                tv_p_6.setText("");
            }
        }

        for (int i = 0; i < len; i++) {
            if (i == 0) {
                tv_p_1.setText(String.valueOf(inputPassword.charAt(i)));
            } else if (i == 1) {
                tv_p_2.setText(String.valueOf(inputPassword.charAt(i)));
            } else if (i == 2) {
                tv_p_3.setText(String.valueOf(inputPassword.charAt(i)));
            } else if (i == 3) {
                tv_p_4.setText(String.valueOf(inputPassword.charAt(i)));
            } else if (i == 4) {
                tv_p_5.setText(String.valueOf(inputPassword.charAt(i)));
            } else if (i == 5) {
                tv_p_6.setText(String.valueOf(inputPassword.charAt(i)));
            }
        }
    }

    private void ok() {
        // Null input (no digit yet) and short input both get the same enter-password toast.
        if (inputPassword == null) {
            showToastShort("请输入密码");
            return;
        }
        int len = inputPassword.length();
        if (len < passwordlen) {
            showToastShort("请输入密码");
            return;
        }
        // A mode value other than the two constants does nothing on confirm.
        if (mode == MODE_REQUEST) {
            request();
        } else if (mode == MODE_VERIFY) {
            boolean verifyok = verify();
            if (verifyok) {
                verifyed = true;
                setResult(RESULT_OK);
                finish();
            } else {
                showToastShort("密码错误");
            }
        }
    }

    private void request() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_roomnumber");
        params.add("pwd", inputPassword);
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    JSONObject js = new JSONObject(string);
                    String roomnumber = js.optString("roomnumber");
                    // An empty or "0" room number, a missing key, or a reply that is not a JSON
                    // object all mean no room matches the code.
                    if (TextUtils.isEmpty(roomnumber) || "0".equals(roomnumber)) {
                        showToastShort("房间不存在");
                    } else {
                        Intent intent = new Intent(PasswordEntryActivity.this, WatchLiveActivity.class);
                        intent.putExtra("roomnumber", roomnumber);
                        // Passes true under the key "boolean"; this screen closes once the live
                        // screen has been started.
                        intent.putExtra("boolean", true);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    showToastShort("房间不存在");
                }

            }
        });
    }

    private boolean verify() {
        // A missing expected password never matches, so verify mode without a password extra
        // always fails.
        return okPassward != null && okPassward.equals(inputPassword);
    }

    @Override
    protected void onDestroy() {
        // Any exit from verify mode without a match, such as the close button or the back key,
        // marks the result as canceled.
        if (mode == MODE_VERIFY) {
            if (!verifyed) {
                setResult(RESULT_CANCELED);
            }
        }
        super.onDestroy();
    }
}
