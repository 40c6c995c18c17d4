package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start-up calls: v2/config (app config and the level table), v2/ios_welcome (launcher image),
 * iumobile/apis/index.php?action=app_update (update check), v2/about_page_list and the help/about
 * pages (iumobile_beibei/apis/help_page.php?id=N). From the seed's config, levels, launcher_images,
 * app_update and about_pages.
 */
public final class StartupApi implements Area {

    @Override
    public void register(State state) throws Exception {
        Api.register("v2/config", this::config);
        Api.register("v2/ios_welcome", this::welcome);
        Api.register("iumobile/apis/index.php?action=app_update", this::appUpdate);
        Api.register("v2/about_page_list", this::aboutList);
        Api.register("iumobile_beibei/apis/help_page.php", this::helpPage);
        // the update check offers this file: a small placeholder stands in for the new version's apk
        JsonObject up = Seed.obj(Seed.obj(state.seed, "app_update"), "android");
        String latest = Seed.str(up, "version", null);
        if (latest != null) {
            state.files.write(Seed.str(up, "file", "uploads/apk/" + latest + ".apk"),
                    ("placeholder apk of version " + latest + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** v2/config: ConfigResponse, {"config": {...}, "data": [levels]}. */
    private Object config(Req req) {
        State s = req.state;
        JsonObject c = s.config();
        Settings st = s.settings;
        Obj config = new Obj()
                .with("person_verify", Seed.str(c, "person_verify", "0"))
                .with("RMB_XNB", Seed.dbl(c, "RMB_XNB", 1))
                .with("money_name", Seed.str(c, "money_name", null))
                .with("money_name2", Seed.str(c, "money_name2", null))
                .with("phone_number", Seed.str(c, "phone_number", null))
                .with("quanfu_hongbao_price", Seed.str(c, "quanfu_hongbao_price", null))
                .with("announce_price", Seed.str(c, "announce_price", null))
                .with("flymsg_price", Seed.str(c, "flymsg_price", null))
                .with("room_share_address", st.shareRelease)
                .with("kaibo_title", Seed.str(c, "kaibo_title", null))
                .with("upload_file_type", Seed.str(c, "upload_file_type", "api"))
                // the app appends "&userid=..&token=..", so the address carries its '?'
                .with("upload_file_api_address", st.url(Seed.str(c, "upload_file_api_path", "v2/upload?")))
                .with("upload_file_aliyun_oss_domain", st.host)
                .with("upload_file_aliyun_oss_name", Seed.str(c, "upload_file_oss_bucket", "uploads"))
                .with("upload_file_aliyun_access_id", Seed.str(c, "upload_file_oss_access_id", null))
                .with("upload_file_aliyun_access_key", Seed.str(c, "upload_file_oss_access_key", null));
        List<Obj> levels = new ArrayList<>();
        for (JsonElement e : s.levels()) {
            JsonObject l = e.getAsJsonObject();
            levels.add(new Obj().with("id", Seed.str(l, "id", null)).with("name", Seed.str(l, "name", null))
                    .with("img", Seed.str(l, "img", null)).with("type", Seed.str(l, "type", null))
                    .with("min", Seed.str(l, "min", null)).with("max", Seed.str(l, "max", null))
                    .with("level", Seed.str(l, "level", null)));
        }
        return Obj.ok().with("config", config).with("data", levels);
    }

    /**
     * v2/ios_welcome: width, height of the screen; answers LauncerImgResponse, data = [the full URL of
     * the seeded launcher image whose shape is nearest the screen's].
     */
    private Object welcome(Req req) {
        State s = req.state;
        double w = req.intParam("width", 0);
        double h = req.intParam("height", 0);
        double want = w > 0 && h > 0 ? w / h : 0;
        String best = null;
        double bestDiff = Double.MAX_VALUE;
        for (JsonElement e : Seed.arr(s.seed, "launcher_images")) {
            JsonObject img = e.getAsJsonObject();
            double iw = Seed.num(img, "width", 1);
            double ih = Seed.num(img, "height", 1);
            double diff = want == 0 ? 0 : Math.abs(iw / ih - want);
            if (best == null || diff < bestDiff) {
                best = Seed.str(img, "path", null);
                bestDiff = diff;
            }
        }
        List<String> data = new ArrayList<>();
        if (best != null) {
            data.add(s.settings.url(best));
        }
        return Obj.ok().with("data", data);
    }

    /**
     * action=app_update: platform, version. AppUpdate reads code: "200" with url, version and
     * version_must when the seed's app_update.PLATFORM names a newer version, else "201".
     */
    private Object appUpdate(Req req) {
        State s = req.state;
        String version = req.need("version", "缺少版本号");
        String platform = req.param("platform", "android");
        JsonObject up = Seed.obj(Seed.obj(s.seed, "app_update"), platform);
        String latest = Seed.str(up, "version", null);
        if (latest == null || compareVersions(latest, version) <= 0) {
            return Obj.ok().with("api_code", "201").with("code", "201").with("api_msg", "当前是最新版本");
        }
        return Obj.ok().with("code", "200").with("api_msg", Seed.str(up, "note", "发现新版本"))
                .with("version", latest)
                .with("version_must", Seed.str(up, "version_must", "0"))
                .with("url", s.settings.url(Seed.str(up, "file", "uploads/apk/" + latest + ".apk")));
    }

    /** "1.10.2" vs "1.9": numeric part by part; a non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("[._-]");
        String[] pb = b.trim().split("[._-]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? num(pa[i]) : 0;
            long y = i < pb.length ? num(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** v2/about_page_list: AboutDetailResponse (it reads code), data = [{id, title, http_address}]. */
    private Object aboutList(Req req) {
        State s = req.state;
        List<Obj> data = new ArrayList<>();
        for (JsonElement e : Seed.arr(s.seed, "about_pages")) {
            JsonObject p = e.getAsJsonObject();
            if (!"about".equals(Seed.str(p, "list", "about"))) {
                continue;
            }
            String id = Seed.str(p, "id", "");
            data.add(new Obj().with("id", id).with("title", Seed.str(p, "title", ""))
                    .with("http_address", s.settings.url("iumobile_beibei/apis/help_page.php?id=" + id)));
        }
        return Obj.ok().with("code", "200").with("data", data);
    }

    /** iumobile_beibei/apis/help_page.php?id=N: the seeded page as HTML. */
    private Object helpPage(Req req) {
        State s = req.state;
        String id = req.param("id", "");
        for (JsonElement e : Seed.arr(s.seed, "about_pages")) {
            JsonObject p = e.getAsJsonObject();
            if (id.equals(Seed.str(p, "id", null))) {
                String title = escape(Seed.str(p, "title", ""));
                return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                        + "</title></head><body><h2>" + title + "</h2>" + Seed.str(p, "html", "") + "</body></html>");
            }
        }
        return Reply.html(404, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>页面不存在</body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
