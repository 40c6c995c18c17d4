/*
 * Registers one handler per endpoint path with Api. Each handler reads its parameters from Req,
 * throws an ApiError with a code and message at the first failed check, changes the shared State
 * and its User records, and returns an Obj or list as the answer. In most handlers the SMS code
 * goes to State.useCode only after the other checks pass. Registration, password sign-in and
 * external sign-in all end in loginAnswer. Avatars and verification pictures are written to
 * State.files under uploads/ paths.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Accounts: SMS codes, registration, password and external sign-in, password reset, the user's
 * detail and profile, avatar, binding a mobile number or WeChat, identity check, anchor verification.
 * Answers in the field names of the app's pojo LoginResponse, UserDetailResponse, BindResponse and
 * ResponseResult.
 */
public final class AccountApi implements Area {

    /**
     * Used with String.matches, so the whole value must be a 1 followed by exactly ten digits, 11
     * characters in all; a country prefix or a space fails.
     */
    private static final String MOBILE = "1\\d{10}";

    @Override
    public void register(State state) {
        Api.register("v2/users/code", this::code);
        Api.register("v2/users", this::usersRoot);
        Api.register("v2/users/oauth", this::oauth);
        Api.register("v2/users/login", this::login);
        Api.register("v2/users/reset-pwd", this::resetPwd);
        Api.register("v2/users/detail", this::detail);
        Api.register("v2/users/save", this::save);
        Api.register("v2/users/bind", this::bind);
        Api.register("v2/userVerify", this::verify);
        Api.register("v2/beibeiVerify", this::beibeiVerify);
        Api.register("iumobile/apis/index.php?action=avatar", this::avatar);
        Api.register("iumobile/apis/index.php?action=getuserinfos", this::userInfos);
    }

    /** Every value that may carry an SMS code: code, and token (the app sends the code as token). */
    private static List<String> codeCandidates(Req req) {
        // Code values come first, then token values; useCode gets all of them, so the code may
        // arrive under either name.
        List<String> c = new ArrayList<>(req.params("code"));
        c.addAll(req.params("token"));
        return c;
    }

    private static String mobile(Req req, String name) {
        String m = req.need(name, "请输入手机号");
        if (!m.matches(MOBILE)) {
            throw ApiError.bad("手机号格式不正确");
        }
        return m;
    }

    /** v2/users/code: mobile, from (reg | findpwd | none for bind and identity check). */
    private Object code(Req req) {
        State s = req.state;
        String mobile = mobile(req, "mobile");
        String from = req.param("from", "");
        // reg refuses a number already in use with 409, and findpwd refuses an unknown one. Any
        // other from, including none, issues a code with no account check.
        if ("reg".equals(from) && s.userByMobile(mobile) != null) {
            throw new ApiError("409", "该手机号已注册");
        }
        if ("findpwd".equals(from) && s.userByMobile(mobile) == null) {
            throw ApiError.notFound("该手机号未注册");
        }
        s.issueCode(mobile, from);
        return Obj.ok().with("api_msg", "验证码已发送");
    }

