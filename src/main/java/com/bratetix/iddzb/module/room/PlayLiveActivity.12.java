package com.bratetix.iddzb.module.room;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.NotifyBagCountEvent;
import com.bratetix.iddzb.entity.room.CostumFlyItem;
import com.bratetix.iddzb.entity.room.FlyItem;
import com.bratetix.iddzb.entity.room.KVCostumFlyItem;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.CostumFlyMsgCanvasView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.CostumFlyMsgExtra;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import lib.okhttp.simple.HttpListener;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live-room screen that turns gift and broadcast messages into fly-across banners in flymsgFL,
 * both plain ones and custom ones with a downloaded background image.
 */
public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.editLL)
    private LinearLayout editLL;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;

    private MyHandler mHandler;
    private ArrayList<MessageItem> mMsgs;
    private String mRoomNumber;
    private ArrayList<UserItem> mUsers;

    /**
     * Custom banners currently on screen with their requested y position; an entry is removed when
     * its animation ends.
     */
    private ArrayList<KVCostumFlyItem> mFlyKvs;

    /**
     * Decoded backgrounds keyed by file name, shared by every banner that uses the same file.
     */
    private HashMap<String, Bitmap> mFlyMsgBgBmps;
    /**
     * Absolute temp-file paths whose download is in progress, so the same background is not
     * fetched twice at once.
     */
    private ArrayList<String> mLoadingLux;

    /**
     * Number of on-screen banners per background file name; the bitmap is recycled when this drops
     * to zero.
     */
    private HashMap<String, Integer> mFlyMsgBgUse;
    private RoomInfo mRoomInfo;

    /**
     * openEdit treats modes 0 and 3 specially; the default 2 leaves the icon row and bottom game
     * alone.
     */
    private int mThisMode = 2;
    private boolean isBottomGameShow = false;
    private boolean isGiftListShow = false;
    private boolean isOpenEdit;

    /**
     * Handles a gift message: updates balances and room totals, then shows either a custom banner
     * (when the extra carries a background) or a plain one.
     */
    @Override
    protected void onGetServiceMsg(SANInfo sanInfo) {
        // Blocks the calling thread, polling every 500 ms, until room info, users and messages are
        // all set; an interrupt is ignored and the wait goes on.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        //如果是我送出的礼物，则需要更新余额
        if (sanInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sanInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
            EventBus.getDefault().post(new NotifyBagCountEvent("65", 1));
        }

        /**
         * 是当前房间的礼物消息，则需要更新直播间
         * user 总贡献
         * roomInfo 总贡献
         */
        if (sanInfo.getRoomnumber().equals(mRoomNumber)) {
            App.getApp().getUserInfo().setTotalpoint(sanInfo.getTopoint());
            // "exception" in the receiver balance means there is no usable value, so the stored
            // balance is kept.
            if (!"exception".equals(sanInfo.getToyue())) {
                App.getApp().getUserInfo().setBalance(sanInfo.getToyue());
                mHandler.sendEmptyMessage(15);
            }

            // Set before notifyZhuboInfo so the queued update sees the new total.
            mRoomInfo.setTotalpoint(sanInfo.getTopoint());
            notifyZhuboInfo();
        }

        /**
         * 这里处理全局的特殊礼物消息
         */
        if (sanInfo.getExtra() != null && !TextUtils.isEmpty(sanInfo.getExtra().getBg())) {
            CostumFlyMsgExtra extra = sanInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();
            //先从网络获取即可
            String url = NetConfig.getCostumFly(extra.getBg());
            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg(sanInfo.getMsg());
            // Type 2 marks a gift broadcast; onCallToShowFlyMessage reads SanInfo for this type.
            item.setType(2);

            ArrayList<CostumFlyMsgExtra.Colorz> colorzs = extra.getColors();
            if (colorzs != null && colorzs.size() != 0) {
                ArrayList<CostumFlyItem.MColor> colors = new ArrayList<>();
                for (CostumFlyMsgExtra.Colorz colorz : colorzs) {
                    CostumFlyItem.MColor color = new CostumFlyItem.MColor();
                    color.setColor(colorz.getColor());
                    // Every numeric extra field arrives as a string; a non-numeric value throws
                    // NumberFormatException here, outside the try, and the message is not shown.
                    color.setStart(Integer.valueOf(colorz.getStart()));
                    color.setEnd(Integer.valueOf(colorz.getEnd()));
                    colors.add(color);
                }
                item.setColors(colors);
            }
            item.setTxtsize(Float.valueOf(extra.getSize()));
            item.setTxtcolor(extra.getColor());
            item.setPaddingleft(Integer.valueOf(extra.getPl()));
            item.setPaddingright(Integer.valueOf(extra.getPr()));
            item.setPaddingtop(Integer.valueOf(extra.getSizeTop()));
            item.setStaytime(Long.valueOf(extra.getStaytime()));

            item.setNl(Integer.valueOf(extra.getNl()));
            item.setNt(Integer.valueOf(extra.getNt()));
            item.setNr(Integer.valueOf(extra.getNr()));
            item.setNb(Integer.valueOf(extra.getNb()));
            item.setPositiony(Float.valueOf(extra.getPos()));

            try {
                String id = sanInfo.getFromid();
                // An id of zero or below is a system sender with no avatar; a non-numeric id
                // throws and is handled the same way by the catch.
                if (Long.valueOf(id) <= 0) {
                    item.setAvatar(null);//系统
                } else {
                    // The bust value is appended to the avatar URL so a changed avatar is fetched
                    // again; it stays empty for user types other than 0 and 1.
                    String bust = "";
                    if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
                        //是主播
                        bust = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem vuser = findUserItem(sanInfo.getFromid());
                        if (vuser == null) {
                            // Unknown sender: the current time makes the URL unique, so no cached
                            // avatar is used.
                            bust = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (vuser.getType()) {
                                case 0://欢迎消息
                                    bust = vuser.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1://普通消息
                                    bust = vuser.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }

                    item.setAvatar(NetConfig.getAvatar(sanInfo.getFromid(), bust));
                }

            } catch (Exception e) {
                item.setAvatar(null);//系统广播
            }


            item.setAvatarsize(Integer.valueOf(extra.getAsize()));
            item.setAvatar_marleft(Integer.valueOf(extra.getAleft()));
            item.setAvatar_martop(Integer.valueOf(extra.getAtop()));

            prepareCostumFlyMsg(item);
        } else {
            FlyItem flyItem = new FlyItem();
            flyItem.setType(2);
            flyItem.setSanInfo(sanInfo);

            if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
                //是主播
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem vuser = findUserItem(sanInfo.getFromid());
                if (vuser == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String bust = "";
                    switch (vuser.getType()) {
                        case 0://欢迎消息
                            bust = vuser.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1://普通消息
                            bust = vuser.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(bust);
                }
            }

            showFlyMessage(flyItem);
        }
    }

    @Override
    protected void onGetFlyMsg(SFMInfo sfmInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        //如果是我送出的礼物，则需要更新余额
        if (sfmInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sfmInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }

        /**
         * 是当前房间的礼物消息，则需要更新直播间
         * user 总贡献
         * roomInfo 总贡献
         */
        if (mRoomNumber.equals(sfmInfo.getRoomnumber())) {
            App.getApp().getUserInfo().setTotalpoint(sfmInfo.getTopoint());
            if (!"exception".equals(sfmInfo.getToyue())) {
                App.getApp().getUserInfo().setBalance(sfmInfo.getToyue());
                mHandler.sendEmptyMessage(15);
            }

            mRoomInfo.setTotalpoint(sfmInfo.getTopoint());
            notifyZhuboInfo();
        }


        /**
         * 这里处理全局的特殊礼物消息
         */
        if (sfmInfo.getExtra() != null && !TextUtils.isEmpty(sfmInfo.getExtra().getBg())) {
            CostumFlyMsgExtra extra = sfmInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();
            //先从网络获取即可
            String url = NetConfig.getCostumFly(extra.getBg());
            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg(sfmInfo.getMsg());
            // Type 0 marks a general broadcast; onCallToShowFlyMessage reads SfmInfo for this
            // type.
            item.setType(0);

            ArrayList<CostumFlyMsgExtra.Colorz> colorzs = extra.getColors();
            if (colorzs != null && colorzs.size() != 0) {
                ArrayList<CostumFlyItem.MColor> colors = new ArrayList<>();
                for (CostumFlyMsgExtra.Colorz colorz : colorzs) {
                    CostumFlyItem.MColor color = new CostumFlyItem.MColor();
                    color.setColor(colorz.getColor());
                    color.setStart(Integer.valueOf(colorz.getStart()));
                    color.setEnd(Integer.valueOf(colorz.getEnd()));
                    colors.add(color);
                }
                item.setColors(colors);
            }
            item.setTxtsize(Float.valueOf(extra.getSize()));
            item.setTxtcolor(extra.getColor());
            item.setPaddingleft(Integer.valueOf(extra.getPl()));
            item.setPaddingright(Integer.valueOf(extra.getPr()));
            item.setPaddingtop(Integer.valueOf(extra.getSizeTop()));
            item.setStaytime(Long.valueOf(extra.getStaytime()));

            item.setNl(Integer.valueOf(extra.getNl()));
            item.setNt(Integer.valueOf(extra.getNt()));
            item.setNr(Integer.valueOf(extra.getNr()));
            item.setNb(Integer.valueOf(extra.getNb()));
            item.setPositiony(Float.valueOf(extra.getPos()));

            try {
                String id = sfmInfo.getFromid();
                if (Long.valueOf(id) <= 0) {
                    item.setAvatar(null);//系统
                } else {
                    String bust = "";
                    if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
                        //是主播
                        bust = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem vuser = findUserItem(sfmInfo.getFromid());
                        if (vuser == null) {
                            bust = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (vuser.getType()) {
                                case 0://欢迎消息
                                    bust = vuser.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1://普通消息
                                    bust = vuser.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }

                    item.setAvatar(NetConfig.getAvatar(sfmInfo.getFromid(), bust));
                }

            } catch (Exception e) {
                item.setAvatar(null);//系统广播
            }


            item.setAvatarsize(Integer.valueOf(extra.getAsize()));
            item.setAvatar_marleft(Integer.valueOf(extra.getAleft()));
            item.setAvatar_martop(Integer.valueOf(extra.getAtop()));

            prepareCostumFlyMsg(item);
        } else {
            FlyItem flyItem = new FlyItem();
            flyItem.setType(0);
            flyItem.setSfmInfo(sfmInfo);

            if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
                //是主播
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem vuser = findUserItem(sfmInfo.getFromid());
                if (vuser == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String bust = "";
                    switch (vuser.getType()) {
                        case 0://欢迎消息
                            bust = vuser.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1://普通消息
                            bust = vuser.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(bust);
                }
            }
            showFlyMessage(flyItem);
        }
    }

    /**
     * Posted through EventBus so the MAIN-thread subscriber builds the views, whatever thread this
     * runs on.
     */
    private void showFlyMessage(FlyItem flyItem) {
        EventBus.getDefault().post(flyItem);
    }

    /**
     * Makes sure the background file is on disk and decoded, then posts the item for display;
     * nothing is posted when the download, copy or decode fails.
     */
    private void prepareCostumFlyMsg(CostumFlyItem item) {
        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }

        File file = new File(DIR.ROOM + "/" + item.getFilename());
        File tempfile = new File(DIR.ROOMTEMP + "/" + item.getFilename());

        // The file name comes from the message, so a name resolving outside the room folders (for
        // example one with "../") is rejected.
        if (!isInsideDir(new File(String.valueOf(DIR.ROOM)), file)
                || !isInsideDir(new File(String.valueOf(DIR.ROOMTEMP)), tempfile)) {
            item.setSuccess(false);
            return;
        }

        item.setBg_file(file.getAbsolutePath());
        // An already downloaded file counts as success; only the download path below can turn this
        // to false.
        item.setSuccess(true);
        if (!file.exists()) {//不重复下载
            // The same background is being fetched by another call, so the whole preparation is
            // retried; it goes on once the file exists or the entry is cleared.
            if (mLoadingLux.contains(tempfile.getAbsolutePath())) {//正在下载
                prepareCostumFlyMsg(item);
                return;
            }
            mLoadingLux.add(tempfile.getAbsolutePath());

            // Download goes to the temp folder and is copied afterwards, so the final path exists
            // only once the file is complete and exists() can serve as the "already downloaded"
            // check.
            boolean ok = HttpUtils.getInstance().executeLoad(item.getBg_url(), tempfile.getAbsolutePath(), new HttpListener());
            if (ok) {
                //加载到本地成功
                boolean copyResult = FileUtil.copyFileResult(tempfile.getAbsolutePath(), file.getAbsolutePath());
                if (copyResult) {
                    item.setSuccess(true);
                } else {
                    item.setSuccess(false);
                }
            } else {
                item.setSuccess(false);
            }
            mLoadingLux.remove(tempfile.getAbsolutePath());
        }

        if (item.isSuccess()) {
            if (mFlyMsgBgBmps == null) {
                mFlyMsgBgBmps = new HashMap<>();
            }
            Bitmap bitmap = mFlyMsgBgBmps.get(item.getFilename());
            if (bitmap == null) {
                // Throwable also covers OutOfMemoryError from a large image; decodeFile returns
                // null for an unreadable file, and then nothing is posted.
                try {
                    bitmap = BitmapFactory.decodeFile(item.getBg_file());
                    mFlyMsgBgBmps.put(item.getFilename(), bitmap);
                } catch (Throwable t) {
                }
            }

            if (bitmap != null) {
                EventBus.getDefault().post(item);
            }
        }
    }

    /**
     * True only when file resolves strictly below dir. The trailing separator stops prefix
     * matches: base "/data/room/" rejects "/data/roomtemp/a.png" and the folder itself. A path
     * that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowCostumFlyMessage(CostumFlyItem item) {
        // prepareCostumFlyMsg posts only after this bitmap is cached, so it is present when the
        // event arrives.
        Bitmap bitmap = mFlyMsgBgBmps.get(item.getFilename());

        if (mFlyMsgBgUse == null) {
            mFlyMsgBgUse = new HashMap<>();
        }
        // Reference count per background: one added here for each banner, one taken off when its
        // animation ends.
        Integer count = mFlyMsgBgUse.get(item.getFilename());
        if (count != null && count > 0) {
            count++;
        } else {
            count = 1;
        }
        mFlyMsgBgUse.put(item.getFilename(), count);

        CostumFlyMsgCanvasView flyMsgView = new CostumFlyMsgCanvasView(this);
        flyMsgView.setMsgInfo(item, bitmap);
        flymsgFL.addView(flyMsgView);

        if (mFlyKvs == null) {
            mFlyKvs = new ArrayList<>();
        }

        float startx = DisplayUtil.getDisplayMetrics(this).widthPixels;
        // Starts just past the right edge of the screen.
        flyMsgView.setTranslationX(startx);

        float positiony = item.getPositiony();
        final KVCostumFlyItem kvCostumFlyItem = new KVCostumFlyItem(positiony, flyMsgView);
        mFlyKvs.add(kvCostumFlyItem);
        // positiony 0-100 is a percentage of the container height, clamped so the banner stays
        // inside. Height 1000, position 95, banner 120 tall: y = 950, clamped to 880.
        if (positiony >= 0 && positiony <= 100) {
            int y = (int) (flymsgFL.getHeight() * positiony / 100);
            if ((y + flyMsgView.getMyHeight()) > flymsgFL.getHeight()) {
                y = flymsgFL.getHeight() - flyMsgView.getMyHeight();
            }
            flyMsgView.setTranslationY(y);
        } else {
            // Any other value picks a random y between 1/10 and 3/5 of the height; height 1000
            // gives 100 to 600.
            int start = (int) (flymsgFL.getHeight() / 10) * 1;//占上面整个的0.1
            int end = (int) (flymsgFL.getHeight() / 5) * 3;//占上面整个的0.6
            int y = (int) (start + Math.random() * (end - start ));
            flyMsgView.setTranslationY(y);
        }

        // slides in from the right, stays in place, then slides out to the left
        float value[] = new float[44];
        for (int x = 0; x < value.length; x++) {
            value[x] = 0;
        }
        value[0] = startx;
        value[value.length - 1] = 0 - startx;
        final ObjectAnimator translationUp = ObjectAnimator.ofFloat(flyMsgView, "translationX", value);
        translationUp.setDuration(item.getStaytime());
        translationUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFlyKvs.remove(kvCostumFlyItem);
                flymsgFL.removeView(flyMsgView);//展示结束需要移除

                // Drop this banner's use of the background and recycle the bitmap once no banner
                // shows it.
                Integer count = mFlyMsgBgUse.get(item.getFilename());
                count--;
                mFlyMsgBgUse.put(item.getFilename(), count);
                if (count <= 0) {
                    Bitmap bmp = mFlyMsgBgBmps.remove(item.getFilename());
                    bmp.recycle();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translationUp.start();
    }

    /**
     * Shows a plain banner: avatar, name and text, crossing the screen in a fixed 15 seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowFlyMessage(final FlyItem flyItem) {
        // Inflated without a parent, so its layout params are set here; translationX then moves it
        // away from the horizontally centred spot.
        RelativeLayout flyRL = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_room_fly, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        flymsgFL.addView(flyRL, lp);

        String name = "";
        String content = "";
        String userid = "";
        switch (flyItem.getType()) {
            case 0://通用广播
                name = flyItem.getSfmInfo().getFromname();
                content = flyItem.getSfmInfo().getMsg();
                userid = flyItem.getSfmInfo().getFromid();
                break;
            // Type 1 reads HbfInfo, which is never set by this class.
            case 1://全服红包广播
                name = flyItem.getHbfInfo().getFromname();
                content = "我发了一个全服红包，快来抢啊";
                userid = flyItem.getHbfInfo().getFromid();
                break;
            case 2://礼物广播
                name = flyItem.getSanInfo().getFromname();
                content = flyItem.getSanInfo().getMsg();
                userid = flyItem.getSanInfo().getFromid();
                break;
        }
        String avatartime = flyItem.getAvatartime();

        ImageView iv_avatar = (ImageView) flyRL.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) flyRL.findViewById(R.id.tv_name);
        TextView tv_msg = (TextView) flyRL.findViewById(R.id.tv_msg);

        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
        tv_name.setText(name);
        tv_msg.setText(content);

        float startx = DisplayUtil.getDisplayMetrics(this).widthPixels;
        flyRL.setTranslationX(startx);

        //y=0.3--+0.6   倍屏幕高度
        int start = (int) (flymsgFL.getHeight() / 10) * 3;//占上面整个的0.3
        int end = (int) (flymsgFL.getHeight() / 5) * 3;//占上面整个的0.6
        int y = (int) (start + Math.random() * (end - start));
        flyRL.setTranslationY(y);
        flyRL.animate().translationX(0 - startx).setDuration(15000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                flymsgFL.removeView(flyRL);//展示结束需要移除
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    private void onConnectedToRoom() {
    }

    private void onZhuboConnected() {
    }

    private void onZhuboDisConnected() {
    }

    /**
     * Queues message 11 on mHandler instead of changing the views in place.
     */
    private void notifyZhuboInfo() {
        mHandler.sendEmptyMessage(11);
    }

    /**
     * Shows the message input and focuses it, then queues message 13 after 100 ms; the icon row
     * and bottom game are hidden only in modes 0 and 3, the gift list in every mode.
     */
    private void openEdit() {
        editLL.setVisibility(View.VISIBLE);
        if(mThisMode==0){
            iconLL.setVisibility(View.INVISIBLE);
        }else if(mThisMode==3){
            iconLL.setVisibility(View.INVISIBLE);
        }

        et_msg.requestFocus();
        mHandler.sendEmptyMessageDelayed(13, 100);
        isOpenEdit = true;


        if (isGiftListShow) {
            hideGiftList();
        }

        if(mThisMode==0){
            if (isBottomGameShow) {
                hideBottomGame();
            }
        }else if(mThisMode==3){
            if(isBottomGameShow){
                hideBottomGame();
            }
        }
    }
}
