package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop: VIP (v2/vip/list, v2/vip/buy/ID), horses or cars (v2/horse/list, v2/horse/buy/ID,
 * v2/users/horse, v2/users/horse/active/ID) and special numbers (v2/haoma/list,
 * v2/haoma/buy/NUMBER, v2/haoma/renew/ID, v2/users/haoma, v2/users/haoma/active/ID), from the seed's
 * vips, horse_groups and haomas. A purchase takes its price from the buyer's balance (refused with
 * api_code 402 when short, see {@link Ledger#spend}) and goes to the buyer or to the user whose
 * number or id is bb_id. What was bought shows in the user's detail: vip_util, haoma (the number in
 * use), horse (the car in use). (The room's guard plans are the gift area's.)
 */
public final class ShopApi implements Area {

    private static final Map<State, Shop> ALL = new IdentityHashMap<>();

    /** Who holds a special number, until when (seconds). */
    static final class Holding {
        long user;
        long until;
    }

    /** The shop's part of the state. */
    static final class Shop {
        /** User id -> horse id -> owned until (seconds), in order of first purchase. */
        final Map<Long, Map<String, Long>> horses = new HashMap<>();
        /** Catalogue id of a special number -> its last buyer (free again once expired). */
        final Map<String, Holding> numbers = new HashMap<>();
    }

