/*
 * Displays a room password as up to six single-character cells and lets the user share it to
 * WeChat or QQ, or copy it to the clipboard. The caller passes the room and password through
 * setRoomInfo. If that happens before the dialog is created, afterOnCreate fills the cells; if
 * after, setRoomInfo redraws them itself. share builds its content from the stored RoomInfo and
 * password, so setRoomInfo must run before a share button is tapped. A completed share is reported
 * to the server by addShareCount.
 */
package com.bratetix.iddzb.module.room;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.HttpUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import lib.okhttp.simple.HttpListener;
import lib.util.DisplayUtil;

public class RoomPwdShareDialog extends BaseDialog {
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.tv_1)
    private TextView tv_1;
    @Inject(R.id.tv_2)
    private TextView tv_2;
    @Inject(R.id.tv_3)
    private TextView tv_3;
    @Inject(R.id.tv_4)
    private TextView tv_4;
    @Inject(R.id.tv_5)
    private TextView tv_5;
    @Inject(R.id.tv_6)
    private TextView tv_6;
    @Inject(R.id.qqLL)
    private LinearLayout qqLL;
    @Inject(R.id.wxLL)
    private LinearLayout wxLL;
    @Inject(R.id.fzLL)
    private LinearLayout fzLL;
    /**
     * Room whose owner id, avatar time, nickname and room number feed the share content; it stays
     * null until setRoomInfo.
     */
    private RoomInfo mRoomInfo;
    private String pwd;

    /**
     * Creates a dialog window that uses the default dialog theme.
     * <p>
     * The supplied {@code context} is used to obtain the window manager and
     * base theme used to present the dialog.
     * Context should be an Activity
     *
     * @param context the context in which the dialog should run
     */
    public RoomPwdShareDialog(Context context) {
        super(context);
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     * <p>
     * The supplied {@code context} is used to obtain the window manager and
     * base theme used to present the dialog.
     * Context should be an Activity
     *
     * @param context    the context in which the dialog should run
     * @param themeResId a style resource describing the theme to use for the
     *                   window
     */
    public RoomPwdShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RoomPwdShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_roompwdshare);
    }

    @Override
    protected void initViews() {
        float scalew = 0.75f;
        // The window height is tied to its width by a fixed 1.115 ratio and then expressed as a
        // fraction of screen height: on a 1080 by 1920 screen, h = 0.75 × 1080 × 1.115 = 903.15
        // px, so scaleh is about 0.47.
        float h = scalew * DisplayUtil.getDisplayMetrics(getContext()).widthPixels * 1.115f;
        float scaleh = h / (float) DisplayUtil.getScreenHeight(getContext());
        initWindow(0.75f, scaleh, 17);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        qqLL.setOnClickListener(this);
        wxLL.setOnClickListener(this);
        fzLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then the view id picks close, a share target or
        // copy.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.wxLL:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qqLL:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.fzLL:
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The whole password is copied, including any characters past the six shown in the
                // cells.
                cm.setText(pwd);
                showToastLong("密码已复制到剪切板");
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Characters past the sixth are not shown, and a shorter password leaves the remaining
        // cells with their layout text.
        if (pwd != null) {
            int len = pwd.length();
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    tv_1.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 1) {
                    tv_2.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 2) {
                    tv_3.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 3) {
                    tv_4.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 4) {
                    tv_5.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 5) {
                    tv_6.setText(String.valueOf(pwd.charAt(i)));
                }

            }
        }
    }

    public void setRoomInfo(RoomInfo roomInfo, String passw) {
        mRoomInfo = roomInfo;
        pwd = passw;
        // iv_close is non-null only once the views are injected, so this tells whether the dialog
        // has been created; before that, only the values are stored and afterOnCreate renders them
        // later.
        if (iv_close != null) {
            if (pwd == null) {
                pwd = "";
            }
            // Every cell is cleared first so a shorter new password leaves none of the old
            // characters; a null password becomes "" and leaves all six empty.
            for (TextView tv : new TextView[]{tv_1, tv_2, tv_3, tv_4, tv_5, tv_6}) {
                tv.setText("");
            }
            int len = pwd.length();
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    tv_1.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 1) {
                    tv_2.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 2) {
                    tv_3.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 3) {
                    tv_4.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 4) {
                    tv_5.setText(String.valueOf(pwd.charAt(i)));
                } else if (i == 5) {
                    tv_6.setText(String.valueOf(pwd.charAt(i)));
                }

            }
        }
    }

    private void share(SHARE_MEDIA platform) {
        // Sharing goes ahead only when the target client is installed; otherwise an install prompt
        // for that platform is toasted, and a platform not named in the switch gets no message.
        if (UMShareAPI.get(getContext()).isInstall(getActivity(), platform)) {
            // The share library is given progress dialogs through its static Config fields.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            // The image is the room owner's avatar URL, built from the user id and avatar update
            // time. The title and text both carry the nickname and password, and the link is the
            // room's live page under SHARE_RELEASE.
            UMImage image = new UMImage(getContext(), NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            ShareAction shareAction = new ShareAction(getActivity());
            shareAction.setPlatform(platform)
                    .withMedia(image)
                    .withTitle(mRoomInfo.getNickname() + "正在豆豆Live卖萌，密码是" + pwd)
                    .withText(mRoomInfo.getNickname() + "正在豆豆Live卖萌，密码是" + pwd)
                    .withTargetUrl(NetConfig.SHARE_RELEASE + "/live/" + mRoomInfo.getRoomnumber())
                    .setCallback(mUMShareListener);

            shareAction.share();
        } else {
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

    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    private void addShareCount() {
        // The GET uses a plain HttpListener with no overridden callbacks, so this code takes no
        // action on the response or on a failure.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener());
    }
}
