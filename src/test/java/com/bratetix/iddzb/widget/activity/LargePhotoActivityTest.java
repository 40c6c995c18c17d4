/*
 * Checks LargePhotoActivity opened in two ways. Opened from the promotion screen's QR code, it
 * must show the loaded picture and hide its progress bar. Opened with an intent carrying a list
 * and a position, it must leave out null entries and show the picture the position points to. The
 * second test builds that intent by hand with the list and position extras.
 */
package com.bratetix.iddzb.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.module.personal.mine.MyTuiGuangActivity;
import com.bratetix.iddzb.widget.fragment.LargePhotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

/** The large photo: one picture loaded from the server, and a list opened at a picture. */
@RunWith(RobolectricTestRunner.class)
public class LargePhotoActivityTest {

    @Test
    public void promotionQrCodeOpensLarge() throws Exception {
        String mobile = Host.newMobile();
        Host.register(mobile, "123456", "大图" + System.nanoTime() % 100000);
        Host.signIn(mobile, "123456");
        MyTuiGuangActivity promotion = Robolectric.buildActivity(MyTuiGuangActivity.class).setup().get();
        ImageView code = (ImageView) promotion.findViewById(R.id.iv_code);
        // The code picture must have loaded before the click, since the large view opens from it.
        assertTrue(Host.until(() -> code.getDrawable() != null, 30000));
        code.performClick();
        LargePhotoActivity large = Host.next(promotion, LargePhotoActivity.class, 5000);
        ImageView photo = (ImageView) large.findViewById(R.id.iv_photo);
        // The photo counts as loaded only when it is both visible and holding a drawable.
        assertTrue(Host.until(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null, 30000));
        // The progress indicator is gone once the picture shows.
        assertEquals(View.GONE, large.findViewById(R.id.cpb_progress).getVisibility());
    }

    @Test
    public void listOpensAtTheChosenPictureWithoutEmptyOnes() throws Exception {
        ArrayList<LargePhotoFragment.Imag> list = new ArrayList<>();
        // The null in the middle is an empty entry that the activity must leave out.
        for (String path : new String[]{"uploads/banner/1.png", null, "uploads/tag/2.png"}) {
            LargePhotoFragment.Imag imag = null;
            if (path != null) {
                imag = new LargePhotoFragment.Imag();
                imag.setLarge(path);
            }
            list.add(imag);
        }
        // Position 1 points at the null in the original list; once it is dropped, the test expects
        // the picture that followed it, the second of the two left.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LargePhotoActivity.class)
                .putExtra("list", list).putExtra("position", 1);
        // The list and position extras must be in the intent before the activity is built, so they
        // can be read during setup.
        LargePhotoActivity large = Robolectric.buildActivity(LargePhotoActivity.class, intent).setup().get();
        ConvenientBanner pager = (ConvenientBanner) large.findViewById(R.id.cb_photo);
        // two dots, and the second picture (the third, past the empty one) in front
        assertEquals(2, ((ViewGroup) pager.getChildAt(1)).getChildCount());
        // The current item is reduced modulo 2, the number of pictures left, and 1 means the
        // second of them.
        assertEquals(1, pager.getViewPager().getCurrentItem() % 2);
    }
}
