package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * People: follow and unfollow (v2/follow/ID, v2/unfollow/ID), fans (v2/fans), follows (v2/follows), friends (v2/friends: mutual
 * follows), searching users (v2/users/search), reporting a user (v2/report/person/ID), and the
 * rankings, all computed from the gifts
 * really sent (the records of {@link Live}): a user's contributors (v2/rankinglist/person), the
 * platform's spenders (rankinglist/platform) and receivers (rankinglist/plateformreceive), the top
 * sender of each gift (rankinglist/gift), game winners (rankinglist/yingxiong, from the games
 * area's bets) and the gift lists
 * of the gift-star and event rankings (rankinglist/giftstarlist, activitygiftlist) with who received
 * or sent most of one (rankinglist/giftstar, activitygift). Answers in the
 * field names of the app's pojo ResponseResult, FanFavListResponse, UserListResponse,
 * ContributionResponse, TagListResponse.
 */
public final class SocialApi implements Area {

    @Override
    public void register(State state) {
        Api.register("v2/follow", this::follow);
        Api.register("v2/unfollow", this::unfollow);
        Api.register("v2/friends", req -> people(req, "friends"));
        Api.register("v2/fans", req -> people(req, "fans"));
        Api.register("v2/follows", req -> people(req, "follows"));
        Api.register("v2/report/person", this::report);
        Api.register("v2/rankinglist/person", this::person);
        Api.register("v2/rankinglist/platform", this::platform);
        Api.register("v2/rankinglist/plateformreceive", this::platformReceive);
        Api.register("v2/rankinglist/gift", this::giftRank);
        Api.register("v2/rankinglist/yingxiong", this::heroes);
        Api.register("v2/rankinglist/giftstarlist", this::giftStars);
        Api.register("v2/rankinglist/activitygiftlist", this::eventGifts);
        Api.register("v2/users/search", this::search);
        Api.register("v2/rankinglist/giftstar", this::giftStar);
        Api.register("v2/rankinglist/activitygift", this::giftStar);
    }

    private static User target(Req req) {
        String id = req.suffix.isEmpty() ? req.param("id", req.param("userid", null)) : req.suffix;
        User u = req.state.userById(id);
        if (u == null) {
            u = req.state.userByNumber(id);
        }
        if (u == null) {
            throw ApiError.notFound("用户不存在");
        }
        return u;
    }

    /** v2/follow/ID: the caller follows ID; answers the new counts (fans_num of ID, follow_num of the caller). */
    private Object follow(Req req) {
        State s = req.state;
        User me = req.user();
        User star = target(req);
        if (star.id == me.id) {
            throw ApiError.refused("您不能关注自己");
        }
        boolean changed = s.follow(me, star);
        return Obj.ok().with("api_msg", changed ? "关注成功" : "已关注").with("is_follow", "1")
                .with("fans_num", (long) s.fansOf(star).size()).with("follow_num", (long) s.followsOf(me).size());
    }

    /** v2/unfollow/ID. */
    private Object unfollow(Req req) {
        State s = req.state;
        User me = req.user();
        User star = target(req);
        boolean changed = s.unfollow(me, star);
        return Obj.ok().with("api_msg", changed ? "已取消关注" : "未关注").with("is_follow", "0")
                .with("fans_num", (long) s.fansOf(star).size()).with("follow_num", (long) s.followsOf(me).size());
    }

    /**
     * v2/friends, v2/fans, v2/follows: user_id (default the caller), page (from 0), num. Those who
     * follow each other with the user, the user's fans, or those the user follows. FanFavListResponse.
     */
    private Object people(Req req, String which) {
        State s = req.state;
        User me = req.user();
        User u = me;
        String id = req.param("user_id", null);
        if (id != null) {
            u = s.userById(id);
            if (u == null) {
                throw ApiError.notFound("用户不存在");
            }
        }
        Set<Long> fans = new HashSet<>(s.fansOf(u));
        List<Obj> all = new ArrayList<>();
        Live live = Live.of(s);
        for (Long f : "fans".equals(which) ? s.fansOf(u) : s.followsOf(u)) {
            User x = s.userById(f);
            if (x != null && (!"friends".equals(which) || fans.contains(f))) {
                all.add(new Obj().with("target", live.brief(x, me)).with("time", String.valueOf(x.reg_time)));
            }
        }
        return Obj.ok().with("data", Live.page(all, req.intParam("page", 0), req.intParam("num", 20)));
    }

    /** Seconds of the last-seen choices of the search: 1 now (5 minutes), 2 15 minutes, 3 an hour, 4 a day, 5 three days. */
    private static final long[] SEEN = {0, 300, 900, 3600, 86400, 3 * 86400};
    /** Ages of the search's age choices 1..5: from, to (years). */
    private static final int[][] AGES = {{0, 200}, {18, 22}, {23, 26}, {27, 30}, {31, 35}, {36, 200}};

    /**
     * v2/users/search: page (from 0), num, and either keyword (in the nickname, or the user or
     * room number; range=friend: only among the caller's fans and follows) or the filters gender
     * (1, 0; -1 any), time (last seen, 1..5), age (1..5; -1 any), city (a region code, id or name:
     * the home city) and star (the sign's code 1..12, from the birthday). The caller is left out;
     * the last seen first. UserListResponse data [users].
     */
    private Object search(Req req) {
        State s = req.state;
        User me = req.user();
        Live live = Live.of(s);
        String keyword = req.param("keyword", null);
        Set<Long> range = null;
        if ("friend".equals(req.param("range", null))) {
            range = new HashSet<>(s.fansOf(me));
            range.addAll(s.followsOf(me));
        }
        String gender = req.param("gender", "-1");
        int time = Math.max(0, Math.min(SEEN.length - 1, req.intParam("time", 0)));
        int age = Math.max(0, Math.min(AGES.length - 1, req.intParam("age", 0)));
        String city = req.param("city", "");
        String cityKey = city.isEmpty() ? "" : LiveApi.cityKey(LiveApi.cityName(s, city));
        String star = req.param("star", "");
        long now = System.currentTimeMillis() / 1000;
        List<User> users = new ArrayList<>(s.users());
        users.sort(Comparator.comparing((User u) -> -u.last_active));
        List<Obj> all = new ArrayList<>();
        for (User u : users) {
            if (u.id == me.id || range != null && !range.contains(u.id)) {
                continue;
            }
            if (keyword != null) {
                String k = keyword.trim();
                if (k.isEmpty() || !(u.nickname != null && u.nickname.contains(k) || k.equals(u.unique_id) || k.equals(Live.roomNumber(u)))) {
                    continue;
                }
            } else {
                String years = Views.age(u.birthday);
                if (!"-1".equals(gender) && !gender.equals(u.gender)
                        || time > 0 && now - u.last_active > SEEN[time]
                        || age > 0 && (years == null || Integer.parseInt(years) < AGES[age][0] || Integer.parseInt(years) > AGES[age][1])
                        || !cityKey.isEmpty() && !cityKey.equals(LiveApi.cityKey(u.hometown_city))
                        || !star.isEmpty() && !star.equals(Views.constellation(u.birthday))) {
                    continue;
                }
            }
            all.add(live.brief(u, me));
        }
        return Obj.ok().with("data", Live.page(all, req.intParam("page", 0), req.intParam("num", 20)));
    }

    /** v2/report/person/ID: once a day per reporter and user. */
    private Object report(Req req) {
        Live live = Live.of(req.state);
        User me = req.user();
        User u = target(req);
        if (u.id == me.id) {
            throw ApiError.refused("不能举报自己");
        }
        long since = System.currentTimeMillis() - 24L * 3600 * 1000;
        for (Live.Report r : live.reports) {
            if (r.from == me.id && r.target == u.id && r.time > since) {
                throw new ApiError("409", "您已经举报过了，我们会尽快处理");
            }
        }
        Live.Report r = new Live.Report();
        r.from = me.id;
        r.target = u.id;
        r.time = System.currentTimeMillis();
        live.reports.add(r);
        Server.log("user " + me.id + " reported user " + u.id);
        return Obj.ok().with("api_msg", "举报成功");
    }

    /** Sums per user (sender or receiver) over the records with a receiver since start, largest first. */
    private static List<Map.Entry<Long, Long>> sums(Live live, long start, boolean byReceiver, Long onlyTo, String giftId) {
        Map<Long, Long> sum = new LinkedHashMap<>();
        for (Live.Record r : live.records) {
            if (r.to == 0 || r.time < start) {
                continue;
            }
            if (onlyTo != null && r.to != onlyTo) {
                continue;
            }
            if (giftId != null && !giftId.equals(r.giftId)) {
                continue;
            }
            long key = byReceiver ? r.to : r.from;
            long value = giftId != null ? r.count : byReceiver ? r.points : r.coins;
            sum.merge(key, value, Long::sum);
        }
        List<Map.Entry<Long, Long>> list = new ArrayList<>(sum.entrySet());
        list.sort(Comparator.comparing((Map.Entry<Long, Long> e) -> -e.getValue()));
        return list;
    }

    private static Obj rankAnswer(Req req, List<Map.Entry<Long, Long>> list, String role) {
        State s = req.state;
        Live live = Live.of(s);
        User viewer = req.optUser();
        List<Obj> data = new ArrayList<>();
        for (Map.Entry<Long, Long> e : Live.page(list, req.intParam("page", 0), req.intParam("num", 20))) {
            User u = s.userById(e.getKey());
            if (u != null) {
                data.add(new Obj().with(role, live.brief(u, viewer)).with("total", String.valueOf(e.getValue())));
            }
        }
        return Obj.ok().with("data", data);
    }

    /** v2/rankinglist/person: id (the receiver, default the caller), type day|week|month|total, page, num. Who gave the user most (coins). */
    private Object person(Req req) {
        State s = req.state;
        User u = req.param("id", null) == null ? req.user() : s.userById(req.param("id"));
        if (u == null) {
            throw ApiError.notFound("用户不存在");
        }
        Live live = Live.of(s);
        return rankAnswer(req, sums(live, Live.periodStart(req.param("type", "all")), false, u.id, null), "consumer");
    }

    /** rankinglist/platform: type, page, num. The biggest spenders (coins given). */
    private Object platform(Req req) {
        Live live = Live.of(req.state);
        return rankAnswer(req, sums(live, Live.periodStart(req.param("type", "all")), false, null, null), "consumer");
    }

    /** rankinglist/plateformreceive: type, page, num. Those who received most (points). */
    private Object platformReceive(Req req) {
        Live live = Live.of(req.state);
        return rankAnswer(req, sums(live, Live.periodStart(req.param("type", "all")), true, null, null), "receiver");
    }

    /**
     * rankinglist/gift: type, page, num. For each gift sent in the period, its top sender with the
     * count sent (total), the gift's name and image; the dearest totals first.
     */
    private Object giftRank(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User viewer = req.optUser();
        long start = Live.periodStart(req.param("type", "all"));
        List<Obj> all = new ArrayList<>();
        List<Long> worth = new ArrayList<>();
        for (JsonElement e : Seed.arr(s.seed, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            String id = Seed.str(g, "id", "");
            List<Map.Entry<Long, Long>> top = sums(live, start, false, null, id);
            if (top.isEmpty()) {
                continue;
            }
            User u = s.userById(top.get(0).getKey());
            if (u == null) {
                continue;
            }
            all.add(new Obj().with("consumer", live.brief(u, viewer)).with("total", String.valueOf(top.get(0).getValue()))
                    .with("giftname", Seed.str(g, "name", "")).with("giftimage", Seed.str(g, "icon", "")).with("giftid", id));
            worth.add(top.get(0).getValue() * Seed.num(g, "price", 0));
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparing((Integer i) -> -worth.get(i)));
        List<Obj> sorted = new ArrayList<>();
        for (Integer i : order) {
            sorted.add(all.get(i));
        }
        return Obj.ok().with("data", Live.page(sorted, req.intParam("page", 0), req.intParam("num", 20)));
    }

    /**
     * rankinglist/yingxiong: type, page, num, gameid. The game players who won most in the period
     * (the games area's bets: the sum of what came back to them), as consumer with total.
     */
    private Object heroes(Req req) {
        State s = req.state;
        long start = Live.periodStart(req.param("type", "all")) / 1000;
        String game = req.param("gameid", null);
        Map<Long, Long> sum = new LinkedHashMap<>();
        for (Map.Entry<Long, List<GameApi.Bet>> e : GameApi.bets(s).byUser.entrySet()) {
            for (GameApi.Bet b : e.getValue()) {
                if (b.time >= start && b.win > 0 && (game == null || game.equals(b.gameid))) {
                    sum.merge(e.getKey(), b.win, Long::sum);
                }
            }
        }
        List<Map.Entry<Long, Long>> list = new ArrayList<>(sum.entrySet());
        list.sort(Comparator.comparing((Map.Entry<Long, Long> e) -> -e.getValue()));
        return rankAnswer(req, list, "consumer");
    }

    /**
     * rankinglist/giftstar, rankinglist/activitygift: gift_id, type receive|send, page, num. Those
     * who received (receiver) or sent (consumer) most of that gift, the count as total.
     */
    private Object giftStar(Req req) {
        Live live = Live.of(req.state);
        boolean receive = "receive".equals(req.param("type", "send"));
        String gift = req.need("gift_id", "请选择礼物");
        return rankAnswer(req, sums(live, 0, receive, null, gift), receive ? "receiver" : "consumer");
    }

    /** rankinglist/giftstarlist: the gifts of the catalogue, TagListResponse data [{gift_id, gift_name}]. */
    private Object giftStars(Req req) {
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            data.add(new Obj().with("gift_id", Seed.str(g, "id", "")).with("gift_name", Seed.str(g, "name", "")));
        }
        return Obj.ok().with("data", data);
    }

    /** rankinglist/activitygiftlist: the gifts the seed marks as event gifts ("activity": "1"). */
    private Object eventGifts(Req req) {
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            if ("1".equals(Seed.str(g, "activity", "0"))) {
                data.add(new Obj().with("gift_id", Seed.str(g, "id", "")).with("gift_name", Seed.str(g, "name", "")));
            }
        }
        return Obj.ok().with("data", data);
    }
}
