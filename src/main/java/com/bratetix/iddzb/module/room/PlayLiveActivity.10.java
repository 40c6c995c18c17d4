package com.bratetix.iddzb.module.room;

import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.entity.event.NotifyBagCountEvent;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.view.PeriscopeLayout;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.GameWinInfo;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.ShangMaiInfo;
import com.bratetix.live.entity.WanApplyInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import lib.flashsupport.FlashGLView;
import lib.util.DataTransUtil;
import lib.util.MediaPlayerUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener,
        KSYStreamer.OnErrorListener {

    @Inject(R.id.et_msg)
    private EditText et_msg;

    @Inject(R.id.heartPL)
    private PeriscopeLayout heartPL;
    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView; //fla格式动画配置文件播放View

    private ArrayList<UserItem> mUsers;
    private ArrayList<MessageItem> mMsgs;
    private ArrayList<String> mAdminList;
    private ViewerListAdapter mViewersAdapter;

    private RoomInfo mRoomInfo;
    private String mRoomNumber;

    private ArrayList<SGGInfo> mSGGQueue;
    private Thread mOperateSggThread;
    private ArrayList<String> mLuxPicQueue; //豪华礼物动画
    private ArrayList<WanApplyInfo> mWanApplays;
    private int mode = 3;
    private int pageSize = 10;

    private boolean isReceiveDilaogHanding = false;
    private Object OperateSggLock;
    private boolean giftMusicOn;
    private MyHandler mHandler;

    private void sendLaba() {
        String msg = et_msg.getText().toString();
        if (TextUtils.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
            return;
        }

        // The limit counts UTF-16 chars of the untrimmed text, while the empty check uses the
        // trimmed text.
        if (msg.length() > 30) {
            showToastShort("您最多可发送30个字");
            return;
        }
        sendServiceMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname(), App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), msg, mRoomInfo.getShowid(), mRoomNumber);
        // The input is cleared only after a send is issued, so rejected text stays editable.
        et_msg.setText("");

    }

    private class OperateSggThread extends Thread {

        @Override
        public void run() {
            // Sleeps on OperateSggLock while the queue is empty, and onGetGift notifies after each
            // add. An interrupt is swallowed and the loop checks the queue again. The thread ends
            // only once isDestroy is set.
            while(!isDestroy) {
                if (mSGGQueue == null || mSGGQueue.size() == 0) {//找不到，则需要等待
                    synchronized (OperateSggLock) {
                        try {
                            OperateSggLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                operateSgg();
            }

        }
    }

    private String mViewerCount;

    @Override
    protected void onViewerCountChanged(final String count) {
        super.onViewerCountChanged(count);
        // Blocks the calling thread in 500 ms steps until room info and both lists exist. Every
        // callback below dereferences them, so each one repeats this wait before touching them.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        mViewerCount = count;
        mHandler.sendEmptyMessage(10);

    }

    private UserItem findUserItem(String userid) {

        Iterator it = mUsers.iterator();
        UserItem item;
        while (it.hasNext()) {
            item = (UserItem) it.next();
            String thisid = "";
            // Type 0 items carry the id in their welcome info and type 1 items in their user
            // object.
            switch (item.getType()) {
                case 0:
                    thisid = item.getWelcominfo().getUserinfo().getUserid();
                    break;
                case 1:
                    thisid = item.getUser().getUserid();
                    break;
            }
            if (userid.equals(thisid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps mUsers ordered by VIP level, then by the level App.getLevel returns for the rich
     * level, highest first. The new user goes before the first entry it strictly outranks, so
     * equal ranks stay in arrival order. Example: VIPs [3, 1, 1] and a new VIP 1 with a higher
     * level than the second entry gives position 1.
     */
    private void addToSortUser(UserItem user) {
        int count = mUsers.size();
        try {
            if (count == 0) {
                mUsers.add(user);
            } else {
                int position = 0;
                for (int i = 0; i < count; i++) {
                    position = i;

                    UserItem userItem = mUsers.get(i);

                    int vip = 0;
                    int level = 0;
                    switch (userItem.getType()) {
                        case 0:
                            vip = Integer.parseInt(userItem.getWelcominfo().getUserinfo().getViplevel());
                            level = Integer.parseInt(App.getApp().getLevel(userItem.getWelcominfo().getUserinfo().getRichlevel() + "").getLevel());
                            break;
                        case 1:
                            vip = Integer.parseInt(userItem.getUser().getViplevel());
                            level = Integer.parseInt(App.getApp().getLevel(userItem.getUser().getRichlevel()).getLevel());
                            break;
                    }
                    int mvip = 0;
                    int mlevel = 0;
                    switch (user.getType()) {
                        case 0:
                            mvip = Integer.parseInt(user.getWelcominfo().getUserinfo().getViplevel());
                            mlevel = Integer.parseInt(App.getApp().getLevel(user.getWelcominfo().getUserinfo().getRichlevel() + "").getLevel());
                            break;
                        case 1:
                            mvip = Integer.parseInt(user.getUser().getViplevel());
                            mlevel = Integer.parseInt(App.getApp().getLevel(user.getUser().getRichlevel()).getLevel());
                            break;
                    }
                    if (mvip > vip || (mvip == vip && mlevel > level)) {
                        break;
                    }
                    position = i + 1;
                }
                // Insertion is allowed at any index up to pageSize. With pageSize 10, a user
                // ranked at index 10 is still inserted, and anyone ranked lower is not kept.
                if (position <= pageSize) {

                    mUsers.add(position, user);
                }
            }

        } catch (Exception e) {
            // If a level is not numeric, parseInt throws and the sort is abandoned. The user is
            // then appended only while fewer than pageSize entries are present.
            if (count < pageSize) {
                mUsers.add(user);
            }
        }
    }

    private void notifyMsgAdapter() {
        mHandler.sendEmptyMessage(12);
    }

    private void notifyMsgAdapterAdded() {
        mHandler.sendEmptyMessage(37);
    }

    private void notifyMsgAdapterRemoved() {
        mHandler.sendEmptyMessage(36);
    }

    @Override
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {
        super.onSomeOneConnected(welcomInfo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }


        // 自己进入服务器成功
        if (welcomInfo.getUserinfo().getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            onConnectedToRoom();
        }


        // The anchor is never added to the viewer list. Everyone else is added once, keyed by user
        // id.
        if (mRoomInfo.getUserid().equals(welcomInfo.getUserinfo().getUserid())) {    // 是主播
            onZhuboConnected();
        } else {
            UserItem useritem = findUserItem(welcomInfo.getUserinfo().getUserid());
            if (useritem == null) {
                UserItem useritem1 = new UserItem();
                useritem1.setType(0);
                useritem1.setWelcominfo(welcomInfo);
                addToSortUser(useritem1);
                mViewersAdapter.notifyDataSetChangedHandler();
            }
        }

        WelcomInfo.Car car = welcomInfo.getCar();
        if (car != null) {
            String carname = car.getGiftname();
            if (!TextUtils.isEmpty(carname)) {
                String carid = car.getGiftid();
                if (mLuxPicQueue == null) {
                    mLuxPicQueue = new ArrayList<>();
                }
                mLuxPicQueue.add(carid);
                // A size of 1 means only this entry is queued, so playback starts now. Otherwise
                // it waits behind the entries ahead of it.
                if (mLuxPicQueue.size() <= 1) {
                    prepareNewLux(carid);
                }
            }
        }

        // Drops the oldest message before adding. A list of 31 goes to 30 and then back to 31, so
        // it stays at no more than 31 entries.
        if (mMsgs != null && mMsgs.size() > 30) {
            mMsgs.remove(0);
        }

        // Only one entry message (type 4) is kept. Earlier ones are removed so that the newest
        // join takes their place at the end.
        ArrayList<MessageItem> moves = new ArrayList<>();
        for (MessageItem item : mMsgs) {   // 先找找看以前有没有进房间的消息
            if (item.getType() == 4) {
                moves.add(item);
            }
        }

        mMsgs.removeAll(moves); // 如果有，找出来后删掉

        MessageItem msgitem = new MessageItem();
        msgitem.setType(4);
        msgitem.setWelcominfo(welcomInfo);
        mMsgs.add(msgitem);

        notifyMsgAdapter();
    }

    @Override
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {
        super.onSomeOneDisConnected(byeInfo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        // When the anchor leaves, a type 5 message is shown, with the name and rich level filled
        // in from mRoomInfo. The rich level must parse as an int.
        if (mRoomInfo.getUserid().equals(byeInfo.getUserid())) {
            onZhuboDisConnected();

            byeInfo.setNickname(mRoomInfo.getNickname());
            byeInfo.setLevel(Integer.parseInt(mRoomInfo.getRichlevel()));

            if (mMsgs != null && mMsgs.size() > 30) {
                mMsgs.remove(0);
            }

            MessageItem msgitem = new MessageItem();
            msgitem.setType(5);
            msgitem.setByeinfo(byeInfo);
            mMsgs.add(msgitem);

            notifyMsgAdapter();
        } else {
            UserItem useritem = findUserItem(byeInfo.getUserid());
            // For an unknown user, findUserItem returns null, and ArrayList.remove(null) leaves
            // the list unchanged.
            mUsers.remove(useritem);
            mViewersAdapter.notifyDataSetChangedHandler();
        }
    }

    @Override
    protected void onAddAdmin(AddAdmin admin) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        // Prevents duplicate ids in mAdminList.
        if (!mAdminList.contains(admin.getUserid())) {
            mAdminList.add(admin.getUserid());
        }

        if (admin.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            if (mMsgs != null && mMsgs.size() > 30) {
                mMsgs.remove(0);
            }

            MessageItem messageItem = new MessageItem();
            messageItem.setType(3);
            SYSInfo sysInfo = new SYSInfo();
            sysInfo.setMsg("您已被设为管理员");
            messageItem.setSysinfo(sysInfo);
            mMsgs.add(messageItem);

            notifyMsgAdapter();
        }
    }

    @Override
    protected void onDelAdmin(DelAdmin admin) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        if (mAdminList.contains(admin.getUserid())) {
            mAdminList.remove(admin.getUserid());
        }

        if (admin.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            if (mMsgs != null && mMsgs.size() > 30) {
                mMsgs.remove(0);
            }

            MessageItem messageItem = new MessageItem();
            messageItem.setType(3);
            SYSInfo sysInfo = new SYSInfo();
            sysInfo.setMsg("您已被取消管理员权限");
            messageItem.setSysinfo(sysInfo);
            mMsgs.add(messageItem);

            notifyMsgAdapter();
        }
    }

    @Override
    protected void onGetPublicMessage(PublicMsg publicMsg) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (mMsgs != null && mMsgs.size() > 30) {
            mMsgs.remove(0);
        }
        MessageItem messageitem = new MessageItem();
        messageitem.setType(0);
        messageitem.setPublicmsg(publicMsg);
        mMsgs.add(messageitem);

        notifyMsgAdapter();
    }

    @Override
    protected void onGetSysMsg(SYSInfo SYSInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (mMsgs != null && mMsgs.size() > 30) {
            mMsgs.remove(0);
        }
        MessageItem messageitem = new MessageItem();
        messageitem.setType(3);
        messageitem.setSysinfo(SYSInfo);
        mMsgs.add(messageitem);

        notifyMsgAdapter();
    }

    @Override
    protected void onLianMaiRequest(LianMaiRequestInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        showLianMaiConfirm(info);
    }

    @Override
    protected void onSomeOneShangMai(ShangMaiInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Your own link-up is skipped here. Other users' video URLs go to the handler as message
        // 24.
        if (!info.getUsernumber().equals(App.getApp().getUserInfo().getUserNumber())) {
            //放这里播放连麦视频
            Message msg = mHandler.obtainMessage();
            msg.what = 24;
            msg.obj = info.getVideourl();
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onSomeOneXiaMai(XiaMaiInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        mHandler.sendEmptyMessage(25);
    }

    @Override
    protected void onAgreeLianMaiSuccess() {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void onDianZanFailure() {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        showToastShort("您已经不能点亮");
    }

    @Override
    protected void onGetWanApply(WanApplyInfo wanifo) {
        super.onGetWanApply(wanifo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        // While a dialog is being handled, later applications are queued in mWanApplays. Only the
        // first one is sent to the handler as message 35.
        if (isReceiveDilaogHanding) {
            if (mWanApplays == null) {
                mWanApplays = new ArrayList<>();
            }
            mWanApplays.add(wanifo);
        } else {
            isReceiveDilaogHanding = true;


            Message msg = mHandler.obtainMessage();

            msg.obj = wanifo;
            msg.what = 35;

            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onSomeOneDianZan(SKKInfo skkInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        // The heart view is touched through runOnUiThread, so it runs on the UI thread whatever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartPL.addHeart();
            }
        });
        if (mMsgs != null && mMsgs.size() > 30) {
            mMsgs.remove(0);
        }
        // Each user has at most one like message (type 7). An existing one is moved to the end and
        // keeps its original SKKInfo.
        MessageItem messageitem = findHeartItem(skkInfo);
        if (messageitem == null) {
            messageitem = new MessageItem();
            messageitem.setType(7);
            messageitem.setSkkInfo(skkInfo);
        } else {
            mMsgs.remove(messageitem);
        }
        mMsgs.add(messageitem);

        notifyMsgAdapter();
    }

    private MessageItem findHeartItem(SKKInfo skkInfo) {
        MessageItem item = null;
        for (MessageItem temp : mMsgs) {
            if (temp.getType() == 7 && temp.getSkkInfo().getUserid().equals(skkInfo.getUserid())) {
                item = temp;
                break;
            }
        }
        return item;
    }


    @Override
    protected void onGameWin(GameWinInfo info) {
        super.onGameWin(info);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 38;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onGetGift(SGGInfo giftinfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (giftinfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(giftinfo.getFromyue());
            mHandler.sendEmptyMessage(15);

            // The gift count must be numeric; otherwise parseInt throws before the event is
            // posted.
            EventBus.getDefault().post(new NotifyBagCountEvent(giftinfo.getGiftid(), Integer.parseInt(giftinfo.getGiftcount())));
        }

        if (giftinfo.getToid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setTotalpoint(giftinfo.getTopoint());
            // A to-balance of "exception" means no balance was given, so the receiver keeps the
            // old balance. The total points are still updated.
            if (!"exception".equals(giftinfo.getToyue())) {
                App.getApp().getUserInfo().setBalance(giftinfo.getToyue());
                mHandler.sendEmptyMessage(15);
            }
        }

        // Points are also mirrored into mRoomInfo when the anchor receives the gift, so the anchor
        // panel refreshes.
        if (giftinfo.getToid().equals(mRoomInfo.getUserid())) {
            mRoomInfo.setTotalpoint(giftinfo.getTopoint());
            notifyZhuboInfo();
        }


        // The worker thread is created on the first gift only and reused for all later ones.
        if (mOperateSggThread == null) {
            mOperateSggThread = new OperateSggThread();
            mOperateSggThread.start();
        }

        if (mSGGQueue == null) {
            mSGGQueue = new ArrayList<>();
        }

        mSGGQueue.add(giftinfo);

        synchronized (OperateSggLock) {
            OperateSggLock.notify();    // 停止等待
        }


    }


    /**
     * Works from the head of mSGGQueue. A failure while showing a gift skips only that gift,
     * because the head is removed either way. It then recurses until the queue is empty, so the
     * call depth equals the number of queued gifts.
     */
    private void operateSgg() {

        SGGInfo giftinfo = mSGGQueue.get(0);
        try {
            sortToShowGift(giftinfo);


            if (!TextUtils.isEmpty(giftinfo.getGiftflash())) {// 豪华礼物
                if (giftinfo.getGiftflash().contains("swf")) {
                    String giftid = giftinfo.getGiftid();
                    if (mLuxPicQueue == null) {
                        mLuxPicQueue = new ArrayList<>();
                    }
                    mLuxPicQueue.add(giftid);
                    if (mLuxPicQueue.size() <= 1) {
                        prepareNewLux(giftid);
                    }
                }
            }


            // 礼物消息进列表
            if (mMsgs != null && mMsgs.size() > 30) {
                mMsgs.remove(0);
                notifyMsgAdapterRemoved();
            }

            MessageItem messageitem = new MessageItem();
            messageitem.setType(6);
            messageitem.setSggInfo(giftinfo);
            mMsgs.add(messageitem);

            notifyMsgAdapterAdded();
        } catch (Exception e) {
            // DO nothing

        }
        mSGGQueue.remove(0);
        if (mSGGQueue.size() > 0) {
            operateSgg();
        }
    }

    /**
     * Reads config.ini as JSON. An empty "mode" means the old format: no size_x selects the plist,
     * otherwise the flajson. The new format names "plist" or "fla" directly. The flash scale is
     * the view width over size_x, so a width of 1080 and size_x 540 give 2.0.
     */
    private void prepareNewLux(String giftid) { //配置文件兼容版本

        File configf = new File(DIR.ROOM + giftid + "/config.ini");
        if (configf.exists()) {
            try {
                String configjson = new String(DataTransUtil.File2byte(configf.getAbsolutePath()), "UTF-8");
                JSONObject jsonObject = new JSONObject(configjson);
                String mode = jsonObject.optString("mode");
                int repeat = jsonObject.optInt("repeat");

                if (TextUtils.isEmpty(mode)) {
                    //旧版配置文件
                    String size_x = jsonObject.optString("size_x");
                    if (TextUtils.isEmpty(size_x)) {
                        //plist
                        playLuxuryPic(DIR.ROOM + giftid + "/" + giftid + ".plist", repeat);
                    } else {
                        int size_xi = Integer.valueOf(size_x);
                        float scale = mFlashTextureView.getWidth() / ((float) size_xi);

                        playFlashPic(DIR.ROOM + giftid + "/" + giftid + ".flajson", repeat, scale);
                    }
                } else {
                    //新版配置文件
                    if ("plist".equals(mode)) {
                        playLuxuryPic(DIR.ROOM + giftid + "/" + giftid + ".plist", repeat);
                    } else if ("fla".equals(mode)) {
                        int size_xi = jsonObject.optInt("size_x");
                        float scale = mFlashTextureView.getWidth() / ((float) size_xi);

                        playFlashPic(DIR.ROOM + giftid + "/" + giftid + ".flajson", repeat, scale);
                    }
                }
            } catch (Exception e) {
                //排除配置文件解析错误
                mLuxPicQueue.remove(0);
            }
        } else {
            //配置文件不存在
            mLuxPicQueue.remove(0);
        }
        // The sound is independent of the animation and still plays after a config failure. It
        // needs giftMusicOn and an existing mp3, plays at volume 0.2, and is skipped once the
        // activity is destroyed.
        if (giftMusicOn) {
            File mp3f = new File(DIR.ROOM + giftid + "/" + giftid + ".mp3");
            if (mp3f.exists()) {
                try {
                    if (!isDestroy) {
                        MediaPlayerUtil.getInstance().play(mp3f.getAbsolutePath(), 0.2f);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onGetRedPack(HBFInfo hbfInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }


        showRedPackDialog(hbfInfo);

    }

}
