/*
 * Stand-in for the maker's lib.viewpager.banner.adapter.ViewHolder, which can't be had: holds one
 * banner page view; AbsBannerPageAdapter fills its @LibBannerInject fields from itemView.
 */
package lib.viewpager.banner.adapter;

import android.view.View;

public class ViewHolder {
    public final View itemView;

    public ViewHolder(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.itemView = itemView;
    }
}
