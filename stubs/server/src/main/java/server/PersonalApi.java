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
        Api.register("v2/task/list", this::taskList);
        Api.register("v2/task/receive", this::receive);
        Api.register("v2/live/time", this::liveTime);
        Api.register("iumobile/apis/index.php?action=live_banner", this::liveBanner);
        Api.register("v2/shiwu/list", this::goods);
        Api.register("v2/lingjiang/list", this::podium);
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

    // ---- tasks ----

    /** How much of a task of that kind the user did today. */
    private static long progress(State s, User u, String kind) {
        long today = dayStart(LocalDate.now());
        Live live = Live.of(s);
        long n = 0;
        if ("sign".equals(kind)) {
            n = signedOn(book(s).signs.getOrDefault(u.id, new ArrayList<>()), LocalDate.now()) ? 1 : 0;
        } else if ("gift".equals(kind)) {
            for (Live.Record r : live.records) {
                if ("gift".equals(r.kind) && r.from == u.id && r.time / 1000 >= today) {
                    n += r.count;
                }
            }
        } else if ("share".equals(kind)) {
            for (Long t : live.shares.getOrDefault(u.id, new ArrayList<>())) {
                if (t / 1000 >= today) {
                    n++;
                }
            }
        } else if ("watch".equals(kind)) {
            for (Live.Show show : live.shows) {
                if (show.anchorId != u.id && show.viewers.contains(u.id) && (show.end == 0 || show.end / 1000 >= today)) {
                    n++;
                }
            }
        } else if ("show".equals(kind)) {
            for (Live.Show show : live.shows) {
                if (show.anchorId == u.id && (show.end == 0 || show.start / 1000 >= today)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static Obj task(State s, User u, JsonObject t) {
        String id = Seed.str(t, "id", "");
        long total = Seed.num(t, "total", 1);
        long done = Math.min(total, progress(s, u, Seed.str(t, "kind", "")));
        Long takenOn = book(s).taken.getOrDefault(u.id, new HashMap<>()).get(id);
        String status = takenOn != null && takenOn == dayStart(LocalDate.now()) ? "2" : done >= total ? "1" : "0";
        return new Obj().with("id", id).with("title", Seed.str(t, "title", "")).with("intro", Seed.str(t, "intro", ""))
                .with("reward", Seed.num(t, "reward", 0) + money(s)).with("progress", String.valueOf(done))
                .with("total", String.valueOf(total)).with("status", status);
    }

    /** v2/task/list: TaskListResponse data [{id, title, intro, reward, progress, total, status}], the seed's daily tasks. */
    private Object taskList(Req req) {
        User u = req.user();
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "tasks")) {
            data.add(task(req.state, u, e.getAsJsonObject()));
        }
        return Obj.ok().with("data", data);
    }

    /** v2/task/receive: id. A finished task's reward coins go to the balance, once a day. */
    private Object receive(Req req) {
        State s = req.state;
        User u = req.user();
        String id = req.need("id", "缺少任务");
        for (JsonElement e : Seed.arr(s.seed, "tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!id.equals(Seed.str(t, "id", ""))) {
                continue;
            }
            String status = (String) task(s, u, t).get("status");
            if ("2".equals(status)) {
                throw new ApiError("409", "奖励已领取");
            }
            if (!"1".equals(status)) {
                throw ApiError.refused("任务还没有完成");
            }
            long reward = Seed.num(t, "reward", 0);
            u.balance += reward;
            book(s).taken.computeIfAbsent(u.id, k -> new HashMap<>()).put(id, dayStart(LocalDate.now()));
            Server.log("user " + u.id + " took task " + id + ", +" + reward + ", balance " + u.balance);
            return Obj.ok().with("api_msg", "领取成功，获得" + reward + money(s));
        }
        throw ApiError.notFound("没有这个任务");
    }

    // ---- live time ----

    /** v2/live/time: page, num. LiveTimeResponse: total_time, month_time (seconds), data [{title, start_time, end_time ("0" while live)}], newest first. */
    private Object liveTime(Req req) {
        User u = req.user();
        long now = Ledger.now();
        long month = dayStart(LocalDate.now().withDayOfMonth(1));
        long total = 0;
        long inMonth = 0;
        List<Obj> list = new ArrayList<>();
        for (Live.Show show : Live.of(req.state).shows) {
            if (show.anchorId != u.id) {
                continue;
            }
            long start = show.start / 1000;
            long end = show.end == 0 ? now : show.end / 1000;
            total += Math.max(0, end - start);
            inMonth += Math.max(0, end - Math.max(start, month));
            list.add(0, new Obj().with("title", show.title).with("start_time", String.valueOf(start))
                    .with("end_time", String.valueOf(show.end / 1000)));
        }
        return Obj.ok().with("total_time", String.valueOf(total)).with("month_time", String.valueOf(inMonth))
                .with("data", Ledger.page(list, req, 15));
    }

    // ---- cover ----

    /** iumobile/apis/index.php?action=live_banner: the image file "live_banner" becomes the caller's cover, uploads/cover/ID_TIME.EXT. */
    private Object liveBanner(Req req) throws Exception {
        State s = req.state;
        User u = req.user();
        Req.Upload up = req.file("live_banner");
        if (up == null && !req.files().isEmpty()) {
            up = req.files().values().iterator().next();
        }
        if (up == null || up.data.length == 0) {
            throw ApiError.bad("请选择封面图片");
        }
        if (ImageIO.read(new ByteArrayInputStream(up.data)) == null) {
            throw ApiError.bad("封面不是图片");
        }
        String path = "uploads/cover/" + u.id + "_" + System.currentTimeMillis() + FileApi.extension(up.filename, up.contentType);
        s.files.write(path, up.data);
        u.live_banner = path;
        Server.log("cover of user " + u.id + ": " + path);
        return Views.detail(s, u, u, req);
    }

    // ---- market ----

    /** v2/shiwu/list: page, num. ShiWuListResponse data [{id, name, image, price}] of the seed's shiwu. */
    private Object goods(Req req) {
        List<Obj> list = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "shiwu")) {
            JsonObject g = e.getAsJsonObject();
            list.add(new Obj().with("id", Seed.str(g, "id", null)).with("name", Seed.str(g, "name", ""))
                    .with("image", Seed.str(g, "image", "")).with("price", String.valueOf(Seed.num(g, "price", 0))));
        }
        return Obj.ok().with("data", Ledger.page(list, req, 20));
    }

    /**
     * v2/lingjiang/list: page, num. LingJiangListResponse data [{id, userid, nickname,
     * update_avatar_time, name (game and coins won), image (the game's icon), created_at}]: every
     * game bet that paid back more than its stake, newest first.
     */
    private Object podium(Req req) {
        State s = req.state;
        List<Object[]> wins = new ArrayList<>();
        for (Map.Entry<Long, List<GameApi.Bet>> e : GameApi.bets(s).byUser.entrySet()) {
            List<GameApi.Bet> bets = e.getValue();
            for (int i = 0; i < bets.size(); i++) {
                if (bets.get(i).win > bets.get(i).amount) {
                    wins.add(new Object[]{e.getKey(), i, bets.get(i)});
                }
            }
        }
        wins.sort((a, b) -> {
            GameApi.Bet x = (GameApi.Bet) a[2];
            GameApi.Bet y = (GameApi.Bet) b[2];
            return x.time != y.time ? Long.compare(y.time, x.time) : Integer.compare((Integer) b[1], (Integer) a[1]);
        });
        List<Obj> list = new ArrayList<>();
        for (Object[] w : wins) {
            User u = s.userById((Long) w[0]);
            GameApi.Bet b = (GameApi.Bet) w[2];
            JsonObject g = GameApi.game(s, b.gameid);
            list.add(new Obj().with("id", w[0] + "_" + w[1]).with("userid", u.idString()).with("nickname", u.nickname)
                    .with("update_avatar_time", String.valueOf(u.update_avatar_time))
                    .with("name", b.game + " " + b.win + money(s)).with("image", g == null ? "" : Seed.str(g, "icon", ""))
                    .with("created_at", b.time));
        }
        return Obj.ok().with("data", Ledger.page(list, req, 20));
    }
}
