/*
 * Shows the signed-in user's profile and lets the user edit each field through a dialog, sending
 * every change to the server. A click on a row opens a dialog or another screen. A confirmed
 * choice is written into one of the pending-field strings, and then saveUserInfo is called to post
 * every pending field that is set. A successful response, from a save or from the refresh after an
 * avatar upload, is passed to the boolean saveUserInfo overload; when that returns true, the app's
 * UserInfo is posted on EventBus, and this activity receives it on the main thread and redraws
 * through showUserInfo. The avatar flow runs camera or gallery, then ImageCropActivity, then the
 * upload, linked by request codes in onActivityResult, while a background task loads the province
 * and city tables for the city dialog.
 */
package com.bratetix.iddzb.module.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.city.CityTable;
import com.bratetix.iddzb.db.city.CityTableManager;
import com.bratetix.iddzb.db.city.ProvinceTable;
import com.bratetix.iddzb.db.city.ProvinceTableManager;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.personal.verify.BBIdentityActivity;
import com.bratetix.iddzb.module.personal.verify.IdentitingActivity;
import com.bratetix.iddzb.module.personal.verify.IdentityActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.activity.ImageCropActivity;
import com.bratetix.iddzb.widget.dialog.CityChooseDialog;
import com.bratetix.iddzb.widget.dialog.DateDialog;
import com.bratetix.iddzb.widget.dialog.EmotionChooseDialog;
import com.bratetix.iddzb.widget.dialog.GenderChooseDialog;
import com.bratetix.iddzb.widget.dialog.MultiEditDialog;
import com.bratetix.iddzb.widget.dialog.PhotoChooseDialog;
import com.bratetix.iddzb.widget.dialog.SingleEditDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.util.DateUtil;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Overrides the BaseActivity hooks (onSetContentView, initViews, onSetListener, afterOnCreate) and
 * uses its helpers for toasts, progress messages and the camera permission check; the activity
 * itself is the click listener for every row.
 */
