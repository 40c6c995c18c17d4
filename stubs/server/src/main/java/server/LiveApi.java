package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Live rooms over HTTP: starting and ending a show (iumobile/apis/index.php actions startshow,
 * endshow), the room's info (get_room_info), who is in it now (getuserlist, also its guards),
 * the room a password opens (get_roomnumber), the room's admins (v2/live/ROOM/guard/list), the
 * anchor's play items (room_wan_edit, room_wan_del, get_room_wan, get_room_wan_room), the home
 * lists of live rooms (v2/live/list/hot, follow, nearby/CODE, xiaoyuan, anchor-tag/ID), the tags
 * (v2/live/tag/list, v2/tags/anchor), banners (v2/adbanner) and anchor impressions
 * (v2/zhuboyingxiang, v2/zhuboyingxiang_set). Answers in the field names of the app's pojo
 * RoomInfo, UserList, AdminListResponse, PlayListResponse, LiveListResponse, LiveTagResponse,
 * HomeTagsResponse, AdvResponse, ZhuboYXResponse. Starts the room server ({@link RoomServer}).
 */
public final class LiveApi implements Area {

    @Override
    public void register(State state) {
        Api.register("iumobile/apis/index.php?action=startshow", this::startShow);
        Api.register("iumobile/apis/index.php?action=endshow", this::endShow);
        Api.register("iumobile/apis/index.php?action=get_room_info", this::roomInfo);
        Api.register("iumobile/apis/index.php?action=getuserlist", this::userList);
        Api.register("iumobile/apis/index.php?action=get_roomnumber", this::roomByPassword);
        Api.register("iumobile/apis/index.php?action=room_wan_edit", this::playEdit);
        Api.register("iumobile/apis/index.php?action=room_wan_del", this::playDelete);
        Api.register("iumobile/apis/index.php?action=get_room_wan", this::myPlays);
        Api.register("iumobile/apis/index.php?action=get_room_wan_room", this::roomPlays);
        Api.register("v2/live", this::roomSub);
        Api.register("v2/live/list/hot", this::hotList);
        Api.register("v2/live/list/follow", this::followList);
        Api.register("v2/live/list/nearby", this::nearbyList);
        Api.register("v2/live/list/xiaoyuan", this::newList);
        Api.register("v2/live/list/anchor-tag", this::tagList);
        Api.register("v2/live/tag/list", this::liveTags);
        Api.register("v2/tags/anchor", this::anchorTags);
        Api.register("v2/adbanner", this::banners);
        Api.register("v2/zhuboyingxiang", this::impressions);
        Api.register("v2/zhuboyingxiang_set", this::setImpressions);
        // A user's detail asked with roomnumber carries the user's block level in that room, and
        // every detail the impressions viewers gave the user as an anchor.
        Views.detailExtras.add((detail, user, viewer, req) -> {
            Live live = Live.of(req == null ? state : req.state);
            String number = req == null ? null : req.param("roomnumber", null);
            User anchor = live.anchorByNumber(number);
            if (anchor != null) {
                detail.with("black_level", Live.blockLevel(live.room(anchor), user));
            }
            detail.with("yinxiang", topImpressions(live, user));
        });
    }

    @Override
    public void start(State state) throws Exception {
        new RoomServer(state).begin();
    }

    // ---- shows ----

