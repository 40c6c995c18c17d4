/*
 * Shows a three-column grid of live streams for one city, located once through the AMap location
 * client or picked by the user in CitySelectedActivity. The resolved city code, pageNo and
 * currentMode are shared by every request, and queryLiveList reads them to build the URL and to
 * decide how the response is applied. A pull on the header reloads page 0, and a pull on the
 * footer asks for the page after the items already held. The mode also chooses which indicator to
 * close: the full-screen progress or the pull header or footer. The footer is enabled only while
 * the list size is a nonzero multiple of the page size.
 */
package com.bratetix.iddzb.module.live.city;

import android.app.Activity;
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
import com.bratetix.iddzb.application.base.BaseFragment;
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

public class CityLiveFragment extends BaseFragment {

    /**
     * Request code used when opening CitySelectedActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_CITY = 0;
    @Inject(R.id.cityLL)
    private LinearLayout cityLL;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_livelist)
    private MyRecyclerView rv_livelist;
    @Inject(R.id.tv_city)
    private TextView tv_city;

    private AMapLocationClient mLocationClient;
    private MyLocationListener mAMapLocationListener = new MyLocationListener(this);
    /**
     * Comes from the located result or from the city picker, and is put straight into the request
     * path; a header pull does nothing while it is empty.
     */
    private String cityCode;

