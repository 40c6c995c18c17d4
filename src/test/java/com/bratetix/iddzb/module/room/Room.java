package com.bratetix.iddzb.module.room;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.launcher.LauncherActivity;
import com.bratetix.iddzb.module.main.MainActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Test support for the room screens: the signed-in user's details, the API, and a second room client. */
final class Room {

    private Room() {
    }

    /** GET on the API (path with its query), as JSON. */
    static JSONObject get(String pathAndQuery) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder().url(HttpUrl.parse(NetConfig.HOST + pathAndQuery)).build())
                .execute().body().string();
        return new JSONObject(body);
    }

    /**
     * What the app loads before a room, through its own calls: the config and levels (the splash),
     * the signed-in user's details and the gift list (the main screen). Answers the user.
     */
    static UserInfo enter() {
        ReflectionHelpers.callInstanceMethod(Robolectric.buildActivity(LauncherActivity.class).get(), "queryLevelList");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        ReflectionHelpers.callInstanceMethod(main, "getUserInfo");
        ReflectionHelpers.callInstanceMethod(main, "getAllGiftList");
        if (!Host.until(() -> App.getApp().getLevel("1") != null && App.getApp().getGiftListFromPreference() != null
                && App.getApp().getUserInfo().getUserNumber() != null, 10000)) {
            throw new AssertionError("config, user or gifts not loaded");
        }
        return App.getApp().getUserInfo();
    }

    /** Logs a user in through the API without touching App; answers the login (token, user). */
    static JSONObject login(String mobile) throws Exception {
        JSONObject o = get("v2/users/login?username=" + mobile + "&password=123456");
        if (!"200".equals(o.optString("api_code"))) {
            throw new AssertionError(o.toString());
        }
        return o;
    }

    /** Every text the view and its children show, joined by newlines. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Clicks the shown item of the list that holds the text. */
    static void clickItem(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + texts(list));
    }

    /** Ends the anchor's show if one runs (a fresh show forgets who was muted or kicked). */
    static void endShow(String token) throws Exception {
        get("iumobile/apis/index.php?action=endshow&token=" + token);
    }

    /** The anchor's fresh show started through the API (startshow): answers showid, roomnumber, pwd. */
    static JSONObject startShow(JSONObject anchorLogin, String extra) throws Exception {
        endShow(anchorLogin.getString("token"));
        JSONObject o = get("iumobile/apis/index.php?action=startshow&token=" + anchorLogin.getString("token") + extra);
        if (!"200".equals(o.optString("api_code"))) {
            throw new AssertionError(o.toString());
        }
        return o;
    }

    /** A new user, signed up on first use through third-party sign-in (v2/users/oauth); answers the login. */
    static JSONObject fresh() throws Exception {
        String uid = "room" + System.nanoTime();
        JSONObject o = get("v2/users/oauth?type=4&external_uid=" + uid + "&external_name=" + uid.substring(8) + "&gender=1");
        if (!"200".equals(o.optString("api_code"))) {
            throw new AssertionError(o.toString());
        }
        return o;
    }

    /** How many of the item the user's bag holds (v2/user/backpack/list, the rooms' bag tab). */
    static int bagCount(String token, String itemId) throws Exception {
        JSONArray bag = get("v2/user/backpack/list?token=" + token).getJSONArray("data");
        for (int i = 0; i < bag.length(); i++) {
            if (itemId.equals(bag.getJSONObject(i).getJSONObject("item").getString("id"))) {
                return bag.getJSONObject(i).getInt("item_num");
            }
        }
        return 0;
    }

    /** Saves the user of a login answer in App, as LoginActivity does. */
    static void signIn(JSONObject login) throws Exception {
        UserInfo user = new UserInfo();
        user.setToken(login.getString("token"));
        user.setUserid(login.getJSONObject("user").getString("id"));
        App.getApp().setUserInfo(user);
    }

    /** A second room client (another user's app) speaking the action2 protocol; keeps what it receives. */
    static final class Client extends WebSocketClient {
        final List<JSONObject> got = new CopyOnWriteArrayList<>();

        Client() throws Exception {
            super(new URI(NetConfig.ROOM_SERVER), new Draft_17());
            if (!connectBlocking()) {
                throw new AssertionError("room server not reached at " + NetConfig.ROOM_SERVER);
            }
        }

        /** Joins the room as the user of the login answer. */
        Client into(String roomnumber, JSONObject login) throws Exception {
            JSONObject user = login.getJSONObject("user");
            return send(new JSONObject().put("action2", "into").put("roomnumber", roomnumber).put("token", login.getString("token"))
                    .put("userid", user.getString("id")).put("nickname", user.optString("nickname")).put("usernumber", roomnumber));
        }

        Client send(JSONObject o) {
            send(o.toString());
            return this;
        }

        /** The first message received of that action2 whose text holds `part`, or null. */
        JSONObject find(String action2, String part) {
            for (JSONObject o : got) {
                if (action2.equals(o.optString("action2")) && o.toString().contains(part)) {
                    return o;
                }
            }
            return null;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                got.add(new JSONObject(message));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
