package server;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The wallet: charge orders for WeChat, AliPay and LLPay (v2/charge/wx|zfb|ll/android: the order the
 * pay stand-ins are handed; they answer unpaid, so the balance does not move until the payment
 * service's notice v2/charge/notify/CHANNEL, signed with the server's pay key, says paid), the
 * charges (v2/usercharge), exchanging points for coins at the config's JF_XNB (v2/exchange,
 * v2/exchange/list), withdrawing points or commission as money (v2/withdraw, and its limits and
 * counts v2/withdraw-time), the users one brought in (v2/tuiguang_users) and the commission they
 * earned (v2/tuiguang_shouyi, see {@link Ledger}). In the user's own detail: yongjin as a whole
 * number and qr_code, a QR code image of the promotion link qr_link.
 */
public final class WalletApi implements Area {

    private static final Map<State, Wallet> ALL = new IdentityHashMap<>();

    static final class Order {
        String id;
        long user;
        String channel;
        BigDecimal amount;
        long balanceadd;
        /** 0 waiting for payment, 1 paid. */
        int status;
        long time;
    }

    static final class Exchange {
        long points;
        long coins;
        long time;
    }

    static final class Withdrawal {
        String type;
        long amount;
        long points;
        BigDecimal tax;
        long time;
    }

    /** The wallet's part of the state. */
    static final class Wallet {
        /** By order id, in the order they were made. */
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<Long, List<Exchange>> exchanges = new HashMap<>();
        final Map<Long, List<Withdrawal>> withdrawals = new HashMap<>();
        /** The key the charge orders and the payment notices are signed with (-Dpay.key, else random). */
        final String payKey;
        /** The RSA private key (PKCS#8, base64) that AliPay orders are signed with in the app (AliPayActivity). */
        final String aliPayKey;
        long nextOrder = 1;

        Wallet() {
            String k = System.getProperty("pay.key");
            if (k == null || k.isEmpty()) {
                byte[] b = new byte[16];
                new SecureRandom().nextBytes(b);
                k = hex(b);
            }
            payKey = k;
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                aliPayKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Wallet wallet(State s) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(s, k -> new Wallet());
        }
    }

    @Override
    public void register(State state) {
        Api.register("v2/charge/wx/android", req -> charge(req, "wx"));
        Api.register("v2/charge/zfb/android", req -> charge(req, "zfb"));
        Api.register("v2/charge/ll/android", req -> charge(req, "ll"));
        Api.register("v2/charge/notify", this::notifyPaid);
        Api.register("v2/usercharge", this::charges);
        Api.register("v2/exchange", this::exchange);
        Api.register("v2/exchange/list", this::exchangeList);
        Api.register("v2/withdraw-time", this::withdrawInfo);
        Api.register("v2/withdraw", this::withdraw);
        Api.register("v2/withdraw/list", this::withdrawList);
        Api.register("v2/tuiguang_users", this::broughtIn);
        Api.register("v2/tuiguang_shouyi", this::commissions);
        Views.detailExtras.add((detail, u, viewer, req) -> {
            if (viewer != null && viewer.id == u.id) {
                detail.with("yongjin", String.valueOf((long) Math.floor(u.yongjin)));
                detail.with("qr_code", qrCode(state, u, (String) detail.get("qr_link")));
            }
        });
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature of fields: md5 of "k1=v1&k2=v2...&key=PAYKEY" over the non-empty fields in key order. */
    static String sign(Map<String, String> fields, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty() && !"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb + "key=" + key);
    }

    /** The QR code image (uploads/qr/ID.png, drawn once) of the user's promotion link, as a full URL. */
    private static String qrCode(State s, User u, String link) {
        if (link == null) {
            return null;
        }
        String path = "uploads/qr/" + u.id + ".png";
        try {
            if (!s.files.exists(path)) {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 2);
                BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 360, 360, hints);
                BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < m.getWidth(); x++) {
                    for (int y = 0; y < m.getHeight(); y++) {
                        img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                s.files.write(path, out.toByteArray());
            }
        } catch (Exception e) {
            Server.log("QR code of user " + u.id + " not drawn: " + e);
            return null;
        }
        return s.settings.url(path);
    }

    // ---- charges ----