    /**
     * startshow: token; optional title, city, gameid, cateid (an anchor tag), setpwd ("1" makes a
     * password room). The caller's room goes live (again: its title and the rest change, the show
     * stays). Refused while streaming is banned or, with the config's person_verify "1", before the
     * identity check passed. Answers showid, roomnumber, title and pwd (empty for a public room).
     */
    private Object startShow(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        Views.review(s, u);
        if (u.no_play) {
            throw ApiError.refused("您已被禁播");
        }
        if ("1".equals(Seed.str(s.config(), "person_verify", "0")) && u.person_verify != 3) {
            throw ApiError.refused("请先完成实名认证");
        }
        String title = req.param("title", Seed.str(s.config(), "kaibo_title", u.nickname + "的直播"));
        if (title.length() > 40) {
            throw ApiError.bad("标题最多40个字");
        }
        String cateid = req.param("cateid", null);
        if (cateid != null && findTag(s, cateid) == null) {
            throw ApiError.bad("话题不存在");
        }
        Live.Room room = live.room(u);
        Live.Show show = room.show != null ? room.show : live.startShow(u);
        show.title = title;
        show.city = req.param("city", show.city);
        show.gameid = req.param("gameid", null);
        show.cateid = cateid;
        if ("1".equals(req.param("setpwd"))) {
            if (show.pwd == null) {
                show.pwd = live.newPassword();
            }
        } else {
            show.pwd = null;
        }
        Server.log("show " + show.id + " of user " + u.id + " live in room " + Live.roomNumber(u) + ": " + title
                + (show.pwd != null ? " (password room)" : ""));
        return Obj.ok().with("showid", show.id).with("roomnumber", Live.roomNumber(u)).with("title", show.title)
                .with("pwd", show.pwd == null ? "" : show.pwd);
    }

    /**
     * endshow: token. The caller's show stops; answers its summary (what PlayLiveFinishActivity
     * shows): duration (seconds), viewers (different viewers), peak, count (in the room now),
     * points received, new fans, and the anchor's totals.
     */
    private Object endShow(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        Live.Room room = live.room(u);
        Live.Show show = live.endShow(room, false);
        if (show == null) {
            throw ApiError.notFound("您当前没有在直播");
        }
        Server.log("show " + show.id + " of user " + u.id + " ended");
        return summary(s, live, u, room, show);
    }

    static Obj summary(State s, Live live, User u, Live.Room room, Live.Show show) {
        int fans = s.fansOf(u).size();
        return Obj.ok().with("showid", show.id)
                .with("roomnumber", Live.roomNumber(u))
                .with("title", show.title)
                .with("starttime", String.valueOf(show.start / 1000))
                .with("endtime", String.valueOf(show.end / 1000))
                .with("duration", String.valueOf(Math.max(0, (show.end - show.start) / 1000)))
                .with("viewers", String.valueOf(show.viewers.size()))
                .with("peak", String.valueOf(show.peak))
                .with("count", String.valueOf(live.viewerCount(room)))
                .with("points", String.valueOf(show.points))
                .with("fans", String.valueOf(Math.max(0, fans - show.startFans)))
                .with("fans_num", (long) fans)
                .with("total_ticket", String.valueOf(u.total_ticket));
    }

    /** The room of roomnumber; refuses with 404. */
    private static User anchorOf(Req req, Live live) {
        User anchor = live.anchorByNumber(req.param("roomnumber", null));
        if (anchor == null) {
            throw ApiError.notFound("房间不存在");
        }
        return anchor;
    }

