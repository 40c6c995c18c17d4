package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Gifts: the catalogue (v2/gift/list, from the seed's gifts), the caller's bag
 * (v2/user/backpack/list), the gifts sent and received (v2/user/gift/send/list, receive/list, from
 * the records of {@link Live}), a finished share (v2/share/success: counted, with a bag item as
 * reward up to a daily number), and a room's guard plans and buying one (v2/vip/guard,
 * ajax/buy_guard.php). At start it builds the animation zip of every gift at
 * uploads/gift/ID.zip, the file MainActivity downloads and unpacks into its room folder: config.ini
 * (JSON: version = the gift's uptime, mode "plist", repeat), ID.plist (an XML property list:
 * images[0] {path ID.png, subimages [{name, textureRect, spriteOffset, spriteSourceSize,
 * textureRotated}]}) and ID.png (the sprite sheet).
 */
public final class GiftApi implements Area {

    private static final int FRAME = 160;
    private static final int FRAMES = 6;

    @Override
    public void register(State state) throws Exception {
        Api.register("v2/gift/list", this::giftList);
        Api.register("v2/user/backpack/list", this::bagList);
        Api.register("v2/user/gift/send/list", this::sentList);
        Api.register("v2/user/gift/receive/list", this::receivedList);
        Api.register("v2/share/success", this::shared);
        Api.register("v2/vip/guard", this::guardPlans);
        Api.register("ajax/buy_guard.php", this::buyGuard);
        int n = 0;
        for (JsonElement e : Seed.arr(state.seed, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            String id = Seed.str(g, "id", null);
            if (id != null && id.matches("[A-Za-z0-9_]+")) {
                state.files.write("uploads/gift/" + id + ".zip", animationZip(id, Seed.str(g, "uptime", "1"),
                        "1".equals(Seed.str(g, "full", "0"))));
                n++;
            }
        }
        Server.log(n + " gift animation zips built");
    }

    // ---- the animation zip ----

    static byte[] animationZip(String id, String version, boolean full) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            String config = "{\"version\":\"" + version + "\",\"mode\":\"plist\",\"repeat\":" + (full ? 2 : 1)
                    + ",\"frames\":" + FRAMES + "}";
            put(zip, "config.ini", config.getBytes(StandardCharsets.UTF_8));
            put(zip, id + ".plist", plist(id).getBytes(StandardCharsets.UTF_8));
            put(zip, id + ".png", sheet(id));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    static String plist(String id) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n")
                .append("  <key>images</key>\n  <array>\n    <dict>\n")
                .append("      <key>path</key><string>").append(id).append(".png</string>\n")
                .append("      <key>size</key><string>{").append(FRAME * FRAMES).append(',').append(FRAME).append("}</string>\n")
                .append("      <key>subimages</key>\n      <array>\n");
        for (int i = 0; i < FRAMES; i++) {
            sb.append("        <dict>")
                    .append("<key>name</key><string>").append(id).append(String.format("_%02d", i)).append("</string>")
                    .append("<key>textureRect</key><string>{{").append(i * FRAME).append(",0},{").append(FRAME).append(',').append(FRAME).append("}}</string>")
                    .append("<key>spriteOffset</key><string>{0,0}</string>")
                    .append("<key>spriteSourceSize</key><string>{").append(FRAME).append(',').append(FRAME).append("}</string>")
                    .append("<key>textureRotated</key><false/>")
                    .append("</dict>\n");
        }
        sb.append("      </array>\n    </dict>\n  </array>\n</dict>\n</plist>\n");
        return sb.toString();
    }

