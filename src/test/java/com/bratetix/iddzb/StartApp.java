package com.bratetix.iddzb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bratetix.iddzb.module.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Not a test: the host's part of the README's start command. Runs the app from the manifest's
 * launcher activity, with App as the application, follows each activity it starts, prints each
 * screen (or dialog) that comes to the front and saves a PNG of it under target/screens/.
 * A dialog that waits for the user is closed by its close button, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        int n = 0;
        Activity current = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        n = show(dir, n, current.getClass().getSimpleName(), current.getWindow().getDecorView());
        Dialog shown = null;
        while (n < 20) {
            Intent next = Host.nextIntent(current, 8000);
            if (next != null) {
                current = Host.start(next);
                Host.pass(1500);
                n = show(dir, n, current.getClass().getSimpleName(), current.getWindow().getDecorView());
                continue;
            }
            Dialog dialog = Host.dialog();
            if (dialog == null || dialog == shown) {
                break;
            }
            shown = dialog;
            n = show(dir, n, dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            View close = dialog.findViewById(R.id.iv_close);
            if (close == null) {
                break;
            }
            close.performClick();
        }
        System.out.println("start: " + n + " screens, PNGs in " + dir.getAbsolutePath());
    }

    private static int show(File dir, int n, String name, View view) throws Exception {
        n++;
        File png = new File(dir, n + "-" + name + ".png");
        Host.snap(view, png);
        System.out.println("screen " + n + ": " + name + " -> " + png.getPath());
        return n;
    }
}