    /**
     * get_room_info: roomnumber, token. RoomInfo: the anchor, the show (showtitle, showid, pwd,
     * endtime empty while live, else the end of the last show), the caller's follow and block level,
     * the pull address, and for a show with a game the game page (game_url, with the caller's token).
     */
    private Object roomInfo(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User viewer = req.optUser();
        User anchor = anchorOf(req, live);
        Live.Room room = live.room(anchor);
        Live.Show show = room.show;
        String endtime = "";
        if (show == null) {
            endtime = String.valueOf(room.last != null ? room.last.end / 1000 : anchor.reg_time);
        }
        String cover = anchor.live_banner == null ? "" : anchor.live_banner.split(",")[0];
        cover = cover.startsWith("uploads/cover/") ? cover.substring("uploads/cover/".length()) : "";
        String pull = Seed.str(s.config(), "pull_address", "rtmp://{hostname}/live/{unique_id}")
                .replace("{hostname}", s.settings.hostName).replace("{unique_id}", anchor.unique_id);
        // A show played with a game (startshow gameid): the room's web view loads the games area's page.
        String gameUrl = "";
        String touch = "0";
        JsonObject game = show != null && show.gameid != null ? GameApi.game(s, show.gameid) : null;
        if (game != null) {
            gameUrl = s.settings.url("v2/goto_game_page?gameid=" + show.gameid + "&roomnumber=" + Live.roomNumber(anchor)
                    + "&platform=android" + (viewer != null ? "&userid=" + viewer.id + "&token=" + s.sessionToken(req.tokenCandidates()) : ""));
            touch = Seed.str(game, "touch_height", Seed.str(game, "height", "0"));
        }
        return Obj.ok()
                .with("userid", anchor.idString())
                .with("update_avatar_time", String.valueOf(anchor.update_avatar_time))
                .with("roomnumber", Live.roomNumber(anchor))
                .with("nickname", anchor.nickname)
                .with("gxqm", anchor.summary == null ? "" : anchor.summary)
                .with("totalpoint", String.valueOf(anchor.total_ticket))
                .with("viplevel", Live.isVip(anchor) ? "1" : "0")
                .with("showtitle", show != null ? show.title : room.last != null ? room.last.title : "")
                .with("showid", String.valueOf(show != null ? show.id : room.last != null ? room.last.id : 0))
                .with("isfav", viewer != null && (viewer.id == anchor.id || s.isFollowing(viewer, anchor)) ? "1" : "0")
                .with("game_url", gameUrl)
                .with("bottom_url", "")
                .with("bottom_url_height", "0")
                .with("touch_height", touch)
                .with("blocklevel", Live.blockLevel(room, viewer))
                .with("richlevel", live.richLevel(anchor))
                .with("endtime", endtime)
                .with("isphone", "1")
                .with("download_video_add", pull)
                .with("pwd", show != null && show.pwd != null ? show.pwd : "")
                .with("upload_cover", cover)
                .with("people_num", String.valueOf(live.viewerCount(room)));
    }

    /**
     * getuserlist: roomnumber, page (from 1), pagesize: who is in the room now, the anchor left
     * out, VIPs and higher levels first; num the viewer count. With guard=1: the room's guards.
     * UserList: code "200", user [{userid, nickname, update_avatar_time, richlevel, viplevel, guard_time}].
     */
    private Object userList(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User anchor = anchorOf(req, live);
        Live.Room room = live.room(anchor);
        List<Obj> users = new ArrayList<>();
        if ("1".equals(req.param("guard"))) {
            long now = System.currentTimeMillis() / 1000;
            room.guards.values().removeIf(until -> until <= now);
            for (Map.Entry<Long, Long> g : room.guards.entrySet()) {
                User u = s.userById(g.getKey());
                if (u != null) {
                    long days = (g.getValue() - now + 86399) / 86400;
                    users.add(roomUser(live, u).with("guard_time", days + "天"));
                }
            }
            return Obj.ok().with("code", "200").with("num", String.valueOf(users.size())).with("user", users);
        }
        List<User> here = new ArrayList<>();
        for (Long id : room.present.keySet()) {
            User u = s.userById(id);
            if (u != null && u.id != anchor.id) {
                here.add(u);
            }
        }
        List<User> sorted = new ArrayList<>(here);
        sorted.sort(Comparator.comparing((User u) -> Live.isVip(u) ? 0 : 1).thenComparing(u -> -u.exp));
        int size = Math.max(1, Math.min(100, req.intParam("pagesize", 20)));
        int page = Math.max(1, req.intParam("page", 1));
        for (User u : Live.page(sorted, page - 1, size)) {
            users.add(roomUser(live, u));
        }
        return Obj.ok().with("code", "200").with("num", String.valueOf(here.size())).with("user", users);
    }

