/*
 * Shows a popup profile card for one user and offers actions on that user, such as follow, gift,
 * private chat, contact, report or manage. The caller passes a room number, user id, anchor flag
 * and mode through setUserId. The mode decides which action buttons appear (changeWitch), and
 * getUserInfo fetches the user's detail over HTTP. A successful response is stored in mUserInfo
 * and signalled to MyHandler, which runs showUserInfo to fill the views unless the dialog is
 * stopped. Follow and unfollow requests refresh the card the same way, while the other actions
 * post EventBus events for other screens and usually dismiss the card. isBan is shared state: it
 * is set from the response and flipped by SwitchChatEvent.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.ContactEvent;
import com.bratetix.iddzb.entity.event.FocusRoomerEvent;
import com.bratetix.iddzb.entity.event.GuanLiDialogEvent;
import com.bratetix.iddzb.entity.event.RoomChatEvent;
import com.bratetix.iddzb.entity.event.SendGiftEvent;
import com.bratetix.iddzb.entity.event.SwitchChatEvent;
import com.bratetix.iddzb.module.room.AddZhuboTagActivity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.util.NumberFixUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoDialog extends BaseDialog {


    /**
     * Mode values for mWitch. changeWitch and showUserInfo switch on them, and guanliclick
     * compares against the literal 2, which equals GUANZONG_ZHUBO.
     */
    public static final int SELF = 0;
    public static final int ZHUBO_GUANZONG = 1;
    public static final int GUANZONG_ZHUBO = 2;
    public static final int ADMIN_GUANZONG = 3;
    @Inject(R.id.iv_addtag)
    private ImageView iv_addtag;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;
    @Inject(R.id.tv_place)
    private TextView tv_place;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.tv_guanli)
    private TextView tv_guanli;
    @Inject(R.id.tv_contact)
    private TextView tv_contact;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;
    @Inject(R.id.tv_shell)
    private TextView tv_cost;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_private)
    private TextView tv_private;
    @Inject(R.id.optionLL)
    private LinearLayout optionLL;
    @Inject(R.id.contactv)
    private View contactv;
    @Inject(R.id.tagsLL)
    private LinearLayout tagsLL;
    @Inject(R.id.tv_tag1)
    private TextView tv_tag1;
    @Inject(R.id.tv_tag2)
    private TextView tv_tag2;
    @Inject(R.id.tv_tag3)
    private TextView tv_tag3;
    /**
     * Target user's id, used in every request URL and every posted event.
     */
    private String mUserId;
    /**
     * Last successful detail response. It stays null until the first fetch succeeds, and the
     * actions that need it do nothing while it is null.
     */
    private UserDetailResponse mUserInfo;
    private int mWitch;
    /**
     * True between onStop and onStart. A response that arrives meanwhile is stored but not drawn.
     */
    private boolean isStop = false;
    /**
     * Set from black_level in getUserInfo, flipped by onSwitchClick, and passed on in
     * GuanLiDialogEvent.
     */
    private boolean isBan;//当前用户是否被禁言
    /**
     * Every redraw request goes through this handler, so view updates run on the looper of the
     * thread that built the dialog.
     */
    private Handler mHandler = new MyHandler(this);
    private boolean isAnchor;
    /**
     * Optional. It is sent as a query parameter when non-empty and handed to the tag screen.
     */
    private String mRoomNumber;

    public UserInfoDialog(Context context) {
        super(context);
    }

    public UserInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UserInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_userinfo);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
        // Touches outside the card do not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        // This dialog is the one listener for all these views, and onClick dispatches on the view
        // id.
        iv_close.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_private.setOnClickListener(this);
        tv_guanli.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        iv_addtag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                toUserDetailActivity();
                break;
            case R.id.tv_follow:
                followclick();
                break;
            case R.id.tv_gift:
                // Sending a gift is handled by whoever receives SendGiftEvent; the card only
                // forwards the user id and closes.
                EventBus.getDefault().post(new SendGiftEvent(mUserId));
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_guanli:
                guanliclick();
                break;
            case R.id.iv_addtag:
                toSelectTag();
                break;
            case R.id.tv_private:
                // Compares against the logged-in user's id to stop chatting with oneself. Without
                // a loaded nickname the tap does nothing and the card stays open.
                if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
                    showToastShort("您不能给自己发私信");
                    return;
                }
                if (mUserInfo != null) {
                    EventBus.getDefault().post(new RoomChatEvent(mUserId, mUserInfo.getNickname()));
                    dismiss();
                }
                break;
            case R.id.tv_contact:
                contactclick();
                break;
            default:
                break;
        }
    }


    /**
     * The extra "userinfo" carries only the id string, not a user object. The card stays open
     * behind the new screen.
     */
    private void toUserDetailActivity() {
        Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
        intent.putExtra("userinfo", mUserId);
        getActivity().startActivity(intent);
    }

    /**
     * Opens the tag screen for the current room. The button is only visible for GUANZONG_ZHUBO
     * with an anchor target.
     */
    private void toSelectTag() {
        Intent intent = new Intent(getActivity(), AddZhuboTagActivity.class);
        intent.putExtra("roomnumber", mRoomNumber);
        getActivity().startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables redraws that onStop suspended.
        isStop = false;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
        changeWitch();
        getUserInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    /**
     * Before the views are bound, this only stores the values, and afterOnCreate uses them later.
     * Once bound, it reapplies the mode and refetches at once, so one dialog instance can be
     * pointed at another user.
     */
    public void setUserId(String roomnumber, String userid, boolean isanchor, int witch) {
        mUserId = userid;
        isAnchor = isanchor;
        mWitch = witch;
        mRoomNumber = roomnumber;
        if (iv_close != null) {
            changeWitch();
            getUserInfo();
        }
    }

    /**
     * First hides the tag row and the add-tag button, which showUserInfo may reveal again. SELF
     * uses INVISIBLE for the manage button, so its space is kept. Only ZHUBO_GUANZONG shows the
     * contact button. An unknown mode leaves these views as they were.
     */
    private void changeWitch() {
        tagsLL.setVisibility(View.GONE);
        iv_addtag.setVisibility(View.GONE);

        switch (mWitch) {
            case SELF:
                tv_guanli.setVisibility(View.INVISIBLE);
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
            case GUANZONG_ZHUBO:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("举报");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
            case ZHUBO_GUANZONG:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("管理");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.VISIBLE);
                tv_contact.setVisibility(View.VISIBLE);
                break;
            case ADMIN_GUANZONG:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("管理");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A result counts only when api_code is "200". A parse failure or a null api_code falls into
     * the catch and shows a failure toast. On network errors only a toast is shown, and mUserInfo
     * keeps its previous value.
     */
    public void getUserInfo() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();

        if (!TextUtils.isEmpty(mRoomNumber)) {
            params.add("roomnumber", mRoomNumber);
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + mUserId + "?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typetoken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typetoken.getType();
                    UserDetailResponse responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        mUserInfo = responseresult;
                        // Only the exact string "2" marks the user as muted; any other value, null
                        // included, gives false.
                        isBan = "2".equals(mUserInfo.getBlack_level());
                        // The views are not touched here. The handler redraws them later and skips
                        // the redraw while the dialog is stopped.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询用户信息失败");
                }
            }
        });

    }

    /**
     * Converts the response into a UserInfo so showUserInfo can use its getters.
     */
    private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
        UserInfo userInfo = new UserInfo();
        return userInfoTrans(userInfo, userInfoResponse);
    }

    /**
     * Does nothing before a response exists. The tag row becomes visible only for an anchor in
     * SELF or GUANZONG_ZHUBO mode; in other modes the labels are filled but stay hidden.
     */
    private void showUserInfo() {
        if (mUserInfo != null) {
            boolean hasyingxiang = false;
            ArrayList<UserDetailResponse.YingXiang> yingxiangs = mUserInfo.getYinxiang();
            if (yingxiangs != null && yingxiangs.size() != 0) {
                hasyingxiang = true;
            }
            if (mWitch == SELF && isAnchor) {
                tagsLL.setVisibility(hasyingxiang ? View.VISIBLE : View.GONE);
            } else if (mWitch == GUANZONG_ZHUBO && isAnchor) {
                tagsLL.setVisibility(hasyingxiang ? View.VISIBLE : View.GONE);
                iv_addtag.setVisibility(View.VISIBLE);
            }
            // At most three tags are shown, and extras are ignored. Example with size 2: tag1 and
            // tag2 are filled, and tag3 is hidden by both else branches. Colours are chosen again
            // at random on every redraw.
            if (hasyingxiang) {
                int[] color = find3Color();
                int size = yingxiangs.size();
                if (size >= 1) {
                    tv_tag1.setBackgroundResource(color[0]);
                    tv_tag1.setVisibility(View.VISIBLE);
                    tv_tag1.setText(yingxiangs.get(0).getName());
                }
                if (size >= 2) {
                    tv_tag2.setBackgroundResource(color[1]);
                    tv_tag2.setVisibility(View.VISIBLE);
                    tv_tag2.setText(yingxiangs.get(1).getName());
                } else {
                    tv_tag2.setVisibility(View.GONE);
                    tv_tag3.setVisibility(View.GONE);
                }
                if (size >= 3) {
                    tv_tag3.setBackgroundResource(color[2]);
                    tv_tag3.setVisibility(View.VISIBLE);
                    tv_tag3.setText(yingxiangs.get(2).getName());
                } else {
                    tv_tag3.setVisibility(View.GONE);
                }

            }
            final UserInfo userInfo = valueTrans(mUserInfo);

            tv_cost.setText(userInfo.getTotalcost());
            ImageUtil.showUrl(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));

            if (userInfo.isMan()) {
                iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // Picks the label that prefixes the user number.
            if (userInfo.isLianghao()) {
                tv_numbertype.setText("靓号:");
            } else {
                tv_numbertype.setText("豆豆号:");
            }
            tv_haoma.setText(userInfo.getUserNumber());
            tv_name.setText(userInfo.getNickName());

            // An unknown rank id yields no table, and the level block is hidden with INVISIBLE, so
            // its layout space is kept.
            LevelTable table = App.getApp().getLevel(userInfo.getRankid());
            if (table == null) {
                levelRL.setVisibility(View.INVISIBLE);
            } else {
                levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getActivity(), iv_level, NetConfig.getImageUrl(table.getImg()));
                tv_level.setText(table.getLevel());
            }
            // vip_util is treated as seconds. The 1000L factor makes the product a long, so a
            // seconds value such as 1700000000 becomes 1700000000000 ms without int overflow.
            long vip_util_ms = userInfo.getVip_util() * 1000L;
            // A zero or negative expiry means no VIP. Otherwise the badge shows only while the
            // expiry lies in the future.
            if (vip_util_ms > 0) {
                long ms = DateUtil.getCurrentMS();
                if (vip_util_ms - ms > 0) {
                    iv_isvip.setVisibility(View.VISIBLE);
                } else {
                    iv_isvip.setVisibility(View.GONE);
                }
            } else {
                iv_isvip.setVisibility(View.GONE);
            }

            tv_fannum.setText(String.valueOf(userInfo.getFannum()));
            tv_favnum.setText(String.valueOf(userInfo.getFavnum()));
            // An empty or null city shows a fixed placeholder place name.
            tv_place.setText(TextUtils.isEmpty(userInfo.getCity()) ? "火星" : userInfo.getCity());
            tv_point.setText(NumberFixUtil.fixWan(userInfo.getPoint()));

            // Only "1" counts as followed; anything else, null included, shows the follow label.
            if ("1".equals(mUserInfo.getIs_follow())) {
                tv_follow.setText("已关注");
            } else {
                tv_follow.setText("关注");
            }
        }
    }

    /**
     * Blocks following oneself and does nothing until the detail is loaded. The tap then takes one
     * of three paths, depending on the follow state and the anchor flag.
     */
    private void followclick() {
        if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
            showToastShort("您不能关注自己");
            return;
        }
        if (mUserInfo != null) {
            // Already followed: calls unfollow. On "200" it marks the user as not followed and
            // redraws through the handler. For an anchor it also posts FocusRoomerEvent 1.
            if ("1".equals(mUserInfo.getIs_follow())) {
                HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + mUserId + "?", null, new HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                            };
                            Type type = typetoken.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if (responseresult.getApi_code().equals("200")) {
                                showToastShort("取消关注成功");
                                mUserInfo.setIs_follow("0");
                                mHandler.sendEmptyMessage(0);
                                if (isAnchor) {
                                    FocusRoomerEvent event = new FocusRoomerEvent();
                                    event.setEvent(1);
                                    EventBus.getDefault().post(event);
                                }
                            } else {
                                showToastShort("操作失败");
                            }
                        } catch (Exception e) {
                            showToastShort("操作失败");
                        }
                    }
                });
            } else {

                // Not followed and the target is an anchor: no request is sent here. The event
                // with code 0 is posted, the user is marked followed straight away, and the card
                // is redrawn directly, bypassing the handler and isStop.
                if (isAnchor) {
                    FocusRoomerEvent event = new FocusRoomerEvent();
                    event.setEvent(0);
                    EventBus.getDefault().post(event);
                    mUserInfo.setIs_follow("1");
                    showUserInfo();

                } else {
                    // Not followed and not an anchor: calls follow, and only on "200" marks the
                    // user followed and redraws.
                    HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + mUserId + "?", null, new HttpListener() {
                        @Override
                        public void onException(Throwable e) {
                            showToastShort("网络异常");
                        }

                        @Override
                        public void onHttpSuccess(String string) {
                            try {
                                TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                                };
                                Type type = typetoken.getType();
                                Gson gson = new Gson();
                                ResponseResult responseresult = gson.fromJson(string, type);
                                if (responseresult.getApi_code().equals("200")) {
                                    showToastShort("关注成功");
                                    mUserInfo.setIs_follow("1");
                                    mHandler.sendEmptyMessage(0);
                                } else {
                                    showToastShort("操作失败");
                                }
                            } catch (Exception e) {
                                showToastShort("操作失败");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * In GUANZONG_ZHUBO mode the button sends a report request and toasts the result. In every
     * other mode it posts GuanLiDialogEvent with the current isBan, so the receiver knows the mute
     * state. In both cases the card stays open.
     */
    private void guanliclick() {
        if (mWitch == 2) {
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/report/person/" + mUserId + "?", null, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Gson gson = new Gson();
                        // Parsing with the plain class works the same as the TypeToken form used
                        // elsewhere, because ResponseResult is not generic.
                        ResponseResult responseresult = gson.fromJson(string, ResponseResult.class);
                        if (responseresult.getApi_code().equals("200")) {
                            showToastShort("举报成功");
                        } else {
                            showToastShort(responseresult.getApi_msg());
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }
                }
            });
        } else {
            EventBus.getDefault().post(new GuanLiDialogEvent(mUserId, isBan));
        }

    }


    /**
     * Receives events only while registered with EventBus, and runs off the main thread because of
     * BACKGROUND mode. It flips isBan only when the event names this card's user. Any exception,
     * such as a null userid, is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSwitchClick(SwitchChatEvent event) {
        try {
            if (event.getUserid().equals(mUserId)) {
                isBan = !isBan;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Forwards the user id and number to the ContactEvent receiver. Before the detail is loaded
     * the tap does nothing and the card stays open.
     */
    private void contactclick() {
        if (mUserInfo != null) {
            EventBus.getDefault().post(new ContactEvent(mUserId, mUserInfo.getHaoma()));
            dismiss();
        }
    }

    /**
     * The message content is ignored, so any message triggers a redraw unless the dialog is
     * stopped.
     */
    private void onHandlerMessage(Message msg) {
        if (!isStop) {
            showUserInfo();
        }
    }

    /**
     * Holds the dialog weakly, so pending messages do not keep it alive. A message that arrives
     * after the dialog is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UserInfoDialog> activity;

        public MyHandler(UserInfoDialog dia) {
            activity = new WeakReference<>(dia);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoDialog dia = activity.get();
            if (dia != null) {
                dia.onHandlerMessage(msg);
            }
        }
    }

    /**
     * Draws three different tag backgrounds from thirteen without replacement. Each remove shrinks
     * the list, so the bounds 13, 12 and 11 always match its size. Example: p1=0, p2=0, p3=0 gives
     * tag_1, then tag_2, then tag_3.
     */
    private int[] find3Color() {
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(R.drawable.shape_tag_1_on);
        colors.add(R.drawable.shape_tag_2_on);
        colors.add(R.drawable.shape_tag_3_on);
        colors.add(R.drawable.shape_tag_4_on);
        colors.add(R.drawable.shape_tag_5_on);
        colors.add(R.drawable.shape_tag_6_on);
        colors.add(R.drawable.shape_tag_7_on);
        colors.add(R.drawable.shape_tag_8_on);
        colors.add(R.drawable.shape_tag_9_on);
        colors.add(R.drawable.shape_tag_10_on);
        colors.add(R.drawable.shape_tag_11_on);
        colors.add(R.drawable.shape_tag_12_on);
        colors.add(R.drawable.shape_tag_13_on);
        Random r = new Random();

        int p1 = r.nextInt(13);
        int p2 = r.nextInt(12);
        int p3 = r.nextInt(11);

        // Because each index is an int, remove(int) is used, removing by position and returning
        // the Integer, which is unboxed into the array.
        int[] result = {colors.remove(p1), colors.remove(p2), colors.remove(p3)};

        return result;
    }

}
