/*
 * Lets the user write a post, attach images and pick a category tag, then uploads everything as
 * one multipart POST. mPhotos backs a three-column grid: photo entries hold a file path, and a
 * blank entry placed at the end shows the add tile while fewer than nine photos exist. Tapping the
 * add tile opens a camera-or-gallery dialog, and the results come back through onActivityResult.
 * After each insertion, replacement or deletion, checkPhotoNum restores the add-tile rule. Tags
 * load in afterOnCreate and the first one becomes the default; a failed load hides the tag view.
 */
package com.bratetix.iddzb.module.found.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.NotifyDynamicEntity;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.home.HomeTagsResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.activity.MultiImagePickActivity;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.bratetix.iddzb.widget.dialog.DynamicTagChooseDialog;
import com.bratetix.iddzb.widget.dialog.PhotoChooseDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;

public class PublishActivity extends BaseActivity {

    /**
     * These request codes serve both startActivityForResult and the camera permission check, and
     * onActivityResult uses them to tell camera results from gallery results.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_DCIM = 1;
    @Inject(R.id.rv_photo)
    private MyRecyclerView rv_photo;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    @Inject(R.id.et_text)
    private EditText et_text;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;

    private Adapter mAdapter;

    /**
     * Grid data shared with the adapter; publish, the delete dialog and the picker all read it. It
     * holds photo entries followed by at most one blank add entry, which checkPhotoNum removes
     * once nine photos are present.
     */
    private ArrayList<DataItem> mPhotos;

    /**
     * Path of the file the camera writes to; it is set just before the camera starts and read back
     * when REQUEST_CAMERA returns.
     */
    private String mTakePhoto;

    private PhotoChooseDialog mPhotoChooseDialog;

    /**
     * Grid position chosen for deletion, stored before the confirm dialog opens so onConfirm knows
     * which entry to remove.
     */
    private int mDeletePosition;
    private ConfirmDialog mDeletePhotoDialog;
    private DynamicTagChooseDialog mTagDialog;
    private ArrayList<HomeTagsResponse.Data> mTags;
    /**
     * Tag sent as cateid; it defaults to the first loaded tag and is replaced by the tag dialog's
     * choice. When it is null, no cateid is sent.
     */
    private HomeTagsResponse.Data mSelectedTag;

    public String text;
    private TipDialog mTip;
    /**
     * Any message hides the tag view; getTags sends one whenever tags fail to load or come back
     * empty.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_tag.setVisibility(View.GONE);
        }
    };
    ArrayList<String> selectedPic;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_publishdynamic);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                publish();
                break;
            case R.id.tv_tag:
                showTagChoose();
                break;
        }
    }

    @Override
    protected void onSetListener() {
        tv_tag.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initPhotoList();
        getTags();
    }


    private void publish() {
        hideSoftInput();
        text = et_text.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showToastShort("请输入动态内容");
        } else if (mPhotos.size() < 2) {
            showToastShort("选择一张照片吧");
        } else {
            selectedPic = getSelectedPic();
            showProgress("正在上传");
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            text = et_text.getText().toString();
            params.add("content", text);
            // Each photo path becomes its own file part named by its index, img0, img1 and so on,
            // in grid order.
            for (int i = 0; i < selectedPic.size(); i++) {
                params.add("img" + i, new File(selectedPic.get(i)));
            }
            if (mSelectedTag != null) {
                params.add("cateid", mSelectedTag.getId());
            }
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
                        Type type = new TypeToken<ResponseResult>() {
                        }.getType();
                        ResponseResult responseResult = gson.fromJson(string, type);
                        // Only api_code 200 counts as success: it posts a TAG_ADD event to
                        // listeners and closes the screen, while other codes show the server
                        // message. A parse error lands in the catch and shows the failure toast,
                        // and dismissProgress runs after either branch.
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("上传成功");
                            NotifyDynamicEntity entity = new NotifyDynamicEntity();
                            entity.setTag(NotifyDynamicEntity.TAG_ADD);
                            EventBus.getDefault().post(entity);
                            finish();
                        } else {
                            showToastShort(responseResult.getMsg());
                        }
                    } catch (Exception e) {
                        showToastShort("上传失败");
                    }
                    dismissProgress();
                }

                @Override
                public void onRequestProgress(long current, long count, boolean done) {
                    // Percentage as a float string cut to five characters; for example, 1 of 3
                    // gives 33.33...% trimmed to 33.33.
                    float progressl = ((float) current / (float) count) * 100;
                    String progress = String.valueOf(progressl);
                    if (progress.length() > 5) {
                        progress = progress.substring(0, 5);
                    }
                    showProgress("正在上传图片 " + progress + "%");
                }
            });
        }
    }

    /**
     * Collects the paths of photo entries only, skipping the blank add entry, in grid order.
     */
    private ArrayList<String> getSelectedPic() {
        ArrayList<String> selected = new ArrayList<>();
        for (DataItem dataItem : mPhotos) {
            if (dataItem.isPhoto()) {
                selected.add(dataItem.getPath());
            }
        }
        return selected;
    }


