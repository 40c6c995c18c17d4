/*
 * Offers a full-width bottom sheet of share targets, each tied to one Umeng SHARE_MEDIA constant.
 * Callers set the title, text, target URL, image and an optional UMShareListener through the
 * setters before the user taps, because share reads those fields at click time. share first asks
 * UMShareAPI whether the target client is installed. If it is, share builds and fires a
 * ShareAction; otherwise it shows a toast naming the missing client. Whatever is tapped, onClick
 * closes the sheet afterwards.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareOptionDialog extends BaseDialog implements View.OnClickListener {
    private String title;
    private String text;
    private String target;
    /**
     * Optional; when it is null, the share is fired without a callback.
     */
    private UMShareListener listener;
    private UMImage image;

    @Inject(R.id.wxLL)
    private LinearLayout wxLL;
    @Inject(R.id.wxcircleLL)
    private LinearLayout wxcircleLL;
    @Inject(R.id.qqLL)
    private LinearLayout qqLL;
    @Inject(R.id.qzoneLL)
    private LinearLayout qzoneLL;
    @Inject(R.id.sinaLL)
    private LinearLayout sinaLL;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;


    public ShareOptionDialog(Context context) {
        super(context);
    }

    public ShareOptionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ShareOptionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_shareoption);
    }

    @Override
    protected void initViews() {
        // Uses a width factor of 1, wider than the 0.85 the room menus pass.
        initWindow(1f, 0.0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        wxcircleLL.setOnClickListener(this);
        wxLL.setOnClickListener(this);
        qqLL.setOnClickListener(this);
        qzoneLL.setOnClickListener(this);
        sinaLL.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // An unknown id matches no case but still reaches cancel below.
        switch (view.getId()) {
            case R.id.wxLL:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.wxcircleLL:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.qqLL:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.qzoneLL:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.sinaLL:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
        // Runs for every tapped view, so the sheet closes as soon as a share is started or a toast
        // is shown.
        cancel();
    }

    public void setListener(UMShareListener listener) {
        this.listener = listener;
    }

    public void setImage(UMImage image) {
        this.image = image;
    }

    private void share(SHARE_MEDIA platform) {
        boolean isInstalled = UMShareAPI.get(getActivity()).isInstall(getActivity(), platform);
        if (isInstalled) {
            // Config.dialog is a static field of the Umeng library, so this progress dialog stays
            // assigned process-wide until another share replaces it.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            ShareAction shareAction = new ShareAction(getActivity());
            // The fields are read at this moment, so setters called after the tap do not affect
            // this share. Null fields are passed through unchanged.
            shareAction.setPlatform(platform).withMedia(image)
                    .withTitle(title)
                    .withText(text)
                    .withTargetUrl(target);
            if (listener != null) {
                shareAction.setCallback(listener);
            }
            shareAction.share();

        } else {
            // WEIXIN and WEIXIN_CIRCLE share one message, as do QQ and QZONE. A platform with no
            // case here shows no toast.
            switch (platform) {
                case WEIXIN:
                    showToastShort("请先安装微信客户端");

                    break;
                case WEIXIN_CIRCLE:
                    showToastShort("请先安装微信客户端");

                    break;
                case QQ:
                    showToastShort("请先安装手机QQ客户端");

                    break;
                case QZONE:
                    showToastShort("请先安装手机QQ客户端");

                    break;
                case SINA:
                    showToastShort("请先安装新浪微博客户端");

                    break;
            }
        }
    }

}