    private static Obj roomUser(Live live, User u) {
        return new Obj().with("userid", u.idString())
                .with("nickname", u.nickname)
                .with("update_avatar_time", String.valueOf(u.update_avatar_time))
                .with("richlevel", live.richLevel(u))
                .with("viplevel", Live.isVip(u) ? "1" : "0");
    }

    /** get_roomnumber: pwd. The number of the live room with that password; roomnumber "0" and 404 if none. */
    private Object roomByPassword(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        String pwd = req.param("pwd", "");
        for (Live.Room r : live.liveRooms()) {
            if (r.show.pwd != null && r.show.pwd.equals(pwd)) {
                User anchor = s.userById(r.anchorId);
                return Obj.ok().with("roomnumber", Live.roomNumber(anchor));
            }
        }
        return Obj.fail("404", "房间不存在").with("roomnumber", "0");
    }

    /**
     * v2/live/ROOM/guard/list: the room's admins, AdminListResponse data [{guard: {id, nickname, ...}}].
     * v2/live/ROOM/black/list (token of the anchor or an admin): the muted (black_level "2") and kicked
     * ("1") users, data [{id, nickname, update_avatar_time, black_level}]; v2/live/ROOM/black/del/ID lets
     * a kicked user in again.
     */
    private Object roomSub(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        String[] parts = req.suffix.split("/");
        boolean black = parts.length >= 3 && "black".equals(parts[1]);
        if (!black && (parts.length != 3 || !"guard".equals(parts[1]) || !"list".equals(parts[2]))) {
            throw ApiError.notFound("no such api: " + req.path);
        }
        User anchor = live.anchorByNumber(parts[0]);
        if (anchor == null) {
            throw ApiError.notFound("房间不存在");
        }
        if (black) {
            return blackList(req, live, live.room(anchor), parts);
        }
        List<Obj> data = new ArrayList<>();
        for (Long id : live.room(anchor).admins) {
            User u = s.userById(id);
            if (u != null) {
                data.add(new Obj().with("guard", live.brief(u, req.optUser())));
            }
        }
        return Obj.ok().with("data", data);
    }

    private Object blackList(Req req, Live live, Live.Room room, String[] parts) {
        if (!Live.canManage(room, req.user())) {
            throw ApiError.refused("您没有管理权限");
        }
        if (parts.length == 4 && "del".equals(parts[2])) {
            User u = req.state.userById(parts[3]);
            if (u == null || !room.kicked.remove(u.id)) {
                throw ApiError.notFound("该用户不在名单中");
            }
            return Obj.ok().with("api_msg", "已移出名单");
        }
        if (parts.length != 3 || !"list".equals(parts[2])) {
            throw ApiError.notFound("no such api: " + req.path);
        }
        List<Obj> data = new ArrayList<>();
        for (String level : new String[]{"2", "1"}) {
            for (Long id : "2".equals(level) ? room.muted : room.kicked) {
                User u = req.state.userById(id);
                if (u != null) {
                    data.add(new Obj().with("id", u.idString()).with("nickname", u.nickname)
                            .with("update_avatar_time", String.valueOf(u.update_avatar_time)).with("black_level", level));
                }
            }
        }
        return Obj.ok().with("data", data);
    }

    // ---- play items ----

    /** room_wan_edit: token, title, introduce, money (coins, at least 1), id to change one; else adds one (at most 20). */
    private Object playEdit(Req req) {
        Live live = Live.of(req.state);
        User u = req.user();
        Live.Room room = live.room(u);
        String title = req.need("title", "请输入玩法名称");
        String intr = req.param("introduce", "");
        long money;
        try {
            money = Long.parseLong(req.need("money", "请输入金额"));
        } catch (NumberFormatException e) {
            throw ApiError.bad("金额不正确");
        }
        if (money < 1 || money > 10000000) {
            throw ApiError.bad("金额不正确");
        }
        if (title.length() > 20 || intr.length() > 100) {
            throw ApiError.bad("名称最多20字，介绍最多100字");
        }
        String id = req.param("id", null);
        Live.Play p;
        if (id != null && !"0".equals(id)) {
            p = Live.play(room, id);
            if (p == null) {
                throw ApiError.notFound("玩法不存在");
            }
            p.title = title;
            p.intr = intr;
            p.money = money;
        } else {
            if (room.plays.size() >= 20) {
                throw ApiError.refused("最多添加20个玩法");
            }
            p = live.addPlay(room, title, intr, money);
        }
        return Obj.ok().with("api_msg", "保存成功").with("id", p.id);
    }

