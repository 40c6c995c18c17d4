package com.bratetix.iddzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.login.LoginResponse;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import okhttp3.HttpUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests and for StartApp: lets time pass on the main looper while the app's
 * network threads answer, follows the activities the app starts, and saves what a screen shows.
 * The backend stand-in (stubs/server) must be running at the address of netconfig.properties.
 */
public final class Host {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String REQUEST_PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private Host() {
    }

    /** Grants every permission the manifest asks for, as a user who allows each prompt. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(names);
    }

    /** Lets ms of time pass: the main looper's clock moves and the app's worker threads run. */
    public static void pass(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets time pass until the condition holds, at most timeoutMs; returns whether it holds. */
    public static boolean until(Callable<Boolean> condition, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 50) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            pass(50);
        }
        return false;
    }

    /**
     * The intent of the next activity that `from` starts, waiting at most timeoutMs, or null. A
     * permission request on the way is granted, as a user would.
     */
    public static Intent nextIntent(final Activity from, long timeoutMs) {
        final Intent[] next = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
                if (started != null && REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    String[] names = started.intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
                    shadowOf(from.getApplication()).grantPermissions(names);
                    Intent answer = new Intent().putExtra(REQUEST_PERMISSIONS_NAMES, names)
                            .putExtra(REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
                    ReflectionHelpers.callInstanceMethod(Activity.class, from, "dispatchActivityResult",
                            ClassParameter.from(String.class, "@android:requestPermissions:"),
                            ClassParameter.from(int.class, started.requestCode),
                            ClassParameter.from(int.class, Activity.RESULT_OK),
                            ClassParameter.from(Intent.class, answer),
                            ClassParameter.from(String.class, "permissions"));
                    return false;
                }
                next[0] = started == null ? null : started.intent;
                return next[0] != null;
            }
        }, timeoutMs);
        return next[0];
    }

    /** Creates, starts and resumes the activity of an intent the app started. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Follows the next activity that `from` starts and checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected, long timeoutMs) throws ClassNotFoundException {
        Intent intent = nextIntent(from, timeoutMs);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent.getComponent().getClassName());
        }
        return expected.cast(start(intent));
    }

    /** The dialog in front, if one shows. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Saves what the view shows as a PNG file. */
    public static void snap(View view, File file) throws Exception {
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** A mobile number no test has used before. */
    public static String newMobile() {
        return "17" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** The last SMS code the backend stand-in wrote for the number to stubs/server/target/data/sms.log, or null. */
    public static String smsCode(String mobile) throws Exception {
        File log = new File("stubs/server/target/data/sms.log");
        String code = null;
        if (log.exists()) {
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (line.contains(" SMS to " + mobile + " ")) {
                    code = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
        }
        return code;
    }

    /** Registers a new account through the API, as RegistActivity does, and stores it signed in as App does. */
    public static UserInfo signUp(String mobile, String password) throws Exception {
        api("v2/users/code?mobile=" + mobile + "&from=reg");
        JSONObject answer = api("v2/users/oauth?type=1&external_uid=" + mobile + "&external_name=" + mobile
                + "&password=" + URLEncoder.encode(password, "UTF-8") + "&token=" + smsCode(mobile));
        UserInfo user = new UserInfo();
        user.setToken(answer.getString("token"));
        user.setUserid(answer.getJSONObject("user").getString("id"));
        App.getApp().setUserInfo(user);
        return user;
    }

    /** A GET of the API (path and query after NetConfig.HOST); fails unless api_code is 200. */
    public static JSONObject api(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NetConfig.HOST + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            if (!"200".equals(answer.optString("api_code"))) {
                throw new AssertionError(pathAndQuery + ": " + answer);
            }
            return answer;
        } finally {
            c.disconnect();
        }
    }

    /** Registers the mobile number with the SMS code the backend stand-in writes to its sms.log; returns the new user. */
    public static LoginResponse.User register(String mobile, String password) throws Exception {
        api("v2/users/code?from=reg&mobile=" + mobile);
        return new Gson().fromJson(api("v2/users?mobile=" + mobile + "&password=" + password + "&code=" + smsCode(mobile)).toString(),
                LoginResponse.class).getUser();
    }

    /** Signs in through v2/users/login and keeps the user as LoginActivity does; returns the answer's user. */
    public static LoginResponse.User signIn(String mobile, String password) throws Exception {
        LoginResponse r = new Gson().fromJson(api("v2/users/login?username=" + mobile + "&password=" + password).toString(), LoginResponse.class);
        UserInfo u = new UserInfo();
        u.setToken(r.getToken());
        u.setUserid(r.getUser().getId());
        App.getApp().setUserInfo(u);
        return r.getUser();
    }

    /** The item view at position p of the list, scrolled to so that it is laid out, or null. */
    public static View item(RecyclerView list, int p) {
        list.scrollToPosition(p);
        pass(20);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(p);
        return h == null ? null : h.itemView;
    }

    /** The item view of the list whose view `id` shows `text`, or null. */
    public static View item(RecyclerView list, int id, String text) {
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            View v = item(list, p);
            View t = v == null ? null : v.findViewById(id);
            if (t instanceof TextView && text.contentEquals(((TextView) t).getText())) {
                return v;
            }
        }
        return null;
    }

    /** A real PNG of one colour (rgb) in the app's cache folder, as a picture a user picks. */
    public static File picture(String name, int rgb) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** Answers the next activity that `from` starts (a gallery pick) with the picture, as a user who picks it. */
    public static void pick(Activity from, File picture) {
        Intent pick = nextIntent(from, 5000);
        if (pick == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " asked for no picture");
        }
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
    }
}
