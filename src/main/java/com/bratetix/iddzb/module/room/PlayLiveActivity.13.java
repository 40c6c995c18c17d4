package com.bratetix.iddzb.module.room;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.bratetix.iddzb.widget.dialog.FinishLiveDialog;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live streaming screen of the anchor.
 */
public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    @Inject(R.id.editLL)
    private LinearLayout editLL;
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    private String mRoomNumber;
    private boolean wantLive = false;
    private boolean giftMusicOn;
    private MyHandler mHandler;

    private int mThisMode = 2;


    private RoomInfo mRoomInfo;
    private DaShangTip mDaShangTip;
    private ArrayList<UserItem> mUsers;
    private ViewerListAdapter mViewersAdapter;
    private ArrayList<String> mAdminList;
    private UserDetailResponse mRoomerDetail;


    private ArrayList<String> mLoadingLux;


    private int mode = 3;



    private int pageNo = 1;
    private int pageSize = 10;
    private boolean isOpenEdit;
    private void closeEdit() {
        hideSoftInput();
        editLL.setVisibility(View.GONE);
        // The icon bar comes back only in modes 0 and 3. In any other mode, including the initial
        // 2, it stays as it was.
        if (mThisMode == 0) {
            iconLL.setVisibility(View.VISIBLE);
        } else if (mThisMode == 3) {
            iconLL.setVisibility(View.VISIBLE);
        }
        isOpenEdit = false;
    }


    private void getAdminList() {
        // The old list is replaced at once, so admin checks see an empty list until the response
        // arrives. A non-200 reply or a parse error leaves it empty.
        mAdminList = new ArrayList<>();
        HttpUtils.RequestParam pa = new HttpUtils.RequestParam();
        pa.add("num", "0");
        pa.add("page", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2//live/" + mRoomNumber + "/guard/list?", pa, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
            }

            @Override
            public void onHttpSuccess(String result) {
                try {

                    Gson gson = new Gson();
                    AdminListResponse respone = gson.fromJson(result, AdminListResponse.class);
                    if (respone.getApi_code().equals("200")) {
                        ArrayList<AdminListResponse.Admin> list = respone.getData();
                        mAdminList.clear();
                        if (list != null && list.size() != 0) {
                            for (AdminListResponse.Admin admin : list) {
                                // Only guard ids are kept, matching the user ids compared
                                // elsewhere.
                                mAdminList.add(admin.getGuard().getId());
                            }
                        }
                    }

                } catch (Exception w) {

                }
            }


        });
    }


    private void getRoomerInfo() {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + mRoomInfo.getUserid() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissBbProgress();
                showToastShort("获取直播间信息失败");
            }

            @Override
            public void onHttpSuccess(String result) {
                // The progress indicator is dismissed on both the success and the failure path.
                dismissBbProgress();

                super.onHttpSuccess(result);

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    mRoomerDetail = gson.fromJson(result, type);
                    if (mRoomerDetail.getApi_code().equals("200")) {
                        // Message 33 carries on with the loaded anchor details on the handler.
                        // showContributionListDialog relies on it, since it only starts this
                        // request.
                        mHandler.sendEmptyMessage(33);
                    } else {
                        showToastShort("" + mRoomerDetail.getApi_msg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void showContributionListDialog() {
        getRoomerInfo();
    }


    private void showViewerInfo(String userId) {
        // The logged-in user's own card opens with isMine true and witch 0. Everyone else opens
        // with witch 1.
        if(userId.equals(App.getApp().getUserInfo().getUserid())){
            showUserInfo(userId, true,0);
        }else{
            showUserInfo(userId, false,1);
        }
    }

    private UserInfoDialog mUserInfoDialog;

    private void showUserInfo(String userId, boolean isMine, int witch) {
        // One dialog is created and registered with EventBus once, then reused with new ids.
        if (mUserInfoDialog == null) {
            mUserInfoDialog = new UserInfoDialog(this);
            EventBus.getDefault().register(mUserInfoDialog);
        }
        mUserInfoDialog.setUserId(mRoomNumber, userId, isMine, witch);
        mUserInfoDialog.show();
    }



    private void getUserList() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("getuserlist");
        requestParam.add("roomnumber", mRoomNumber);
        requestParam.add("rand", String.valueOf(DateUtil.getCurrentMS()));
        requestParam.add("pagesize", String.valueOf(pageSize));
        requestParam.add("page", String.valueOf(pageNo));
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
            }

            @Override
            public void onHttpSuccess(String result) {

                try {

                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();
                    UserList userList = gson.fromJson(result, type);
                    if (userList.getCode().equals("200")) {
                        ArrayList<UserList.User> list = userList.getUser();
                        mViewerCount = userList.getNum();
                        if (list != null && list.size() != 0) {
                            // drop the entries of the current page and beyond before re-adding them
                            while (mUsers.size() > (pageNo - 1) * pageSize) {
                                mUsers.remove(mUsers.size() - 1);
                            }
                            for (UserList.User u : list) {
                                // The anchor is left out of the viewer list, so a page can add
                                // fewer than pageSize entries.
                                if(u.getUserid().equals(mRoomInfo.getUserid())){
                                    continue;
                                }
                                UserItem item = new UserItem();
                                item.setType(1);
                                item.setUser(u);
                                mUsers.add(item);
                            }
                            mViewersAdapter.notifyDataSetChangedHandler();
                        }
                    }

                } catch (Exception w) {
                }
            }
        });
    }



    private boolean hasStart = false;
    private boolean enableLocation;
    private String locationCity;

    private String withgameid;
    private String withpwd;
    private String withtitle;
    private String withtag;

    private void startShow() {
        // The flag is set before the request, so only one startshow is sent per activity. This
        // holds even if the request fails or stream-open fires again.
        if (hasStart) {
            return;
        }
        hasStart = true;

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("startshow");
        requestParam.add("token", App.getApp().getUserInfo().getToken());
        // City is sent only when location is enabled and a city is known. Empty optional fields
        // are left out.
        if (!TextUtils.isEmpty(locationCity) && enableLocation) {
            requestParam.add("city", locationCity);
        }
        if (!TextUtils.isEmpty(withgameid)) {
            requestParam.add("gameid", withgameid);
        }
        if (!TextUtils.isEmpty(withpwd)) {
            requestParam.add("setpwd", withpwd);
        }
        if (!TextUtils.isEmpty(withtitle)) {
            requestParam.add("title", withtitle);
        }
        if (!TextUtils.isEmpty(withtag)) {
            requestParam.add("cateid", withtag);
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    JSONObject temp1 = new JSONObject(result);
                    String.valueOf(temp1.optInt("showid"));

                    // optString gives an empty string when "pwd" is missing. Message 32 then shows
                    // the password on the handler.
                    mRoomPwd = temp1.optString("pwd");
                    showRoomPwd();

                } catch (JSONException e) {
                }
            }
        });

    }

    private String mRoomPwd;

    private void showRoomPwd() {
        mHandler.sendEmptyMessage(32);
    }

    private RoomPwdShareDialog mRoomPwdShareDialog;

    private void showPwdDialog() {
        // Room info and password are passed only when the dialog is first created. Later changes
        // to mRoomPwd do not reach it.
        if (mRoomPwdShareDialog == null) {
            mRoomPwdShareDialog = new RoomPwdShareDialog(this);
            mRoomPwdShareDialog.setRoomInfo(mRoomInfo, mRoomPwd);
        }
        mRoomPwdShareDialog.show();
    }


    private void showDaShangTip(String id, String imgurl, String price) {
        if (mDaShangTip == null) {
            mDaShangTip = new DaShangTip(this);
            // The listener is set once. Confirming sends one gift from the logged-in user to the
            // anchor of this show.
            mDaShangTip.setListener(new DaShangTip.Listener() {
                @Override
                public void onConfirm(String giftId) {

                    sendGift(giftId, 1, 1, mRoomInfo.getUserid(), "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                }
            });
        }
        mDaShangTip.setInfo(id, imgurl, price);
        mDaShangTip.show();
    }

    /**
     * Downloads the gift resources (plist with its png and, if music is on, mp3) into a temp
     * directory, copies them into the room directory and hands the gift to the handler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void prepareLuxuryPic(final LuxuryPic luxuryPic) {

        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }
        final File localFile = new File(DIR.ROOM + "/" + luxuryPic.getName());
        final File temp = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName());
        // A gift name that resolves outside ROOM or ROOMTEMP is marked -1 and never downloaded.
        // Type -1 is the failure mark: it stops the companion files from loading and keeps message
        // 9 from being posted.
        if (!isInDir(DIR.ROOM, localFile) || !isInDir(DIR.ROOMTEMP, temp)) {
            luxuryPic.setType(-1);
            return;
        }
        luxuryPic.setLocalpath(localFile.getAbsolutePath());

        // The copy in ROOM only appears after a full download and copy, so an existing file is
        // taken as ready and the network is skipped.
        if (!localFile.exists()) {
            // Another call is already loading into this temp path. The method re-enters from the
            // start without waiting, on the same background thread, until that call removes the
            // path.
            if (mLoadingLux.contains(temp.getAbsolutePath())) {
                prepareLuxuryPic(luxuryPic);
                return;
            }
            // The temp path is added before the download and removed after it whatever the result.
            // A failed load therefore never blocks later calls for the same gift.
            mLoadingLux.add(temp.getAbsolutePath());
            boolean result = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl(), temp.getAbsolutePath(), new HttpListener());
            if (result) {
                // The download goes to ROOMTEMP and is then copied into ROOM. A download that
                // fails or is cut short never leaves a file in ROOM.
                boolean copyresult = FileUtil.copyFileResult(temp.getAbsolutePath(), localFile.getAbsolutePath());
                if (!copyresult) {
                    luxuryPic.setType(-1);
                }
            } else {
                luxuryPic.setType(-1);
            }
            mLoadingLux.remove(temp.getAbsolutePath());

        }
        if (luxuryPic.getType() != -1) {
            // A plist gift also needs a png, and an mp3 if music is on. Their names and URLs are
            // made by replacing "plist", so "car.plist" becomes "car.png" and "car.mp3". Every
            // occurrence of "plist" in the name and URL is replaced.
            if (luxuryPic.getName().contains("plist")) {
                final File localFilepng = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "png"));
                final File temppng = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "png"));
                if (!isInDir(DIR.ROOM, localFilepng) || !isInDir(DIR.ROOMTEMP, temppng)) {
                    luxuryPic.setType(-1);
                    return;
                }
                if (!localFilepng.exists()) {
                    if (mLoadingLux.contains(temppng.getAbsolutePath())) {
                        prepareLuxuryPic(luxuryPic);
                        return;
                    }
                    mLoadingLux.add(temppng.getAbsolutePath());
                    boolean pngresult = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl().replace("plist", "png"), temppng.getAbsolutePath(), new HttpListener());
                    if (pngresult) {
                        boolean copyresult = FileUtil.copyFileResult(temppng.getAbsolutePath(), localFilepng.getAbsolutePath());
                        if (!copyresult) {
                            luxuryPic.setType(-1);
                        }
                    } else {
                        luxuryPic.setType(-1);
                    }
                    mLoadingLux.remove(temppng.getAbsolutePath());
                }


                final File localFilemp3 = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "mp3"));
                final File tempmp3 = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "mp3"));
                // The mp3 paths are checked even when gift music is off. A bad name still fails
                // the gift.
                if (!isInDir(DIR.ROOM, localFilemp3) || !isInDir(DIR.ROOMTEMP, tempmp3)) {
                    luxuryPic.setType(-1);
                    return;
                }
                if (giftMusicOn) {
                    if (!localFilemp3.exists()) {
                        if (mLoadingLux.contains(tempmp3.getAbsolutePath())) {
                            prepareLuxuryPic(luxuryPic);
                            return;
                        }
                        mLoadingLux.add(tempmp3.getAbsolutePath());
                        boolean mp3result = HttpUtils.getInstance().executeLoad(luxuryPic.getUrl().replace("plist", "mp3"), tempmp3.getAbsolutePath(), new HttpListener());
                        if (mp3result) {
                            // A failed mp3 download or copy does not fail the gift. The sound is
                            // just skipped, because playback depends only on the file existing.
                            FileUtil.copyFileResult(tempmp3.getAbsolutePath(), localFilemp3.getAbsolutePath());
                        }
                        mLoadingLux.remove(tempmp3.getAbsolutePath());
                    }
                    if (localFilemp3.exists()) {
                        try {
                            // No sound is started once the activity is destroyed.
                            if (!isDestroy) {
                                MediaPlayerUtil.getInstance().play(localFilemp3.getAbsolutePath(), 0.2f);
                            }
                        } catch (Exception w) {

                        }
                    }
                }

            }
        }

        // Only a gift whose required files are all in place, on a live activity, is handed to the
        // handler as message 9. This method runs on a background thread because executeLoad
        // blocks, and the handler brings the gift back.
        if (luxuryPic.getType() != -1) {
            if (isDestroy) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = 9;
            msg.obj = luxuryPic;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Returns true only if the file's canonical path lies under dir. Canonical paths resolve "..",
     * "." and links, so a name such as "../x" counts as outside. If resolving either path throws,
     * the file is also treated as outside.
     */
    private static boolean isInDir(String dir, File file) {
        try {
            String base = new File(dir + "/").getCanonicalPath();
            // The trailing separator stops a sibling with the same prefix from matching. Without
            // it, a base of "/data/room" would accept "/data/roomtemp/a.plist".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void endShow() {
        // With no logged-in user, endshow is not sent at all.
        if (App.getApp().getUserInfo() == null) {
            return;
        }
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("endshow");
        requestParam.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
            }
        });
    }


    private String mViewerCount;

    private FinishLiveDialog mExitConfirm;
    private int oldFans;
    private int oldPoint;

    private void showExitConfirm() {
        if (mExitConfirm == null) {
            mExitConfirm = new FinishLiveDialog(this);
            mExitConfirm.setListener(new FinishLiveDialog.Listener() {
                @Override
                public void onClose() {
                    // Order on close: open the summary screen, leave the service, send endshow,
                    // then stop the push off the main thread. finish() runs only after stopPublish
                    // returns and a further 250 ms pause. mViewerCount is null if no viewer list
                    // has loaded yet.
                    Intent i = new Intent(PlayLiveActivity.this, PlayLiveFinishActivity.class);
                    i.putExtra("fans", oldFans);
                    i.putExtra("point", oldPoint);
                    i.putExtra("count", mViewerCount);
                    startActivity(i);
                    disconnectFromService();
                    endShow();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopPublish();//停止推流
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                            }
                            finish();
                        }
                    }).start();
                }
            });
        }
        mExitConfirm.show();
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        switch (what) {
            case -1011:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                break;
            case -1008:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -2003:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                break;
            case -2005:
                Log.d("RTMP_TAG", "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                break;
            case -2007:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                break;
            case -2002:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                break;
            case -2006:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                break;
            case -2001:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                break;
            case -2004:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_AV_ASYNC" + " " + msg1 + "ms");
                break;
            case -1007:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                break;
            case -1006:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_CONNECT_FAILED");
                break;
            case -1010:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                break;
            case -1009:
                Log.d("RTMP_TAG", "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                break;
            case -1004:
                Log.d("RTMP_TAG", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1003:
                Log.d("RTMP_TAG", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                break;
            default:
                Log.d("RTMP_TAG", "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                break;
        }
        // Each error code is only logged. Any error while wantLive is set is handled as a lost
        // push.
        if (wantLive) {
            onPushDisConnected();
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 1000:
                Log.d("RTMP_TAG", "KSY_STREAMER_CAMERA_INIT_DONE");
                break;
            case 3001:
                Log.d("RTMP_TAG", "KSY_STREAMER_FRAME_SEND_SLOW" + " " + msg1 + "ms");
                break;
            case 3002:
                // msg1 is in bps, so 1500000 logs as 1500 kbps. Integer division drops any
                // remainder.
                Log.d("RTMP_TAG", "BW raise to " + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Log.d("RTMP_TAG", "BW drop to " + msg1 / 1000 + "kpbs");
                break;
            case 1:
                Log.d("RTMP_TAG", "KSY_STREAMER_OPEN_FILE_SUCCESS");
                break;
            // The stream opened. startShow runs here, and its hasStart flag keeps it from
            // repeating on a later reopen.
            case 0:
                Log.d("RTMP_TAG", "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                mode = 1;
                startShow();
                restartPlay();
                break;
            default:
                Log.d("RTMP_TAG", "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToFocusRoomer(FocusRoomerEvent event) {
        switch (event.getEvent()) {
            // Event 0 follows the anchor and marks it as favoured. Event 1 only clears the flag
            // here, with no request. Other values are ignored.
            case 0:
                focusRoomer();
                mRoomInfo.setIsfav("1");
                notifyZhuboInfo();
                break;
            case 1:
                mRoomInfo.setIsfav("0");
                notifyZhuboInfo();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void onCallToCancelAccount(CancelAccountEvent event) {
        // The logged-in user's id and nickname are passed to onCutOff.
        UAAInfo uaaInfo = new UAAInfo();
        uaaInfo.setUserid(App.getApp().getUserInfo().getUserid());
        uaaInfo.setNickname(App.getApp().getUserInfo().getNickName());
        onCutOff(uaaInfo);
    }
}
