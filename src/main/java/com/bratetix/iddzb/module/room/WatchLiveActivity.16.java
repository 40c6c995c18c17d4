package com.bratetix.iddzb.module.room;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.CancelAccountEvent;
import com.bratetix.iddzb.entity.event.FocusRoomerEvent;
import com.bratetix.iddzb.entity.room.LuxuryPic;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.room.AdminListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.pojo.room.UserList;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.dialog.UserInfoDialog;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.UAAInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;
import lib.util.FileUtil;
import lib.util.MediaPlayerUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.editLL)
    private LinearLayout editLL;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    private ArrayList<UserItem> mUsers;

    private MyHandler mHandler;
    private HalfViewerListAdapter mHalfViewersAdapter;
    private FullViewerListAdapter mFullViewersAdapter;


    private int mThisMode = 2; // 当前模式
    private int mThisMode1 = 0; // 当前房间状态
    private String mRoomNumber; // 当前房间号
    private RoomInfo mRoomInfo;


    private int pageNo = 1;
    private int pageSize = 10;
    private String mViewerCount; // 观众数

    private boolean isBottomGameShow = false;// 设置是否显示游戏界面

    private boolean isGiftListShow = false;// 礼物界面是否显示

    private boolean isOpenEdit;


    private UserInfoDialog mUserInfoDialog;
    private boolean needRestoreBottomGame;

    private UserDetailResponse mRoomerDetail;

    private ArrayList<UserList.User> mShouHus;
    private ShouHuAdapter mShouHuAdapter;

    private ArrayList<String> mAdminList;

    private ArrayList<String> mLoadingLux; // 正在下载的临时文件路径
    private boolean giftMusicOn;


    /**
     * When mThisMode1 is 2, connect and disconnect send no message. Otherwise, message 7 follows 3
     * s after connecting.
     */
    private void onZhuboConnected() {
        if (mThisMode1 != 2) {
            mHandler.sendEmptyMessageDelayed(7, 3000);
        }
    }

    private void onZhuboDisConnected() {
        if (mThisMode1 != 2) {
            mHandler.sendEmptyMessage(8);
        }
    }

    private void notifyZhuboInfo() {
        mHandler.sendEmptyMessage(11);
    }


    /**
     * Modes 2, 1, 0 and 6 show the edit bar. Modes 0 and 6 also hide iconLL and the bottom game,
     * and closeEdit restores the game through needRestoreBottomGame.
     */
    private void openEdit() {
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
            editLL.setVisibility(View.VISIBLE);
            if (mThisMode == 0) {
                iconLL.setVisibility(View.INVISIBLE);
            } else if (mThisMode == 6) {
                iconLL.setVisibility(View.INVISIBLE);
            }
            et_msg.requestFocus();
            // Message 13 follows 100 ms after the focus request.
            mHandler.sendEmptyMessageDelayed(13, 100);

            isOpenEdit = true;
            if (isGiftListShow) {// 如果礼物界面可见->隐藏已可见的礼物界面
                hideGiftList();
            }
            if (mThisMode == 0) {
                if (isBottomGameShow) {// 隐藏底部游戏界面，关闭编辑时恢复
                    needRestoreBottomGame = true;
                    hideBottomGame();
                }
            } else if (mThisMode == 6) {
                if (isBottomGameShow) {// 隐藏底部游戏界面，关闭编辑时恢复
                    needRestoreBottomGame = true;
                    hideBottomGame();
                }
            }


        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
            isOpenEdit = true;
            if (isGiftListShow) {// 如果礼物界面可见->隐藏已可见的礼物界面
                hideGiftList();
            }
            // In modes 3 and 7 the bottom game is hidden without setting needRestoreBottomGame, so
            // closeEdit does not bring it back.
            if (mThisMode == 3) {
                if (isBottomGameShow) {// 隐藏底部游戏界面
                    hideBottomGame();
                }
            } else if (mThisMode == 7) {
                if (isBottomGameShow) {// 隐藏底部游戏界面
                    hideBottomGame();
                }
            }


        }
    }

    private void closeEdit() {
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
            hideSoftInput();
            editLL.setVisibility(View.GONE);
            if (mThisMode == 0) {
                iconLL.setVisibility(View.VISIBLE);
            } else if (mThisMode == 6) {
                iconLL.setVisibility(View.VISIBLE);
            }
            isOpenEdit = false;
            // The flag is cleared before showBottomGame, so the game is restored once per hide.
            if (needRestoreBottomGame) {
                needRestoreBottomGame = false;
                showBottomGame();
            }
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
            hideSoftInput();
            et_msg.clearFocus();
            isOpenEdit = false;

        }
    }

    /**
     * 获取该房间的管理员(守护) 用于判断自己是否是管理员
     */
    private void getAdminList() {
        // The list is replaced before the request, so showViewerInfo sees an empty list until the
        // response arrives. On a failed request or an error code, it stays empty.
        mAdminList = new ArrayList<>();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("num", "0");
        params.add("page", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2//live/" + mRoomNumber + "/guard/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    AdminListResponse response = gson.fromJson(string, AdminListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<AdminListResponse.Admin> admins = response.getData();
                        mAdminList.clear();
                        if (admins == null || admins.size() == 0) {
                            return;
                        }
                        for (AdminListResponse.Admin admin : admins) {
                            // Only the guard ids are kept, because showViewerInfo compares them
                            // with the current user's id.
                            mAdminList.add(admin.getGuard().getId());
                        }

                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * 获得房间的老板的信息
     */
    private void getRoomerInfo() {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + mRoomInfo.getUserid() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("获取直播间信息失败");
            }

            @Override
            public void onHttpSuccess(String string) {
                // The progress indicator is dismissed before parsing, so it also closes when
                // parsing fails and the error is ignored.
                dismissBbProgress();
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();

                    mRoomerDetail = gson.fromJson(string, type);
                    if (mRoomerDetail.getApi_code().equals("200")) {
                        mHandler.sendEmptyMessage(33);// 主播信息

                    } else {
                        showToastShort(mRoomerDetail.getApi_msg() + "");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showContributionListDialog() {
        getRoomerInfo();

    }

    /**
     * Viewing yourself uses witch 0. The room owner opens with isanchor true, but only when
     * mThisMode1 is not 1. Other users open with 3 when the current user is in the admin list, and
     * with 2 otherwise.
     */
    private void showViewerInfo(String userid) {
        if (userid.equals(App.getApp().getUserInfo().getUserid())) {// 是查看自己
            showUserInfo(userid, false, 0);
        } else {
            if (userid.equals(mRoomInfo.getUserid())) {
                if (mThisMode1 != 1) {
                    showUserInfo(userid, true, 2);
                }
            } else {// 是直播间用户
                if (mAdminList.contains(App.getApp().getUserInfo().getUserid())) {
                    showUserInfo(userid, false, 3);
                } else {
                    showUserInfo(userid, false, 2);
                }
            }
        }
    }

    private void showUserInfo(String userid, boolean isanchor, int witch) {
        // The dialog is created and registered with EventBus only once, and later calls reuse it
        // with new arguments.
        if (mUserInfoDialog == null) {

            mUserInfoDialog = new UserInfoDialog(this);
            EventBus.getDefault().register(mUserInfoDialog);
        }
        mUserInfoDialog.setUserId(mRoomNumber, userid, isanchor, witch);
        mUserInfoDialog.show();
    }

    /**
     * 获取观看用户列表
     */
    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserlist");
        params.add("roomnumber", mRoomNumber);
        // The current time in ms makes each request URL different.
        params.add("rand", String.valueOf(DateUtil.getCurrentMS()));
        params.add("pagesize", String.valueOf(pageSize));
        params.add("page", String.valueOf(pageNo));
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();

                    UserList userList = gson.fromJson(string, type);
                    if (userList.getCode().equals("200")) {
                        ArrayList<UserList.User> users = userList.getUser();
                        // The viewer count is updated even when this page is empty. An empty page
                        // returns before the trim, so the list keeps its old entries.
                        mViewerCount = userList.getNum();
                        if (users == null || users.size() == 0) {
                            return;
                        }
                        // This keeps only the entries of the earlier pages before the page is
                        // appended, so reloading a page replaces it instead of adding it twice.
                        // For example, with pageNo 3 and pageSize 10, the first 20 entries stay.
                        while (mUsers.size() > (pageNo - 1) * pageSize) {
                            mUsers.remove(mUsers.size() - 1);
                        }
                        for (UserList.User user : users) {
                            // The room owner is never added to the viewer list.
                            if (!user.getUserid().equals(mRoomInfo.getUserid())) {
                                UserItem item = new UserItem();
                                item.setType(1);
                                item.setUser(user);
                                mUsers.add(item);
                            }
                        }
                        // Modes 2, 1, 0 and 6 use the full viewer adapter, and modes 5, 4, 3 and 7
                        // use the half one. Any other mode refreshes neither.
                        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
                            mFullViewersAdapter.notifyDataSetChangedHandler();
                        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfViewersAdapter.notifyDataSetChangedHandler();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void getShouHus() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserlist");
        params.add("roomnumber", mRoomNumber);
        params.add("guard", "1");
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();

                    UserList userList = gson.fromJson(string, type);
                    if (userList.getCode().equals("200")) {
                        ArrayList<UserList.User> users = userList.getUser();
                        if (users == null || users.size() == 0) {
                            return;
                        }
                        // An empty guard list returns before the clear, so the previous guards
                        // stay shown.
                        mShouHus.clear();
                        mShouHus.addAll(users);
                        mShouHuAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        switch (what) {
            case -2007:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                break;
            case -2006:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                break;
            case -2005:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                break;
            case -2004:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                break;
            case -2003:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                break;
            case -2002:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                break;
            case -2001:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                break;
            case -1011:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                break;
            case -1010:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                break;
            case -1009:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                break;
            case -1008:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1007:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                break;
            case -1006:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_CONNECT_FAILED");
                break;
            case -1004:
                Log.d("RTMP_TAG", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1003:
                Log.d("RTMP_TAG", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                break;
            default:
                Log.d("RTMP_TAG", "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 0:
                Log.d("RTMP_TAG", "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                // Opening the stream sends message 27 after 1 s.
                mHandler.sendEmptyMessageDelayed(27, 1000);
                break;
            case 1:
                Log.d("RTMP_TAG", "KSY_STREAMER_OPEN_FILE_SUCCESS");
                break;
            case 1000:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_INIT_DONE");
                break;
            case 3001:
                Log.d("RTMP_TAG", "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                break;
            case 3002:
                // msg1 is in bps, and the integer division gives kbps, for example 1500000 becomes
                // 1500.
                Log.d("RTMP_TAG", "BW raise to " + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Log.d("RTMP_TAG", "BW drop to " + msg1 / 1000 + "kpbs");
                break;
            default:
                Log.d("RTMP_TAG", "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
        }
    }

    /**
     * Runs on an EventBus background thread, so the downloads below block only that thread. A type
     * of -1 marks the gift as unusable, and the handler never gets it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void prepareLuxuryPic(LuxuryPic luxuryPic) {
        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }
        File file = new File(DIR.ROOM + "/" + luxuryPic.getName());
        File tempfile = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName());
        // Both paths are built from the gift name, so each must resolve inside its own directory
        // before anything is written; otherwise the gift is dropped.
        if (!isInsideDir(DIR.ROOM, file) || !isInsideDir(DIR.ROOMTEMP, tempfile)) {
            luxuryPic.setType(-1);
            return;
        }
        luxuryPic.setLocalpath(file.getAbsolutePath());
        // Files are downloaded to the temp directory first and then copied to the room directory,
        // so a file only appears under DIR.ROOM after a finished download and copy.
        if (!file.exists()) { // 如果文件不存在
            // mLoadingLux holds the temp paths of downloads in progress. A second call for the
            // same path calls this method again from the top, so it passes only once the file
            // exists or the entry has been removed.
            if (mLoadingLux.contains(tempfile.getAbsolutePath())) { // 已经发起下载
                //等待下载完成
                prepareLuxuryPic(luxuryPic);
                return;
            }
            mLoadingLux.add(tempfile.getAbsolutePath());
            boolean load = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl(), tempfile.getAbsolutePath(), new HttpListener());
            if (load) {
                boolean copy = FileUtil.copyFileResult(tempfile.getAbsolutePath(), file.getAbsolutePath());
                if (!copy) {
                    luxuryPic.setType(-1);
                }
            } else {
                luxuryPic.setType(-1);
            }
            // The entry is removed whether the download succeeded or failed, so a later gift with
            // this name can try again.
            mLoadingLux.remove(tempfile.getAbsolutePath());
        }
        if (luxuryPic.getType() != -1) {// 下载成功或者已经存在
            // 检测plist，png 和 mp3
            if (luxuryPic.getName().contains("plist")) {
                File png = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "png"));
                File temppng = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "png"));
                if (!isInsideDir(DIR.ROOM, png) || !isInsideDir(DIR.ROOMTEMP, temppng)) {
                    luxuryPic.setType(-1);
                    return;
                }
                if (!png.exists()) {
                    if (mLoadingLux.contains(temppng.getAbsolutePath())) { // 已经发起下载
                        //等待下载完成
                        prepareLuxuryPic(luxuryPic);
                        return;
                    }
                    mLoadingLux.add(temppng.getAbsolutePath());
                    boolean load = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl().replace("plist", "png"), temppng.getAbsolutePath(), new HttpListener());
                    if (load) {
                        boolean copy = FileUtil.copyFileResult(temppng.getAbsolutePath(), png.getAbsolutePath());
                        if (!copy) {
                            luxuryPic.setType(-1);
                        }
                    } else {
                        luxuryPic.setType(-1);
                    }
                    mLoadingLux.remove(temppng.getAbsolutePath());
                }
                // The mp3 path is checked even when sound is off, and a path outside either
                // directory still drops the whole gift.
                File mp3 = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "mp3"));
                File tempmp3 = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "mp3"));
                if (!isInsideDir(DIR.ROOM, mp3) || !isInsideDir(DIR.ROOMTEMP, tempmp3)) {
                    luxuryPic.setType(-1);
                    return;
                }

                // 只在开启了音效后，才予以下载
                if (giftMusicOn) {
                    if (!mp3.exists()) {
                        if (mLoadingLux.contains(tempmp3.getAbsolutePath())) { // 已经发起下载
                            //等待下载完成
                            prepareLuxuryPic(luxuryPic);
                            return;
                        }
                        mLoadingLux.add(tempmp3.getAbsolutePath());
                        boolean load = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl().replace("plist", "mp3"), tempmp3.getAbsolutePath(), new HttpListener());
                        if (load) {
                            FileUtil.copyFileResult(tempmp3.getAbsolutePath(), mp3.getAbsolutePath());
                        }
                        mLoadingLux.remove(tempmp3.getAbsolutePath());
                    }
                    if (mp3.exists()) {
                        try {
                            // Playback runs at volume 0.2, and any error from the player is
                            // ignored.
                            if (!isDestroy) {
                                MediaPlayerUtil.getInstance().play(mp3.getAbsolutePath(), 0.2f);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // Message 9 carries the gift to the handler only when it is still usable and the activity
        // has not been destroyed.
        if (luxuryPic.getType() != -1 && !isDestroy) {
            Message msg = mHandler.obtainMessage();
            msg.what = 9;
            msg.obj = luxuryPic;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The separator is added to the canonical base so a sibling such as "room2" cannot pass as
     * being inside "room". If either path cannot be resolved, the file counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToFocusRoomer(FocusRoomerEvent event) {
        // Event 0 follows the room owner and sets isfav to "1". Event 1 only sets "0" locally. Any
        // other value is ignored. Either way message 11 updates the owner info at once.
        switch (event.getEvent()) {
            case 0:
                focusRoomer();
                mRoomInfo.setIsfav("1");
                notifyZhuboInfo(); // 立即通知
                break;
            case 1:
                mRoomInfo.setIsfav("0");
                notifyZhuboInfo(); // 立即通知
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToCancelAccount(CancelAccountEvent event) {
        // The cut-off is sent for the current user's id and nickname.
        UAAInfo info = new UAAInfo();
        info.setUserid(App.getApp().getUserInfo().getUserid());
        info.setNickname(App.getApp().getUserInfo().getNickName());
        onCutOff(info);
    }


}