    /** room_wan_del: token, id. */
    private Object playDelete(Req req) {
        Live live = Live.of(req.state);
        User u = req.user();
        Live.Room room = live.room(u);
        Live.Play p = Live.play(room, req.need("id", "缺少玩法"));
        if (p == null) {
            throw ApiError.notFound("玩法不存在");
        }
        room.plays.remove(p);
        return Obj.ok().with("api_msg", "删除成功");
    }

    private static Obj plays(Live.Room room) {
        List<Obj> data = new ArrayList<>();
        for (Live.Play p : room.plays) {
            data.add(new Obj().with("id", p.id).with("title", p.title).with("intr", p.intr)
                    .with("balance", String.valueOf(p.money)));
        }
        return Obj.ok().with("data", data);
    }

    /** get_room_wan: token. The caller's own play items (PlayListResponse). */
    private Object myPlays(Req req) {
        return plays(Live.of(req.state).room(req.user()));
    }

    /** get_room_wan_room: roomnumber. The room's play items. */
    private Object roomPlays(Req req) {
        Live live = Live.of(req.state);
        return plays(live.room(anchorOf(req, live)));
    }

    // ---- lists ----

    /** A live room as LiveListResponse.LiveItem: anchor {.., haoma = the room number}, location, people_num, endtime "". */
    private static Obj liveItem(Live live, Live.Room r) {
        State s = live.state;
        User a = s.userById(r.anchorId);
        String cover = a.live_banner != null && !a.live_banner.isEmpty() ? a.live_banner.split(",")[0] : a.avatarPath();
        Obj anchor = new Obj().with("id", a.idString())
                .with("nickname", a.nickname)
                .with("gender", a.gender)
                .with("update_avatar_time", String.valueOf(a.update_avatar_time))
                .with("live_banner", cover)
                .with("vip_util", a.vip_util)
                .with("rank_id", live.richLevel(a))
                .with("haoma", Live.roomNumber(a));
        return new Obj().with("anchor", anchor)
                .with("location", r.show.city == null ? (a.hometown_city == null ? "" : a.hometown_city) : r.show.city)
                .with("people_num", String.valueOf(live.viewerCount(r)))
                .with("endtime", "")
                .with("title", r.show.title)
                .with("showid", String.valueOf(r.show.id))
                .with("roomnumber", Live.roomNumber(a));
    }

    private static Obj listAnswer(Live live, List<Live.Room> rooms, Req req) {
        List<Obj> data = new ArrayList<>();
        for (Live.Room r : Live.page(rooms, req.intParam("page", 0), req.intParam("num", 20))) {
            data.add(liveItem(live, r));
        }
        return Obj.ok().with("data", data);
    }

    private static Comparator<Live.Room> byViewers(Live live) {
        return Comparator.comparing((Live.Room r) -> -live.viewerCount(r)).thenComparing(r -> -r.show.points)
                .thenComparing(r -> r.show.start);
    }

    /** v2/live/list/hot: page (from 0), num, optional gameid. Live rooms, most viewers first. */
    private Object hotList(Req req) {
        Live live = Live.of(req.state);
        String gameid = req.param("gameid", null);
        List<Live.Room> rooms = new ArrayList<>();
        for (Live.Room r : live.liveRooms()) {
            if (gameid == null || gameid.equals(r.show.gameid)) {
                rooms.add(r);
            }
        }
        rooms.sort(byViewers(live));
        return listAnswer(live, rooms, req);
    }

