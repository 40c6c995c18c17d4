/*
 * Drives the found tab end to end for a newly signed-up account. It opens the publish screen from
 * the tab, adds a photo through the camera choice, and submits. It then checks that the reloaded
 * feed has the post on top with a cover, and that the post's page shows its text and one image.
 * The camera never runs: the test writes a JPEG into the file named by the capture intent and
 * returns RESULT_OK, so the app has to read that file itself.
 */
package com.bratetix.iddzb.module.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.module.found.dynamic.DynamicDetailActivity;
import com.bratetix.iddzb.module.found.dynamic.PublishActivity;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The found tab: posts feed, publishing a post with a picture, the post's page. */
@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

    @Test
    public void postPublishedWithAPhotoShowsInTheFeedAndOpensItsPage() throws Exception {
        Host.grantAll();
        // The number is "132" followed by the last eight digits of System.nanoTime, zero-padded,
        // so each run registers a new mobile; a remainder of 12345 gives 13200012345.
        Host.signUp(String.format("132%08d", System.nanoTime() % 100000000L), "123456");
        // The nanoTime suffix makes the text unique, so the feed search cannot match a post from
        // an earlier run.
        String text = "my day " + System.nanoTime();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.foundLL).performClick();
        // The fragment is created after the click, so the test waits for its view before it
        // reaches inside.
        assertTrue(Host.until(() -> tab(main) != null, 5000));
        tab(main).findViewById(R.id.iv_publish).performClick();
        PublishActivity publish = Host.next(main, PublishActivity.class, 5000);

        // the photo: the "+" cell, the camera, which writes its picture where the app asked
        ((EditText) publish.findViewById(R.id.et_text)).setText(text);
        RecyclerView photos = (RecyclerView) publish.findViewById(R.id.rv_photo);
        // Child 0 is where the photo list starts while no photo is chosen; the wait for two
        // children below shows the chosen photo was added next to it.
        photos.getChildAt(0).performClick();
        Host.dialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = Host.nextIntent(publish, 5000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A blank 64x48 JPEG is a real image file, which lets the upload go through as a picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // The result comes back with no data intent, so the screen has to go by the output URI it
        // put in the capture intent.
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(Host.until(() -> photos.getChildCount() == 2, 3000));
        publish.findViewById(R.id.tv_submit).performClick();
        // The screen finishing within 10 seconds is the only sign checked that the upload and the
        // post both went through.
        assertTrue(Host.until(publish::isFinishing, 10000));

        // the feed reloads with the post on top, with its picture
        View feed = tab(main).findViewById(R.id.rv_list);
        assertTrue(Host.until(() -> Host.find(feed, text) != null, 8000));
        // Child 0 is the top row, and the new post has to be there with its cover image visible.
        View row = ((ViewGroup) feed).getChildAt(0);
        assertTrue(Host.find(row, text) != null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_cover).getVisibility());
        row.performClick();
        DynamicDetailActivity detail = Host.next(main, DynamicDetailActivity.class, 5000);
        assertTrue(Host.until(() -> Host.find(detail.findViewById(R.id.tv_content), text) != null, 5000));
        // The one photo uploaded has to become exactly one child of imgLL on the detail page.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.imgLL)).getChildCount());
    }

    /**
     * Returns the found fragment's root view, or null while no FoundFragment is attached; the view
     * itself may still be null just after attaching.
     */
    private static View tab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FoundFragment) {
                return f.getView();
            }
        }
        return null;
    }
}
