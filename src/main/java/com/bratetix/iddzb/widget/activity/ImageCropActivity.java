/*
 * Loads the picture off the main thread, hands it to the crop view, and on confirm copies the
 * framed area into a new bitmap that a second background task writes to disk. The view keeps two
 * rectangles in view coordinates: where the fitted picture lies and where the frame lies. Every
 * touch change and the final crop are computed from them. The intent is read before the views are
 * built, decoding starts only once the path is known to be a file, and saving is refused until the
 * decoded bitmap has reached the view.
 */
package com.bratetix.iddzb.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lib.util.DateUtil;
import lib.util.DisplayUtil;

/**
 * Crops a picture. It opens the intent's "photo" (a file path) with a crop frame over it; the
 * frame is dragged to move it and by a corner to size it, and "完成" saves what is inside as a JPEG
 * in DIR.TEMP and returns its path as "photo" (RESULT_OK). "type" 0 (the avatar) keeps the frame
 * square and the result at most AVATAR_SIZE pixels wide; any other type crops freely, at most
 * MAX_SIZE pixels on its longer side.
 */
public class ImageCropActivity extends BaseActivity {
    /**
     * Caps on the saved picture's size in pixels; save() passes one of them to getCroppedBitmap by
     * type.
     */
    private static final int AVATAR_SIZE = 640;
    private static final int MAX_SIZE = 1280;
    /**
     * Pictures are decoded no larger than this on their longer side.
     */
    private static final int DECODE_SIZE = 2048;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.cropFL)
    private FrameLayout cropFL;

    /**
     * Built in code and added to cropFL in initViews, filling it.
     */
    private CropView mCropView;
    private String mPath;
    private int mType;
    /**
     * Set while a SaveTask runs so a second tap on confirm does nothing; cleared when the task
     * finishes, whether or not it wrote the file.
     */
    private boolean isSaving;

    @Override
    protected void onGetIntent(Intent intent) {
        mPath = intent.getStringExtra("photo");
        // A missing "type" reads as 0, so the default is the square avatar crop.
        mType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_imagecrop);
    }

    @Override
    protected void initViews() {
        mCropView = new CropView(this);
        // Ratio 1 forces a square frame; 0 lets width and height change on their own.
        mCropView.setRatio(mType == 0 ? 1f : 0f);
        cropFL.addView(mCropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Checked before decoding so a bad path ends the screen at once with RESULT_CANCELED
        // instead of starting a task.
        if (TextUtils.isEmpty(mPath) || !new File(mPath).isFile()) {
            showToastShort("图片不存在");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new DecodeTask().execute(mPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_confirm:
                save();
                break;
        }
    }

    private void save() {
        if (isSaving) {
            return;
        }
        // The cropped bitmap is built here on the main thread; only the JPEG write is moved to the
        // background.
        Bitmap cropped = mCropView.getCroppedBitmap(mType == 0 ? AVATAR_SIZE : MAX_SIZE);
        if (cropped == null) {
            showToastShort("图片还未加载");
            return;
        }
        isSaving = true;
        new SaveTask().execute(cropped);
    }

    /**
     * Decodes the picture at most DECODE_SIZE on its longer side and turns it upright as its EXIF
     * orientation says.
     */
    private static Bitmap decode(String path) {
        // A bounds-only pass reads the size without allocating pixels; the sample size is then
        // doubled until the longer side fits, e.g. 4000x3000 gives sample 2 and roughly 2000x1500.
        // If the bounds pass fails the size reads as -1, the loop stops at 1 and the full decode
        // below returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / sample > DECODE_SIZE) {
            sample *= 2;
        }
        // A fresh Options object so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        // Only the three pure rotations change degrees; an unreadable EXIF block or any other
        // orientation value leaves the picture as decoded.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotating by 90 or 270 swaps width and height; the source is recycled only when a new
            // bitmap came back, so the one returned is never a recycled object.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private class DecodeTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                return decode(params[0]);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The task can finish after the screen is gone; when isDestroy is set the result is
            // dropped with no toast, finish or view update.
            if (isDestroy) {
                return;
            }
            if (bitmap == null) {
                showToastShort("图片无法打开");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            mCropView.setBitmap(bitmap);
        }
    }

    private class SaveTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            // A millisecond timestamp in the name keeps successive crops from overwriting one
            // another; the parent folder is created if it is missing.
            File file = new File(DIR.TEMP + "crop_" + DateUtil.getCurrentMS() + ".jpg");
            OutputStream out = null;
            try {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(file);
                // Quality 90; a false from compress gives null just like an IOException, and the
                // stream is closed in finally either way.
                if (!params[0].compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return null;
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // Reset first so a failed save can be retried with another tap.
            isSaving = false;
            if (path == null) {
                showToastShort("保存图片失败");
                return;
            }
            Intent data = new Intent();
            data.putExtra("photo", path);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * The picture, fitted into the view, with the crop frame over it. The part outside the frame
     * is dimmed. ratio is the frame's width / height, 0 for a free frame.
     */
    private static class CropView extends View {
        private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        private final Paint mMaskPaint = new Paint();
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mMaskPath = new Path();
        /**
         * mTouchSlop (24dp) is the half-size of the square around each corner that counts as a
         * corner grab and twice the length of the drawn corner marks; mMinFrame (60dp) is the
         * smallest side a resize asks for.
         */
        private final int mTouchSlop;
        private final int mMinFrame;

        private Bitmap mBitmap;
        private float mRatio;
        /**
         * Where the picture is drawn, and the frame, both in view coordinates.
         */
        private final RectF mImageRect = new RectF();
        private final RectF mFrame = new RectF();

        private static final int NONE = 0;
        private static final int MOVE = 1;
        private static final int LEFT_TOP = 2;
        private static final int RIGHT_TOP = 3;
        private static final int LEFT_BOTTOM = 4;
        private static final int RIGHT_BOTTOM = 5;
        /**
         * Which drag the current gesture is, fixed at ACTION_DOWN; mLastX and mLastY hold the
         * previous touch point so a move applies only the change since then.
         */
        private int mMode = NONE;
        private float mLastX;
        private float mLastY;

        public CropView(Context context) {
            super(context);
            mTouchSlop = DisplayUtil.dip2px(24, context);
            mMinFrame = DisplayUtil.dip2px(60, context);
            mMaskPaint.setColor(0x99000000);
            mMaskPaint.setStyle(Paint.Style.FILL);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(DisplayUtil.dip2px(1, context));
            mCornerPaint.setColor(Color.WHITE);
            mCornerPaint.setStyle(Paint.Style.STROKE);
            mCornerPaint.setStrokeWidth(DisplayUtil.dip2px(3, context));
        }

        public void setRatio(float ratio) {
            mRatio = ratio;
            resetFrame();
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            resetFrame();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            resetFrame();
        }

        /**
         * Fits the picture into the view and centres a frame of 80% of what fits inside it.
         */
        private void resetFrame() {
            // setRatio runs before the bitmap exists and onSizeChanged may come before or after
            // setBitmap, so each of them calls this and layout happens only once both the bitmap
            // and a non-zero size are known.
            if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
                invalidate();
                return;
            }
            // Fit inside with the smaller scale, then centre; e.g. a 1080x1920 view and a
            // 2000x1500 bitmap give scale 0.54, a 1080x810 picture placed at top 555.
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            float iw = mBitmap.getWidth() * scale;
            float ih = mBitmap.getHeight() * scale;
            float left = (getWidth() - iw) / 2f;
            float top = (getHeight() - ih) / 2f;
            mImageRect.set(left, top, left + iw, top + ih);

            float fw;
            float fh;
            // For that picture, ratio 1 gives min(1080, 810) * 0.8 = 648, a 648x648 frame; free
            // mode takes 80% of each side, 864x648.
            if (mRatio > 0) {
                fw = Math.min(iw, ih * mRatio) * 0.8f;
                fh = fw / mRatio;
            } else {
                fw = iw * 0.8f;
                fh = ih * 0.8f;
            }
            mFrame.set(mImageRect.centerX() - fw / 2f, mImageRect.centerY() - fh / 2f,
                    mImageRect.centerX() + fw / 2f, mImageRect.centerY() + fh / 2f);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap == null) {
                return;
            }
            // The bitmap is scaled into mImageRect at each draw; the bitmap itself stays at its
            // decoded size.
            canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
            mMaskPath.reset();
            // Even-odd fill of the whole view plus the frame leaves the frame as a hole, so only
            // the outside is dimmed.
            mMaskPath.setFillType(Path.FillType.EVEN_ODD);
            mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mMaskPath.addRect(mFrame, Path.Direction.CW);
            canvas.drawPath(mMaskPath, mMaskPaint);
            canvas.drawRect(mFrame, mFramePaint);
            // Marks are half a touch slop long; the signs point each pair of strokes from its
            // corner along the frame's edges.
            float c = mTouchSlop / 2f;
            drawCorner(canvas, mFrame.left, mFrame.top, c, c);
            drawCorner(canvas, mFrame.right, mFrame.top, -c, c);
            drawCorner(canvas, mFrame.left, mFrame.bottom, c, -c);
            drawCorner(canvas, mFrame.right, mFrame.bottom, -c, -c);
        }

        private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
            canvas.drawLine(x, y, x + dx, y, mCornerPaint);
            canvas.drawLine(x, y, x, y + dy, mCornerPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mBitmap == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false when nothing was hit lets the gesture go elsewhere, and this
                    // view then gets none of its later events.
                    mMode = hit(x, y);
                    mLastX = x;
                    mLastY = y;
                    return mMode != NONE;
                case MotionEvent.ACTION_MOVE:
                    if (mMode == MOVE) {
                        move(x - mLastX, y - mLastY);
                    } else if (mMode != NONE) {
                        resize(x, y);
                    }
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mMode = NONE;
                    return true;
            }
            return super.onTouchEvent(event);
        }

        /**
         * Corners are tested before the inside, so a touch just inside a corner resizes rather
         * than moves.
         */
        private int hit(float x, float y) {
            if (near(x, y, mFrame.left, mFrame.top)) {
                return LEFT_TOP;
            } else if (near(x, y, mFrame.right, mFrame.top)) {
                return RIGHT_TOP;
            } else if (near(x, y, mFrame.left, mFrame.bottom)) {
                return LEFT_BOTTOM;
            } else if (near(x, y, mFrame.right, mFrame.bottom)) {
                return RIGHT_BOTTOM;
            } else if (mFrame.contains(x, y)) {
                return MOVE;
            }
            return NONE;
        }

        private boolean near(float x, float y, float px, float py) {
            return Math.abs(x - px) <= mTouchSlop && Math.abs(y - py) <= mTouchSlop;
        }

        /**
         * Moves the frame, keeping it on the picture.
         */
        private void move(float dx, float dy) {
            // Each delta is clamped between the room on its two sides; e.g. with the frame 10px
            // right of the picture's left edge, a drag of -30 moves it only -10.
            dx = Math.max(mImageRect.left - mFrame.left, Math.min(dx, mImageRect.right - mFrame.right));
            dy = Math.max(mImageRect.top - mFrame.top, Math.min(dy, mImageRect.bottom - mFrame.bottom));
            mFrame.offset(dx, dy);
        }

        /**
         * Moves the dragged corner to (x, y); the opposite corner stays. The frame keeps its ratio,
         * its minimum size and stays on the picture.
         */
        private void resize(float x, float y) {
            boolean left = mMode == LEFT_TOP || mMode == LEFT_BOTTOM;
            boolean top = mMode == LEFT_TOP || mMode == RIGHT_TOP;
            // ax, ay is the fixed corner opposite the dragged one.
            float ax = left ? mFrame.right : mFrame.left;
            float ay = top ? mFrame.bottom : mFrame.top;
            // The room there is towards the dragged corner's side.
            float maxW = left ? ax - mImageRect.left : mImageRect.right - ax;
            float maxH = top ? ay - mImageRect.top : mImageRect.bottom - ay;
            // Distances are absolute, so dragging past the fixed corner does not flip the frame;
            // it keeps growing on its original side. The minimum is applied before the room, so
            // where the room is under mMinFrame the room wins.
            float w = Math.min(Math.max(Math.abs(x - ax), mMinFrame), maxW);
            float h = Math.min(Math.max(Math.abs(y - ay), mMinFrame), maxH);
            if (mRatio > 0) {
                // The larger of the two asked sizes leads, within the room on both axes.
                w = Math.max(w, h * mRatio);
                w = Math.min(w, Math.min(maxW, maxH * mRatio));
                h = w / mRatio;
            }
            if (left) {
                mFrame.left = ax - w;
                mFrame.right = ax;
            } else {
                mFrame.left = ax;
                mFrame.right = ax + w;
            }
            if (top) {
                mFrame.top = ay - h;
                mFrame.bottom = ay;
            } else {
                mFrame.top = ay;
                mFrame.bottom = ay + h;
            }
        }

        /**
         * The part of the picture inside the frame, scaled down so its longer side (its width when
         * square) is at most maxSize; null before the picture is loaded.
         */
        public Bitmap getCroppedBitmap(int maxSize) {
            if (mBitmap == null || mImageRect.width() <= 0) {
                return null;
            }
            // Bitmap pixels per view pixel, taken from the width alone since the picture was
            // scaled evenly; e.g. a 2000px bitmap in a 1080px rect gives about 1.85, so a 648px
            // frame covers about 1200 pixels.
            float scale = mBitmap.getWidth() / mImageRect.width();
            Rect src = new Rect(
                    Math.round((mFrame.left - mImageRect.left) * scale),
                    Math.round((mFrame.top - mImageRect.top) * scale),
                    Math.round((mFrame.right - mImageRect.left) * scale),
                    Math.round((mFrame.bottom - mImageRect.top) * scale));
            // Keeps rounding overshoot from reaching past the bitmap's edges.
            src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            if (src.width() <= 0 || src.height() <= 0) {
                return null;
            }
            // Never scales up: that 1200px square with maxSize 640 gets a factor of about 0.53 and
            // comes out 640x640, while a 500px crop stays 500px.
            float out = Math.min(1f, (float) maxSize / Math.max(src.width(), src.height()));
            int ow = Math.max(1, Math.round(src.width() * out));
            int oh = Math.max(1, Math.round(src.height() * out));
            Bitmap result = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // White under the copy so any transparent pixels come out white in the JPEG.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(mBitmap, src, new Rect(0, 0, ow, oh), mBitmapPaint);
            return result;
        }
    }
}