    /** v2/live/list/follow: the live rooms of the users the caller follows, latest first. */
    private Object followList(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        Set<Long> follows = new LinkedHashSet<>(s.followsOf(u));
        List<Live.Room> rooms = new ArrayList<>();
        for (Live.Room r : live.liveRooms()) {
            if (follows.contains(r.anchorId)) {
                rooms.add(r);
            }
        }
        rooms.sort(Comparator.comparing((Live.Room r) -> -r.show.start));
        return listAnswer(live, rooms, req);
    }

    /** "深圳市" and "深圳" are the same city. */
    static String cityKey(String c) {
        if (c == null) {
            return "";
        }
        String t = c.trim();
        for (String suffix : new String[]{"市", "地区", "自治州", "盟", "县"}) {
            if (t.length() > suffix.length() + 1 && t.endsWith(suffix)) {
                return t.substring(0, t.length() - suffix.length());
            }
        }
        return t;
    }

    /**
     * v2/live/list/nearby/CODE: the live rooms in the city of that region code (a code of the seed's
     * regions, the map's city code (citycode, the area code: 0755), or a city name): the show's city,
     * else the anchor's home city.
     */
    private Object nearbyList(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        String code = req.suffix.isEmpty() ? req.param("citycode", "") : req.suffix;
        String key = cityKey(cityName(s, code));
        List<Live.Room> rooms = new ArrayList<>();
        for (Live.Room r : live.liveRooms()) {
            User a = s.userById(r.anchorId);
            String where = r.show.city != null ? r.show.city : a.hometown_city;
            if (!key.isEmpty() && key.equals(cityKey(where))) {
                rooms.add(r);
            }
        }
        rooms.sort(byViewers(live));
        return listAnswer(live, rooms, req);
    }

    /** The name of the seed's region with that code, id or map city code; else the code itself (a name). */
    static String cityName(State s, String code) {
        String city = code;
        for (JsonElement e : Seed.arr(s.seed, "regions")) {
            JsonObject r = e.getAsJsonObject();
            if (code.equals(Seed.str(r, "code", null)) || code.equals(Seed.str(r, "id", null))
                    || code.equals(Seed.str(r, "citycode", null))) {
                city = Seed.str(r, "region_name", code);
            }
        }
        return city;
    }

    /** v2/live/list/xiaoyuan: the newest live rooms first. */
    private Object newList(Req req) {
        Live live = Live.of(req.state);
        List<Live.Room> rooms = live.liveRooms();
        rooms.sort(Comparator.comparing((Live.Room r) -> -r.show.start));
        return listAnswer(live, rooms, req);
    }

    /** v2/live/list/anchor-tag/ID: the live rooms whose show has that tag (cateid). */
    private Object tagList(Req req) {
        Live live = Live.of(req.state);
        String tag = req.suffix.isEmpty() ? req.param("gameid", "") : req.suffix;
        List<Live.Room> rooms = new ArrayList<>();
        for (Live.Room r : live.liveRooms()) {
            if (tag.equals(r.show.cateid)) {
                rooms.add(r);
            }
        }
        rooms.sort(byViewers(live));
        return listAnswer(live, rooms, req);
    }

    // ---- tags, banners, impressions ----

    private static JsonObject findTag(State s, String id) {
        for (JsonElement e : Seed.arr(s.seed, "anchor_tags")) {
            if (id.equals(Seed.str(e.getAsJsonObject(), "id", null))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** v2/live/tag/list: the topics a show can have (the seed's anchor_tags), LiveTagResponse data [{id, name}]. */
    private Object liveTags(Req req) {
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "anchor_tags")) {
            JsonObject t = e.getAsJsonObject();
            data.add(new Obj().with("id", Seed.str(t, "id", null)).with("name", Seed.str(t, "name", null)));
        }
        return Obj.ok().with("data", data);
    }

    /** v2/tags/anchor: the home screen's tags with icons and the number of live rooms of each, HomeTagsResponse. */
    private Object anchorTags(Req req) {
        Live live = Live.of(req.state);
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "anchor_tags")) {
            JsonObject t = e.getAsJsonObject();
            String id = Seed.str(t, "id", null);
            long n = live.liveRooms().stream().filter(r -> id != null && id.equals(r.show.cateid)).count();
            data.add(new Obj().with("id", id).with("name", Seed.str(t, "name", null))
                    .with("icon", Seed.str(t, "icon", null)).with("live_num", n));
        }
        return Obj.ok().with("data", data);
    }

