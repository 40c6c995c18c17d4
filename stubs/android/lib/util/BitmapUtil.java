/* Stand-in for the maker's lib.util.BitmapUtil, which can't be had: decodes drawable resources into bitmaps. */
package lib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.DisplayMetrics;

/**
 * Turns drawable resources into bitmaps for the large backgrounds the screens set by hand.
 * A resource that is not a bitmap file (a shape or vector XML) is drawn into a bitmap of its
 * intrinsic size (the screen's size when it has none).
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * The resource as a bitmap, scaled down by a power of two while it is larger than twice the
     * screen on both sides, which keeps big backgrounds small in memory. Null when the resource
     * cannot be read.
     */
    public static Bitmap resToBitmap(Resources res, @DrawableRes int resId) {
        DisplayMetrics dm = res.getDisplayMetrics();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, bounds);
        int sample = 1;
        if (bounds.outWidth > 0 && bounds.outHeight > 0 && dm.widthPixels > 0 && dm.heightPixels > 0) {
            while (bounds.outWidth / (sample * 2) >= dm.widthPixels
                    && bounds.outHeight / (sample * 2) >= dm.heightPixels) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decode(res, resId, options);
        return bitmap != null ? bitmap : drawableToBitmap(res, resId);
    }

    /** The resource as a bitmap at full resolution (for the launcher images). Null when unreadable. */
    public static Bitmap resToBitmapHD(Resources res, @DrawableRes int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decode(res, resId, options);
        return bitmap != null ? bitmap : drawableToBitmap(res, resId);
    }

    private static Bitmap decode(Resources res, int resId, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static Bitmap drawableToBitmap(Resources res, int resId) {
        Drawable drawable;
        try {
            drawable = res.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        DisplayMetrics dm = res.getDisplayMetrics();
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, dm.widthPixels);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
