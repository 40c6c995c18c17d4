/* Stand-in for the maker's lib.util.IntentUtil, which can't be had: builds intents for other apps. */
package lib.util;

import android.content.Intent;
import android.net.Uri;

/** Intents that hand something to another app. */
public final class IntentUtil {

    private IntentUtil() {
    }

    /** An intent that opens {@code url} in a browser (a missing scheme is taken as http). */
    public static Intent getExplorerIntent(String url) {
        String u = url == null ? "" : url.trim();
        if (u.length() > 0 && !u.contains("://")) {
            u = "http://" + u;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }
}
