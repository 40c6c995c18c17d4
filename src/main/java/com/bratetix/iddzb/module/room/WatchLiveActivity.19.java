package com.bratetix.iddzb.module.room;

import android.content.Context;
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
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.VerticalImageSpan;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.util.ArrayList;
import java.util.Random;
import lib.recyclerview.inject.LibRecInject;

/**
 * Viewer-side live room screen. It also receives streamer info and error callbacks from
 * KSYStreamer.
 */
public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {


    private RoomInfo mRoomInfo;

    private boolean isZhuboIn = false;//主播是否在房间内

    private boolean isOpenEdit;//是否打开了半屏输入框

    /**
     * Row views for the full-screen message list, filled by LibRecInject from the given view ids.
     */
    private class FullMessageHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;


        public FullMessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Chat list for the half-screen message area. Each row's view type is its MessageItem type.
     */
    private class HalfMessageAdapter extends BaseAdapter<HalfMessageHolder, MessageItem> {

        public HalfMessageAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // A null item maps to type 0, so it still gets the public layout. Binding then returns
            // early and leaves the row unfilled.
            return getItem(position) == null ? 0 : getItem(position).getType();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            // The view type is the message type. Public, welcome, leave and gift messages share
            // one layout. System and heart messages each have their own.
            switch (viewType) {
                case 0:
                case 4:
                case 5:
                case 6:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public2, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_system2, parent, false);
                    break;
                case 7:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_heart2, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected HalfMessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            HalfMessageHolder holder = new HalfMessageHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(HalfMessageHolder holder, int position) {
            // Nothing is bound until room info exists, since the anchor check needs the owner's
            // id.
            if (mRoomInfo == null) {
                return;
            }
            MessageItem item = getItem(position);
            if (item == null) {
                return;
            }
            String fromid = null;
            String fromlevel = "";
            boolean showLevel = false;//true 显示前方头像及级别，否则不显示

            String costumImg = "";
            float costumImgH = 0.5f;
            String content = "";
            String fromName;
            switch (item.getType()) {
                case 0://0公屏信息
                    if (item.getPublicmsg() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getPublicmsg().getImg())) {
                        costumImg = item.getPublicmsg().getImg();
                        // imgh must parse as a float whenever img is non-empty.
                        costumImgH = Float.valueOf(item.getPublicmsg().getImgh());
                    }
                    fromName = item.getPublicmsg().getFromname();
                    fromid = item.getPublicmsg().getFromid();
                    fromlevel = item.getPublicmsg().getFromlevel();
                    showLevel = true;
                    String toName = "";
                    // "ALL" means the message has no single target, so no "@name " prefix is
                    // added.
                    if (!"ALL".equals(item.getPublicmsg().getToname())) {
                        toName = "@" + item.getPublicmsg().getToname() + " ";
                    }
                    content = fromName + "：" + toName + item.getPublicmsg().getContent();
                    SpannableString spanString = new SpannableString(content);
                    int color = getContext().getResources().getColor(R.color.room_message_4);
                    // The span covers the sender name plus the full-width colon. For "Ann：@Bob hi"
                    // it colors 0..4.
                    spanString.setSpan(new ForegroundColorSpan(color), 0, fromName.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString);
                    break;
                case 3://3系统消息
                    if (item.getSysinfo() == null) {
                        return;
                    }
                    showLevel = false;
                    holder.tv_content.setText(item.getSysinfo().getMsg());
                    break;
                case 4://4欢迎消息
                    if (item.getWelcominfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getWelcominfo().getImg())) {
                        costumImg = item.getWelcominfo().getImg();
                        costumImgH = Float.valueOf(item.getWelcominfo().getImgh());
                    }
                    fromName = item.getWelcominfo().getUserinfo().getNickname();
                    fromid = item.getWelcominfo().getUserinfo().getUserid();
                    fromlevel = String.valueOf(item.getWelcominfo().getUserinfo().getRichlevel());
                    // Welcome messages collect the sender's level but never show it.
                    showLevel = false;

                    String carName = "";
                    WelcomInfo.Car car = item.getWelcominfo().getCar();
                    if (car != null) {
                        carName = car.getGiftname();
                    }
                    if (TextUtils.isEmpty(carName)) {//无座驾
                        content = "欢迎 " + fromName + " 进入房间";
                        SpannableString spanString4 = new SpannableString(content);
                        int color5 = getContext().getResources().getColor(R.color.room_message_5);
                        // "欢迎 " is 3 chars, so for "Ann" only chars 3..6 are colored.
                        spanString4.setSpan(new ForegroundColorSpan(color5), "欢迎 ".length(), "欢迎 ".length() + fromName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanString4);
                    } else {//有座驾
                        content = "欢迎 " + fromName + " 乘坐 " + carName + " 进入房间";
                        SpannableString spanString5 = new SpannableString(content);
                        int color6 = getContext().getResources().getColor(R.color.room_message_5);
                        spanString5.setSpan(new ForegroundColorSpan(color6), "欢迎 ".length(), "欢迎 ".length() + fromName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int color7 = getContext().getResources().getColor(R.color.room_message_2);
                        // The car name starts after "欢迎 " (3 chars), the name and " 乘坐 " (4
                        // chars). For name "Ann" and car "X" the span is 10..11.
                        spanString5.setSpan(new ForegroundColorSpan(color7), "欢迎 ".length() + fromName.length() + " 乘坐 ".length(), "欢迎 ".length() + fromName.length() + " 乘坐 ".length() + carName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanString5);
                    }
                    break;
                case 5://5离开消息
                    if (item.getByeinfo() == null) {
                        return;
                    }
                    fromName = item.getByeinfo().getNickname();
                    fromid = item.getByeinfo().getUserid();
                    fromlevel = String.valueOf(item.getByeinfo().getLevel());
                    showLevel = true;
                    content = fromName + " 离开了房间";
                    SpannableString spanString3 = new SpannableString(content);
                    int color4 = getContext().getResources().getColor(R.color.room_message_5);
                    spanString3.setSpan(new ForegroundColorSpan(color4), 0, fromName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString3);
                    break;
                case 6://6 送礼消息
                    if (item.getSggInfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getSggInfo().getImg())) {
                        costumImg = item.getSggInfo().getImg();
                        costumImgH = Float.valueOf(item.getSggInfo().getImgh());
                    }
                    SGGInfo sggInfo = item.getSggInfo();
                    fromName = sggInfo.getFromname();
                    fromid = sggInfo.getFromid();
                    fromlevel = sggInfo.getFromlevel();
                    showLevel = true;
                    content = fromName + "送了" + sggInfo.getToname() + sggInfo.getGiftcount() + "个" + sggInfo.getGiftname();
                    SpannableString spanString2 = new SpannableString(content);
                    int color1 = getContext().getResources().getColor(R.color.room_message_5);
                    spanString2.setSpan(new ForegroundColorSpan(color1), 0, fromName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int color2 = getContext().getResources().getColor(R.color.room_message_5);
                    spanString2.setSpan(new ForegroundColorSpan(color2), fromName.length() + "送了".length(), fromName.length() + "送了".length() + sggInfo.getToname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int color3 = getContext().getResources().getColor(R.color.room_message_2);
                    // The gift name is colored from after the count and "个" to the end. For
                    // "Ann送了Bob3个Rose" the spans are 0..3 (Ann), 5..8 (Bob) and 10..14 (Rose).
                    // getGiftcount() is a string, so its length is its digit count.
                    spanString2.setSpan(new ForegroundColorSpan(color3), fromName.length() + "送了".length() + sggInfo.getToname().length() + sggInfo.getGiftcount().length() + "个".length(), spanString2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString2);

                    break;
                case 7://7点赞消息
                    if (item.getSkkInfo() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getSkkInfo().getImg())) {
                        costumImg = item.getSkkInfo().getImg();
                        costumImgH = Float.valueOf(item.getSkkInfo().getImgh());
                    }
                    String name = item.getSkkInfo().getName();
                    fromid = item.getSkkInfo().getUserid();
                    fromlevel = item.getSkkInfo().getLevel();
                    showLevel = true;
                    Random random = new Random();
                    content = name + "点亮了" + "heart";
                    SpannableString spanString6 = new SpannableString(content);
                    //随机选一种颜色的心形图标替换 "heart"
                    int[] hearts = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2,
                            R.drawable.heart3, R.drawable.heart4, R.drawable.heart5, R.drawable.heart6,
                            R.drawable.heart7, R.drawable.heart8};
                    // nextInt(9) picks index 0..8, matching the nine entries. A new pick is made
                    // on every bind, so a rebound row may show a different heart color.
                    int heartRes = hearts[random.nextInt(9)];
                    VerticalImageSpan imageSpan = new VerticalImageSpan(getContext(), heartRes);
                    // The 5-char "heart" placeholder is drawn as an image. For name "Ann" the
                    // image covers 6..11. EXCLUSIVE_EXCLUSIVE keeps the image from spreading to
                    // text typed at either edge.
                    spanString6.setSpan(imageSpan, name.length() + "点亮了".length(), name.length() + "点亮了".length() + "heart".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                    holder.tv_content.setText(spanString6);

                    break;
            }

            // The costume view is hidden whenever the message has no image, so recycled rows don't
            // keep an old one.
            if (holder.iv_costum != null) {
                if (TextUtils.isEmpty(costumImg)) {
                    holder.iv_costum.setVisibility(View.GONE);
                } else {
                    // costumImgH is used as a width-to-height ratio against the view's layout
                    // height. An imgh of "2.5" with a height of 40px gives a width of 100px.
                    holder.iv_costum.getLayoutParams().width = (int) (costumImgH * holder.iv_costum.getLayoutParams().height);
                    ImageUtil.showUrl(getContext(), holder.iv_costum, NetConfig.getCostumTag(costumImg));
                    holder.iv_costum.setVisibility(View.VISIBLE);
                }
            }

            //以下用于显示等级
            if (showLevel) {
                try {
                    // The room owner's id marks the anchor, who gets the anchor badge in place of
                    // a level. Any exception in this block leaves the badge views as they were
                    // before.
                    if (mRoomInfo.getUserid().equals(fromid)) {//主播
                        holder.iv_anchor.setVisibility(View.VISIBLE);
                        holder.levelRL.setVisibility(View.GONE);
                    } else {
                        String flag = fromlevel;

                        // fromlevel is the key into the level table. When no row matches, no level
                        // image or text is set.
                        LevelTable tb = App.getApp().getLevel(flag);
                        if (tb == null) {
                            holder.levelRL.setVisibility(View.INVISIBLE);
                        } else {
                            ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(tb.getImg()));
                            holder.tv_level.setText(tb.getLevel());
                        }
                        holder.iv_anchor.setVisibility(View.GONE);
                        holder.levelRL.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    holder.iv_anchor.setVisibility(View.GONE);
                    holder.levelRL.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
            // A click handler is only attached when the message names a sender.
            if (!TextUtils.isEmpty(fromid) && holder.tv_content != null) {
                // fromid is reassigned above, so the anonymous listener needs this
                // single-assignment copy to capture it.
                String finalFromid = fromid;
                holder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps only act while the anchor is in the room. If the half-screen input
                        // is open, a tap closes it instead of opening the viewer card.
                        if (isZhuboIn) {
                            if (isOpenEdit) {
                                closeEdit();
                            } else {
                                showViewerInfo(finalFromid);
                            }
                        }

                    }
                });
            }

        }
    }

    /**
     * Row views for the half-screen list, filled by LibRecInject from the given view ids.
     */
    private class HalfMessageHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_anchor)
        public ImageView iv_anchor;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.iv_costum)
        public ImageView iv_costum;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;


        public HalfMessageHolder(View itemView) {
            super(itemView);
        }
    }
}
