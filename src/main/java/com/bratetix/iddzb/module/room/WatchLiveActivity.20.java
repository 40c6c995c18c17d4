package com.bratetix.iddzb.module.room;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.VerticalImageSpan;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;

public class WatchLiveActivity extends BaseConnectActivity implements
        KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    /**
     * Holds the activity weakly so that pending messages do not keep a finished activity alive.
     * Messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<WatchLiveActivity> mActivityReference;

        MyHandler(WatchLiveActivity activity) {
            mActivityReference = new WeakReference<WatchLiveActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WatchLiveActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;//主播头像
    @Inject(R.id.iv_vip)
    private ImageView iv_vip;//主播vip标
    @Inject(R.id.tv_nick)
    private TextView tv_nick;//主播昵称

    private RoomInfo mRoomInfo;
    /**
     * Gift messages waiting for display, consumed by OperateSggThread.
     */
    private ArrayList<SGGInfo> mSGGQueue;
    /**
     * Gates every user-card click in the lists below.
     */
    private boolean isZhuboIn = false;

    private boolean isOpenEdit;

    private Object OperateSggLock;
    //显示礼物的线程,用于队列礼物信息
    private class OperateSggThread extends Thread {
        @Override
        public void run() {
            // The loop only rechecks isDestroy after a wake-up. A thread parked in wait() must be
            // notified to see the flag and exit.
            while (!isDestroy) {
                if (mSGGQueue == null || mSGGQueue.size() == 0) {
                    synchronized (OperateSggLock) {
                        try {
                            OperateSggLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // This is also reached after a wake-up that leaves the queue empty, so operateSgg
                // has to tolerate an empty queue.
                operateSgg();
            }
        }
    }

    /**
     * Adapter for the chat message list. Each row's layout and text depend on
     * MessageItem.getType().
     */
    private class FullMessageAdapter extends BaseAdapter<FullMessageHolder, MessageItem> {

        public FullMessageAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // A null item maps to type 0, which uses the public layout. afterBindViewHolder then
            // returns early for it.
            return getItem(position) == null ? 0 : getItem(position).getType();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            // Types 0, 4, 5 and 6 share the public layout, 3 uses the system layout and 7 the
            // heart layout. Message types must stay within these values.
            switch (viewType) {
                case 0:
                case 4:
                case 5:
                case 6:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_system, parent, false);
                    break;
                case 7:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_heart, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected FullMessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new FullMessageHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(FullMessageHolder holder, int position) {
            if (mRoomInfo == null) {
                return;
            }
            MessageItem item = getItem(position);
            if (item == null) {
                return;
            }
            String userid = null;
            String level = "";
            boolean needlevel = false;
            String costumimg = "";//自定义图片
            // This is the default width ratio. It only matters when a custom image is set without
            // its own ratio being parsed.
            float costumimgh = 0.5f;
            switch (item.getType()) {
                case 0:
                    if (item.getPublicmsg() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getPublicmsg().getImg())) {
                        costumimg = item.getPublicmsg().getImg();
                        // imgh must parse as a float whenever img is non-empty. The same rule
                        // applies to the welcome, gift and heart cases below.
                        costumimgh = Float.valueOf(item.getPublicmsg().getImgh());
                    }
                    String name = item.getPublicmsg().getFromname();
                    userid = item.getPublicmsg().getFromid();
                    level = item.getPublicmsg().getFromlevel();
                    needlevel = true;
                    String at = "";
                    // The target name "ALL" means a broadcast, so no "@name " prefix is added.
                    if (!"ALL".equals(item.getPublicmsg().getToname())) {
                        at = "@" + item.getPublicmsg().getToname() + " ";
                    }
                    String s = name + "：" + at + item.getPublicmsg().getContent();
                    SpannableString spanString = new SpannableString(s);
                    int color = getContext().getResources().getColor(R.color.room_message_3);
                    // The span runs to name.length() + 1 so the full-width colon after the name
                    // takes the same colour. For example, name "Tom" gives "Tom：hi", and the span
                    // covers 0..4. Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length() + 1, 34);
                    holder.tv_content.setText(spanString);
                    break;
                case 3:
                    if (item.getSysinfo() == null) {
                        return;
                    }
                    needlevel = false;
                    holder.tv_content.setText(item.getSysinfo().getMsg());

                    break;
                case 4:

                    if (item.getWelcominfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getWelcominfo().getImg())) {
                        costumimg = item.getWelcominfo().getImg();
                        costumimgh = Float.valueOf(item.getWelcominfo().getImgh());
                    }
                    name = item.getWelcominfo().getUserinfo().getNickname();
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    level = String.valueOf(item.getWelcominfo().getUserinfo().getRichlevel());
                    // The welcome level is read but not shown, because needlevel is false here.
                    needlevel = false;

                    String carname = "";
                    WelcomInfo.Car car = item.getWelcominfo().getCar();
                    if (car != null) {
                        carname = car.getGiftname();
                    }

                    if (TextUtils.isEmpty(carname)) {
                        String s1 = "欢迎 ";
                        String s2 = " 进入房间";
                        s = s1 + name + s2;
                        spanString = new SpannableString(s);
                        color = getContext().getResources().getColor(R.color.room_message_1);
                        spanString.setSpan(new ForegroundColorSpan(color), s1.length(), s1.length() + name.length(), 34);
                    } else {
                        String s1 = "欢迎 ";
                        String s2 = " 乘坐 ";
                        String s3 = " 进入房间";
                        s = s1 + name + s2 + carname + s3;
                        spanString = new SpannableString(s);
                        color = getContext().getResources().getColor(R.color.room_message_1);
                        // For example, name "Amy" and car "X" give "欢迎 Amy 乘坐 X 进入房间". The name
                        // span is 3..6 and the car span is 10..11.
                        spanString.setSpan(new ForegroundColorSpan(color), s1.length(), s1.length() + name.length(), 34);
                        int color1 = getContext().getResources().getColor(R.color.room_message_2);
                        spanString.setSpan(new ForegroundColorSpan(color1), s1.length() + name.length() + s2.length(), s1.length() + name.length() + s2.length() + carname.length(), 34);
                    }
                    holder.tv_content.setText(spanString);

                    break;
                case 5:
                    if (item.getByeinfo() == null) {
                        return;
                    }
                    name = item.getByeinfo().getNickname();
                    userid = item.getByeinfo().getUserid();
                    level = String.valueOf(item.getByeinfo().getLevel());
                    needlevel = true;

                    String ss1 = " 离开了房间";
                    s = name + ss1;
                    spanString = new SpannableString(s);
                    color = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length(), 34);

                    holder.tv_content.setText(spanString);

                    break;
                case 6:
                    if (item.getSggInfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getSggInfo().getImg())) {
                        costumimg = item.getSggInfo().getImg();
                        costumimgh = Float.valueOf(item.getSggInfo().getImgh());
                    }
                    SGGInfo gift = item.getSggInfo();
                    name = gift.getFromname();
                    userid = gift.getFromid();
                    level = gift.getFromlevel();
                    needlevel = true;
                    String sss1 = "送了";
                    String sss2 = "个";
                    s = name + sss1 + gift.getToname() + gift.getGiftcount() + sss2 + gift.getGiftname();
                    spanString = new SpannableString(s);
                    color = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length(), 34);
                    int color1 = getContext().getResources().getColor(R.color.room_message_1);
                    spanString.setSpan(new ForegroundColorSpan(color1), name.length() + sss1.length(), name.length() + sss1.length() + gift.getToname().length(), 34);
                    int color2 = getContext().getResources().getColor(R.color.room_message_2);
                    // The start offset skips name, "送了", the receiver name, the count text and
                    // "个", so only the gift name is coloured, up to the end. For example,
                    // "A送了B3个Rose" gives name 0..1, receiver 3..4 and gift 6..10.
                    spanString.setSpan(new ForegroundColorSpan(color2), name.length() + sss1.length() + gift.getToname().length() + gift.getGiftcount().length() + sss2.length(), spanString.length(), 34);

                    holder.tv_content.setText(spanString);

                    break;
                case 7:
                    if (item.getSkkInfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getSkkInfo().getImg())) {
                        costumimg = item.getSkkInfo().getImg();
                        costumimgh = Float.valueOf(item.getSkkInfo().getImgh());
                    }
                    name = item.getSkkInfo().getName();
                    userid = item.getSkkInfo().getUserid();
                    level = item.getSkkInfo().getLevel();
                    needlevel = true;
                    Random random = new Random();
                    String ssss1 = "点亮了";
                    String ssss2 = "heart";
                    s = name + ssss1 + ssss2;
                    spanString = new SpannableString(s);

                    int[] heartdrawables = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4, R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8};
                    // nextInt(9) yields 0..8, one index for each of the nine heart drawables. The
                    // image span replaces the five-character "heart" placeholder. Flag 33 is
                    // SPAN_EXCLUSIVE_EXCLUSIVE. A new Random is made on every bind, so a rebound
                    // row can show a different heart.
                    spanString.setSpan(new VerticalImageSpan(getContext(), heartdrawables[random.nextInt(9)]), name.length() + ssss1.length(), name.length() + ssss1.length() + ssss2.length(), 33);

                    color = getContext().getResources().getColor(R.color.room_message_3);
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length(), 34);

                    holder.tv_content.setText(spanString);
                    break;

            }
            // One holder class serves every layout, so iv_costum is used only when the inflated
            // layout provides it.
            if (holder.iv_costum != null) {
                // Visibility is set in both branches because rows are recycled. Without that, a
                // previous message's image would stay on a row that has none.
                if (TextUtils.isEmpty(costumimg)) {
                    holder.iv_costum.setVisibility(View.GONE);
                } else {
                    // imgh is a width-to-height ratio, and the width is derived from the fixed
                    // layout height. For example, a height of 40 px with imgh "2.5" gives a width
                    // of 100 px.
                    holder.iv_costum.getLayoutParams().width = (int) (holder.iv_costum.getLayoutParams().height * costumimgh);
                    ImageUtil.showUrl(getContext(), holder.iv_costum, NetConfig.getCostumTag(costumimg));
                    holder.iv_costum.setVisibility(View.VISIBLE);
                }
            }
            if (needlevel) {
                try {
                    // Messages from the room owner show the anchor badge instead of a wealth
                    // level.
                    if (mRoomInfo.getUserid().equals(userid)) {
                        holder.iv_anchor.setVisibility(View.VISIBLE);
                        holder.levelRL.setVisibility(View.GONE);
                    } else {
                        // The level string is looked up in the local level table. A null result
                        // means there is no matching entry.
                        LevelTable levelTable = App.getApp().getLevel(level);
                        if (levelTable == null) {
                            holder.levelRL.setVisibility(View.INVISIBLE);
                        } else {
                            ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                            holder.tv_level.setText(levelTable.getLevel());
                        }
                        holder.iv_anchor.setVisibility(View.GONE);
                        holder.levelRL.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            } else {
                // Welcome and system rows hide both badges. A recycled row may still show the ones
                // from an earlier public or gift message.
                try {
                    holder.iv_anchor.setVisibility(View.GONE);
                    holder.levelRL.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
            // System messages leave userid null, so only rows tied to a user get a click handler.
            if (!TextUtils.isEmpty(userid) && holder.tv_content != null) {
                final String finalUserid = userid;
                holder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing until the anchor is in. While the input box is open, a
                        // tap closes it instead of opening the user card.
                        if (!isZhuboIn) {
                            return;
                        }
                        if (isOpenEdit) {
                            closeEdit();
                        } else {
                            showViewerInfo(finalUserid);
                        }
                    }
                });
            }

        }

    }

    /**
     * Holder shared by all message layouts. Fields a layout lacks can be absent.
     */
    private class FullMessageHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;//主播标签

        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;//财富等级图标
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;//财富等级值
        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;//自定义图片

        @LibRecInject(R.id.tv_content)
        public TextView tv_content;//信息
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public FullMessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter for the avatar-only viewer list.
     */
    private class FullViewerListAdapter extends BaseAdapter<FullViewerHolder, UserItem> {

        public FullViewerListAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_viewer, parent, false);
            return view;
        }

        @Override
        protected FullViewerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new FullViewerHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(FullViewerHolder holder, int position) {
            UserItem item = getItem(position);
            String userid = "";
            String avatartime = "";
            String vip = "";
            // Type 0 users come from a welcome message and type 1 from a user record. Other types
            // leave userid, avatar time and vip empty.
            switch (item.getType()) {
                case 0:
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    avatartime = item.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                    vip = item.getWelcominfo().getUserinfo().getViplevel();
                    break;
                case 1:
                    userid = item.getUser().getUserid();
                    avatartime = item.getUser().getUpdate_avatar_time();
                    vip = item.getUser().getViplevel();

                    break;
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
            // An empty vip or "0" means no VIP badge. INVISIBLE keeps the badge's space so the
            // avatars stay aligned.
            if (TextUtils.isEmpty(vip) || vip.equals("0")) {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
            }
            final String finalUserid = userid;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isZhuboIn) {
                        return;
                    }
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showViewerInfo(finalUserid);
                    }
                }
            });
        }
    }

    /**
     * Adapter for the viewer list that also shows nicknames. Its binding matches
     * FullViewerListAdapter apart from tv_nick.
     */
    private class HalfViewerListAdapter extends BaseAdapter<HalfViewerHolder, UserItem> {

        public HalfViewerListAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_viewer2, parent, false);
            return view;
        }

        @Override
        protected HalfViewerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HalfViewerHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(HalfViewerHolder holder, int position) {
            UserItem item = getItem(position);
            String userid = "";
            String avatartime = "";
            String vip = "";
            String name = "";
            switch (item.getType()) {
                case 0:
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    avatartime = item.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                    vip = item.getWelcominfo().getUserinfo().getViplevel();
                    name = item.getWelcominfo().getUserinfo().getNickname();
                    break;
                case 1:
                    userid = item.getUser().getUserid();
                    avatartime = item.getUser().getUpdate_avatar_time();
                    vip = item.getUser().getViplevel();
                    name = item.getUser().getNickname();
                    break;
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
            if (TextUtils.isEmpty(vip) || vip.equals("0")) {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
            }
            holder.tv_nick.setText(name);
            final String finalUserid = userid;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isZhuboIn) {
                        return;
                    }
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showViewerInfo(finalUserid);
                    }
                }
            });
        }
    }

    private class FullViewerHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;//头像

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;//vip标

        public FullViewerHolder(View itemView) {
            super(itemView);


        }
    }

    private class HalfViewerHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;//头像

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;//vip标
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;


        public HalfViewerHolder(View itemView) {
            super(itemView);

        }
    }

}
