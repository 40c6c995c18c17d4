package com.bratetix.iddzb.module.room;

import android.os.Message;
import android.text.TextUtils;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.GiftHandlerEvent;
import com.bratetix.iddzb.entity.room.CostumFlyItem;
import com.bratetix.iddzb.entity.room.FlyItem;
import com.bratetix.iddzb.entity.room.GiftPoolItem;
import com.bratetix.iddzb.entity.room.GiftShowingItem;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.view.ShowingGiftView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.CostumFlyMsgExtra;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.SGGInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import lib.util.DataTransUtil;
import lib.util.DateUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    private RoomInfo mRoomInfo;
    private ArrayList<UserItem> mUsers;
    private ArrayList<MessageItem> mMsgs;
    private MyHandler mHandler;

    private String mRoomNumber;

    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;

    private MessageItem mShowingGift1;
    private MessageItem mShowingGift2;
    private MessageItem mShowingGift3;

    private ArrayList<GiftPoolItem> mGiftPool;
    private ArrayList<GiftListResponse.Gift> mAllGifts;
    private boolean isSortingGift; // 礼物排序标志

    @Override
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {
        // Blocks the calling thread, polling every 500 ms, until room info, user list and message
        // list are all set. An interrupt is swallowed, so the wait only ends once all three are
        // non-null.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Only the sender's own balance changes here, and it is replaced by the remaining balance
        // the server reports. Message 15 then tells the handler to refresh it.
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }

        // A non-empty bg in the extra selects the custom fly-screen item. Anything else falls back
        // to the default FlyItem built from the raw red pack info.
        if (hbfInfo.getExtra() != null && !TextUtils.isEmpty(hbfInfo.getExtra().getBg())) {//自定义飘屏
            CostumFlyMsgExtra extra = hbfInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();
            String url = NetConfig.getCostumFly(extra.getBg());
            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg("我发了一个全服红包，快来抢啊!");
            item.setType(1);
            item.setUuid(hbfInfo.getUuid());
            item.setRoomnumber(hbfInfo.getRoomnumber());
            ArrayList<CostumFlyMsgExtra.Colorz> colorzs = extra.getColors();
            if (colorzs != null && colorzs.size() != 0) {
                ArrayList<CostumFlyItem.MColor> mColors = new ArrayList<>();
                for (CostumFlyMsgExtra.Colorz temp : colorzs) {
                    CostumFlyItem.MColor mColor = new CostumFlyItem.MColor();
                    mColor.setColor(temp.getColor());
                    // These Integer/Float/Long.valueOf calls sit outside any try. One non-numeric
                    // field throws and ends the method, so the room dialog below is never shown.
                    mColor.setStart(Integer.valueOf(temp.getStart()));
                    mColor.setEnd(Integer.valueOf(temp.getEnd()));
                    mColors.add(mColor);
                }
                item.setColors(mColors);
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
                String id = hbfInfo.getFromid();
                Long fromiod = Long.valueOf(id);

                // A sender id of zero or less gets no avatar. A non-numeric id throws and is
                // caught below, which also leaves the avatar null.
                if (fromiod <= 0l) {
                    item.setAvatar(null);
                } else {
                    // The anchor's avatar time comes from room info, and other users' from their
                    // user item. An unknown user gets the current time in ms. Item types other
                    // than 0 and 1 leave the time as an empty string.
                    String aTime = "";
                    if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
                        aTime = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem uit = findUserItem(hbfInfo.getFromid());
                        if (uit == null) {
                            aTime = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (uit.getType()) {
                                case 0:
                                    aTime = uit.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1:
                                    aTime = uit.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }
                    item.setAvatar(NetConfig.getAvatar(hbfInfo.getFromid(), aTime));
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
            flyItem.setType(1);
            flyItem.setHbfInfo(hbfInfo);
            if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem uit = findUserItem(hbfInfo.getFromid());
                if (uit == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String aTime = "";
                    switch (uit.getType()) {
                        case 0:
                            aTime = uit.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1:
                            aTime = uit.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(aTime);
                }
            }
            showFlyMessage(flyItem);
        }
        // The fly message is shown for red packs from any room, but the dialog only for one sent
        // in this room.
        if (mRoomNumber.equals(hbfInfo.getRoomnumber())) {
            showServiceRedPackDialog(hbfInfo);
        }
    }

    @Override
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (hbqInfo.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            // If parsing fails, values stay 0. Balance "100" with get "25" gives "125". With get
            // "x" the balance stays "100". With balance "x" it becomes "0", because get is never
            // parsed.
            long banlance = 0;
            long get = 0;
            try {
                banlance = Long.parseLong(App.getApp().getUserInfo().getBalance());
                get = Long.parseLong(hbqInfo.getGet());
            } catch (Exception e) {

            }
            App.getApp().getUserInfo().setBalance(String.valueOf(banlance + get));
            mHandler.sendEmptyMessage(15);
        }
        // Posted for every grab result, not only the current user's.
        Message msg = mHandler.obtainMessage();
        msg.obj = hbqInfo;
        msg.what = 21;
        mHandler.sendMessage(msg);
    }

    private GiftListResponse.Gift findGiftFromAllList(String giftid) {
        if (mAllGifts != null) {
            for (GiftListResponse.Gift gift : mAllGifts) {
                if (gift != null) {
                    if (gift.getId().equals(giftid)) {
                        return gift;
                    }
                }

            }
        }
        return null;
    }


    /**
     * Runs on an EventBus background thread. It takes the oldest pool entry and replays its queued
     * gifts 50 ms apart. An entry with no gifts instead releases the views whose slot is empty.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reGetGift(GiftHandlerEvent event) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        if (mGiftPool == null || mGiftPool.size() == 0) {

        } else {
            GiftPoolItem mGiftPoolItem = mGiftPool.get(0);
            mGiftPool.remove(mGiftPoolItem);
            ArrayList<MessageItem> msgs = mGiftPoolItem.getGifts();

            if (msgs != null && msgs.size() != 0) {
                for (MessageItem messageItem : msgs) {
                    // Cleared before each replay; sortToShowGift sets it again.
                    isSortingGift = false;
                    sortToShowGift(messageItem.getSggInfo());
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                if (mShowingGift3 == null) {
                    gift3.release();
                }
                if (mShowingGift2 == null) {
                    gift2.release();
                }
                if (mShowingGift1 == null) {
                    gift1.release();
                }
            }
        }
    }

    private GiftPoolItem findGiftItemFromPool(SGGInfo gift) {
        GiftPoolItem returngift = null;
        Iterator<GiftPoolItem> it = mGiftPool.iterator();
        while (it.hasNext()) {
            GiftPoolItem mGiftPoolItem = it.next();
            // A pool entry matches on the same sender, recipient and gift. Without attach, the
            // gift must also arrive within 3000 ms of the entry's last time. With attach, the new
            // count must exceed the pooled one, e.g. pooled 5 matches "6" but not "5".
            if (mGiftPoolItem.getFromid().equals(gift.getFromid())
                    && mGiftPoolItem.getToid().equals(gift.getToid())
                    && mGiftPoolItem.getGiftid().equals(gift.getGiftid())
                    ) {
                if (TextUtils.isEmpty(gift.getAttach())) {
                    if (Math.abs(mGiftPoolItem.getLasttime() - gift.getTime()) < 3000) {
                        returngift = mGiftPoolItem;
                        break;
                    }
                } else {
                    if (Integer.valueOf(gift.getAttach()) > mGiftPoolItem.getAttach()) {
                        returngift = mGiftPoolItem;
                        break;
                    }
                }
            }
        }
        return returngift;
    }

    /**
     * Slots are tried in order 1, 2, 3, and the first match wins. The rules are the same as for
     * pool entries, except the count is compared with the showing gift's attach.
     */
    private MessageItem findShowGiftItem(SGGInfo gift) {
        MessageItem mItem = null;
        if (mShowingGift1 != null) {
            if (mShowingGift1.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift1.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift1.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (TextUtils.isEmpty(gift.getAttach())) {
                    if (Math.abs(mShowingGift1.getSggInfo().getTime() - gift.getTime()) < 3000) {
                        mItem = mShowingGift1;
                    }
                } else {
                    if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift1.getSggInfo().getAttach())) {
                        mItem = mShowingGift1;
                    }
                }
            }
        }

        if (mItem == null && mShowingGift2 != null) {
            if (mShowingGift2.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift2.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift2.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (TextUtils.isEmpty(gift.getAttach())) {
                    if (Math.abs(mShowingGift2.getSggInfo().getTime() - gift.getTime()) < 3000) {
                        mItem = mShowingGift2;
                    }
                } else {
                    if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift2.getSggInfo().getAttach())) {
                        mItem = mShowingGift2;
                    }
                }
            }
        }

        if (mItem == null && mShowingGift3 != null) {
            if (mShowingGift3.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift3.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift3.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (TextUtils.isEmpty(gift.getAttach())) {
                    if (Math.abs(mShowingGift3.getSggInfo().getTime() - gift.getTime()) < 3000) {
                        mItem = mShowingGift3;
                    }
                } else {
                    if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift3.getSggInfo().getAttach())) {
                        mItem = mShowingGift3;
                    }
                }
            }
        }

        // Attach "1" starts a new combo, so it never merges into a showing slot even when sender,
        // recipient and gift are equal.
        if ("1".equals(gift.getAttach())) {//不是连击礼物
            mItem = null;
        }
        return mItem;
    }

    /**
     * Updates the showing item's gift info in place and returns the same item. Without attach,
     * giftcount is added to the current attach, e.g. "3" plus "2" gives "5". Otherwise the
     * incoming attach replaces it.
     */
    private MessageItem oldMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        SGGInfo oldgift = messageitem.getSggInfo();
        giftinfo.setGiftname(oldgift.getGiftname());
        oldgift.setTime(giftinfo.getTime());
        if (TextUtils.isEmpty(giftinfo.getAttach())) {//没有数量标记,自己累加
            oldgift.setAttach(String.valueOf(Integer.valueOf(messageitem.getSggInfo().getAttach()) + Integer.valueOf(giftinfo.getGiftcount())));
        } else {
            oldgift.setAttach(giftinfo.getAttach());
        }
        oldgift.setReward_money(giftinfo.getReward_money());
        oldgift.setReward_multiple(giftinfo.getReward_multiple());
        return messageitem;
    }

    /**
     * Builds a fresh type 6 item. Without attach, giftcount becomes the attach. A gift id missing
     * from the full list is named "神秘礼物".
     */
    private MessageItem newMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        MessageItem messageitem2 = new MessageItem();
        messageitem2.setType(6);
        if (TextUtils.isEmpty(giftinfo.getAttach())) {//没有数量标记,以礼物数量为准
            giftinfo.setAttach(giftinfo.getGiftcount());
        }
        GiftListResponse.Gift gift = findGiftFromAllList(giftinfo.getGiftid());
        giftinfo.setGiftname(gift == null ? "神秘礼物" : gift.getName());

        if (giftinfo.getFromid().equals(mRoomInfo.getUserid())) {
            giftinfo.setUpdate_avatar_time(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem uit = findUserItem(giftinfo.getFromid());
            if (uit == null) {
                giftinfo.setUpdate_avatar_time(String.valueOf(DateUtil.getCurrentMS()));
            } else {
                String atime = "";
                switch (uit.getType()) {
                    case 0:
                        atime = uit.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case 1:
                        atime = uit.getUser().getUpdate_avatar_time();
                        break;
                }
                giftinfo.setUpdate_avatar_time(atime);
            }
        }
        messageitem2.setSggInfo(giftinfo);
        return messageitem2;
    }


    private void notifyOldGift(GiftShowingItem messageItem) {
        messageItem.getGiftview().setSgginfo(messageItem.getGiftitem().getSggInfo());
        isSortingGift = false;
    }

    /**
     * Message 18 fires 3200 ms later, which is longer than the 3000 ms merge window. Every insert
     * or update schedules its own message.
     */
    private void deleteGiftDelay(MessageItem messageItem) {
        Message msg = mHandler.obtainMessage();
        msg.what = 18;
        msg.obj = messageItem;
        mHandler.sendMessageDelayed(msg, 3200L);
    }

    private void postToInsertGift(MessageItem messageItem) {
        // Restamps with local time, so the 3000 ms merge window counts from when the gift was
        // posted for display.
        messageItem.getSggInfo().setTime(DateUtil.getCurrentMS());
        Message msg = mHandler.obtainMessage();
        msg.what = 17;
        msg.obj = messageItem;
        mHandler.sendMessage(msg);
    }

    private void postToNotifyGift(GiftShowingItem messageItem) {
        messageItem.getGiftitem().getSggInfo().setTime(DateUtil.getCurrentMS());
        Message msg = mHandler.obtainMessage();
        msg.what = 16;
        msg.obj = messageItem;
        mHandler.sendMessage(msg);
    }

    /**
     * The slot is found by identity. If the item already left every slot, nothing is drawn, but
     * the flag is still cleared.
     */
    private void insertNewGift(MessageItem messageItem) {
        if (mShowingGift3 == messageItem) {
            gift3.newSgginfo(messageItem.getSggInfo());
        } else if (mShowingGift2 == messageItem) {
            gift2.newSgginfo(messageItem.getSggInfo());
        } else if (mShowingGift1 == messageItem) {
            gift1.newSgginfo(messageItem.getSggInfo());
        }
        isSortingGift = false;
    }

    /**
     * A matching showing gift is updated in place. Otherwise the gift takes a free slot if one
     * exists, or joins the pool until reGetGift replays it.
     */
    private void sortToShowGift(SGGInfo giftinfo) {
        isSortingGift = true;
        MessageItem mItem = findShowGiftItem(giftinfo);
        if (mItem == null) {//没有找到正在显示的礼物
            if (mShowingGift1 == null || mShowingGift2 == null || mShowingGift3 == null) {//有空礼物栏位可供显示
                if (!TextUtils.isEmpty(giftinfo.getGiftflash()) && giftinfo.getGiftflash().contains("swf")) {
                    giftinfo.setIsflash(false);
                } else {
                    String path = DIR.ROOM + giftinfo.getGiftid() + "/config.ini";
                    File file = new File(path);
                    if (file.exists()) {
                        giftinfo.setIsflash(true);
                        try {
                            String jsonStr = new String(DataTransUtil.File2byte(path), "UTF-8");
                            int sizex = new JSONObject(jsonStr).optInt("size_x");
                            giftinfo.setFlashscale(sizex);
                        } catch (Exception e) {
                            giftinfo.setIsflash(false);
                        }

                    } else {
                        giftinfo.setIsflash(false);
                    }

                }
                mItem = newMessageItem(mItem, giftinfo);
                // Free slots are filled in the order 3, 2, 1.
                if (mShowingGift3 == null) {
                    mShowingGift3 = mItem;
                    if (giftinfo.isflash()) {
                        gift3.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift3.release();
                    }
                } else if (mShowingGift2 == null) {
                    mShowingGift2 = mItem;
                    if (giftinfo.isflash()) {
                        gift2.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift2.release();
                    }
                } else if (mShowingGift1 == null) {
                    mShowingGift1 = mItem;
                    if (giftinfo.isflash()) {
                        gift1.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift1.release();
                    }
                }
                postToInsertGift(mItem);
                deleteGiftDelay(mItem);
            } else {
                //去礼物池
                GiftPoolItem gpi = findGiftItemFromPool(giftinfo);
                if (gpi == null) {
                    gpi = new GiftPoolItem();
                    gpi.setLasttime(giftinfo.getTime());
                    gpi.setToid(giftinfo.getToid());
                    gpi.setFromid(giftinfo.getFromid());
                    gpi.setGiftid(giftinfo.getGiftid());
                    if (TextUtils.isEmpty(giftinfo.getAttach())) {
                        gpi.setAttach(Integer.valueOf(giftinfo.getGiftcount()));
                    } else {
                        gpi.setAttach(Integer.valueOf(giftinfo.getAttach()));
                    }
                    mItem = newMessageItem(mItem, giftinfo);
                    ArrayList<MessageItem> gifts = new ArrayList<MessageItem>();
                    gifts.add(mItem);
                    gpi.setGifts(gifts);
                    mGiftPool.add(gpi);
                } else {//找到了礼物
                    gpi.setLasttime(giftinfo.getTime());
                    if (TextUtils.isEmpty(giftinfo.getAttach())) {
                        // Without attach, giftcount accumulates on the pooled count. With attach,
                        // the attach replaces it.
                        gpi.setAttach(Integer.valueOf(giftinfo.getGiftcount()) + Integer.valueOf(gpi.getAttach()));
                    } else {
                        gpi.setAttach(Integer.valueOf(giftinfo.getAttach()));
                    }
                    mItem = newMessageItem(mItem, giftinfo);
                    ArrayList<MessageItem> gifts = gpi.getGifts();
                    gifts.add(mItem);
                }
            }
        } else {//找到了正在显示的礼物
            //根据已有的礼物修改它的显示次数
            GiftShowingItem gsi = new GiftShowingItem();
            // The view is chosen by identity with the slot that matched.
            if (mItem == mShowingGift1) {
                gsi.setGiftview(gift1);
            } else if (mItem == mShowingGift2) {
                gsi.setGiftview(gift2);
            } else if (mItem == mShowingGift3) {
                gsi.setGiftview(gift3);
            }
            mItem = oldMessageItem(mItem, giftinfo);
            gsi.setGiftitem(mItem);
            postToNotifyGift(gsi);
            deleteGiftDelay(mItem);
        }
    }
}
