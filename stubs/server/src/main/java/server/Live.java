package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The live side of the state, shared by the live, social and gift areas and the room server:
 * one room per user (its number is the user's special number, else the user number), the shows
 * (a room is live between startshow and endshow), who is in each room now (open room-server
 * connections), room admins, muted and kicked users, guards, play items and impressions, every
 * gift, fly message, announcement and play really paid for (rankings and records are computed from
 * them), bags, red packets, shares and reports. Change it only holding the state's lock
 * ({@code synchronized (state)}; HTTP handlers already hold it).
 */
public final class Live {

    private static final Map<State, Live> ALL = new IdentityHashMap<>();

    /** The gift id the app sends for a fly message (弹幕) and for an announcement (喇叭). */
    public static final String FLY_ID = "3";
    public static final String ANNOUNCE_ID = "65";

    public final State state;
    final Map<Long, Room> rooms = new HashMap<>();
    final List<Show> shows = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final Map<Long, Map<String, Integer>> bags = new HashMap<>();
    final Map<String, Packet> packets = new LinkedHashMap<>();
    final Map<Long, List<Long>> shares = new HashMap<>();
    final List<Report> reports = new ArrayList<>();
    private long nextShowId = 1;
    private long nextRecordId = 1;
    private long nextPlayId = 1;
    final SecureRandom random = new SecureRandom();

    /** One user's room. */
    static final class Room {
        final long anchorId;
        /** The live show, or null. */
        Show show;
        /** The last ended show, or null. */
        Show last;
        final Set<Long> admins = new LinkedHashSet<>();
        final Set<Long> muted = new LinkedHashSet<>();
        /** Kicked out until the show ends. */
        final Set<Long> kicked = new LinkedHashSet<>();
        /** Guard user id -> guarded until (seconds). */
        final Map<Long, Long> guards = new LinkedHashMap<>();
        final List<Play> plays = new ArrayList<>();
        /** Viewer id -> impression ids the viewer chose for this anchor. */
        final Map<Long, Set<String>> impressions = new LinkedHashMap<>();
        /** User id -> open connections in the room now, in order of joining. */
        final LinkedHashMap<Long, Integer> present = new LinkedHashMap<>();
        /** User number -> co-host seat. */
        final Map<String, Integer> mics = new LinkedHashMap<>();
        /** Last time (ms) the anchor was seen in the room, or started the show. */
        long anchorSeen;

        Room(long anchorId) {
            this.anchorId = anchorId;
        }
    }

    /** One show of a room. */
    static final class Show {
        long id;
        long anchorId;
        String title;
        String city;
        String gameid;
        String cateid;
        /** The room password, or null for a public room. */
        String pwd;
        long start;
        long end;
        final Set<Long> viewers = new LinkedHashSet<>();
        int peak;
        long startTotalTicket;
        int startFans;
        /** Points the anchor received during the show. */
        long points;
        boolean forced;
    }

    /** Something paid for: kind gift, fly, announce, play (to a receiver) or packet (no receiver). */
    static final class Record {
        long id;
        long time;
        String kind;
        long from;
        /** Receiver, 0 for none. */
        long to;
        /** The room it happened in, 0 for none. */
        long roomId;
        long showId;
        String giftId;
        String name;
        String icon;
        int count;
        long coins;
        long points;
        boolean fromBag;
    }

    /** A red packet. */
    static final class Packet {
        String uuid;
        long from;
        long roomId;
        boolean broadcast;
        long total;
        int num;
        String word;
        long time;
        final List<Long> left = new ArrayList<>();
        final Map<Long, Long> takers = new LinkedHashMap<>();
    }

    /** A play item an anchor offers (room_wan). */
    static final class Play {
        String id;
        String title;
        String intr;
        long money;
    }

    static final class Report {
        long from;
        long target;
        long time;
    }

    private Live(State state) {
        this.state = state;
        for (JsonElement e : Seed.arr(state.seed, "bags")) {
            JsonObject b = e.getAsJsonObject();
            User u = state.userByMobile(Seed.str(b, "mobile", null));
            if (u == null) {
                u = state.userByNumber(Seed.str(b, "user", null));
            }
            if (u == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> it : Seed.obj(b, "items").entrySet()) {
                addToBag(u, it.getKey(), it.getValue().getAsInt());
            }
        }
    }

    /** The live state of the server. */
    public static Live of(State s) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(s, Live::new);
        }
    }

    // ---- rooms and shows ----

    /** The number of a user's room: the special number when bought, else the user number. */
    public static String roomNumber(User u) {
        return u.haoma != null && !u.haoma.isEmpty() && !"false".equals(u.haoma) ? u.haoma : u.unique_id;
    }

    Room room(User anchor) {
        return rooms.computeIfAbsent(anchor.id, Room::new);
    }

    Room room(long anchorId) {
        return rooms.computeIfAbsent(anchorId, Room::new);
    }

    /** The user whose room has this number (or user id); null if none. */
    User anchorByNumber(String number) {
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        User u = state.userByNumber(number.trim());
        return u != null ? u : state.userById(number.trim());
    }

    /** The rooms that are live now. */
    List<Room> liveRooms() {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.show != null) {
                list.add(r);
            }
        }
        return list;
    }

    /** Viewers in the room now (the anchor not counted). */
    int viewerCount(Room r) {
        int n = 0;
        for (Long id : r.present.keySet()) {
            if (id != r.anchorId) {
                n++;
            }
        }
        return n;
    }

    Show startShow(User anchor) {
        Room r = room(anchor);
        Show s = new Show();
        s.id = nextShowId++;
        s.anchorId = anchor.id;
        s.start = System.currentTimeMillis();
        s.startTotalTicket = anchor.total_ticket;
        s.startFans = state.fansOf(anchor).size();
        for (Long id : r.present.keySet()) {
            if (id != anchor.id) {
                s.viewers.add(id);
            }
        }
        s.peak = s.viewers.size();
        r.show = s;
        r.kicked.clear();
        r.mics.clear();
        r.anchorSeen = s.start;
        shows.add(s);
        return s;
    }

    /** Ends the room's show (if live) and returns it. */
    Show endShow(Room r, boolean forced) {
        Show s = r.show;
        if (s == null) {
            return null;
        }
        s.end = System.currentTimeMillis();
        s.forced = forced;
        r.show = null;
        r.last = s;
        r.kicked.clear();
        r.mics.clear();
        return s;
    }

    /** A fresh 6-digit room password no live room uses. */
    String newPassword() {
        while (true) {
            String p = String.format("%06d", random.nextInt(1000000));
            boolean used = false;
            for (Room r : rooms.values()) {
                if (r.show != null && p.equals(r.show.pwd)) {
                    used = true;
                }
            }
            if (!used) {
                return p;
            }
        }
    }

    Play addPlay(Room r, String title, String intr, long money) {
        Play p = new Play();
        p.id = String.valueOf(nextPlayId++);
        p.title = title;
        p.intr = intr;
        p.money = money;
        r.plays.add(p);
        return p;
    }

    static Play play(Room r, String id) {
        for (Play p : r.plays) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** True when the user may manage the room (its anchor or one of its admins). */
    static boolean canManage(Room r, User u) {
        return u != null && (u.id == r.anchorId || r.admins.contains(u.id));
    }

    /** "0" none, "1" kicked out of the current show, "2" muted. */
    static String blockLevel(Room r, User u) {
        if (u == null) {
            return "0";
        }
        if (r.kicked.contains(u.id)) {
            return "1";
        }
        return r.muted.contains(u.id) ? "2" : "0";
    }

    // ---- users as the room sees them ----

    /** The rich level id (by exp), "1" when the level table is empty. */
    String richLevel(User u) {
        String id = state.levelId("1", u.exp);
        return id == null ? "1" : id;
    }

    static boolean isVip(User u) {
        return u.vip_util > System.currentTimeMillis() / 1000;
    }

    /** A short user as the lists read it (ranking, friends, fans). */
    Obj brief(User u, User viewer) {
        return new Obj().with("id", u.idString())
                .with("nickname", u.nickname)
                .with("gender", u.gender)
                .with("update_avatar_time", String.valueOf(u.update_avatar_time))
                .with("avatar", u.avatarPath())
                .with("vip_util", u.vip_util)
                .with("rank_id", richLevel(u))
                .with("anchor_rank_id", state.levelId("2", u.total_ticket))
                .with("summary", u.summary)
                .with("haoma", roomNumber(u))
                .with("unique_id", u.unique_id)
                .with("is_follow", viewer != null && state.isFollowing(viewer, u) ? "1" : "0");
    }

    // ---- gifts, bags and money ----

    /** The seed's gift with that id, or null. */
    JsonObject gift(String id) {
        for (JsonElement e : Seed.arr(state.seed, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            if (Seed.str(g, "id", "").equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** A bag item that is not a gift (fly card, horn) from the seed's bag_items, or null. */
    JsonObject bagItem(String id) {
        for (JsonElement e : Seed.arr(state.seed, "bag_items")) {
            JsonObject g = e.getAsJsonObject();
            if (Seed.str(g, "id", "").equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** What a bag entry is: the gift, else the bag item; null if neither. */
    JsonObject itemOf(String id) {
        JsonObject g = gift(id);
        return g != null ? g : bagItem(id);
    }

    Map<String, Integer> bag(User u) {
        return bags.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    void addToBag(User u, String itemId, int n) {
        if (n > 0) {
            bag(u).merge(itemId, n, Integer::sum);
        }
    }

    /** Coins to points for the receiver (config gift_ticket_rate, default 1). */
    long pointsFor(long coins) {
        return Math.round(coins * Seed.dbl(state.config(), "gift_ticket_rate", 1));
    }

    long configPrice(String key, long def) {
        return Seed.num(state.config(), key, def);
    }

    /**
     * Pays for count items of giftId: first from the bag (as many as it holds, as the app counts
     * its bag down for every gift it sends), the rest from the balance at unitPrice. Returns
     * whether the bag gave any; throws ApiError 402, taking nothing, when the balance is short.
     */
    boolean pay(User from, String giftId, int count, long unitPrice) {
        Map<String, Integer> bag = bag(from);
        int have = bag.getOrDefault(giftId, 0);
        int fromBag = Math.min(have, count);
        long cost = unitPrice * (count - fromBag);
        if (from.balance < cost) {
            throw new ApiError("402", "余额不足");
        }
        from.balance -= cost;
        if (fromBag > 0) {
            if (have == fromBag) {
                bag.remove(giftId);
            } else {
                bag.put(giftId, have - fromBag);
            }
        }
        return fromBag > 0;
    }

    /**
     * Records something paid for and moves the money: the sender's spend and experience, the
     * receiver's points (ticket and total_ticket), the show's points.
     */
    Record record(String kind, User from, User to, Room room, String giftId, String name, String icon, int count,
                  long coins, long exp, boolean fromBag) {
        Record r = new Record();
        r.id = nextRecordId++;
        r.time = System.currentTimeMillis();
        r.kind = kind;
        r.from = from.id;
        r.to = to == null ? 0 : to.id;
        r.roomId = room == null ? 0 : room.anchorId;
        r.showId = room != null && room.show != null ? room.show.id : 0;
        r.giftId = giftId;
        r.name = name;
        r.icon = icon;
        r.count = count;
        r.coins = coins;
        r.fromBag = fromBag;
        from.exp += exp;
        if (to != null) {
            from.total_send_gift += coins;
            r.points = pointsFor(coins);
            to.ticket += r.points;
            to.total_ticket += r.points;
            if (room != null && room.show != null && room.anchorId == to.id) {
                room.show.points += r.points;
            }
        }
        records.add(r);
        return r;
    }

    // ---- red packets ----

    /** Splits total into num random shares of at least 1 each. */
    List<Long> split(long total, int num) {
        List<Long> parts = new ArrayList<>();
        long left = total;
        for (int i = num; i > 1; i--) {
            long max = Math.max(1, Math.min(left - (i - 1), 2 * left / i));
            long p = 1 + (max > 1 ? (long) (random.nextDouble() * max) : 0);
            p = Math.min(p, left - (i - 1));
            parts.add(p);
            left -= p;
        }
        parts.add(left);
        Collections.shuffle(parts, random);
        return parts;
    }

    Packet newPacket(User from, Room room, boolean broadcast, long total, int num, String word) {
        Packet p = new Packet();
        p.uuid = java.util.UUID.randomUUID().toString().replace("-", "");
        p.from = from.id;
        p.roomId = room.anchorId;
        p.broadcast = broadcast;
        p.total = total;
        p.num = num;
        p.word = word;
        p.time = System.currentTimeMillis();
        p.left.addAll(split(total, num));
        packets.put(p.uuid, p);
        return p;
    }

    /** Returns what is left of packets older than the config's hongbao_expire_seconds to their senders. */
    void expirePackets() {
        long limit = System.currentTimeMillis() - Seed.num(state.config(), "hongbao_expire_seconds", 300) * 1000;
        List<String> gone = new ArrayList<>();
        for (Packet p : packets.values()) {
            if (p.time < limit) {
                long left = 0;
                for (Long x : p.left) {
                    left += x;
                }
                User u = state.userById(p.from);
                if (u != null && left > 0) {
                    u.balance += left;
                    Server.log("red packet " + p.uuid + " expired, " + left + " back to user " + u.id);
                }
                gone.add(p.uuid);
            }
        }
        for (String g : gone) {
            packets.remove(g);
        }
    }

    // ---- periods ----

    /** Start (ms) of the ranking period: day, week, month; all/total (or anything else): 0. */
    static long periodStart(String type) {
        LocalDate today = LocalDate.now();
        LocalDate from;
        if ("day".equals(type)) {
            from = today;
        } else if ("week".equals(type)) {
            from = today.with(DayOfWeek.MONDAY);
        } else if ("month".equals(type)) {
            from = today.withDayOfMonth(1);
        } else {
            return 0;
        }
        return from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The items of a 0-based page of num (num 0 or less: all). */
    static <T> List<T> page(List<T> all, int page, int num) {
        if (num <= 0) {
            return all;
        }
        int from = Math.max(0, page) * num;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + num)));
    }
}
