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
import lib.util.DataTransUtil;
import lib.util.DateUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Watch-side live room that queues gift displays into three slots and a pool, and turns server red
 * packs into flies and balance updates.
 */
public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;
    private ArrayList<GiftListResponse.Gift> mAllGifts;
    private ArrayList<MessageItem> mMsgs;
    private RoomInfo mRoomInfo;
    private ArrayList<UserItem> mUsers;
    private String mRoomNumber;
    /**
     * A null slot means free; each slot pairs with the view of the same number.
     */
    private MessageItem mShowingGift1;
    private MessageItem mShowingGift2;
    private MessageItem mShowingGift3;
    private long activityCreateTime;
    /**
     * Gifts waiting while all three slots are busy, kept oldest first.
     */
    private ArrayList<GiftPoolItem> mGiftPool;
    /**
     * True while a gift is being sorted into a slot or the pool.
     */
    private boolean isSortingGift=false;
    private MyHandler mHandler;

    @Override
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {
        // Blocks the calling thread, polling every 500 ms, until room info, users and messages are
        // all non-null; an interrupt does not end the wait.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {//房间信息、用户和消息列表还没准备好
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Only the sender's own balance is replaced with the server's remaining balance; message
        // 15 goes to the handler.
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            mHandler.sendEmptyMessage(15);
        }
        if (hbfInfo.getExtra() != null && !TextUtils.isEmpty(hbfInfo.getExtra().getBg()))//自定义飞屏
        {
            CostumFlyMsgExtra extra = hbfInfo.getExtra();
            CostumFlyItem item = new CostumFlyItem();
            String url = NetConfig.getCostumFly(extra.getBg());
            item.setBg_url(url);
            item.setFilename(extra.getBg());
            item.setMsg("我发了一个全服红包，快来抢啊!");
            item.setType(1);//红包
            item.setUuid(hbfInfo.getUuid());
            item.setRoomnumber(hbfInfo.getRoomnumber());
            ArrayList<CostumFlyMsgExtra.Colorz> colorzs = extra.getColors();
            if (colorzs != null && colorzs.size() != 0) {
                ArrayList<CostumFlyItem.MColor> colors = new ArrayList<>();
                for (CostumFlyMsgExtra.Colorz colorz : colorzs) {
                    CostumFlyItem.MColor color = new CostumFlyItem.MColor();
                    color.setColor(colorz.getColor());
                    // These parses sit outside the try, so a non-numeric field throws
                    // NumberFormatException out of the handler.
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
                String fromid = hbfInfo.getFromid();
                // Sender ids of 0 or below are system flies with no avatar. Any parse failure or
                // missing user data below also ends with no avatar.
                if (Long.valueOf(fromid) <= 0) {//系统飞屏
                    item.setAvatar(null);
                } else {
                    String avatartime = "";
                    if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
                        avatartime = mRoomInfo.getUpdate_avatar_time();
                    } else {
                        UserItem userItem = findUserItem(hbfInfo.getFromid());
                        if (userItem == null) {
                            // An unknown sender gets the current time as avatar time; user types
                            // other than 0 or 1 leave it empty.
                            avatartime = String.valueOf(DateUtil.getCurrentMS());
                        } else {
                            switch (userItem.getType()) {
                                case 0:
                                    avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                                    break;
                                case 1:
                                    avatartime = userItem.getUser().getUpdate_avatar_time();
                                    break;
                            }
                        }
                    }
                    item.setAvatar(NetConfig.getAvatar(hbfInfo.getFromid(), avatartime));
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
            flyItem.setType(1);//红包
            flyItem.setHbfInfo(hbfInfo);
            if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
                flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
            } else {
                UserItem userItem = findUserItem(hbfInfo.getFromid());
                if (userItem == null) {
                    flyItem.setAvatartime(String.valueOf(DateUtil.getCurrentMS()));
                } else {
                    String avatartime = "";
                    switch (userItem.getType()) {
                        case 0:
                            avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                            break;
                        case 1:
                            avatartime = userItem.getUser().getUpdate_avatar_time();
                            break;
                    }
                    flyItem.setAvatartime(avatartime);
                }
            }
            showFlyMessage(flyItem);
        }

        // Every room shows the fly; the dialog appears only in the room the red pack was sent
        // from.
        if (mRoomNumber.equals(hbfInfo.getRoomnumber())) {
            showServiceRedPackDialog(hbfInfo);
        }
    }

    @Override
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {
        // Same wait as for a server red pack: the balance update and message 21 only go out once
        // room info, users and messages exist.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {//房间信息、用户和消息列表还没准备好
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (hbqInfo.getUserid().equals(App.getApp().getUserInfo().getUserid())) {//如果是自己，改余额
            // Both values default to 0 and are parsed in order. Balance "100" with get "25" gives
            // "125". If get fails to parse, the balance is unchanged. If the balance fails, get is
            // never parsed and the balance becomes "0".
            long yue = 0;
            long getlong = 0;
            try {
                yue = Long.parseLong(App.getApp().getUserInfo().getBalance());
                getlong = Long.parseLong(hbqInfo.getGet());
            } catch (Exception e) {
            }
            App.getApp().getUserInfo().setBalance(String.valueOf(yue + getlong));
            mHandler.sendEmptyMessage(15);
        }

        Message msg = mHandler.obtainMessage();
        msg.obj = hbqInfo;
        msg.what = 21;
        mHandler.sendMessage(msg);
    }

    /**
     * Linear search by id. Returns null when the list is unset or has no such id; null entries are
     * skipped.
     */
    private GiftListResponse.Gift findGiftFromAllList(String giftid) {
        if (mAllGifts != null) {
            for (GiftListResponse.Gift gift : mAllGifts) {
                if (gift != null && gift.getId().equals(giftid)) {
                    return gift;
                }
            }
        }
        return null;
    }

    /**
     * Runs on an EventBus background thread. It takes the oldest pool entry, removes it and
     * re-sorts its gifts one by one.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reGetGift(GiftHandlerEvent event) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        if (mGiftPool == null || mGiftPool.size() == 0) {
            return;
        }
        GiftPoolItem item = mGiftPool.get(0);
        mGiftPool.remove(item);
        ArrayList<MessageItem> sggs = item.getGifts();

        // With nothing left to replay, views whose slot is empty release their content.
        if (sggs == null || sggs.size() == 0) {//可能所有动画都播完了
            if (mShowingGift3 == null) {
                gift3.release();
            }
            if (mShowingGift2 == null) {
                gift2.release();
            }
            if (mShowingGift1 == null) {
                gift1.release();
            }

            return;
        }
        for (MessageItem messageItem : sggs) {//逐条重新排队显示
            // The flag is cleared before each replayed gift; the next sortToShowGift sets it
            // again.
            isSortingGift = false;
            sortToShowGift(messageItem.getSggInfo());
            try {
                // A 50 ms gap between replayed gifts.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Matches on sender, receiver and gift id. Non-combo gifts also need to fall within 3000 ms of
     * the entry's last time. Combo gifts need a higher count than the entry holds. The first match
     * in pool order wins.
     */
    private GiftPoolItem findGiftItemFromPool(SGGInfo gift) {
        for (GiftPoolItem item : mGiftPool) {
            if (item.getFromid().equals(gift.getFromid()) && item.getToid().equals(gift.getToid()) && item.getGiftid().equals(gift.getGiftid())) {//相等
                if (TextUtils.isEmpty(gift.getAttach())) {//不是连击模式的礼物，只处理相隔时间是否小于3秒
                    if (Math.abs(item.getLasttime() - gift.getTime()) < 3000) {
                        return item;
                    }
                } else {//连击模式
                    if (Integer.valueOf(gift.getAttach()) > item.getAttach()) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private MessageItem findShowGiftItem(SGGInfo gift) {
        MessageItem result = null;
        // do/while(false) lets the first matching slot break out; slots are checked in the order
        // 1, 2, 3.
        do {
            if (mShowingGift1 != null) {
                if (mShowingGift1.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift1.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift1.getSggInfo().getGiftid().equals(gift.getGiftid())) {//相等
                    if (TextUtils.isEmpty(gift.getAttach())) {//不是连击模式的礼物，只处理相隔时间是否小于3秒
                        if (Math.abs(mShowingGift1.getSggInfo().getTime() - gift.getTime()) < 3000) {
                            result = mShowingGift1;
                            break;
                        }
                    } else {//是连击模式的礼物
                        // Showing items always carry an attach, because newMessageItem fills it
                        // from giftcount when empty.
                        if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift1.getSggInfo().getAttach())) {
                            result = mShowingGift1;
                            break;
                        }
                    }
                }
            }
            if (mShowingGift2 != null) {
                if (mShowingGift2.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift2.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift2.getSggInfo().getGiftid().equals(gift.getGiftid())) {//相等
                    if (TextUtils.isEmpty(gift.getAttach())) {//不是连击模式的礼物，只处理相隔时间是否小于3秒
                        if (Math.abs(mShowingGift2.getSggInfo().getTime() - gift.getTime()) < 3000) {
                            result = mShowingGift2;
                            break;
                        }
                    } else {//是连击模式的礼物
                        if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift2.getSggInfo().getAttach())) {
                            result = mShowingGift2;
                            break;
                        }
                    }
                }
            }
            if (mShowingGift3 != null) {
                if (mShowingGift3.getSggInfo().getFromid().equals(gift.getFromid()) && mShowingGift3.getSggInfo().getToid().equals(gift.getToid()) && mShowingGift3.getSggInfo().getGiftid().equals(gift.getGiftid())) {//相等
                    if (TextUtils.isEmpty(gift.getAttach())) {//不是连击模式的礼物，只处理相隔时间是否小于3秒
                        if (Math.abs(mShowingGift3.getSggInfo().getTime() - gift.getTime()) < 3000) {
                            result = mShowingGift3;
                            break;
                        }
                    } else {//是连击模式的礼物
                        if (Integer.valueOf(gift.getAttach()) > Integer.valueOf(mShowingGift3.getSggInfo().getAttach())) {
                            result = mShowingGift3;
                            break;
                        }
                    }
                }
            }
        } while (false);

        // A combo count of "1" starts a new run, so it always gets its own display even when a
        // slot matches.
        if ("1".equals(gift.getAttach())) {//连击的第一个，作为新礼物显示
            result = null;
        }
        return result;
    }

    /**
     * Updates the shown gift in place and copies its name onto the incoming info.
     */
    private MessageItem oldMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        SGGInfo oldgift = messageitem.getSggInfo();
        giftinfo.setGiftname(oldgift.getGiftname());
        oldgift.setTime(giftinfo.getTime());
        if (TextUtils.isEmpty(giftinfo.getAttach())) {
            // Non-combo repeats add up. A shown attach "3" plus giftcount "2" becomes "5". Combo
            // gifts take the incoming count as is.
            oldgift.setAttach(String.valueOf(Integer.valueOf(messageitem.getSggInfo().getAttach()) + Integer.valueOf(giftinfo.getGiftcount())));
        } else {
            oldgift.setAttach(giftinfo.getAttach());
        }
        oldgift.setReward_money(giftinfo.getReward_money());
        oldgift.setReward_multiple(giftinfo.getReward_multiple());
        return messageitem;
    }

    private MessageItem newMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        messageitem = new MessageItem();
        messageitem.setType(6);
        // A gift without a combo count uses its giftcount as the displayed count.
        if (TextUtils.isEmpty(giftinfo.getAttach())) {
            giftinfo.setAttach(giftinfo.getGiftcount());
        }
        GiftListResponse.Gift gift = findGiftFromAllList(giftinfo.getGiftid());
        // An id missing from the gift list shows the placeholder name.
        giftinfo.setGiftname((gift == null) ? "神秘礼物" : gift.getName());
        if (giftinfo.getFromid().equals(mRoomInfo.getUserid())) {
            giftinfo.setUpdate_avatar_time(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(giftinfo.getFromid());
            if (userItem == null) {
                giftinfo.setUpdate_avatar_time(String.valueOf(DateUtil.getCurrentMS()));
            } else {
                String updateavatar = "";
                switch (userItem.getType()) {
                    case 0:
                        updateavatar = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case 1:
                        updateavatar = userItem.getUser().getUpdate_avatar_time();
                        break;
                }
                giftinfo.setUpdate_avatar_time(updateavatar);
            }
        }
        messageitem.setSggInfo(giftinfo);
        return messageitem;
    }

    private void notifyOldGift(GiftShowingItem messageItem) {
        messageItem.getGiftview().setSgginfo(messageItem.getGiftitem().getSggInfo());
        isSortingGift = false;
    }

    private void deleteGiftDelay(MessageItem messageItem) {
        Message msg = mHandler.obtainMessage();
        msg.what = 18;
        msg.obj = messageItem;
        // Removal fires 3200 ms later, 200 ms past the 3000 ms merge window. Every merge schedules
        // another removal message.
        mHandler.sendMessageDelayed(msg, 3200);
    }

    private void postToInsertGift(MessageItem messageItem) {
        // The time is restamped to now on display, so the 3000 ms merge window runs from local
        // display time, not the sender's time.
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
     * Matching is by identity. If the item holds no slot any more, nothing is drawn, but the flag
     * is still cleared.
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
     * Sets isSortingGift; insertNewGift and notifyOldGift clear it once the view is updated.
     */
    private void sortToShowGift(SGGInfo giftinfo) {
        isSortingGift = true;
        MessageItem messageitem = findShowGiftItem(giftinfo);
        if (messageitem == null)//不在显示中的列表中，加入显示或礼物池
        {
            // The pool is used only when all three slots are taken.
            if (mShowingGift1 != null && mShowingGift2 != null && mShowingGift3 != null)//显示中已经达到3个，加入礼物池
            {
                GiftPoolItem poolItem = findGiftItemFromPool(giftinfo);
                if (poolItem == null)//礼物池里没找到
                {
                    poolItem = new GiftPoolItem();
                    poolItem.setLasttime(giftinfo.getTime());
                    poolItem.setToid(giftinfo.getToid());
                    poolItem.setFromid(giftinfo.getFromid());
                    poolItem.setGiftid(giftinfo.getGiftid());
                    if (TextUtils.isEmpty(giftinfo.getAttach())) {
                        // Non-combo pool counts accumulate: 2 and then 3 give 5. Combo counts
                        // replace the pooled value.
                        poolItem.setAttach(Integer.valueOf(giftinfo.getGiftcount()));
                    } else {
                        poolItem.setAttach(Integer.valueOf(giftinfo.getAttach()));
                    }
                    messageitem = newMessageItem(messageitem, giftinfo);

                    ArrayList<MessageItem> items = new ArrayList<>();
                    items.add(messageitem);
                    poolItem.setGifts(items);
                    mGiftPool.add(poolItem);
                } else {
                    poolItem.setLasttime(giftinfo.getTime());
                    if (TextUtils.isEmpty(giftinfo.getAttach())) {
                        poolItem.setAttach(Integer.valueOf(giftinfo.getGiftcount()) + Integer.valueOf(poolItem.getAttach()));
                    } else {
                        poolItem.setAttach(Integer.valueOf(giftinfo.getAttach()));
                    }
                    messageitem = newMessageItem(messageitem, giftinfo);
                    ArrayList<MessageItem> items = poolItem.getGifts();
                    items.add(messageitem);
                }
            } else {//显示还有位置，加入显示中
                // Sleeps a flat 500 ms, not the remaining time, on whatever thread is sorting.
                if (DateUtil.getCurrentMS() - activityCreateTime < 500) {//起始时间不足500毫秒，先等待
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {

                    }
                }
                // Gifts whose flash name contains "swf" never use the local flash. Other gifts use
                // it only when DIR.ROOM/<giftid>/config.ini exists and parses.
                if (!TextUtils.isEmpty(giftinfo.getGiftflash()) && giftinfo.getGiftflash().contains("swf"))
                {
                    giftinfo.setIsflash(false);
                } else {
                    String configpath = DIR.ROOM + giftinfo.getGiftid() + "/config.ini";
                    File configf = new File(configpath);
                    if (configf.exists()) {
                        giftinfo.setIsflash(true);
                        try {
                            String configjson = new String(DataTransUtil.File2byte(configpath), "UTF-8");
                            JSONObject object = new JSONObject(configjson);
                            // optInt yields 0 when size_x is absent.
                            int size_xi = object.optInt("size_x");
                            giftinfo.setFlashscale(size_xi);
                        } catch (Exception e1) {
                            giftinfo.setIsflash(false);
                        }
                    } else {
                        giftinfo.setIsflash(false);
                    }
                }

                messageitem = newMessageItem(messageitem, giftinfo);

                // Free slots fill in the order 3, 2, 1. A non-flash gift releases the view's
                // previous flash.
                if (mShowingGift3 == null) {
                    mShowingGift3 = messageitem;
                    if (giftinfo.isflash()) {
                        gift3.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift3.release();
                    }
                } else if (mShowingGift2 == null) {
                    mShowingGift2 = messageitem;
                    if (giftinfo.isflash()) {
                        gift2.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift2.release();
                    }
                } else if (mShowingGift1 == null) {
                    mShowingGift1 = messageitem;
                    if (giftinfo.isflash()) {
                        gift1.preloadFlash(giftinfo.getGiftid(), giftinfo.getFlashscale());
                    } else {
                        gift1.release();
                    }
                }
                postToInsertGift(messageitem);
                deleteGiftDelay(messageitem);//添加到显示之后，3200毫秒后删除
            }
        } else {// 已经在显示中，在上一次基础上增加即可

            GiftShowingItem showingItem = new GiftShowingItem();
            // Finds the view for the slot the match came from.
            if (messageitem == mShowingGift1) {
                showingItem.setGiftview(gift1);
            } else if (messageitem == mShowingGift2) {
                showingItem.setGiftview(gift2);
            } else if (messageitem == mShowingGift3) {
                showingItem.setGiftview(gift3);
            }
            messageitem = oldMessageItem(messageitem, giftinfo);
            showingItem.setGiftitem(messageitem);
            postToNotifyGift(showingItem);

            deleteGiftDelay(messageitem);
        }
    }
}