    /**
     * v2/charge/wx|zfb|ll/android, amount (yuan, up to 2 decimals, below the config's
     * charge_max_rmb): makes an order waiting for payment worth amount x RMB_XNB coins, and answers
     * what the channel's pay library is handed (WxPayResponse, AliPayResponse, LLPayResponse).
     */
    private Object charge(Req req, String channel) {
        State s = req.state;
        User u = req.user();
        JsonObject cfg = s.config();
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.need("amount", "请选择充值金额")).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException | ArithmeticException e) {
            throw ApiError.bad("充值金额不正确");
        }
        if (amount.signum() <= 0) {
            throw ApiError.bad("充值金额不正确");
        }
        if (amount.compareTo(BigDecimal.valueOf(Seed.num(cfg, "charge_max_rmb", 500000))) >= 0) {
            throw ApiError.refused("大额充值请联系客服");
        }
        Wallet w = wallet(s);
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + u.id + String.format("%04d", w.nextOrder++);
        o.user = u.id;
        o.channel = channel;
        o.amount = amount;
        o.balanceadd = amount.multiply(BigDecimal.valueOf(Seed.dbl(cfg, "RMB_XNB", 1))).setScale(0, RoundingMode.DOWN).longValue();
        o.time = Ledger.now();
        w.orders.put(o.id, o);
        String goods = "充值" + o.balanceadd + Seed.str(cfg, "money_name", "");
        String notifyUrl = s.settings.url("v2/charge/notify/" + channel);
        Server.log("charge order " + o.id + " (" + channel + ") of user " + u.id + ": " + amount + " yuan for " + o.balanceadd + " coins, waiting for payment");
        Map<String, String> f = new TreeMap<>();
        Obj answer = Obj.ok().with("orderid", o.id);
        if ("wx".equals(channel)) {
            byte[] nonce = new byte[8];
            new SecureRandom().nextBytes(nonce);
            f.put("appid", Seed.str(cfg, "pay_wx_appid", ""));
            f.put("partnerid", Seed.str(cfg, "pay_wx_partnerid", ""));
            f.put("prepayid", "wx" + o.id);
            f.put("noncestr", hex(nonce));
            f.put("timestamp", String.valueOf(o.time));
            f.put("package", "Sign=WXPay");
            answer.with("appid", f.get("appid")).with("partnerid", f.get("partnerid")).with("prepayid", f.get("prepayid"))
                    .with("noncestr", f.get("noncestr")).with("timestamp", f.get("timestamp"))
                    .with("packageValue", f.get("package")).with("sign", sign(f, w.payKey).toUpperCase());
        } else if ("zfb".equals(channel)) {
            answer.with("info_order", goods).with("notify_url", notifyUrl)
                    .with("partner", Seed.str(cfg, "pay_alipay_partner", "")).with("seller_email", Seed.str(cfg, "pay_alipay_seller", ""))
                    .with("private_key", w.aliPayKey);
        } else {
            f.put("app_request", "3");
            f.put("busi_partner", "101001");
            f.put("dt_order", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time * 1000)));
            f.put("no_order", o.id);
            f.put("info_order", goods);
            f.put("name_goods", goods);
            f.put("notify_url", notifyUrl);
            f.put("sign_type", "MD5");
            f.put("valid_order", "30");
            f.put("user_id", u.idString());
            f.put("money_order", amount.toPlainString());
            f.put("risk_item", Api.GSON.toJson(new Obj().with("user_info_mercht_userno", u.idString())
                    .with("user_info_dt_register", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(u.reg_time * 1000)))
                    .with("frms_ware_category", "1008")));
            f.put("oid_partner", Seed.str(cfg, "pay_ll_oid_partner", ""));
            for (Map.Entry<String, String> e : f.entrySet()) {
                answer.with(e.getKey(), e.getValue());
            }
            answer.with("sign", sign(f, w.payKey));
        }
        return answer;
    }

    /**
     * v2/charge/notify/CHANNEL: the payment service's notice that an order is paid: orderid (or
     * no_order), amount (or money_order), sign = md5("amount=A&orderid=ID&key=PAYKEY"). Credits the
     * order's coins once; answers "success" or "fail" as plain text.
     */
    private Object notifyPaid(Req req) {
        State s = req.state;
        Wallet w = wallet(s);
        String id = req.param("orderid", req.param("no_order", ""));
        String amount = req.param("amount", req.param("money_order", ""));
        Order o = w.orders.get(id);
        Map<String, String> f = new TreeMap<>();
        f.put("orderid", id);
        f.put("amount", amount);
        if (o == null || !o.channel.equals(req.suffix) || !sign(f, w.payKey).equalsIgnoreCase(req.param("sign", ""))) {
            return Reply.text(200, "fail");
        }
        try {
            if (new BigDecimal(amount).compareTo(o.amount) != 0) {
                return Reply.text(200, "fail");
            }
        } catch (NumberFormatException e) {
            return Reply.text(200, "fail");
        }
        if (o.status == 0) {
            User u = s.userById(o.user);
            o.status = 1;
            if (u != null) {
                u.balance += o.balanceadd;
                Ledger.commission(s, u, o.balanceadd, "charge " + o.id);
                PostApi.notify(s, u, "充值成功", "您充值的" + o.amount.toPlainString() + "元已到账，获得"
                        + o.balanceadd + Seed.str(s.config(), "money_name", "") + "。");
            }
            Server.log("charge order " + o.id + " paid, " + o.balanceadd + " coins to user " + o.user);
        }
        return Reply.text(200, "success");
    }

    /** v2/usercharge (page, num): ChargeRecordResponse data [{orderid, channel, status 0|1, created_at, amount, balanceadd}], newest first. */
    private Object charges(Req req) {
        State s = req.state;
        User u = req.user();
        List<Obj> list = new ArrayList<>();
        for (Order o : wallet(s).orders.values()) {
            if (o.user == u.id) {
                list.add(0, new Obj().with("orderid", o.id).with("channel", o.channel).with("status", o.status)
                        .with("created_at", String.valueOf(o.time)).with("amount", o.amount.toPlainString())
                        .with("balanceadd", String.valueOf(o.balanceadd)));
            }
        }
        return Obj.ok().with("data", Ledger.page(list, req, 15));
    }

    // ---- exchange ----

    /** v2/exchange, amount (points): the points become amount x JF_XNB coins (rounded down, at least 1). */
    private Object exchange(Req req) {
        State s = req.state;
        User u = req.user();
        long points;
        try {
            points = new BigDecimal(req.need("amount", "请选择兑换数量")).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw ApiError.bad("兑换数量不正确");
        }
        if (points <= 0) {
            throw ApiError.bad("兑换数量不正确");
        }
        String pointName = Seed.str(s.config(), "money_name2", "积分");
        if (u.ticket < points) {
            throw new ApiError("402", pointName + "不足，现有" + u.ticket);
        }
        long coins = (long) Math.floor(points * Seed.dbl(s.config(), "JF_XNB", 1));
        if (coins < 1) {
            throw ApiError.bad("兑换数量太少");
        }
        u.ticket -= points;
        u.balance += coins;
        Exchange e = new Exchange();
        e.points = points;
        e.coins = coins;
        e.time = Ledger.now();
        wallet(s).exchanges.computeIfAbsent(u.id, k -> new ArrayList<>()).add(e);
        return Obj.ok().with("api_msg", "兑换成功，获得" + coins + Seed.str(s.config(), "money_name", ""))
                .with("balance", String.valueOf(u.balance)).with("ticket", String.valueOf(u.ticket));
    }

    /** v2/exchange/list (page, num): ExchangeRecordResponse data [{exchange_amount, receive_amount, created_at}], newest first. */
    private Object exchangeList(Req req) {
        State s = req.state;
        User u = req.user();
        List<Obj> list = new ArrayList<>();
        for (Exchange e : wallet(s).exchanges.getOrDefault(u.id, new ArrayList<>())) {
            list.add(0, new Obj().with("exchange_amount", String.valueOf(e.points)).with("receive_amount", String.valueOf(e.coins))
                    .with("created_at", String.valueOf(e.time)));
        }
        return Obj.ok().with("data", Ledger.page(list, req, 15));
    }

    // ---- withdraw ----

    private static long startOfToday() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static int doneToday(Wallet w, User u) {
        int n = 0;
        long from = startOfToday();
        for (Withdrawal x : w.withdrawals.getOrDefault(u.id, new ArrayList<>())) {
            if (x.time >= from) {
                n++;
            }
        }
        return n;
    }

    /** How many of the gift the config names (withdraw_gift_id) the user received. */
    private static long giftsReceived(State s, User u, String giftId) {
        long n = 0;
        for (Live.Record r : Live.of(s).records) {
            if (r.to == u.id && "gift".equals(r.kind) && giftId.equals(r.giftId)) {
                n += r.count;
            }
        }
        return n;
    }

    /**
     * v2/withdraw-time: WithDrawInfoResponse: count (withdrawals today), remain (left today, of
     * withdraw_per_day), tax_rate (percent), JF_TIXIAN (points a yuan), XNB_TI_MIN and XNB_TI_MAX
     * (points a withdrawal), tixian_money (yuan withdrawn in all), the gift of withdraw_gift_id
     * (giftinfo) with how many of it the user received (tixian_gift_count1) and
     * last_tixian_count1 (gifts of the last gift withdrawal: none here, 0).
     */
    private Object withdrawInfo(Req req) {
        State s = req.state;
        User u = req.user();
        JsonObject cfg = s.config();
        Wallet w = wallet(s);
        int done = doneToday(w, u);
        long perDay = Seed.num(cfg, "withdraw_per_day", 3);
        long total = 0;
        for (Withdrawal x : w.withdrawals.getOrDefault(u.id, new ArrayList<>())) {
            total += x.amount;
        }
        Obj o = Obj.ok().with("count", String.valueOf(done)).with("remain", String.valueOf(Math.max(0, perDay - done)))
                .with("tax_rate", Seed.str(cfg, "withdraw_tax_rate", "0"))
                .with("JF_TIXIAN", Seed.num(cfg, "JF_TIXIAN", 100)).with("XNB_TI_MIN", Seed.num(cfg, "XNB_TI_MIN", 0))
                .with("XNB_TI_MAX", Seed.num(cfg, "XNB_TI_MAX", Integer.MAX_VALUE))
                .with("tixian_money", String.valueOf(total)).with("last_tixian_count1", "0");
        String giftId = Seed.str(cfg, "withdraw_gift_id", null);
        JsonObject g = giftId == null ? null : Live.of(s).gift(giftId);
        if (g != null) {
            String icon = Seed.str(g, "icon", "");
            o.with("tixian_gift_count1", String.valueOf(giftsReceived(s, u, giftId)))
                    .with("giftinfo", new Obj().with("giftid", giftId).with("giftname", Seed.str(g, "name", ""))
                            .with("giftcateid", Seed.str(g, "cateid", "")).with("giftprice", Seed.str(g, "price", "0"))
                            .with("giftimage", icon.startsWith("uploads/gift/") ? icon.substring("uploads/gift/".length()) : icon)
                            .with("giftflash", giftId + ".zip").with("isphone", "0").with("gifttype", Seed.str(g, "full", "0"))
                            .with("intr", Seed.str(g, "intr", "")));
        }
        return o;
    }

    /**
     * v2/withdraw, amount (yuan), type point (default) or yongjin (commission): needs a passed
     * identity check (api_code 103), a bound mobile number (105) and a bound WeChat (104), a
     * withdrawal left today, amount x JF_TIXIAN points within XNB_TI_MIN..XNB_TI_MAX and held.
     * The points are taken and the withdrawal waits for the transfer (the tax_rate is kept back).
     */
    private Object withdraw(Req req) {
        State s = req.state;
        User u = req.user();
        JsonObject cfg = s.config();
        String type = req.param("type", "point");
        if (!type.equals("point") && !type.equals("yongjin")) {
            throw ApiError.bad("提现类型不正确");
        }
        long amount;
        try {
            amount = new BigDecimal(req.need("amount", "请输入提现金额")).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw ApiError.bad("提现金额须为整数元");
        }
        if (amount <= 0) {
            throw ApiError.bad("可提现金额不足");
        }
        Views.review(s, u);
        if (u.person_verify != 3) {
            throw new ApiError("103", "请先通过实名认证");
        }
        if (u.mobile == null) {
            throw new ApiError("105", "请先绑定手机号");
        }
        if (u.oauth("4") == null) {
            throw new ApiError("104", "请先绑定微信");
        }
        Wallet w = wallet(s);
        if (doneToday(w, u) >= Seed.num(cfg, "withdraw_per_day", 3)) {
            throw ApiError.refused("今日提现次数已用完");
        }
        long rate = Seed.num(cfg, "JF_TIXIAN", 100);
        long points = amount * rate;
        long min = Seed.num(cfg, "XNB_TI_MIN", 0);
        long max = Seed.num(cfg, "XNB_TI_MAX", Long.MAX_VALUE);
        if (points < min) {
            throw ApiError.refused("单次最少提现" + (min / rate) + "元");
        }
        if (points > max) {
            throw ApiError.refused("单次最多提现" + (max / rate) + "元");
        }
        String name = "yongjin".equals(type) ? "佣金" : Seed.str(cfg, "money_name2", "积分");
        long held = "yongjin".equals(type) ? (long) Math.floor(u.yongjin) : u.ticket;
        if (held < points) {
            throw new ApiError("402", name + "不足，需要" + points + "，现有" + held);
        }
        if ("yongjin".equals(type)) {
            u.yongjin -= points;
        } else {
            u.ticket -= points;
        }
        Withdrawal x = new Withdrawal();
        x.type = type;
        x.amount = amount;
        x.points = points;
        x.tax = BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(Seed.dbl(cfg, "withdraw_tax_rate", 0)))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        x.time = Ledger.now();
        w.withdrawals.computeIfAbsent(u.id, k -> new ArrayList<>()).add(x);
        String net = BigDecimal.valueOf(amount).subtract(x.tax).setScale(2, RoundingMode.HALF_UP).toPlainString();
        String text = "提现" + amount + "元已提交（扣除" + points + name + "），扣税" + x.tax.toPlainString() + "元，实际到账" + net + "元，请等待转账。";
        PostApi.notify(s, u, "提现申请已提交", text);
        return Obj.ok().with("api_msg", text);
    }

    // ---- promotion ----

    /** v2/withdraw/list (page, num): WithDrawRecordResponse data [{amount (yuan), type, status "0" waiting for the transfer, created_at}], newest first. */
    private Object withdrawList(Req req) {
        User u = req.user();
        List<Obj> list = new ArrayList<>();
        for (Withdrawal x : wallet(req.state).withdrawals.getOrDefault(u.id, new ArrayList<>())) {
            list.add(0, new Obj().with("amount", String.valueOf(x.amount)).with("type", x.type).with("status", "0")
                    .with("created_at", String.valueOf(x.time)));
        }
        return Obj.ok().with("data", Ledger.page(list, req, 15));
    }

    /** True when the user was brought in by the referrer (tuijianren is the referrer's number or id). */
    private static boolean broughtBy(User u, User ref) {
        return u.tuijianren != null && (u.tuijianren.equals(ref.unique_id) || u.tuijianren.equals(ref.idString()));
    }

    /** v2/tuiguang_users (page, num): TuiguangListResponse data [{id, nickname, gender, update_avatar_time, vip_util, rank_id, summary, is_follow}], newest first. */
    private Object broughtIn(Req req) {
        State s = req.state;
        User me = req.user();
        List<Obj> list = new ArrayList<>();
        for (User u : s.users()) {
            if (u.id != me.id && broughtBy(u, me)) {
                list.add(0, new Obj().with("id", u.idString()).with("nickname", u.nickname).with("gender", u.gender)
                        .with("update_avatar_time", String.valueOf(u.update_avatar_time)).with("vip_util", u.vip_util)
                        .with("rank_id", s.levelId("1", u.exp)).with("summary", u.summary)
                        .with("is_follow", s.isFollowing(me, u) ? "1" : "0"));
            }
        }
        return Obj.ok().with("data", Ledger.page(list, req, 15));
    }

    /** v2/tuiguang_shouyi (page, num): YongjinListResponse data [{time, xingtan (points), from, what}], newest first. */
    private Object commissions(Req req) {
        State s = req.state;
        User me = req.user();
        List<Obj> list = new ArrayList<>();
        for (Ledger.Commission c : Ledger.of(s).commissions.getOrDefault(me.id, new ArrayList<>())) {
            User from = s.userById(c.from);
            list.add(0, new Obj().with("time", Ledger.time(c.time)).with("xingtan", String.valueOf(c.points))
                    .with("from", from == null ? null : from.nickname).with("what", c.what));
        }
        return Obj.ok().with("data", Ledger.page(list, req, 15));
    }
}