    static Shop shop(State s) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(s, k -> new Shop());
        }
    }

    @Override
    public void register(State state) throws Exception {
        Api.register("v2/vip/list", this::vipList);
        Api.register("v2/vip/buy", this::vipBuy);
        Api.register("v2/horse/list", this::horseList);
        Api.register("v2/horse/buy", this::horseBuy);
        Api.register("v2/users/horse", this::myHorses);
        Api.register("v2/users/horse/active", this::horseActive);
        Api.register("v2/haoma/list", this::haomaList);
        Api.register("v2/haoma/buy", this::haomaBuy);
        Api.register("v2/haoma/renew", this::haomaRenew);
        Api.register("v2/users/haoma", this::myHaomas);
        Api.register("v2/users/haoma/active", this::haomaActive);
        Views.detailExtras.add((detail, u, viewer, req) -> {
            sweep(state, u);
            Obj car = horseOf(state, u);
            if (car != null) {
                detail.with("horse", car);
            }
        });
        int n = 0;
        for (JsonObject h : horses(state)) {
            String id = Seed.str(h, "id", "");
            if (id.matches("[A-Za-z0-9_]+")) {
                // MainActivity downloads a horse's animation like a gift's: uploads/gift/ID.zip
                state.files.write("uploads/gift/" + id + ".zip", GiftApi.animationZip(id, Seed.str(h, "uptime", "1"), true));
                n++;
            }
        }
        Server.log(n + " horse animation zips built");
    }

    // ---- catalogue ----

    static List<JsonObject> horses(State s) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement g : Seed.arr(s.seed, "horse_groups")) {
            for (JsonElement h : Seed.arr(g.getAsJsonObject(), "horses")) {
                list.add(h.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject find(State s, String key, String field, String value) {
        for (JsonElement e : Seed.arr(s.seed, key)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(Seed.str(o, field, null))) {
                return o;
            }
        }
        return null;
    }

    static JsonObject horse(State s, String id) {
        for (JsonObject h : horses(s)) {
            if (Seed.str(h, "id", "").equals(id)) {
                return h;
            }
        }
        return null;
    }

    private static Obj horseItem(JsonObject h) {
        return new Obj().with("id", Seed.str(h, "id", null)).with("name", Seed.str(h, "name", null))
                .with("images", Seed.str(h, "images", null)).with("uptime", Seed.str(h, "uptime", "1"))
                .with("need_exp", Seed.str(h, "need_exp", "0")).with("price", Seed.str(h, "price", "0"))
                .with("aging", Seed.str(h, "aging", "")).with("aging_unit", Seed.str(h, "aging_unit", "天"));
    }

    /** The caller, or the user whose number (user number or special number) or id is bb_id. */
    private static User target(Req req, User buyer) {
        String bb = req.param("bb_id", null);
        if (bb == null) {
            return buyer;
        }
        User t = req.state.userByNumber(bb);
        if (t == null) {
            t = req.state.userById(bb);
        }
        if (t == null) {
            throw ApiError.notFound("用户" + bb + "不存在");
        }
        return t;
    }

    private static String who(User buyer, User target) {
        return buyer.id == target.id ? "您" : buyer.nickname + "(" + Live.roomNumber(buyer) + ")为您";
    }

    /** Drops what has expired from the user's detail: a special number no longer held, a horse no longer owned. */
    static void sweep(State s, User u) {
        long now = Ledger.now();
        if (u.haoma != null) {
            JsonObject n = find(s, "haomas", "haoma", u.haoma);
            if (n != null) {
                Holding h = shop(s).numbers.get(Seed.str(n, "id", ""));
                if (h == null || h.user != u.id || h.until <= now) {
                    u.haoma = null;
                }
            }
        }
        if (u.horse != null) {
            Long until = shop(s).horses.getOrDefault(u.id, new HashMap<>()).get(u.horse);
            if (until == null || until <= now) {
                u.horse = null;
            }
        }
    }

    /** The horse the user rides (id, name, images, uptime, expiration), or null. */
    public static Obj horseOf(State s, User u) {
        sweep(s, u);
        JsonObject h = u.horse == null ? null : horse(s, u.horse);
        if (h == null) {
            return null;
        }
        long until = shop(s).horses.get(u.id).get(u.horse);
        return new Obj().with("id", u.horse).with("name", Seed.str(h, "name", null))
                .with("images", Seed.str(h, "images", null)).with("uptime", Seed.str(h, "uptime", "1"))
                .with("expiration", Ledger.time(until));
    }

    /**
     * The "car" of the room server's welcome (WelcomInfo.Car: giftid = the horse id, whose animation
     * is uploads/gift/ID.zip, giftname, and who rides it), or null when the user has no horse in use.
     */
    public static Obj car(State s, User u) {
        Obj h = horseOf(s, u);
        if (h == null) {
            return null;
        }
        String rich = s.levelId("1", u.exp);
        return new Obj().with("giftid", h.get("id")).with("giftname", h.get("name")).with("userid", u.idString())
                .with("nickname", u.nickname).with("richlevel", rich == null ? 1 : Integer.parseInt(rich))
                .with("viplevel", Live.isVip(u) ? "1" : "0").with("update_avatar_time", String.valueOf(u.update_avatar_time));
    }

    // ---- VIP ----

    /** v2/vip/list: VipListResponse data [{id, name, price, aging, aging_unit}]. */
    private Object vipList(Req req) {
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "vips")) {
            JsonObject v = e.getAsJsonObject();
            data.add(new Obj().with("id", Seed.str(v, "id", null)).with("name", Seed.str(v, "name", null))
                    .with("price", Seed.str(v, "price", "0")).with("aging", Seed.str(v, "aging", ""))
                    .with("aging_unit", Seed.str(v, "aging_unit", "月")));
        }
        return Obj.ok().with("data", data);
    }

    /** v2/vip/buy/ID, bb_id: the plan's price from the caller's balance; the target's vip_util moves on by the plan's period. */
    private Object vipBuy(Req req) {
        State s = req.state;
        User buyer = req.user();
        JsonObject plan = find(s, "vips", "id", req.suffix.isEmpty() ? req.param("id", null) : req.suffix);
        if (plan == null) {
            throw ApiError.notFound("没有这个VIP套餐");
        }
        User t = target(req, buyer);
        String name = Seed.str(plan, "name", "VIP");
        Ledger.spend(s, buyer, Seed.num(plan, "price", 0), name + " for user " + t.id);
        t.vip_util = Ledger.extend(t.vip_util, Seed.str(plan, "aging", ""), Seed.str(plan, "aging_unit", "月"));
        PostApi.notify(s, t, "VIP开通成功", who(buyer, t) + "开通了" + name + "，VIP有效期至" + Ledger.time(t.vip_util) + "。");
        return Obj.ok().with("api_msg", "购买成功").with("vip_util", t.vip_util);
    }

    // ---- horses ----

    /** v2/horse/list: HorseListResponse data [{name, horses [{id, name, images, uptime, need_exp, price, aging, aging_unit}]}]. */
    private Object horseList(Req req) {
        List<Obj> groups = new ArrayList<>();
        for (JsonElement g : Seed.arr(req.state.seed, "horse_groups")) {
            List<Obj> items = new ArrayList<>();
            for (JsonElement h : Seed.arr(g.getAsJsonObject(), "horses")) {
                items.add(horseItem(h.getAsJsonObject()));
            }
            groups.add(new Obj().with("name", Seed.str(g.getAsJsonObject(), "name", null)).with("horses", items));
        }
        return Obj.ok().with("data", groups);
    }

    /**
     * v2/horse/buy/ID, bb_id (none: the caller, which is also a renewal from the user's horse list):
     * needs the target's experience to reach the horse's need_exp; the period is added to what is
     * left; a target riding no horse rides this one.
     */
    private Object horseBuy(Req req) {
        State s = req.state;
        User buyer = req.user();
        String id = req.suffix.isEmpty() ? req.param("id", "") : req.suffix;
        JsonObject h = horse(s, id);
        if (h == null) {
            throw ApiError.notFound("没有这个座驾");
        }
        User t = target(req, buyer);
        long need = Seed.num(h, "need_exp", 0);
        if (t.exp < need) {
            throw ApiError.refused((buyer.id == t.id ? "您" : "对方") + "的经验不足" + need + "，还不能使用" + Seed.str(h, "name", "这个座驾"));
        }
        String name = Seed.str(h, "name", "座驾");
        Ledger.spend(s, buyer, Seed.num(h, "price", 0), "horse " + id + " for user " + t.id);
        Map<String, Long> owned = shop(s).horses.computeIfAbsent(t.id, k -> new LinkedHashMap<>());
        long until = Ledger.extend(owned.getOrDefault(id, 0L), Seed.str(h, "aging", ""), Seed.str(h, "aging_unit", "天"));
        owned.put(id, until);
        sweep(s, t);
        if (t.horse == null) {
            t.horse = id;
        }
        PostApi.notify(s, t, "座驾到手", who(buyer, t) + "购买了座驾" + name + "，有效期至" + Ledger.time(until) + "。");
        return Obj.ok().with("api_msg", "购买成功").with("expiration", Ledger.time(until));
    }

    /** v2/users/horse: MyHorseResponse data [{id, active, expiration, horse {name, images, aging, aging_unit, price}}], unexpired ones. */
    private Object myHorses(Req req) {
        State s = req.state;
        User u = req.user();
        sweep(s, u);
        List<Obj> data = new ArrayList<>();
        long now = Ledger.now();
        for (Map.Entry<String, Long> e : shop(s).horses.getOrDefault(u.id, new HashMap<>()).entrySet()) {
            JsonObject h = horse(s, e.getKey());
            if (h == null || e.getValue() <= now) {
                continue;
            }
            Obj horse = horseItem(h);
            horse.remove("id");
            data.add(new Obj().with("id", e.getKey()).with("active", e.getKey().equals(u.horse) ? 1 : 0)
                    .with("expiration", Ledger.time(e.getValue())).with("horse", horse));
        }
        return Obj.ok().with("data", data);
    }

    /** v2/users/horse/active/ID: ride an owned, unexpired horse. */
    private Object horseActive(Req req) {
        State s = req.state;
        User u = req.user();
        String id = req.suffix.isEmpty() ? req.param("id", "") : req.suffix;
        Long until = shop(s).horses.getOrDefault(u.id, new HashMap<>()).get(id);
        if (until == null || until <= Ledger.now()) {
            throw ApiError.notFound("您没有这个座驾或已过期");
        }
        u.horse = id;
        return Obj.ok().with("api_msg", "已激活");
    }

    // ---- special numbers ----

    private static Holding holding(State s, JsonObject n) {
        Holding h = shop(s).numbers.get(Seed.str(n, "id", ""));
        return h != null && h.until > Ledger.now() ? h : null;
    }

    private static Obj numberInfo(JsonObject n) {
        return new Obj().with("aging", Seed.str(n, "aging", "")).with("aging_unit", Seed.str(n, "aging_unit", "月"))
                .with("price", Seed.num(n, "price", 0));
    }

    /** v2/haoma/list (page, num): LianghaoListResponse data [{id, haoma, price, aging, aging_unit}], the numbers nobody holds. */
    private Object haomaList(Req req) {
        State s = req.state;
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(s.seed, "haomas")) {
            JsonObject n = e.getAsJsonObject();
            String number = Seed.str(n, "haoma", "");
            if (holding(s, n) != null || s.userByNumber(number) != null) {
                continue;
            }
            data.add(new Obj().with("id", Seed.str(n, "id", null)).with("haoma", number)
                    .with("price", Seed.str(n, "price", "0")).with("aging", Seed.str(n, "aging", ""))
                    .with("aging_unit", Seed.str(n, "aging_unit", "月")));
        }
        return Obj.ok().with("data", Ledger.page(data, req, 0));
    }

    /** v2/haoma/buy/NUMBER (or catalogue id), bb_id: a number nobody holds; a target using none uses it at once. */
    private Object haomaBuy(Req req) {
        State s = req.state;
        User buyer = req.user();
        String key = req.suffix.isEmpty() ? req.param("haoma", "") : req.suffix;
        JsonObject n = find(s, "haomas", "haoma", key);
        if (n == null) {
            n = find(s, "haomas", "id", key);
        }
        if (n == null) {
            throw ApiError.notFound("没有这个靓号");
        }
        String number = Seed.str(n, "haoma", "");
        User t = target(req, buyer);
        Holding held = holding(s, n);
        User user = s.userByNumber(number);
        if ((held != null && held.user != t.id) || (user != null && user.id != t.id)) {
            throw new ApiError("409", "靓号" + number + "已被购买");
        }
        if (held != null) {
            throw new ApiError("409", "已拥有靓号" + number + "，请在我的靓号里续费");
        }
        Ledger.spend(s, buyer, Seed.num(n, "price", 0), "number " + number + " for user " + t.id);
        Holding h = new Holding();
        h.user = t.id;
        h.until = Ledger.extend(0, Seed.str(n, "aging", ""), Seed.str(n, "aging_unit", "月"));
        shop(s).numbers.put(Seed.str(n, "id", ""), h);
        sweep(s, t);
        if (t.haoma == null) {
            t.haoma = number;
        }
        PostApi.notify(s, t, "靓号到手", who(buyer, t) + "购买了靓号" + number + "，有效期至" + Ledger.time(h.until) + "。");
        return Obj.ok().with("api_msg", "购买成功").with("expiration", Ledger.time(h.until));
    }

    /** v2/haoma/renew/ID: the caller's number (held now, or expired and not bought by another) gets another period. */
    private Object haomaRenew(Req req) {
        State s = req.state;
        User u = req.user();
        JsonObject n = find(s, "haomas", "id", req.suffix.isEmpty() ? req.param("id", "") : req.suffix);
        Holding h = n == null ? null : shop(s).numbers.get(Seed.str(n, "id", ""));
        if (h == null || h.user != u.id) {
            throw ApiError.notFound("您没有这个靓号");
        }
        Ledger.spend(s, u, Seed.num(n, "price", 0), "renewing number " + Seed.str(n, "haoma", ""));
        h.until = Ledger.extend(h.until, Seed.str(n, "aging", ""), Seed.str(n, "aging_unit", "月"));
        return Obj.ok().with("api_msg", "续费成功").with("expiration", Ledger.time(h.until));
    }

    /**
     * v2/users/haoma: MyLiangHaoResponse data [{id, haoma, active, expiration, haoma_info {aging,
     * aging_unit, price}}]: the user's own number first (id "0", price 0: for ever), then the
     * special numbers held now.
     */
    private Object myHaomas(Req req) {
        State s = req.state;
        User u = req.user();
        sweep(s, u);
        List<Obj> data = new ArrayList<>();
        data.add(new Obj().with("id", "0").with("haoma", u.unique_id).with("active", u.haoma == null ? 1 : 0)
                .with("expiration", "").with("haoma_info", new Obj().with("aging", "").with("aging_unit", "").with("price", 0)));
        for (JsonElement e : Seed.arr(s.seed, "haomas")) {
            JsonObject n = e.getAsJsonObject();
            Holding h = holding(s, n);
            if (h == null || h.user != u.id) {
                continue;
            }
            String number = Seed.str(n, "haoma", "");
            data.add(new Obj().with("id", Seed.str(n, "id", null)).with("haoma", number)
                    .with("active", number.equals(u.haoma) ? 1 : 0).with("expiration", Ledger.time(h.until))
                    .with("haoma_info", numberInfo(n)));
        }
        return Obj.ok().with("data", data);
    }

    /** v2/users/haoma/active/ID: use a held number (id "0": the user's own number). */
    private Object haomaActive(Req req) {
        State s = req.state;
        User u = req.user();
        String id = req.suffix.isEmpty() ? req.param("id", "") : req.suffix;
        if ("0".equals(id)) {
            u.haoma = null;
            return Obj.ok().with("api_msg", "已激活");
        }
        JsonObject n = find(s, "haomas", "id", id);
        Holding h = n == null ? null : holding(s, n);
        if (h == null || h.user != u.id) {
            throw ApiError.notFound("您没有这个靓号或已过期");
        }
        u.haoma = Seed.str(n, "haoma", null);
        return Obj.ok().with("api_msg", "已激活");
    }
}
