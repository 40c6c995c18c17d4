/*
 * Lets the user pick a city from a locally stored list and returns the choice to the calling
 * screen. On start it sets up two lists, then tries a single location fix; either the fix or a
 * denied permission leads to an AsyncTask that reads every stored city row, sorts the rows by
 * first pinyin letter and fills the main list. The list order is: the located city (only when the
 * fix succeeded), then an empty slot drawn as a grid of fixed hot cities, then the sorted cities.
 * The fields locationposition and hotposition record where those first two rows sit, and the
 * adapter, header labels and sidebar index all depend on them. Typing in the search box filters
 * the loaded list into a second list that is shown over it.
 */
package com.bratetix.iddzb.module.live.city;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.adapter.BaseGroupAdapter;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.db.city.CityAllTable;
import com.bratetix.iddzb.db.city.CityAllTableManager;
import com.bratetix.iddzb.pojo.city.CityListResponse;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.recyclerview.quickguide.QuickSideBarView;

/**
 * Whichever row is tapped, the screen finishes with RESULT_OK and an Intent carrying the extras
 * "cityid", "cityname" and "citycode".
 */
public class CitySelectedActivity extends BaseActivity {
    @Inject(R.id.et_search)
    private EditText et_search;
    @Inject(R.id.rv_citys)
    private MyRecyclerView rv_citys;
    @Inject(R.id.rv_search)
    private MyRecyclerView rv_search;
    @Inject(R.id.qsb_sidebar)
    private QuickSideBarView qsb_sidebar;
    /**
     * Both are set only by a successful location fix; when both are non-null, onPostExecute puts a
     * located-city entry at index 0.
     */
    private String cityCode;
    private String cityName;
    /**
     * Maps each sidebar label to the list index of the first row carrying it, in list order;
     * rebuilt by setLetters.
     */
    private LinkedHashMap<String, Integer> letters;
    private AMapLocationClient mLocationClient;

