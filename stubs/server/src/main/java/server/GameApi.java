package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Games and regions. The games of the seed (games: dice 猜大小, wheel 幸运转盘, rps 石头剪刀布) with
 * the live rooms that play each now (v2/game/list, v2/game), the game's page that the room's web
 * view loads (v2/goto_game_page?gameid=..&token=..: a small HTML5 page that bets through
 * v2/game/bet and tells the app the new balance by the jscallnative_refresh_balance-N link the room
 * watches), a bet (v2/game/bet: gameid, amount, choice; the stake comes from the balance and the
 * win goes back to it), the caller's bets as a page (iumobile/h5/game_bet.php?token=..). Regions
 * from the seed's regions: provinces (v2/region/province), the cities of one (v2/region/city/ID),
 * all cities (v2/region/cities).
 */
public final class GameApi implements Area {

    private static final Map<State, Bets> ALL = new IdentityHashMap<>();

    static final class Bet {
        long time;
        String gameid;
        String game;
        long amount;
        String choice;
        String result;
        long win;
    }

    static final class Bets {
        final Map<Long, List<Bet>> byUser = new HashMap<>();
        final SecureRandom random = new SecureRandom();
    }

    static Bets bets(State s) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(s, k -> new Bets());
        }
    }

    @Override
    public void register(State state) {
        Api.register("v2/game/list", this::gameList);
        Api.register("v2/game", this::gameSelect);
        Api.register("v2/game/bet", this::bet);
        Api.register("v2/goto_game_page", this::gamePage);
        Api.register("iumobile/h5/game_bet.php", this::betPage);
        Api.register("v2/region/province", this::provinces);
        Api.register("v2/region/city", this::cities);
        Api.register("v2/region/cities", this::allCities);
    }

    // ---- games ----

    static JsonObject game(State s, String id) {
        for (JsonElement e : Seed.arr(s.seed, "games")) {
            JsonObject g = e.getAsJsonObject();
            if (Seed.str(g, "id", "").equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** A game with its live rooms now: room_count, online (viewers in them), roomnumber (the fullest one's, "" when none). */
    private static Obj gameItem(State s, JsonObject g) {
        String id = Seed.str(g, "id", "");
        Live live = Live.of(s);
        int rooms = 0;
        int online = 0;
        int best = -1;
        String number = "";
        for (Live.Room r : live.liveRooms()) {
            if (!id.equals(r.show.gameid)) {
                continue;
            }
            int n = live.viewerCount(r);
            rooms++;
            online += n;
            User anchor = s.userById(r.anchorId);
            if (anchor != null && n > best) {
                best = n;
                number = Live.roomNumber(anchor);
            }
        }
        return new Obj().with("gameid", id).with("name", Seed.str(g, "name", null))
                .with("height", Seed.str(g, "height", "0.5")).with("touch_height", Seed.str(g, "touch_height", Seed.str(g, "height", "0.5")))
                .with("full", Seed.str(g, "full", "0"))
                .with("http_address", s.settings.url("v2/goto_game_page?gameid=" + id))
                .with("icon", s.settings.url(Seed.str(g, "icon", null))).with("imgbig", s.settings.url(Seed.str(g, "imgbig", null)))
                .with("intr", Seed.str(g, "intr", null))
                .with("online", online).with("room_count", String.valueOf(rooms)).with("roomnumber", number);
    }

    /** v2/game/list (datatype room: the same, for the game hall): GameListResponse data [game items]. */
    private Object gameList(Req req) {
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "games")) {
            data.add(gameItem(req.state, e.getAsJsonObject()));
        }
        return Obj.ok().with("data", data);
    }

    /** v2/game: GameSelectResponse data [game items] (the games an anchor can play in a show). */
    private Object gameSelect(Req req) {
        if (!req.suffix.isEmpty()) {
            throw ApiError.notFound("no such api: " + req.path);
        }
        return gameList(req);
    }

    private static final String[] DICE = {"big", "small"};
    private static final String[] RPS = {"rock", "scissors", "paper"};

    private static String rpsName(String c) {
        return "rock".equals(c) ? "石头" : "scissors".equals(c) ? "剪刀" : "布";
    }

    /**
     * v2/game/bet: gameid, amount (coins, within the game's min_bet..max_bet), choice (dice: big or
     * small; rps: rock, scissors or paper; wheel: none). Answers result (text), win (coins paid
     * back), balance.
     */
    private Object bet(Req req) {
        State s = req.state;
        User u = req.user();
        JsonObject g = game(s, req.need("gameid", "缺少游戏"));
        if (g == null) {
            throw ApiError.notFound("没有这个游戏");
        }
        long amount;
        try {
            amount = Long.parseLong(req.need("amount", "请输入押注"));
        } catch (NumberFormatException e) {
            throw ApiError.bad("押注须为整数");
        }
        long min = Seed.num(g, "min_bet", 1);
        long max = Seed.num(g, "max_bet", Long.MAX_VALUE);
        if (amount < min || amount > max) {
            throw ApiError.bad("押注须在" + min + "到" + max + "之间");
        }
        String kind = Seed.str(g, "kind", "dice");
        String choice = req.param("choice", "");
        if ("dice".equals(kind) && !List.of(DICE).contains(choice)) {
            throw ApiError.bad("请押大或小");
        }
        if ("rps".equals(kind) && !List.of(RPS).contains(choice)) {
            throw ApiError.bad("请出石头、剪刀或布");
        }
        Ledger.spend(s, u, amount, "game " + Seed.str(g, "id", "") + " bet");
        SecureRandom rnd = bets(s).random;
        long win;
        String result;
        if ("dice".equals(kind)) {
            int a = rnd.nextInt(6) + 1;
            int b = rnd.nextInt(6) + 1;
            int c = rnd.nextInt(6) + 1;
            int sum = a + b + c;
            boolean triple = a == b && b == c;
            String side = triple ? "豹子" : sum >= 11 ? "大" : "小";
            boolean won = !triple && (sum >= 11) == "big".equals(choice);
            win = won ? amount * 2 : 0;
            result = a + "+" + b + "+" + c + "=" + sum + "，" + side + (won ? "，猜中" : "，没猜中");
        } else if ("rps".equals(kind)) {
            String other = RPS[rnd.nextInt(3)];
            int me = List.of(RPS).indexOf(choice);
            int it = List.of(RPS).indexOf(other);
            // rock beats scissors beats paper beats rock
            if (me == it) {
                win = amount;
                result = "对方出" + rpsName(other) + "，平局";
            } else if ((me + 1) % 3 == it) {
                win = amount * 2;
                result = "对方出" + rpsName(other) + "，你赢了";
            } else {
                win = 0;
                result = "对方出" + rpsName(other) + "，你输了";
            }
            choice = rpsName(choice);
        } else {
            JsonArray sectors = Seed.arr(g, "sectors");
            double times = sectors.size() == 0 ? 0 : sectors.get(rnd.nextInt(sectors.size())).getAsDouble();
            win = (long) Math.floor(amount * times);
            result = "转到" + (times == Math.floor(times) ? String.valueOf((long) times) : String.valueOf(times)) + "倍";
            choice = "";
        }
        if ("dice".equals(kind)) {
            choice = "big".equals(choice) ? "大" : "小";
        }
        u.balance += win;
        Bet b = new Bet();
        b.time = Ledger.now();
        b.gameid = Seed.str(g, "id", "");
        b.game = Seed.str(g, "name", "");
        b.amount = amount;
        b.choice = choice;
        b.result = result;
        b.win = win;
        bets(s).byUser.computeIfAbsent(u.id, k -> new ArrayList<>()).add(b);
        return Obj.ok().with("api_msg", result).with("result", result).with("win", win).with("balance", String.valueOf(u.balance));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\"><title>"
                + PostApi.escape(title) + "</title><style>body{margin:0;font-family:sans-serif;background:rgba(20,20,40,.85);color:#fff}"
                + ".box{padding:10px;text-align:center}button{margin:4px;padding:8px 14px;border:0;border-radius:16px;background:#ff5a7a;color:#fff;font-size:15px}"
                + "input{width:80px;padding:6px;border-radius:6px;border:0;text-align:center}table{width:100%;border-collapse:collapse;color:#333;background:#fff}"
                + "td,th{border-bottom:1px solid #eee;padding:6px;font-size:13px;text-align:center}</style></head><body>" + body + "</body></html>";
    }

    /**
     * v2/goto_game_page?gameid=..&token=..(&userid, usernumber, roomnumber, platform): the game as a
     * small page. It calls loadComplete when shown, bets through v2/game/bet and then opens
     * jscallnative_refresh_balance-BALANCE (the room turns these links into calls, see
     * WatchLiveActivity.checkUrlNative); jscallnative_pay opens the charge screen. The app calls its
     * jsNotifyTs() and refreshBalanceFromNative().
     */
    private Object gamePage(Req req) {
        State s = req.state;
        JsonObject g = game(s, req.param("gameid", ""));
        if (g == null) {
            return Reply.html(404, page("游戏", "<div class=\"box\">没有这个游戏</div>"));
        }
        User u = req.optUser();
        String id = Seed.str(g, "id", "");
        String kind = Seed.str(g, "kind", "dice");
        String token = req.param("token", "");
        String buttons;
        if ("dice".equals(kind)) {
            buttons = "<button onclick=\"bet('big')\">押大</button><button onclick=\"bet('small')\">押小</button>";
        } else if ("rps".equals(kind)) {
            buttons = "<button onclick=\"bet('rock')\">石头</button><button onclick=\"bet('scissors')\">剪刀</button><button onclick=\"bet('paper')\">布</button>";
        } else {
            buttons = "<button onclick=\"bet('')\">转动转盘</button>";
        }
        String money = Seed.str(s.config(), "money_name", "");
        String body = "<div class=\"box\"><h3>" + PostApi.escape(Seed.str(g, "name", "")) + "</h3>"
                + "<p style=\"font-size:12px\">" + PostApi.escape(Seed.str(g, "intr", "")) + "</p>"
                + "<p>" + money + "：<span id=\"balance\">" + (u == null ? "-" : u.balance) + "</span>"
                + " <button onclick=\"location.href='jscallnative_pay'\">充值</button></p>"
                + "<p>押注 <input id=\"amount\" type=\"number\" value=\"" + Seed.num(g, "min_bet", 1) + "\"></p>"
                + "<p>" + buttons + "</p><p id=\"result\">" + (u == null ? "请先登录" : "") + "</p></div>"
                + "<script>var api=" + Api.GSON.toJson(s.settings.host) + ",token=" + Api.GSON.toJson(token)
                + ",gameid=" + Api.GSON.toJson(id) + ";"
                + "function tell(u){location.href=u;}"
                + "function show(b){document.getElementById('balance').textContent=b;}"
                + "function bet(c){var a=document.getElementById('amount').value;"
                + "fetch(api+'v2/game/bet?gameid='+gameid+'&choice='+c+'&amount='+encodeURIComponent(a)+'&token='+encodeURIComponent(token))"
                + ".then(function(r){return r.json();}).then(function(j){"
                + "document.getElementById('result').textContent=j.api_code=='200'?j.result+'，赢得'+j.win:j.api_msg;"
                + "if(j.api_code=='200'){show(j.balance);tell('jscallnative_refresh_balance-'+j.balance);}"
                + "}).catch(function(e){document.getElementById('result').textContent='网络异常';});}"
                + "function refreshBalanceFromNative(){fetch(api+'v2/users?token='+encodeURIComponent(token))"
                + ".then(function(r){return r.json();}).then(function(j){if(j.balance!==undefined)show(j.balance);});}"
                + "function jsNotifyTs(){document.body.style.background='rgba(20,20,40,.85)';}"
                + "window.onload=function(){tell('loadComplete');};</script>";
        return Reply.html(200, page(Seed.str(g, "name", "游戏"), body));
    }

    /** iumobile/h5/game_bet.php?token=..: the caller's bets, newest first, as a page. */
    private Object betPage(Req req) {
        User u = req.optUser();
        if (u == null) {
            return Reply.html(200, page("游戏记录", "<div class=\"box\">请先登录</div>"));
        }
        StringBuilder rows = new StringBuilder();
        List<Bet> list = bets(req.state).byUser.getOrDefault(u.id, new ArrayList<>());
        long in = 0;
        long out = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            Bet b = list.get(i);
            in += b.amount;
            out += b.win;
            rows.append("<tr><td>").append(Ledger.time(b.time)).append("</td><td>").append(PostApi.escape(b.game))
                    .append(b.choice.isEmpty() ? "" : "（" + PostApi.escape(b.choice) + "）").append("</td><td>").append(b.amount)
                    .append("</td><td>").append(PostApi.escape(b.result)).append("</td><td>").append(b.win).append("</td></tr>");
        }
        String body = "<div class=\"box\">共" + list.size() + "局，押注" + in + "，赢得" + out + "</div><table><tr><th>时间</th><th>游戏</th>"
                + "<th>押注</th><th>结果</th><th>赢得</th></tr>" + rows + "</table>"
                + (list.isEmpty() ? "<div class=\"box\">还没有游戏记录</div>" : "");
        return Reply.html(200, page("游戏记录", body));
    }

    // ---- regions ----

    private static Obj region(JsonObject r) {
        return new Obj().with("id", Seed.str(r, "id", null)).with("code", Seed.str(r, "code", null))
                .with("region_name", Seed.str(r, "region_name", null)).with("parent_id", Seed.str(r, "parent_id", "0"))
                .with("pinyin", Seed.str(r, "pinyin", null)).with("region_type", Seed.str(r, "region_type", null));
    }

    private static List<Obj> regions(State s, String field, String value) {
        List<Obj> list = new ArrayList<>();
        for (JsonElement e : Seed.arr(s.seed, "regions")) {
            JsonObject r = e.getAsJsonObject();
            if (value.equals(Seed.str(r, field, null))) {
                list.add(region(r));
            }
        }
        return list;
    }

    /** v2/region/province: CityListResponse data [{id, code, region_name, parent_id, pinyin, region_type 1}]. */
    private Object provinces(Req req) {
        return Obj.ok().with("data", regions(req.state, "region_type", "1"));
    }

    /** v2/region/city/ID: the cities of province ID (also by its code). */
    private Object cities(Req req) {
        String id = req.suffix.isEmpty() ? req.param("id", "") : req.suffix;
        List<Obj> list = regions(req.state, "parent_id", id);
        if (list.isEmpty()) {
            for (Obj p : regions(req.state, "code", id)) {
                list.addAll(regions(req.state, "parent_id", (String) p.get("id")));
            }
        }
        return Obj.ok().with("data", list);
    }

    /** v2/region/cities: every city (region_type 2). */
    private Object allCities(Req req) {
        return Obj.ok().with("data", regions(req.state, "region_type", "2"));
    }
}
