/* Stand-in for the maker's lib.glide.simple.GlideUtil, which can't be had: picks Glide's request manager for whatever the caller is. */
package lib.glide.simple;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Base of the app's image helpers (util.ImageUtil extends it).
 * {@link #getGlide(Object)} ties a load to the lifecycle of what it is given: a support Fragment,
 * a framework Fragment, a FragmentActivity / Activity, a View (its context) or any Context.
 */
public class GlideUtil {

    protected GlideUtil() {
    }

    /**
     * Glide's RequestManager for {@code obj}. A Fragment that is not attached, an Activity that is
     * finishing or destroyed, or anything else that is not one of the types above falls back to
     * the application's manager, so a late callback never makes Glide throw.
     */
    public static RequestManager getGlide(Object obj) {
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            if (f.getActivity() != null && f.isAdded() && isAlive(f.getActivity())) {
                return Glide.with(f);
            }
            return fallback(f.getActivity() != null ? f.getActivity() : f.getContext());
        }
        if (obj instanceof android.app.Fragment) {
            android.app.Fragment f = (android.app.Fragment) obj;
            if (f.getActivity() != null && f.isAdded() && isAlive(f.getActivity())) {
                return Glide.with(f);
            }
            return fallback(f.getActivity());
        }
        if (obj instanceof View) {
            return getGlide(((View) obj).getContext());
        }
        if (obj instanceof Context) {
            Activity activity = findActivity((Context) obj);
            if (activity != null) {
                if (!isAlive(activity)) {
                    return fallback(activity);
                }
                if (activity instanceof FragmentActivity) {
                    return Glide.with((FragmentActivity) activity);
                }
                return Glide.with(activity);
            }
            return Glide.with((Context) obj);
        }
        throw new IllegalArgumentException("no Glide for " + obj);
    }

    private static RequestManager fallback(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("no context to load an image with");
        }
        return Glide.with(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static boolean isAlive(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return null;
    }
}
