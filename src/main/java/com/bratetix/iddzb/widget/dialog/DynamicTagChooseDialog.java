/*
 * Shows a bottom dialog with a five-row wheel for picking one tag from a list supplied by the
 * caller. setData must be called with a non-empty list before the dialog is created, because
 * afterOnCreate fills the wheel from it and preselects the first entry. Each wheel selection is
 * stored and reported through Listener.onSelected, and any dismissal calls Listener.onDismiss.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.pojo.home.HomeTagsResponse;

import java.util.ArrayList;

import lib.wheelview.one.adapter.ArrayWheelAdapter;
import lib.wheelview.one.widget.WheelItem;
import lib.wheelview.one.widget.WheelView;

public class DynamicTagChooseDialog extends BaseDialog {
    @Inject(R.id.wv_tag)
    private WheelView wv_tag;
    private ArrayList<HomeTagsResponse.Data> mData;
    private HomeTagsResponse.Data mSelected;
    private Listener listener;

    public DynamicTagChooseDialog(Context context) {
        super(context);
    }

    public DynamicTagChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DynamicTagChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_dynamictagchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        wv_tag.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<HomeTagsResponse.Data>() {
            @Override
            public void onItemSelected(int position, HomeTagsResponse.Data o) {
                // The latest choice is kept in mSelected and reported at once, so the listener
                // sees every intermediate wheel position, not just a final pick.
                mSelected = o;
                if (listener != null) {
                    listener.onSelected(mSelected);
                }

            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setData(ArrayList<HomeTagsResponse.Data> mData) {
        this.mData = mData;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        wv_tag.setWheelSize(5);
        wv_tag.setWheelAdapter(new Adapter(getActivity()));
        // mData is read here, so a setData call after creation does not update the wheel.
        wv_tag.setWheelData(mData);
        // The first item is preselected without calling the listener. A null list throws
        // NullPointerException and an empty one IndexOutOfBoundsException.
        mSelected = mData.get(0);
        wv_tag.setSelection(0);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.steelblue);
        wv_tag.setStyle(style);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private class Adapter extends ArrayWheelAdapter<HomeTagsResponse.Data> {
        private Context mContext;

        public Adapter(Context context) {

            super(context);
            mContext = context;
        }


        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // Reuses the wheel's recycled row when one is given; otherwise it creates a WheelItem.
            // The cast below relies on every row being a WheelItem.
            if (convertView == null) {
                convertView = new WheelItem(mContext);
            }
            WheelItem wheelItem = (WheelItem) convertView;
            HomeTagsResponse.Data item = getItem(position);
            wheelItem.setText(item.getName());
            return convertView;
        }
    }

    /**
     * Concrete class whose callbacks do nothing by default, so callers override only the ones they
     * need.
     */
    public static class Listener {
        public void onDismiss() {
        }

        public void onSelected(HomeTagsResponse.Data selected) {
        }


    }
}
