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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.login.LoginResponse;
import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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

    /** The TextView under root (itself included) that shows exactly text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /** Signs the user in through v2/users/login and saves the user in App, as LoginActivity does. */
    public static void signIn(String mobile, String password) throws Exception {
        save(api("v2/users/login", "username", mobile, "password", password), mobile);
    }

    /**
     * Registers a new number with the SMS code the server logs (stubs/server/target/data/sms.log)
     * and saves the user in App, as signIn does.
     */
    public static void signUp(String mobile, String password) throws Exception {
        api("v2/users/code", "mobile", mobile, "from", "reg");
        String code = null;
        for (String line : Files.readAllLines(Paths.get("stubs/server/target/data/sms.log"))) {
            if (line.contains("SMS to " + mobile + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        save(api("v2/users", "mobile", mobile, "password", password, "code", code), mobile);
    }

    /** Publishes a post with text and one picture for the signed-in user through v2/post; its id. */
    public static String publish(String text) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", text)
                .addFormDataPart("img0", "a.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        Request request = new Request.Builder().url(NetConfig.HOST + "v2/post?token=" + App.getApp().getUserInfo().getToken()).post(body).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data").getString("id");
    }

    /** Another user's chat client (another phone): logged in to the chat server as the app's XmppService logs in. */
    public static XMPPTCPConnection chatClient(UserInfo user) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user.getUserid(), user.getToken()).setHost(NetConfig.CHAT_SERVER)
                .setServiceName(NetConfig.CHAT_SERVER).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        c.connect();
        c.login();
        return c;
    }

    private static LoginResponse api(String path, String... params) throws Exception {
        HttpUrl.Builder url = HttpUrl.parse(NetConfig.HOST + path).newBuilder();
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        String body = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute().body().string();
        return new Gson().fromJson(body, LoginResponse.class);
    }

    private static void save(LoginResponse login, String mobile) {
        if (!"200".equals(login.getApi_code())) {
            throw new AssertionError("sign-in of " + mobile + ": " + login.getApi_msg());
        }
        UserInfo user = new UserInfo();
        user.setToken(login.getToken());
        user.setUserid(login.getUser().getId());
        App.getApp().setUserInfo(user);
    }
}
