/*
 * A loading dialog that shows an animated image with a tip line. The back key can cancel it, but a
 * touch outside cannot. setMessage may be called before or after creation: the text is always kept
 * in mTip, and it is shown at once only if the view has been injected. Otherwise afterOnCreate
 * applies it.
 */
package com.bratetix.iddzb.widget.dialog.simple;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.util.ImageUtil;

public class BbProgressDialog extends BaseDialog {

    @Inject(R.id.iv_gif)
    private ImageView iv_gif;
    @Inject(R.id.tv_tip)
    private TextView tv_tip;
    private String mTip;

    public BbProgressDialog(Context context) {
        super(context, R.style.giftdialog);
    }

    public BbProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BbProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_bbprogress);
    }

    @Override
    protected void initViews() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ImageUtil.showRes(this.getActivity(), iv_gif, R.drawable.loading_progress);
        // A tip that was never set becomes an empty string, so the label is cleared rather than
        // keeping the layout's text.
        if (mTip == null) {
            mTip = "";
        }
        tv_tip.setText(mTip);
    }

    /**
     * tv_tip is still null before injection, so an early call only stores the text.
     */
    public void setMessage(String s) {
        mTip = s;
        if (tv_tip != null) {
            tv_tip.setText(s);
        }
    }

}
