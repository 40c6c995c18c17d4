package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Everything the server knows, in memory: users (by id, mobile number, external sign-in), session
 * tokens, SMS codes, who follows whom, plus the settings, the seed data and the file store.
 * Its methods are synchronized on this object, and HTTP handlers run holding that lock; code on
 * other threads (e.g. the room server) changes the state inside {@code synchronized (state) { ... }}.
 */
public final class State {

    public final Settings settings;
    public final JsonObject seed;
    public final FileStore files;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<Long, Set<Long>> following = new HashMap<>();
    private long nextUserId = 10001;
    private final SecureRandom random = new SecureRandom();

    /** Told (user, new token) after each login, e.g. to make the user's chat account. Runs under the lock: keep it short. */
    public final List<BiConsumer<User, String>> loginListeners = new CopyOnWriteArrayList<>();

    private static final class Code {
        final String code;
        final String from;
        final long expires;
        int misses;

        Code(String code, String from, long expires) {
            this.code = code;
            this.from = from;
            this.expires = expires;
        }
    }

    State(Settings settings, JsonObject seed) {
        this.settings = settings;
        this.seed = seed;
        this.files = new FileStore(new File(settings.dataDir, "files"));
        for (JsonElement e : Seed.arr(seed, "users")) {
            seedUser(e.getAsJsonObject());
        }
    }

    private void seedUser(JsonObject o) {
        User u = createUser(Seed.str(o, "nickname", null));
        u.mobile = Seed.str(o, "mobile", null);
        if (u.mobile != null) {
            User.Oauth oa = new User.Oauth();
            oa.type = "1";
            oa.external_uid = u.mobile;
            oa.external_name = u.mobile;
            u.oauths.add(oa);
        }
        setPassword(u, Seed.str(o, "password", "123456"));
        u.gender = Seed.str(o, "gender", "1");
        u.summary = Seed.str(o, "summary", null);
        u.hometown_province = Seed.str(o, "hometown_province", null);
        u.hometown_city = Seed.str(o, "hometown_city", null);
        u.balance = Seed.num(o, "balance", 0);
        u.ticket = Seed.num(o, "ticket", 0);
        u.total_ticket = Seed.num(o, "total_ticket", u.ticket);
        u.exp = Seed.num(o, "exp", 0);
        u.total_send_gift = Seed.num(o, "total_send_gift", u.exp);
        u.person_verify = (int) Seed.num(o, "person_verify", 0);
    }

    // ---- users ----

    /** A new account with its default avatar; nickname defaults to "用户" + its number. */
    public synchronized User createUser(String nickname) {
        User u = new User(nextUserId++);
        u.nickname = nickname == null || nickname.trim().isEmpty() ? "用户" + u.unique_id : nickname.trim();
        u.reg_time = System.currentTimeMillis() / 1000;
        u.update_avatar_time = u.reg_time;
        users.put(u.id, u);
        try {
            files.writePng(u.avatarPath(), 96, 96, "avatar" + u.id);
        } catch (IOException e) {
            Server.log("avatar of " + u.id + " not written: " + e);
        }
        return u;
    }

    public synchronized User userById(long id) {
        return users.get(id);
    }

