/*
 * Keeps two lists that drive the grid: the shown paths, filled by a background query, and the
 * picked paths, changed by taps on cells. The query starts once read access is granted or refused
 * and always ends by replacing the shown list. Each bind looks its path up in the picked list to
 * show an order number and mask. Picks read from the intent stay visible even when the query
 * cannot see them, because the query puts them in front of its results.
 */
package com.bratetix.iddzb.widget.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

/**
 * Picks several pictures from the device's media store, newest first, in a grid. The intent gives
 * the most that may be picked ("count", 9 by default) and the pictures picked before ("photo", an
 * ArrayList of paths), which start out picked; those that are not in the media store (such as a
 * camera shot in the app's folder) are shown first. "完成" returns every picked path, in the order
 * picked, as "photo" (RESULT_OK).
 */
public class MultiImagePickActivity extends BaseActivity {
    private static final int COLUMNS = 4;
    private static final int REQUEST_READ = 101;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.rv_image)
    private MyRecyclerView rv_image;
    @Inject(R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Raised to at least 1 by onGetIntent.
     */
    private int mMaxCount = 9;
    /**
     * The paths the grid shows, handed to the adapter as its data; only
     * QueryImagesTask.onPostExecute refills it.
     */
    private final ArrayList<String> mImages = new ArrayList<>();
    /**
     * The picked paths in the order picked.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private Adapter mAdapter;

    @Override
    protected void onGetIntent(Intent intent) {
        // Empty and repeated paths are dropped and the list is cut at the cap; e.g. count 3 with
        // five distinct paths keeps the first three.
        mMaxCount = Math.max(1, intent.getIntExtra("count", 9));
        ArrayList<String> selected = intent.getStringArrayListExtra("photo");
        if (selected != null) {
            for (String path : selected) {
                if (!TextUtils.isEmpty(path) && !mSelected.contains(path) && mSelected.size() < mMaxCount) {
                    mSelected.add(path);
                }
            }
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_multiimagepick);
    }

    @Override
    protected void initViews() {
        mAdapter = new Adapter(this, mImages);
        rv_image.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        rv_image.setAdapter(mAdapter);
        // Shows the restored picks' count before the query finishes.
        showCount();
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // When access is already granted the query starts at once; otherwise it starts from
        // onRequestPermissionsResult.
        String permission = readPermission();
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            new QueryImagesTask().execute();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ);
        }
    }

    /**
     * Pictures are read with READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before.
     */
    private static String readPermission() {
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ) {
            // Both answers run the query, so the grid is filled either way.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new QueryImagesTask().execute();
            } else {
                showToastShort("没有读取相册的权限");
                // The earlier picks can still be kept or dropped.
                new QueryImagesTask().execute();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_confirm:
                Intent data = new Intent();
                // A copy is returned, so the extra does not share the list this screen keeps
                // changing.
                data.putStringArrayListExtra("photo", new ArrayList<>(mSelected));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private void toggle(String path) {
        if (mSelected.contains(path)) {
            // remove(Object) drops the path itself, not an index; unpicking shifts every later
            // pick's number down by one.
            mSelected.remove(path);
        } else {
            if (mSelected.size() >= mMaxCount) {
                // At the cap the tap only shows the limit; nothing changes.
                showToastShort("最多只能选择" + mMaxCount + "张图片");
                return;
            }
            mSelected.add(path);
        }
        // The order numbers of the other picks may have moved.
        mAdapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        // Shows picked over max, e.g. 完成(2/9).
        tv_confirm.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    /**
     * Reads the paths of the pictures in the media store, newest first, and puts the earlier picks
     * missing there in front of them. Without the permission only those picks are listed.
     */
    private class QueryImagesTask extends AsyncTask<Void, Void, ArrayList<String>> {
        /**
         * Taken on the main thread, where the picks change.
         */
        private final ArrayList<String> picked = new ArrayList<>(mSelected);

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> images = new ArrayList<>();
            ContentResolver resolver = getContentResolver();
            Cursor cursor = null;
            try {
                // Only the file-path column is read, zero-size entries are skipped and the newest
                // additions come first; rows whose file no longer exists are left out below.
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.SIZE + ">0",
                        null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                            images.add(path);
                        }
                    }
                }
            } catch (Exception e) {
                // No permission or no media store: only the earlier picks.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A hash set checks each earlier pick against the store; extras keep their pick order
            // and go in front, e.g. picks [a, b] with only a in the store give b followed by the
            // store's list.
            HashSet<String> known = new HashSet<>(images);
            ArrayList<String> extra = new ArrayList<>();
            for (String path : picked) {
                if (!known.contains(path)) {
                    extra.add(path);
                }
            }
            images.addAll(0, extra);
            return images;
        }

        @Override
        protected void onPostExecute(ArrayList<String> images) {
            if (isDestroy) {
                return;
            }
            // Replaced whole, then the whole grid redrawn; the empty label shows only when neither
            // the store nor the picks gave a path.
            mImages.clear();
            mImages.addAll(images);
            mAdapter.notifyDataSetChanged();
            tv_empty.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_image)
        public ImageView iv_image;
        @LibRecInject(R.id.v_mask)
        public View v_mask;
        @LibRecInject(R.id.tv_check)
        public TextView tv_check;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, String> {
        private final int mSize;

        public Adapter(Context context, ArrayList<String> datas) {
            super(context, datas);
            // Screen width split over four columns, used as both the cell height and the load
            // size.
            mSize = DisplayUtil.getDisplayMetrics(context).widthPixels / COLUMNS;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_imagepick_item, parent, false);
            // Square cells.
            view.getLayoutParams().height = mSize;
            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final String path = getItem(position);
            ImageUtil.showFile(getContext(), holder.iv_image, mSize, mSize, path);
            // The position in the picked list gives the number; e.g. the third pick shows 3.
            int index = mSelected.indexOf(path);
            if (index >= 0) {
                holder.tv_check.setText(String.valueOf(index + 1));
                holder.tv_check.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.wg_check_on));
                holder.v_mask.setVisibility(View.VISIBLE);
            } else {
                holder.tv_check.setText("");
                holder.tv_check.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.wg_check_off));
                holder.v_mask.setVisibility(View.GONE);
            }
            // A new listener at each bind captures this cell's path, so a recycled cell toggles
            // what it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
        }
    }
}
