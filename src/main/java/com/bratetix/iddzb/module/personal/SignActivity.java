/*
 * Builds the calendar once from the device clock in initCalendar, then lays the server's state
 * over it through showSigned, which is the only code that marks days and sets the sign button.
 * querySignList and sign both feed one SignInListResponse to showResponse, which updates the run
 * text, the rules link and the marks together. sign blocks repeat taps with isSigning and, after a
 * success, refreshes the stored user through getUserInfo, which posts the UserInfo on EventBus.
 */
package com.bratetix.iddzb.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.personal.SignInListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.activity.WebViewActivity;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Daily sign-in: the current month as a calendar with the days signed marked, the run of
 * consecutive days, and the sign button, which is closed once today is signed. The sign times
 * (seconds) and the run come from v2/usersign/list; signing posts v2/usersign, whose answer's
 * message is shown. signPage, when the server gives one, is the page of the sign-in rules.
 */
public class SignActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_month)
    private TextView tv_month;
    @Inject(R.id.tv_continue)
    private TextView tv_continue;
    @Inject(R.id.rv_days)
    private MyRecyclerView rv_days;
    @Inject(R.id.tv_sign)
    private TextView tv_sign;
    @Inject(R.id.tv_rule)
    private TextView tv_rule;

    private ArrayList<Day> mDays;
    private DayAdapter mDayAdapter;
    /**
     * Set from each response; while it is empty the rules link is hidden and taps on it do
     * nothing.
     */
    private String mSignPage;
    /**
     * True while a sign request is on its way, so a second tap sends nothing.
     */
    private boolean isSigning = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected void initViews() {
        // The month title comes from the device clock, the same source initCalendar uses, so the
        // title and the grid always show the same month.
        tv_month.setText(DateUtil.formatDate(DateUtil.getCurrentMS(), "yyyy年MM月"));
        tv_continue.setText("已连续签到0天");
        tv_rule.setVisibility(View.GONE);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_sign.setOnClickListener(this);
        tv_rule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sign:
                sign();
                break;
            case R.id.tv_rule:
                if (!TextUtils.isEmpty(mSignPage)) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", mSignPage);
                    intent.putExtra("title", "签到规则");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initCalendar();
        // Clears all marks and leaves the button open with 签到 until the list answers.
        showSigned(null);
        showBbProgress();
        querySignList();
    }

    /**
     * The month's days in rows of seven, Sunday first, after as many empty cells as the weekday
     * of the 1st asks for.
     */
    private void initCalendar() {
        mDays = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtil.getCurrentMS());
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // The real length of this month, for example 29 in a leap-year February.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Moved to the 1st only after today and the length have been read from the current date.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so blank is between 0 and 6; a 1st
        // falling on a Wednesday (4) gives 3 empty cells.
        int blank = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < blank; i++) {
            mDays.add(new Day(0, false));
        }
        for (int d = 1; d <= max; d++) {
            mDays.add(new Day(d, d == today));
        }
        mDayAdapter = new DayAdapter(this, mDays);
        // Seven columns match the seven weekdays, starting with Sunday.
        rv_days.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 7));
        rv_days.setAdapter(mDayAdapter);
    }

    /**
     * Marks the days of this month whose sign time (seconds) falls on them, and opens or closes the
     * sign button by whether today is among them.
     */
    private void showSigned(ArrayList<Long> signTimes) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(DateUtil.getCurrentMS());
        // A set, so two sign times on the same day mark that day once.
        HashSet<Integer> signedDays = new HashSet<>();
        if (signTimes != null) {
            Calendar c = Calendar.getInstance();
            for (Long time : signTimes) {
                if (time == null) {
                    continue;
                }
                // Seconds are turned into milliseconds, for example 86400 becomes 86400000.
                c.setTimeInMillis(time * 1000L);
                // Year and month are both compared in the device's calendar, so a time from
                // another month is skipped even when its day number matches a cell.
                if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                    signedDays.add(c.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
        for (Day day : mDays) {
            // Empty cells (day 0) are never marked, and every real day is recomputed, so an
            // earlier mark is dropped if the new list lacks it.
            day.signed = day.day != 0 && signedDays.contains(day.day);
        }
        mDayAdapter.notifyDataSetChanged();

        boolean todaySigned = signedDays.contains(now.get(Calendar.DAY_OF_MONTH));
        // Disabling the button keeps a day from being signed twice from this screen once the
        // server lists it.
        tv_sign.setEnabled(!todaySigned);
        tv_sign.setText(todaySigned ? "今日已签到" : "签到");
    }

    private void showResponse(SignInListResponse response) {
        tv_continue.setText("已连续签到" + response.getContinue_days() + "天");
        mSignPage = response.getSignPage();
        tv_rule.setVisibility(TextUtils.isEmpty(mSignPage) ? View.GONE : View.VISIBLE);
        // A null list clears every mark and opens the button again.
        showSigned(response.getUsersign_time());
    }

    private void querySignList() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/usersign/list?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                // The spinner is dismissed before parsing, so it closes on every answer, including
                // failed ones.
                dismissBbProgress();
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SignInListResponse>() {
                    }.getType();
                    SignInListResponse response = gson.fromJson(string, type);
                    if (response.getApi_code().equals("200")) {
                        showResponse(response);
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("获取签到信息失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }
        });
    }

    private void sign() {
        if (isSigning) {
            return;
        }
        // The flag is set before the request goes out and is cleared in both callbacks, so the
        // button works again after either outcome.
        isSigning = true;
        showBbProgress();
        // An empty parameter set: the request sends no fields of its own.
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/usersign?", new HttpUtils.RequestParam(), new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                isSigning = false;
                dismissBbProgress();
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SignInListResponse>() {
                    }.getType();
                    SignInListResponse response = gson.fromJson(string, type);
                    if (response.getApi_code().equals("200")) {
                        // The server's message is shown when it has one, otherwise a default text.
                        showToastShort(TextUtils.isEmpty(response.getMessage()) ? "签到成功" : response.getMessage());
                        // The answer carries the month's sign times with today's added; without
                        // them the list is asked for again.
                        if (response.getUsersign_time() != null) {
                            showResponse(response);
                        } else {
                            querySignList();
                        }
                        // A sign-in may give a reward, so the stored user is refreshed.
                        getUserInfo();
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("签到失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                isSigning = false;
                dismissBbProgress();
                showToastShort("网络异常");
            }
        });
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
                    // The && short-circuits, so nothing is saved or posted unless the code is 200.
                    if (responseResult.getApi_code().equals("200") && saveUserInfo(responseResult)) {
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {
            }
        });
    }

    /**
     * One calendar cell; day 0 is an empty cell before the 1st.
     */
    private static class Day {
        private final int day;
        private final boolean today;
        /**
         * The only mutable field; showSigned rewrites it on each update while day and today stay
         * fixed.
         */
        private boolean signed;

        Day(int day, boolean today) {
            this.day = day;
            this.today = today;
        }
    }

    private class DayAdapter extends BaseAdapter<DayHolder, Day> {

        public DayAdapter(Context context, ArrayList<Day> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sign_day, parent, false);
        }

        @Override
        protected DayHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DayHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(DayHolder holder, int position) {
            Day day = getItem(position);
            // Empty cells show no number and no mark and return before the colour is set.
            if (day.day == 0) {
                holder.tv_day.setText("");
                holder.iv_signed.setVisibility(View.INVISIBLE);
                return;
            }
            holder.tv_day.setText(String.valueOf(day.day));
            // INVISIBLE keeps the mark's space, so signed and unsigned cells stay the same size.
            holder.iv_signed.setVisibility(day.signed ? View.VISIBLE : View.INVISIBLE);
            // Today's number is set apart by the accent colour.
            holder.tv_day.setTextColor(getResources().getColor(day.today ? R.color.accent : R.color.text_main));
        }
    }

    private class DayHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_day)
        public TextView tv_day;
        @LibRecInject(R.id.iv_signed)
        public ImageView iv_signed;

        public DayHolder(View itemView) {
            super(itemView);
        }
    }
}
