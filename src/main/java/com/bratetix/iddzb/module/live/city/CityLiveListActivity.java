/*
 * Shows a three-column grid of live streams for one city, found first by a single AMap location
 * fix and changeable later through a city picker. afterOnCreate builds the empty list and starts
 * locating; the fix callback stores cityCode, shows the city name and runs the first query.
 * Pull-down refresh, pull-up load-more and a picked city all reuse queryLiveList. Between them,
 * currentMode and pageNo decide whether results replace or extend mLives, and whether the progress
 * dialog or the pull layout is closed afterwards. Tapping a cell opens the watch screen for that
 * anchor's room number.
 */
package com.bratetix.iddzb.module.live.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.module.room.WatchLiveActivity;
import com.bratetix.iddzb.pojo.home.LiveListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.divider.VerticalGridDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

public class CityLiveListActivity extends BaseActivity {

    /**
     * Request code for the city picker, matched again in onActivityResult.
     */
    private static final int REQUEST_CITY = 0;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.locationLL)
    private LinearLayout locationLL;
    @Inject(R.id.tv_city)
    private TextView tv_city;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_livelist)
    private MyRecyclerView rv_livelist;
    /**
     * The same list instance is handed to LiveAdapter in initLiveList, so queries change it in
     * place with clear and addAll rather than replacing it.
     */
    private ArrayList<LiveListResponse.LiveItem> mLives;
    private AMapLocationClient mLocationClient;
    /**
     * Holds the activity only weakly, so the location client cannot keep a finished activity
     * alive; onDestroy detaches and drops it.
     */
    private MyLocationListener mAMapLocationListener = new MyLocationListener(this);
    private LiveAdapter mAdapter;
    /**
     * Set either by a successful location fix or by the city picker, and inserted into the request
     * path by queryLiveList.
     */
    private String cityCode;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * MODE_QUERY means a full-screen progress dialog must be closed when a request ends; the other
     * two modes close the pull layout's header or footer instead.
     */
    private int currentMode = MODE_QUERY;
    /**
     * Zero-based page index sent as "page"; pageNum is both the page size sent as "num" and the
     * unit used to judge whether more pages may exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_citylivelist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        locationLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh restarts at page 0, and in this mode the response replaces the whole
                // list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is derived from how many items are loaded, e.g. 30 items / 15 =
                // page 2. This is only exact because the footer is enabled only when the count is
                // a multiple of pageNum.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryLiveList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.locationLL:
                Intent intent = new Intent(this, CitySelectedActivity.class);
                // The chosen city comes back through onActivityResult with REQUEST_CITY.
                startActivityForResult(intent, REQUEST_CITY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Placeholder text meaning "locating" until the fix callback replaces it with the city
        // name.
        tv_city.setText("定位中");
        // The list and adapter must exist before locating starts, because the query triggered by
        // the fix writes into mLives and mAdapter.
        initLiveList();
        // When the check returns false, locating can still start later from onLocationPermission
        // once the result is true.
        if (checkLocationPermission(0)) {
            initLocation();
        }
    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            initLocation();
        } else {
            // Without the permission no fix arrives and no list is loaded; the toast asks the user
            // to turn location permission on.
            showToastShort("请开启定位权限");
        }
    }

    /**
     * 定位结束回调
     *
     * @param aMapLocation
     */
    protected void onPlayLiveLocation(AMapLocation aMapLocation) {
        // An error code of 0 is the success case. Only then is a query sent, and since currentMode
        // is still MODE_QUERY its callback closes the progress shown in initLocation; on failure
        // the progress is closed here instead.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            cityCode = aMapLocation.getCityCode();
            tv_city.setText(aMapLocation.getCity());
            queryLiveList();
        } else {
            dismissBbProgress();
        }
        // Stopped after every callback, success or not, so the client reports no further fixes.
        mLocationClient.stopLocation();
    }

    protected void initLocation() {
        // This progress dialog stays up until either the failure branch of onPlayLiveLocation or
        // the first query's callback dismisses it.
        showBbProgress();
        //初始化client
        mLocationClient = new AMapLocationClient(this);
        //设置定位监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        AMapLocationClientOption locationOption = getLocateOption();
        // 设置定位参数
        mLocationClient.setLocationOption(locationOption);
        // 启动定位
        mLocationClient.startLocation();
    }


    @Override
    protected void onDestroy() {
        if (null != mLocationClient) {
            // The listener is cleared before the client is destroyed so no callback can reach a
            // destroyed activity.
            mLocationClient.setLocationListener(null); // 关闭定位监听
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mAMapLocationListener = null;

        super.onDestroy();
    }

    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，设置是否返回逆地理地址信息。默认是true
        locationOption.setNeedAddress(true);
        //可选，设置是否单次定位。默认是false
        locationOption.setOnceLocation(true);
        //可选，设置是否主动扫描wifi
        locationOption.setWifiActiveScan(true);
        //可选，设置是否使用模拟位置，默认为false
        locationOption.setMockEnable(false);
        //可选，设置定位间隔
        locationOption.setInterval(600000);
        return locationOption;
    }

    /**
     * Static so it holds no implicit reference to the activity; it forwards a fix only while the
     * weakly held activity is still reachable.
     */
    private static class MyLocationListener implements AMapLocationListener {
        private WeakReference<CityLiveListActivity> mActivity;

        public MyLocationListener(CityLiveListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            CityLiveListActivity activity = mActivity.get();
            if (activity != null) {
                activity.onPlayLiveLocation(aMapLocation);
            }
        }
    }

    private class LiveHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;

        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public LiveHolder(View itemView) {
            super(itemView);
        }

    }

    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {

        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_live, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Each cell is a square a third of the screen width, matching the three grid columns,
            // e.g. 1080 px wide gives 360 x 360 cells.
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().height = width;
            holder.itemView.getLayoutParams().width = width;

            LiveListResponse.LiveItem item = getItem(position);
            LiveListResponse.User user = getItem(position).getAnchor();
            holder.tv_nick.setText(user.getNickname());
            String place = item.getLocation();
            // An empty or null location shows a fixed fallback place name instead.
            if (TextUtils.isEmpty(place)) {
                holder.tv_place.setText("火星");
            } else {
                holder.tv_place.setText(place);
            }
            ImageUtil.showUrl(getContext(), holder.iv_cover, 150, 150, NetConfig.getImageUrl(user.getLive_banner()));
            // The level badge is looked up by the anchor's rank id; when no level matches,
            // INVISIBLE hides the badge but keeps its space so cells stay aligned.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            // Set on every bind, so a recycled holder's listener is replaced by one for its new
            // item; the anchor's haoma is passed as the "roomnumber" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                    intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mAdapter = new LiveAdapter(this, mLives);
        // Three columns, matching the one-third cell width set in afterBindViewHolder.
        rv_livelist.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        rv_livelist.addItemDecoration(new VerticalGridDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
        rv_livelist.setAdapter(mAdapter);
    }

    private void queryLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        // GET to the nearby list for the current cityCode with page and num parameters; both
        // callbacks finish by closing the active indicator and deciding whether load-more stays
        // possible.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/nearby/" + cityCode + "?",
                params, new HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        // Load-more is allowed only when the list is non-empty and an exact
                        // multiple of pageNum, e.g. 15 or 30 items. With 17 items the last page
                        // came back short, and an empty list has nothing to page from.
                        if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                        // Which indicator to close depends on what started the request: the dialog
                        // for a first or city query, the pull layout for refresh or load-more.
                        if (currentMode == MODE_QUERY) {
                            dismissBbProgress();
                        } else {
                            stopRefreshOrLoad();
                        }
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LiveListResponse>() {
                            }.getType();
                            LiveListResponse responseResult = gson.fromJson(string, type);
                            // The status code is compared as the string "200"; any other code
                            // leaves mLives untouched but still closes the indicators below.
                            if (responseResult.getApi_code().equals("200")) {
                                ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                                // Query and refresh replace the list, while load-more appends to
                                // it.
                                if (currentMode != MODE_LOADMORE) {
                                    mLives.clear();
                                }

                                if (lives != null && lives.size() != 0) {
                                    mLives.addAll(lives);
                                }
                                mAdapter.notifyDataSetChangedHandler();
                            }

                        } catch (Exception e) {
                        }
                        // Runs whether parsing succeeded or threw, so the active indicator is
                        // always closed and the footer state is recomputed.
                        if (currentMode == MODE_QUERY) {
                            dismissBbProgress();
                        } else {
                            stopRefreshOrLoad();
                        }
                        if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                    }
                });
    }


    /**
     * Created as a field while the activity is built, so handleMessage runs on that thread's
     * looper whatever thread the HTTP callback arrives on.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any mode other than MODE_REFRESH is treated as a finished load-more.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    private void stopRefreshOrLoad() {
        // Message 0 is the only one handleMessage acts on.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes the city; a cancelled picker leaves the current city and list
        // as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CITY:
                    // A new city is reloaded like the first load: page 0, MODE_QUERY and a
                    // progress dialog, so its results replace the old city's list.
                    cityCode = data.getStringExtra("citycode");
                    tv_city.setText(data.getStringExtra("cityname"));
                    pageNo = 0;
                    currentMode = MODE_QUERY;
                    showBbProgress();
                    queryLiveList();
                    break;
            }
        }
    }
}