    /**
     * Only MODE_LOADMORE appends to the list, and the other two modes replace it. MODE_QUERY
     * closes the full-screen progress, while the other two finish the pull header or footer.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Starts as MODE_QUERY so the first query after locating dismisses the progress shown by
     * initLocation.
     */
    private int currentMode = MODE_QUERY;
    private int pageNo = 0;
    /**
     * Page size sent as "num". It is also the divisor that tells whether another page may exist.
     */
    private int pageNum = 15;
    private LiveAdapter mAdapter;
    /**
     * Backing list handed to mAdapter and changed in place, so the adapter only needs a notify
     * after each change.
     */
    private ArrayList<LiveListResponse.LiveItem> mLives;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_citylive);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        cityLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                // With no city there is nothing to ask for, so the header is closed at once.
                if (TextUtils.isEmpty(cityCode)) {
                    stopRefreshOrLoad();
                    return;
                }
                queryLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Integer division gives the next page from what is already held: 30 items / 15 =
                // 2.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryLiveList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cityLL:
                Intent intent = new Intent(getActivity(), CitySelectedActivity.class);
                startActivityForResult(intent, REQUEST_CITY);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150);
        tv_city.setText("定位中");
        initLiveList();
        // If permission is not granted yet, onLocationPermission starts locating once the
        // permission result arrives.
        if (checkLocationPermission(0)) {
            initLocation();
        }
    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            initLocation();
        } else {
            showToastShort("请开启定位权限");
        }
    }

    /**
     * Called through MyLocationListener. Only a result with error code 0 sets the city and
     * queries; any other result just drops the progress and leaves the placeholder label. The
     * client is stopped in both cases.
     */
    protected void onPlayLiveLocation(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            cityCode = aMapLocation.getCityCode();
            tv_city.setText(aMapLocation.getCity());
            queryLiveList();
        } else {
            dismissBbProgress();
        }
        mLocationClient.stopLocation();
    }

    /**
     * 初始化定位
     */
    protected void initLocation() {
        // The progress is closed either on a failed fix or when the resulting MODE_QUERY response
        // returns.
        showBbProgress();
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(mAMapLocationListener);
        AMapLocationClientOption mapLocationClientOption = getLocateOption();
        mLocationClient.setLocationOption(mapLocationClientOption);
        mLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            // The listener is detached before stopping, so no location callback reaches the
            // fragment after destroy.
            mLocationClient.setLocationListener(null);
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mAMapLocationListener = null;
        super.onDestroy();
    }

    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // Asks for one high-accuracy fix with address data, which is where getCity and getCityCode
        // come from.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(true);
        mOption.setWifiActiveScan(true);
        //关闭模拟位置功能
        mOption.setMockEnable(false);
        mOption.setInterval(600000);
        return mOption;
    }

    /**
     * Holds the fragment only through a WeakReference, so the location client's listener does not
     * keep a destroyed fragment reachable. Callbacks are dropped once it is gone.
     */
    private static class MyLocationListener implements AMapLocationListener {
        private WeakReference<CityLiveFragment> mActivity;

        public MyLocationListener(CityLiveFragment activity) {
            mActivity = new WeakReference<CityLiveFragment>(activity);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            CityLiveFragment activity = mActivity.get();
            if (activity != null) {
                activity.onPlayLiveLocation(aMapLocation);
            }
        }
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mAdapter = new LiveAdapter(getActivity(), mLives);
        // Three columns. afterBindViewHolder sizes each cell to a third of the screen width so the
        // cells tile the row.
        rv_livelist.setLayoutManager(new GridLayoutManager(getActivity(), 3, 1, false));
        rv_livelist.addItemDecoration(new VerticalGridDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
        rv_livelist.setAdapter(mAdapter);
    }

    private void queryLiveList() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("page", String.valueOf(pageNo));
        param.add("num", String.valueOf(pageNum));
        // Requests HOST + "v2/live/list/nearby/" + cityCode + "?" with the "page" and "num"
        // parameters.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/nearby/" + cityCode + "?", param, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LiveListResponse>() {
                    }.getType();
                    LiveListResponse responseResult = gson.fromJson(result, type);
                    // The list changes only when api_code is "200". A parse or null failure is
                    // caught here, so the indicator and footer steps below still run.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // Refresh and city queries replace the old items, while load-more appends
                        // the new page.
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
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // The footer stays enabled only for a full, nonempty multiple of the page size.
                // For example, 15 or 30 items enable it, while 22 or 0 disable it because the last
                // page came back short or empty.
                if (mLives.size() % pageNum != 0 || mLives.size() == 0) {
                    pullView.setCanPullFoot(false);
                } else {
                    pullView.setCanPullFoot(true);
                }
            }

            @Override
            public void onException(Throwable e) {
                // The same footer rule is applied on failure. The list is unchanged, so the footer
                // keeps the state it had before.
                if (mLives.size() % pageNum != 0 || mLives.size() == 0) {
                    pullView.setCanPullFoot(false);
                } else {
                    pullView.setCanPullFoot(true);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }
        });
    }

    /**
     * Message 0 finishes the header after a refresh and the footer otherwise. The Handler is
     * created with the fragment, so the finish runs on that thread's looper whichever thread calls
     * stopRefreshOrLoad.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CITY:
                    // The picker returns "citycode" and "cityname". The query restarts at page 0
                    // in MODE_QUERY, so the new city's list replaces the old one behind the
                    // full-screen progress.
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
            // Square cells a third of the screen wide, e.g. 1080 px gives 360 × 360.
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().height = width;
            holder.itemView.getLayoutParams().width = width;
            LiveListResponse.LiveItem item = getItem(position);
            LiveListResponse.User user = getItem(position).getAnchor();
            holder.tv_nick.setText(user.getNickname());
            String place = item.getLocation();
            // An empty location shows a fixed placeholder instead of a blank label.
            if (TextUtils.isEmpty(place)) holder.tv_place.setText("火星");
            else {
                holder.tv_place.setText(place);
            }
            ImageUtil.showUrl(getContext(), holder.iv_cover, 150, 150, NetConfig.getImageUrl(user.getLive_banner()));
            // The level badge is looked up by the anchor's rank id. With no match it is set
            // INVISIBLE, not GONE, so the cell keeps its layout.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                    // Opens the stream using the anchor's haoma as the "roomnumber" extra.
                    intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the views of item_home_new_live, each field tagged with its view id through
     * LibRecInject.
     */
    private class LiveHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }
}
