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
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.personal.Personal2Fragment;
import com.bratetix.iddzb.pojo.login.LoginResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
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

    /**
     * A new default EventBus: activities of earlier tests stay alive in the same sandbox and would
     * still answer the events this test's screens post.
     */
    public static void freshEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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
                    answerPermissions(from, started, true);
                    return false;
                }
                next[0] = started == null ? null : started.intent;
                return next[0] != null;
            }
        }, timeoutMs);
        return next[0];
    }

    /** Answers the permission request that `from` made, as a user who refuses every prompt. */
    public static void deny(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started == null || !REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            throw new AssertionError("no permission request");
        }
        answerPermissions(from, started, false);
    }

    private static void answerPermissions(Activity from, ShadowActivity.IntentForResult started, boolean allow) {
        String[] names = started.intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(from.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra(REQUEST_PERMISSIONS_NAMES, names).putExtra(REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, from, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, started.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "permissions"));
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

    /**
     * Taps MainActivity's personal tab, as a user does, and returns that tab's view once it shows the
     * user's number (other tabs hold views with the same ids, such as a live room's tv_nick).
     */
    public static View personal(final FragmentActivity main) {
        main.findViewById(R.id.personalLL).performClick();
        final View[] tab = new View[1];
        until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof Personal2Fragment && f.getView() != null) {
                    tab[0] = f.getView();
                }
            }
            return tab[0] != null && ((TextView) tab[0].findViewById(R.id.tv_number)).length() > 0;
        }, 8000);
        return tab[0];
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

    /** The URLs that the app's HttpUtils asks for from now on, as they go out. */
    public static List<String> urls() {
        List<String> urls = new CopyOnWriteArrayList<>();
        HttpUtils http = HttpUtils.getInstance();
        http.init(RuntimeEnvironment.getApplication());
        OkHttpClient client = ReflectionHelpers.getField(http, "mClient");
        ReflectionHelpers.setField(http, "mClient", client.newBuilder().addInterceptor(chain -> {
            urls.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        return urls;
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

    /** The item view of the list whose view `id` shows `text` (laid out with a width), or null. */
    public static View item(RecyclerView list, int id, String text) {
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            View v = item(list, p);
            View t = v == null ? null : v.findViewById(id);
            if (t instanceof TextView && t.getWidth() > 0 && text.contentEquals(((TextView) t).getText())) {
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

    /** Hands the result that the finished child set to the parent that started it, as the system does. */
    public static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static LoginResponse login(String mobile, String password) throws Exception {
        LoginResponse login = new Gson().fromJson(get("v2/users/login?username=" + mobile + "&password=" + password), LoginResponse.class);
        if (!"200".equals(login.getApi_code())) {
            throw new AssertionError("login of " + mobile + ": " + login.getApi_msg());
        }
        return login;
    }

    /** Registers a new user through the API with the SMS code the stand-in logs in stubs/server/target/data/sms.log; the user's id. */
    public static String register(String mobile, String password, String nickname) throws Exception {
        get("v2/users/code?from=reg&mobile=" + mobile);
        String code = smsCode(mobile);
        JsonObject answer = new Gson().fromJson(get("v2/users?mobile=" + mobile + "&password=" + password + "&code=" + code
                + "&nickname=" + nickname), JsonObject.class);
        if (!"200".equals(answer.get("api_code").getAsString())) {
            throw new AssertionError("registration of " + mobile + ": " + answer);
        }
        return answer.getAsJsonObject("user").get("id").getAsString();
    }

    /** Calls the API as the user (a fresh login), outside the app: path and query after HOST; the answer. */
    public static JsonObject api(String mobile, String password, String path) throws Exception {
        String token = login(mobile, password).getToken();
        return new Gson().fromJson(get(path + (path.contains("?") ? "&" : "?") + "token=" + token), JsonObject.class);
    }

    /** Sends count of a gift to the anchor of the room as the user, through the room server, outside the app; the answer's action. */
    public static String gift(String mobile, String password, String roomnumber, String giftId, int count) throws Exception {
        final BlockingQueue<JsonObject> answers = new LinkedBlockingQueue<>();
        WebSocketClient ws = new WebSocketClient(new URI(NetConfig.ROOM_SERVER), new Draft_17()) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                answers.add(new Gson().fromJson(message, JsonObject.class));
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        ws.connectBlocking();
        JsonObject into = new JsonObject();
        into.addProperty("action2", "into");
        into.addProperty("roomnumber", roomnumber);
        into.addProperty("token", login(mobile, password).getToken());
        ws.send(into.toString());
        JsonObject gift = new JsonObject();
        gift.addProperty("action2", "sendGift");
        gift.addProperty("giftid", giftId);
        gift.addProperty("giftnum", String.valueOf(count));
        ws.send(gift.toString());
        try {
            for (JsonObject a = answers.poll(10, TimeUnit.SECONDS); a != null; a = answers.poll(10, TimeUnit.SECONDS)) {
                String action = a.get("action2").getAsString();
                if (action.startsWith("sendGift")) {
                    return action;
                }
            }
            return null;
        } finally {
            ws.close();
        }
    }

    private static String get(String path) throws Exception {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(NetConfig.HOST + path).build()).execute();
        return response.body().string();
    }

    /** Whether a shown TextView under root (a list row too) holds the text, with a width once laid out. */
    public static boolean shows(View root, String text) {
        return look(root, text, false) != null;
    }

    /** The shown TextView under root whose text is exactly text, or null. */
    public static TextView find(View root, String text) {
        return look(root, text, true);
    }

    private static TextView look(View root, String text, boolean whole) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            // a text that a layout pass squeezed to no width does not show either
            boolean wide = root.getWidth() > 0 || !root.isLaidOut();
            return (whole ? t.equals(text) : t.contains(text)) && wide ? (TextView) root : null;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = look(((ViewGroup) root).getChildAt(i), text, whole);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view, as a finger does: the first of it and its parents that listens to clicks takes it. */
    public static void click(View view) {
        View v = view;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Drags a finger down over the view by dy px and lets go (pull to refresh). */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10 + dy, 0));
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
}
