/*
 * Reads the user id from the extra and finishes at once if it is empty; otherwise it fetches the
 * user's details under the progress dialog. A "200" answer is kept in mUserInfo and drawn by
 * showUserInfo. The follow button uses mUserInfo's is_follow to decide between following and
 * unfollowing. isFollowing lets only one such request run at a time. On success the page, mFanNum
 * and the signed-in user's follow count change, and UserInfo and FollowEvent are posted on
 * EventBus for other screens.
 */
package com.bratetix.iddzb.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.FollowEvent;
import com.bratetix.iddzb.module.message.ChatActivity;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.util.NumberFixUtil;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * A user's page, for the user id in the "userinfo" extra: avatar, name, gender, level, VIP,
 * number, city, signature, fans and follows, what the user has sent and received, from
 * v2/users/detail. Another user can be followed or unfollowed and messaged (ChatActivity).
 */
public class UserInfoDetailActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;
    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.tv_place)
    private TextView tv_place;
    @Inject(R.id.tv_sign)
    private TextView tv_sign;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;
    @Inject(R.id.tv_cost)
    private TextView tv_cost;
    @Inject(R.id.tv_costname)
    private TextView tv_costname;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.optionLL)
    private LinearLayout optionLL;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;
    @Inject(R.id.tv_private)
    private TextView tv_private;

    private String mUserId;
    private UserDetailResponse mUserInfo;
    private boolean isFollowing = false;
    /**
     * The user's fan count as shown; it follows the viewer's own follow and unfollow.
     */
    private long mFanNum;

    @Override
    protected void onGetIntent(Intent intent) {
        // A null or empty id ends the activity in afterOnCreate before any request.
        mUserId = intent.getStringExtra("userinfo");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_userinfodetail);
    }

    @Override
    protected void initViews() {
        // The labels use the balance and point unit names from the stored config.
        tv_costname.setText("送出" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
        // One's own page has nothing to follow or message.
        boolean isSelf = App.getApp().getUserInfo().getUserid().equals(mUserId);
        // Hiding the buttons for one's own page is backed up by the self checks in followClick and
        // toChat.
        optionLL.setVisibility(isSelf ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_private.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_follow:
                followClick();
                break;
            case R.id.tv_private:
                toChat();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(mUserId)) {
            finish();
            return;
        }
        showBbProgress();
        getUserInfo();
    }

    private void getUserInfo() {
        // The id goes into the path; no extra parameters are sent.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + mUserId + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    UserDetailResponse response = new Gson().fromJson(string, UserDetailResponse.class);
                    // Any other code shows the server's message; the dialog is dismissed below in
                    // every case.
                    if (response.getApi_code().equals("200")) {
                        mUserInfo = response;
                        showUserInfo();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询用户信息失败");
                }
                dismissBbProgress();
            }
        });
    }

    private void showUserInfo() {
        // An answer that arrives after the activity is destroyed is ignored.
        if (isDestroy || mUserInfo == null) {
            return;
        }
        // The same reading of the answer as for the signed-in user, into a separate UserInfo.
        UserInfo userInfo = userInfoTrans(new UserInfo(), mUserInfo);
        tv_title.setText(userInfo.getNickName());
        tv_name.setText(userInfo.getNickName());
        ImageUtil.showUrl(this, iv_avatar, 200, 200, NetConfig.getAvatar(userInfo));
        iv_gender.setImageResource(userInfo.isMan() ? R.drawable.gender_boy : R.drawable.gender_girl);
        // The label before the number depends on whether the number is a lianghao.
        tv_numbertype.setText(userInfo.isLianghao() ? "靓号:" : "豆豆号:");
        tv_haoma.setText(userInfo.getUserNumber());
        LevelTable table = App.getApp().getLevel(userInfo.getRankid());
        if (table == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            levelRL.setVisibility(View.VISIBLE);
            ImageUtil.showUrl(this, iv_level, NetConfig.getImageUrl(table.getImg()));
            tv_level.setText(table.getLevel());
        }
        // vip_util is an expiry in seconds.
        long vipMs = userInfo.getVip_util() * 1000L;
        // vip_util 0, or an expiry already past, hides the badge and collapses its space.
        iv_isvip.setVisibility(vipMs > 0 && vipMs > DateUtil.getCurrentMS() ? View.VISIBLE : View.GONE);
        // An empty city or signature shows a fixed placeholder text instead.
        tv_place.setText(TextUtils.isEmpty(userInfo.getCity()) ? "火星" : userInfo.getCity());
        tv_sign.setText(TextUtils.isEmpty(userInfo.getSummary()) ? "这个人很懒，什么都没有留下" : userInfo.getSummary());
        // Seeded from the answer and then changed only by local follow and unfollow steps, without
        // refetching.
        mFanNum = mUserInfo.getFans_num();
        tv_fannum.setText(String.valueOf(mFanNum));
        tv_favnum.setText(String.valueOf(mUserInfo.getFollow_num()));
        tv_cost.setText(NumberFixUtil.fixWan(userInfo.getTotalcost()));
        tv_point.setText(NumberFixUtil.fixWan(userInfo.getTotalpoint()));
        showFollow();
    }

    private void showFollow() {
        // Only "1" counts as followed; null or any other value offers to follow.
        boolean followed = "1".equals(mUserInfo.getIs_follow());
        tv_follow.setText(followed ? "已关注" : "关注");
        tv_follow.setSelected(followed);
    }

    /**
     * Follows, or unfollows a followed user. On "200" the page, the user's fan count, the own
     * follow count and the other lists (FollowEvent) all change.
     */
    private void followClick() {
        // Ignored until details have loaded, or while a request is in flight, so a double tap
        // can't send two requests and change the counts twice.
        if (mUserInfo == null || isFollowing) {
            return;
        }
        if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
            showToastShort("您不能关注自己");
            return;
        }
        isFollowing = true;
        // The direction is fixed from the current state before sending and kept final for the
        // callback: not followed means follow, followed means unfollow.
        final boolean follow = !"1".equals(mUserInfo.getIs_follow());
        String api = follow ? "v2/follow/" : "v2/unfollow/";
        HttpUtils.getInstance().get(NetConfig.HOST + api + mUserId + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // The guard is released on every outcome so the button works again.
                isFollowing = false;
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                isFollowing = false;
                try {
                    ResponseResult response = new Gson().fromJson(string, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        showToastShort(follow ? "关注成功" : "取消关注成功");
                        mUserInfo.setIs_follow(follow ? "1" : "0");
                        // Clamped at zero: unfollowing at 0 stays 0, following at 12 gives 13.
                        mFanNum = Math.max(0, mFanNum + (follow ? 1 : -1));
                        // Only the views are skipped after destruction; the signed-in user's count
                        // and the events below still change and go out.
                        if (!isDestroy) {
                            tv_fannum.setText(String.valueOf(mFanNum));
                            showFollow();
                        }
                        UserInfo info = App.getApp().getUserInfo();
                        // The signed-in user's follow count changes locally. Posting the UserInfo
                        // reaches subscribers such as SettingActivity.onUserInfoChanged, and the
                        // FollowEvent makes a follow-type FanFavListFragment reload.
                        info.setFavnum(info.getFavnum() + (follow ? 1 : -1));
                        EventBus.getDefault().post(info);
                        EventBus.getDefault().post(new FollowEvent(mUserId, follow));
                    } else {
                        // A code other than "200", or a parse failure, leaves is_follow and every
                        // count unchanged.
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    private void toChat() {
        if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
            showToastShort("您不能给自己发私信");
            return;
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userinfo", mUserId);
        // If the details never loaded, the chat title is empty.
        intent.putExtra("title", mUserInfo == null ? "" : mUserInfo.getNickname());
        startActivity(intent);
    }
}
