/*
 * Publishes a recorded video as a post in two stages: the file is uploaded first, then the post is
 * created from the text, the optional tag and the uploaded file's name. On submit, the stored
 * config chooses between an OSS bucket upload and a multipart POST to a configured API address,
 * and either route calls publish() once the upload succeeds. mTempName carries the file name
 * between the stages: the OSS route keeps the local name, while the API route replaces it with the
 * name the server returns. Tags load once in afterOnCreate, and the first tag is preselected. When
 * tags fail to load or none come back, tv_tag is hidden through mHandler.
 */
package com.bratetix.iddzb.module.found.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.ConfigInfo;
import com.bratetix.iddzb.entity.event.NotifyDynamicEntity;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.home.HomeTagsResponse;
import com.bratetix.iddzb.pojo.upload.UpLoadFileResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.activity.VideoPlayActivity;
import com.bratetix.iddzb.widget.dialog.DynamicTagChooseDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class PublishVideoActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;
    @Inject(R.id.et_text)
    private EditText et_text;
    @Inject(R.id.iv_preview)
    private ImageView iv_preview;
    /**
     * Local video path from the "picpath" extra. It is used for the thumbnail, the preview player
     * and both upload routes.
     */
    private String mFilePath;

    public String text;//文本内容
    /**
     * Set to the local file name before either upload. The API route overwrites it with the
     * server's file value, and publish() sends it as video_address.
     */
    private String mTempName;//临时文件名称，最后一个路劲url

    /**
     * Defaults to the first loaded tag. It stays null when no tags load, and then publish() sends
     * no cateid.
     */
    private HomeTagsResponse.Data mSelectedTag;//选中的标签
    private DynamicTagChooseDialog mTagDialog;
    private ArrayList<HomeTagsResponse.Data> mTags;

    /**
     * Created with the activity, so its messages are handled on that thread. getTags() callbacks
     * send an empty message here to hide tv_tag, and the message contents are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_tag.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_publishvideo);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_preview.setOnClickListener(this);
        tv_tag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // Compares with the literal on the left, so a null upload type does not throw. Any
                // value other than "aliyun" or "api" falls back to the built-in settings of
                // upLoadAli().
                ConfigInfo configInfo = App.getApp().getConfigInfoFromPrefrence();
                if ("aliyun".equals(configInfo.getUpload_file_type())) {//阿里
                    upLoadAli(configInfo);
                } else if ("api".equals(configInfo.getUpload_file_type())) {//api地址
                    upLoadApi(configInfo);
                } else {//默认还是阿里云上传
                    upLoadAli();
                }
                break;
            case R.id.tv_tag://标签
                showTagChoose();
                break;
            case R.id.iv_preview:
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("videopath", mFilePath);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // The recorder passes the file under "picpath". Without it mFilePath stays null and no
        // thumbnail is set.
        mFilePath = intent.getStringExtra("picpath");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(mFilePath)) {
            iv_preview.setImageBitmap(getVideoThumbnail(mFilePath));
        }
        getTags();
    }

    /**
     * Returns the frame MediaMetadataRetriever picks when no time is given, or null when the
     * source can't be read. Errors are swallowed, and release runs in finally whether or not
     * extraction worked.
     */
    private Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {

            }
        }
        return bitmap;
    }

    //api 上传
    private void upLoadApi(ConfigInfo configInfo) {
        // An empty text field stops here, before anything is uploaded. The file is sent as the
        // "file" part. userid and token are appended with '&', which assumes the configured
        // address already has a query string.
        hideSoftInput();
        text = et_text.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showToastShort("请输入动态内容");
            return;
        }
        File file = new File(mFilePath);
        mTempName = file.getName();

        showProgress("正在上传");
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("file", file);
        HttpUtils.getInstance().post(configInfo.getUpload_file_api_address() + "&userid=" + App.getApp().getUserInfo().getUserid()
                + "&token=" + App.getApp().getUserInfo().getToken(), params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("上传失败");
                dismissProgress();
            }

            @Override
            public void onRequestProgress(long current, long total, boolean done) {
                super.onRequestProgress(current, total, done);
                // Percent as float text cut to five characters. For example, 1 of 3 bytes gives
                // 33.333332, shown as "33.33", and 1 of 2 gives "50.0", which is left as is.
                float per = (float) current / total * 100;
                String pers = per + "";
                if (pers.length() > 5) {
                    pers = pers.substring(0, 5);
                }
                showProgress("正在上传视频 " + pers + "%");
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<UpLoadFileResponse> typeToken = new TypeToken<UpLoadFileResponse>() {
                    };
                    Type type = typeToken.getType();
                    UpLoadFileResponse responseResult = gson.fromJson(string, type);
                    // On code 200 the server's file name replaces the local one and publish()
                    // takes over. The return skips dismissProgress, so the dialog stays up until
                    // publish() finishes.
                    if (responseResult.getApi_code().equals("200")) {
                        mTempName = responseResult.getFile();
                        publish();
                        return;
                    } else {
                        showToastShort("上传失败");
                    }
                } catch (Exception e) {
                    showToastShort("上传失败");
                }
                dismissProgress();
            }

        });
    }

    //阿里上传，默认配置
    private void upLoadAli() {
        // Fallback settings for when the stored upload type is neither known value. They go
        // through the same OSS path as stored settings.
        ConfigInfo configInfo = new ConfigInfo();
        configInfo.setUpload_file_aliyun_access_id("YOUR_ACCESS_KEY_ID");
        configInfo.setUpload_file_aliyun_access_key("YOUR_ACCESS_KEY_SECRET");
        configInfo.setUpload_file_aliyun_oss_domain("oss-cn-shanghai.aliyuncs.com");
        configInfo.setUpload_file_aliyun_oss_name("iddzb");
        upLoadAli(configInfo);
    }

    //阿里上传
    private void upLoadAli(ConfigInfo configInfo) {
        // The text check runs before the client is built, so an empty post uploads nothing. A new
        // client is created on each submit from the config's endpoint and key pair.
        hideSoftInput();
        text = et_text.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showToastShort("请输入动态内容");
            return;
        }
        String endpoint = configInfo.getUpload_file_aliyun_oss_domain();

        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(configInfo.getUpload_file_aliyun_access_id(), configInfo.getUpload_file_aliyun_access_key());

        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);

        File file = new File(mFilePath);
        // The object key is a fixed prefix plus this local file name, and the same name later
        // reaches publish() as video_address.
        mTempName = file.getName();
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(configInfo.getUpload_file_aliyun_oss_name(), "static_data/uploaddata/photo/" + mTempName, mFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Same five-character percent text as the API route.
                float per = (float) currentSize / totalSize * 100;
                String pers = per + "";
                if (pers.length() > 5) {
                    pers = pers.substring(0, 5);
                }
                showProgress("正在上传视频 " + pers + "%");
            }
        });
        showProgress("正在上传");
        // The upload is asynchronous. On success it chains into publish() without dismissing
        // progress. On failure it dismisses progress and logs whichever of the client or service
        // errors is set.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                publish();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                showToastShort("上传失败");
                dismissProgress();

                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    Log.e("", clientExcepion.toString(), clientExcepion);
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    private void publish() {
        // Second stage for both upload routes. Progress is dismissed here on every outcome.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The text is read again, so edits made while the upload ran are what gets posted.
        text = et_text.getText().toString();
        params.add("content", text);
        if (mSelectedTag != null) {
            params.add("cateid", mSelectedTag.getId());
        }
        params.add("video_address", mTempName);

        HttpUtils.getInstance().post(NetConfig.HOST + "v2/post?", params, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                dismissProgress();
                showToastShort("上传失败");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typeToken.getType();
                    ResponseResult responseResult = gson.fromJson(string, type);
                    // On code 200 the TAG_ADD event is posted before finish(), so screens that
                    // listen for it refresh. Any other code shows the server's msg.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("上传成功");
                        NotifyDynamicEntity entity = new NotifyDynamicEntity();
                        entity.setTag(NotifyDynamicEntity.TAG_ADD);//视频
                        EventBus.getDefault().post(entity);//发送通知刷新界面
                        finish();
                    } else {
                        showToastShort(responseResult.getMsg());
                    }
                } catch (Exception e) {
                    showToastShort("上传失败");
                }
                dismissProgress();
            }
        });
    }

    private void getTags() {
        // The list is replaced before the request, so showTagChoose() sees it as empty until a 200
        // response with data arrives.
        mTags = new ArrayList<>();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/cate?", null, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                // A failed request hides the tag view, the same as a non-200 code, empty data or a
                // parse error below.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<HomeTagsResponse> typeToken = new TypeToken<HomeTagsResponse>() {
                    };
                    Type type = typeToken.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        mTags.clear();
                        if (responseResult.getData() == null || responseResult.getData().size() == 0) {//没有标签
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mTags.addAll(responseResult.getData());
                            // The first tag is marked selected and becomes the default. A post
                            // therefore carries a cateid even if the user never opens the dialog.
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);
                        }
                    } else {//没有标签
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {//没有标签
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void showTagChoose() {
        // Covers both a failed load and a request still in flight.
        if (mTags == null || mTags.size() == 0) {
            showToastShort("没有可选的标签");
            return;
        }
        // The dialog is built once around the same mTags list. A choice updates mSelectedTag at
        // once, but the label text only changes when the dialog is dismissed.
        if (mTagDialog == null) {
            mTagDialog = new DynamicTagChooseDialog(this);
            mTagDialog.setData(mTags);
            mTagDialog.setListener(new DynamicTagChooseDialog.Listener() {
                @Override
                public void onSelected(HomeTagsResponse.Data tag) {
                    mSelectedTag = tag;
                }

                @Override
                public void onDismiss() {
                    if(mSelectedTag!=null) {
                        tv_tag.setText(mSelectedTag.getName());
                    }
                }
            });
        }
        mTagDialog.show();
    }


}