    /** FRAMES frames side by side: a ring that grows and fades, with the gift id in it. */
    static byte[] sheet(String id) throws IOException {
        BufferedImage img = new BufferedImage(FRAME * FRAMES, FRAME, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float hue = ((id.hashCode() >>> 8) & 0xffff) / 65536f;
        for (int i = 0; i < FRAMES; i++) {
            int x0 = i * FRAME;
            int d = FRAME / 4 + (FRAME * 3 / 4 - 8) * i / (FRAMES - 1);
            int alpha = 255 - 150 * i / (FRAMES - 1);
            Color c = Color.getHSBColor(hue, 0.6f, 1f);
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
            g.setStroke(new BasicStroke(6f));
            g.drawOval(x0 + (FRAME - d) / 2, (FRAME - d) / 2, d, d);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            String t = id;
            int w = g.getFontMetrics().stringWidth(t);
            g.drawString(t, x0 + (FRAME - w) / 2, FRAME / 2 + 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- catalogue and bag ----

    /** v2/gift/list: page (from 0), num. GiftListResponse data [{id, name, price, exp, icon, intr, uptime}]. */
    private Object giftList(Req req) {
        List<Obj> all = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            all.add(new Obj().with("id", Seed.str(g, "id", null))
                    .with("name", Seed.str(g, "name", null))
                    .with("price", Seed.num(g, "price", 0))
                    .with("exp", (int) Seed.num(g, "exp", Seed.num(g, "price", 0)))
                    .with("icon", Seed.str(g, "icon", null))
                    .with("intr", Seed.str(g, "intr", ""))
                    .with("uptime", Seed.str(g, "uptime", "1"))
                    .with("full", Seed.str(g, "full", "0")));
        }
        return Obj.ok().with("data", Live.page(all, req.intParam("page", 0), req.intParam("num", 100)));
    }

    /** v2/user/backpack/list: page (from 0), num. BagListResponse data [{id, item {id, name, icon, intr, desc, exp}, item_num}]. */
    private Object bagList(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        List<Obj> all = new ArrayList<>();
        for (Map.Entry<String, Integer> it : live.bag(u).entrySet()) {
            JsonObject g = live.itemOf(it.getKey());
            if (g == null || it.getValue() <= 0) {
                continue;
            }
            Obj item = new Obj().with("id", it.getKey())
                    .with("name", Seed.str(g, "name", ""))
                    .with("icon", Seed.str(g, "icon", null))
                    .with("intr", Seed.str(g, "intr", ""))
                    .with("desc", Seed.str(g, "desc", Seed.str(g, "intr", "")))
                    .with("exp", (int) Seed.num(g, "exp", Seed.num(g, "price", 0)));
            // the rooms send a bag item as the gift of its id (sendGift giftid = id)
            all.add(new Obj().with("id", it.getKey()).with("item", item).with("item_num", it.getValue()));
        }
        return Obj.ok().with("data", Live.page(all, req.intParam("page", 0), req.intParam("num", 100)));
    }

    // ---- records ----

    private static List<Live.Record> newestFirst(Live live, User u, boolean sent) {
        List<Live.Record> list = new ArrayList<>();
        for (Live.Record r : live.records) {
            if ("gift".equals(r.kind) && (sent ? r.from == u.id : r.to == u.id)) {
                list.add(0, r);
            }
        }
        return list;
    }

    private static Obj giftOf(Live.Record r) {
        return new Obj().with("id", r.giftId).with("name", r.name).with("icon", r.icon);
    }

    /**
     * v2/user/gift/send/list: page (from 0), num. SendGiftRecordResponse: items [{created_at (seconds),
     * item {name, icon}, receiver {id, nickname}, num, coins}], bullet_count = fly messages sent.
     */
    private Object sentList(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        List<Obj> items = new ArrayList<>();
        for (Live.Record r : Live.page(newestFirst(live, u, true), req.intParam("page", 0), req.intParam("num", 20))) {
            User to = s.userById(r.to);
            items.add(new Obj().with("created_at", String.valueOf(r.time / 1000)).with("item", giftOf(r))
                    .with("receiver", new Obj().with("id", String.valueOf(r.to)).with("nickname", to == null ? "" : to.nickname))
                    .with("num", r.count).with("coins", String.valueOf(r.coins)));
        }
        int bullets = 0;
        for (Live.Record r : live.records) {
            if ("fly".equals(r.kind) && r.from == u.id) {
                bullets++;
            }
        }
        return Obj.ok().with("items", items).with("bullet_count", bullets);
    }

    /** v2/user/gift/receive/list: page (from 0), num. ReceiveGiftRecordResponse: items [{created_at, consumer {id, nickname, update_avatar_time}, item, num, points}]. */
    private Object receivedList(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        List<Obj> items = new ArrayList<>();
        for (Live.Record r : Live.page(newestFirst(live, u, false), req.intParam("page", 0), req.intParam("num", 20))) {
            User from = s.userById(r.from);
            Obj consumer = new Obj().with("id", String.valueOf(r.from));
            if (from != null) {
                consumer.with("nickname", from.nickname).with("update_avatar_time", String.valueOf(from.update_avatar_time));
            }
            items.add(new Obj().with("created_at", String.valueOf(r.time / 1000)).with("consumer", consumer)
                    .with("item", giftOf(r)).with("num", r.count).with("points", String.valueOf(r.points)));
        }
        return Obj.ok().with("items", items);
    }

    // ---- share ----

    /**
     * v2/share/success: counts the caller's share; the first share_reward_daily shares of a day each
     * put one share_reward_gift into the bag (config). Answers share_num (today), reward (the item
     * name or empty).
     */
    private Object shared(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        long now = System.currentTimeMillis();
        long today = Live.periodStart("day");
        List<Long> mine = live.shares.computeIfAbsent(u.id, k -> new ArrayList<>());
        mine.add(now);
        long n = mine.stream().filter(t -> t >= today).count();
        String rewardId = Seed.str(s.config(), "share_reward_gift", null);
        long daily = Seed.num(s.config(), "share_reward_daily", 0);
        String reward = "";
        if (rewardId != null && n <= daily && live.itemOf(rewardId) != null) {
            live.addToBag(u, rewardId, 1);
            reward = Seed.str(live.itemOf(rewardId), "name", "");
        }
        return Obj.ok().with("api_msg", reward.isEmpty() ? "分享成功" : "分享成功，获得" + reward)
                .with("share_num", n).with("reward", reward);
    }

    // ---- guards ----

    /** v2/vip/guard: roomnumber. The guard plans of the seed (guard_plans), ShouHuListResponse data [{id, name, validity, price}]. */
    private Object guardPlans(Req req) {
        State s = req.state;
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(s.seed, "guard_plans")) {
            JsonObject p = e.getAsJsonObject();
            data.add(new Obj().with("id", Seed.str(p, "id", null)).with("name", Seed.str(p, "name", ""))
                    .with("validity", Seed.num(p, "days", 30) + "天")
                    .with("price", Seed.num(p, "price", 0) + Seed.str(s.config(), "money_name", "")));
        }
        return Obj.ok().with("data", data);
    }

    /**
     * ajax/buy_guard.php: guard_userid (the anchor), type (a guard plan id), token. Takes the price
     * from the caller's balance, gives the anchor its points, and makes the caller the room's guard
     * for the plan's days (added to a guard still running).
     */
    private Object buyGuard(Req req) {
        State s = req.state;
        Live live = Live.of(s);
        User u = req.user();
        User anchor = s.userById(req.need("guard_userid", "缺少主播"));
        if (anchor == null) {
            throw ApiError.notFound("主播不存在");
        }
        if (anchor.id == u.id) {
            throw ApiError.refused("不能守护自己");
        }
        String type = req.param("type", "1");
        JsonObject plan = null;
        for (JsonElement e : Seed.arr(s.seed, "guard_plans")) {
            if (type.equals(Seed.str(e.getAsJsonObject(), "id", null))) {
                plan = e.getAsJsonObject();
            }
        }
        if (plan == null) {
            throw ApiError.bad("守护类型不存在");
        }
        long price = Seed.num(plan, "price", 0);
        if (u.balance < price) {
            throw new ApiError("402", "余额不足");
        }
        u.balance -= price;
        Live.Room room = live.room(anchor);
        live.record("guard", u, anchor, room, "guard" + type, Seed.str(plan, "name", "守护"), null, 1, price, price, false);
        long now = System.currentTimeMillis() / 1000;
        long from = Math.max(now, room.guards.getOrDefault(u.id, 0L));
        long until = from + Seed.num(plan, "days", 30) * 86400;
        room.guards.put(u.id, until);
        Iterator<Map.Entry<Long, Long>> it = room.guards.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() <= now) {
                it.remove();
            }
        }
        return Obj.ok().with("api_msg", "开通成功").with("guard_until", String.valueOf(until)).with("balance", String.valueOf(u.balance));
    }
}
