package com.bratetix.iddzb.module.room;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.NotifyBagCountEvent;
import com.bratetix.iddzb.entity.event.SkipRoomEvent;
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
 * Viewer screen for a live room. Fly messages from the service connection are shown as views that
 * slide across flymsgFL. Custom messages are drawn on a canvas over a downloaded background; plain
 * messages use the item_room_fly layout.
 */
public class WatchLiveActivity extends BaseConnectActivity
        implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    private RoomInfo mRoomInfo;

    private String mRoomNumber;
    private ArrayList<UserItem> mUsers;
    private ArrayList<MessageItem> mMsgs;

    private MyHandler mHandler;

    protected boolean is1Living = false;//主播下麦
    protected boolean is1Watching = false;//下麦的主播拉流

    /**
     * Both maps are keyed by background file name. The use count is the number of custom fly views
     * now animating with that shared bitmap.
     */
    private HashMap<String, Bitmap> mFlyMsgBgBmps;
    private HashMap<String, Integer> mFlyMsgBgUse;

    private ArrayList<String> mLoadingLux;

    /**
     * Holds a position and view for each custom fly message. Entries are added when the animation
     * starts and removed when it ends.
     */
    private ArrayList<KVCostumFlyItem> mFlyKvs;


    @Override
    protected void onGetServiceMsg(SANInfo sanInfo) {
        // Blocks the calling thread in 500 ms steps until room info, users and messages are all
        // set. A message that arrives before the room is entered still finds them.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {//防止还没有进房间获取到相关信息的时候，漂浮信息已经过来了，需要等待
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Only a message sent by the logged-in user updates the local balance from the message.
        // That case also sends handler message 15 and posts a bag-count event.
        if (sanInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sanInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
            EventBus.getDefault().post(new NotifyBagCountEvent("65", 1));
        }

        // Only a message for the room being watched updates its total point.
        if (sanInfo.getRoomnumber().equals(mRoomNumber)) {
            mRoomInfo.setTotalpoint(sanInfo.getTopoint());
            notifyZhuboInfo();
        }

        // A non-empty background name selects the custom canvas path; any other message takes the
        // plain path.
        if (sanInfo.getExtra() != null && !TextUtils.isEmpty(sanInfo.getExtra().getBg())) {
            CostumFlyMsgExtra extra = sanInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();


            String url = NetConfig.getCostumFly(extra.getBg());

            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg(sanInfo.getMsg());
            // Type 2 marks items built from SANInfo, and onGetFlyMsg uses 0 for SFMInfo.
            // onCallToShowFlyMessage reads these types back to pick the info object.
            item.setType(2);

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


            // These parses sit outside the try below. A missing or non-numeric field throws here,
            // and the item is never posted.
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

            // Only the avatar lookup is guarded. A non-numeric sender id makes Long.valueOf throw,
            // and ids of 0 or below also get no avatar.
            try {
                String fromid = sanInfo.getFromid();
                if (Long.valueOf(fromid) <= 0) {
                    item.setAvatar(null);
                } else {
                    String avatartime_temp = "";
                    if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
                        avatartime_temp = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem userItem = findUserItem(sanInfo.getFromid());
                        if (userItem == null) {
                            // For a sender not in the user list, the current time in milliseconds
                            // is used as the avatar time.
                            avatartime_temp = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            // User types other than 0 and 1 leave the avatar time empty.
                            switch (userItem.getType()) {
                                case 0:
                                    avatartime_temp = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1:
                                    avatartime_temp = userItem.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }
                    item.setAvatar(NetConfig.getAvatar(sanInfo.getFromid(), avatartime_temp));
                }
            } catch (Exception e) {
                item.setAvatar(null);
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
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem userItem = findUserItem(sanInfo.getFromid());
                if (userItem == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String avatartime_temp = "";
                    switch (userItem.getType()) {
                        case 0:
                            avatartime_temp = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1:
                            avatartime_temp = userItem.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(avatartime_temp);
                }
            }
            showFlyMessage(flyItem);
        }
    }

    /**
     * Same flow as onGetServiceMsg, but for SFMInfo with item type 0. It does not post the
     * bag-count event.
     */
    @Override
    protected void onGetFlyMsg(SFMInfo sfmInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {//防止还没有进房间获取到相关信息的时候，漂浮信息已经过来了，需要等待
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (sfmInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sfmInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }
        if (mRoomNumber.equals(sfmInfo.getRoomnumber())) {
            //更新累计像素
            mRoomInfo.setTotalpoint(sfmInfo.getTopoint());
            notifyZhuboInfo();
        }
        if (sfmInfo.getExtra() != null && !TextUtils.isEmpty(sfmInfo.getExtra().getBg())) {
            CostumFlyMsgExtra extra = sfmInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();


            String url = NetConfig.getCostumFly(extra.getBg());

            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg(sfmInfo.getMsg());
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
                String fromid = sfmInfo.getFromid();
                if (Long.valueOf(fromid) <= 0) {
                    item.setAvatar(null);
                } else {
                    String avatartime_temp = "";
                    if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
                        avatartime_temp = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem userItem = findUserItem(sfmInfo.getFromid());
                        if (userItem == null) {
                            avatartime_temp = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (userItem.getType()) {
                                case 0:
                                    avatartime_temp = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1:
                                    avatartime_temp = userItem.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }
                    item.setAvatar(NetConfig.getAvatar(sfmInfo.getFromid(), avatartime_temp));
                }
            } catch (Exception e) {
                item.setAvatar(null);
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
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem userItem = findUserItem(sfmInfo.getFromid());
                if (userItem == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String avatartime_temp = "";
                    switch (userItem.getType()) {
                        case 0:
                            avatartime_temp = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1:
                            avatartime_temp = userItem.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(avatartime_temp);
                }
            }
            showFlyMessage(flyItem);
        }
    }

    /**
     * The subscriber runs on the main thread, so posting here keeps all view work off the calling
     * thread.
     */
    private void showFlyMessage(FlyItem flyItem) {
        EventBus.getDefault().post(flyItem);
    }


    /**
     * 准备需要显示的漂浮信息
     */
    private void prepareCostumFlyMsg(CostumFlyItem item) {
        // Resolves the background file and downloads it when absent. It then decodes and caches
        // the bitmap by file name, and posts the item only if a bitmap exists.
        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }
        File file = new File(DIR.ROOM + "/" + item.getFilename());
        File tempfile = new File(DIR.ROOMTEMP + "/" + item.getFilename());
        // The file name comes from the message. Both paths must resolve inside their directory, so
        // a name such as "../x" drops the item.
        if (!isInsideDir(DIR.ROOM, file) || !isInsideDir(DIR.ROOMTEMP, tempfile)) {
            item.setSuccess(false);
            return;
        }
        item.setBg_file(file.getAbsolutePath());

        item.setSuccess(true);
        if (file.exists() == false) {
            if (mLoadingLux.contains(tempfile.getAbsolutePath())) {
                prepareCostumFlyMsg(item);
                return;
            }
            mLoadingLux.add(tempfile.getAbsolutePath());
            // The download goes to the temp directory and is copied into DIR.ROOM only after it
            // succeeds. A partial download therefore never passes the exists() check above.
            boolean load = HttpUtils.getInstance().executeLoad(item.getBg_url(), tempfile.getAbsolutePath(), new HttpListener());
            if (load) {
                boolean copy = FileUtil.copyFileResult(tempfile.getAbsolutePath(), file.getAbsolutePath());
                if (copy) {
                    item.setSuccess(true);
                } else {
                    item.setSuccess(false);
                }
            } else {
                item.setSuccess(false);
            }
            // The temp path is released whether the download or copy succeeded or not.
            mLoadingLux.remove(tempfile.getAbsolutePath());
        }
        if (item.isSuccess()) {
            if (mFlyMsgBgBmps == null) {
                mFlyMsgBgBmps = new HashMap<>();
            }
            // One bitmap per file name is shared by all views. Catching Throwable also covers
            // OutOfMemoryError, which leaves the bitmap null.
            Bitmap bitmap = mFlyMsgBgBmps.get(item.getFilename());
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeFile(item.getBg_file());
                    mFlyMsgBgBmps.put(item.getFilename(), bitmap);
                } catch (Throwable e) {

                }
            }
            // decodeFile returns null for an unreadable file, and then nothing is posted.
            if (bitmap != null) {
                //成功
                EventBus.getDefault().post(item);
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." before comparing. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            // The trailing separator stops a sibling with a longer name from matching. With dir
            // /data/room, the file /data/roomtemp/f does not start with "/data/room/" and is
            // rejected.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 通知收到高级漂浮信息
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowCostumFlyMessage(CostumFlyItem item) {
        // The bitmap is taken from the cache filled in prepareCostumFlyMsg. The count for this
        // file name rises by one per view; a missing or non-positive count restarts at 1.
        Bitmap bitmap = mFlyMsgBgBmps.get(item.getFilename());
        if (mFlyMsgBgUse == null) {
            mFlyMsgBgUse = new HashMap<>();
        }
        Integer use = mFlyMsgBgUse.get(item.getFilename());
        if (use != null && use > 0) {
            use = use + 1;
        } else {
            use = 1;
        }
        mFlyMsgBgUse.put(item.getFilename(), use);

        final CostumFlyMsgCanvasView flyMsgView = new CostumFlyMsgCanvasView(this);
        flyMsgView.setMsgInfo(item, bitmap);
        flymsgFL.addView(flyMsgView);
        if (mFlyKvs == null) {
            mFlyKvs = new ArrayList<>();
        }
        switch (item.getType()) {
            case 1:
                // A type 1 item from another room becomes a tap target that jumps to that room. An
                // item for the current room stays inert.
                if (!mRoomNumber.equals(item.getRoomnumber())) {
                    flyMsgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSkipToRoom(item.getRoomnumber());
                        }
                    });
                }
                break;
            default:
                break;
        }


        // Starts fully off the right edge, one screen width away.
        float startx = DisplayUtil.getDisplayMetrics(this).widthPixels;
        flyMsgView.setTranslationX(startx);


        final float positiony = item.getPositiony();
        final KVCostumFlyItem kvCostumFlyItem = new KVCostumFlyItem(positiony, flyMsgView);
        mFlyKvs.add(kvCostumFlyItem);

        // A positiony from 0 to 100 is a percent of the container height, and the view's bottom is
        // kept inside. Height 1000, positiony 95 and view height 120 give 950, clamped to 880.
        if (positiony >= 0 && positiony <= 100) {
            int transy = (int) (flymsgFL.getHeight() * positiony / 100);
            if (flyMsgView.getMyHeight() + transy > flymsgFL.getHeight()) {
                transy = flymsgFL.getHeight() - flyMsgView.getMyHeight();
            }
            flyMsgView.setTranslationY(transy);
        } else {
            // Out-of-range positions pick a random y between 1/10 and 3/5 of the height, e.g. 100
            // to 600 for height 1000.
            int y0 = flymsgFL.getHeight() / 10 * 1;
            int y1 = flymsgFL.getHeight() / 5 * 3;
            int random = (int) (y0 + Math.random() * (y1 - y0));
            flyMsgView.setTranslationY(random);
        }


        // The 44 values are spread evenly over the duration, giving 43 steps. Sliding in and
        // sliding out each take 1/43 of the stay time, and the view holds at 0 for 41/43. A stay
        // time of 8600 ms gives 200 ms in, 8200 ms held and 200 ms out.
        ObjectAnimator translationUp = ObjectAnimator.ofFloat(flyMsgView, "translationX", new float[]{
                startx,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0 - startx,
        });
        translationUp.setDuration(item.getStaytime());
        translationUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed before the count drops. The shared bitmap is recycled only
                // once no running view still counts on it.
                mFlyKvs.remove(kvCostumFlyItem);
                flymsgFL.removeView(flyMsgView);


                Integer use = mFlyMsgBgUse.get(item.getFilename());
                use = use - 1;
                mFlyMsgBgUse.put(item.getFilename(), use);
                if (use <= 0) {
                    Bitmap bitmap = mFlyMsgBgBmps.remove(item.getFilename());
                    //回收bitmap
                    bitmap.recycle();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowFlyMessage(FlyItem flyItem) {
        final RelativeLayout flyRL = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_room_fly, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        flymsgFL.addView(flyRL, lp);
        String name = "";
        String content = "";
        String userid = "";
        final String roomber;
        switch (flyItem.getType()) {
            case 0:
                name = flyItem.getSfmInfo().getFromname();
                content = flyItem.getSfmInfo().getMsg();
                userid = flyItem.getSfmInfo().getFromid();
                break;
            case 1:
                name = flyItem.getHbfInfo().getFromname();
                content = "我发了一个全服红包，快来抢啊";
                userid = flyItem.getHbfInfo().getFromid();

                roomber = flyItem.getHbfInfo().getRoomnumber();
                if (!mRoomNumber.equals(roomber)) {
                    flyRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSkipToRoom(roomber);
                        }
                    });
                }
                break;
            case 2:
                name = flyItem.getSanInfo().getFromname();
                content = flyItem.getSanInfo().getMsg();
                userid = flyItem.getSanInfo().getFromid();
                break;
            default:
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

        // Plain messages use a random y between 3/10 and 3/5 of the height, e.g. 300 to 600 for
        // height 1000. They cross from startx to -startx in 15 s.
        int y0 = flymsgFL.getHeight() / 10 * 3;
        int y1 = flymsgFL.getHeight() / 5 * 3;

        int random = (int) (y0 + Math.random() * (y1 - y0));
        flyRL.setTranslationY(random);

        flyRL.animate()
                .translationX(-startx)
                .setDuration(15000)
                .setListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                flymsgFL.removeView(flyRL);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }
                ).start();
    }

    private void onConnectedToRoom() {
    }

    protected void onSkipToRoom(String roomnumber) {
        // Acts only on a non-empty room number that differs from the current one.
        if (!TextUtils.isEmpty(roomnumber) && !roomnumber.equals(mRoomNumber)) {
            // Co-host publishing and playback are stopped before the main stream. Then the service
            // is disconnected, the skip event is posted and the activity finishes, in that order.
            if(is1Living) {
                finishLianMai();
                stopPublish1();
            }
            if(is1Watching){
                stopPlay1();
            }
            stopPlay();
            disconnectFromService();
            SkipRoomEvent event = new SkipRoomEvent();
            event.setRoomnumber(roomnumber);
            EventBus.getDefault().post(event);
            finish();
        }
    }
}
