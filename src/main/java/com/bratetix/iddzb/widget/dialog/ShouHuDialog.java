/*
 * Shows a bottom sheet that lists a room's guard users in a four-column grid, with a button that
 * opens KaiShouHuActivity. Each time the dialog is shown, onShow fetches the list over HTTP with
 * guard=1. The response refills the shared mUsers list that the adapter renders and sets isGuard
 * when the current user's id is among the results. The HTTP callback then sends message 0 to
 * mHandler, which relabels tv_kaitong from isGuard. The room number, nick, user id and anchor flag
 * come from setters and must be set before the dialog is built and shown, because initViews,
 * onClick and the request read them.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.room.KaiShouHuActivity;
import com.bratetix.iddzb.pojo.room.UserList;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DisplayUtil;

public class ShouHuDialog extends BaseDialog implements DialogInterface.OnShowListener {

    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    private Adapter mAdapter;
    private ArrayList<UserList.User> mUsers;

    @Inject(R.id.bottomLL)
    private RelativeLayout bottomLL;
    @Inject(R.id.tv_kaitong)
    private TextView tv_kaitong;
    /**
     * Read in initViews to hide the bottom bar for anchors, so calling setAnchor after that point
     * changes nothing on screen.
     */
    private boolean isAnchor;//是否是主播
    private String mRoomNumber;
    private String mNickName;
    private String mUserId;
    /**
     * Written in the HTTP callback and read in mHandler. It is true only when the latest
     * successful response listed the current user.
     */
    private boolean isGuard = false;

    public ShouHuDialog(Context context) {
        super(context);
    }

    public ShouHuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ShouHuDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_shouhu);
    }

    @Override
    protected void initViews() {
        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
        // Sets the window height to 1.07 times the screen width, expressed as a fraction of screen
        // height. For example, 1080 by 1920 pixels gives 1155.6 / 1920, about 0.60.
        float height = (dm.widthPixels * 1.07f) / DisplayUtil.getScreenHeight(getContext());
        initWindow(1.0f, height, Gravity.BOTTOM);
        bottomLL.setVisibility(isAnchor ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSetListener() {
        tv_kaitong.setOnClickListener(this);
        setOnShowListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_kaitong:
                //开通/续费守护
                Intent intent = new Intent(getContext(), KaiShouHuActivity.class);
                // The three setter values are passed as extras; any that were never set are passed
                // as null.
                intent.putExtra("roomnumber", mRoomNumber);
                intent.putExtra("nick", mNickName);
                intent.putExtra("userid", mUserId);
                getContext().startActivity(intent);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
    }

    public void setAnchor(boolean is) {
        this.isAnchor = is;
    }

    public void setRoomNumber(String roomNumber) {
        this.mRoomNumber = roomNumber;
    }

    /**
     * The parameter is named roomNumber, but the value is stored as the nick name; setUserid below
     * does the same for the user id.
     */
    public void setNick(String roomNumber) {
        this.mNickName = roomNumber;
    }

    public void setUserid(String roomNumber) {
        this.mUserId = roomNumber;
    }

    private void initList() {
        // The adapter holds this same list instance, so getGuardList edits it in place and then
        // notifies the adapter rather than replacing the list.
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getContext(), mUsers);
        // Four columns, matching the quarter-width cells set in afterBindViewHolder.
        rv_list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_list.setAdapter(mAdapter);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs on every show, so reopening the dialog fetches the list again and the label
        // reflects the latest response.
        getGuardList();
    }

    private void getGuardList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserlist");
        params.add("roomnumber", mRoomNumber);
        params.add("guard", "1");
        // Both callbacks end by messaging mHandler, so the label is changed through the Handler
        // rather than inside the HTTP callback.
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();
                    UserList userList = gson.fromJson(result, type);
                    // A non-200 code leaves both the list and isGuard as they were. An empty list
                    // resets isGuard and clears the previous rows.
                    if (userList.getCode().equals("200")) {
                        ArrayList<UserList.User> users = userList.getUser();
                        if (users == null || users.size() == 0) {
                            isGuard = false;
                            mUsers.clear();
                            mAdapter.notifyDataSetChangedHandler();
                        } else {
                            mUsers.clear();
                            mUsers.addAll(users);
                            mAdapter.notifyDataSetChangedHandler();
                            String self = App.getApp().getUserInfo().getUserid();
                            // isGuard is reset on each pass and the loop breaks on a match, so it
                            // ends true exactly when some user's id equals self. With users A, B
                            // and self equal to B, the loop stops at B with true.
                            for (UserList.User user : users) {
                                isGuard = false;
                                if (self.equals(user.getUserid())) {
                                    isGuard = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing or matching counts as not a guard, even
                    // if mUsers was already refilled above.
                    isGuard = false;
                }
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onException(Throwable e) {
                isGuard = false;
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that created the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 is the only one handled. The label depends only on the value of
                    // isGuard when the message is delivered.
                    if (isGuard) {
                        tv_kaitong.setText("续费守护");
                    } else {
                        tv_kaitong.setText("开通守护");
                    }
                    break;
            }
        }
    };

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;//剩余时间

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, UserList.User> {

        public Adapter(Context c, ArrayList<UserList.User> datas) {
            super(c, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_shouhulist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            // Each cell gets a quarter of the screen width, for example 270 px on a 1080 px
            // screen, so the four-column grid fills the width.
            holder.itemView.getLayoutParams().width = dm.widthPixels / 4;
            UserList.User item = getItem(position);
            // The avatar URL is built from the user id and the avatar update time, and the image
            // is requested at 100 by 100.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getUserid(), item.getUpdate_avatar_time()));
            holder.tv_nick.setText(item.getNickname());
            // The guard time is shown exactly as the server returns it, after a fixed prefix.
            holder.tv_time.setText("还剩" + item.getGuard_time());
        }
    }
}
