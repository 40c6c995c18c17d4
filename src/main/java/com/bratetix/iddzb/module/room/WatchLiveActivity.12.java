package com.bratetix.iddzb.module.room;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.module.room.playgame.PlayListPop;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.dialog.ChatDialog;
import com.bratetix.iddzb.widget.dialog.FHBDialog;
import com.bratetix.iddzb.widget.dialog.RoomGameListDialog;
import com.bratetix.iddzb.widget.dialog.RoomPullMoreDialog;
import com.bratetix.iddzb.widget.dialog.ShareOptionDialog;
import com.bratetix.iddzb.widget.dialog.ShouHuDialog;
import com.bratetix.iddzb.widget.pop.RoomGameMorePop;
import com.bratetix.iddzb.widget.pop.SendGiftNumPop;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.HBFInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import java.util.ArrayList;
import java.util.Iterator;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

/**
 * Viewer side of a live room: chat, gifts, red packets, sharing and playback toggling. The layout
 * varies by mThisMode.
 */
public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    private boolean canSendMsg = true;

    @Inject(R.id.editLL)
    private LinearLayout editLL;
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;

    @Inject(R.id.giftshowingRL)
    private RelativeLayout giftshowingRL;
    @Inject(R.id.anchor_pauseRL)
    private RelativeLayout anchor_pauseRL;
    @Inject(R.id.iv_video)
    private ImageView iv_video;
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;

    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;

    @Inject(R.id.iv_touch)
    private ImageView iv_touch;

    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;

    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.tv_selectedcount)
    private TextView tv_selectedcount;

    @Inject(R.id.tv_anchor_pause)
    private TextView tv_anchor_pause;

    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;

    private int mThisMode = 2;
    private int mThisMode1 = 0;

    private boolean isNowShowBottomGame = false;
    private boolean isNowShowGiftList = false;
    private int selectedCount = 1;

    private boolean isGiftInit;
    private boolean isGiftListShow = false;
    private boolean isGiftListAnimating = false;
    private int mGiftMode = 0;
    private boolean isNeedShowBottomGameWhenEnd = false;

    private String mRoomNumber;
    private RoomInfo mRoomInfo;
    private ArrayList<UserItem> mUsers;
    private ArrayList<MessageItem> mMsgs;
    private ChatDialog mChatDialog;
    private FHBDialog mFHBDialog;
    private ShouHuDialog mShouHuDialog;
    private PlayListPop mPlayListPop;
    private SendGiftNumPop mNumPop;
    private RoomGameListDialog mRoomGameListDialog;
    private RoomGameMorePop mRoomGameMorePop;
    private ViewerFunctionDialog mViewerFunctionDialog;
    private RoomPullMoreDialog mRoomPullMoreDialog;
    private ShareOptionDialog mShareDialog;
    private DaShangTip mDaShangTip;
    private FocusTip mFocusTip;

    private String mGiftUserId;

    private boolean giftMusicOn;
    private boolean isVideoOn = true;

    private String mViewerCount;
    private MyHandler mHandler;


    /**
     * The listener is attached once and reused. "1" marks a service packet and "0" a plain one.
     * Note that sendPacket takes total before count.
     */
    private void showFHBDialog() {
        if (mFHBDialog == null) {
            mFHBDialog = new FHBDialog(this);
            mFHBDialog.setListener(new FHBDialog.Listener() {
                @Override
                public void onConfirm(String count, String total, boolean service, String msg) {
                    String type = service ? "1" : "0";
                    sendPacket(mRoomNumber, total, count, type, msg);
                }
            });
        }
        mFHBDialog.show();
    }

    /**
     * The dialog is reused, and its target user is replaced on each call.
     */
    private void showChatDialog(String userid, String nick) {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
        }
        mChatDialog.seteUser(userid, nick);
        mChatDialog.show();
    }


    /**
     * The dialog is not shown here; the info is posted as message 19 for mHandler to handle.
     */
    private void showRedPackDialog(HBFInfo info) {
        Message msg = mHandler.obtainMessage();
        msg.what = 19;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    /**
     * Same as the red pack path, but posted as message 20.
     */
    private void showServiceRedPackDialog(HBFInfo info) {
        Message msg = mHandler.obtainMessage();
        msg.what = 20;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    private void showAnchorPause(String anchor) {
        tv_anchor_pause.setText(anchor);
        anchor_pauseRL.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the overlay's layout space reserved.
     */
    private void hideAnchorPause() {
        anchor_pauseRL.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty url, or a missing cover view, leaves the cover untouched.
     */
    private void showCover(String url) {
        if (!TextUtils.isEmpty(url) && iv_cover != null) {
            ImageUtil.showUrl(this, iv_cover, url);
            iv_cover.setVisibility(View.VISIBLE);
        }
    }

    private void hideCover() {
        if (iv_cover != null) {
            iv_cover.setVisibility(View.INVISIBLE);
        }
    }

    private void showPlayListPop() {
        if (mPlayListPop == null) {
            mPlayListPop = new PlayListPop(this);
        }
        mPlayListPop.getWanList(mRoomNumber);
        // Shifts the popup 260 dp above and 120 dp left of iv_touch. At density 2 that is 520 px
        // up and 240 px left.
        int y = DisplayUtil.dip2px(205, this) + DisplayUtil.dip2px(55, this);
        int x = (int) (DisplayUtil.dip2px(120, this));
        mPlayListPop.showAsDropDown(iv_touch, -x, -y);
    }

    private void showNumPop() {
        if (mNumPop == null) {
            mNumPop = new SendGiftNumPop(this);
            mNumPop.setListener(new SendGiftNumPop.Listener() {
                @Override
                public void onSelected(int num) {
                    selectedCount = num;
                    tv_selectedcount.setText(String.valueOf(selectedCount));
                }
            });
        }
        // Raises the popup above countLL by the gift list height plus 45 dp, 170 dp in total.
        int giftListHeight = DisplayUtil.dip2px(125, this);
        int y = giftListHeight + DisplayUtil.dip2px(45, this);
        mNumPop.showAsDropDown(countLL, 0, -y);
    }


    /**
     * Works only once the gift panel is initialised and is neither shown nor animating, and never
     * when mThisMode1 is 1. Only giftRL carries the show listener, so it gets one callback per
     * show. Modes 0, 1, 2 and 6 lift the icon and message rows by the panel height. Modes 3, 4, 5
     * and 7 lift the edit row instead. Any other mode does nothing.
     */
    private void showGiftList() {
        if (mThisMode1 == 1) {
            return;
        }
        if (isGiftInit && !isGiftListShow && !isGiftListAnimating) {
            if (mThisMode == 2 || mThisMode == 1
                    || mThisMode == 0 || mThisMode == 6) {
                isNowShowGiftList = true;
                isNowShowBottomGame = false;
                // mGiftMode 0 shows the gift list and 1 shows the bag list. Other values leave
                // both lists as they were.
                if (mGiftMode == 0) {
                    rv_bags.setVisibility(View.GONE);
                    rv_gifts.setVisibility(View.VISIBLE);
                } else if (mGiftMode == 1) {
                    rv_bags.setVisibility(View.VISIBLE);
                    rv_gifts.setVisibility(View.GONE);
                }
                giftRL.animate().translationY(0).setDuration(100).setListener(mGiftListShowListener).start();
                iconLL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                msgRL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                // The showing area rises by half the panel height. For a 250 px panel that is 125
                // px.
                giftshowingRL.animate().translationY(-giftRL.getHeight() / 2).setDuration(100).start();
            } else if (mThisMode == 5 || mThisMode == 4 ||
                    mThisMode == 3 || mThisMode == 7) {
                isNowShowGiftList = true;
                isNowShowBottomGame = false;
                if (mGiftMode == 0) {
                    rv_bags.setVisibility(View.GONE);
                    rv_gifts.setVisibility(View.VISIBLE);
                } else if (mGiftMode == 1) {
                    rv_bags.setVisibility(View.VISIBLE);
                    rv_gifts.setVisibility(View.GONE);
                }
                giftRL.animate().translationY(0).setDuration(100).setListener(mGiftListShowListener).start();
                editLL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                giftshowingRL.animate().translationY(-giftRL.getHeight() / 2).setDuration(100).start();
            }

        }
    }

    /**
     * Mirrors showGiftList: giftRL drops by its own height, and the rows lifted for the current
     * mode go back to 0.
     */
    private void hideGiftList() {
        if (isGiftInit && isGiftListShow && !isGiftListAnimating) {
            if (mThisMode == 2 || mThisMode == 1
                    || mThisMode == 0 || mThisMode == 6) {
                giftRL.animate().translationY(giftRL.getHeight()).setDuration(100).setListener(mGiftListHideListener).start();
                iconLL.animate().translationY(0).setDuration(100).start();
                msgRL.animate().translationY(0).setDuration(100).start();
                giftshowingRL.animate().translationY(0).setDuration(100).start();
            } else if (mThisMode == 5 || mThisMode == 4 ||
                    mThisMode == 3 || mThisMode == 7) {
                giftRL.animate().translationY(giftRL.getHeight()).setDuration(100).setListener(mGiftListHideListener).start();
                editLL.animate().translationY(0).setDuration(100).start();
                giftshowingRL.animate().translationY(0).setDuration(100).start();
            }


        }
    }

    /**
     * The flag is set before hiding, so it is already true by the time the hide listener runs.
     */
    private void hideGiftListShowBottomGame() {
        isNeedShowBottomGameWhenEnd = true;
        hideGiftList();
    }

    /**
     * The room number is set only when the dialog is first built.
     */
    private void showGameListDialog() {
        if (mRoomGameListDialog == null) {
            mRoomGameListDialog = new RoomGameListDialog(this);
            mRoomGameListDialog.setRoomNumber(mRoomNumber);
        }
        mRoomGameListDialog.show();
    }

    /**
     * The popup variant is fixed at first creation from mThisMode1. Only the vertical offset is
     * read again on each call: 125 dp if mThisMode1 is 1, else 160 dp.
     */
    private void showGameMore() {
        if (mRoomGameMorePop == null) {
            if (mThisMode1 == 1) {
                mRoomGameMorePop = new RoomGameMorePop(this, 1);
            } else {
                mRoomGameMorePop = new RoomGameMorePop(this);
            }

            mRoomGameMorePop.setListener(new RoomGameMorePop.Listener() {
                @Override
                public void onChat() {
                    openEdit();
                }

                @Override
                public void onGift() {
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                }

                @Override
                public void onClose() {
                    onClickClose();
                }
            });
        }
        int y = 0;
        if (mThisMode1 == 1) {
            y = DisplayUtil.dip2px(125, this);
        } else {
            y = DisplayUtil.dip2px(160, this);
        }
        mRoomGameMorePop.showAsDropDown(iv_gamemore, 0, -y);
    }


    /**
     * Only modes 3, 4, 5 and 7 swap the video icon. Turning video off stops playback and shows the
     * pause overlay with empty text.
     */
    private void toggleVideoStaus() {
        isVideoOn = !isVideoOn;
        if (isVideoOn) {
            if (mThisMode == 3 || mThisMode == 4 || mThisMode == 7 || mThisMode == 5) {
                iv_video.setImageResource(R.drawable.video_on);
            }
            startPlay();
            hideAnchorPause();
        } else {
            if (mThisMode == 3 || mThisMode == 4 || mThisMode == 7 || mThisMode == 5) {
                iv_video.setImageResource(R.drawable.video_no);
            }
            stopPlay();
            showAnchorPause("");
        }
    }

    /**
     * The mode is passed only when the dialog is first built. A later change to mThisMode does not
     * reach an existing dialog.
     */
    private void showFunctionDialog() {
        if (mRoomPullMoreDialog == null) {
            mRoomPullMoreDialog = new RoomPullMoreDialog(this);
            mRoomPullMoreDialog.setMode(mThisMode);
        }
        mRoomPullMoreDialog.show();
    }

    private void showFunctionDialog2() {
        if (mViewerFunctionDialog == null) {
            mViewerFunctionDialog = new ViewerFunctionDialog(this);
            mViewerFunctionDialog.setListener(new ViewerFunctionDialog.Listener() {
                @Override
                public void onClickVideo() {
                    toggleVideoStaus();
                    mViewerFunctionDialog.updateStatus(isVideoOn, giftMusicOn);
                }

                @Override
                public void onClickGiftMusic() {
                    super.onClickGiftMusic();
                    giftMusicOn = !giftMusicOn;
                    if (giftMusicOn) {
                        showToastLong("豪华礼物音效已打开");
                    } else {
                        showToastLong("豪华礼物音效已关闭");
                    }
                    mViewerFunctionDialog.updateStatus(isVideoOn, giftMusicOn);
                }

                @Override
                public void onClickGame() {
                    super.onClickGame();
                    showGameListDialog();
                }
            });
        }
        mViewerFunctionDialog.updateStatus(isVideoOn, giftMusicOn);
        mViewerFunctionDialog.show();
    }

    private UMShareListener mShareListener = new UMShareListener() {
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

    /**
     * Share content is built only on the first call and reused after that. An empty title or
     * description falls back to a default line. The [nickname] and [title] placeholders are
     * replaced in both. Only a successful share bumps the share count.
     */
    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();
            if (TextUtils.isEmpty(title)) {
                title = mRoomInfo.getNickname() + "正在豆豆Live卖萌，还不进来围观";
            }
            title = title.replace("[nickname]", mRoomInfo.getNickname());
            title = title.replace("[title]", mRoomInfo.getShowtitle());
            if (TextUtils.isEmpty(des)) {
                des = mRoomInfo.getNickname() + "正在豆豆Live卖萌，还不进来围观";
            }
            des = des.replace("[nickname]", mRoomInfo.getNickname());
            des = des.replace("[title]", mRoomInfo.getShowtitle());
            mShareDialog.setImage(image);
            mShareDialog.setTitle(title);
            mShareDialog.setText(des);
            mShareDialog.setTarget(NetConfig.SHARE_RELEASE + "/live/" + mRoomNumber);
            mShareDialog.setListener(mShareListener);
        }
        mShareDialog.show();
    }

    /**
     * Confirming always sends one gift, count 1, to the room's owner in this room.
     */
    private void showDaShangTip(String giftid, String giftImg, String gold) {
        if (mDaShangTip == null) {
            mDaShangTip = new DaShangTip(this);
            mDaShangTip.setListener(new DaShangTip.Listener() {
                @Override
                public void onConfirm(String giftid) {
                    sendGift(giftid, 1, 1, mRoomInfo.getUserid(), "", App.getApp().getUserInfo().getUserid()
                            , App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                }
            });
        }
        mDaShangTip.setInfo(giftid, giftImg, gold);
        mDaShangTip.show();
    }

    /**
     * The tip is shown only when the room is not marked "1" as followed; a null flag counts as not
     * followed.
     */
    private void showFocusTip() {
        if (!"1".equals(mRoomInfo.getIsfav())) {
            if (mFocusTip == null) {
                mFocusTip = new FocusTip(this);
            }
            mFocusTip.setInfo(mRoomInfo);
            mFocusTip.show();
        }
    }


    /**
     * Setters run on every call, so a reused dialog reflects the current room.
     */
    private void showShouHuDialog() {
        if (mShouHuDialog == null) {
            mShouHuDialog = new ShouHuDialog(this);
        }
        mShouHuDialog.setAnchor(false);
        mShouHuDialog.setRoomNumber(mRoomNumber);
        mShouHuDialog.setNick(mRoomInfo.getNickname());
        mShouHuDialog.setUserid(mRoomInfo.getUserid());
        mShouHuDialog.show();
    }

    /**
     * Blocks the calling thread, polling every 500 ms, until the room info, user list and message
     * list are all non-null. An interrupt is swallowed and the loop keeps polling. The count is
     * stored and message 10 is sent to mHandler, so the on-screen update runs wherever that
     * handler is bound.
     */
    @Override
    protected void onViewerCountChanged(String count) {
        super.onViewerCountChanged(count);
        // wait until the room data has been loaded
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        mViewerCount = count;
        mHandler.sendEmptyMessage(10);
    }

    /**
     * Returns the first entry whose user id matches, or null. Type 0 entries take the id from the
     * welcome info and type 1 from the user; any other type is never matched. userid must not be
     * null.
     */
    private UserItem findUserItem(String userid) {
        Iterator<UserItem> iterator = mUsers.iterator();
        UserItem result = null;
        String thisid = "";
        UserItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            thisid = "";
            switch (item.getType()) {
                case 0:
                    thisid = item.getWelcominfo().getUserinfo().getUserid();
                    break;
                case 1:
                    thisid = item.getUser().getUserid();
                    break;
            }
            if (userid.equals(thisid)) {
                result = item;
                break;
            }
        }

        return result;

    }


    /**
     * VIP holds only while the expiry, in seconds, lies in the future. For example, 1,700,000,000
     * s becomes 1,700,000,000,000 ms. The long literal keeps the product in long arithmetic. An
     * expiry of zero or below is never VIP.
     */
    private boolean chekVip() {
        long vip_time = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (vip_time > 0) {
            long ms = DateUtil.getCurrentMS();
            long shenyu = vip_time - ms;
            if (shenyu > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Limits count Java chars, not trimmed ones: flying messages get 30, plain ones 15 unless VIP.
     * Trimming only tests for blank input, and the untrimmed text is sent. On any early return the
     * input box keeps its text; it is cleared only after a send.
     */
    private void sendText() {
        if (!canSendMsg) {
            showToastShort("您已被禁言");
        } else {
            String txt = et_msg.getText().toString();
            if (TextUtils.isEmpty(txt.trim())) {
                showToastShort("发送内容不能为空");
            } else {
                if (iv_flymsg.isSelected()) {
                    if (txt.length() > 30) {
                        showToastShort("您最多可发送30个字");
                        return;
                    }
                    sendFlyMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname()
                            , App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), txt
                            , mRoomInfo.getShowid(), mRoomNumber);
                } else {
                    if (!chekVip() && txt.length() > 15) {
                        showToastShort("您最多可发送15个字，成为VIP，发言更自由哦~");
                        return;
                    }
                    sendMessage(txt);
                }
                et_msg.setText("");
            }
        }
    }

    /**
     * Horn messages allow 30 chars and do not look at canSendMsg or VIP state.
     */
    private void sendLaba() {
        String msg = et_msg.getText().toString();
        if (TextUtils.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
        } else if (msg.length() > 30) {
            showToastShort("您最多可发送30个字");
        } else {
            sendServiceMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname()
                    , App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), msg
                    , mRoomInfo.getShowid(), mRoomNumber);
            et_msg.setText("");
        }
    }

}