public class EditInfoActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.avatarLL)
    private LinearLayout avatarLL;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.genderLL)
    private LinearLayout genderLL;
    @Inject(R.id.tv_gender)
    private TextView tv_gender;
    @Inject(R.id.coverLL)
    private LinearLayout coverLL;
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;
    @Inject(R.id.nickLL)
    private LinearLayout nickLL;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_bbhao)
    private TextView tv_bbhao;
    @Inject(R.id.summaryLL)
    private LinearLayout summaryLL;
    @Inject(R.id.tv_sign)
    private TextView tv_sign;
    @Inject(R.id.birthLL)
    private LinearLayout birthLL;
    @Inject(R.id.tv_birth)
    private TextView tv_birth;
    @Inject(R.id.emotionLL)
    private LinearLayout emotionLL;
    @Inject(R.id.tv_emotion)
    private TextView tv_emotion;
    @Inject(R.id.tv_address)
    private TextView tv_address;
    @Inject(R.id.jobLL)
    private LinearLayout jobLL;
    @Inject(R.id.tv_job)
    private TextView tv_job;
    @Inject(R.id.addressLL)
    private LinearLayout addressLL;
    @Inject(R.id.idenLL)
    private LinearLayout idenLL;
    @Inject(R.id.tv_iden)
    private TextView tv_iden;
    @Inject(R.id.beibeiLL)
    private LinearLayout beibeiLL;
    @Inject(R.id.tv_beibei)
    private TextView tv_beibei;
    @Inject(R.id.recommendLL)
    private LinearLayout recommendLL;
    @Inject(R.id.tv_recommend)
    private TextView tv_recommend;


    /**
     * Each dialog is created on first use and then reused, so its listener is attached only once.
     */
    private SingleEditDialog mSingleEditDialog;
    private PhotoChooseDialog mPhotoChooseDialog;
    private GenderChooseDialog mGenderChooseDialog;
    private EmotionChooseDialog mEmotionChooseDialog;
    private CityChooseDialog mCityChooseDialog;
    private DateDialog mDateDialog;
    private MultiEditDialog mMultiEditDialog;


    /**
     * Assigned by QueryCityTask on the main thread; null until the task finishes, and also null
     * when the province table is empty. The map holds each province's cities.
     */
    private ArrayList<ProvinceTable> mProvinces;
    private HashMap<ProvinceTable, ArrayList<CityTable>> mCitis;
    /**
     * Which field the shared single-line or multi-line edit dialog is editing; the value is kept
     * in currentWitch.
     */
    private static final int NICK = 0;
    private static final int JOB = 1;
    private static final int SUMMARY = 2;
    private static final int RECOMMEND = 3;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int REQUEST_DCIM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_AVATAR_CROP = 3;

    /**
     * Path of the file the camera writes to; it is kept in a field because the camera result
     * arrives later in onActivityResult without the path.
     */
    private String mTakePhoto;

    /**
     * Pending changes sent by saveUserInfo. They stay set after a save, so each later save sends
     * them again along with the newest change; only recommend is cleared after each request.
     */
    private String birthday;
    private String gender;
    private String nickname;
    private String emotion;
    private String job;
    private String province;
    private String city;
    private String recommend;
    private String summary;

    /**
     * Starts at NICK (0). The dialog listeners read it when the user confirms, not when the
     * listener is created, so it must be set before the dialog is shown.
     */
    private int currentWitch = 0;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editinfo);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);

        avatarLL.setOnClickListener(this);
        coverLL.setOnClickListener(this);
        birthLL.setOnClickListener(this);
        nickLL.setOnClickListener(this);
        genderLL.setOnClickListener(this);
        summaryLL.setOnClickListener(this);
        idenLL.setOnClickListener(this);
        beibeiLL.setOnClickListener(this);
        emotionLL.setOnClickListener(this);
        addressLL.setOnClickListener(this);
        jobLL.setOnClickListener(this);
        recommendLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.avatarLL:
                showPhotoChooseDialog();
                break;
            case R.id.coverLL:
                // The cover is edited on its own screen; the thumbnail here changes only when
                // showUserInfo runs again.
                startActivity(EditCoverActivity.class);
                break;
            case R.id.nickLL:
                // The dialog is prefilled from App's cached user info, not from the pending
                // nickname field.
                showSingleEditDialog(NICK, App.getApp().getUserInfo().getNickName());
                break;
            case R.id.genderLL:
                showGenderChooseDialog();
                break;
            case R.id.summaryLL:
                showMultiEditDialog(SUMMARY, App.getApp().getUserInfo().getSummary());
                break;
            // Codes 0, 1 and 4 (labelled not verified or not passed) open the submission screen;
            // any other code, such as 2 (under review) or 3 (passed), opens IdentitingActivity.
            // The return leaves onClick at once, with the same effect as break.
            case R.id.idenLL:
                if (!(App.getApp().getUserInfo().getPerson_verify() == 1
                        || App.getApp().getUserInfo().getPerson_verify() == 4
                        || App.getApp().getUserInfo().getPerson_verify() == 0)) {
                    startActivity(IdentitingActivity.class);
                    return;
                }
                startActivity(IdentityActivity.class);
                break;
            // A referrer can be entered only while none is stored; once one is set, tapping the
            // row does nothing.
            case R.id.recommendLL:
                if (TextUtils.isEmpty(App.getApp().getUserInfo().getTuijianren())) {
                    showSingleEditDialog(RECOMMEND, App.getApp().getUserInfo().getTuijianren());
                }
                break;
            // Requires person_verify 3 (passed). After that, only bb_verify 0, 1 or 4 opens
            // BBIdentityActivity; other codes do nothing.
            case R.id.beibeiLL:
                if (App.getApp().getUserInfo().getPerson_verify() != 3) {
                    showToastShort("请先通过身份认证");
                    return;
                }
                if ((App.getApp().getUserInfo().getBb_verify() == 1
                        || App.getApp().getUserInfo().getBb_verify() == 4
                        || App.getApp().getUserInfo().getBb_verify() == 0)) {
                    startActivity(BBIdentityActivity.class);
                }
                break;
            case R.id.birthLL:
                showDateDialog();
                break;
            case R.id.emotionLL:
                showEmotionChooseDialog();
                break;
            case R.id.addressLL:
                showCityChooseDialog();
                break;
            case R.id.jobLL:
                showSingleEditDialog(JOB, App.getApp().getUserInfo().getJob());
                break;
        }
    }

    /**
     * Registration comes first so that user-info posts reach onUserInfoChanged; it is paired with
     * the unregister in onDestroy. The pull layout is used with both header and footer turned off.
     * showUserInfo draws from the cached UserInfo while the city data loads in the background.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        pullView.setStayTime(0);
        showUserInfo();
        new QueryCityTask().execute();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fills every row from App's cached UserInfo; called on create and on each UserInfo event.
     * Empty values clear their views, so text from an earlier draw does not remain.
     */
    private void showUserInfo() {
        UserInfo info = App.getApp().getUserInfo();
        ImageUtil.showUrl(EditInfoActivity.this, iv_avatar, 100, 100, NetConfig.getAvatar(info));

        String coverurl = info.getShowcover();
        // INVISIBLE keeps the thumbnail's space in the layout when no cover is set.
        if (TextUtils.isEmpty(coverurl)) {
            iv_cover.setVisibility(View.INVISIBLE);
        } else {
            iv_cover.setVisibility(View.VISIBLE);
            ImageUtil.showUrl(EditInfoActivity.this, iv_cover, 100, 100, NetConfig.getImageUrl(coverurl));
        }


        tv_nick.setText(info.getNickName());
        tv_bbhao.setText(info.getUnique_id());

        // Any user for whom isMan is false is shown with the female label; there is no third
        // label.
        if (info.isMan()) {
            tv_gender.setText("男");
        } else {
            tv_gender.setText("女");
        }

        if (TextUtils.isEmpty(info.getSummary())) {
            tv_sign.setText("");
        } else {
            tv_sign.setText(info.getSummary());
        }

        // The row shows age and constellation rather than the date, e.g. age "25" gives "25岁 "
        // followed by the constellation.
        if (TextUtils.isEmpty(info.getAge())) {
            tv_birth.setText("");
        } else {
            tv_birth.setText(info.getAge() + "岁 " + info.getConstellation());
        }
        tv_emotion.setText(info.getEmotion());
        // Province and city must both be non-empty, otherwise the row is left blank.
        if (TextUtils.isEmpty(info.getProvince()) || TextUtils.isEmpty(info.getCity())) {
            tv_address.setText("");
        } else {
            tv_address.setText(info.getProvince() + " " + info.getCity());
        }

        if (TextUtils.isEmpty(info.getJob())) {
            tv_job.setText("");
        } else {
            tv_job.setText(info.getJob());
        }

        int person_verify = info.getPerson_verify();
        int bb_verify = info.getBb_verify();
        // Codes outside 0 to 4 leave the label unchanged, so it keeps whatever text it had.
        switch (person_verify) {
            case 2:
                tv_iden.setText("审核中");
                break;
            case 1:
                tv_iden.setText("未认证");
                break;
            case 3:
                tv_iden.setText("认证通过");
                break;
            case 4:
                tv_iden.setText("未通过审核");
                break;
            case 0:
                tv_iden.setText("未认证");
                break;
        }

        switch (bb_verify) {
            case 2:
                tv_beibei.setText("审核中");
                break;
            case 1:
                tv_beibei.setText("未认证");
                break;
            case 3:
                tv_beibei.setText("认证通过");
                break;
            case 4:
                tv_beibei.setText("未通过审核");
                break;
            case 0:
                tv_beibei.setText("未认证");
                break;
        }

        tv_recommend.setText(info.getTuijianren());

    }

    /**
     * The camera choice first checks camera permission with request code 0; if permission is not
     * yet granted, onCameraPermission continues the flow when the result arrives. The gallery
     * choice has no check here.
     */
    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(EditInfoActivity.this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    if (checkCameraPermission(0)) {
                        takePhoto();
                    }
                }

                @Override
                public void onSelectedDCIM() {
                    choosePic();
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    /**
     * Only a granted result for request code 0, the avatar camera, starts the camera; a denial
     * causes nothing beyond the superclass handling.
     */
    @Override
    public void onCameraPermission(int result_code, boolean result) {
        super.onCameraPermission(result_code, result);
        if (result) {
            if (result_code == 0) {
                takePhoto();
            }
        }
    }

    private void showEmotionChooseDialog() {
        if (mEmotionChooseDialog == null) {
            mEmotionChooseDialog = new EmotionChooseDialog(EditInfoActivity.this);
            mEmotionChooseDialog.setListener(new EmotionChooseDialog.Listener() {
                @Override
                public void onSelected(String select) {
                    emotion = select;
                    saveUserInfo();
                }
            });
        }
        mEmotionChooseDialog.show();
    }

    /**
     * Gender is sent as "1" for boy and "0" for girl.
     */
    private void showGenderChooseDialog() {
        if (mGenderChooseDialog == null) {
            mGenderChooseDialog = new GenderChooseDialog(EditInfoActivity.this);
            mGenderChooseDialog.setListener(new GenderChooseDialog.Listener() {
                @Override
                public void onSelectedBoy() {
                    gender = "1";
                    saveUserInfo();
                }

                @Override
                public void onSelectedGirl() {
                    gender = "0";
                    saveUserInfo();
                }
            });
        }
        mGenderChooseDialog.show();
    }

    /**
     * The time string from DateDialog is sent unchanged as the birthday parameter.
     */
    private void showDateDialog() {
        if (mDateDialog == null) {
            mDateDialog = new DateDialog(EditInfoActivity.this);
            mDateDialog.setListener(new DateDialog.Listener() {
                @Override
                public void onConfirm(String time) {
                    birthday = time;
                    saveUserInfo();
                }
            });
        }
        mDateDialog.show();
    }

    /**
     * One dialog serves nickname, job and referrer. An empty nickname or referrer is ignored. An
     * empty job is saved, because saveUserInfo sends job whenever it is non-null, and that is how
     * a job can be cleared.
     */
    private void showSingleEditDialog(int witch, String init) {
        currentWitch = witch;
        if (mSingleEditDialog == null) {
            mSingleEditDialog = new SingleEditDialog(EditInfoActivity.this);
            mSingleEditDialog.setListener(new SingleEditDialog.Listener() {
                @Override
                public void onConfirm(String edit) {
                    switch (currentWitch) {
                        case NICK:
                            if (!TextUtils.isEmpty(edit)) {
                                nickname = edit;
                                saveUserInfo();
                            }
                            break;
                        case JOB:
                            job = edit;
                            saveUserInfo();
                            break;
                        case RECOMMEND:
                            if (!TextUtils.isEmpty(edit)) {
                                recommend = edit;
                                saveUserInfo();
                            }
                            break;
                    }

                }
            });
        }
        // The title is set on every show because the dialog instance is shared between fields;
        // setEditInit then prefills the current value.
        switch (currentWitch) {
            case NICK:
                mSingleEditDialog.setTitle("昵称");
                break;
            case JOB:
                mSingleEditDialog.setTitle("职业");
                break;
            case RECOMMEND:
                mSingleEditDialog.setTitle("推荐人");
                break;
        }
        mSingleEditDialog.setEditInit(init);
        mSingleEditDialog.show();
    }

    /**
     * Only SUMMARY is handled. An empty summary is still sent, since saveUserInfo checks summary
     * only for null, so the signature can be cleared.
     */
    private void showMultiEditDialog(int witch, String init) {
        currentWitch = witch;
        if (mMultiEditDialog == null) {
            mMultiEditDialog = new MultiEditDialog(EditInfoActivity.this);
            mMultiEditDialog.setListener(new MultiEditDialog.Listener() {
                @Override
                public void onConfirm(String edit) {
                    switch (currentWitch) {
                        case SUMMARY:
                            summary = edit;
                            saveUserInfo();
                            break;
                    }
                }
            });
        }
        switch (currentWitch) {
            case SUMMARY:
                mMultiEditDialog.setTitle("个性签名");
                break;
        }
        mMultiEditDialog.setEditInit(init);
        mMultiEditDialog.show();
    }

    private void showCityChooseDialog() {
        if (mCityChooseDialog == null) {
            mCityChooseDialog = new CityChooseDialog(EditInfoActivity.this);
            // The lists are handed over when the dialog is first built; QueryCityTask hands them
            // over again once it has finished loading.
            mCityChooseDialog.setCitys(mProvinces, mCitis);
            mCityChooseDialog.setListener(new CityChooseDialog.Listener() {
                @Override
                public void onSelected(ProvinceTable provincet, CityTable cityt) {
                    // The ids from getS_id are sent, not the display names.
                    province = provincet.getS_id();
                    city = cityt.getS_id();
                    saveUserInfo();
                }
            });
        }
        mCityChooseDialog.show();
    }


    /**
     * Builds the request from every pending field. Birthday, gender, nickname, emotion, province,
     * city and recommend are sent only when non-empty; summary and job are sent whenever non-null.
     * If nothing has been set, the post carries no fields. Example: choosing boy and then setting
     * job "teacher" makes the second request carry gender=1 and job=teacher.
     */
    private void saveUserInfo() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        if (!TextUtils.isEmpty(birthday)) {
            param.add("birthday", birthday);
        }
        if (!TextUtils.isEmpty(gender)) {
            param.add("gender", gender);
        }
        if (!TextUtils.isEmpty(nickname)) {
            param.add("nickname", nickname);
        }
        if (summary != null) {
            param.add("summary", summary);
        }
        if (!TextUtils.isEmpty(emotion)) {
            param.add("emotion", emotion);
        }
        if (job != null) {
            param.add("job", job);
        }
        if (!TextUtils.isEmpty(province)) {
            param.add("hometown_province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            param.add("hometown_city", city);
        }
        if (!TextUtils.isEmpty(recommend)) {
            param.add("tuijianren", recommend);
        }


        // The response is handled in the listener, while recommend is cleared as soon as this call
        // returns, whether or not the save later succeeds.
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/save?", param, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                // A malformed body or a missing api_code throws inside this block and shows the
                // network error message.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" counts as success; otherwise the server's api_msg is
                    // shown, and the "" + turns a null message into the text "null".
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult)) {
                            // The posted object is the app's UserInfo, which reaches
                            // onUserInfoChanged in this activity and redraws the page.
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("网络异常");
                }


            }
        });
        // Because only recommend is reset, the referrer is sent once per entry, while the other
        // pending fields are resent by later saves.
        recommend = "";
    }


    /**
     * An empty or null path is skipped with no message. The upload is a multipart post to the
     * "avatar" action carrying the file and the user's token, with a progress message shown until
     * success or failure.
     */
    private void upLoadAvatar(String path) {
        if (!TextUtils.isEmpty(path)) {
            showProgress("正在上传头像");
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("avatar");
            params.add("avatar", new File(path));
            params.add("token", App.getApp().getUserInfo().getToken());
            HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                    dismissProgress();
                    showToastShort("网络异常");
                }

                @Override
                public void onRequestProgress(long hasDownLoadSize, long totalSize, boolean done) {
                    // The float cast makes the division fractional: 1234 of 5000 bytes gives
                    // 24.68. Trimming to five characters keeps "24.68" and cuts 33.333332 to
                    // "33.33", while 100.0 stays "100.0". A zero total gives NaN or Infinity
                    // instead of an exception.
                    float per = (float) hasDownLoadSize / totalSize * 100;
                    String pers = String.valueOf(per);
                    if (pers.length() > 5) {
                        pers = pers.substring(0, 5);
                    }
                    showProgress("正在上传头像 " + pers + "%");
                }

                @Override
                public void onHttpSuccess(String string) {
                    dismissProgress();
                    // On success the profile is fetched again from the server rather than updated
                    // locally, so the new avatar comes from the returned user record.
                    if (HttpUtils.isSuccess(string)) {
                        showToastShort("头像上传成功");
                        getUserInfo();  //头像上传成功 ，获取并保存用户信息
                    } else {
                        showToastShort("头像上传失败");
                    }
                }
            });

        }
    }

    /**
     * Uses the same parsing and EventBus steps as saveUserInfo's response, but for a GET of the
     * current user.
     */
    private void getUserInfo() {

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("网络异常");
                }

            }
        });
    }

    private void takePhoto() {
        // The file name is the current time in milliseconds under DIR.TEMP, so each capture gets a
        // new file.
        mTakePhoto = DIR.TEMP + DateUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(EditInfoActivity.this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    private void choosePic() {
        SysUtil.choosePhoto(EditInfoActivity.this, REQUEST_DCIM);
    }


    /**
     * Results other than RESULT_OK are ignored. Gallery and camera results both go through
     * cropping; only the crop result starts the upload, using the path from the "photo" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DCIM:    //相册
                    // Turns the gallery's Uri into a file path for the crop screen.
                    Uri uri = data.getData();
                    String picPath = SysUtil.getRealpathFromUri(EditInfoActivity.this, uri);
                    cropImage(picPath);
                    break;
                case REQUEST_CAMERA:   //相机
                    cropImage(mTakePhoto);
                    break;
                case REQUEST_AVATAR_CROP:   //上传
                    String cropedpath = data.getStringExtra("photo");
                    upLoadAvatar(cropedpath);
                    break;
            }
        }
    }

    /**
     * Passes the path to ImageCropActivity under "photo" with type 0; its result comes back as
     * REQUEST_AVATAR_CROP.
     */
    private void cropImage(String path) {
        Intent edectPic = new Intent(EditInfoActivity.this, ImageCropActivity.class);
        edectPic.putExtra("photo", path);
        edectPic.putExtra("type", 0);
        startActivityForResult(edectPic, REQUEST_AVATAR_CROP);
    }


    /**
     * Ignores the event's object and redraws from App's cached UserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        showUserInfo();
    }

    /**
     * Groups cities under their provinces off the main thread. onPostExecute copies the result to
     * the activity fields on the main thread and pushes it into the city dialog if the dialog
     * already exists.
     */
    private class QueryCityTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; both stay null when there are no
         * provinces.
         */
        private ArrayList<ProvinceTable> provinces;
        private HashMap<ProvinceTable, ArrayList<CityTable>> citis;

        @Override
        protected void onPostExecute(Void result) {
            mProvinces = provinces;
            mCitis = citis;
            if (mCityChooseDialog != null) {
                mCityChooseDialog.setCitys(mProvinces, mCitis);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ProvinceTable> provinceTables = (ArrayList<ProvinceTable>) ProvinceTableManager.getInstance().findAll();
            ArrayList<CityTable> cityTables = (ArrayList<CityTable>) CityTableManager.getInstance().findAll();
            // With no provinces the task ends early, and onPostExecute sets both activity fields
            // to null.
            if (provinceTables == null || provinceTables.size() == 0) {
                return null;
            }
            provinces = new ArrayList<ProvinceTable>();
            citis = new HashMap<ProvinceTable, ArrayList<CityTable>>();
            boolean valid = false;

            // Example: provinces A (id 1) and B (id 2), and cities x and y with parent 1 and z
            // with parent 3. A gets [x, y] and the city list shrinks to [z]. B gets an empty list
            // in the map but is left out of provinces, so the dialog's list holds only provinces
            // that have cities.
            for (ProvinceTable province : provinceTables) {
                valid = false;
                ArrayList<CityTable> citys = new ArrayList<>();

                for (CityTable city : cityTables) {
                    // A city whose comparison throws, such as one with no parent id, is skipped
                    // without notice.
                    try {
                        if (city.getParent_id().equals(province.getS_id())) {
                            citys.add(city);
                            valid = true;
                        }
                    } catch (Exception e) {
                    }
                }

                citis.put(province, citys);
                // Removing the matched cities shortens the inner loop for later provinces, and a
                // matched city is not compared again.
                cityTables.removeAll(citys); //已经找过的数移除出去,减少对比

                if (valid) {
                    provinces.add(province);
                }
            }
            return null;
        }
    }


}
