/* Stand-in for the maker's lib.util.DisplayUtil, which can't be had: screen sizes and unit conversion. */
package lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/** Sizes of the screen and of views, in pixels. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** {@code dp} density-independent pixels in pixels, rounded. */
    public static int dip2px(float dp, Context context) {
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    /** The metrics of the app's window area (its width and height exclude the system bars). */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The full height of the screen in pixels (system bars included). */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                Point size = new Point();
                display.getRealSize(size);
                if (size.y > 0) {
                    return size.y;
                }
            }
        }
        return getDisplayMetrics(context).heightPixels;
    }

    /** Width divided by height of the app's area: 0.5625 for a 16:9 portrait screen, 0.75 for 4:3. */
    public static float getScreenWHRate(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        if (dm.heightPixels == 0) {
            return 0f;
        }
        return (float) dm.widthPixels / dm.heightPixels;
    }

    /** The height of the status bar in pixels (the system's dimension, 24dp when it has none). */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            try {
                int h = res.getDimensionPixelSize(id);
                if (h > 0) {
                    return h;
                }
            } catch (Resources.NotFoundException ignored) {
                // falls through to the default
            }
        }
        return dip2px(24, context);
    }

    /**
     * How far apart the left edges of {@code from} and {@code to} lie, in pixels on screen, whichever
     * comes first; used to slide an underline from one tab to the next.
     */
    public static float getViewDistX(View from, View to) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        return Math.abs(b[0] - a[0]);
    }
}
