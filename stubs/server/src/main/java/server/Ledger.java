package server;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Coins spent in the shop and the games, and the commission they earn: a user who was brought in by
 * a referrer (v2/users/save tuijianren) pays for something, and the referrer earns the config's
 * tuiguang_rate of it as commission (User.yongjin, in points), with a record that
 * v2/tuiguang_shouyi lists. Also the time and period helpers of the shop, wallet, post and game
 * areas. Used holding the state's lock.
 */
public final class Ledger {

    private static final Map<State, Ledger> ALL = new IdentityHashMap<>();

    /** One commission earned: when (seconds), from whom, how many points, for what. */
    static final class Commission {
        long time;
        long from;
        long points;
        String what;
    }

    final State state;
    /** Referrer id -> commissions earned, oldest first. */
    final Map<Long, List<Commission>> commissions = new HashMap<>();

    private Ledger(State state) {
        this.state = state;
    }

    public static Ledger of(State s) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(s, Ledger::new);
        }
    }

    /**
     * Takes coins from the user's balance for what is named (refused with api_code 402 when the
     * balance is short) and gives the user's referrer the commission on it.
     */
    public static void spend(State s, User u, long coins, String what) {
        if (coins < 0) {
            throw ApiError.bad("价格不正确");
        }
        if (u.balance < coins) {
            throw new ApiError("402", Seed.str(s.config(), "money_name", "余额") + "不足，还差" + (coins - u.balance));
        }
        u.balance -= coins;
        Server.log("user " + u.id + " paid " + coins + " for " + what + ", balance " + u.balance);
        commission(s, u, coins, what);
    }

    /** The referrer's commission (config tuiguang_rate, in points, rounded down) on coins the user spent. */
    public static void commission(State s, User u, long coins, String what) {
        if (u.tuijianren == null || coins <= 0) {
            return;
        }
        User ref = s.userByNumber(u.tuijianren);
        if (ref == null) {
            ref = s.userById(u.tuijianren);
        }
        long points = (long) Math.floor(coins * Seed.dbl(s.config(), "tuiguang_rate", 0));
        if (ref == null || ref.id == u.id || points <= 0) {
            return;
        }
        ref.yongjin += points;
        Commission c = new Commission();
        c.time = now();
        c.from = u.id;
        c.points = points;
        c.what = what;
        of(s).commissions.computeIfAbsent(ref.id, k -> new ArrayList<>()).add(c);
    }

    /** Seconds since 1970. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** "yyyy-MM-dd HH:mm:ss" of seconds since 1970 (the server's time zone, as the app's DateUtil reads it). */
    public static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /**
     * The end of a period of aging units (天, 月 or 年; an empty aging counts 1) that starts at
     * from (seconds), or at now when from is already past.
     */
    public static long extend(long from, String aging, String unit) {
        long n = 1;
        try {
            if (aging != null && !aging.trim().isEmpty()) {
                n = Long.parseLong(aging.trim());
            }
        } catch (NumberFormatException e) {
            n = 1;
        }
        long start = Math.max(from, now());
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochSecond(start), ZoneId.systemDefault());
        if ("年".equals(unit)) {
            t = t.plusYears(n);
        } else if ("月".equals(unit)) {
            t = t.plusMonths(n);
        } else {
            t = t.plusDays(n);
        }
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** "3个月", "7天", "1年": a period as the app writes it. */
    public static String period(String aging, String unit) {
        String n = aging == null || aging.trim().isEmpty() ? "1" : aging.trim();
        return "月".equals(unit) ? n + "个月" : n + (unit == null ? "天" : unit);
    }

    /** The items of the 0-based page (parameters page and num, num defaulting to def) of a list. */
    public static <T> List<T> page(List<T> all, Req req, int def) {
        int num = req.intParam("num", def);
        int page = req.intParam("page", 0);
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