    /** v2/adbanner: the seed's banners, AdvResponse data [{banner, rank, url (full), title}]. */
    private Object banners(Req req) {
        State s = req.state;
        List<Obj> data = new ArrayList<>();
        int i = 0;
        for (JsonElement e : Seed.arr(s.seed, "banners")) {
            JsonObject b = e.getAsJsonObject();
            i++;
            data.add(new Obj().with("banner", Seed.str(b, "img", null))
                    .with("rank", (int) Seed.num(b, "rank", i == 9 ? 10 : i))
                    .with("url", s.settings.url(Seed.str(b, "url", "")))
                    .with("title", Seed.str(b, "title", "")));
        }
        return Obj.ok().with("data", data);
    }

    /** The impressions viewers gave the user as an anchor, most given first: [{id (int), name, num}]. */
    static List<Obj> topImpressions(Live live, User anchor) {
        List<Obj> list = new ArrayList<>();
        Live.Room room = live.rooms.get(anchor.id);
        if (room == null) {
            return list;
        }
        for (JsonElement e : Seed.arr(live.state.seed, "impressions")) {
            JsonObject t = e.getAsJsonObject();
            String id = Seed.str(t, "id", "");
            long n = room.impressions.values().stream().filter(set -> set.contains(id)).count();
            if (n > 0) {
                list.add(new Obj().with("id", (int) Seed.num(t, "id", 0)).with("name", Seed.str(t, "name", "")).with("num", n));
            }
        }
        list.sort(Comparator.comparing((Obj o) -> -((Number) o.get("num")).longValue()));
        return list;
    }

    /** v2/zhuboyingxiang: roomnumber, token. The impression catalogue, ischoose "1" for those the caller gave this anchor. */
    private Object impressions(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        Live.Room room = live.room(anchorOf(req, live));
        Set<String> mine = room.impressions.getOrDefault(u.id, new LinkedHashSet<>());
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(s.seed, "impressions")) {
            JsonObject t = e.getAsJsonObject();
            String id = Seed.str(t, "id", "");
            data.add(new Obj().with("id", id).with("name", Seed.str(t, "name", "")).with("ischoose", mine.contains(id) ? "1" : "0"));
        }
        return Obj.ok().with("data", data);
    }

    /** v2/zhuboyingxiang_set: roomnumber, token, yinxiang "1,4" (empty clears). Not for one's own room. */
    private Object setImpressions(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        User anchor = anchorOf(req, live);
        if (anchor.id == u.id) {
            throw ApiError.refused("不能给自己添加印象");
        }
        Set<String> known = new LinkedHashSet<>();
        for (JsonElement e : Seed.arr(s.seed, "impressions")) {
            known.add(Seed.str(e.getAsJsonObject(), "id", ""));
        }
        Set<String> chosen = new LinkedHashSet<>();
        for (String id : req.param("yinxiang", "").split(",")) {
            String t = id.trim();
            if (t.isEmpty()) {
                continue;
            }
            if (!known.contains(t)) {
                throw ApiError.bad("印象不存在");
            }
            chosen.add(t);
        }
        Live.Room room = live.room(anchor);
        if (chosen.isEmpty()) {
            room.impressions.remove(u.id);
        } else {
            room.impressions.put(u.id, chosen);
        }
        return Obj.ok().with("api_msg", "保存成功");
    }
}
