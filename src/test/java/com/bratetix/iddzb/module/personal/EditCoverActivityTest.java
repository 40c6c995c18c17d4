/*
 * A new user goes from the personal tab to the profile editor and then to the cover editor. There
 * the user picks a generated solid blue picture from the gallery, crops it in ImageCropActivity,
 * and hands the crop's result back to the cover screen by hand. The test then waits for the upload
 * toast and for both screens to show the cover. Finally it decodes the served image and checks its
 * centre pixel.
 */
package com.bratetix.iddzb.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.widget.activity.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** The live cover: picked from the gallery, cropped, uploaded, then shown from the server. */
@RunWith(RobolectricTestRunner.class)
public class EditCoverActivityTest {

    /**
     * Native graphics mode gives bitmaps real pixel data, which the decode and getPixel at the end
     * need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCoverFromTheGalleryIsUploadedAndShown() throws Exception {
        Host.signUp(Host.newMobile(), "abc123");
        Host.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.personal(main).findViewById(R.id.iv_edit).performClick();
        EditInfoActivity edit = Host.next(main, EditInfoActivity.class, 5000);
        // A new user has no cover, so the editor's cover image starts invisible and the cover
        // screen shows its no-cover label.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.iv_cover).getVisibility());
        edit.findViewById(R.id.coverLL).performClick();
        EditCoverActivity cover = Host.next(edit, EditCoverActivity.class, 5000);
        assertEquals(View.VISIBLE, cover.findViewById(R.id.tv_nocover).getVisibility());

        cover.findViewById(R.id.tv_change).performClick();
        Host.dialog().findViewById(R.id.tv_dcim).performClick();
        // Host.pick answers the gallery request with a generated picture of the colour 0x0000FF,
        // which is pure blue.
        Host.pick(cover, Host.picture("blue", 0x0000FF));
        // The intent to the crop screen is captured so that the same intent can later be matched
        // with its result.
        Intent toCrop = Host.nextIntent(cover, 5000);
        ImageCropActivity crop = (ImageCropActivity) Host.start(toCrop);
        // Host.pass(500) gives the crop screen time to load the picture before it is confirmed.
        Host.pass(500);
        crop.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.until(crop::isFinishing, 8000));
        // The crop's result code and data are passed to the cover screen as the answer to toCrop,
        // because the crop activity was started separately.
        shadowOf(cover).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(Host.until(() -> "封面上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // the user is read again: the cover shows here and in the profile editor
        assertTrue(Host.until(() -> cover.findViewById(R.id.tv_nocover).getVisibility() == View.GONE, 8000));
        // The editor also shows the cover now, so it picked up the re-read user.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_cover).getVisibility());
        // The URL is built from the stored user's showcover value, so it points at what the server
        // now serves.
        InputStream in = new URL(NetConfig.getImageUrl(App.getApp().getUserInfo().getShowcover())).openStream();
        Bitmap picture = BitmapFactory.decodeStream(in);
        in.close();
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // Bounds are used instead of exact values, so the centre only has to stay close to pure
        // blue after any scaling or re-encoding.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16);
    }
}
