/*
 * Shows a centered dialog with one gift's image and price, and passes the gift id to a
 * caller-supplied Listener when the confirm image is tapped. Callers provide the data through
 * setInfo and the callback through setListener. setInfo may run before or after the dialog is
 * built, because afterOnCreate repeats the same rendering from the stored fields. Both the close
 * and confirm images dismiss the dialog.
 */
package com.bratetix.iddzb.module.room;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.util.ImageUtil;

import lib.util.DisplayUtil;

public class DaShangTip extends BaseDialog {
    @Inject(R.id.iv_close)
    private View iv_close;
    @Inject(R.id.iv_ok)
    private ImageView iv_ok;
    @Inject(R.id.iv_gift)
    private ImageView iv_gift;
    @Inject(R.id.tv_price)
    private TextView tv_price;
    private String img;
    private String price;
    private String id;

    private Listener listener;

    public DaShangTip(Context context) {
        super(context, R.style.CommonDialog);
    }

    public DaShangTip(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DaShangTip(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_dashangtip);
    }

    @Override
    protected void initViews() {
        // The window is 70% of the screen width, and its height follows a fixed 0.7373
        // width-to-height ratio, passed to initWindow as a fraction of screen height. On a 1080 x
        // 1920 screen, w is 756 px, h is about 1025 px and hs is about 0.53.
        float ws = 0.7f;
        float w = DisplayUtil.getDisplayMetrics(getContext()).widthPixels * ws;
        float h = w / 0.7373f;
        float hs = h / DisplayUtil.getScreenHeight(getContext());

        initWindow(ws, hs, Gravity.CENTER);

        // Child sizes scale from a 225-unit design width. With w = 756, s = 3.36, so close is 100
        // px square, confirm is 504 x 110 px, the gift is 201 px and the price text is 40.32 px.
        float s = w / 225f;
        iv_close.getLayoutParams().width = (int) (30 * s);
        iv_close.getLayoutParams().height = (int) (30 * s);

        iv_ok.getLayoutParams().width = (int) (150 * s);
        iv_ok.getLayoutParams().height = (int) (33 * s);

        iv_gift.getLayoutParams().width = (int) (60 * s);
        iv_gift.getLayoutParams().height = (int) (60 * s);

        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * s);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        iv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok:
                // The listener is optional; without one, confirm only dismisses the dialog.
                if (listener != null) {
                    listener.onConfirm(id);
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ImageUtil.showUrl(getActivity(), iv_gift, NetConfig.getImageUrl(img));
        // The price text is the stored price followed by the balance name from the app's config
        // info.
        tv_price.setText(price + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
    }

    public void setInfo(String giftid, String giftimg, String giftprice) {
        this.price = giftprice;
        this.img = giftimg;
        this.id = giftid;
        // iv_gift is non-null only once the views are injected; before that, the values wait in
        // the fields for afterOnCreate.
        if (iv_gift != null) {
            ImageUtil.showUrl(getActivity(), iv_gift, NetConfig.getImageUrl(img));
            tv_price.setText(price + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * It is a class with an empty default onConfirm, so subclasses may override it or leave it as
     * a no-op.
     */
    public static class Listener {
        public void onConfirm(String id) {

        }
    }
}
