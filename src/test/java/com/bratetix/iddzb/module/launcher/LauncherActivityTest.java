/*
 * Drives the launcher activity under Robolectric through its start-up against the server's
 * answers. The first test waits for the update dialog that belongs to this splash, checks that
 * config and level data reached the App singleton, closes the dialog and follows the welcome
 * screen on to pre-login. The second test clicks download and expects an install intent and a
 * non-empty file. Each wait goes through a Host helper with a limit in milliseconds, so a missing
 * answer fails the test instead of hanging it.
 */
package com.bratetix.iddzb.module.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.widget.dialog.UpDateTip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The start: splash with config, levels and update check, then welcome, then pre-login. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void splashLoadsConfigShowsUpdateTipThenReachesPreLogin() throws Exception {
        // Called before the activity is built, so the grant is in place when setup runs the
        // splash's lifecycle.
        Host.grantAll();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // the stand-in names version 1.3.0, newer than the app's 1.0 (an earlier test's late answer
        // may bring up another screen's tip: the splash's own is the one that counts)
        assertTrue(Host.until(() -> Host.dialog() instanceof UpDateTip
                && ((ContextWrapper) Host.dialog().getContext()).getBaseContext() == splash, 8000));
        // the config and levels arrive on their own answer
        assertTrue(Host.until(() -> "400-000-0000".equals(App.getApp().getConfigInfoFromPrefrence().getPHONE_NUMBER()), 8000));
        // Read only after the wait above has passed, so the level data from that answer is already
        // stored.
        assertNotNull(App.getApp().getLevel("1"));
        Dialog tip = Host.dialog();
        // Closing the tip lets the splash go on, and Host.next then waits up to 5000 ms for the
        // welcome activity that the splash starts.
        tip.findViewById(R.id.iv_close).performClick();
        WelcomActivity welcome = Host.next(splash, WelcomActivity.class, 5000);
        assertEquals(PreLoginActivity.class, Host.next(welcome, PreLoginActivity.class, 5000).getClass());
    }

    @Test
    public void updateNowSavesTheOfferedFileAndOpensTheInstaller() throws Exception {
        Host.grantAll();
        File apk = new File(DIR.TEMP_APK + "/1.3.0.apk");
        // The file is deleted first so that the length check at the end proves this run wrote it;
        // delete just returns false when there is no file.
        apk.delete();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(Host.until(() -> Host.dialog() instanceof UpDateTip
                && ((ContextWrapper) Host.dialog().getContext()).getBaseContext() == splash, 8000));
        // tv_download starts the download, and the install intent is awaited for up to 8000 ms
        // because it comes only once the file is saved.
        Host.dialog().findViewById(R.id.tv_download).performClick();
        Intent install = Host.nextIntent(splash, 8000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-zero length shows the file was written at the path named after the offered
        // version.
        assertTrue(apk.length() > 0);
    }
}