    /**
     * Holds the activity only weakly, and is nulled in onDestroy so that a late location callback
     * has no target.
     */
    private MyLocationListener mAMapLocationListener = new MyLocationListener(this);
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    private CityAdapter mCityAdapter;
    /**
     * Backing list of CityAdapter; it is cleared and refilled in place, never reassigned, so the
     * adapter keeps seeing it.
     */
    private ArrayList<CityListResponse.City> mCitys;
    private SearchAdapter mSearchAdapter;
    /**
     * Backing list of SearchAdapter, replaced in place by search().
     */
    private ArrayList<CityListResponse.City> mSearchs;
    /**
     * Index of the hot-cities row: 0 without a location fix, 1 when a located city takes index 0.
     */
    private int hotposition=0;
    /**
     * Index of the located-city row, or -1 when there is none; the default matches the case with
     * no location fix.
     */
    private int locationposition=-1;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_cityselect);
    }

    @Override
    protected void initViews() {




    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the result list; any other text re-filters on every edit,
                // e.g. typing "bei" keeps the cities whose pinyin contains "bei".
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    rv_search.setVisibility(View.GONE);
                } else {
                    rv_search.setVisibility(View.VISIBLE);
                    search(et_search.getText().toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must run before the list can load, because QueryLevelListTask writes into mCitys and the
        // adapters created here.
        initList();
        // When permission is already held, location starts at once; otherwise the list loads after
        // onLocationPermission reports the result.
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
            new QueryLevelListTask().execute();
        }
    }

    protected void onPlayLiveLocation(AMapLocation aMapLocation) {

        if (null != aMapLocation) {
            int errorcode = aMapLocation.getErrorCode();
            // An error code of 0 is the success case for an AMap location; any other code is
            // treated like a null result.
            if (errorcode == 0) {
                cityCode=aMapLocation.getCityCode();
                cityName=aMapLocation.getCity();
                // The located city will be inserted ahead of the hot placeholder, which shifts the
                // placeholder to index 1.
                locationposition=0;
                hotposition=1;

            } else {
                // Resets both indexes to the layout without a located row, so a failed fix after
                // an earlier success cannot leave stale positions.
                locationposition=-1;
                hotposition=0;
            }

        } else {
            locationposition=-1;
            hotposition=0;
        }
        // With the permission granted, the city list is loaded from here, after a location
        // result of either kind has arrived.
        mLocationClient.stopLocation();
        new QueryLevelListTask().execute();
    }

    protected void initLocation() {
        // A new client is created on each call and replaces any earlier one in the field.
        mLocationClient = new AMapLocationClient(this);
        // 设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        AMapLocationClientOption option = getLocateOption();
        // 设置定位参数
        mLocationClient.setLocationOption(option);
        // 启动定位
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before the client is destroyed, so no callback can arrive
        // during teardown.
        if (null != mLocationClient) {
            mLocationClient.setLocationListener(null);
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mAMapLocationListener = null;
        super.onDestroy();
    }

    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 获取得到地址信息
        mOption.setNeedAddress(true);
        // 是否只是一次定位
        mOption.setOnceLocation(true);
        // 开启WIFI主动扫描
        mOption.setWifiActiveScan(true);
        // 禁止模拟定位
        mOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mOption.setInterval(10 * 60 * 1000);

        return mOption;
    }

    private static class MyLocationListener implements AMapLocationListener {
        /**
         * A weak reference keeps the location client from holding a finished activity alive; once
         * the activity is collected, results are dropped.
         */
        private WeakReference<CitySelectedActivity> mActivity;

        public MyLocationListener(CitySelectedActivity a) {
            mActivity = new WeakReference<CitySelectedActivity>(a);
        }

        public void onLocationChanged(AMapLocation aMapLocation) {
            CitySelectedActivity activity = mActivity.get();
            if (null != activity) {
                activity.onPlayLiveLocation(aMapLocation);
            }
        }
    }

    /**
     * Matches the key case-insensitively against the pinyin, but case-sensitively against the
     * region name, and scans mCitys in list order, so results keep the main list's order.
     */
    private void search(String key) {
        ArrayList<CityListResponse.City> temps = new ArrayList<>();
        for (CityListResponse.City city : mCitys) {
            // Any entry whose lookup throws is skipped, and the scan carries on with the next
            // city.
            try {
                if (city.getPinyin().toLowerCase().contains(key.toLowerCase()) || city.getRegion_name().contains(key)) {
                    temps.add(city);
                }
            } catch (Exception e) {

            }

        }
        // The list is refilled rather than replaced, because SearchAdapter holds this same list
        // object.
        mSearchs.clear();
        mSearchs.addAll(temps);
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Both adapters keep references to mCitys and mSearchs, so later updates only mutate these
     * lists and then notify the adapters.
     */
    private void initList() {
        mCitys = new ArrayList<>();
        mCityAdapter = new CityAdapter(this, mCitys);
        rv_citys.setLayoutManager(new LinearLayoutManager(this));
        rv_citys.setAdapter(mCityAdapter);
        rv_citys.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .drawable(R.drawable.shape_div)
                        .build());


        mSearchs = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(this, mSearchs);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        rv_search.setAdapter(mSearchAdapter);
        rv_search.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .drawable(R.drawable.shape_div)
                        .build());


    }

    private class QueryLevelListTask extends AsyncTask<Void, Void, ArrayList<CityListResponse.City>> {

        @Override
        protected ArrayList<CityListResponse.City> doInBackground(Void... params) {
            showBbProgress();

            // Reads every stored city row at once; an empty or null result makes the task return
            // null.
            ArrayList<CityAllTable> tables = (ArrayList<CityAllTable>) CityAllTableManager.getInstance().findAll();
            if (tables != null && tables.size() != 0) {
                ArrayList<CityListResponse.City> temps = new ArrayList<>();
                for (CityAllTable t : tables) {
                    CityListResponse.City city = new CityListResponse.City();
                    city.setId(t.getS_id());
                    city.setPinyin(t.getPinyin());
                    city.setRegion_name(t.getRegion_name());
                    city.setParent_id(t.getParent_id());
                    city.setRegion_type(t.getRegion_type());
                    city.setCode(t.getCode());
                    temps.add(city);
                }
                // Sorting also inserts the hot-city placeholder at index 0 of the result.
                sortCitis(temps);
                return temps;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CityListResponse.City> temps) {
            // The list is rebuilt from scratch: located city first (if any), then the placeholder
            // and sorted rows from doInBackground.
            mCitys.clear();
            // Requires both values, so a fix that set only one of them adds no located row.
            if (cityCode != null && cityName != null) {
                CityListResponse.City city = new CityListResponse.City();
                city.setCode(cityCode);
                city.setRegion_name(cityName);
                mCitys.add(city);
            }
            if (temps != null && temps.size() != 0) {
                mCitys.addAll(temps);
                // The sidebar index is rebuilt only when stored rows exist; with no rows the list
                // keeps at most the located city, and the sidebar is not updated.
                mHandler.sendEmptyMessage(0);
            }
            mCityAdapter.notifyDataSetChangedHandler();
            dismissBbProgress();
        }
    }

    /**
     * Created during activity construction, so messages are handled on the main thread, where
     * setLetters can touch the sidebar view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setLetters();
                    break;
            }
        }
    };

    private ArrayList<CityListResponse.City> sortCitis(ArrayList<CityListResponse.City> temps) {
        // 按拼音首字母排序，再在最前面插入热门城市占位项
        Collections.sort(temps, new CityComparator());
        CityListResponse.City city=new CityListResponse.City();
        // A blank City is enough, because the hot row is chosen by its index, not by its contents.
        temps.add(0,city);
        return temps;
    }

    /**
     * Compares only the first pinyin character, case-sensitively; Collections.sort is stable, so
     * cities sharing a first letter keep the order in which the table returned them.
     */
    private class CityComparator implements Comparator<CityListResponse.City> {
        @Override
        public int compare(CityListResponse.City lhs, CityListResponse.City rhs) {
                // Every stored city needs a non-empty pinyin here, or substring(0, 1) throws and
                // the sort fails.
                String a = lhs.getPinyin().substring(0, 1);
                String b = rhs.getPinyin().substring(0, 1);
                int flag = a.compareTo(b);
                return flag;
        }
    }

    /**
     * Example: with a located row at 0, hot at 1, then "anshan", "baoding", "beijing", the map
     * becomes 定位→0, 热门→1, A→2, B→3, and a sidebar tap can jump to the first row of a letter.
     */
    private void setLetters(){
        letters = new LinkedHashMap<>();
        int i=0;
        for (CityListResponse.City c : mCitys) {
            String value ;
            if (i==locationposition) {//定位
                value = "定位";
            }else if (i==hotposition){//热门
                value = "热门";
            }else {
                value = c.getPinyin().substring(0, 1).toUpperCase();
            }
            // Only the first index of each label is kept, so later cities with the same letter do
            // not move the jump target.
            if (!letters.containsKey(value)) {
                letters.put(value, i);
            }
            i++;
        }
        qsb_sidebar.setLetters(letters);
    }

    private class CityAdapter extends BaseGroupAdapter<HeaderHolder, CityHolder, CityListResponse.City> {

        public CityAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        /**
         * Every position gets its own view type, so the hot-grid row's view is never recycled into
         * an ordinary city row, or the other way round.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Only the position equal to hotposition gets the grid layout; every other position,
            // including the located city, uses the plain item layout.
            if(viewType==hotposition){
                return LayoutInflater.from(getContext()).inflate(R.layout.item_city_hot, parent, false);
            }else {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_city_item, parent, false);
            }

        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_header, parent, false);
        }

        @Override
        protected HeaderHolder createGroupHolder(ViewGroup parent, View headerView, int viewType) {
            return new HeaderHolder(headerView);
        }

        @Override
        protected CityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CityHolder holder, int position) {
            // The hot row ignores its own data item and shows a fixed list of nine cities, built
            // again on every bind, in a three-column grid.
            if (position == hotposition){
                ArrayList<CityListResponse.City> temps = new ArrayList<>();
                CityListResponse.City c = new CityListResponse.City();
                c.setId("2");
                c.setRegion_name("北京");
                c.setCode("010");
                CityListResponse.City c1 = new CityListResponse.City();
                c1.setId("10");
                c1.setRegion_name("上海");
                c1.setCode("021");
                CityListResponse.City c2 = new CityListResponse.City();
                c2.setId("235");
                c2.setRegion_name("广州");
                c2.setCode("020");
                CityListResponse.City c3 = new CityListResponse.City();
                c3.setId("237");
                c3.setRegion_name("深圳");
                c3.setCode("0755");
                CityListResponse.City c4 = new CityListResponse.City();
                c4.setId("125");
                c4.setRegion_name("杭州");
                c4.setCode("0571");
                CityListResponse.City c5 = new CityListResponse.City();
                c5.setId("112");
                c5.setRegion_name("南京");
                c5.setCode("025");
                CityListResponse.City c6 = new CityListResponse.City();
                c6.setId("3");
                c6.setRegion_name("天津");
                c6.setCode("022");
                CityListResponse.City c7 = new CityListResponse.City();
                c7.setId("207");
                c7.setRegion_name("武汉");
                c7.setCode("027");
                CityListResponse.City c8 = new CityListResponse.City();
                c8.setId("23");
                c8.setRegion_name("重庆");
                c8.setCode("023");
                temps.add(c);
                temps.add(c1);
                temps.add(c2);
                temps.add(c3);
                temps.add(c4);
                temps.add(c5);
                temps.add(c6);
                temps.add(c7);
                temps.add(c8);
                HotCityAdapter adapter =new HotCityAdapter(getContext(),temps);
                holder.rv_city.setLayoutManager(new AutoMeasureGrideLayoutManager(getContext(),3));
                holder.rv_city.setAdapter(adapter);
            }else {
                holder.tv_city.setText(getItem(position).getRegion_name());
                // The position captured here is the one from bind time; the tap returns that row's
                // id, name and code and closes the screen.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("cityid", getItem(position).getId());
                        intent.putExtra("cityname",getItem(position).getRegion_name());
                        intent.putExtra("citycode",getItem(position).getCode());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }


        }

        @Override
        public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
            // Header text follows the same three cases as setLetters, so the group headers and the
            // sidebar labels match.
            if (position == locationposition){
                holder.tv_head.setText("定位");
            }else if (position == hotposition){
                holder.tv_head.setText("热门");
            }else {
                holder.tv_head.setText(getItem(position).getPinyin().substring(0, 1).toUpperCase());
            }

        }

        @Override
        public String getHeaderString(int position) {
            if (position == locationposition){
                return "定位";
            }else if (position == hotposition){
                return "热门";
            }else {
                return getItem(position).getPinyin().substring(0, 1);
            }

        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_head)
        public TextView tv_head;

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by the plain rows, which use tv_city, and the hot row, which uses rv_city; a row uses
     * only the view that its layout supplies.
     */
    private class CityHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_city)
        public TextView tv_city;
        @LibRecInject(R.id.rv_city)
        public MyRecyclerView rv_city;


        public CityHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the filtered mSearchs list in the plain item layout; tapping a result returns it just
     * as a main-list tap does.
     */
    private class SearchAdapter extends BaseAdapter<CityHolder, CityListResponse.City> {

        public SearchAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_item, parent, false);

        }

        @Override
        protected CityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CityHolder holder, int position) {
            holder.tv_city.setText(getItem(position).getRegion_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cityid", getItem(position).getId());
                    intent.putExtra("cityname",getItem(position).getRegion_name());
                    intent.putExtra("citycode",getItem(position).getCode());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }
    }

    /**
     * Fills the grid inside the hot row; a tap returns the hard-coded id, name and code of that
     * cell.
     */
    private class HotCityAdapter extends BaseAdapter<HotCityHolder, CityListResponse.City> {

        public HotCityAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_hot_item, parent, false);

        }

        @Override
        protected HotCityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HotCityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(HotCityHolder holder, int position) {
            holder.tv_city.setText(getItem(position).getRegion_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cityid", getItem(position).getId());
                    intent.putExtra("cityname",getItem(position).getRegion_name());
                    intent.putExtra("citycode",getItem(position).getCode());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }
    }

    private class HotCityHolder extends RecyclerView.ViewHolder{
        @LibRecInject(R.id.tv_city)
        public TextView tv_city;
        public HotCityHolder(View itemView) {
            super(itemView);
        }
    }
}
