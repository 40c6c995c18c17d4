/*
 * Lets the user either type a keyword for an inline user search or build a set of filters and open
 * a separate results screen. Click handlers, the age dialog and two picker activities all write
 * into one SearchParams object. The submit button hands that object to SearchResultActivity, while
 * the keyboard search action passes the typed text to a UserListFragment hosted in this screen.
 * Age and star filters depend on a membership flag computed once in afterOnCreate; without it, the
 * user is offered a dialog that leads to a shop screen instead.
 */
package com.bratetix.iddzb.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.SearchParams;
import com.bratetix.iddzb.module.found.shop.DaoJuShopActivity;
import com.bratetix.iddzb.module.live.city.CitySelectedActivity;
import com.bratetix.iddzb.widget.dialog.AgeSelectDialog;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;

import lib.util.DateUtil;

public class SearchActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_search)
    private EditText et_search;

    @Inject(R.id.tv_city)
    private TextView tv_city;
    @Inject(R.id.tv_gender_all)
    private TextView tv_gender_all;
    @Inject(R.id.tv_gender_boy)
    private TextView tv_gender_boy;
    @Inject(R.id.tv_gender_girl)
    private TextView tv_gender_girl;
    @Inject(R.id.tv_time_now)
    private TextView tv_time_now;
    @Inject(R.id.tv_time_15m)
    private TextView tv_time_15m;
    @Inject(R.id.tv_time_1h)
    private TextView tv_time_1h;
    @Inject(R.id.tv_time_1d)
    private TextView tv_time_1d;
    @Inject(R.id.tv_time_3d)
    private TextView tv_time_3d;
    @Inject(R.id.tv_age)
    private TextView tv_age;
    @Inject(R.id.tv_star)
    private TextView tv_star;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    /**
     * Set only in afterOnCreate, so a membership that starts or ends while this screen stays open
     * is not reflected until the activity is created again.
     */
    private boolean isVip;//是否会员
    private ConfirmDialog mVipConfirmDialog;
    /**
     * Created on the first keyboard search and reused afterwards; it is null until then.
     */
    private UserListFragment mUserListFragment;
    private FragmentManager mFragmentManager;

    /**
     * Single filter object shared by every click handler, the age dialog and onActivityResult. It
     * is sent whole to SearchResultActivity, and the typed keyword is never put into it.
     */
    private SearchParams params = new SearchParams();
    private AgeSelectDialog mAgeSelectDialog;
    /**
     * Request codes that tell the city and star picker results apart in onActivityResult.
     */
    private static final int REQUEST_CITY = 0;
    private String cityId;
    private String cityName;

    private static final int REQUEST_STAR = 1;
    private String starId;
    private String starName;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_gender_all.setOnClickListener(this);
        tv_gender_boy.setOnClickListener(this);
        tv_gender_girl.setOnClickListener(this);
        tv_time_now.setOnClickListener(this);
        tv_time_15m.setOnClickListener(this);
        tv_time_1h.setOnClickListener(this);
        tv_time_1d.setOnClickListener(this);
        tv_time_3d.setOnClickListener(this);
        tv_age.setOnClickListener(this);
        tv_star.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs after the search is shown.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearchResult();
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field hides the inline list; typing new text does not search again,
                // since only the search action calls showSearchResult.
                if (TextUtils.isEmpty(et_search.getText().toString()))
                {
                    hideSearchResult();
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
            case R.id.tv_submit:
                toResultActivity();
                break;
            case R.id.tv_city:
                startActivityForResult(new Intent(this, CitySelectedActivity.class), REQUEST_CITY);
                break;
            // Each selection group keeps exactly one view selected and writes a code into params;
            // for gender the all, boy and girl views write "-1", "1" and "0".
            case R.id.tv_gender_all:
                tv_gender_all.setSelected(true);
                tv_gender_boy.setSelected(false);
                tv_gender_girl.setSelected(false);
                params.setGender("-1");
                break;
            case R.id.tv_gender_boy:
                tv_gender_all.setSelected(false);
                tv_gender_boy.setSelected(true);
                tv_gender_girl.setSelected(false);
                params.setGender("1");
                break;
            case R.id.tv_gender_girl:
                tv_gender_all.setSelected(false);
                tv_gender_boy.setSelected(false);
                tv_gender_girl.setSelected(true);
                params.setGender("0");
                break;
            // The five time views write "1" to "5" in the order now, 15m, 1h, 1d, 3d.
            case R.id.tv_time_now:
                tv_time_now.setSelected(true);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);
                params.setTime("1");
                break;
            case R.id.tv_time_15m:
                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(true);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);
                params.setTime("2");
                break;
            case R.id.tv_time_1h:
                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(true);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);
                params.setTime("3");
                break;
            case R.id.tv_time_1d:
                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(true);
                tv_time_3d.setSelected(false);
                params.setTime("4");
                break;
            case R.id.tv_time_3d:
                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(true);
                params.setTime("5");
                break;
            // Age and star filters open their pickers only when isVip is true; otherwise the
            // membership dialog is shown and nothing is written to params.
            case R.id.tv_age:
                if (isVip) {
                    showAgeSelectDialog();
                } else {
                    skipToVipBuy();
                }
                break;
            case R.id.tv_star:
                if (isVip) {
                    toStarMatchActivity();
                } else {
                    skipToVipBuy();
                }
                break;
        }
    }

    private void toStarMatchActivity() {
        Intent intent = new Intent(this, StarMatchActivity.class);
        // Passes the current star id back to the picker; it is null until a star result has
        // arrived.
        intent.putExtra("starid", starId);
        startActivityForResult(intent, REQUEST_STAR);
    }

    private void toResultActivity() {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("searchkey", params);
        startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must run before any keyboard search, since showSearchResult and hideSearchResult both
        // use mFragmentManager.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        // Defaults match the codes the all-gender and now-time views write, so the shown selection
        // and params agree before any click.
        tv_gender_all.setSelected(true);
        tv_time_now.setSelected(true);
        params.setGender("-1");
        params.setTime("1");

        // The stored value is scaled by 1000 and compared with the current time. For example, 100
        // gives 100000; at a current time of 90000, off is 10000, so isVip is true. A stored value
        // of zero or less skips the time check and gives false.
        long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (viptime > 0) {
            long current = DateUtil.getCurrentMS();
            long off = viptime - current;
            if (off > 0) {
                isVip = true;
            } else {
                isVip = false;
            }
        } else {
            isVip = false;
        }
    }

    private void showSearchResult() {
        if (mUserListFragment == null) {
            // The inline list is built with 2, while SearchResultActivity builds its list with 1.
            mUserListFragment = new UserListFragment(2);
        }
        mUserListFragment.setSearchKey(et_search.getText().toString());
        mFragmentManager.showFragment(mUserListFragment);
    }

    private void hideSearchResult(){
        mFragmentManager.hideFragment(mUserListFragment);
    }

    private void showAgeSelectDialog() {
        // The dialog and its listener are built once; each pick stores the id in params and shows
        // the label on tv_age.
        if (mAgeSelectDialog == null) {
            mAgeSelectDialog = new AgeSelectDialog(this);
            mAgeSelectDialog.setListener(new AgeSelectDialog.Listener() {
                @Override
                public void onSelected(String id, String age) {
                    params.setAge(id);
                    tv_age.setText(age);
                }
            });
        }
        mAgeSelectDialog.show();
    }

    private void skipToVipBuy() {
        // The dialog is built once and reused. Confirming opens the shop with position 2 and
        // finishes this screen, so the filter choices made here are dropped.
        if (mVipConfirmDialog == null) {
            mVipConfirmDialog = new ConfirmDialog(this);
            mVipConfirmDialog.setTitle("温馨提示");
            mVipConfirmDialog.setTip("会员高级筛选为会员专享\n是否立即加入会员？");
            mVipConfirmDialog.setConfirm("成为会员");
            mVipConfirmDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(SearchActivity.this, DaoJuShopActivity.class);
                    intent.putExtra("position", 2);
                    startActivity(intent);
                    finish();
                }
            });
        }
        mVipConfirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick copies the returned id into both the field and params and shows the
        // returned name.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CITY:
                    cityId = data.getStringExtra("cityid");
                    tv_city.setText(data.getStringExtra("cityname"));
                    params.setCity(cityId);
                    break;
                case REQUEST_STAR:
                    starId = data.getStringExtra("starid");
                    tv_star.setText(data.getStringExtra("starname"));
                    params.setStar(starId);
                    break;
            }
        } else {
            // Any other result clears that filter, so backing out of a picker removes the earlier
            // choice instead of keeping it.
            switch (requestCode) {
                case REQUEST_CITY:
                    cityId = "";
                    tv_city.setText("");
                    params.setCity(cityId);
                    break;
                case REQUEST_STAR:
                    starId = "";
                    tv_star.setText("");
                    params.setStar(starId);
                    break;
            }
        }
    }
}
