/*
 * Follows a video post from recording to the feed. The launcher first stores the server's config,
 * then a new user opens the video recorder from the main screen's plus dialog and starts
 * recording. The test writes a small file with an MP4 header into the temp directory and stops
 * recording. The publish screen uploads the clip with its text, and the found feed has to show the
 * post with its video marker on top and a detail page whose video area is visible.
 */
package com.bratetix.iddzb.module.found.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.module.found.FoundFragment;
import com.bratetix.iddzb.module.launcher.LauncherActivity;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A video post: recorded from the "+" button, uploaded, then in the feed with its video. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoActivityTest {

    @Test
    public void recordedVideoIsUploadedAndShowsInTheFeedAsAVideoPost() throws Exception {
        Host.grantAll();
        // the splash keeps the server's config: uploads go to its upload address
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The rest of the test runs only once the launcher has saved config whose upload file type
        // is "api", within 8000 ms.
        assertTrue(Host.until(() -> "api".equals(App.getApp().getConfigInfoFromPrefrence().getUpload_file_type()), 8000));
        Host.signUp(String.format("130%08d", System.nanoTime() % 100000000L), "123456");
        String text = "my clip " + System.nanoTime();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_plus).performClick();
        Host.dialog().findViewById(R.id.videoLL).performClick();
        VideoRecordActivity record = Host.next(main, VideoRecordActivity.class, 5000);

        record.findViewById(R.id.iv_start).performClick();
        // the camera's part: the streamer stand-in opens the file, the device fills it
        File clip = new File(DIR.TEMP).listFiles((dir, name) -> name.endsWith(".mp4"))[0];
        // ISO-8859-1 maps each char to a single byte, so the header bytes, including the zeros,
        // are written exactly as the literal gives them.
        Files.write(clip.toPath(), "\0\0\0\u0018ftypmp42 recorded frames".getBytes(StandardCharsets.ISO_8859_1));
        record.findViewById(R.id.stopRL).performClick();
        // Stopping the recorder has to lead on to the publish screen.
        PublishVideoActivity publish = Host.next(record, PublishVideoActivity.class, 5000);
        ((EditText) publish.findViewById(R.id.et_text)).setText(text);
        publish.findViewById(R.id.tv_submit).performClick();
        assertTrue(Host.until(publish::isFinishing, 10000));

        main.findViewById(R.id.foundLL).performClick();
        assertTrue(Host.until(() -> feed(main) != null && Host.find(feed(main), text) != null, 8000));
        // The new post has to be the feed's top row, and its tv_video view is what marks it as a
        // video.
        View row = ((ViewGroup) feed(main)).getChildAt(0);
        assertTrue(Host.find(row, text) != null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_video).getVisibility());
        row.performClick();
        DynamicDetailActivity detail = Host.next(main, DynamicDetailActivity.class, 5000);
        assertTrue(Host.until(() -> detail.findViewById(R.id.videoRL).getVisibility() == View.VISIBLE, 5000));
    }

    /**
     * Returns the found fragment's list, or null while no FoundFragment has a view.
     */
    private static View feed(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FoundFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rv_list);
            }
        }
        return null;
    }
}
