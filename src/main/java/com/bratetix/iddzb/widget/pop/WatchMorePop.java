/*
 * Popup window whose every hook is empty: it sets no layout, attributes, views or listeners, so
 * its behaviour is whatever BasePopWindow provides on its own.
 */
package com.bratetix.iddzb.widget.pop;

import android.content.Context;

import com.bratetix.iddzb.application.base.BasePopWindow;

public class WatchMorePop extends BasePopWindow {

    public WatchMorePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {

    }

    @Override
    protected void onSetContentView() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate() {

    }
}
