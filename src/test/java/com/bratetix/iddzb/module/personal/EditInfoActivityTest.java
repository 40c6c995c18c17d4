/*
 * The first test walks the editor from the personal tab: it changes the nickname, gender, birthday
 * and city through their dialogs, and each change must show once the server has answered. The
 * second test picks a red picture as the avatar, crops it, hands the result back by hand, and
 * checks that the served avatar is square and red at its centre. The third test checks that a
 * 21-character nickname is refused with a toast and the old name stays.
 */
package com.bratetix.iddzb.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.widget.activity.ImageCropActivity;
import com.bratetix.iddzb.widget.dialog.CityChooseDialog;
import com.bratetix.iddzb.widget.dialog.DateDialog;
import com.bratetix.iddzb.widget.dialog.GenderChooseDialog;
import com.bratetix.iddzb.widget.dialog.SingleEditDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

/** The personal centre and profile editing. */
@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

    /**
     * Two overloads read the text of the TextView with that id, one from a view root and one from
     * an activity. The cast fails if the id names another kind of view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editNicknameGenderBirthdayAndCityFromThePersonalCentre() throws Exception {
        Host.signUp(Host.newMobile(), "abc123");
        Host.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View personal = Host.personal(main);
        // Host.pass(100) lets the personal tab settle before its edit button is clicked.
        Host.pass(100);
        personal.findViewById(R.id.iv_edit).performClick();
        EditInfoActivity edit = Host.next(main, EditInfoActivity.class, 5000);

        // The suffix makes the name differ between runs and keeps it far below the 20-character
        // limit.
        String nick = "新昵称" + (System.nanoTime() % 1000);
        edit.findViewById(R.id.nickLL).performClick();
        Dialog d = Host.dialog();
        assertTrue(d instanceof SingleEditDialog);
        ((EditText) d.findViewById(R.id.et_content)).setText(nick);
        d.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.until(() -> nick.equals(text(edit, R.id.tv_nick)), 8000));

        edit.findViewById(R.id.genderLL).performClick();
        assertTrue(Host.dialog() instanceof GenderChooseDialog);
        Host.dialog().findViewById(R.id.tv_girl).performClick();
        assertTrue(Host.until(() -> "女".equals(text(edit, R.id.tv_gender)), 8000));

        edit.findViewById(R.id.birthLL).performClick();
        d = Host.dialog();
        assertTrue(d instanceof DateDialog);
        // Choosing 1 January of the year thirty years ago means the birthday has already passed
        // this year. That gives an age of exactly 30 and the sign 摩羯座, which covers 1 January.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        ((DatePicker) d.findViewById(R.id.dp_date)).updateDate(year, 0, 1);
        d.findViewById(R.id.tv_confirm).performClick();
        // The wait's result is ignored. The following assertEquals reports the real text if the
        // wait times out.
        Host.until(() -> text(edit, R.id.tv_birth).equals("30岁 摩羯座"), 8000);
        assertEquals("30岁 摩羯座", text(edit, R.id.tv_birth));

        edit.findViewById(R.id.addressLL).performClick();
        Dialog city = Host.dialog();
        assertTrue(city instanceof CityChooseDialog);
        NumberPicker province = (NumberPicker) city.findViewById(R.id.np_province);
        NumberPicker cities = (NumberPicker) city.findViewById(R.id.np_city);
        // The province names load from elsewhere, so the wait checks that the first name is not
        // empty.
        assertTrue(Host.until(() -> province.getDisplayedValues()[0].length() > 0, 8000));
        // The expected address joins the selected province and city with a space, using whatever
        // the pickers show first.
        String place = province.getDisplayedValues()[province.getValue()] + " " + cities.getDisplayedValues()[cities.getValue()];
        city.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.until(() -> place.equals(text(edit, R.id.tv_address)), 8000));

        // back in the personal centre, the new name shows
        edit.finish();
        // After the editor finishes, the personal tab must show the new name as well.
        assertTrue(Host.until(() -> nick.equals(text(personal, R.id.tv_nick)), 8000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        Host.signUp(Host.newMobile(), "abc123");
        Host.grantAll();
        // 0xFF0000 is pure red, which the centre-pixel check below expects.
        File picture = Host.picture("red", 0xFF0000);

        // The editor is built directly, with no main screen behind it.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        edit.findViewById(R.id.avatarLL).performClick();
        Host.dialog().findViewById(R.id.tv_dcim).performClick();
        Host.pick(edit, picture);
        Intent toCrop = Host.nextIntent(edit, 5000);
        ImageCropActivity crop = (ImageCropActivity) Host.start(toCrop);
        Host.pass(500);
        crop.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.until(crop::isFinishing, 8000));
        // The crop's result is handed to the editor as the answer to toCrop, because the crop
        // activity was started separately.
        shadowOf(edit).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(Host.until(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // the profile is read again: the avatar time moves and the server serves the new picture
        assertTrue(Host.until(() -> App.getApp().getUserInfo().getUpdate_avatar_time() != null
                && !"0".equals(App.getApp().getUserInfo().getUpdate_avatar_time()), 8000));
        // The avatar URL is built from the re-read user, which now holds the new avatar time.
        InputStream in = new URL(NetConfig.getAvatar(App.getApp().getUserInfo())).openStream();
        Bitmap avatar = BitmapFactory.decodeStream(in);
        in.close();
        // The cropped avatar is expected to be square.
        assertEquals(avatar.getWidth(), avatar.getHeight());
        int pixel = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void aTooLongNicknameIsRefusedAndShown() throws Exception {
        Host.signUp(Host.newMobile(), "abc123");
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        // The shown nickname is kept so it can be compared once the change is refused.
        String before = text(edit, R.id.tv_nick);
        edit.findViewById(R.id.nickLL).performClick();
        Dialog d = Host.dialog();
        ((EditText) d.findViewById(R.id.et_content)).setText("一二三四五六七八九十一二三四五六七八九十一");
        // The typed name has 21 characters, one more than the allowed 20, so it should be refused.
        d.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.until(() -> "昵称为1到20个字".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The refused name must not replace the shown one.
        assertEquals(before, text(edit, R.id.tv_nick));
    }
}
