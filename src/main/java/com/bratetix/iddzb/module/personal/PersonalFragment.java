/*
 * Fragment for the signed-in user's profile page. It first fills its views from the UserInfo
 * cached in App. It then starts two HTTP requests: one for the user's details and one for the top
 * three contributors. A successful details response is posted as a UserInfo event, which this
 * fragment receives to redraw the header, and the contributor results refill the horizontal list.
 * Each request sets its own flag when it finishes, and only when both flags are set does the pull
 * refresh stop, through mHandler. Taps on the header and menu rows open the matching activities.
 */
package com.bratetix.iddzb.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.personal.exchange.WithDrawActivity;
import com.bratetix.iddzb.module.personal.livetime.LiveTimeActivity;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.module.personal.mine.MyHorseListActivity;
import com.bratetix.iddzb.module.personal.mine.MyLevelActivity;
import com.bratetix.iddzb.module.personal.mine.MyLiangHaoListActivity;
import com.bratetix.iddzb.module.personal.mine.MyPublishActivity;
import com.bratetix.iddzb.widget.dialog.ContributionListActivity;
import com.bratetix.iddzb.module.setting.SettingActivity;
import com.bratetix.iddzb.module.user.FanFavListActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.ranklist.ContributionResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.util.NumberFixUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalFragment extends BaseFragment {
    @Inject(R.id.iv_setting)
    private ImageView iv_setting;
    @Inject(R.id.iv_edit)
    private ImageView iv_edit;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;

    @Inject(R.id.iv_gender)
    private ImageView iv_gender;

    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;

    @Inject(R.id.tv_number)
    private TextView tv_number;

    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_cost)
    private TextView tv_cost;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;
    @Inject(R.id.tv_balance)
    private TextView tv_balance;
    @Inject(R.id.fansLL)
    private LinearLayout fansLL;
    @Inject(R.id.focusLL)
    private LinearLayout focusLL;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.shellLL)
    private LinearLayout shellLL;
    @Inject(R.id.publishLL)
    private LinearLayout publishLL;
    @Inject(R.id.earnLL)
    private LinearLayout earnLL;
    @Inject(R.id.mylevelLL)
    private LinearLayout mylevelLL;
    @Inject(R.id.horseLL)
    private LinearLayout horseLL;
    @Inject(R.id.mylianghaoLL)
    private LinearLayout mylianghaoLL;
    @Inject(R.id.taskLL)
    private LinearLayout taskLL;
    @Inject(R.id.signLL)
    private LinearLayout signLL;
    @Inject(R.id.playtimeLL)
    private LinearLayout playtimeLL;
    @Inject(R.id.contributionLL)
    private LinearLayout contributionLL;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.tv_costtip)
    private TextView tv_costtip;
    @Inject(R.id.tv_mybalancetip)
    private TextView tv_mybalancetip;
    @Inject(R.id.tv_contribute)
    private TextView tv_contribute;


    /**
     * Horizontal row of contributor avatars, with no more than three entries, filled by
     * getContribution.
     */
    @Inject(R.id.rv_contribution)
    private MyRecyclerView rv_contribution;
    /**
     * The list handed to ContributionAdapter in initContributionList. getContribution clears and
     * refills this same object, then notifies the adapter, so the field must not be reassigned
     * after setup.
     */
    private ArrayList<ContributionResponse.ContributionItem> mContributionItems;
    private ContributionAdapter mContributionAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_personal);
    }

    @Override
    protected void initViews() {
        // The currency and point wording comes from the stored config's BALANCE_NAME and
        // POINT_NAME, so these labels follow the server's naming rather than fixed text in the
        // layout.
        tv_costtip.setText("送出" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_mybalancetip.setText("我的" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_contribute.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
    }

    @Override
    protected void onSetListener() {
        // Every clickable view is sent to onClick on this fragment, which switches on the view id.
        // A view added here also needs a case there, or its taps do nothing.
        iv_setting.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        fansLL.setOnClickListener(this);
        focusLL.setOnClickListener(this);
        contributionLL.setOnClickListener(this);
        publishLL.setOnClickListener(this);
        mylevelLL.setOnClickListener(this);
        earnLL.setOnClickListener(this);
        shellLL.setOnClickListener(this);
        horseLL.setOnClickListener(this);
        mylianghaoLL.setOnClickListener(this);
        taskLL.setOnClickListener(this);
        signLL.setOnClickListener(this);
        playtimeLL.setOnClickListener(this);
        // A pull starts both requests at once. They may finish in either order, and checkAllGet
        // ends the refresh only after both have reported.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                getUserInfo();
                getContribution();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The avatar and the edit icon share one case, so both open the profile editor.
            case R.id.iv_avatar:
            case R.id.iv_edit:
                startActivity(EditInfoActivity.class);
                break;
            case R.id.contributionLL:
                toContributionList();
                break;
            case R.id.focusLL:
                toFavList();
                break;
            case R.id.fansLL:
                toFanList();
                break;
            case R.id.shellLL:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.publishLL:
                startActivity(MyPublishActivity.class);
                break;
            case R.id.earnLL:
                startActivity(WithDrawActivity.class);
                break;
            case R.id.mylevelLL:
                startActivity(MyLevelActivity.class);
                break;
            case R.id.horseLL:
                startActivity(MyHorseListActivity.class);
                break;
            case R.id.mylianghaoLL:
                startActivity(MyLiangHaoListActivity.class);
                break;
            case R.id.taskLL:
                startActivity(TaskActivity.class);
                break;
            case R.id.signLL:
                startActivity(SignActivity.class);
                break;
            case R.id.playtimeLL:
                startActivity(LiveTimeActivity.class);
                break;
            case R.id.iv_setting:
                startActivity(SettingActivity.class);
                break;
        }
    }

    private void toContributionList() {
        Intent intent = new Intent(getActivity(), ContributionListActivity.class);
        // Passes the user id from App's cached UserInfo under the "userinfo" key, so the
        // contribution list opens for the current user.
        intent.putExtra("userinfo", App.getApp().getUserInfo().getUserid());
        startActivity(intent);
    }


    private void toFanList() {
        //0:粉丝 1:关注
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        // The fan list and the follow list share one activity; only this int extra tells them
        // apart.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    private void toFavList() {
        //0:粉丝 1:关注
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registering before the requests start ensures that the UserInfo event posted by
        // getUserInfo reaches onUserInfoChanged.
        EventBus.getDefault().register(this);
        // Stay time is zero and header and footer display are turned off; only the onHeading
        // callback and headFinish are used for the refresh cycle.
        pullView.setStayTime(0);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        initContributionList();
        getContribution();
        getUserInfo();
        // Draws the cached UserInfo at once, so the page is filled before either request returns.
        showInfo();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from delivering UserInfo events to this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Completion flags for the two parallel requests, read and reset by checkAllGet. Each is set
     * on both the success and the exception path, so a failed request still lets the refresh end.
     */
    private boolean isUserInfoGet = false;
    private boolean isContributionGet = false;

    private void getUserInfo() {
        // Requests the current user's details with no extra parameters.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                isUserInfoGet = true;
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);


                    // Only api_code "200" counts as success. Any other code shows the server's
                    // api_msg as a toast, and the screen is left unchanged.
                    if (responseResult.getApi_code().equals("200")) {
                        // The event is posted only when saveUserInfo returns true. Its payload is
                        // App's UserInfo, read back after saving rather than taken from the
                        // response. onUserInfoChanged then redraws the header on the main thread.
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    // A malformed body or a null api_code lands here. It is only logged, and the
                    // flag below is still set so the refresh can end.
                    Log.w("PersonalFragment", "user info response could not be read", e);
                }
                isUserInfoGet = true;
                checkAllGet();
            }
        });
    }

    private void initContributionList() {
        mContributionItems = new ArrayList<>();
        mContributionAdapter = new ContributionAdapter(getActivity(), mContributionItems);
        // A horizontal layout manager that measures its own content, so the row can sit inside the
        // page's own scrolling layout.
        rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_contribution.setAdapter(mContributionAdapter);
    }

    private class ContributionAdapter extends BaseAdapter<NearHolder, ContributionResponse.ContributionItem> {

        public ContributionAdapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(context, datas);
        }

        @Override
        protected NearHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new NearHolder(itemView);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
        }

        @Override
        protected void afterBindViewHolder(NearHolder holder, int position) {
            // Each cell shows only the avatar of the item's consumer; the consumer's id and avatar
            // update time are what build the image URL.
            final ContributionResponse.User item = getItem(position).getConsumer();
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getId(), item.getUpdate_avatar_time()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any avatar opens the same full contribution list as the
                    // contributionLL row.
                    toContributionList();
                }
            });
        }
    }

    private class NearHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        public NearHolder(View itemView) {
            super(itemView);
        }
    }


    private void getContribution() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Asks for the first page of the overall ranking, three entries at most, for the current
        // user's id.
        params.add("page", "0");
        params.add("num", "3");
        params.add("id", App.getApp().getUserInfo().getUserid());
        params.add("type", "total");  //total:总榜


        HttpUtils.getInstance().get(NetConfig.HOST + "v2/rankinglist/person?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                isContributionGet = true;
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ContributionResponse>() {
                    }.getType();
                    ContributionResponse responseResult = gson.fromJson(string, type);

                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();

                        // Clearing before the copy stops entries from an earlier refresh from
                        // lingering. A null or empty data list therefore leaves the row empty,
                        // while a non-200 code skips this block and keeps the old entries.
                        mContributionItems.clear();
                        if (items != null && items.size() != 0) {
                            int size = items.size();
                            // Caps the copy at three even if the server returns more: for example,
                            // 5 items give size 3, while 2 items copy both.
                            if (size >= 3) {
                                size = 3;
                            }
                            for (int i = 0; i < size; i++) {
                                mContributionItems.add(items.get(i));
                            }
                        }

                        mContributionAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                isContributionGet = true;
                checkAllGet();
            }
        });
    }

    /**
     * Runs after each request finishes. Example: user info returns first, so isUserInfoGet is true
     * and isContributionGet false, and nothing happens. When the ranking returns, both are true,
     * the refresh stops and both flags reset, so the next pull again waits for two results.
     */
    private void checkAllGet() {
        if (isUserInfoGet && isContributionGet) {
            stopRefresh();
            isContributionGet = false;
            isUserInfoGet = false;
        }
    }


    private void showInfoHandler() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Message 0 ends the pull header and message 1 redraws the profile. The Handler takes the
     * Looper of the thread that builds the fragment, and these calls run there rather than on the
     * HTTP callback's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.headFinish();
                    break;
                case 1:
                    showInfo();
                    break;
                default:
                    break;
            }
        }
    };


    private void showInfo() {
        UserInfo userInfo = App.getApp().getUserInfo();
        // Total amount sent, formatted by NumberFixUtil.fixWan before display.
        tv_cost.setText(NumberFixUtil.fixWan(userInfo.getTotalcost()));
        ImageUtil.showUrl(getContext(), iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        // The number label depends on isLianghao, so the same number field is prefixed with one of
        // two captions.
        if (userInfo.isLianghao()) {
            tv_numbertype.setText("靓号:");
        } else {
            tv_numbertype.setText("豆豆号:");
        }
        tv_number.setText(userInfo.getUserNumber());
        tv_nick.setText(userInfo.getNickName());

        // A rank id with no local LevelTable hides the level badge with INVISIBLE rather than
        // GONE, so the badge's space in the layout is kept.
        LevelTable levelTable = App.getApp().getLevel(userInfo.getRankid());
        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            levelRL.setVisibility(View.VISIBLE);
            ImageUtil.showUrl(getContext(), iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }

        // vip_util is in seconds and is scaled to milliseconds to compare with
        // DateUtil.getCurrentMS. The 1000L makes the product long, so a value such as
        // 2,000,000,000 seconds becomes 2,000,000,000,000 ms instead of overflowing an int.
        long viptime = (App.getApp().getUserInfo().getVip_util()) * 1000L;
        // Zero or a negative value hides the VIP icon. A positive expiry shows the icon only while
        // it is still later than the current time, so an expired date also hides it.
        if (viptime > 0) {
            long current = DateUtil.getCurrentMS();
            if (viptime - current > 0) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        tv_fannum.setText(String.valueOf(userInfo.getFannum()));
        tv_favnum.setText(String.valueOf(userInfo.getFavnum()));
        tv_balance.setText(App.getApp().getUserInfo().getBalance());
    }

    private void stopRefresh() {
        // Does not call headFinish directly; message 0 makes it run on the Handler's thread,
        // because the HTTP callbacks that reach this method may run elsewhere.
        mHandler.sendEmptyMessage(0);
    }


    /**
     * Called for each UserInfo posted on the default EventBus, including the one from getUserInfo.
     * It redraws from App's cached UserInfo, not from the event's parameter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo u) {
        showInfo();
    }
}
