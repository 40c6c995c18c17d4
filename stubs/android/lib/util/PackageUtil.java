/* Stand-in for the maker's lib.util.PackageUtil, which can't be had: the app's version and whether it is in front. */
package lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/** Facts about the app's own package. */
public final class PackageUtil {

    private PackageUtil() {
    }

    /** The versionName of the app's package ("" when it has none). */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The versionCode of the app's package (0 when unknown). */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * Compares two dotted version names part by part as numbers ("1.10" is newer than "1.9";
     * a missing part counts as 0, so "1.2" equals "1.2.0"; the digits at the start of a part
     * count, so "2b" is 2). Returns 1 when {@code v1} is newer, -1 when older, 0 when equal.
     */
    public static int compareVersionName(String v1, String v2) {
        String[] a = split(v1);
        String[] b = split(v2);
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /** Whether one of the app's processes is in the foreground (the user sees one of its screens). */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            boolean ours = pkg.equals(p.processName) || p.processName != null && p.processName.startsWith(pkg + ":");
            if (!ours && p.pkgList != null) {
                for (String name : p.pkgList) {
                    if (pkg.equals(name)) {
                        ours = true;
                        break;
                    }
                }
            }
            if (ours && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String[] split(String v) {
        if (v == null || v.trim().length() == 0) {
            return new String[0];
        }
        String s = v.trim();
        if (s.startsWith("v") || s.startsWith("V")) {
            s = s.substring(1);
        }
        return s.split("[._-]");
    }

    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
