/*
 * Runs the app through one whole flow: it registers a new account, grants everything, signs in,
 * opens the promotion screen from the personal tab, opens its share dialog and picks the WeChat
 * option. It then checks through the API that the account's backpack holds exactly one item, named
 * 鲜花. The steps must run in this order, since each lookup needs the screen or dialog that the step
 * before it opened.
 */
package com.bratetix.iddzb.widget.dialog;

import android.view.View;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.personal.mine.MyTuiGuangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing: the promotion page's link shared to WeChat is counted (v2/share/success), which rewards a gift. */
@RunWith(RobolectricTestRunner.class)
public class ShareOptionDialogTest {

    @Test
    public void sharedPromotionLinkIsCounted() throws Exception {
        String mobile = Host.newMobile();
        // The nickname ends with the last five digits of System.nanoTime so that repeated runs get
        // different names; for example, 1234567890123 % 100000 gives 90123.
        Host.register(mobile, "123456", "分享" + System.nanoTime() % 100000);
        Host.grantAll();
        Host.signIn(mobile, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View personal = Host.personal(main);
        assertTrue(Host.until(() -> Host.find(personal, "我的推广") != null, 30000));
        Host.click(Host.find(personal, "我的推广"));
        MyTuiGuangActivity promotion = Host.next(main, MyTuiGuangActivity.class, 5000);
        // The share icon is clicked again on each check until the dialog shows, because a click
        // made before the screen is ready may open nothing.
        assertTrue(Host.until(() -> {
            promotion.findViewById(R.id.iv_share).performClick();
            return Host.dialog() instanceof ShareOptionDialog;
        }, 30000));
        Host.dialog().findViewById(R.id.wxLL).performClick();
        // The dialog must already be gone right after the WeChat choice; this check does not wait.
        assertFalse(Host.dialog() instanceof ShareOptionDialog);
        // The backpack is checked again within the 30000 limit until it holds exactly one entry,
        // and only then is that entry's item name read.
        assertTrue(Host.until(() -> Host.api(mobile, "123456", "v2/user/backpack/list").getAsJsonArray("data").size() == 1, 30000));
        assertEquals("鲜花", Host.api(mobile, "123456", "v2/user/backpack/list").getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("item").get("name").getAsString());
    }
}
