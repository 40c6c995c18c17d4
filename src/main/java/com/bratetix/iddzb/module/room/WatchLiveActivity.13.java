package com.bratetix.iddzb.module.room;

import android.os.Message;
import android.text.TextUtils;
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
import com.bratetix.live.entity.WanRefuseInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.util.ArrayList;

import lib.flashsupport.FlashGLView;
import lib.util.DataTransUtil;
import lib.util.MediaPlayerUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener,
        KSYStreamer.OnErrorListener {

    /**
     * Default 2 selects the full viewer list.
     */
    private int mThisMode = 2;

    private RoomInfo mRoomInfo;

    @Inject(R.id.heartPL)
    private PeriscopeLayout heartPL;
    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;

    /**
     * Upper bound on sorted insert positions for the viewer list.
     */
    private int pageSize = 10;

    private ArrayList<MessageItem> mMsgs;
    private ArrayList<UserItem> mUsers;
    private Thread mOperateSggThread;
    private ArrayList<SGGInfo> mSGGQueue;
    private Object OperateSggLock;
    private ArrayList<String> mLuxPicQueue;

    private FullViewerListAdapter mFullViewersAdapter;
    private HalfViewerListAdapter mHalfViewersAdapter;
    private boolean giftMusicOn;

    private MyHandler mHandler;
    private ArrayList<String> mAdminList;

    /**
     * Gift worker. It sleeps on OperateSggLock while the queue is empty or not yet created, and
     * drains it once woken. The loop ends only after isDestroy is set.
     */
    private class OperateSggThread extends Thread {
        @Override
        public void run() {
            while (!isDestroy) {
                if (mSGGQueue == null || mSGGQueue.size() == 0) {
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

    /**
     * Keeps viewers sorted by VIP level descending, then by rich level descending. A newcomer goes
     * before the first entry with a lower VIP, or with equal VIP and a lower level, so ties go
     * after existing entries. Example: VIPs [3,2,2] and a VIP-2 newcomer whose level beats the
     * second entry gives index 1.
     */
    private void addToSortUser(UserItem user) {
        int count = mUsers.size();
        try {
            if (count == 0) {
                mUsers.add(user);
                return;
            }
            int i = 0;
            for (i = 0; i < count; i++) {
                UserItem userItem = mUsers.get(i);
                int vip = 0;
                int level = 0;
                // Type 0 ranks by the welcome payload and type 1 by the user payload. Any other
                // type ranks as VIP 0, level 0.
                switch (userItem.getType()) {
                    case 0:
                        vip = Integer.parseInt(userItem.getWelcominfo().getUserinfo().getViplevel());
                        level = Integer.parseInt(App.getApp().getLevel(userItem.getWelcominfo().getUserinfo().getRichlevel() + "").getLevel());
                        break;
                    case 1:
                        vip = Integer.parseInt(userItem.getUser().getViplevel());
                        level = Integer.parseInt(App.getApp().getLevel(userItem.getUser().getRichlevel()).getLevel());
                        break;
                    default:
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
                    default:
                        break;
                }
                if (mvip > vip) {
                    break;
                }
                if (mvip < vip) {
                    continue;
                }
                if (mlevel > level) {
                    break;
                }
            }
            // Insertion happens only at index 0..pageSize (0..10). If the loop runs off the end, i
            // equals count, so the user is appended only while the list holds at most 10 entries.
            if (i <= pageSize) {
                mUsers.add(i, user);
            }
        } catch (Exception e) {
            // A non-numeric VIP or level lands here. The user is then appended unsorted, and only
            // while fewer than pageSize entries exist.
            if (count < pageSize) {
                mUsers.add(user);
            }
        }

    }

    @Override
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {
        super.onSomeOneConnected(welcomInfo);
        // Callbacks can fire before room info and both lists exist. This blocks the calling
        // thread, polling every 500 ms, until all three are non-null, so the code below may
        // dereference them.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // Only our own welcome marks the room as joined.
        if (welcomInfo.getUserinfo().getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            onConnectedToRoom();
        }
        // The host is never put in the viewer list. Others are added once per user id.
        if (mRoomInfo.getUserid().equals(welcomInfo.getUserinfo().getUserid())) {
            onZhuboConnected();
        } else {
            UserItem useritem = findUserItem(welcomInfo.getUserinfo().getUserid());
            if (useritem == null) {
                useritem = new UserItem();
                useritem.setType(0);
                useritem.setWelcominfo(welcomInfo);
                addToSortUser(useritem);

                // Modes 0, 1, 2 and 6 use the full viewer list and modes 3, 4, 5 and 7 use the
                // half list. Other modes refresh neither.
                if (mThisMode != 2 && mThisMode != 1 && mThisMode != 0 && mThisMode != 6) {
                    if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                        mHalfViewersAdapter.notifyDataSetChangedHandler();
                    }
                } else {
                    mFullViewersAdapter.notifyDataSetChangedHandler();
                }

            }
        }

        WelcomInfo.Car car = welcomInfo.getCar();
        if (car != null) {
            String carname = car.getGiftname();
            if (!TextUtils.isEmpty(carname)) {
                String carid = car.getGiftid();
                if (mLuxPicQueue == null) {
                    mLuxPicQueue = new ArrayList<String>();
                }
                // Effects are queued by gift id. Playback starts here only when this is the sole
                // entry; otherwise it waits behind the one already playing.
                mLuxPicQueue.add(carid);
                if (mLuxPicQueue.size() <= 1) {
                    prepareNewLux(carid);
                }
            }
        }


        // Caps the chat list. Once it holds 31, each new message drops the oldest, so it never
        // exceeds 31 entries.
        if (mMsgs != null && mMsgs.size() > 30) {
            mMsgs.remove(0);
        }
        // Only the newest welcome message (type 4) is kept. Earlier ones are dropped before this
        // one is appended.
        ArrayList<MessageItem> moves = new ArrayList<MessageItem>();
        for (MessageItem item : mMsgs) {
            if (item.getType() == 4) {
                moves.add(item);
            }
        }
        mMsgs.removeAll(moves);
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
        // When the host leaves, the goodbye message takes the host's nickname and rich level from
        // room info. That level must parse as an int.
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
            // An id missing from the list leaves it unchanged.
            mUsers.remove(useritem);

            if (mThisMode != 2 && mThisMode != 1 && mThisMode != 0 && mThisMode != 6) {
                if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                    mHalfViewersAdapter.notifyDataSetChangedHandler();
                }
            } else {
                mFullViewersAdapter.notifyDataSetChangedHandler();
            }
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
        // Admin ids stay unique.
        if(!mAdminList.contains(admin.getUserid())){
            mAdminList.add(admin.getUserid());
        }
        // A chat notice is shown only when the change concerns the current user.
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
        // Our own joining the mic is ignored. Others' video URLs go to the handler as what 24.
        if (!info.getUsernumber().equals(App.getApp().getUserInfo().getUserNumber())) {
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
        mHandler.sendEmptyMessage(23);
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
    protected void onSomeOneDianZan(SKKInfo skkInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // The heart animation touches a view, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartPL.addHeart();
            }
        });

        if (mMsgs != null && mMsgs.size() > 30) {
            mMsgs.remove(0);
        }
        // Keeps one like entry per user. A repeat like moves that user's entry to the end instead
        // of adding another.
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

    @Override
    protected void onGetWanRefuse(WanRefuseInfo wanifo) {
        super.onGetWanRefuse(wanifo);
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        Message msg = mHandler.obtainMessage();
        msg.obj = wanifo;
        msg.what = 35;
        mHandler.sendMessage(msg);
    }

    //查找同一用户的点亮消息(类型7)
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
        // Gifts we send update our balance from the sender's remaining balance and post the used
        // count to the bag.
        if (giftinfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(giftinfo.getFromyue());
            mHandler.sendEmptyMessage(15);
            EventBus.getDefault().post(new NotifyBagCountEvent(giftinfo.getGiftid(), Integer.parseInt(giftinfo.getGiftcount())));
        }
        if (giftinfo.getToid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setTotalpoint(giftinfo.getTopoint());
            // "exception" in the receiver's balance field means no usable balance, so only the
            // points are applied.
            if (!"exception".equals(giftinfo.getToyue())) {
                App.getApp().getUserInfo().setBalance(giftinfo.getToyue());
                mHandler.sendEmptyMessage(15);
            }
        }
        // A gift to the host updates the host's displayed total points.
        if (giftinfo.getToid().equals(mRoomInfo.getUserid())) {
            mRoomInfo.setTotalpoint(giftinfo.getTopoint());
            notifyZhuboInfo();
        }
        // The worker is started lazily on the first gift. The notify below must follow the add, or
        // the worker would wake to an unchanged queue.
        if (mOperateSggThread == null) {
            mOperateSggThread = new OperateSggThread();
            mOperateSggThread.start();
        }
        if (mSGGQueue == null) {
            mSGGQueue = new ArrayList<SGGInfo>();
        }
        mSGGQueue.add(giftinfo);
        synchronized (OperateSggLock) {
            OperateSggLock.notify();
        }
    }


    /**
     * Always handles the head entry. Any failure is swallowed, so the head is still removed below
     * and one bad gift cannot block the rest. It recurses until the queue is empty.
     */
    private void operateSgg() {
        SGGInfo giftinfo = mSGGQueue.get(0);
        try {
            sortToShowGift(giftinfo);
            if (!TextUtils.isEmpty(giftinfo.getGiftflash()) && giftinfo.getGiftflash().contains("swf")) {
                String giftid = giftinfo.getGiftid();
                if (mLuxPicQueue == null) {
                    mLuxPicQueue = new ArrayList<String>();
                }
                mLuxPicQueue.add(giftid);
                if (mLuxPicQueue.size() <= 1) {
                    prepareNewLux(giftid);
                }
            }

            // The removal notice (36) is sent before the add notice (37) so the adapter sees the
            // same order the list changed in.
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

        }
        mSGGQueue.remove(0);
        if (mSGGQueue.size() > 0) {
            operateSgg();
        }
    }

    private void prepareNewLux(String giftid) {
        // Each effect lives in DIR.ROOM/<giftid>/ and needs config.ini there. A missing or
        // unreadable config drops the head of the effect queue.
        File configf = new File(DIR.ROOM + giftid + "/config.ini");
        if (configf.exists()) {
            try {
                String configjson;
                configjson = new String(DataTransUtil.File2byte(configf.getAbsolutePath()), "UTF-8");
                JSONObject jsonObject = new JSONObject(configjson);
                String mode = jsonObject.optString("mode");
                int repeat = jsonObject.optInt("repeat");
                // With no "mode", the presence of size_x picks the flash file over the plist.
                if (TextUtils.isEmpty(mode)) {
                    String size_x = jsonObject.optString("size_x");
                    if (TextUtils.isEmpty(size_x)) {
                        playLuxuryPic(DIR.ROOM + giftid + "/" + giftid + ".plist", repeat);
                    } else {
                        int size_xi = Integer.valueOf(size_x);
                        // Scale fits the effect to the view width. For example, width 1080 with
                        // size_x 540 gives 2.0.
                        float scale = (float) mFlashTextureView.getWidth() / size_xi;
                        playFlashPic(DIR.ROOM + giftid + "/" + giftid + ".flajson", repeat, scale);
                    }
                } else {
                    if ("plist".equals(mode)) {
                        playLuxuryPic(DIR.ROOM + giftid + "/" + giftid + ".plist", repeat);
                    } else if ("fla".equals(mode)) {
                        int size_xi = jsonObject.optInt("size_x");
                        float scale = (float) mFlashTextureView.getWidth() / size_xi;
                        playFlashPic(DIR.ROOM + giftid + "/" + giftid + ".flajson", repeat, scale);
                    }
                }
            } catch (Exception e) {
                mLuxPicQueue.remove(0);
            }
        } else {
            mLuxPicQueue.remove(0);
        }


        // The sound plays whether or not the visual effect was found, but only while music is on
        // and the activity is not destroyed.
        if (giftMusicOn) {
            File mp3f = new File(DIR.ROOM + giftid + "/" + giftid + ".mp3");
            if (mp3f.exists()) {
                try {
                    if(!isDestroy){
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
        // Red packets we send update our balance before the dialog opens.
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }
        //直接弹出红包对话框
        showRedPackDialog(hbfInfo);
    }

    /**
     * Handler what 12 asks for a full chat refresh, 37 for an appended item and 36 for a removed
     * one.
     */
    private void notifyMsgAdapter() {
        mHandler.sendEmptyMessage(12);
    }

    private void notifyMsgAdapterAdded() {
        mHandler.sendEmptyMessage(37);
    }

    private void notifyMsgAdapterRemoved() {
        mHandler.sendEmptyMessage(36);
    }
}
