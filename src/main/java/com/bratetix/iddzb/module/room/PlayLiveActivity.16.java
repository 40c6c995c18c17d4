package com.bratetix.iddzb.module.room;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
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

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {


    /**
     * Holds the page only through a weak reference, so a message delivered after the page has gone
     * is dropped instead of reaching it.
     */
    private static class MyHandler extends Handler {

        private WeakReference<PlayLiveActivity> mActivityReference; //弱引用，避免持有已退出的页面

        MyHandler(PlayLiveActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the page has been collected; the message is then ignored.
            final PlayLiveActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }


    private boolean isZhuboIn = false; //主播是否进入

    private boolean isOpenEdit;

    /**
     * Holds the page weakly, like MyHandler, so location updates stop reaching the page once it
     * has been collected.
     */
    private static class MyLocationListener implements AMapLocationListener {
        private WeakReference<PlayLiveActivity> mActivity;

        public MyLocationListener(PlayLiveActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            PlayLiveActivity activity = mActivity.get();
            if (activity != null) {
                activity.onPlayLiveLocation(aMapLocation);
            }

        }


    }


    private class MessageHolder extends RecyclerView.ViewHolder {  //消息holder

        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;

        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }

    private class MessageAdapter extends BaseAdapter<MessageHolder, MessageItem> {
        public MessageAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // A null item maps to type 0, so it gets the public message layout.
            return getItem(position) == null ? 0 : getItem(position).getType();
        }


        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
                case 0:
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public, parent, false);
                    break;
                case 3:
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_system, parent, false);
                    break;
                // Types 4, 5 and 6 share the public layout with type 0.
                case 4: //用户进入房间消息
                case 5: //用户离开房间消息
                case 6: //用户赠送礼物消息
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public, parent, false);
                    break;
                case 7: //用户点亮心消息
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_heart, parent, false);
                    break;
            }
            return itemView;
        }

        @Override
        protected MessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new MessageHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(MessageHolder holder, int position) {
            // The anchor check below compares against mRoomInfo, so nothing is bound until the
            // room info exists.
            if (mRoomInfo == null) {
                return;
            }
            String img = "";
            // Width-to-height ratio of the custom image. It is replaced whenever an image is set,
            // e.g. imgh "2.5" gives width = 2.5 × height.
            float ratio = 0.5f;
            MessageItem item = getItem(position);
            if (item == null) {
                return;
            }
            String userid = null;
            String level = "";
            boolean needLevel = false;
            switch (item.getType()) { //获取基本数据
                case 0: //消息
                    if (item.getPublicmsg() != null) {
                        if (!TextUtils.isEmpty(item.getPublicmsg().getImg())) {
                            img = item.getPublicmsg().getImg();
                            // imgh must parse as a float here, or Float.valueOf throws
                            // NumberFormatException.
                            ratio = Float.valueOf(item.getPublicmsg().getImgh());
                        }
                        userid = item.getPublicmsg().getFromid();
                        level = item.getPublicmsg().getFromlevel();
                        needLevel = true;
                        String content = item.getPublicmsg().getFromname() + "：" + item.getPublicmsg().getContent();
                        SpannableString ss = new SpannableString(content);
                        int color = getContext().getResources().getColor(R.color.room_message_3);
                        // The span end is name length + 1 so the full-width colon is coloured too.
                        // For the name "abc", chars 0..4 cover "abc：".
                        ss.setSpan(new ForegroundColorSpan(color), 0, item.getPublicmsg().getFromname().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //设置名字的颜色
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
                case 3: //系统信息
                    if (item.getSysinfo() != null) {
                        holder.tv_content.setText(item.getSysinfo().getMsg());
                    } else {
                        return;
                    }
                    break;
                case 4: //进入了房间的消息
                    // Welcome messages never set needLevel, so their level and anchor badges are
                    // hidden.
                    if (item.getWelcominfo() != null) {

                        if (!TextUtils.isEmpty(item.getWelcominfo().getImg())) {
                            img = item.getWelcominfo().getImg();
                            ratio = Float.valueOf(item.getWelcominfo().getImgh());
                        }
                        String username = item.getWelcominfo().getUserinfo().getNickname();
                        userid = item.getWelcominfo().getUserinfo().getUserid();
                        level = String.valueOf(item.getWelcominfo().getUserinfo().getRichlevel());
                        String carname = "";
                        WelcomInfo.Car car = item.getWelcominfo().getCar();
                        if (car != null) {
                            carname = car.getGiftname();
                        }
                        SpannableString ss = null;
                        if (TextUtils.isEmpty(carname)) {
                            String all = "欢迎 " + username + " 进入房间";
                            ss = new SpannableString(all);
                            int color = getContext().getResources().getColor(R.color.room_message_1);
                            // "欢迎 " is 3 chars, so for the username "Tom" the name span is 3..6.
                            ss.setSpan(new ForegroundColorSpan(color), "欢迎 ".length(), "欢迎 ".length() + username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            String all = "欢迎 " + username + " 乘坐 " + carname + " 进入房间";
                            ss = new SpannableString(all);
                            int color = getContext().getResources().getColor(R.color.room_message_1);
                            ss.setSpan(new ForegroundColorSpan(color), "欢迎 ".length(), "欢迎 ".length() + username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            int color2 = getContext().getResources().getColor(R.color.room_message_2);
                            // The car name starts after "欢迎 " (3), the username and " 乘坐 " (4).
                            // For "Tom" and "Car" the span is 10..13.
                            ss.setSpan(new ForegroundColorSpan(color2), "欢迎 ".length() + username.length() + " 乘坐 ".length(), "欢迎 ".length() + username.length() + " 乘坐 ".length() + carname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
                case 5:  //离开房间
                    if (item.getByeinfo() != null) {
                        String username = item.getByeinfo().getNickname();
                        userid = item.getByeinfo().getUserid();
                        level = String.valueOf(item.getByeinfo().getLevel());
                        needLevel = true;
                        String all = username + " 离开了房间";
                        SpannableString ss = new SpannableString(all);
                        int color = getContext().getResources().getColor(R.color.room_message_1);
                        ss.setSpan(new ForegroundColorSpan(color), 0, username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
                case 6: //送礼物消息
                    if (item.getSggInfo() != null) {
                        if (!TextUtils.isEmpty(item.getSggInfo().getImg())) {
                            img = item.getSggInfo().getImg();
                            ratio = Float.valueOf(item.getSggInfo().getImgh());
                        }
                        SGGInfo gift = item.getSggInfo();
                        String fromname = gift.getFromname();
                        userid = gift.getFromid();
                        level = gift.getFromlevel();
                        needLevel = true;
                        String songhou = "送了";
                        String gou = "个";
                        // Builds e.g. "A送了B3个Rose". The spans below colour "A" (0..1) and "B"
                        // (3..4) with colour 1, and "Rose" (6..10) with colour 2.
                        String all = fromname + songhou + gift.getToname() + gift.getGiftcount() + gou + gift.getGiftname();
                        SpannableString ss = new SpannableString(all);
                        int color = getContext().getResources().getColor(R.color.room_message_1);
                        ss.setSpan(new ForegroundColorSpan(color), 0, fromname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int color2 = getContext().getResources().getColor(R.color.room_message_1);
                        ss.setSpan(new ForegroundColorSpan(color2), fromname.length() + songhou.length(), fromname.length() + songhou.length() + gift.getToname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int color3 = getContext().getResources().getColor(R.color.room_message_2);
                        // The gift-name span starts after sender, "送了", receiver, count and "个",
                        // and runs to the end of the text.
                        ss.setSpan(new ForegroundColorSpan(color3), fromname.length() + songhou.length() + gift.getToname().length() + gift.getGiftcount().length() + gou.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
                case 7: //点亮心
                    if (item.getSkkInfo() != null) {
                        if (!TextUtils.isEmpty(item.getSkkInfo().getImg())) {
                            img = item.getSkkInfo().getImg();
                            ratio = Float.valueOf(item.getSkkInfo().getImgh());
                        }
                        String name = item.getSkkInfo().getName();
                        userid = item.getSkkInfo().getUserid();
                        level = item.getSkkInfo().getLevel();
                        needLevel = true;

                        // A new Random on every bind, so the heart image can change each time the
                        // row is rebound.
                        Random random = new Random();

                        String like = "点亮了";
                        // Placeholder text only. Its 5 chars are covered by the image span below,
                        // so the drawable shows in their place.
                        String heart = "heart";
                        String all = name + like + heart;
                        SpannableString ss = new SpannableString(all);
                        int[] hearts = new int[]{R.drawable.heart0, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4,
                                R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8};
                        // nextInt(9) yields 0..8, one index for each of the nine drawables in
                        // hearts.
                        int r = random.nextInt(9); //随机选一个心的图片
                        Context context = getContext();
                        int index = hearts[r]; //VerticalImageSpan 把ss中的heart替换成心的图像
                        VerticalImageSpan imageSpan = new VerticalImageSpan(context, index);
                        // EXCLUSIVE_EXCLUSIVE keeps the image span from growing over text inserted
                        // at either end of the placeholder.
                        ss.setSpan(imageSpan, name.length() + like.length(), name.length() + like.length() + heart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                        int color = getContext().getResources().getColor(R.color.room_message_3);
                        ss.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(ss);
                    } else {
                        return;
                    }
                    break;
            }

            // Only some layouts contain iv_costum, hence the null check.
            if (holder.iv_costum != null) {
                if (TextUtils.isEmpty(img)) {
                    holder.iv_costum.setVisibility(View.GONE);
                } else {
                    // Width is derived from the laid-out height, e.g. height 40 px × ratio 2.5 =
                    // 100 px.
                    holder.iv_costum.getLayoutParams().width = (int) (holder.iv_costum.getLayoutParams().height * ratio);
                    ImageUtil.showUrl(getContext(), holder.iv_costum, NetConfig.getCostumTag(img));
                    holder.iv_costum.setVisibility(View.VISIBLE);
                }
            }


            // Copied into a separate local so the click listener below can capture it.
            String finalUserid = userid;
            if (needLevel) {
                try {
                    // A message sent by the room owner shows the anchor badge in place of the
                    // level badge.
                    if (mRoomInfo.getUserid().equals(userid)) {
                        holder.iv_anchor.setVisibility(View.VISIBLE);
                        holder.levelRL.setVisibility(View.GONE);
                    } else {
                        // The level image and text come from the level table looked up by the
                        // level string. With no entry the level image is not loaded.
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
                // Any exception while hiding the badges is swallowed, so binding still finishes.
                try {
                    holder.iv_anchor.setVisibility(View.GONE);
                    holder.levelRL.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            // A click listener is attached only when the message carries a sender id.
            if (!TextUtils.isEmpty(userid) && holder.tv_content != null) {
                holder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing until the anchor is in. While the edit box is open, a
                        // click only closes it instead of opening the user's info.
                        if (isZhuboIn) {
                            if (isOpenEdit) {
                                closeEdit();
                            } else {
                                showViewerInfo(finalUserid);
                            }
                        }
                    }
                });
            }
        }
    }


    private class ViewerHolder extends RecyclerView.ViewHolder {  //观众holder

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;

        public ViewerHolder(View itemView) {
            super(itemView);
        }
    }

    private class ViewerListAdapter extends BaseAdapter<ViewerHolder, UserItem> {
        public ViewerListAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_room_viewer, parent, false);
            return itemView;
        }

        @Override
        protected ViewerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ViewerHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ViewerHolder holder, int position) {
            UserItem item = getItem(position);
            String userid = "";
            String update_avatar_time = "";
            String vip = "";
            // Type 0 reads the user from the welcome info and type 1 from the user object. Any
            // other type leaves userid, avatar time and vip empty.
            switch (item.getType()) {  //获取基本数据
                case 0: //进入了房间的用户
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    update_avatar_time = item.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                    vip = item.getWelcominfo().getUserinfo().getViplevel();
                    break;
                case 1:
                    userid = item.getUser().getUserid();
                    update_avatar_time = item.getUser().getUpdate_avatar_time();
                    vip = item.getUser().getViplevel();
                    break;
            }
            // The avatar is loaded at 100×100, and its URL includes the avatar update time.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, update_avatar_time));
            // An empty vip or "0" hides the badge with INVISIBLE, so it keeps its space in the
            // row.
            if (TextUtils.isEmpty(vip) || vip.equals("0")) {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
            }
            String finalUserid = userid;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as message clicks: ignored until the anchor is in, and it closes
                    // the edit box if that box is open.
                    if (isZhuboIn) {
                        if (isOpenEdit) {
                            closeEdit();
                        } else {
                            showViewerInfo(finalUserid);
                        }
                    }
                }
            });
        }
    }

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;

    @Inject(R.id.iv_vip)
    private ImageView iv_vip;


    private RoomInfo mRoomInfo;

    private ArrayList<SGGInfo> mSGGQueue;

    private Object OperateSggLock;

    /**
     * Runs until isDestroy is set. Whoever adds to mSGGQueue must call notify on OperateSggLock,
     * or this thread keeps waiting.
     */
    private class OperateSggThread extends Thread { //礼物队列为空时等待唤醒，然后处理礼物
        @Override
        public void run() {
            while (!isDestroy) {
                // It waits only when the queue is missing or empty. Otherwise it goes straight on
                // to operateSgg.
                if (mSGGQueue == null || mSGGQueue.size() == 0) {
                    synchronized (OperateSggLock) {
                        try {
                            // An interrupt is ignored. The loop then calls operateSgg and checks
                            // isDestroy again.
                            OperateSggLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                operateSgg();
            }
        }
    }


}
