/*
 * Shows the signed-in user's profile page: a header with avatar, gender, number label, nickname,
 * level badge, VIP mark, amount sent and fan and follow counts, a strip of up to three top
 * contributors, and a three-column grid of entries that each open another screen. afterOnCreate
 * builds both lists, starts two requests (user detail and contribution ranking), and paints the
 * header at once from the user info App already holds. A pull refresh repeats both requests. Each
 * request sets its own flag when it ends, whether it succeeds or fails, and checkAllGet ends the
 * refresh only once both flags are set. Fresh user info is posted on EventBus, and this fragment
 * is subscribed to it, so onUserInfoChanged repaints the header.
 */
package com.bratetix.iddzb.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.iddzb.module.found.shop.DaoJuShopActivity;
import com.bratetix.iddzb.module.personal.exchange.WithDraw3Activity;
import com.bratetix.iddzb.module.personal.livetime.LiveTimeActivity;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.module.personal.mine.MyHorseListActivity;
import com.bratetix.iddzb.module.personal.mine.MyLevel2Activity;
import com.bratetix.iddzb.module.personal.mine.MyLiangHaoListActivity;
import com.bratetix.iddzb.module.personal.mine.MyPublishActivity;
import com.bratetix.iddzb.module.personal.mine.MyTuiGuangActivity;
import com.bratetix.iddzb.module.personal.verify.BBIdentityActivity;
import com.bratetix.iddzb.module.personal.verify.IdentitingActivity;
import com.bratetix.iddzb.module.personal.verify.IdentityActivity;
import com.bratetix.iddzb.widget.dialog.ContributionListActivity;
import com.bratetix.iddzb.module.setting.SettingActivity;
import com.bratetix.iddzb.module.user.FanFavListActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.ranklist.ContributionResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.util.NumberFixUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.VerticalGridDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Personal2Fragment extends BaseFragment {

    /**
     * Pulling the header runs both requests again. Stay time and the header and footer flags are
     * set in afterOnCreate.
     */
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    /**
     * Shows one of two labels, chosen in showInfo by whether the user has a special number.
     */
    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;
    @Inject(R.id.tv_number)
    private TextView tv_number;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;

    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;

    /**
     * Label text is built in initViews from the balance name kept in stored config.
     */
    @Inject(R.id.tv_costtip)
    private TextView tv_costtip;
    @Inject(R.id.tv_cost)
    private TextView tv_cost;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;

    @Inject(R.id.fansLL)
    private LinearLayout fansLL;
    @Inject(R.id.focusLL)
    private LinearLayout focusLL;

    @Inject(R.id.iv_edit)
    private ImageView iv_edit;

    @Inject(R.id.iv_setting)
    private ImageView iv_setting;

    @Inject(R.id.rv_function)
    private MyRecyclerView rv_function;


    @Inject(R.id.rv_contribution)
    private MyRecyclerView rv_contribution;
    @Inject(R.id.tv_contribute)
    private TextView tv_contribute;
    @Inject(R.id.contributionLL)
    private LinearLayout contributionLL;

    /**
     * Backing list shared with mContributionAdapter. It is cleared and refilled in place, so the
     * adapter always reads this same instance.
     */
    private ArrayList<ContributionResponse.ContributionItem> mContributionItems;
    private ContributionAdapter mContributionAdapter;

    private FunctionAdapter mFunctionAdapter;
    /**
     * Grid entries in display order, filled once in initFunction.
     */
    private ArrayList<Function> fs;

    /**
     * Completion flags for the two requests. Both are set true by either outcome and reset
     * together by checkAllGet.
     */
    private boolean isUserInfoGet = false;
    private boolean isContributionGet = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_personal2);
    }

    @Override
    protected void initViews() {
        // Both labels take currency and point names from stored config instead of fixed text.
        tv_costtip.setText("送出" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_contribute.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
    }

    @Override
    protected void onSetListener() {
        // The fragment is the listener for all six views, and onClick dispatches by view id.
        iv_setting.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        fansLL.setOnClickListener(this);
        focusLL.setOnClickListener(this);
        contributionLL.setOnClickListener(this);
        // A refresh runs both requests together. checkAllGet waits for both to finish before
        // closing the header.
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
            // Avatar and edit icon fall through to the same edit screen.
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
            case R.id.iv_setting:
                startActivity(SettingActivity.class);
                break;
        }
    }

    private void toContributionList() {
        Intent intent = new Intent(getActivity(), ContributionListActivity.class);
        // Passes the current user's id under the key "userinfo".
        intent.putExtra("userinfo", App.getApp().getUserInfo().getUserid());
        startActivity(intent);
    }

    private void toFanList() {
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        // fansLL opens the shared list screen with type 0; focusLL opens the same screen with type
        // 1.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    private void toFavList() {
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered before the requests start, so the UserInfo posted by getUserInfo reaches
        // onUserInfoChanged. Unregistered in onDestroy.
        EventBus.getDefault().register(this);

        pullView.setStayTime(0);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        // The lists must exist before getContribution, because its callback fills
        // mContributionItems and notifies the adapter. showInfo runs last to paint cached info
        // without waiting for the network.
        initContributionList();
        initFunction();
        getContribution();
        getUserInfo();
        showInfo();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Ten entries in a three-column grid make four rows, with one entry in the last. Each tag must
     * match a case in FunctionAdapter's click switch, or tapping the entry does nothing.
     */
    private void initFunction() {
        fs = new ArrayList<>();
        fs.add(new Function(Function.TAG_WDJB, "豆豆账户", R.drawable.mybalance));
        fs.add(new Function(Function.TAG_WDSY, "我的收益", R.drawable.myearn));
        fs.add(new Function(Function.TAG_WDFB, "我的发布", R.drawable.mypublish));
        fs.add(new Function(Function.TAG_WDDJ, "我的等级", R.drawable.mylevel));
        fs.add(new Function(Function.TAG_WDLH, "我的靓号", R.drawable.myhaoma));
        fs.add(new Function(Function.TAG_WDZJ, "我的座驾", R.drawable.myzuojia));
        fs.add(new Function(Function.TAG_DJSC, "道具商城", R.drawable.daoju));
        fs.add(new Function(Function.TAG_WDQD, "我的签到", R.drawable.mysign));
        fs.add(new Function(Function.TAG_ZBSC, "直播统计", R.drawable.timelong));
        fs.add(new Function(Function.TAG_WDTG, "我的推广", R.drawable.mytuiguang));


        mFunctionAdapter = new FunctionAdapter(getActivity(), fs);
        // The column count 3 must agree with the widthPixels / 3 sizing in
        // FunctionAdapter.afterBindViewHolder.
        rv_function.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 3));
        rv_function.setAdapter(mFunctionAdapter);
        rv_function.addItemDecoration(new VerticalGridDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    private void getUserInfo() {
        // Sends no parameters. The caught exception covers a null or malformed body: Gson returns
        // null for an empty string, which makes getApi_code throw.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson g = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = g.fromJson(string, type);
                    // The API code is compared as a string. Any code other than "200" shows the
                    // server message and leaves stored info unchanged.
                    if (responseResult.getApi_code().equals("200")) {
                        // The update is posted only when saveUserInfo returns true. Subscribers,
                        // including this fragment, then repaint from App's user info.
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        // The "" prefix makes a null message show as the text "null" instead of
                        // failing.
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so parse errors still mark the request done. Without
                // this the refresh header would never close.
                isUserInfoGet = true;
                checkAllGet();
            }

            @Override
            public void onException(Throwable e) {
                isUserInfoGet = true;
                checkAllGet();
            }
        });
    }


    /**
     * A horizontal strip whose height is measured from its few items.
     */
    private void initContributionList() {
        mContributionItems = new ArrayList<>();
        mContributionAdapter = new ContributionAdapter(getActivity(), mContributionItems);
        rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_contribution.setAdapter(mContributionAdapter);
    }


    private void getContribution() {
        // Asks for page 0 with at most 3 entries of the current user's total ranking.
        HttpUtils.RequestParam rp = new HttpUtils.RequestParam();
        rp.add("page", "0");
        rp.add("num", "3");
        rp.add("id", App.getApp().getUserInfo().getUserid());
        rp.add("type", "total");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/rankinglist/person?", rp, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson g = new Gson();
                    Type type = new TypeToken<ContributionResponse>() {
                    }.getType();
                    ContributionResponse responseResult = g.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> data = responseResult.getData();
                        // Clearing before refilling means null or empty data shows an empty strip
                        // instead of stale avatars.
                        mContributionItems.clear();
                        if (data != null && data.size() != 0) {
                            // Caps the copy at three even if the server sends more. For example, 5
                            // items give 3 entries and 2 items give 2.
                            int s = data.size();
                            if (s >= 3) {
                                s = 3;
                            }
                            for (int i = 0; i < s; i++) {
                                mContributionItems.add(data.get(i));
                            }
                        }
                        // Runs only for code "200", so a failed ranking request keeps the previous
                        // entries on screen.
                        mContributionAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isContributionGet = true;
                checkAllGet();
            }

            @Override
            public void onException(Throwable e) {
                isContributionGet = true;
                checkAllGet();
            }
        });
    }

    /**
     * Example: the ranking finishes first, so isContributionGet is true and isUserInfoGet false,
     * and nothing happens. When user info finishes, the header closes and both flags reset, so the
     * next refresh waits for both again.
     */
    private void checkAllGet() {
        if (isUserInfoGet && isContributionGet) {
            stopRefresh();
            isContributionGet = false;
            isUserInfoGet = false;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Message
     * 0 closes the pull header and message 1 repaints the header views.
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
            }
        }
    };

    private void showInfoHandler() {
        // Repaints on mHandler's thread instead of the caller's.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Reads only App's stored UserInfo, not the response, so it shows whatever saveUserInfo last
     * kept. It touches views, so it must run on the main thread.
     */
    private void showInfo() {
        UserInfo u = App.getApp().getUserInfo();
        // fixWan formats the total cost before display.
        tv_cost.setText(NumberFixUtil.fixWan(u.getTotalcost()));
        ImageUtil.showUrl(getContext(), iv_avatar, 100, 100, NetConfig.getAvatar(u));
        if (u.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        if (u.isLianghao()) {
            tv_numbertype.setText("靓号:");
        } else {
            tv_numbertype.setText("豆豆号:");
        }
        tv_number.setText(u.getUserNumber());
        tv_nick.setText(u.getNickName());

        // An unknown rank id gives null. INVISIBLE hides the badge but keeps its space in the
        // layout.
        LevelTable level = App.getApp().getLevel(u.getRankid());
        if (level == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            levelRL.setVisibility(View.VISIBLE);
            ImageUtil.showUrl(getContext(), iv_level, NetConfig.getImageUrl(level.getImg()));
            tv_level.setText(level.getLevel());
        }

        // The end time is scaled from seconds to milliseconds, and 1000L makes the product long.
        // For example, 1 700 000 000 becomes 1 700 000 000 000 ms, compared against the current
        // time in ms.
        long vipEND = App.getApp().getUserInfo().getVip_util() * 1000L;
        // Zero or negative means no VIP; otherwise the mark shows only while the end time is still
        // in the future.
        if (vipEND > 0) {
            long c = DateUtil.getCurrentMS();
            if (vipEND - c > 0) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        tv_fannum.setText(String.valueOf(u.getFannum()));
        tv_favnum.setText(String.valueOf(u.getFavnum()));
    }

    private void stopRefresh() {
        // Sends message 0 so pullView.headFinish runs on mHandler's thread.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * MAIN mode delivers the event on the main thread, so showInfo can set views directly. The
     * posted object itself is ignored because showInfo reads App's copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo u) {
        showInfo();
    }


    /**
     * Binds only each contributor's avatar, and tapping any avatar opens the full contribution
     * list.
     */
    private class ContributionAdapter extends BaseAdapter<NearHolder, ContributionResponse.ContributionItem> {

        public ContributionAdapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
        }

        @Override
        protected NearHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new NearHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(NearHolder holder, int position) {
            ContributionResponse.ContributionItem item = getItem(position);
            ContributionResponse.User u = item.getConsumer();
            // The avatar URL is built from the consumer's id and avatar update time.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(u.getId(), u.getUpdate_avatar_time()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toContributionList();
                }
            });
        }
    }

    /**
     * The iv_avatar field carries the item layout's view id for the library's injection.
     */
    private class NearHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        public NearHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Binds each Function to a square cell and maps its tag to a target screen.
     */
    private class FunctionAdapter extends BaseAdapter<FunctionHolder, Function> {

        public FunctionAdapter(Context context, ArrayList<Function> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal2_grid, parent, false);
        }

        @Override
        protected FunctionHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new FunctionHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(FunctionHolder holder, int position) {

            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Square cells a third of the screen width minus 2 px. For example, a 1080 px wide
            // screen gives 360 - 2 = 358 px per side.
            lp.width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels/3-2;
            lp.height = lp.width;
            final Function function = getItem(position);
            holder.tv_name.setText(function.name);
            holder.iv_icon.setImageResource(function.icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tags with no case here do nothing on click.
                    switch (function.tag){
                        case Function.TAG_DJSC:
                            startActivity(DaoJuShopActivity.class);
                            break;
                        case Function.TAG_WDLH:
                            startActivity(MyLiangHaoListActivity.class);
                            break;
                        case Function.TAG_DRRZ:
                            // The second verification requires person_verify to be exactly 3. Any
                            // other value shows a toast and stops.
                            if (App.getApp().getUserInfo().getPerson_verify() != 3) {
                                showToastShort("请先通过身份认证");
                                return;
                            }
                            // Opens the verification form only for bb_verify 0, 1 or 4. Other
                            // values fall through without any action.
                            if (App.getApp().getUserInfo().getBb_verify()==1||App.getApp().getUserInfo().getBb_verify()==4||App.getApp().getUserInfo().getBb_verify()==0){
                                startActivity(BBIdentityActivity.class);
                            }
                            break;
                        case Function.TAG_SFRZ:
                            // person_verify 0, 1 or 4 opens the form. Every other value opens the
                            // in-progress screen.
                            if (App.getApp().getUserInfo().getPerson_verify() == 1
                                    || App.getApp().getUserInfo().getPerson_verify() == 4
                                    || App.getApp().getUserInfo().getPerson_verify() == 0) {
                                startActivity(IdentityActivity.class);
                            } else {
                                startActivity(IdentitingActivity.class);
                            }
                            break;
                        case Function.TAG_WDDJ:
                            startActivity(MyLevel2Activity.class);
                            break;
                        case Function.TAG_WDFB:
                            startActivity(MyPublishActivity.class);
                            break;
                        case Function.TAG_WDJB:
                            startActivity(MyBalanceActivity.class);
                            break;
                        case Function.TAG_WDRW:
                            startActivity(TaskActivity.class);
                            break;
                        case Function.TAG_WDQD:
                            startActivity(SignActivity.class);
                            break;
                        case Function.TAG_WDSY:
                            startActivity(WithDraw3Activity.class);
                            break;
                        case Function.TAG_WDTG:
                            startActivity(MyTuiGuangActivity.class);
                            break;
                        case Function.TAG_WDZJ:
                            startActivity(MyHorseListActivity.class);
                            break;
                        case Function.TAG_ZBSC:
                            startActivity(LiveTimeActivity.class);
                            break;
                    }
                }
            });

        }


    }

    /**
     * Holds the entry name and icon views, marked with their item-layout ids.
     */
    private class FunctionHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.iv_icon)
        public ImageView iv_icon;

        public FunctionHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A grid entry made of a tag, a label and a drawable id. The tag constants are distinct ints,
     * so the click switch can tell entries apart.
     */
    private class Function implements Serializable{
        public static final int TAG_WDFB = 0;//我的发布
        public static final int TAG_WDTG = 1;//我的推广
        public static final int TAG_WDSY = 2;//我的收益
        public static final int TAG_WDJB = 3;//豆豆账户
        public static final int TAG_WDDJ = 4;//我的等级
        public static final int TAG_WDLH = 5;//我的靓号
        public static final int TAG_WDZJ = 6;//我的座驾
        public static final int TAG_WDRW = 7;//我的任务
        public static final int TAG_WDQD = 8;//我的签到
        public static final int TAG_ZBSC = 9;//直播统计
        public static final int TAG_SFRZ = 10;//身份认证
        public static final int TAG_DRRZ = 11;//达人认证
        public static final int TAG_DJSC = 12;//道具商城


        /**
         * One of the TAG_ constants; it selects the click target.
         */
        public int tag;
        public String name;
        /**
         * A drawable resource id, set directly on the icon view.
         */
        public int icon;

        public Function(int tag, String name, int icon) {
            this.tag = tag;
            this.name = name;
            this.icon = icon;
        }

    }
}
