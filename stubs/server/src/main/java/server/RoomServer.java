package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * The room server at the room_server setting (ws://HOST:PORT): Java-WebSocket's WebSocketServer
 * speaking the JSON protocol of com.bratetix.live.BaseConnectActivity, every message an object
 * whose "action2" names it. It shares the state with the HTTP API (balances, follows, rooms,
 * shows, records), changing it under the state's lock.
 *
 * <p>From the app: into {roomnumber, nickname, token, usernumber, userid} (joins the room: a
 * welcome to everyone in it), sendMessage {to, msg}, sendPrivateMessage {to, msg}, sendGift
 * {giftid, giftnum, giftwords, touserid, showid, tousername, fromuserid, fromusername, sofaid,
 * attach} (gift id 3 is a fly message, 65 an announcement, at the config's prices), hongbao
 * {action fa|qiang, par1..par4}, switchChat {userid}, kickOut {userid}, clientAction {action
 * video_stop|video_start|add_fav}, sendKickback {touserid}, setadmin {currentOptUid}, micOpt
 * {action lianmai_apply|lianmai_info|lianmai_ann|lianmai_end, usernumber, position}, wan_fromuser
 * {id}, wan_fromshow {id, userid, title, money}, ping.
 *
 * <p>To the app: welcome {nickname, data (JSON text: userinfo, car {giftid, giftname}), totalpeople, uimg, uimgh},
 * bye {userid, usernumber, totalpeople}, getMessage {chatuserinfo "id-nick-level", to, msg, font},
 * getPrivateMessage {chatuserinfo (sender id), msg, font}, sendGiftResult {r "SGG,|..." / "SFM..." /
 * "SYS,|text" / "END", uimg, uimgh, attach}, sendGiftFail {msg "1"}, announce {msg "SAN..."},
 * userInfoUpdate {action HBF|HBQ|UAA|video_stop|video_start|setadminadd|setadmindel|lianmai_*, data},
 * alluserInfoUpdate {action HBF, msg}, kickbackResult {r "SKK..."}, sendKickbackFail, kickOut,
 * switchChat, infoAlert {msg}, wan_toshow, wan_jujue, ping (every 25 s; the app answers ping).
 */
public final class RoomServer extends WebSocketServer {

    /** One connection. */
    private static final class Conn {
        final WebSocket ws;
        User user;
        Live.Room room;
        /** The room number the app joined with (it compares room numbers in messages with it). */
        String number;
        long lastSeen = System.currentTimeMillis();
        /** Replaced by a newer connection of the same user in the same room, or kicked: leaves silently. */
        boolean silent;
        boolean kicked;

        Conn(WebSocket ws) {
            this.ws = ws;
        }
    }

    private final State state;
    private final Live live;
    private final Map<WebSocket, Conn> conns = new LinkedHashMap<>();
    /** Timer runs so far (one each 5 s; a ping goes out every fifth). */
    private long ticks;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "room-server-timer");
        t.setDaemon(true);
        return t;
    });

    RoomServer(State state) {
        super(new InetSocketAddress(state.settings.roomHostName, state.settings.roomPort));
        this.state = state;
        this.live = Live.of(state);
    }

    /** Starts listening and the timer (pings, silent connections, shows whose anchor is gone, old red packets). */
    void begin() {
        start();
        timer.scheduleWithFixedDelay(this::tick, 5, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        Server.log("room server listening on " + state.settings.roomServer);
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake handshake) {
        synchronized (state) {
            conns.put(ws, new Conn(ws));
        }
    }

    @Override
    public void onClose(WebSocket ws, int code, String reason, boolean remote) {
        synchronized (state) {
            Conn c = conns.remove(ws);
            if (c != null) {
                leave(c);
            }
        }
    }

    @Override
    public void onError(WebSocket ws, Exception ex) {
        Server.log("room server: " + (ws == null ? "" : ws.getRemoteSocketAddress() + " ") + ex);
    }

    @Override
    public void onMessage(WebSocket ws, String message) {
        synchronized (state) {
            Conn c = conns.get(ws);
            if (c == null) {
                return;
            }
            c.lastSeen = System.currentTimeMillis();
            JsonObject o;
            try {
                o = JsonParser.parseString(message).getAsJsonObject();
            } catch (RuntimeException e) {
                alert(c, "消息格式不正确");
                return;
            }
            String action2 = str(o, "action2");
            if ("ping".equals(action2)) {
                return;
            }
            if ("into".equals(action2)) {
                into(c, o);
                return;
            }
            if (c.user == null || c.room == null) {
                alert(c, "请先进入房间");
                return;
            }
            if (c.kicked) {
                return;
            }
            Server.log("room " + c.number + " <- " + c.user.id + ": " + action2);
            try {
                switch (action2) {
                    case "sendMessage":
                        chat(c, o);
                        break;
                    case "sendPrivateMessage":
                        privateChat(c, o);
                        break;
                    case "sendGift":
                        gift(c, o);
                        break;
                    case "hongbao":
                        if ("qiang".equals(str(o, "action"))) {
                            takePacket(c, o);
                        } else {
                            sendPacket(c, o);
                        }
                        break;
                    case "switchChat":
                        switchChat(c, o);
                        break;
                    case "kickOut":
                        kickOut(c, o);
                        break;
                    case "clientAction":
                        clientAction(c, o);
                        break;
                    case "sendKickback":
                        kickback(c);
                        break;
                    case "setadmin":
                        setAdmin(c, o);
                        break;
                    case "micOpt":
                        mic(c, o);
                        break;
                    case "wan_fromuser":
                        playRequest(c, o);
                        break;
                    case "wan_fromshow":
                        playAnswer(c, o);
                        break;
                    default:
                        alert(c, "不支持的操作: " + action2);
                }
            } catch (ApiError e) {
                alert(c, e.getMessage());
            }
        }
    }

    // ---- sending ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static void send(Conn c, Obj msg) {
        if (c.ws.isOpen()) {
            c.ws.send(Api.GSON.toJson(msg));
        }
    }

    private static Obj msg(String action2) {
        return new Obj().with("action2", action2);
    }

    private static void alert(Conn c, String text) {
        send(c, msg("infoAlert").with("msg", text));
    }

    /** The joined connections in a room. */
    private List<Conn> in(Live.Room room) {
        List<Conn> list = new ArrayList<>();
        for (Conn c : conns.values()) {
            if (c.room == room && c.user != null && !c.silent) {
                list.add(c);
            }
        }
        return list;
    }

    private void toRoom(Live.Room room, Function<Conn, Obj> build) {
        for (Conn c : in(room)) {
            send(c, build.apply(c));
        }
    }

    private void toRoom(Live.Room room, Obj m) {
        toRoom(room, c -> m);
    }

    /** To every joined connection of every room. */
    private void toAll(Function<Conn, Obj> build) {
        for (Conn c : new ArrayList<>(conns.values())) {
            if (c.user != null && c.room != null && !c.silent) {
                send(c, build.apply(c));
            }
        }
    }

    private void toUser(Live.Room room, long userId, Obj m) {
        for (Conn c : in(room)) {
            if (c.user.id == userId) {
                send(c, m);
            }
        }
    }

    /** A system line in the room's chat. */
    private void sys(Live.Room room, String text) {
        toRoom(room, msg("sendGiftResult").with("r", "SYS,|" + clean(text)).with("uimg", "").with("uimgh", ""));
    }

    /** The room number as the connection knows the room (the origin room's canonical number for others). */
    private String numberFor(Conn c, Live.Room room) {
        return c.room == room && c.number != null ? c.number : Live.roomNumber(state.userById(room.anchorId));
    }

    /** Text placed inside the ",|"-separated strings: the separator cannot appear in it. */
    private static String clean(String s) {
        return s == null ? "" : s.replace(",|", ", |");
    }

    /** A name placed inside the "-"-separated strings. */
    private static String dashless(String s) {
        return clean(s).replace('-', '－');
    }

    // ---- joining and leaving ----

    private void into(Conn c, JsonObject o) {
        User u = state.userByToken(str(o, "token"));
        if (u == null) {
            alert(c, "登录已失效，请重新登录");
            c.ws.close(4001, "no valid token");
            return;
        }
        User anchor = live.anchorByNumber(str(o, "roomnumber"));
        if (anchor == null) {
            alert(c, "房间不存在");
            c.ws.close(4004, "no such room");
            return;
        }
        Live.Room room = live.room(anchor);
        if (c.user != null && c.room != null) {
            leave(c);
        }
        if (room.kicked.contains(u.id)) {
            send(c, msg("kickOut"));
            c.kicked = true;
            closeLater(c, 2);
            return;
        }
        for (Conn other : in(room)) {
            if (other.user.id == u.id && other != c) {
                send(other, msg("userInfoUpdate").with("action", "UAA").with("data", u.id + "-" + dashless(u.nickname)));
                other.silent = true;
                room.present.computeIfPresent(u.id, (k, v) -> v > 1 ? v - 1 : null);
                closeLater(other, 1);
            }
        }
        c.user = u;
        c.room = room;
        c.number = str(o, "roomnumber").trim();
        room.present.merge(u.id, 1, Integer::sum);
        if (u.id == anchor.id) {
            room.anchorSeen = System.currentTimeMillis();
        } else if (room.show != null) {
            room.show.viewers.add(u.id);
            room.show.peak = Math.max(room.show.peak, live.viewerCount(room));
        }
        Server.log("room " + c.number + ": user " + u.id + " in (" + live.viewerCount(room) + " viewers)");
        Obj userinfo = new Obj().with("userid", u.idString())
                .with("nickname", u.nickname)
                .with("richlevel", level(live.richLevel(u)))
                .with("viplevel", Live.isVip(u) ? "1" : "0")
                .with("update_avatar_time", String.valueOf(u.update_avatar_time));
        // The horse (car) the user rides, from the shop area; its animation is uploads/gift/ID.zip.
        Obj data = new Obj().with("userinfo", userinfo).with("car", ShopApi.car(state, u));
        toRoom(room, msg("welcome").with("nickname", u.nickname).with("data", Api.GSON.toJson(data))
                .with("totalpeople", String.valueOf(live.viewerCount(room))).with("uimg", "").with("uimgh", ""));
    }

    private static int level(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The connection leaves its room: when it was the user's last one there, a bye to the room. */
    private void leave(Conn c) {
        Live.Room room = c.room;
        User u = c.user;
        if (room == null || u == null) {
            return;
        }
        c.room = null;
        if (c.silent) {
            return;
        }
        Integer n = room.present.get(u.id);
        if (n != null && n > 1) {
            room.present.put(u.id, n - 1);
            return;
        }
        room.present.remove(u.id);
        if (u.id == room.anchorId) {
            room.anchorSeen = System.currentTimeMillis();
        }
        Server.log("room " + c.number + ": user " + u.id + " left (" + live.viewerCount(room) + " viewers)");
        toRoom(room, msg("bye").with("userid", u.idString()).with("usernumber", Live.roomNumber(u))
                .with("totalpeople", String.valueOf(live.viewerCount(room))));
    }

    private void closeLater(Conn c, int seconds) {
        timer.schedule(() -> c.ws.close(1000, "bye"), seconds, TimeUnit.SECONDS);
    }

    // ---- chat ----

    private String fromTag(User u) {
        return u.id + "-" + dashless(u.nickname) + "-" + live.richLevel(u);
    }

    private void chat(Conn c, JsonObject o) {
        String text = str(o, "msg");
        if (text.trim().isEmpty()) {
            return;
        }
        if (c.room.muted.contains(c.user.id)) {
            alert(c, "您已被禁言");
            return;
        }
        if (text.length() > 200) {
            alert(c, "消息太长");
            return;
        }
        String to = str(o, "to");
        String toTag = "ALL";
        if (!to.isEmpty() && !"ALL".equals(to)) {
            User t = state.userById(to);
            if (t != null) {
                toTag = t.id + "-" + dashless(t.nickname);
            }
        }
        toRoom(c.room, msg("getMessage").with("chatuserinfo", fromTag(c.user)).with("to", toTag).with("msg", text)
                .with("font", str(o, "font")).with("uimg", "").with("uimgh", ""));
    }

    private void privateChat(Conn c, JsonObject o) {
        String text = str(o, "msg");
        User t = state.userById(str(o, "to"));
        if (t == null) {
            alert(c, "用户不存在");
            return;
        }
        if (text.trim().isEmpty()) {
            return;
        }
        if (!c.room.present.containsKey(t.id)) {
            alert(c, "对方不在房间");
            return;
        }
        toUser(c.room, t.id, msg("getPrivateMessage").with("chatuserinfo", c.user.idString()).with("msg", text)
                .with("font", str(o, "font")));
    }

    // ---- gifts, fly messages, announcements ----

    private void gift(Conn c, JsonObject o) {
        Live.Room room = c.room;
        User from = c.user;
        User anchor = state.userById(room.anchorId);
        String giftId = str(o, "giftid");
        int num;
        try {
            num = Integer.parseInt(str(o, "giftnum"));
        } catch (NumberFormatException e) {
            num = 1;
        }
        if (num < 1 || num > 9999) {
            alert(c, "礼物数量不正确");
            return;
        }
        User to = state.userById(str(o, "touserid"));
        if (to == null || (to.id != anchor.id && !room.present.containsKey(to.id))) {
            to = anchor;
        }
        if (to.id == from.id) {
            alert(c, "不能给自己送礼物");
            return;
        }
        String words = str(o, "giftwords");
        if (Live.FLY_ID.equals(giftId)) {
            fly(c, anchor, words);
            return;
        }
        if (Live.ANNOUNCE_ID.equals(giftId)) {
            announce(c, anchor, words);
            return;
        }
        JsonObject g = live.gift(giftId);
        // the catalogue's 红包 (price 0) is the red packet cell of the gift panel, sent as hongbao, not as a gift
        if (g == null || Seed.num(g, "price", 0) <= 0) {
            alert(c, "礼物不存在");
            return;
        }
        long price = Seed.num(g, "price", 0);
        boolean fromBag;
        try {
            fromBag = live.pay(from, giftId, num, price);
        } catch (ApiError e) {
            send(c, msg("sendGiftFail").with("msg", "1"));
            return;
        }
        long coins = price * num;
        long exp = Seed.num(g, "exp", price) * num;
        Live.Record r = live.record("gift", from, to, room, giftId, Seed.str(g, "name", ""), Seed.str(g, "icon", ""), num,
                coins, exp, fromBag);
        String flash = "1".equals(Seed.str(g, "full", "0")) ? giftId + ".swf" : "";
        String sgg = String.join(",|", "SGG",
                clean(Seed.str(g, "icon", "")),
                String.valueOf(num),
                to.id + "-" + Live.roomNumber(to),
                clean(to.nickname),
                from.id + "-" + live.richLevel(from),
                clean(from.nickname),
                "0|0",
                giftId,
                flash,
                clean(Seed.str(g, "name", "")),
                clean(words),
                String.valueOf(r.id),
                String.valueOf(from.balance),
                String.valueOf(to.total_ticket),
                String.valueOf(r.points),
                String.valueOf(to.balance));
        Server.log("gift " + giftId + " x" + num + " from " + from.id + " to " + to.id + (fromBag ? " (bag)" : " (" + coins + " coins)")
                + ": balance " + from.balance + ", receiver points " + to.ticket);
        String attach = str(o, "attach");
        toRoom(room, msg("sendGiftResult").with("r", sgg).with("uimg", "").with("uimgh", "").with("attach", attach.isEmpty() ? null : attach));
    }

    /** A fly message (弹幕): flymsg_price coins (or a fly card from the bag), to the room's anchor. */
    private void fly(Conn c, User anchor, String words) {
        if (words.trim().isEmpty()) {
            alert(c, "发送内容不能为空");
            return;
        }
        if (words.length() > 30) {
            alert(c, "您最多可发送30个字");
            return;
        }
        long price = live.configPrice("flymsg_price", 10);
        User from = c.user;
        boolean fromBag;
        try {
            fromBag = live.pay(from, Live.FLY_ID, 1, price);
        } catch (ApiError e) {
            send(c, msg("sendGiftFail").with("msg", "1"));
            return;
        }
        long coins = price;
        live.record("fly", from, anchor, c.room, Live.FLY_ID, "弹幕", null, 1, coins, coins, fromBag);
        Live.Room room = c.room;
        toRoom(room, x -> msg("sendGiftResult").with("r", String.join(",|", "SFM" + numberFor(x, room), clean(words),
                live.richLevel(from), from.idString(), clean(from.nickname), String.valueOf(from.balance),
                String.valueOf(anchor.total_ticket), String.valueOf(anchor.balance))).with("uimg", "").with("uimgh", ""));
    }

    /** An announcement (喇叭): announce_price coins (or a horn from the bag), to every room; the anchor of the sender's room gets the points. */
    private void announce(Conn c, User anchor, String words) {
        if (words.trim().isEmpty()) {
            alert(c, "发送内容不能为空");
            return;
        }
        if (words.length() > 30) {
            alert(c, "您最多可发送30个字");
            return;
        }
        long price = live.configPrice("announce_price", 100);
        User from = c.user;
        boolean fromBag;
        try {
            fromBag = live.pay(from, Live.ANNOUNCE_ID, 1, price);
        } catch (ApiError e) {
            send(c, msg("sendGiftFail").with("msg", "1"));
            return;
        }
        long coins = price;
        live.record("announce", from, anchor, c.room, Live.ANNOUNCE_ID, "喇叭", null, 1, coins, coins, fromBag);
        Live.Room room = c.room;
        toAll(x -> msg("announce").with("msg", String.join(",|", "SAN" + numberFor(x, room), clean(words),
                clean(from.nickname), from.idString(), live.richLevel(from), String.valueOf(from.balance),
                String.valueOf(anchor.total_ticket), String.valueOf(anchor.balance))));
    }

    // ---- red packets ----

    private void sendPacket(Conn c, JsonObject o) {
        long total;
        int num;
        try {
            total = Long.parseLong(str(o, "par1").trim());
            num = Integer.parseInt(str(o, "par2").trim());
        } catch (NumberFormatException e) {
            alert(c, "请输入红包金额和个数");
            return;
        }
        boolean broadcast = "1".equals(str(o, "par3"));
        String word = str(o, "par4").trim();
        if (word.isEmpty()) {
            word = "恭喜发财，大吉大利";
        }
        if (num < 1 || num > 100) {
            alert(c, "红包个数为1到100个");
            return;
        }
        if (total < num || total > 10000000) {
            alert(c, "每个红包至少1" + Seed.str(state.config(), "money_name", ""));
            return;
        }
        long fee = broadcast ? live.configPrice("quanfu_hongbao_price", 100) : 0;
        User from = c.user;
        if (from.balance < total + fee) {
            alert(c, "余额不足");
            return;
        }
        from.balance -= total + fee;
        Live.Room room = c.room;
        live.record("packet", from, null, room, "hongbao", "红包", null, num, total + fee, 0, false);
        Live.Packet p = live.newPacket(from, room, broadcast, total, num, word);
        Server.log("red packet " + p.uuid + " of " + total + " in " + num + " from " + from.id + (broadcast ? " (all rooms)" : ""));
        String time = broadcast ? String.valueOf(Seed.num(state.config(), "hongbao_wait_seconds", 5)) : "0";
        String ann = String.join(",|", clean(from.nickname), live.richLevel(from), from.idString(), clean(word));
        Function<Conn, Obj> build = x -> {
            Obj info = new Obj().with("code", 200).with("ann", ann).with("balance", String.valueOf(from.balance))
                    .with("uuid", p.uuid).with("isbroadcast", broadcast ? "1" : "0").with("roomnumber", numberFor(x, room));
            String payload = time + ",|" + Api.GSON.toJson(info);
            return broadcast ? msg("alluserInfoUpdate").with("action", "HBF").with("msg", payload)
                    : msg("userInfoUpdate").with("action", "HBF").with("data", payload);
        };
        if (broadcast) {
            toAll(build);
        } else {
            toRoom(room, build);
        }
    }

    private void takePacket(Conn c, JsonObject o) {
        Live.Packet p = live.packets.get(str(o, "par1").trim());
        if (p == null) {
            alert(c, "红包已过期");
            return;
        }
        if (!p.broadcast && p.roomId != c.room.anchorId) {
            alert(c, "不是本房间的红包");
            return;
        }
        if (p.takers.containsKey(c.user.id)) {
            alert(c, "您已经抢过这个红包了");
            return;
        }
        if (p.left.isEmpty()) {
            alert(c, "手慢了，红包已被抢完");
            return;
        }
        long got = p.left.remove(0);
        p.takers.put(c.user.id, got);
        c.user.balance += got;
        Server.log("red packet " + p.uuid + ": user " + c.user.id + " got " + got + " (" + p.left.size() + " left)");
        toRoom(c.room, msg("userInfoUpdate").with("action", "HBQ")
                .with("data", String.join(",|", clean(c.user.nickname), String.valueOf(got), c.user.idString())));
    }

    // ---- managing the room ----

    private User managed(Conn c, String userid) {
        if (!Live.canManage(c.room, c.user)) {
            throw ApiError.refused("您没有管理权限");
        }
        User t = state.userById(userid);
        if (t == null) {
            throw ApiError.notFound("用户不存在");
        }
        if (t.id == c.room.anchorId || t.id == c.user.id) {
            throw ApiError.refused("不能对主播或自己操作");
        }
        if (c.user.id != c.room.anchorId && c.room.admins.contains(t.id)) {
            throw ApiError.refused("不能对管理员操作");
        }
        return t;
    }

    /** switchChat {userid}: the anchor or an admin mutes the user in the room, or lets them speak again. */
    private void switchChat(Conn c, JsonObject o) {
        User t = managed(c, str(o, "userid"));
        Live.Room room = c.room;
        boolean muted;
        if (room.muted.remove(t.id)) {
            muted = false;
        } else {
            room.muted.add(t.id);
            muted = true;
        }
        toUser(room, t.id, msg("switchChat"));
        sys(room, t.nickname + (muted ? " 已被禁言" : " 已被解除禁言"));
    }

    /** kickOut {userid}: the anchor or an admin puts the user out of the room until the show ends. */
    private void kickOut(Conn c, JsonObject o) {
        User t = managed(c, str(o, "userid"));
        Live.Room room = c.room;
        room.kicked.add(t.id);
        for (Conn x : in(room)) {
            if (x.user.id == t.id) {
                send(x, msg("kickOut"));
                x.kicked = true;
                closeLater(x, 2);
            }
        }
        sys(room, t.nickname + " 已被踢出房间");
    }

    /** setadmin {currentOptUid}: the anchor makes the user an admin of the room, or no longer. */
    private void setAdmin(Conn c, JsonObject o) {
        Live.Room room = c.room;
        if (c.user.id != room.anchorId) {
            alert(c, "只有主播可以设置管理员");
            return;
        }
        User t = state.userById(str(o, "currentOptUid"));
        if (t == null || t.id == room.anchorId) {
            alert(c, "用户不存在");
            return;
        }
        String action;
        if (room.admins.remove(t.id)) {
            action = "setadmindel";
        } else {
            if (room.admins.size() >= Seed.num(state.config(), "room_admin_max", 5)) {
                alert(c, "管理员已满");
                return;
            }
            room.admins.add(t.id);
            action = "setadminadd";
        }
        toRoom(room, msg("userInfoUpdate").with("action", action).with("data", t.idString()));
    }

    /** clientAction: video_stop / video_start from the anchor to the room; add_fav follows the anchor. */
    private void clientAction(Conn c, JsonObject o) {
        String action = str(o, "action");
        Live.Room room = c.room;
        if ("add_fav".equals(action)) {
            User anchor = state.userById(room.anchorId);
            if (anchor.id != c.user.id && state.follow(c.user, anchor)) {
                sys(room, c.user.nickname + " 关注了主播");
            }
            return;
        }
        if (!"video_stop".equals(action) && !"video_start".equals(action)) {
            alert(c, "不支持的操作: " + action);
            return;
        }
        if (c.user.id != room.anchorId) {
            alert(c, "只有主播可以操作");
            return;
        }
        for (Conn x : in(room)) {
            if (x != c) {
                send(x, msg("userInfoUpdate").with("action", action).with("data", ""));
            }
        }
    }

    /** sendKickback: a like (light-up) to the room; refused to muted users. */
    private void kickback(Conn c) {
        Live.Room room = c.room;
        if (room.muted.contains(c.user.id) || room.show == null) {
            send(c, msg("sendKickbackFail").with("r", room.show == null ? "2" : "1"));
            return;
        }
        User u = c.user;
        toRoom(room, x -> msg("kickbackResult").with("r", String.join(",|", "SKK" + numberFor(x, room), u.idString(),
                clean(u.nickname), live.richLevel(u))).with("uimg", "").with("uimgh", ""));
    }

    // ---- co-hosting ----

    private void mic(Conn c, JsonObject o) {
        Live.Room room = c.room;
        String action = str(o, "action");
        String number = str(o, "usernumber");
        switch (action) {
            case "lianmai_apply": {
                if (c.user.id == room.anchorId) {
                    alert(c, "主播不能申请连麦");
                    return;
                }
                toUser(room, room.anchorId, msg("userInfoUpdate").with("action", "lianmai_message").with("data",
                        String.join(",|", c.user.idString(), Live.roomNumber(c.user), clean(c.user.nickname))));
                return;
            }
            case "lianmai_info": {
                if (c.user.id != room.anchorId) {
                    alert(c, "只有主播可以操作");
                    return;
                }
                User t = live.anchorByNumber(number);
                if (t == null || !room.present.containsKey(t.id)) {
                    alert(c, "对方已离开房间");
                    return;
                }
                if ("agree".equals(str(o, "position"))) {
                    toUser(room, t.id, msg("userInfoUpdate").with("action", "lianmai_success").with("data", ""));
                } else {
                    toUser(room, t.id, msg("infoAlert").with("msg", "主播拒绝了您的连麦请求"));
                }
                return;
            }
            case "lianmai_ann": {
                String who = number.isEmpty() ? Live.roomNumber(c.user) : number;
                int seat = room.mics.computeIfAbsent(who, k -> room.mics.size() + 1);
                String url = Seed.str(state.config(), "pull_address", "rtmp://{hostname}/live/{unique_id}")
                        .replace("{hostname}", state.settings.hostName).replace("{unique_id}", who);
                toRoom(room, msg("userInfoUpdate").with("action", "lianmai_user").with("data", who + ",|" + url + ",|" + seat));
                return;
            }
            case "lianmai_end": {
                String who = number.isEmpty() ? Live.roomNumber(c.user) : number;
                Integer seat = room.mics.remove(who);
                toRoom(room, msg("userInfoUpdate").with("action", "lianmai_user").with("data", seat == null ? "" : ",|,|" + seat));
                return;
            }
            default:
                alert(c, "不支持的操作: " + action);
        }
    }

    // ---- play requests ----

    /** wan_fromuser {id}: a viewer asks the anchor for a play item; the anchor gets wan_toshow. */
    private void playRequest(Conn c, JsonObject o) {
        Live.Room room = c.room;
        Live.Play p = Live.play(room, str(o, "id"));
        if (p == null) {
            alert(c, "该玩法已不存在");
            return;
        }
        if (c.user.id == room.anchorId) {
            alert(c, "不能向自己申请");
            return;
        }
        if (c.user.balance < p.money) {
            alert(c, "余额不足");
            return;
        }
        if (!room.present.containsKey(room.anchorId)) {
            alert(c, "主播不在房间");
            return;
        }
        toUser(room, room.anchorId, msg("wan_toshow").with("id", p.id).with("title", p.title).with("introduce", p.intr)
                .with("money", String.valueOf(p.money)).with("nickname", c.user.nickname).with("userid", c.user.idString())
                .with("avatar", state.settings.url(c.user.avatarPath()) + "?t=" + c.user.update_avatar_time));
    }

    /** wan_fromshow {id ("0" refuses), userid, title, money}: the anchor answers; accepting takes the item's price from the viewer. */
    private void playAnswer(Conn c, JsonObject o) {
        Live.Room room = c.room;
        if (c.user.id != room.anchorId) {
            alert(c, "只有主播可以操作");
            return;
        }
        User viewer = state.userById(str(o, "userid"));
        if (viewer == null) {
            alert(c, "用户不存在");
            return;
        }
        String id = str(o, "id");
        if ("0".equals(id) || id.isEmpty()) {
            toUser(room, viewer.id, msg("wan_jujue").with("msg", "主播拒绝了您的请求").with("title", str(o, "title"))
                    .with("money", str(o, "money")));
            return;
        }
        Live.Play p = Live.play(room, id);
        if (p == null) {
            alert(c, "该玩法已不存在");
            return;
        }
        if (viewer.balance < p.money) {
            alert(c, "对方余额不足");
            toUser(room, viewer.id, msg("wan_jujue").with("msg", "余额不足，请充值").with("title", p.title)
                    .with("money", String.valueOf(p.money)));
            return;
        }
        viewer.balance -= p.money;
        live.record("play", viewer, c.user, room, "wan" + p.id, p.title, null, 1, p.money, p.money, false);
        toUser(room, viewer.id, msg("infoAlert").with("msg", "主播接受了您的请求：" + p.title));
        sys(room, viewer.nickname + " 点了 " + p.title);
    }

    // ---- timer ----

    private void tick() {
        try {
            synchronized (state) {
                ticks++;
                long now = System.currentTimeMillis();
                long timeout = Seed.num(state.config(), "show_timeout_seconds", 60) * 1000;
                for (Live.Room room : live.liveRooms()) {
                    if (!room.present.containsKey(room.anchorId) && now - room.anchorSeen > timeout) {
                        Live.Show show = live.endShow(room, true);
                        Server.log("show " + show.id + " ended: the anchor has been gone " + (now - room.anchorSeen) / 1000 + " s");
                        toRoom(room, msg("sendGiftResult").with("r", "END").with("uimg", "").with("uimgh", ""));
                    }
                }
                live.expirePackets();
                for (Conn c : new ArrayList<>(conns.values())) {
                    if (now - c.lastSeen > 90_000) {
                        c.ws.close(1001, "silent");
                    } else if (ticks % 5 == 0) {
                        send(c, msg("ping"));
                    }
                }
            }
        } catch (RuntimeException e) {
            Server.log("room server timer: " + e);
        }
    }
}
