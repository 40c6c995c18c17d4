/*
 * Connects a live-room screen to a chat server and translates traffic in both directions. One of
 * two transports is opened: the four-argument connectToService starts an UltraNetConnection on a
 * background thread, while the five-argument one opens a WebSocket that sends an "into" join
 * message when it opens and, for each incoming JSON message, dispatches on its action2 field to
 * the public handler methods. Those handlers split ",|"-delimited payloads into entity objects and
 * pass them to empty protected hooks that subclasses override. The protected send methods write to
 * whichever transport exists, with escape and decode carrying listed code points as <{uHEX}>
 * tokens. setRoomAddress must be called before connecting, and disconnectFromService, also run
 * from onDestroy, sets isManualClose so the close it causes is not reported through
 * onRoomConnectClosed.
 */
package com.bratetix.live;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.Ultranet.UltraNetConnection;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.CostumFlyMsgExtra;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.GameWinInfo;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PrivateMsg;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.ShangMaiInfo;
import com.bratetix.live.entity.UAAInfo;
import com.bratetix.live.entity.WanApplyInfo;
import com.bratetix.live.entity.WanRefuseInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.smaxe.uv.client.INetConnection;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.util.DateUtil;
import lib.util.StringUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConnectActivity extends BaseActivity {
    private static final String TAG = "BaseConnectActivity";
    /**
     * UltraNet transport, created only by the four-argument connectToService. While it is
     * non-null, every sender calls it and isConnectedToRoom reports its state, even if a WebSocket
     * also exists.
     */
    private UltraNetConnection mUltraNetConnection;
    /**
     * WebSocket transport, created only by the five-argument connectToService. Senders write to it
     * only while isOpen() is true. If both transports exist, a sender's request goes out on both.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Address shared by both transports: the UltraNet thread passes it to connect(), and the
     * WebSocket overload parses it as a URI. It is set only through setRoomAddress.
     */
    private String mRoomAddress;
    /**
     * The room number and the four user fields below are stored by the five-argument
     * connectToService so that onOpen, which runs later, can build the join message from them.
     */
    private String mRoomNumber;
    private String mNick;
    private String mToken;
    private String mUserNumber;
    private String mUserId;

    //userinfomodify
    private static final String HBQ = "HBQ";
    /**
     * These constants, together with HBQ, are the cmd values matched by userInfoUpdate's switch.
     * VIDEO_STOP and VIDEO_START are also the action strings sent by pausePlay and restartPlay, so
     * the same literal is used in both directions.
     */
    private static final String HBF = "HBF";
    private static final String UAA = "UAA";
    private static final String VIDEO_STOP = "video_stop";
    private static final String VIDEO_START = "video_start";
    private static final String lianmai_message = "lianmai_message";
    private static final String lianmai_success = "lianmai_success";
    private static final String lianmai_user = "lianmai_user";
    /**
     * Marker stored as toyue by sendGiftResult and announce when the payload ends before the field
     * that holds it, so hooks can tell a missing value from a real one. It is public so subclasses
     * can compare against it.
     */
    public final static String EXCEPTION = "exception";//余额异常时使用
    /**
     * 设置，或取消房管
     */
    private static final String setadmindel = "setadmindel";
    private static final String setadminadd = "setadminadd";

    //getgift
    private static final String SGG = "SGG";
    /**
     * Together with SGG, these are prefixes tested by sendGiftResult with indexOf(...) == 0. The
     * tests run in the order SGG, SFM, END, SYS, and only the first match is handled.
     */
    private static final String SYS = "SYS";
    private static final String END = "END";
    private static final String SFM = "SFM";

    //getimsg
    private static final String SAN = "SAN";

    //kickbackResult
    private static final String SKK = "SKK";

    //私聊,公聊

    private static final String UPU = "UPU";

    /**
     * Raised by disconnectFromService and cleared just before each WebSocket connect. It is read
     * inside the WebSocket's onOpen and onClose callbacks, which can run on a different thread
     * from the one that sets it; volatile makes the write visible there.
     */
    private volatile boolean isManualClose = false;

    /*
    检测Unicode字符
     */
    private boolean isEmojiCharacter(int codePoint) {
        // True for the listed ranges. Every value of 0x10000 or more counts, and so does the
        // surrogate block 0xD800–0xDFFF, so an unpaired surrogate that codePointAt returns on its
        // own is escaped as well. escape is the only caller.
        return (codePoint >= 0x2600 && codePoint <= 0x27BF)//各种符号
                || (codePoint == 0x303D) || (codePoint == 0x2049)
                || (codePoint == 0x203C)
                || (codePoint >= 0x2000 && codePoint <= 0x200F)// 多种空格
                || (codePoint >= 0x2028 && codePoint <= 0x202F)// 文本方向
                || (codePoint == 0x205F)
                || (codePoint >= 0x2065 && codePoint <= 0x206F)
                || (codePoint >= 0x2100 && codePoint <= 0x214F)// 字母类
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)// 技术符号
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0x2900 && codePoint <= 0x297F)// 追加箭头
                || (codePoint >= 0x3200 && codePoint <= 0x32FF)// 括起来的 CJK 字母和月份
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)// SUR
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF)// PUA
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || (codePoint >= 0x10000);
    }

    /**
     * Replaces every code point that isEmojiCharacter accepts with the token "<{u" + lowercase hex
     * + "}>" and copies all other code points unchanged. null returns null. The four-argument
     * senders apply it only on the UltraNet path, and decode reverses it.
     */
    public String escape(String src) {
        if (src == null) {
            return null;
        }
        // The loop counts code points, not chars, so a surrogate pair is handled as one unit.
        // offsetByCodePoints converts the code-point index i into the char index that codePointAt
        // needs.
        int codeLen = src.codePointCount(0, src.length());
        StringBuilder sb = new StringBuilder(src.length());
        for (int i = 0; i < codeLen; i++) {
            int index = src.offsetByCodePoints(0, i);
            int codepoint = src.codePointAt(index);
            if (isEmojiCharacter(codepoint)) {
                // Example: U+2605 falls in 0x2600–0x27BF, and toHexString gives "2605", so the
                // output is "<{u2605}>". The hex is lowercase and not zero-padded, and decode
                // accepts it in that form.
                String hash = Integer.toHexString(codepoint);
                sb.append("<{u").append(hash).append("}>");
            } else {
                // Only code points below 0x10000 reach this branch, because every larger value is
                // escaped above, so the char cast keeps the value intact.
                sb.append((char) codepoint);
            }
        }
        return sb.toString();
    }

    /**
     * Returns capture group 1 of each match, in order and including duplicates. regx must contain
     * at least one group, or group(1) throws IndexOutOfBoundsException. string must not be null.
     */
    public List<String> matchString(String string, String regx) {
        List<String> ls = new ArrayList<>();
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            ls.add(matcher.group(1));
        }
        return ls;
    }

    /**
     * Turns each "<{uHEX}>" token back into its character. A token whose hex does not parse, or
     * does not give a valid code point, is left in the text as written. Unlike escape, a null src
     * is not handled.
     */
    public String decode(String src) {
        // The lazy .+? stops at the first "}>", so adjacent tokens such as "<{u2605}><{u2606}>"
        // come back as two separate matches instead of one long one.
        List<String> array = matchString(src, "\\<\\{u(.+?)\\}\\>");

        for (String str : array) {
            String findStr = "<{u" + str + "}>";
            int codePoint;
            try {
                // A non-hex body, or one too large for int, throws NumberFormatException. The
                // token is then skipped and stays as literal text.
                codePoint = Integer.parseInt(new String(str), 16);
            } catch (NumberFormatException e) {
                continue;
            }
            // Values above 0x10FFFF or below zero would make Character.toChars throw, so they are
            // skipped here.
            if (!Character.isValidCodePoint(codePoint)) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(Character.toChars(codePoint));
            String replaceStr = sb.toString();
            // replace substitutes every occurrence of this token at once. If the same token
            // appears again later in the list, that later pass finds nothing left to replace.
            src = src.replace(findStr, replaceStr);
        }

        return src;
    }

    /**
     * Must be called before either connectToService overload, because both read mRoomAddress.
     */
    public void setRoomAddress(String address) {
        this.mRoomAddress = address;
    }

    /**
     * Starts the UltraNet transport. The listener only logs. Connecting happens on a new thread,
     * so this method returns before the connection is made, and the credentials are passed
     * straight to connect() rather than stored.
     */
    public void connectToService(String nick, String token, String usernumber, String userid) {
        mUltraNetConnection = new UltraNetConnection();
        // None of these callbacks reconnects or notifies a subclass hook. Network status and
        // errors reach the log only.
        mUltraNetConnection.addEventListener(new INetConnection.ListenerAdapter() {
            @Override
            public void onNetStatus(INetConnection iNetConnection, Map<String, Object> map) {
                super.onNetStatus(iNetConnection, map);
                Log.d(TAG, "onNetStatus->" + StringUtil.map2Json(map));
            }

            @Override
            public void onAsyncError(INetConnection iNetConnection, String s, Exception e) {
                super.onAsyncError(iNetConnection, s, e);
                Log.d(TAG, "onAsyncError");
            }

            @Override
            public void onIOError(INetConnection iNetConnection, String s) {
                super.onIOError(iNetConnection, s);
                Log.d(TAG, "onIOError");
            }

            @Override
            public void onSecurityError(INetConnection iNetConnection, String s) {
                super.onSecurityError(iNetConnection, s);
                Log.d(TAG, "onSecurityError");
            }
        });
        // The blocking client/connect sequence runs off the calling thread. mRoomAddress is read
        // when the thread runs, not when this method is called.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Registers this activity with the connection before connect(), so that
                // registration is in place by the time the connection starts.
                mUltraNetConnection.client(BaseConnectActivity.this);
                mUltraNetConnection.connect(mRoomAddress, nick, token, usernumber, userid);
            }
        }).start();
    }

    /**
     * Starts the WebSocket transport. Credentials go into fields for onOpen to use. A new client
     * replaces any earlier one in mWebSocketClient without closing it.
     */
    public void connectToService(String roomnumber, final String nick, final String token, final String usernumber, final String userid) {
        this.mRoomNumber = roomnumber;
        this.mNick = nick;
        this.mToken = token;
        this.mUserNumber = usernumber;
        this.mUserId = userid;
        try {
            Log.d(TAG, mRoomAddress);
            // If the address is not a valid URI, the URISyntaxException is logged, no client is
            // created, and mWebSocketClient keeps whatever value it had before.
            URI uri = new URI(mRoomAddress);
            // Draft_17 selects the RFC 6455 handshake in the Java-WebSocket library.
            mWebSocketClient = new WebSocketClient(uri, new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.d(TAG, "onOpen");
                    // If disconnectFromService ran while the handshake was still in progress, the
                    // socket is closed as soon as it opens, and no join message is sent.
                    if (isManualClose) {
                        close();
                        return;
                    }
                    // Join message sent as the first frame after the socket opens. botinfo and
                    // chatuserinfo are always sent as empty strings.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action2", "into");
                        jsonObject.put("roomnumber", mRoomNumber);
                        jsonObject.put("nickname", mNick);
                        jsonObject.put("token", mToken);
                        jsonObject.put("usernumber", mUserNumber);
                        jsonObject.put("userid", mUserId);
                        jsonObject.put("botinfo", "");
                        jsonObject.put("chatuserinfo", "");
                        mWebSocketClient.send(jsonObject.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString(), e);
                    }

                }

                @Override
                public void onMessage(String message) {
                    Log.d(TAG, "onMessage--->" + message);

                    // The same raw message is first mapped onto CostumFlyMsgExtra with Gson. Any
                    // failure is ignored and leaves extra null, so the handlers that receive it
                    // must accept null.
                    CostumFlyMsgExtra extra = null;
                    //发送飘飘飞屏时：受其影响需要扩展用
                    try {
                        Gson gson = new Gson();
                        extra = gson.fromJson(message, CostumFlyMsgExtra.class);
                    } catch (Exception e) {

                    }

                    try {
                        // If the text is not a JSON object, a JSONException is logged and nothing
                        // is dispatched. The Gson step above has already run by then.
                        JSONObject jsonObject = new JSONObject(message);
                        if (extra != null) {
                            // These four keys are copied by hand into extra with optString, so a
                            // missing key becomes an empty string.
                            extra.setNl(jsonObject.optString("9l"));
                            extra.setNt(jsonObject.optString("9t"));
                            extra.setNb(jsonObject.optString("9b"));
                            extra.setNr(jsonObject.optString("9r"));
                        }
                        // optString returns "" for a missing key, so a message without action2, or
                        // with an unknown action2, matches no branch and is dropped.
                        String action2 = jsonObject.optString("action2");
                        if ("infoAlert".equals(action2)) {
                            infoAlert(jsonObject.optString("msg"));
                        } else if ("userInfoUpdate".equals(action2)) {
                            // userInfoUpdate and alluserInfoUpdate reach the same handler, but
                            // they read the payload from different keys, "data" and "msg".
                            userInfoUpdate(jsonObject.optString("action"), jsonObject.optString("data"), extra);
                        } else if ("alluserInfoUpdate".equals(action2)) {
                            userInfoUpdate(jsonObject.optString("action"), jsonObject.optString("msg"), extra);
                        } else if ("sendGiftResult".equals(action2)) {
                            String img = jsonObject.optString("uimg");
                            String imgh = jsonObject.optString("uimgh");
                            String attach = jsonObject.optString("attach");
                            sendGiftResult(jsonObject.optString("r"), img, imgh, attach, extra);
                        } else if ("welcome".equals(action2)) {
                            String img = jsonObject.optString("uimg");
                            String imgh = jsonObject.optString("uimgh");
                            welcome(jsonObject.optString("nickname"), jsonObject.optString("data"), jsonObject.optString("totalpeople"), img, imgh);
                        } else if ("sendGiftFail".equals(action2)) {
                            sendGiftFail(jsonObject.optString("msg"));
                        } else if ("kickOut".equals(action2)) {
                            kickOut();
                        } else if ("getPrivateMessage".equals(action2)) {
                            getPrivateMessage(jsonObject.optString("chatuserinfo"), jsonObject.optString("msg"), jsonObject.optString("font"));
                        } else if ("sendKickbackFail".equals(action2)) {
                            sendKickbackFail(jsonObject.optString("r"));
                        } else if ("blockIP".equals(action2)) {
                            blockIP();
                        } else if ("switchChat".equals(action2)) {
                            switchChat();
                        } else if ("bye".equals(action2)) {
                            // The server's totalpeople value becomes the online count passed to
                            // onViewerCountChanged.
                            bye(jsonObject.optString("userid"), jsonObject.optString("usernumber"), jsonObject.optString("totalpeople"));
                        } else if ("someoneSitdown".equals(action2)) {
                            // nothing to do
                        } else if ("getMessage".equals(action2)) {

                            String img = jsonObject.optString("uimg");
                            String imgh = jsonObject.optString("uimgh");
                            getMessage(jsonObject.optString("chatuserinfo"), jsonObject.optString("to"), jsonObject.optString("msg"), jsonObject.optString("font"), img, imgh);
                        } else if ("kickbackResult".equals(action2)) {

                            String img = jsonObject.optString("uimg");
                            String imgh = jsonObject.optString("uimgh");
                            kickbackResult(jsonObject.optString("r"), img, imgh);
                        } else if ("giftAnnounce".equals(action2)) {
                            giftAnnounce(jsonObject.optString("msg"));
                        } else if ("announce".equals(action2)) {
                            announce(jsonObject.optString("msg"), extra);

                        } else if ("ping".equals(action2)) {
                            // A server "ping" is answered at once with a "ping" frame. The only
                            // heartbeat is this reply, made while the socket is open.
                            pingReturn();
                        } else if ("wan_toshow".equals(action2)) {
                            getWanApply(jsonObject.optString("id"), jsonObject.optString("title"), jsonObject.optString("introduce"), jsonObject.optString("money"), jsonObject.optString("nickname"), jsonObject.optString("userid"), jsonObject.optString("avatar"));
                        } else if ("wan_jujue".equals(action2)) {
                            getWanRefuse(jsonObject.optString("msg"), jsonObject.optString("title"), jsonObject.optString("money"));
                        } else if ("gamewintip".equals(action2)) {
                            // Game win notices are turned into an entity right here, without a
                            // separate handler method, and passed to the onGameWin hook.
                            GameWinInfo info = new GameWinInfo();
                            info.setGiftid(jsonObject.optString("id"));
                            info.setGiftimg(jsonObject.optString("img"));
                            info.setGiftprice(jsonObject.optString("price"));
                            onGameWin(info);
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, e.toString(), e);
                    }

                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // A close that follows disconnectFromService is not reported. Any other close,
                    // whether from the server or the network, calls onRoomConnectClosed once.
                    Log.d(TAG, "onClose--->" + reason + "|" + reason);
                    if (!isManualClose) {
                        onRoomConnectClosed();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.d(TAG, "onError");
                }
            };
            // Cleared before connect() so that a disconnect from an earlier session does not make
            // onOpen close this new socket.
            isManualClose = false;
            mWebSocketClient.connect();
        } catch (URISyntaxException e) {
            Log.e(TAG, e.toString(), e);
        }

    }

    /**
     * Hook for gamewintip messages. It is empty here, and subclasses override it to react.
     */
    protected void onGameWin(GameWinInfo info) {

    }

    /**
     * Copies the wan_toshow fields into a WanApplyInfo and hands it to onGetWanApply. The fields
     * are passed through unchecked, so missing ones arrive as empty strings.
     */
    private void getWanApply(String id, String title, String intr, String money, String nick, String userid, String avatar) {
        WanApplyInfo info = new WanApplyInfo();
        info.setId(id);
        info.setTitle(title);
        info.setIntroduce(intr);
        info.setMoney(money);
        info.setNickname(nick);
        info.setUserid(userid);
        info.setAvatar(avatar);

        onGetWanApply(info);
    }

    /**
     * Same pattern for wan_jujue: the three fields go into a WanRefuseInfo for onGetWanRefuse.
     */
    private void getWanRefuse(String msg, String title, String money) {
        WanRefuseInfo info = new WanRefuseInfo();
        info.setMsg(msg);
        info.setTitle(title);
        info.setMoney(money);
        onGetWanRefuse(info);
    }

    /**
     * Called from onClose only when the close was not requested through disconnectFromService.
     */
    protected void onRoomConnectClosed() {

    }

    public void disconnectFromService() {
        // The flag is set before anything is closed, so the onClose that follows sees it and stays
        // silent. It also covers a handshake that completes afterwards.
        isManualClose = true;
        if (mUltraNetConnection != null) {
            try {
                // Exceptions from close are logged and swallowed, so a failure on the UltraNet
                // side does not stop the WebSocket from being closed.
                mUltraNetConnection.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        // The WebSocket is closed whether open or still connecting. Neither field is cleared, so
        // isConnectedToRoom keeps answering from these objects after a disconnect.
        if (mWebSocketClient != null) {
            try {
                mWebSocketClient.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The connections are shut before the base class finishes destruction, so no further hooks
        // should arrive for this activity from these transports.
        disconnectFromService();
        super.onDestroy();
    }

    /**
     * The UltraNet state wins whenever that field is set; the WebSocket is consulted only when no
     * UltraNet connection was ever created. With neither, the answer is false.
     */
    protected boolean isConnectedToRoom() {
        if (mUltraNetConnection != null) {
            return mUltraNetConnection.connected();
        }
        if (mWebSocketClient != null) {
            return mWebSocketClient.isOpen();
        }
        return false;
    }

    /*
    收到一个新观众
     */
    public void welcome(String name, String result, String online, String img, String imgh) {
        Log.d(TAG, "welcome:5-->name-->" + name);
        Log.d(TAG, "welcome:5-->result-->" + result);
        Log.d(TAG, "welcome:5-->online-->" + online);
        Log.d(TAG, "welcome:5-->img-->" + img);
        Log.d(TAG, "welcome:5-->imgh-->" + imgh);
        // Parses the welcome JSON in result into a WelcomInfo and adds the images. Any exception,
        // including one from a null parse result, is logged and skips onSomeOneConnected, but the
        // viewer count below is still updated.
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WelcomInfo>() {
            }.getType();
            WelcomInfo info = gson.fromJson(result, type);
            info.setImg(img);
            info.setImgh(imgh);
            onSomeOneConnected(info);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        // The count is forwarded only when present, so callers that pass null, such as the three-
        // and two-argument overloads, leave the viewer count unchanged.
        if (!TextUtils.isEmpty(online)) {
            onViewerCountChanged(online);
        }
    }

    public void welcome(String name, String result, String online) {
        Log.d(TAG, "welcome:3-->name-->" + name);
        Log.d(TAG, "welcome:3-->result-->" + result);
        Log.d(TAG, "welcome:3-->online-->" + online);
        // Chains to the five-argument form with no avatar images.
        welcome(name, result, online, null, null);
    }

    /*
    旧接口，需要替换
     */
    @Deprecated
    public void welcome(String name, String result) {
        Log.d(TAG, "welcome:2-->name-->" + name);
        Log.d(TAG, "welcome:2-->result-->" + result);
        // Passes a null online count, so only onSomeOneConnected fires and the viewer count is not
        // touched.
        welcome(name, result, null);
    }

    /*
    观众离开，online为当前在线人数
     */
    public void bye(String userid, String usernumber, String online) {
        Log.d(TAG, "bye:3-->userid-->" + userid);
        Log.d(TAG, "bye:3-->usernumber-->" + usernumber);
        Log.d(TAG, "bye:3-->online-->" + online);
        // The leave hook fires first, then the count. Unlike welcome, the count is forwarded even
        // when it is empty.
        bye(userid, usernumber);
        onViewerCountChanged(online);
    }

    /*
    旧接口，需要改成新的
     */
    @Deprecated
    public void bye(String userid, String usernumber) {
        Log.d(TAG, "bye:2-->userid-->" + userid);
        Log.d(TAG, "bye:2-->usernumber-->" + usernumber);
        // Only the two identifiers are carried. The hook gets no nickname or count.
        ByeInfo byeInfo = new ByeInfo();
        byeInfo.setUserid(userid);
        byeInfo.setUsernumber(usernumber);
        onSomeOneDisConnected(byeInfo);
    }

    /**
     * Hooks called from the welcome and bye handlers. They are empty here, so subclasses override
     * only the ones they need.
     */
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {

    }

    protected void onSomeOneDisConnected(ByeInfo byeInfo) {

    }

    /**
     * The count arrives as the raw string from the server, for example "12", and is not parsed
     * into a number.
     */
    protected void onViewerCountChanged(String count) {

    }

    /*
    给主播点赞
     */
    protected void onSomeOneDianZan(SKKInfo skkInfo) {

    }

    protected void onDianZanFailure() {

    }


    public void sendGiftFail(String r) {
        Log.d(TAG, "sendGiftFail:1-->r-->" + r);
        // Only code "1" produces feedback, a toast saying the balance is insufficient. Every other
        // code is logged and ignored. r must not be null; the dispatcher supplies "" when the key
        // is absent.
        if (r.equals("1")) {
            showToastShort("余额不足");
        }
    }

    /**
     * 老的方法
     *
     * @param cmd
     * @param info
     */
    public void userInfoUpdate(String cmd, String info) {
        Log.d(TAG, "userInfoUpdate:2-->cmd-->" + cmd);
        Log.d(TAG, "userInfoUpdate:2-->info-->" + info);

        // Older entry point. It chains with a null extra, so an HBF red packet built through it
        // carries no extra.
        userInfoUpdate(cmd, info, null);
    }

    public void userInfoUpdate(String cmd, String info, CostumFlyMsgExtra extra) {
        Log.d(TAG, "userInfoUpdate:2-->cmd-->" + cmd);
        Log.d(TAG, "userInfoUpdate:2-->info-->" + info);
        // A null cmd would throw NullPointerException in the String switch. The dispatcher passes
        // optString results, which are never null. Unknown commands fall through without effect.
        switch (cmd) {
            case HBQ:
                // Example: "alice,|5,|42" splits into three fields, giving username "alice", get
                // "5" and userid "42". Fewer than three fields drops the message.
                String[] hbqs = info.split(",\\|");
                if (hbqs.length >= 3) {
                    HBQInfo hbqInfo = new HBQInfo();
                    hbqInfo.setUsername(hbqs[0]);
                    hbqInfo.setUserid(hbqs[2]);
                    hbqInfo.setGet(hbqs[1]);
                    onTakeRedPackResult(hbqInfo);
                }
                break;
            case HBF:
                try {
                    // The payload is "<time>,|<json>". The text before the first ",|" is the time
                    // and the rest is parsed as JSON. Without a separator, the message is dropped.
                    int index = info.indexOf(",|");
                    if (index < 0) {
                        break;
                    }
                    String time = info.substring(0, index);
                    String jsoninfo = info.substring(index + 2, info.length());
                    JSONObject hbfs = new JSONObject(jsoninfo);
                    // Only code 200 produces a red-packet event. Any other code, or a missing one
                    // (optInt gives 0), is ignored.
                    int code = hbfs.optInt("code");
                    if (code == 200) {
                        String ann = hbfs.optString("ann");
                        String fromyue = hbfs.optString("balance");
                        String uuid = hbfs.optString("uuid");
                        String isbroadcast = hbfs.optString("isbroadcast");
                        String roomnumber = hbfs.optString("roomnumber");

                        // ann uses the same ",|" separator. Fields 0, 2 and 3 give the sender
                        // name, the sender id and the message text, field 1 is not read, and fewer
                        // than four fields drops the event.
                        String[] anns = ann.split(",\\|");
                        if (anns.length < 4) {
                            break;
                        }
                        HBFInfo hbfInfo = new HBFInfo();
                        hbfInfo.setTime(time);
                        hbfInfo.setFromname(anns[0]);
                        hbfInfo.setFromid(anns[2]);
                        hbfInfo.setWord(anns[3]);
                        hbfInfo.setUuid(uuid);
                        hbfInfo.setFromyue(fromyue);
                        hbfInfo.setRoomnumber(roomnumber);
                        hbfInfo.setExtra(extra);
                        // isbroadcast "0" routes to onGetRedPack. Any other value, including ""
                        // when the key is missing, routes to onGetServiceRedPack.
                        if (isbroadcast.equals("0")) {
                            onGetRedPack(hbfInfo);
                        } else {
                            onGetServiceRedPack(hbfInfo);
                        }

                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            case UAA:
                // The expected form is "<userid>-<nickname>" with exactly one dash. A nickname
                // containing '-' yields more than two parts, and no onCutOff is sent.
                String[] uaas = info.split("-");
                if (uaas != null && uaas.length == 2) {
                    UAAInfo cutoff = new UAAInfo();
                    cutoff.setUserid(uaas[0]);
                    cutoff.setNickname(uaas[1]);
                    onCutOff(cutoff);
                }

                break;
            case VIDEO_STOP:
                onVideoPause();

                break;
            case VIDEO_START:
                onVideoRestart();
                break;
            case lianmai_message:
                // Fields in order are userid, usernumber and nickname. Fewer than three drops the
                // request.
                String[] lianmai = info.split(",\\|");
                if (lianmai.length >= 3) {
                    LianMaiRequestInfo lianmairequest = new LianMaiRequestInfo();
                    lianmairequest.setUserid(lianmai[0]);
                    lianmairequest.setUsernumber(lianmai[1]);
                    lianmairequest.setNickname(lianmai[2]);
                    onLianMaiRequest(lianmairequest);
                }
                break;
            case lianmai_success:
                onAgreeLianMaiSuccess();
                break;

            case lianmai_user:
                // An empty payload means someone left the mic without an index: onSomeOneXiaMai
                // receives a XiaMaiInfo with no fields set.
                if (TextUtils.isEmpty(info)) {
                    XiaMaiInfo xiaMaiInfo = new XiaMaiInfo();
                    onSomeOneXiaMai(xiaMaiInfo);
                } else {
                    String[] lianmaiuser = info.split(",\\|");
                    // An empty first field marks a leave with an index in field 2. Example:
                    // ",|,|2" splits into ["", "", "2"], giving index 2. A split with no fields,
                    // such as from ",|", fails the length check and is dropped.
                    if (lianmaiuser.length == 0 || TextUtils.isEmpty(lianmaiuser[0])) {
                        if (lianmaiuser.length < 3) {
                            break;
                        }
                        XiaMaiInfo xiaMaiInfo = new XiaMaiInfo();
                        // Unlike the join branch below, no catch surrounds this parse, so a
                        // non-numeric third field raises NumberFormatException to the caller.
                        xiaMaiInfo.setIndex(Integer.valueOf(lianmaiuser[2]));
                        onSomeOneXiaMai(xiaMaiInfo);
                    } else {
                        // A non-empty first field means a join: usernumber and video URL are
                        // required. Example: "88,|rtmp-url,|1" gives usernumber "88" and index 1.
                        if (lianmaiuser.length < 2) {
                            break;
                        }
                        ShangMaiInfo shangMaiInfo = new ShangMaiInfo();
                        shangMaiInfo.setUsernumber(lianmaiuser[0]);
                        shangMaiInfo.setVideourl(lianmaiuser[1]);
                        try {
                            // The index is optional here. A missing or non-numeric field leaves it
                            // unset, and the join is still reported.
                            shangMaiInfo.setIndex(Integer.valueOf(lianmaiuser[2]));
                        } catch (Exception e) {

                        }
                        onSomeOneShangMai(shangMaiInfo);
                    }
                }
                break;

            case setadmindel:
                // For both admin commands the whole payload is taken as the user id, with no
                // splitting.
                DelAdmin delAdmin = new DelAdmin();
                delAdmin.setUserid(info);
                onDelAdmin(delAdmin);
                break;
            case setadminadd:
                AddAdmin addAdmin = new AddAdmin();
                addAdmin.setUserid(info);
                onAddAdmin(addAdmin);
                break;
        }
    }

    /**
     * Only logs. The dispatcher never calls it.
     */
    public void sendAnn() {
        Log.d(TAG, "sendAnn:0-->");
    }

    /**
     * Called for giftAnnounce messages. It only logs, so those announcements reach no hook.
     */
    public void giftAnnounce(String r) {
        Log.d(TAG, "giftAnnounce:1-->r-->" + r);

    }

    /**
     * 老的方法
     *
     * @param r
     */
    public void sendGiftResult(String r) {
        Log.d(TAG, "sendGiftResult:1-->r-->" + r);

        // Older entry point. It chains with no images, attach or extra, so onGetGift receives
        // nulls for those fields.
        sendGiftResult(r, null, null, null, null);
    }

    public void sendGiftResult(String r, String img, String imgh, String attach, CostumFlyMsgExtra extra) {

        Log.d(TAG, "sendGiftResult:4-->r-->" + r);
        Log.d(TAG, "sendGiftResult:4-->img-->" + img);
        Log.d(TAG, "sendGiftResult:4-->imgh-->" + imgh);
        Log.d(TAG, "sendGiftResult:4-->attach-->" + attach);
        Log.d(TAG, "sendGiftResult:5-->extra-->" + extra);

        // indexOf(...) == 0 acts as a prefix test. r must not be null, and a string that matches
        // none of the four prefixes is ignored.
        if (r.indexOf(SGG) == 0) {
            String[] s = r.split(",\\|");
            // An SGG record needs at least 15 ",|" fields, indexes 0 to 14. Fields 10 to 12 are
            // not read, and 15 and 16 are optional.
            if (s.length < 15) {
                return;
            }
            // Field 3 is "<toid>-..." and field 5 is "<fromid>-<level>". Only the parts before and
            // after the first dash are used.
            String[] toida = s[3].split("-");
            String[] fromida = s[5].split("-");
            if (toida.length < 1 || fromida.length < 2) {
                return;
            }
            SGGInfo getGift = new SGGInfo();
            getGift.setGiftimg(s[1]);
            getGift.setGiftcount(s[2]);
            getGift.setToid(toida[0]);
            getGift.setToname(s[4]);
            getGift.setFromid(fromida[0]);
            getGift.setFromlevel(fromida[1]);

            getGift.setFromname(s[6]);
            try {
                // Field 7 is "<multiple>|<money>", split on a literal '|'. If either part is
                // missing, the exception is swallowed and the reward fields stay unset.
                String[] rewards = s[7].split("\\|");
                getGift.setReward_multiple(rewards[0]);
                getGift.setReward_money(rewards[1]);
            } catch (Exception e) {

            }
            getGift.setGiftid(s[8]);
            getGift.setGiftflash(s[9]);
            getGift.setFromyue(s[13]);
            getGift.setTopoint(s[14]);
            try {
                // The optional tail fields: a 15-field record leaves toyueadd unset and sets toyue
                // to EXCEPTION, while 16 fields fill toyueadd but still mark toyue.
                getGift.setToyueadd(s[15]);
            } catch (Exception e) {

            }
            try {
                getGift.setToyue(s[16]);
            } catch (Exception e) {
                getGift.setToyue(EXCEPTION);
            }

            getGift.setImg(img);
            getGift.setImgh(imgh);
            getGift.setAttach(attach);
            // The gift is stamped with the local time of receipt from DateUtil, not with any value
            // from the server.
            getGift.setTime(DateUtil.getCurrentMS());

            onGetGift(getGift);
        } else if (r.indexOf(SFM) == 0) {

            String[] s = r.split(",\\|");
            if (s.length < 7) {
                return;
            }
            SFMInfo sfmInfo = new SFMInfo();
            // The room number is field 0 with every "SFM" removed, so "SFM100" gives "100". Field
            // 2 is not read, and field 7 is optional with EXCEPTION as the fallback.
            sfmInfo.setRoomnumber(s[0].replace("SFM", ""));
            // Fly-message text is decoded, so escaped tokens come back as characters before the
            // hook sees them.
            sfmInfo.setMsg(decode(s[1]));
            sfmInfo.setFromid(s[3]);
            sfmInfo.setFromname(s[4]);
            sfmInfo.setFromyue(s[5]);
            sfmInfo.setTopoint(s[6]);
            try {
                sfmInfo.setToyue(s[7]);
            } catch (Exception e) {
                sfmInfo.setToyue(EXCEPTION);
            }
            sfmInfo.setExtra(extra);
            onGetFlyMsg(sfmInfo);
        } else if (r.indexOf(END) == 0) {
            // Any r starting with END triggers onForceClose with no further parsing.
            onForceClose();

        } else if (r.indexOf(SYS) == 0) {
            // Only field 1 of a SYS record is used, as the message text.
            String[] s = r.split(",\\|");
            if (s.length < 2) {
                return;
            }
            SYSInfo SYSInfo1 = new SYSInfo();
            SYSInfo1.setMsg(s[1]);
            onGetSysMsg(SYSInfo1);
        }

    }

    /***
     * 老的方法
     *
     * @param r
     */
    public void announce(String r) {
        Log.d(TAG, "announce:1-->r-->" + r);
        announce(r, null);
    }

    public void announce(String r, CostumFlyMsgExtra extra) {
        Log.d(TAG, "announce:2-->r-->" + r);
        Log.d(TAG, "announce:2-->extra-->" + extra);
        // Same layout as SFM, but here field 2 is the sender name and field 3 the sender id, and
        // field 4 is skipped. Fewer than seven fields drops the notice.
        if (r.indexOf(SAN) == 0) {
            String[] s = r.split(",\\|");
            if (s.length < 7) {
                return;
            }
            SANInfo sanInfo = new SANInfo();
            // replace removes every "SAN" in field 0, leaving the room number.
            sanInfo.setRoomnumber(s[0].replace("SAN", ""));
            sanInfo.setMsg(decode(s[1]));
            sanInfo.setFromname(s[2]);
            sanInfo.setFromid(s[3]);
            sanInfo.setFromyue(s[5]);
            sanInfo.setTopoint(s[6]);
            try {
                sanInfo.setToyue(s[7]);
            } catch (Exception e) {
                sanInfo.setToyue(EXCEPTION);
            }
            sanInfo.setExtra(extra);
            onGetServiceMsg(sanInfo);
        }
    }

    public void infoAlert(String alertContent) {
        Log.d(TAG, "infoAlert:1-->alertContent-->" + alertContent);
        showToastShort(alertContent);
    }

    /*
    cmd: SKK<roomnumber>,|<userid>,|<nickname>,|<level>
     */
    public void kickbackResult(String cmd) {
        Log.d(TAG, "kickbackResult:1-->cmd-->" + cmd);

        kickbackResult(cmd, null, null);
    }

    public void kickbackResult(String cmd, String img, String imgh) {
        Log.d(TAG, "kickbackResult:3-->cmd-->" + cmd);
        Log.d(TAG, "kickbackResult:3-->img-->" + img);
        Log.d(TAG, "kickbackResult:3-->imgh-->" + imgh);
        // Only commands starting with SKK are handled. Others are logged and ignored.
        if (cmd.indexOf(SKK) == 0) {
            String[] arr = cmd.split(",\\|");
            if (arr.length < 4) {
                return;
            }
            SKKInfo skkInfo = new SKKInfo();
            // substring(3) strips the three-character prefix. Example: "SKK100,|7,|bob,|3" gives
            // room "100", userid "7", name "bob" and level "3".
            skkInfo.setRoomnumber(arr[0].substring(3));
            skkInfo.setUserid(arr[1]);
            skkInfo.setName(arr[2]);
            skkInfo.setLevel(arr[3]);
            skkInfo.setImg(img);
            skkInfo.setImgh(imgh);
            onSomeOneDianZan(skkInfo);
        }
    }

    public void sendKickbackFail(String cmd) {
        Log.d(TAG, "sendKickbackFail:1-->cmd-->" + cmd);
        // The failure detail in cmd is only logged, and the hook gets no argument.
        onDianZanFailure();
    }

    /**
     * 老方法
     *
     * @param from
     * @param to
     * @param content
     * @param fontObj
     */
    public void getMessage(String from, String to, String content, Object fontObj) {
        Log.d(TAG, "getMessage:4-->from-->" + from);
        Log.d(TAG, "getMessage:4-->to-->" + to);
        Log.d(TAG, "getMessage:4-->content-->" + content);
        Log.d(TAG, "getMessage:4-->fontObj-->" + fontObj);
        getMessage(from, to, content, fontObj, null, null);
    }


    /**
     * 公聊消息
     * from: userid-nickname-level...
     * to: "ALL" 或 id-nickname
     */
    public void getMessage(String from, String to, String content, Object fontObj, String img, String imgh) {
        Log.d(TAG, "getMessage:6-->from-->" + from);
        Log.d(TAG, "getMessage:6-->to-->" + to);
        Log.d(TAG, "getMessage:6-->content-->" + content);
        Log.d(TAG, "getMessage:6-->fontObj-->" + fontObj);
        Log.d(TAG, "getMessage:6-->img-->" + img);
        Log.d(TAG, "getMessage:6-->imgh-->" + imgh);

        // from needs at least three dash-separated parts. A nickname containing '-' shifts the
        // level into the wrong part, because only indexes 0 to 2 are read.
        String[] fromArr = from.split("-");
        if (fromArr.length < 3) {
            return;
        }
        PublicMsg publicMsg = new PublicMsg();

        // A recipient of exactly "ALL" is stored as is. Otherwise the name is the second dash
        // part, and fewer than two parts drops the message.
        if ("ALL".equals(to)) {
            publicMsg.setToname(to);
        } else {
            String[] toArr = to.split("-");
            if (toArr.length < 2) {
                return;
            }
            publicMsg.setToname(toArr[1]);
        }
        // The content is decoded, so <{uHEX}> tokens arrive at the hook as characters.
        publicMsg.setContent(decode(content));
        publicMsg.setFromid(fromArr[0]);
        publicMsg.setFromname(fromArr[1]);
        publicMsg.setFromlevel(fromArr[2]);
        publicMsg.setImg(img);
        publicMsg.setImgh(imgh);
        onGetPublicMessage(publicMsg);
    }

    /**
     * from,
     * content,
     * fontObj
     *
     * @param from
     * @param content
     * @param fontObj
     */
    public void getPrivateMessage(String from, String content, Object fontObj) {
        Log.d(TAG, "getPrivateMessage:3->from-->" + from);
        Log.d(TAG, "getPrivateMessage:3->content-->" + content);
        Log.d(TAG, "getPrivateMessage:3->fontObj-->" + fontObj);

        // The raw chatuserinfo string is stored whole as the sender id, with no splitting. fontObj
        // is only logged.
        PrivateMsg privateMsg = new PrivateMsg();
        privateMsg.setFromid(from);
        privateMsg.setContent(decode(content));
        onGetPrivateMessage(privateMsg);
    }

    /**
     * The no-argument kickOut, blockIP and switchChat are what the dispatcher calls for incoming
     * events, and here they only log. The overloads with arguments further down are the outgoing
     * requests.
     */
    public void kickOut() {
        Log.d(TAG, "kickOut:0->");
    }

    public void blockIP() {
        Log.d(TAG, "blockIP:0->");
    }

    public void switchChat() {
        Log.d(TAG, "switchChat:0->");
    }

    /**
     * Hooks fed by the handlers above. They are empty here, so subclasses override the events they
     * display.
     */
    protected void onGetGift(SGGInfo giftinfo) {

    }

    protected void onGetSysMsg(SYSInfo SYSInfo) {

    }

    protected void onForceClose() {

    }

    protected void onGetFlyMsg(SFMInfo sfmInfo) {

    }

    protected void onCutOff(UAAInfo info) {

    }

    protected void onGetServiceMsg(SANInfo sanInfo) {

    }

    protected void onGetPublicMessage(PublicMsg publicMsg) {

    }

    protected void onGetPrivateMessage(PrivateMsg privateMsg) {

    }

    protected void onVideoRestart() {

    }

    protected void onVideoPause() {

    }

    protected void onLianMaiRequest(LianMaiRequestInfo info) {

    }

    protected void onSomeOneShangMai(ShangMaiInfo info) {

    }

    protected void onSomeOneXiaMai(XiaMaiInfo info) {

    }

    protected void onAgreeLianMaiSuccess() {

    }

    protected void onAddAdmin(AddAdmin admin) {

    }

    protected void onDelAdmin(DelAdmin admin) {

    }

    protected void onGetRedPack(HBFInfo hbfInfo) {

    }

    /**
     * 系统发的红包
     *
     * @param hbfInfo
     */
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {

    }

    protected void onTakeRedPackResult(HBQInfo hbqInfo) {

    }

    protected void onGetWanApply(WanApplyInfo wanifo) {

    }

    protected void onGetWanRefuse(WanRefuseInfo wanifo) {

    }

    //section interface

    /**
     * 拉心跳，保持不自动掉线
     */
    protected void pingReturn() {
        // Sent only while the socket is open. The UltraNet transport has no counterpart here.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A put with a literal key and a String value does not throw in org.json, so these
                // empty catch blocks are not expected to run.
                jsonObject.put("action2", "ping");
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 观众请求玩法事宜
     */
    protected void applyZhuboPlay(String id) {
        // Uses the WebSocket only. With just an UltraNet connection, nothing is sent.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "wan_fromuser");
                jsonObject.put("id", id);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 主播回复玩法事宜
     */
    protected void returnZhuboPlay(String id, String userid, String title, String money) {
        // Replies to a wan_toshow request, WebSocket only. id and userid should be the values
        // received in the WanApplyInfo.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "wan_fromshow");
                jsonObject.put("id", id);
                jsonObject.put("userid", userid);
                jsonObject.put("title", title);
                jsonObject.put("money", money);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /*
    发送消息
     */
    protected void sendMessage(String content) {
        // Content is escaped only when an UltraNet connection exists. Because the variable is
        // reassigned, the WebSocket message then carries the escaped text too; with a WebSocket
        // alone, the raw text is sent.
        if (mUltraNetConnection != null) {
            content = escape(content);
            mUltraNetConnection.call("sendMessage", null, "ALL", content);
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendMessage");
                jsonObject.put("to", "ALL");
                jsonObject.put("msg", content);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 发送私信
     *
     * @param userid
     * @param content
     */
    protected void sendPrivateMessage(String userid, String content) {
        // Same escaping rule as sendMessage. The WebSocket frame addresses the user in "to".
        if (mUltraNetConnection != null) {
            content = escape(content);
            mUltraNetConnection.call("sendPrivateMessage", null, userid, content);
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendPrivateMessage");
                jsonObject.put("to", userid);
                jsonObject.put("msg", content);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 切换聊天室
     *
     * @param roomnumber
     * @param userid
     */
    protected void switchChat(String roomnumber, String userid) {
        if (mUltraNetConnection != null) {
            // The room number is passed only on the UltraNet call. The WebSocket frame carries
            // just the user id.
            mUltraNetConnection.call("switchChat", null, roomnumber, userid);
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "switchChat");
                jsonObject.put("userid", userid);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 踢人
     *
     * @param roomnumber
     * @param userid
     */
    protected void kickOut(String roomnumber, String userid) {
        if (mUltraNetConnection != null) {
            // Outgoing kick request. As with switchChat, the WebSocket frame omits the room
            // number.
            mUltraNetConnection.call("kickOut", null, roomnumber, userid);
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "kickOut");
                jsonObject.put("userid", userid);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 暂停播放
     */
    protected void pausePlay() {
        if (mUltraNetConnection != null) {
            // The UltraNet call pads with three empty strings after the action. The WebSocket
            // sends the same VIDEO_STOP literal that userInfoUpdate matches when it comes back.
            mUltraNetConnection.call("clientAction", null, VIDEO_STOP, "", "", "");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "clientAction");
                jsonObject.put("action", VIDEO_STOP);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 重新播放
     */
    protected void restartPlay() {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("clientAction", null, VIDEO_START, "", "", "");
        }
        // Mirrors pausePlay with VIDEO_START.
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "clientAction");
                jsonObject.put("action", VIDEO_START);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 发红包
     *
     * @param roomnumber
     * @param total
     * @param num
     * @param type
     * @param word
     */
    protected void sendPacket(String roomnumber, String total, String num, String type, String word) {
        // The greeting word is escaped on the UltraNet path. On the WebSocket, total, num, type
        // and word go into par1 to par4 in that order, and the room number is not sent.
        if (mUltraNetConnection != null) {
            word = escape(word);
            mUltraNetConnection.call("hongbao", null, "fa", roomnumber, total, num, type, word);
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "hongbao");
                jsonObject.put("action", "fa");
                jsonObject.put("par1", total);
                jsonObject.put("par2", num);
                jsonObject.put("par3", type);
                jsonObject.put("par4", word);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 抢红包
     *
     * @param roomnumber
     * @param id
     */
    protected void takePacket(String roomnumber, String id) {
        if (mUltraNetConnection != null) {
            // The packet id goes into par1 with the other slots blank, so the WebSocket frame has
            // the same shape as sendPacket's.
            mUltraNetConnection.call("hongbao", null, "qiang", roomnumber, id, "", "", "");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "hongbao");
                jsonObject.put("action", "qiang");
                jsonObject.put("par1", id);
                jsonObject.put("par2", "");
                jsonObject.put("par3", "");
                jsonObject.put("par4", "");
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }


    /**
     * 送礼
     *
     * @param giftId
     * @param count
     * @param attach
     * @param toId
     * @param toName
     * @param fromId
     * @param fromname
     * @param giftWord
     * @param showid
     * @param roomnumber
     */
    protected void sendGift(String giftId, int count, int attach, String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {
        // The UltraNet call passes positional arguments with a trailing 0, and attach is not sent
        // on that path. The WebSocket frame uses named keys and leaves out the room number.
        if (mUltraNetConnection != null) {
            giftWord = escape(giftWord);
            mUltraNetConnection.call("sendGift", null, giftId, count, giftWord, toId, roomnumber, showid, toName, fromId, fromname, 0);
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendGift");
                jsonObject.put("giftid", giftId);
                jsonObject.put("giftnum", count);
                jsonObject.put("giftwords", giftWord);
                jsonObject.put("touserid", toId);
                jsonObject.put("showid", showid);
                jsonObject.put("tousername", toName);
                jsonObject.put("fromuserid", fromId);
                jsonObject.put("fromusername", fromname);
                jsonObject.put("sofaid", 0);
                // attach is added only when positive, and as a string, so a count of 0 sends no
                // attach key at all.
                if (attach > 0) {
                    jsonObject.put("attach", attach + "");
                }
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 飞屏
     *
     * @param toId
     * @param toName
     * @param fromId
     * @param fromname
     * @param giftWord
     * @param showid
     * @param roomnumber
     */
    protected void sendFlyMsg(String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {
        // A fly message is sent as a gift with the fixed id "3", count 1 and no attach, so it
        // takes every path and escaping rule of sendGift.
        sendGift("3", 1, 0, toId, toName, fromId, fromname, giftWord, showid, roomnumber);
    }

    /**
     * 公告
     *
     * @param toId
     * @param toName
     * @param fromId
     * @param fromname
     * @param giftWord
     * @param showid
     * @param roomnumber
     */

    protected void sendServiceMsg(String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {
        // Same pattern as sendFlyMsg, using the fixed gift id "65".
        sendGift("65", 1, 0, toId, toName, fromId, fromname, giftWord, showid, roomnumber);
    }

    /**
     * 请求连麦
     *
     * @param roomnumber
     * @param usernumber
     * @param userid
     */
    protected void applyLianMai(String roomnumber, String usernumber, String userid) {
        // Over the WebSocket, only usernumber is sent. The room number and user id go only to the
        // UltraNet call.
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_apply", roomnumber, usernumber, userid);
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_apply");
                jsonObject.put("usernumber", usernumber);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 同意连麦
     *
     * @param roomnumber
     * @param usernumber
     */
    protected void agreeLianMai(String roomnumber, String usernumber) {
        // agreeLianMai and dissentLianMai send the same lianmai_info action and differ only in
        // position, "agree" or "dissent".
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_info", roomnumber, usernumber, "agree");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_info");
                jsonObject.put("usernumber", usernumber);
                jsonObject.put("position", "agree");
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 拒绝连麦
     *
     * @param roomnumber
     * @param usernumber
     */
    protected void dissentLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_info", roomnumber, usernumber, "dissent");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_info");
                jsonObject.put("usernumber", usernumber);
                jsonObject.put("position", "dissent");
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 开始连麦
     *
     * @param roomnumber
     */
    protected void startLianMai(String roomnumber) {
        // The no-user form sends lianmai_ann without a usernumber. The overload below adds one.
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_ann", roomnumber, "", "");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_ann");
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 开始连麦，带上连麦用户
     *
     * @param roomnumber
     * @param usernumber
     */
    protected void startLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_ann", roomnumber, usernumber, "");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_ann");
                jsonObject.put("usernumber", usernumber);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 结束连麦
     */
    protected void finishLianMai() {
        // This form sends empty placeholders on UltraNet and no usernumber on the WebSocket. The
        // overload below fills both.
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_end", "", "", "");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_end");
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 结束连麦
     */
    protected void finishLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_end", roomnumber, usernumber, "");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "micOpt");
                jsonObject.put("action", "lianmai_end");
                jsonObject.put("usernumber", usernumber);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 关注主播
     */
    protected void focusRoomer() {
        // The UltraNet call pads with four empty strings after add_fav, one more than pausePlay
        // and restartPlay pass.
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("clientAction", null, "add_fav", "", "", "", "");
        }

        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "clientAction");
                jsonObject.put("action", "add_fav");
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 点赞
     */
    protected void dianZan(String toid, String roomnumber) {
        // Sends a like to toid. The WebSocket frame leaves out the room number.
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("sendKickback", null, toid, roomnumber);
        }
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "sendKickback");
                jsonObject.put("touserid", toid);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }

    /**
     * 设置或取消管理员
     *
     * @param roomnumber
     * @param userid
     */
    protected void toggleAdmin(String roomnumber, String userid) {
        // The request carries no add or remove flag, so the direction is not chosen here. Incoming
        // admin changes are received in userInfoUpdate under setadminadd and setadmindel.
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("setadmin", null, "setadmin", roomnumber, userid);
        }
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action2", "setadmin");
                jsonObject.put("action", "setadmin");
                jsonObject.put("currentOptUid", userid);
            } catch (JSONException e) {
            }
            mWebSocketClient.send(jsonObject.toString());
        }
    }


}
