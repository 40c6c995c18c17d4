/*
 * Checks the publish screen's rules in the order it applies them. With no text it asks for text,
 * and with text but no photo it asks for a photo. With a photo file that is not an image, the
 * server's refusal is shown as a toast ending in "不是图片" and the screen stays open. The camera
 * result is made by writing bytes into the file that the capture intent's output URI names.
 */
package com.bratetix.iddzb.module.found.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Publishing: what the screen asks for before it sends, and the server's refusal shown. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @Test
    public void needsTextAndAPhotoAndShowsTheServersRefusal() throws Exception {
        Host.grantAll();
        Host.signUp(String.format("158%08d", System.nanoTime() % 100000000L), "123456");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        // Each submit is judged by the latest toast after a 200 ms pass, so the two messages are
        // told apart only by the step that raised them.
        publish.findViewById(R.id.tv_submit).performClick();
        Host.pass(200);
        assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_text)).setText("no photo");
        publish.findViewById(R.id.tv_submit).performClick();
        Host.pass(200);
        assertEquals("选择一张照片吧", ShadowToast.getTextOfLatestToast());

        // the camera comes back with a file that is no picture: the server refuses it, the screen stays
        ((RecyclerView) publish.findViewById(R.id.rv_photo)).getChildAt(0).performClick();
        Host.dialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = Host.nextIntent(publish, 5000);
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Plain text in the shot file gets past the screen's own check that a photo was chosen, so
        // any refusal after submit comes from the server.
        Files.write(shot.toPath(), "not a picture".getBytes());
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        publish.findViewById(R.id.tv_submit).performClick();
        // String.valueOf turns a missing toast text into "null", so the wait keeps polling instead
        // of failing before any toast appears.
        assertTrue(Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("不是图片"), 8000));
        assertFalse(publish.isFinishing());
    }
}
