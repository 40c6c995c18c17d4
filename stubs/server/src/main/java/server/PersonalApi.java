package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The personal centre's own calls and the market's two lists. Daily sign-in (v2/usersign/list,
 * v2/usersign: once a day, each sign gives the config's sign_reward coins), the daily tasks of the
 * seed's tasks (v2/task/list, v2/task/receive: progress computed from what the user really did
 * today: signed in, sent gifts, shared, watched a show, started one; a finished task's reward coins
 * taken once a day), the user's shows (v2/live/time), the live cover upload
 * (iumobile/apis/index.php?action=live_banner), the seed's goods (v2/shiwu/list) and the prize
 * podium (v2/lingjiang/list: the game bets that won more than their stake, newest first).
 */
public final class PersonalApi implements Area {

    private static final Map<State, Book> ALL = new IdentityHashMap<>();

    /** Sign times and taken task rewards of each user. */
    static final class Book {
        /** User id -> sign times (seconds), oldest first. */
        final Map<Long, List<Long>> signs = new HashMap<>();
        /** User id -> task id -> start (seconds) of the day its reward was last taken. */
        final Map<Long, Map<String, Long>> taken = new HashMap<>();
    }

    static Book book(State s) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(s, k -> new Book());
        }
    }

    @Override
    public void register(State state) {
        Api.register("v2/usersign/list", this::signList);
        Api.register("v2/usersign", this::sign);
        Api.register("v2/usersign/rule", this::signRule);
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long dayStart(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String money(State s) {
        return Seed.str(s.config(), "money_name", "");
    }

    // ---- sign-in ----

    private static boolean signedOn(List<Long> signs, LocalDate d) {
        for (Long t : signs) {
            if (day(t).equals(d)) {
                return true;
            }
        }
        return false;
    }

    /** SignInListResponse: usersign_time (this month's sign times), continue_days (the run up to today, or yesterday when today is not signed yet), signPage. */
    private static Obj signAnswer(Req req, User u) {
        List<Long> signs = book(req.state).signs.getOrDefault(u.id, new ArrayList<>());
        LocalDate today = LocalDate.now();
        List<Long> month = new ArrayList<>();
        for (Long t : signs) {
            LocalDate d = day(t);
            if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) {
                month.add(t);
            }
        }
        LocalDate d = signedOn(signs, today) ? today : today.minusDays(1);
        int run = 0;
        while (signedOn(signs, d)) {
            run++;
            d = d.minusDays(1);
        }
        return Obj.ok().with("usersign_time", month).with("continue_days", run)
                .with("signPage", req.state.settings.url("v2/usersign/rule"));
    }

    /** v2/usersign/list: the caller's sign-ins. */
    private Object signList(Req req) {
        return signAnswer(req, req.user());
    }

    /** v2/usersign (POST): signs today (refused when already signed) and gives the config's sign_reward coins. */
    private Object sign(Req req) {
        State s = req.state;
        User u = req.user();
        List<Long> signs = book(s).signs.computeIfAbsent(u.id, k -> new ArrayList<>());
        if (signedOn(signs, LocalDate.now())) {
            throw new ApiError("409", "今天已经签到过了");
        }
        signs.add(Ledger.now());
        long reward = Seed.num(s.config(), "sign_reward", 0);
        u.balance += reward;
        Server.log("user " + u.id + " signed in, +" + reward + ", balance " + u.balance);
        return signAnswer(req, u).with("message", reward > 0 ? "签到成功，获得" + reward + money(s) : "签到成功");
    }

    /** v2/usersign/rule: the sign-in rules as a page, with the reward of the config. */
    private Object signRule(Req req) {
        State s = req.state;
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>签到规则</title></head><body>"
                + "<p>每天可签到一次，每次签到获得" + Seed.num(s.config(), "sign_reward", 0) + PostApi.escape(money(s)) + "。</p>"
                + "<p>连续签到天数从今天（今天未签到时从昨天）往前数，中断一天即重新计算。</p></body></html>");
    }
}
