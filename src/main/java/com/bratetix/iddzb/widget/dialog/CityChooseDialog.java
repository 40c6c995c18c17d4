/*
 * Keeps a province list and a map from province to its cities, and shows them in two
 * NumberPickers; moving the province wheel rebuilds the city wheel through showCitys. All drawing
 * goes through showProvinces and then showCitys, which run after create, on each show, on setCitys
 * once views exist, and after a table query. The query runs only when the lists are missing or
 * empty at show time, and only one runs at a time. Its result replaces the lists only if it found
 * at least one province. Confirm reads the pair at the wheels' current positions from the lists
 * held at that moment.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.db.city.CityTable;
import com.bratetix.iddzb.db.city.CityTableManager;
import com.bratetix.iddzb.db.city.ProvinceTable;
import com.bratetix.iddzb.db.city.ProvinceTableManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom picker of a province and one of its cities, in two wheels. The lists come from the caller
 * (setCitys); when it has none, or they are empty when the dialog shows, they are read from the
 * province and city tables. Confirm reports the pair; it does nothing while there is no city.
 */
public class CityChooseDialog extends BaseDialog {
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.np_province)
    private NumberPicker np_province;
    @Inject(R.id.np_city)
    private NumberPicker np_city;

    private ArrayList<ProvinceTable> mProvinces;
    private HashMap<ProvinceTable, ArrayList<CityTable>> mCitys;
    private boolean isQuerying;

    private Listener listener;

    public CityChooseDialog(Context context) {
        super(context);
    }

    public CityChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CityChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_citychoose);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        // Without wrapping, both wheels stop at their first and last entries.
        np_province.setWrapSelectorWheel(false);
        np_city.setWrapSelectorWheel(false);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        np_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCitys(newVal);
            }
        });
        // The caller's lists may still be filling when the dialog is built, so each show reads
        // them again.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A null map alone also triggers a query, even when provinces are present.
                if (mProvinces == null || mProvinces.isEmpty() || mCitys == null) {
                    queryCitys();
                } else {
                    showProvinces();
                }
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showProvinces();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // province is null when the lists are missing or the index is out of range.
                ProvinceTable province = getProvince(np_province.getValue());
                CityTable city = null;
                if (province != null) {
                    ArrayList<CityTable> citys = mCitys.get(province);
                    int index = np_city.getValue();
                    // The bound check covers the single blank entry the city wheel shows when
                    // there are no cities.
                    if (citys != null && index < citys.size()) {
                        city = citys.get(index);
                    }
                }
                // Without a city the dialog stays open and the listener is not called.
                if (city == null) {
                    return;
                }
                if (listener != null) {
                    listener.onSelected(province, city);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Keeps the caller's objects, so a list the caller is still filling shows complete on a later
     * show. Provinces without an entry in the map show no cities.
     */
    public void setCitys(ArrayList<ProvinceTable> provinces, HashMap<ProvinceTable, ArrayList<CityTable>> citys) {
        this.mProvinces = provinces;
        this.mCitys = citys;
        // Before the views exist only the lists are stored; afterOnCreate draws them.
        if (np_province != null) {
            showProvinces();
        }
    }

    private ProvinceTable getProvince(int index) {
        // Returns null whenever the map is missing too, so callers can index mCitys after a
        // non-null result.
        if (mProvinces == null || mCitys == null || index < 0 || index >= mProvinces.size()) {
            return null;
        }
        return mProvinces.get(index);
    }

    private void showProvinces() {
        int count = mProvinces == null ? 0 : mProvinces.size();
        // A picker needs at least one value, so an empty list shows a single blank entry, e.g. 0
        // provinces gives [""] and a range of 0 to 0.
        String[] names = new String[Math.max(count, 1)];
        if (count == 0) {
            names[0] = "";
        }
        for (int i = 0; i < count; i++) {
            names[i] = nameOf(mProvinces.get(i).getRegion_name());
        }
        // The current selection is kept, clamped to the new last index, e.g. position 5 with 3 new
        // names becomes 2.
        int current = Math.min(np_province.getValue(), names.length - 1);
        setValues(np_province, names);
        np_province.setValue(current);
        showCitys(current);
    }

    private void showCitys(int provinceIndex) {
        ProvinceTable province = getProvince(provinceIndex);
        ArrayList<CityTable> citys = province == null ? null : mCitys.get(province);
        int count = citys == null ? 0 : citys.size();
        String[] names = new String[Math.max(count, 1)];
        if (count == 0) {
            names[0] = "";
        }
        for (int i = 0; i < count; i++) {
            names[i] = nameOf(citys.get(i).getRegion_name());
        }
        setValues(np_city, names);
        // The city wheel goes back to its first entry on each redraw.
        np_city.setValue(0);
        // Confirm is disabled while only the blank city entry is shown.
        tv_confirm.setEnabled(count > 0);
    }

    /**
     * NumberPicker checks the shown values against the range, so the old values go before the
     * range changes.
     */
    private static void setValues(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
    }

    private static String nameOf(String name) {
        return name == null ? "" : name;
    }

    private void queryCitys() {
        // A second show while a query runs does not start another one.
        if (isQuerying) {
            return;
        }
        isQuerying = true;
        new QueryCityTask().execute();
    }

    /**
     * Reads both tables off the main thread and groups the cities under the province whose s_id is
     * their parent_id. Provinces without a city are left out.
     */
    private class QueryCityTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ProvinceTable> provinces = new ArrayList<>();
        private HashMap<ProvinceTable, ArrayList<CityTable>> citys = new HashMap<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<ProvinceTable> provinceTables = (ArrayList<ProvinceTable>) ProvinceTableManager.getInstance().findAll();
                ArrayList<CityTable> cityTables = (ArrayList<CityTable>) CityTableManager.getInstance().findAll();
                if (provinceTables == null || cityTables == null) {
                    return null;
                }
                for (ProvinceTable province : provinceTables) {
                    ArrayList<CityTable> list = new ArrayList<>();
                    for (CityTable city : cityTables) {
                        // Cities with a null parent_id are skipped. Each city is compared against
                        // every province.
                        if (city.getParent_id() != null && city.getParent_id().equals(province.getS_id())) {
                            list.add(city);
                        }
                    }
                    if (!list.isEmpty()) {
                        provinces.add(province);
                        citys.put(province, list);
                    }
                }
            } catch (Exception e) {
                Log.e("CityChooseDialog", "Reading the province and city tables failed", e);
                // Both results are cleared, so a partly built result is never applied.
                provinces.clear();
                citys.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isQuerying = false;
            // An empty result keeps the lists already held, but the wheels are still redrawn.
            if (!provinces.isEmpty()) {
                mProvinces = provinces;
                mCitys = citys;
            }
            showProvinces();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * An empty default, so callers override only onSelected.
     */
    public static class Listener {
        public void onSelected(ProvinceTable province, CityTable city) {
        }
    }
}