    /** Registration with mobile number, SMS code and password; answers like a login. */
    private Obj registerMobile(Req req, String mobile, String password, String nickname) {
        State s = req.state;
        if (s.userByMobile(mobile) != null) {
            throw new ApiError("409", "该手机号已注册");
        }
        // A missing password, or one of 5 or 21 characters, is refused before the SMS code is
        // checked.
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw ApiError.bad("密码为6到20位");
        }
        if (!s.useCode(mobile, codeCandidates(req))) {
            throw ApiError.refused("验证码错误或已过期");
        }
        // The default nickname is the fixed prefix plus the number's last four digits:
        // substring(7) of "13812345678" gives "5678".
        User u = s.createUser(nickname != null ? nickname : "手机用户" + mobile.substring(7));
        u.mobile = mobile;
        // Keeps a type "1" external record for the number, the same kind that bind with type 1
        // creates or updates.
        User.Oauth o = new User.Oauth();
        o.type = "1";
        o.external_uid = mobile;
        o.external_name = mobile;
        u.oauths.add(o);
        s.setPassword(u, password);
        Server.log("registered user " + u.id + " mobile " + mobile);
        return loginAnswer(s, u);
    }

    /**
     * Opens a session with State.login and answers its token with the user's login view.
     */
    private static Obj loginAnswer(State s, User u) {
        String token = s.login(u);
        return Obj.ok().with("token", token).with("user", Views.loginUser(s, u));
    }

    /** v2/users: with mobile, code and password a registration; otherwise the caller's own detail. */
    private Object usersRoot(Req req) {
        // Only the bare path is served; anything after it gives not found.
        if (!req.suffix.isEmpty()) {
            throw ApiError.notFound("no such api: " + req.path);
        }
        // Both mobile and password must be present for a registration. Otherwise the answer is the
        // signed-in caller's detail, viewed by the caller.
        if (req.param("mobile", null) != null && req.param("password") != null) {
            return registerMobile(req, mobile(req, "mobile"), req.param("password"), req.param("nickname", null));
        }
        User u = req.user();
        return Views.detail(req.state, u, u, req);
    }

    /**
     * v2/users/oauth: type 1 registers a mobile number (external_uid, password, the SMS code as token);
     * types 2 (Weibo), 3 (QQ), 4 (WeChat) sign in the account bound to external_uid, made on first use
     * from external_name, gender and avatar.
     */
    private Object oauth(Req req) throws Exception {
        State s = req.state;
        String type = req.need("type", "缺少登录类型");
        // Type "1" registers the number sent as external_uid. matches("[234]") lets through
        // exactly one of the single characters 2, 3 or 4.
        if ("1".equals(type)) {
            String mobile = mobile(req, "external_uid");
            return registerMobile(req, mobile, req.param("password"), null);
        }
        if (!type.matches("[234]")) {
            throw ApiError.bad("不支持的登录类型");
        }
        String uid = req.need("external_uid", "缺少第三方账号");
        User u = s.userByOauth(type, uid);
        if (u == null) {
            String name = req.param("external_name", null);
            u = s.createUser(name);
            // Gender becomes "0" only when the parameter is exactly "0"; a missing or other value
            // gives "1".
            u.gender = "0".equals(req.param("gender")) ? "0" : "1";
            User.Oauth o = new User.Oauth();
            o.type = type;
            o.external_uid = uid;
            o.external_name = name;
            o.other = req.param("other", null);
            // force "1" marks a record made at sign-in. bind may later replace such a record with
            // a different external_uid, which it refuses for a record it made itself.
            o.force = "1";
            u.oauths.add(o);
            copyAvatar(s, u, req.param("avatar", null));
            Server.log("user " + u.id + " made for sign-in type " + type + " " + uid);
        }
        return loginAnswer(s, u);
    }

    /** A sign-in avatar that is one of this server's files becomes the new account's avatar. */
    private static void copyAvatar(State s, User u, String url) throws Exception {
        if (url == null) {
            return;
        }
        // A URL that starts with settings.host loses that prefix, and a relative uploads/ path is
        // kept; any other URL gives no avatar.
        String path = url.startsWith(s.settings.host) ? url.substring(s.settings.host.length()) : url.startsWith("uploads/") ? url : null;
        if (path == null) {
            return;
        }
        byte[] data = s.files.read(Api.normalize(path));
        // A file that cannot be read gives no avatar and no error. An unreadable image throws from
        // storeAvatar.
        if (data != null) {
            storeAvatar(s, u, data);
        }
    }

    /** v2/users/login: username (mobile number or user number), password. */
    private Object login(Req req) {
        State s = req.state;
        String name = req.need("username", "请输入手机号");
        String password = req.need("password", "请输入密码");
        // The name is looked up as a mobile number first, then as a user number, so a value
        // matching both signs in the account with that mobile. An unknown account gives not found,
        // and a wrong password is refused.
        User u = s.userByMobile(name);
        if (u == null) {
            u = s.userByNumber(name);
        }
        if (u == null) {
            throw ApiError.notFound("账号不存在");
        }
        if (!s.checkPassword(u, password)) {
            throw ApiError.refused("密码错误");
        }
        return loginAnswer(s, u);
    }

    /** v2/users/reset-pwd: mobile, password, code. Ends the account's sessions. */
    private Object resetPwd(Req req) {
        State s = req.state;
        String mobile = mobile(req, "mobile");
        String password = req.need("password", "请输入密码");
        User u = s.userByMobile(mobile);
        if (u == null) {
            throw ApiError.notFound("该手机号未注册");
        }
        // The account is looked up before the length check, so an unknown number gives not found
        // even with a bad password.
        if (password.length() < 6 || password.length() > 20) {
            throw ApiError.bad("密码为6到20位");
        }
        if (!s.useCode(mobile, codeCandidates(req))) {
            throw ApiError.refused("验证码错误或已过期");
        }
        s.setPassword(u, password);
        // Runs after the new password is set, so sessions opened before the reset end.
        s.logoutAll(u);
        return Obj.ok().with("api_msg", "密码已重置");
    }

    /** v2/users/detail/ID (or id/userid parameter; none: the caller): a user's public detail. */
    private Object detail(Req req) {
        State s = req.state;
        User viewer = req.optUser();
        // The id comes from the path suffix, else id, else userid; with none, the caller is shown.
        String id = !req.suffix.isEmpty() ? req.suffix : req.param("id", req.param("userid", null));
        User u;
        if (id == null) {
            u = req.user();
        } else {
            // The value is tried as an internal id first, then as a user number.
            u = s.userById(id);
            if (u == null) {
                u = s.userByNumber(id);
            }
        }
        if (u == null) {
            throw ApiError.notFound("用户不存在");
        }
        return Views.detail(s, u, viewer, req);
    }

    /** v2/users/save: any of nickname, gender, birthday, summary, emotion, job, hometown_province, hometown_city (region ids, kept as their names), tuijianren. */
    private Object save(Req req) {
        State s = req.state;
        User u = req.user();
        String nickname = req.param("nickname", null);
        // A nickname that is sent but comes back null from param, or is longer than 20 characters,
        // is refused.
        if (req.has("nickname")) {
            if (nickname == null || nickname.length() > 20) {
                throw ApiError.bad("昵称为1到20个字");
            }
        }
        String gender = req.param("gender", null);
        if (gender != null && !gender.matches("[01]")) {
            throw ApiError.bad("性别不正确");
        }
        String birthday = req.param("birthday", null);
        LocalDate birth = null;
        if (birthday != null) {
            birth = Views.parseDate(birthday);
            // Refused when the date does not parse, is after today, or is before the year 1900.
            if (birth == null || birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
                throw ApiError.bad("生日不正确");
            }
        }
        // Lengths are checked before trimming, so 200 characters of summary with surrounding
        // spaces still count in full.
        String summary = req.param("summary");
        if (summary != null && summary.length() > 200) {
            throw ApiError.bad("签名最多200字");
        }
        String job = req.param("job");
        if (job != null && job.length() > 50) {
            throw ApiError.bad("职业最多50字");
        }
        String referrer = req.param("tuijianren", null);
        User ref = null;
        if (referrer != null) {
            // A referrer can be set only once, looked up by user number first and then by id;
            // naming yourself is refused.
            if (u.tuijianren != null) {
                throw new ApiError("409", "已填写过推荐人");
            }
            ref = s.userByNumber(referrer);
            if (ref == null) {
                ref = s.userById(referrer);
            }
            if (ref == null) {
                throw ApiError.notFound("推荐人不存在");
            }
            if (ref.id == u.id) {
                throw ApiError.refused("不能填写自己");
            }
        }
        // Every check above runs before any field changes, so a refused request leaves the user as
        // it was.
        if (nickname != null) {
            u.nickname = nickname;
        }
        if (gender != null) {
            u.gender = gender;
        }
        if (birth != null) {
            u.birthday = birth.toString();
        }
        if (summary != null) {
            u.summary = summary.trim();
        }
        if (job != null) {
            u.job = job.trim();
        }
        String emotion = req.param("emotion", null);
        if (emotion != null) {
            u.emotion = emotion;
        }
        String province = req.param("hometown_province", null);
        if (province != null) {
            u.hometown_province = regionName(s, province);
        }
        String city = req.param("hometown_city", null);
        if (city != null) {
            u.hometown_city = regionName(s, city);
        }
        if (ref != null) {
            // The referrer's unique_id is stored, not the value that was sent.
            u.tuijianren = ref.unique_id;
        }
        return Views.detail(s, u, u, req);
    }

    /** The name of the seed's region whose id is the value (the app sends the ids of its region lists), else the value. */
    private static String regionName(State s, String value) {
        // A linear scan of the seed's regions where the first matching id wins. A region without
        // region_name, or a value matching no id, is stored as sent.
        for (JsonElement e : Seed.arr(s.seed, "regions")) {
            JsonObject r = e.getAsJsonObject();
            if (value.equals(Seed.str(r, "id", null))) {
                return Seed.str(r, "region_name", value);
            }
        }
        return value;
    }

    /** iumobile/apis/index.php?action=avatar: the image file "avatar" becomes uploads/avatar/ID.png. */
    private Object avatar(Req req) throws Exception {
        State s = req.state;
        User u = req.user();
        Req.Upload up = req.file("avatar");
        // Without a file named avatar, the first upload from the files map's iterator is used.
        if (up == null && !req.files().isEmpty()) {
            up = req.files().values().iterator().next();
        }
        if (up == null || up.data.length == 0) {
            throw ApiError.bad("请选择头像图片");
        }
        storeAvatar(s, u, up.data);
        return Views.detail(s, u, u, req);
    }

    /** Decodes the image, scales it to at most 512 px, stores it as the user's PNG avatar and moves update_avatar_time. */
    static void storeAvatar(State s, User u, byte[] data) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            throw ApiError.bad("头像不是图片");
        }
        int w = img.getWidth();
        int h = img.getHeight();
        // The longer side is cut to 512 pixels and smaller images keep their size. For example,
        // 2048x1024 gives scale 0.25 and becomes 512x256, while 300x200 stays as it is.
        double scale = Math.min(1.0, 512.0 / Math.max(w, h));
        // Math.max(1, ...) keeps each side at least one pixel. For example, 5000x4 scales by
        // 0.1024 to a height of 0.41, which rounds to 0 and becomes 1.
        int nw = Math.max(1, (int) Math.round(w * scale));
        int nh = Math.max(1, (int) Math.round(h * scale));
        // ARGB keeps transparency, and the avatar is always written as PNG whatever format was
        // uploaded.
        BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, nw, nh, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        s.files.write(u.avatarPath(), bytes.toByteArray());
        // Seconds since the epoch, and always at least one more than before, so two stores in the
        // same second still change the value.
        u.update_avatar_time = Math.max(u.update_avatar_time + 1, System.currentTimeMillis() / 1000);
    }

    /** iumobile/apis/index.php?action=getuserinfos: userids "12,34" -> a JSON array of user details. */
    private Object userInfos(Req req) {
        State s = req.state;
        User viewer = req.optUser();
        List<Obj> list = new ArrayList<>();
        // Ids are not trimmed, so "12, 34" looks up " 34". Ids with no user are skipped, and the
        // rest keep their order.
        for (String id : req.param("userids", "").split(",")) {
            User u = s.userById(id);
            if (u != null) {
                list.add(Views.detail(s, u, viewer, req));
            }
        }
        return list;
    }

    /**
     * v2/users/bind: type 1 binds the mobile number external_uid (SMS code as token); other types bind
     * an external account (external_uid, external_name, other). Answers BindResponse: data = detail.
     */
    private Object bind(Req req) {
        State s = req.state;
        User u = req.user();
        String type = req.need("type", "缺少绑定类型");
        User.Oauth o;
        if ("1".equals(type)) {
            String mobile = mobile(req, "external_uid");
            User other = s.userByMobile(mobile);
            // A number bound to another user is refused. Binding again to the same user passes and
            // replaces any earlier number.
            if (other != null && other.id != u.id) {
                throw new ApiError("409", "该手机号已被其他账号绑定");
            }
            if (!s.useCode(mobile, codeCandidates(req))) {
                throw ApiError.refused("验证码错误或已过期");
            }
            u.mobile = mobile;
            // An existing type "1" record is reused, so each user keeps one.
            o = u.oauth("1");
            if (o == null) {
                o = new User.Oauth();
                o.type = "1";
                u.oauths.add(o);
            }
            o.external_uid = mobile;
            o.external_name = mobile;
        } else if (type.matches("[234]")) {
            String uid = req.need("external_uid", "缺少第三方账号");
            User other = s.userByOauth(type, uid);
            if (other != null && other.id != u.id) {
                throw new ApiError("409", "该账号已被其他用户绑定");
            }
            o = u.oauth(type);
            // An existing record with another external_uid can be replaced only if it was made at
            // sign-in (force "1").
            if (o != null && !"1".equals(o.force) && !uid.equals(o.external_uid)) {
                throw ApiError.refused("已绑定其他账号");
            }
            if (o == null) {
                o = new User.Oauth();
                o.type = type;
                u.oauths.add(o);
            }
            o.external_uid = uid;
            // external_name defaults to the uid when it is not sent.
            o.external_name = req.param("external_name", uid);
            o.other = req.param("other", null);
            // force "0" means a later bind cannot swap this record for another external_uid.
            o.force = "0";
        } else {
            throw ApiError.bad("不支持的绑定类型");
        }
        return Obj.ok().with("data", Views.detail(s, u, u, req));
    }

    /**
     * v2/userVerify: name, phone (with its SMS code as token), id_card_no, job_desc, the pictures
     * id_hand_pic and id_pic, banktype, banknumber. The check is then under review (2) and decided
     * later (see Views.status).
     */
    private Object verify(Req req) throws Exception {
        State s = req.state;
        User u = req.user();
        // person_verify is read only after Views.review(s, u), so the checks below see whatever
        // that call sets.
        Views.review(s, u);
        // State 2 (under review) and 3 (passed) are refused with 409; any other value may submit.
        if (u.person_verify == 2) {
            throw new ApiError("409", "认证审核中");
        }
        if (u.person_verify == 3) {
            throw new ApiError("409", "已通过认证");
        }
        String name = req.need("name", "请输入姓名");
        String phone = mobile(req, "phone");
        String idNo = req.need("id_card_no", "请输入身份证号");
        Req.Upload hand = req.file("id_hand_pic");
        Req.Upload pic = req.file("id_pic");
        // Both pictures must be present and non-empty. Unlike beibeiVerify, they are not decoded
        // as images.
        if (hand == null || pic == null || hand.data.length == 0 || pic.data.length == 0) {
            throw ApiError.bad("请上传身份证照片");
        }
        // The phone given here need not be the account's mobile; its code is checked last, after
        // the pictures.
        if (!s.useCode(phone, codeCandidates(req))) {
            throw ApiError.refused("验证码错误或已过期");
        }
        User.Verify v = new User.Verify();
        v.name = name;
        v.phone = phone;
        v.id_card_no = idNo;
        v.job_desc = req.param("job_desc", null);
        v.banktype = req.param("banktype", null);
        v.banknumber = req.param("banknumber", null);
        // Paths depend only on the user id and the extension, so a new submission with the same
        // extensions overwrites the earlier files.
        v.id_hand_pic = "uploads/verify/" + u.id + "_hand" + FileApi.extension(hand.filename, hand.contentType);
        v.id_pic = "uploads/verify/" + u.id + "_id" + FileApi.extension(pic.filename, pic.contentType);
        s.files.write(v.id_hand_pic, hand.data);
        s.files.write(v.id_pic, pic.data);
        v.submitted = System.currentTimeMillis() / 1000;
        u.verify = v;
        u.person_verify = 2;
        // The job description fills the profile job only when none is set.
        if (v.job_desc != null && u.job == null) {
            u.job = v.job_desc;
        }
        return Obj.ok().with("api_msg", "已提交，等待审核");
    }

    /**
     * v2/beibeiVerify: the platform's anchor verification, once the identity check has passed: intro
     * and the pictures pic1, pic2 (images). It is then under review (2) and passed later (see Views.review).
     */
    private Object beibeiVerify(Req req) throws Exception {
        State s = req.state;
        User u = req.user();
        Views.review(s, u);
        // Allowed only after the identity check has reached 3.
        if (u.person_verify != 3) {
            throw ApiError.refused("请先通过身份认证");
        }
        if (u.beibei_verify == 2) {
            throw new ApiError("409", "认证审核中");
        }
        if (u.beibei_verify == 3) {
            throw new ApiError("409", "已通过认证");
        }
        // Trimmed before the checks, so an intro made only of spaces is refused.
        String intro = req.need("intro", "请填写自我介绍").trim();
        if (intro.isEmpty() || intro.length() > 200) {
            throw ApiError.bad("自我介绍为1到200字");
        }
        Req.Upload pic1 = req.file("pic1");
        Req.Upload pic2 = req.file("pic2");
        // Each picture must decode with ImageIO, but the uploaded bytes are stored unchanged, not
        // re-encoded.
        if (pic1 == null || pic2 == null || ImageIO.read(new ByteArrayInputStream(pic1.data)) == null
                || ImageIO.read(new ByteArrayInputStream(pic2.data)) == null) {
            throw ApiError.bad("请上传两张照片");
        }
        u.beibei_pic1 = "uploads/verify/" + u.id + "_bb1" + FileApi.extension(pic1.filename, pic1.contentType);
        u.beibei_pic2 = "uploads/verify/" + u.id + "_bb2" + FileApi.extension(pic2.filename, pic2.contentType);
        s.files.write(u.beibei_pic1, pic1.data);
        s.files.write(u.beibei_pic2, pic2.data);
        u.beibei_submitted = System.currentTimeMillis() / 1000;
        u.beibei_verify = 2;
        return Obj.ok().with("api_msg", "已提交，等待审核");
    }
}