    /** By id text; null for an unknown or non-numeric id. */
    public synchronized User userById(String id) {
        if (id == null) {
            return null;
        }
        try {
            return users.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** By user number or bought special number. */
    public synchronized User userByNumber(String number) {
        if (number == null) {
            return null;
        }
        for (User u : users.values()) {
            if (number.equals(u.unique_id) || number.equals(u.haoma)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The account an external sign-in (type, external_uid) is bound to. */
    public synchronized User userByOauth(String type, String externalUid) {
        for (User u : users.values()) {
            User.Oauth o = u.oauth(type);
            if (o != null && o.external_uid != null && o.external_uid.equals(externalUid)) {
                return u;
            }
        }
        return null;
    }

    /** All users, in order of registration (a copy). */
    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    // ---- passwords and tokens ----

    public synchronized void setPassword(User u, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        u.passwordSalt = hex(salt);
        u.passwordHash = hash(u.passwordSalt, password);
    }

    public synchronized boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null && u.passwordHash.equals(hash(u.passwordSalt, password));
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Starts a session: a new token for the user (older ones stay valid), then tells the login listeners. */
    public synchronized String login(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, u.id);
        u.last_active = System.currentTimeMillis() / 1000;
        for (BiConsumer<User, String> l : loginListeners) {
            try {
                l.accept(u, token);
            } catch (RuntimeException e) {
                Server.log("login listener failed: " + e);
            }
        }
        return token;
    }

    /** Ends every session of the user (e.g. after a password reset). */
    public synchronized void logoutAll(User u) {
        tokens.values().removeIf(id -> id == u.id);
    }

    public synchronized void logout(String token) {
        tokens.remove(token);
    }

    /** The user of a session token, or null. */
    public synchronized User userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        User u = id == null ? null : users.get(id);
        if (u != null) {
            u.last_active = System.currentTimeMillis() / 1000;
        }
        return u;
    }

    /** The user of the first candidate that is a live session token, or null. */
    public synchronized User userByToken(Collection<String> candidates) {
        for (String t : candidates) {
            User u = userByToken(t);
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    /** The session token among the candidates, or null. */
    public synchronized String sessionToken(Collection<String> candidates) {
        for (String t : candidates) {
            if (t != null && tokens.containsKey(t)) {
                return t;
            }
        }
        return null;
    }

    // ---- SMS codes ----

    /**
     * Makes a 6-digit code for a mobile number, valid 10 minutes (a new one replaces it). The
     * stand-in sends no SMS: it prints the code to the log and appends it to target/data/sms.log.
     */
    public synchronized String issueCode(String mobile, String from) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new Code(code, from, System.currentTimeMillis() + 10 * 60 * 1000));
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " SMS to " + mobile
                + " (" + (from == null ? "-" : from) + "): code " + code;
        Server.log(line);
        try (FileOutputStream out = new FileOutputStream(new File(settings.dataDir, "sms.log"), true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Server.log("sms.log not written: " + e);
        }
        return code;
    }

    /** True when one of the candidates is the live code of that number; the code is then used up (and after 5 misses too). */
    public synchronized boolean useCode(String mobile, Collection<String> candidates) {
        Code c = mobile == null ? null : codes.get(mobile);
        if (c == null || c.expires < System.currentTimeMillis()) {
            return false;
        }
        for (String s : candidates) {
            if (s != null && c.code.equals(s.trim())) {
                codes.remove(mobile);
                return true;
            }
        }
        if (++c.misses >= 5) {
            codes.remove(mobile);
        }
        return false;
    }

    // ---- follows ----

    public synchronized boolean follow(User fan, User star) {
        return fan.id != star.id && following.computeIfAbsent(fan.id, k -> new LinkedHashSet<>()).add(star.id);
    }

    public synchronized boolean unfollow(User fan, User star) {
        Set<Long> s = following.get(fan.id);
        return s != null && s.remove(star.id);
    }

    public synchronized boolean isFollowing(User fan, User star) {
        Set<Long> s = fan == null ? null : following.get(fan.id);
        return s != null && s.contains(star.id);
    }

    /** Ids the user follows, in order of following. */
    public synchronized List<Long> followsOf(User u) {
        Set<Long> s = following.get(u.id);
        return s == null ? new ArrayList<>() : new ArrayList<>(s);
    }

    /** Ids of the user's fans. */
    public synchronized List<Long> fansOf(User u) {
        List<Long> fans = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : following.entrySet()) {
            if (e.getValue().contains(u.id)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }

    // ---- seed helpers ----

    /** The seed's config object. */
    public JsonObject config() {
        return Seed.obj(seed, "config");
    }

    /** The seed's level table (rich levels type "1" by exp, anchor levels type "2" by points received). */
    public JsonArray levels() {
        return Seed.arr(seed, "levels");
    }

    /** The id of the level of that type whose [min, max) holds the value (the highest when above all). */
    public String levelId(String type, long value) {
        String best = null;
        long bestMin = Long.MIN_VALUE;
        for (JsonElement e : levels()) {
            JsonObject l = e.getAsJsonObject();
            if (!type.equals(Seed.str(l, "type", ""))) {
                continue;
            }
            long min = Seed.num(l, "min", 0);
            long max = Seed.num(l, "max", Long.MAX_VALUE);
            if (value >= min && value < max) {
                return Seed.str(l, "id", null);
            }
            if (value >= min && min > bestMin) {
                bestMin = min;
                best = Seed.str(l, "id", null);
            }
        }
        return best;
    }
}