    private void initPhotoList() {
        mPhotos = new ArrayList<>();
        // Starts with just the blank add entry, so the grid first shows only the add tile.
        mPhotos.add(new DataItem());
        mAdapter = new Adapter(this, mPhotos);
        rv_photo.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        rv_photo.setAdapter(mAdapter);
    }


    private void showAlertDialog() {
        if (mDeletePhotoDialog == null) {
            mDeletePhotoDialog = new ConfirmDialog(this);
            mDeletePhotoDialog.setTitle("删除图片");
            mDeletePhotoDialog.setTip("确认删除图片吗？");
            mDeletePhotoDialog.setConfirm("确定");
            mDeletePhotoDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    // Removes the entry at the stored position, then checkPhotoNum re-adds the add
                    // tile if the count drops below nine. For example, deleting one of nine photos
                    // leaves eight plus a new blank at the end.
                    mPhotos.remove(mDeletePosition);
                    checkPhotoNum();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        mDeletePhotoDialog.show();
    }

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // Takes the photo at once if permission is already held; otherwise
                    // onCameraPermission takes it when permission is granted.
                    if (checkCameraPermission(REQUEST_CAMERA)) {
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

    @Override
    public void onCameraPermission(int requestCode, boolean hasPermission) {
        if (hasPermission) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // Builds a unique file name in the temp directory from the current millisecond time and
        // keeps the path in mTakePhoto for onActivityResult.
        mTakePhoto = DIR.TEMP + DateUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    private void choosePic() {
        Intent intent = new Intent(this, MultiImagePickActivity.class);
        // The picker gets a limit of nine and the current photo paths, and its result replaces the
        // whole list in onActivityResult.
        intent.putExtra("count", 9);
        ArrayList<String> selected = new ArrayList<>();
        for (DataItem dataItem : mPhotos) {
            if (dataItem.isPhoto()) {
                selected.add(dataItem.getPath());
            }
        }

        intent.putExtra("photo", selected);
        startActivityForResult(intent, REQUEST_DCIM);
    }

    /**
     * Fewer than nine photos requires a blank add entry, while nine or more removes it; the grid
     * is then refreshed.
     */
    private void checkPhotoNum() {
        if (getSelectedPic().size() < 9) {
            checkAddIcon(true);
        } else {
            checkAddIcon(false);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Finds the first blank entry, then either appends a blank when one is needed and missing, or,
     * when the blank must go and exists, removes the last entry, where the blank sits.
     */
    private void checkAddIcon(boolean needAdd) {

        DataItem noPhotoItem = null;
        for (DataItem dataItem : mPhotos) {
            if (!dataItem.isPhoto()) {
                noPhotoItem = dataItem;
                break;
            }
        }

        if (needAdd) {
            if (noPhotoItem == null) {//没有找到空白的，说明已经全有了，那么加一个空白icon
                mPhotos.add(new DataItem());

            }
        }
        if (!needAdd) {
            if (noPhotoItem != null) {//找到空白的，说明还有空白Icon，那么去掉这个空白Icon
                int size = mPhotos.size();
                mPhotos.remove(size - 1);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            DataItem dataItem = new DataItem();
            switch (requestCode) {
                case REQUEST_CAMERA:
                    dataItem.setPath(mTakePhoto);
                    // The add tile was tapped, so a blank entry is last, and inserting at size-1
                    // keeps it last. With eight photos the list grows from 9 to 10 entries, and
                    // checkPhotoNum then drops the blank, leaving nine photos.
                    mPhotos.add(mPhotos.size() - 1, dataItem);//insert before the add icon
                    checkPhotoNum();
                    break;
                case REQUEST_DCIM:
                    ArrayList<String> selected = data.getStringArrayListExtra("photo");
                    // The picker returns the full selection, so the list is rebuilt from it. An
                    // empty or missing result leaves no photos, and checkPhotoNum restores the
                    // lone blank.
                    mPhotos.clear();
                    if (selected == null || selected.size() == 0) {
                        //ignore
                    } else {
                        for (String path : selected) {
                            mPhotos.add(new DataItem(path));
                        }
                    }
                    checkPhotoNum();
                    break;
            }
        }
    }


    private class Adapter extends BaseAdapter<Holder, DataItem> {

        public Adapter(Context context, ArrayList<DataItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upphoto, parent, false);
            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            // Photo entries load their file scaled to 150 by 150; the blank entry shows the add
            // drawable.
            if (getItem(position).isPhoto()) {
                ImageUtil.showFile(getContext(), holder.iv_image, 150, 150, getItem(position).getPath());
            } else {
                holder.iv_image.setImageResource(R.drawable.add_upphoto);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position bound at bind time: a photo opens the delete confirmation,
                    // and the blank opens the camera-or-gallery choice.
                    DataItem item = mPhotos.get(position);
                    if (item.isPhoto()) {
                        mDeletePosition = position;
                        showAlertDialog();
                    } else {
                        showPhotoChooseDialog();
                    }
                }
            });
        }
    }


    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_image)
        public ImageView iv_image;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A grid entry: the no-arg constructor makes the blank add entry, and setPath, also called by
     * the path constructor, marks the entry as a photo.
     */
    private class DataItem implements Serializable {
        private String path;
        private boolean isPhoto;

        public DataItem() {
            isPhoto = false;
        }

        public DataItem(String oath) {
            this.setPath(oath);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.isPhoto = true;
            this.path = path;
        }

        public boolean isPhoto() {
            return isPhoto;
        }

        public void setPhoto(boolean photo) {
            isPhoto = photo;
        }
    }

    private void getTags() {
        mTags = new ArrayList<>();
        // Fetches the categories; a failed request, a non-200 code, an empty list or a parse error
        // each hide the tag view through mHandler.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/cate?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HomeTagsResponse>() {
                    }.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        mTags.clear();
                        if (responseResult.getData() != null && responseResult.getData().size() != 0) {
                            mTags.addAll(responseResult.getData());
                            // The first tag is marked selected and becomes the default cateid, so
                            // a post carries a tag even if the dialog is never opened.
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);
                        } else {
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void showTagChoose() {
        // The dialog is built once with the shared mTags list. onSelected only records the choice,
        // and the label text changes when the dialog is dismissed.
        if (mTags != null && mTags.size() != 0) {
            if (mTagDialog == null) {
                mTagDialog = new DynamicTagChooseDialog(this);
                mTagDialog.setData(mTags);
                mTagDialog.setListener(new DynamicTagChooseDialog.Listener() {
                    @Override
                    public void onSelected(HomeTagsResponse.Data selected) {
                        mSelectedTag = selected;
                    }

                    @Override
                    public void onDismiss() {
                        if (mSelectedTag != null) {
                            tv_tag.setText(mSelectedTag.getName());
                        }
                    }
                });
            }
            mTagDialog.show();
        } else {
            showToastShort("没有可选的标签");
        }
    }

    private void showTip() {
        if (mTip == null) {
            mTip = new TipDialog(this);
            mTip.setTitle("温馨提示");
            mTip.setConfirm("知道了");
        }
        mTip.setTip("您已选择了" + mSelectedTag.getName());
        mTip.show();
    }
}
