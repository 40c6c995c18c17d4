package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Posts and notices: the post categories (v2/post/cate, the seed's post_cates), publishing a post
 * with text and images (multipart img0, img1, ...) or a video (video_address: an uploaded file) and
 * the feed (POST / GET v2/post), one post with its comments (v2/post/ID), liking and commenting
 * (v2/post/like/ID, v2/post/unlike/ID, v2/post/comment/ID with content), deleting one's own post
 * (v2/post/delete/ID; each also as v2/post/ID/VERB); the
 * caller's notices (v2/notice/list: new fans, comments and likes on the caller's posts) and their
 * unread number (v2/notice/num); system news (v2/system/notice: the seed's system_notices for
 * everyone plus the caller's own, which the shop, wallet and identity check write through
 * {@link #notify}), each opening its page at v2/system/notice/page/ID.
 */
public final class PostApi implements Area {

    private static final Map<State, Board> ALL = new IdentityHashMap<>();

    static final class Post {
        long id;
        long user;
        String content;
        String cateid;
        final List<String> imgs = new ArrayList<>();
        String video;
        long time;
        final Set<Long> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long id;
        long user;
        String content;
        long time;
    }

    /** type 1 follow, 2 comment, 3 like. */
    static final class Notice {
        int type;
        long from;
        long post;
        String content;
        long time;
    }

    static final class SysNotice {
        String id;
        /** 0: for everyone. */
        long user;
        String title;
        String html;
        long time;
    }

    /** The posts' and notices' part of the state. */
    static final class Board {
        final Map<Long, Post> posts = new LinkedHashMap<>();
        final Map<Long, List<Notice>> notices = new HashMap<>();
        /** User id -> how many of the user's notices were listed (read). */
        final Map<Long, Integer> read = new HashMap<>();
        /** User id -> fan id -> when first seen as a fan (seconds). */
        final Map<Long, Map<Long, Long>> fans = new HashMap<>();
        /** User id -> the identity check state last told. */
        final Map<Long, Integer> verifyTold = new HashMap<>();
        final List<SysNotice> sys = new ArrayList<>();
        long nextPost = 1;
        long nextComment = 1;
        long nextSys = 1;
    }

    static Board board(State s) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(s, k -> {
                Board b = new Board();
                long now = Ledger.now();
                for (JsonElement e : Seed.arr(s.seed, "system_notices")) {
                    JsonObject o = e.getAsJsonObject();
                    SysNotice n = new SysNotice();
                    n.id = "s" + Seed.str(o, "id", String.valueOf(b.sys.size() + 1));
                    n.title = Seed.str(o, "title", "");
                    n.html = Seed.str(o, "html", "");
                    n.time = now - Seed.num(o, "days_ago", 0) * 86400;
                    b.sys.add(n);
                }
                return b;
            });
        }
    }

    @Override
    public void register(State state) {
        board(state);
        Api.register("v2/post/cate", this::cates);
        Api.register("v2/post", this::post);
        Api.register("v2/notice/list", this::noticeList);
        Api.register("v2/notice/num", this::noticeNum);
        Api.register("v2/system/notice", this::systemNotice);
        Views.detailExtras.add((detail, u, viewer, req) -> {
            if (viewer != null && viewer.id == u.id) {
                tellVerify(state, u);
            }
        });
    }

    /** Writes a system notice for one user (title, plain text; shown in v2/system/notice and its page). */
    public static void notify(State s, User u, String title, String text) {
        Board b = board(s);
        SysNotice n = new SysNotice();
        n.id = "u" + b.nextSys++;
        n.user = u.id;
        n.title = title;
        n.html = "<p>" + escape(text) + "</p>";
        n.time = Ledger.now();
        b.sys.add(n);
    }

    /** A system notice when the user's identity check has been decided since last told. */
    private static void tellVerify(State s, User u) {
        Board b = board(s);
        Integer told = b.verifyTold.put(u.id, u.person_verify);
        if (told != null && told == 2 && u.person_verify == 3) {
            notify(s, u, "实名认证已通过", "您的实名认证已通过审核，现在可以开播和提现了。");
        } else if (told != null && told == 2 && u.person_verify == 4) {
            notify(s, u, "实名认证未通过", "您的实名认证未通过审核，请核对姓名和身份证号后重新提交。");
        }
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- posts ----

    private static JsonObject cate(State s, String id) {
        for (JsonElement e : Seed.arr(s.seed, "post_cates")) {
            JsonObject c = e.getAsJsonObject();
            if (Seed.str(c, "id", "").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** v2/post/cate: HomeTagsResponse data [{id, name, icon}]. */
    private Object cates(Req req) {
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(req.state.seed, "post_cates")) {
            JsonObject c = e.getAsJsonObject();
            data.add(new Obj().with("id", Seed.str(c, "id", null)).with("name", Seed.str(c, "name", null))
                    .with("icon", Seed.str(c, "icon", null)));
        }
        return Obj.ok().with("data", data);
    }

    /**
     * A post as DynamicListResponse.DynamicItem reads it: id, userid, nickname, gender,
     * update_avatar_time, vip_util (the author's), content, cateid (and catename), type (0 text, 1
     * images, 2 video), imgs (paths), video_address (path), created_at, like_num, comment_num,
     * is_like; when full also comments [{id, userid, nickname, update_avatar_time, content, created_at}].
     */
    private static Obj view(State s, Post p, User viewer, boolean full) {
        User author = s.userById(p.user);
        JsonObject c = p.cateid == null ? null : cate(s, p.cateid);
        Obj o = new Obj().with("id", String.valueOf(p.id)).with("userid", String.valueOf(p.user));
        if (author != null) {
            o.with("nickname", author.nickname).with("gender", author.gender)
                    .with("update_avatar_time", String.valueOf(author.update_avatar_time)).with("vip_util", author.vip_util)
                    .with("rank_id", s.levelId("1", author.exp));
        }
        o.with("content", p.content).with("cateid", p.cateid).with("catename", c == null ? null : Seed.str(c, "name", null))
                .with("type", p.video != null ? "2" : p.imgs.isEmpty() ? "0" : "1")
                .with("imgs", new ArrayList<>(p.imgs)).with("video_address", p.video)
                .with("created_at", p.time).with("like_num", p.likes.size()).with("comment_num", p.comments.size())
                .with("is_like", viewer != null && p.likes.contains(viewer.id) ? "1" : "0");
        if (full) {
            List<Obj> list = new ArrayList<>();
            for (Comment cm : p.comments) {
                User w = s.userById(cm.user);
                list.add(new Obj().with("id", String.valueOf(cm.id)).with("userid", String.valueOf(cm.user))
                        .with("nickname", w == null ? null : w.nickname)
                        .with("update_avatar_time", w == null ? null : String.valueOf(w.update_avatar_time))
                        .with("content", cm.content).with("created_at", cm.time));
            }
            o.with("comments", list);
        }
        return o;
    }

    /**
     * v2/post. POST with content: publishes (cateid; images as the file parts img0, img1, ..., at
     * most 9; or video_address, a file uploaded before: its path, or the name the OSS upload used).
     * GET: the feed, newest first (page, num; cateid, userid, type 0 text / 1 images / 2 video,
     * follow=1 for the users the caller follows). v2/post/ID: one post with its comments;
     * v2/post/like/ID and v2/post/unlike/ID (also v2/post/ID/like, which toggles) for the caller's
     * like; v2/post/comment/ID (or v2/post/ID/comment) adds content; v2/post/delete/ID (or
     * v2/post/ID/delete) deletes the caller's own post.
     */
    private Object post(Req req) throws Exception {
        State s = req.state;
        if (req.suffix.isEmpty()) {
            if ("POST".equals(req.method) && (req.has("content") || !req.files().isEmpty() || req.has("video_address"))) {
                return publish(req);
            }
            return feed(req);
        }
        String[] parts = req.suffix.split("/");
        // v2/post/VERB/ID or v2/post/ID/VERB
        boolean verbFirst = parts.length > 1 && !parts[0].matches("\\d+");
        String idText = verbFirst ? parts[1] : parts[0];
        String what = verbFirst ? parts[0] : parts.length > 1 ? parts[1] : "";
        Post p;
        try {
            p = board(s).posts.get(Long.parseLong(idText));
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null) {
            throw ApiError.notFound("动态不存在");
        }
        if (what.isEmpty()) {
            return Obj.ok().with("data", view(s, p, req.optUser(), true));
        }
        User u = req.user();
        if ("like".equals(what) || "unlike".equals(what)) {
            boolean liked;
            if ("unlike".equals(what) || (!verbFirst && p.likes.contains(u.id))) {
                p.likes.remove(u.id);
                liked = false;
            } else {
                if (p.likes.add(u.id)) {
                    addNotice(s, p.user, 3, u, p, null);
                }
                liked = true;
            }
            return Obj.ok().with("api_msg", liked ? "已点赞" : "已取消点赞").with("is_like", liked ? "1" : "0")
                    .with("like_num", p.likes.size());
        } else if ("comment".equals(what)) {
            String text = req.need("content", "请输入评论内容");
            if (text.length() > 200) {
                throw ApiError.bad("评论最多200字");
            }
            Comment c = new Comment();
            c.id = board(s).nextComment++;
            c.user = u.id;
            c.content = text;
            c.time = Ledger.now();
            p.comments.add(c);
            addNotice(s, p.user, 2, u, p, text);
            return Obj.ok().with("api_msg", "评论成功").with("data", view(s, p, u, true));
        } else if ("delete".equals(what)) {
            if (p.user != u.id) {
                throw ApiError.refused("只能删除自己的动态");
            }
            board(s).posts.remove(p.id);
            return Obj.ok().with("api_msg", "已删除");
        }
        throw ApiError.notFound("no such api: " + req.path);
    }

    private Object publish(Req req) throws Exception {
        State s = req.state;
        User u = req.user();
        String content = req.param("content", "");
        if (content.isEmpty()) {
            throw ApiError.bad("请输入动态内容");
        }
        if (content.length() > 500) {
            throw ApiError.bad("动态最多500字");
        }
        String cateid = req.param("cateid", null);
        if (cateid != null && cate(s, cateid) == null) {
            throw ApiError.bad("没有这个分类");
        }
        // the image parts in the order of their names' numbers (img0, img1, ...), then any other file part
        TreeMap<Integer, Req.Upload> numbered = new TreeMap<>();
        List<Req.Upload> others = new ArrayList<>();
        for (Map.Entry<String, Req.Upload> e : req.files().entrySet()) {
            if (e.getKey().matches("img\\d+")) {
                numbered.put(Integer.parseInt(e.getKey().substring(3)), e.getValue());
            } else {
                others.add(e.getValue());
            }
        }
        List<Req.Upload> images = new ArrayList<>(numbered.values());
        images.addAll(others);
        if (images.size() > 9) {
            throw ApiError.bad("最多9张图片");
        }
        String video = null;
        String address = req.param("video_address", null);
        if (address != null) {
            video = findVideo(s, address);
            if (video == null) {
                throw ApiError.notFound("视频不存在，请重新上传");
            }
        }
        for (Req.Upload up : images) {
            if (up.data.length == 0 || ImageIO.read(new ByteArrayInputStream(up.data)) == null) {
                throw ApiError.bad("图片" + (up.filename == null ? "" : up.filename) + "不是图片");
            }
        }
        Board b = board(s);
        Post p = new Post();
        p.id = b.nextPost++;
        p.user = u.id;
        p.content = content;
        p.cateid = cateid;
        p.video = video;
        p.time = Ledger.now();
        int i = 0;
        for (Req.Upload up : images) {
            String path = "uploads/post/" + u.id + "_" + p.id + "_" + i++ + FileApi.extension(up.filename, up.contentType);
            s.files.write(path, up.data);
            p.imgs.add(path);
        }
        b.posts.put(p.id, p);
        Server.log("user " + u.id + " published post " + p.id + " (" + p.imgs.size() + " images" + (video != null ? ", video " + video : "") + ")");
        return Obj.ok().with("api_msg", "发布成功").with("data", view(s, p, u, false));
    }

    /** The stored path of an uploaded video: a path under uploads/, a URL of this server, or the OSS object's name. */
    private static String findVideo(State s, String address) {
        String a = address.trim();
        if (a.startsWith(s.settings.host)) {
            a = a.substring(s.settings.host.length());
        }
        a = Api.normalize(a);
        for (String c : new String[]{a, "uploads/" + a, "uploads/static_data/uploaddata/photo/" + a, "uploads/video/" + a}) {
            try {
                if (c.startsWith("uploads/") && s.files.exists(c)) {
                    return c;
                }
            } catch (ApiError e) {
                return null;
            }
        }
        return null;
    }

    private Object feed(Req req) {
        State s = req.state;
        User viewer = req.optUser();
        String cateid = req.param("cateid", null);
        String userid = req.param("userid", req.param("uid", null));
        String type = req.param("type", null);
        boolean follow = "1".equals(req.param("follow", null));
        if (follow && viewer == null) {
            viewer = req.user();
        }
        List<Long> follows = follow ? s.followsOf(viewer) : null;
        List<Obj> list = new ArrayList<>();
        List<Post> all = new ArrayList<>(board(s).posts.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Post p = all.get(i);
            if (cateid != null && !cateid.equals(p.cateid)) {
                continue;
            }
            if (userid != null && !userid.equals(String.valueOf(p.user))) {
                continue;
            }
            if (follows != null && !follows.contains(p.user)) {
                continue;
            }
            Obj v = view(s, p, viewer, false);
            if (type != null && !type.equals(v.get("type"))) {
                continue;
            }
            list.add(v);
        }
        return Obj.ok().with("data", Ledger.page(list, req, 20));
    }

    // ---- notices ----

    private static void addNotice(State s, long to, int type, User from, Post p, String content) {
        if (to == from.id) {
            return;
        }
        Notice n = new Notice();
        n.type = type;
        n.from = from.id;
        n.post = p == null ? 0 : p.id;
        n.content = content;
        n.time = Ledger.now();
        board(s).notices.computeIfAbsent(to, k -> new ArrayList<>()).add(n);
    }

    /** Adds a follow notice for each fan of the user not seen before (a fan who left and came back counts again). */
    private static void refreshFans(State s, User u) {
        Map<Long, Long> seen = board(s).fans.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        List<Long> fans = s.fansOf(u);
        seen.keySet().retainAll(fans);
        for (Long id : fans) {
            if (!seen.containsKey(id)) {
                seen.put(id, Ledger.now());
                User f = s.userById(id);
                if (f != null) {
                    addNotice(s, u.id, 1, f, null, null);
                }
            }
        }
    }

    private static Obj noticeUser(User u) {
        return new Obj().with("id", u.idString()).with("nickname", u.nickname)
                .with("update_avatar_time", String.valueOf(u.update_avatar_time)).with("vip_util", u.vip_util);
    }

    /** v2/notice/list (page, num): NoticeListResponse data [{type, follow_user | comment_user + comment_content | like_user, post {id, imgs}, created_at}], newest first; marks them read. */
    private Object noticeList(Req req) {
        State s = req.state;
        User u = req.user();
        refreshFans(s, u);
        Board b = board(s);
        List<Notice> mine = b.notices.getOrDefault(u.id, new ArrayList<>());
        b.read.put(u.id, mine.size());
        List<Obj> list = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            Notice n = mine.get(i);
            User from = s.userById(n.from);
            if (from == null) {
                continue;
            }
            Obj o = new Obj().with("type", n.type).with("created_at", n.time);
            if (n.type == 1) {
                o.with("follow_user", noticeUser(from));
            } else if (n.type == 2) {
                o.with("comment_user", noticeUser(from)).with("comment_content", n.content);
            } else {
                o.with("like_user", noticeUser(from));
            }
            Post p = b.posts.get(n.post);
            if (n.post != 0 && p == null) {
                // the post was deleted: its comments and likes go with it
                continue;
            }
            if (n.post != 0) {
                // the list shows the post's first picture; a video post has none, its video stands for it
                List<String> imgs = new ArrayList<>(p.imgs);
                if (imgs.isEmpty() && p.video != null) {
                    imgs.add(p.video);
                }
                o.with("post", new Obj().with("id", String.valueOf(n.post)).with("imgs", imgs));
            }
            list.add(o);
        }
        return Obj.ok().with("data", Ledger.page(list, req, 15));
    }

    /** v2/notice/num: NoticeUnread, data = the number of notices not yet listed, as text. */
    private Object noticeNum(Req req) {
        State s = req.state;
        User u = req.user();
        refreshFans(s, u);
        Board b = board(s);
        int all = b.notices.getOrDefault(u.id, new ArrayList<>()).size();
        return Obj.ok().with("data", String.valueOf(Math.max(0, all - b.read.getOrDefault(u.id, 0))));
    }

    /**
     * v2/system/notice (page, num): SysNewsListResponse data [{id, title, strdate, http_address}],
     * newest first: the notices for everyone and the caller's own. v2/system/notice/page/ID: the
     * notice's page (HTML).
     */
    private Object systemNotice(Req req) {
        State s = req.state;
        Board b = board(s);
        if (req.suffix.startsWith("page/")) {
            String id = req.suffix.substring(5);
            for (SysNotice n : b.sys) {
                if (n.id.equals(id)) {
                    String title = escape(n.title);
                    return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                            + "</title></head><body><h3>" + title + "</h3><p style=\"color:#888\">" + Ledger.time(n.time)
                            + "</p>" + n.html + "</body></html>");
                }
            }
            return Reply.html(404, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>消息不存在</body></html>");
        }
        User u = req.optUser();
        List<SysNotice> mine = new ArrayList<>();
        for (int i = b.sys.size() - 1; i >= 0; i--) {
            SysNotice n = b.sys.get(i);
            if (n.user == 0 || (u != null && n.user == u.id)) {
                mine.add(n);
            }
        }
        // newest first; of the same second, the later one first
        mine.sort((x, y) -> Long.compare(y.time, x.time));
        List<Obj> list = new ArrayList<>();
        for (SysNotice n : mine) {
            list.add(new Obj().with("id", n.id).with("title", n.title).with("strdate", Ledger.time(n.time))
                    .with("http_address", s.settings.url("v2/system/notice/page/" + n.id)));
        }
        return Obj.ok().with("data", Ledger.page(list, req, 15));
    }
}
