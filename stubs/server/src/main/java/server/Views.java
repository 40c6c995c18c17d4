package server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The JSON shapes of a user that several areas answer: {@link #detail} (pojo UserDetailResponse, the
 * answer of v2/users, v2/users/detail/ID, v2/users/save, ...) and {@link #loginUser} (the "user" of
 * pojo LoginResponse). Other areas add their own fields to the detail through {@link #detailExtras}.
 */
public final class Views {

    /** Adds fields to a user detail (e.g. the room area: black_level for the roomnumber parameter). */
    public interface DetailExtra {
        void extend(Obj detail, User user, User viewer, Req req);
    }

    public static final List<DetailExtra> detailExtras = new ArrayList<>();

    private Views() {
    }

    /**
     * A user as UserDetailResponse reads it, with api_code "200". The money fields, sign-ins,
     * switches and push addresses only when the viewer is the user himself.
     */
    public static Obj detail(State s, User u, User viewer, Req req) {
        boolean self = viewer != null && viewer.id == u.id;
        review(s, u);
        JsonObject cfg = s.config();
        Obj o = Obj.ok()
                .with("id", u.idString())
                .with("unique_id", u.unique_id)
                .with("nickname", u.nickname)
                .with("avatar", u.avatarPath())
                .with("update_avatar_time", String.valueOf(u.update_avatar_time))
                .with("gender", u.gender)
                .with("birthday", u.birthday)
                .with("age", age(u.birthday))
                .with("constellation", constellation(u.birthday))
                .with("emotion", u.emotion)
                .with("job", u.job)
                .with("summary", u.summary)
                .with("hometown_province", u.hometown_province)
                .with("hometown_city", u.hometown_city)
                .with("reg_time", String.valueOf(u.reg_time))
                .with("exp", u.exp)
                .with("rank_id", s.levelId("1", u.exp))
                .with("anchor_rank_id", s.levelId("2", u.total_ticket))
                .with("fans_num", (long) s.fansOf(u).size())
                .with("follow_num", (long) s.followsOf(u).size())
                .with("is_follow", viewer != null && s.isFollowing(viewer, u) ? "1" : "0")
                .with("total_ticket", String.valueOf(u.total_ticket))
                .with("total_send_gift", String.valueOf(u.total_send_gift))
                .with("vip_util", u.vip_util)
                .with("haoma", u.haoma)
                .with("person_verify", u.person_verify)
                .with("beibei_verify", u.beibei_verify)
                .with("is_no_play", u.no_play ? "1" : "0")
                .with("live_banner", u.live_banner)
                .with("im_uid", u.idString())
                .with("isblock", "0")
                .with("black_level", "0")
                .with("yinxiang", new ArrayList<>())
                .with("tuijianren", u.tuijianren)
                .with("room_share_name", Seed.str(cfg, "room_share_name", "[nickname]的直播间"))
                .with("room_share_des", Seed.str(cfg, "room_share_des", "[nickname]正在直播：[title]"))
                .with("qr_link", s.settings.shareRelease + "/reg?tuijianren=" + u.unique_id);
        if (self) {
            List<Obj> oauths = new ArrayList<>();
            for (User.Oauth a : u.oauths) {
                oauths.add(new Obj().with("type", a.type).with("external_uid", a.external_uid)
                        .with("external_name", a.external_name).with("force", a.force));
            }
            o.with("balance", String.valueOf(u.balance))
                    .with("ticket", String.valueOf(u.ticket))
                    .with("yongjin", String.format(Locale.ROOT, "%.2f", u.yongjin))
                    .with("JF_XNB", (float) Seed.dbl(cfg, "JF_XNB", 1))
                    .with("oauths", oauths)
                    .with("switchs", new Obj().with("push_on", u.push_on).with("push_live_on", u.push_live_on)
                            .with("im_private_letter_on", u.im_private_letter_on))
                    .with("devices", new ArrayList<>())
                    .with("push_video_add", fill(Seed.str(cfg, "push_address", "rtmp://{hostname}/live/{unique_id}"), u)
                            .replace("{hostname}", s.settings.hostName))
                    .with("push_video_add2", null)
                    .with("tuijianrentip", Seed.str(cfg, "tuijianren_tip", "0"));
        }
        for (DetailExtra x : detailExtras) {
            x.extend(o, u, viewer, req);
        }
        return o;
    }

    /** The user as LoginResponse.User reads it (the caller's own account). */
    public static Obj loginUser(State s, User u) {
        Obj d = detail(s, u, u, null);
        Obj o = new Obj();
        for (String k : new String[]{"anchor_rank_id", "avatar", "balance", "birthday", "constellation", "devices",
                "emotion", "exp", "fans_num", "follow_num", "gender", "haoma", "hometown_city", "hometown_province",
                "id", "im_uid", "is_follow", "job", "live_banner", "nickname", "person_verify", "rank_id",
                "reg_time", "summary", "ticket", "total_send_gift", "total_ticket", "unique_id", "vip_util",
                "oauths", "switchs", "update_avatar_time"}) {
            o.with(k, d.get(k));
        }
        o.with("beibei_verify", String.valueOf(u.beibei_verify));
        o.with("person_verify", ((Number) d.get("person_verify")).longValue());
        return o;
    }

    private static String fill(String template, User u) {
        return template.replace("{unique_id}", u.unique_id);
    }

    /**
     * The identity check's state; a check under review (2) is decided once the review delay of the
     * config (verify_review_seconds) has passed: passed (3) when the ID card number is well formed
     * (GB 11643 check digit, a real birth date) and the name not empty, else refused (4).
     */
    static int status(int current, User.Verify v, State s) {
        if (current != 2 || v == null) {
            return current;
        }
        long delay = Seed.num(s.config(), "verify_review_seconds", 5);
        if (System.currentTimeMillis() / 1000 < v.submitted + delay) {
            return 2;
        }
        return idCardValid(v.id_card_no) && v.name != null && !v.name.trim().isEmpty() ? 3 : 4;
    }

    /**
     * Decides a pending identity check (see {@link #status}) and a pending anchor verification (passed
     * (3) once the same review delay has passed), and stores the results.
     */
    public static void review(State s, User u) {
        u.person_verify = status(u.person_verify, u.verify, s);
        if (u.beibei_verify == 2 && System.currentTimeMillis() / 1000 >= u.beibei_submitted + Seed.num(s.config(), "verify_review_seconds", 5)) {
            u.beibei_verify = 3;
        }
    }

    static boolean idCardValid(String no) {
        if (no == null || !no.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * w[i];
        }
        char check = "10X98765432".charAt(sum % 11);
        if (Character.toUpperCase(no.charAt(17)) != check) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(no.substring(6, 10)), Integer.parseInt(no.substring(10, 12)),
                    Integer.parseInt(no.substring(12, 14)));
            return !birth.isAfter(LocalDate.now()) && birth.getYear() > 1900;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Age in years from a yyyy-MM-dd birthday, or null. */
    static String age(String birthday) {
        LocalDate d = parseDate(birthday);
        return d == null ? null : String.valueOf(Math.max(0, Period.between(d, LocalDate.now()).getYears()));
    }

    /** The sign's code "1" (Aries) .. "12" (Pisces), as entity.UserInfo maps them, or null. */
    static String constellation(String birthday) {
        LocalDate d = parseDate(birthday);
        if (d == null) {
            return null;
        }
        int md = d.getMonthValue() * 100 + d.getDayOfMonth();
        int[] starts = {321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
        if (md >= 1222 || md < 120) {
            return "10";
        } else if (md < 219) {
            return "11";
        } else if (md < 321) {
            return "12";
        }
        for (int i = starts.length - 1; i >= 0; i--) {
            if (md >= starts[i]) {
                return String.valueOf(i + 1);
            }
        }
        return null;
    }

    /** yyyy-MM-dd (also yyyy-M-d, yyyy/MM/dd, yyyy.MM.dd, yyyyMMdd, yyyy年M月d日) to a date, or null. */
    static LocalDate parseDate(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim().replace('/', '-').replace('.', '-').replace("年", "-").replace("月", "-").replace("日", "");
        try {
            if (t.matches("\\d{8}")) {
                return LocalDate.of(Integer.parseInt(t.substring(0, 4)), Integer.parseInt(t.substring(4, 6)), Integer.parseInt(t.substring(6)));
            }
            String[] p = t.split("-");
            if (p.length == 3) {
                return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
