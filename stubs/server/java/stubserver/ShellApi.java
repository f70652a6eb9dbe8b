/*
 * Stand-in for the web-shell side (com.briritra.wealth, Define's URLs on api.example) and its pages:
 * red-packet groups, rooms, grabbing and lists, share reports, the share and invitation pages,
 * and the portal home page that JumpActivity loads (http://portal.example/).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serves the red-packet and sharing endpoints of the web shell, plus the HTML pages it loads. Each
 * handler is registered with the StubServer and works on that server's shared state. Groups and
 * their packets live in s.groups: grabs are appended to a packet's own array, and wave packets are
 * appended to a group's packet list. Grab totals and share days are written onto the user objects.
 * Wave packets only come into being when room() runs, so packet(), grab() and grabbers() see only
 * waves that some earlier room call has already created.
 */
class ShellApi {
    final StubServer s;
    /**
     * Construction time of this handler set, in epoch milliseconds; waves() creates only packets
     * whose wave boundary falls after it.
     */
    final long started = System.currentTimeMillis();

    ShellApi(StubServer s) {
        this.s = s;
        s.route("api.example/appapi/red_group.php", this::groups);
        s.route("api.example/appapi/red_enter.php", this::enter);
        s.route("api.example/appapi/red_chat.php", this::room);
        s.route("api.example/appapi/red_chatget.php", this::grab);
        s.route("api.example/appapi/red_list.php", this::grabbers);
        s.route("api.example/appapi/img/*", r -> StubServer.png(StubServer.colorOf(r.path), 16));
        s.route("api.example/appapi/share.php", this::sharePage);
        s.route("appi:index/fx_post", this::shared);
        s.route("appi:index/fxclass_post", this::shared);
        s.route("xs.bookapp.example/wx/weixin.php", this::invitePage);
        s.route("xs.bookapp.example/img/*", r -> StubServer.png("FFF100", 16));
        s.route("portal.example/", this::portal);
        s.route("appi:home/index/index2", this::portal);
    }

    /**
     * Linear search over the configured groups by id string; returns null when nothing matches,
     * which each caller turns into a "group does not exist" answer.
     */
    JsonObject group(String id) {
        for (JsonElement g : s.groups) if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject();
        return null;
    }

    static JsonObject msg(String st, String v) { return StubServer.obj("s", st, "v", v); }

    /**
     * Adds the site.json redAd image and link to the given object and returns that same object, so
     * calls can be chained.
     */
    JsonObject withAd(JsonObject o) {
        JsonObject ad = s.site.getAsJsonObject("redAd");
        o.addProperty("img", ad.get("img").getAsString());
        o.addProperty("url", ad.get("url").getAsString());
        return o;
    }

    /** GET appapi/red_group.php -> {s:"1",img,url,v:[{id,n,d,i}]} from users.json redGroups. */
    Object groups(StubServer.Req r) {
        JsonArray v = new JsonArray();
        for (JsonElement e : s.groups) {
            JsonObject g = e.getAsJsonObject();
            v.add(StubServer.obj("id", g.get("id").getAsString(), "n", g.get("n").getAsString(), "d", g.get("d").getAsString(),
                    "i", "http://api.example/appapi/img/group_" + g.get("id").getAsString() + ".png"));
        }
        JsonObject o = withAd(StubServer.obj("s", "1"));
        o.add("v", v);
        return o;
    }

    /** GET appapi/red_enter.php?gid= (session cookie) -> {s:"1",v} when signed in and the group exists, else {s:"0",v:reason}. */
    Object enter(StubServer.Req r) {
        JsonObject g = group(r.p("gid", ""));
        if (g == null) return msg("0", "红包群不存在");
        if (r.user() == null) return msg("0", "请先登录后再进入红包群");
        return msg("1", "欢迎进入" + g.get("n").getAsString());
    }

    /** Adds the packets of every wave (group "waveMinutes") that came since the server started. */
    void waves(JsonObject g) {
        // Wave length in milliseconds. For example, waveMinutes 60 gives 3,600,000, and first
        // becomes the next epoch-aligned multiple after started: a server started at 10:20 has its
        // first wave at 11:00.
        long wave = g.get("waveMinutes").getAsLong() * 60_000;
        long first = (started / wave + 1) * wave;
        for (long t = first; t <= System.currentTimeMillis(); t += wave) {
            // The id joins the group id with the wave time in seconds, and packet() is checked
            // first, so calling room() again never adds the same wave twice.
            String id = g.get("id").getAsString() + "w" + t / 1000;
            if (packet(id) != null) continue;
            g.getAsJsonArray("packets").add(StubServer.obj("id", id, "n", "整点红包", "total", g.get("waveTotal").getAsInt(),
                    "count", g.get("waveCount").getAsInt(), "at", t));
        }
    }

    /**
     * Wave packets carry an absolute "at" time. Configured packets give "minutesAgo" instead,
     * which is measured from the current call, so their shown time moves forward with the clock.
     */
    static long at(JsonObject p) {
        return p.has("at") ? p.get("at").getAsLong() : System.currentTimeMillis() - p.get("minutesAgo").getAsLong() * 60_000;
    }

    JsonObject packet(String id) {
        for (JsonElement g : s.groups)
            for (JsonElement p : g.getAsJsonObject().getAsJsonArray("packets"))
                if (p.getAsJsonObject().get("id").getAsString().equals(id)) return p.getAsJsonObject();
        return null;
    }

    /**
     * Creates the grabs array on first use, so callers can always append to the returned array,
     * and that array stays attached to the packet.
     */
    static JsonArray grabs(JsonObject p) {
        if (!p.has("grabs")) p.add("grabs", new JsonArray());
        return p.getAsJsonArray("grabs");
    }

    /**
     * Converts fen to a two-decimal yuan string, e.g. 58 gives "0.58元".
     */
    static String yuan(int fen) { return String.format("%.2f元", fen / 100.0); }

    /**
     * Falls back to a generic name when the grab's uid matches no user.
     */
    String nick(JsonObject grab) {
        JsonObject u = s.userById(grab.get("uid").getAsString());
        return u == null ? "书友" : u.get("nickname").getAsString();
    }

    /** GET appapi/red_chat.php?gid= -> {s:"1",img,url,v:[{t,d,n,id,cn1,cm1,cn2,cm2,cn3,cm3}..., {n:"",t:seconds to next wave, the other fields ""}]}:
     *  1 = first grab, 2 = biggest grab, 3 = the last one ("lucky star"), filled from the grabs made. */
    Object room(StubServer.Req r) {
        JsonObject g = group(r.p("gid", ""));
        if (g == null) return msg("0", "红包群不存在");
        // Creates any due wave packets first, so the list below includes them.
        waves(g);
        JsonArray v = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("packets")) {
            JsonObject p = e.getAsJsonObject();
            JsonArray gr = grabs(p);
            int left = p.get("count").getAsInt() - gr.size();
            JsonObject row = StubServer.obj("t", new SimpleDateFormat("HH:mm").format(new Date(at(p))), "n", p.get("n").getAsString(),
                    "d", "共" + p.get("count").getAsInt() + "个，" + (left > 0 ? "剩" + left + "个" : "已领完"), "id", p.get("id").getAsString());
            // The last-grab slot is filled only when there are at least two grabs, so a lone
            // grabber fills slots 1 and 2 and leaves slot 3 blank. best starts at first and is
            // only compared inside the loop, which runs only when there is at least one grab.
            JsonObject first = gr.size() > 0 ? gr.get(0).getAsJsonObject() : null, best = first, last = gr.size() > 1 ? gr.get(gr.size() - 1).getAsJsonObject() : null;
            for (JsonElement x : gr) if (x.getAsJsonObject().get("fen").getAsInt() > best.get("fen").getAsInt()) best = x.getAsJsonObject();
            JsonObject[] who = {first, best, last};
            for (int i = 0; i < 3; i++) {
                row.addProperty("cn" + (i + 1), who[i] == null ? "" : nick(who[i]));
                row.addProperty("cm" + (i + 1), who[i] == null ? "" : yuan(who[i].get("fen").getAsInt()));
            }
            v.add(row);
        }
        // The extra final row gives the seconds until the next epoch-aligned wave: with a 3600 s
        // wave and now % 3600 = 1200, t is "2400".
        long wave = g.get("waveMinutes").getAsLong() * 60;
        JsonObject next = StubServer.obj("n", "", "t", "" + (wave - System.currentTimeMillis() / 1000 % wave), "d", "", "id", "");
        for (int i = 1; i <= 3; i++) { next.addProperty("cn" + i, ""); next.addProperty("cm" + i, ""); }
        v.add(next);
        JsonObject o = withAd(StubServer.obj("s", "1"));
        o.add("v", v);
        return o;
    }

    /** GET appapi/red_chatget.php?rid= -> {s:"1",v} if the signed-in user may grab, else {s:"0",v:reason};
     *  with act=1 grabs it -> {s:"1",v:"0.58元"}: a random share of what is left (the last one takes the rest). */
    Object grab(StubServer.Req r) {
        JsonObject p = packet(r.p("rid", ""));
        JsonObject u = r.user();
        if (p == null) return msg("0", "红包不存在");
        if (u == null) return msg("0", "请先登录");
        JsonArray gr = grabs(p);
        // This single pass both rejects a user who has already grabbed and sums the fen handed out
        // so far.
        int got = 0;
        for (JsonElement x : gr) {
            if (x.getAsJsonObject().get("uid").getAsString().equals(u.get("id").getAsString())) return msg("0", "您已经领取过该红包了");
            got += x.getAsJsonObject().get("fen").getAsInt();
        }
        int left = p.get("count").getAsInt() - gr.size(), money = p.get("total").getAsInt() - got;
        if (left <= 0) return msg("0", "手慢了，红包派完了");
        // Without act=1 the call only reports availability and changes nothing.
        if (!"1".equals(r.p("act"))) return msg("1", "有" + left + "个红包等你来抢");
        // Every grabber except the last gets 1 to max(1, 2*money/left - 1) fen, which averages
        // about money/left. For example, money 100 and left 4 gives nextInt(49), so 1..49 fen.
        int fen = left == 1 ? money : 1 + s.random.nextInt(Math.max(1, 2 * money / left - 1));
        // Caps the share so that each grabber still to come can get at least one fen: money 100
        // and left 4 caps it at 97.
        fen = Math.min(fen, money - (left - 1));
        gr.add(StubServer.obj("uid", u.get("id").getAsString(), "fen", fen, "time", StubServer.now("HH:mm:ss")));
        // Adds the grabbed amount to the user's running red-packet total, in fen.
        u.addProperty("redFen", StubServer.num(u, "redFen", 0) + fen);
        return msg("1", yuan(fen));
    }

    /** GET appapi/red_list.php?rid= -> {s:"1",v:[{n,t,f (avatar),m,id}]}: who grabbed how much. */
    Object grabbers(StubServer.Req r) {
        JsonObject p = packet(r.p("rid", ""));
        if (p == null) return msg("0", "红包不存在");
        JsonArray v = new JsonArray();
        // Rows come out in grab order, with the avatar left empty for users who no longer exist.
        for (JsonElement x : grabs(p)) {
            JsonObject gx = x.getAsJsonObject();
            JsonObject u = s.userById(gx.get("uid").getAsString());
            v.add(StubServer.obj("n", nick(gx), "t", gx.get("time").getAsString(), "f", u == null ? "" : AccountApi.avatar(u),
                    "m", yuan(gx.get("fen").getAsInt()), "id", gx.get("uid").getAsString()));
        }
        JsonObject o = StubServer.obj("s", "1");
        o.add("v", v);
        return o;
    }

    /** POST Index/fx_post (uid, aid = page url) and fxclass_post (+ class_id) -> plain "1" (the share task counts for today) or a message. */
    Object shared(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return "请先登录后再分享";
        if (r.p("aid", "").isEmpty()) return "分享的页面不存在";
        // Records today at most once per user, which completes the share task that tasks() reports
        // as "fx".
        if (!AccountApi.has(u, "shares")) u.getAsJsonArray("shares").add(StubServer.today());
        return "1";
    }

    /**
     * The ampersand is replaced first, so the entities added afterwards are not escaped a second
     * time; null becomes an empty string.
     */
    static String esc(String t) { return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }

    /** GET appapi/share.php?y=<target>&t=<title>&u=<link>&i=<image>&d=<desc> -> a page showing the shared item with its link. */
    Object sharePage(StubServer.Req r) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(r.p("t")) + "</title></head><body><h2>" + esc(r.p("t"))
                + "</h2><img src=\"" + esc(r.p("i")) + "\"><p>" + esc(r.p("d")) + "</p><a href=\"" + esc(r.p("u")) + "\">查看详情</a></body></html>";
    }

    /** GET xs.bookapp.example/wx/weixin.php?uid= -> the invitation page of that user; opening it counts as the user's share today. */
    Object invitePage(StubServer.Req r) {
        JsonObject u = s.userById(r.p("uid"));
        // An unknown or absent uid returns null instead of a page.
        if (u == null) return null;
        // Opening the page records the share for the user named by uid, with no session needed.
        if (!AccountApi.has(u, "shares")) u.getAsJsonArray("shares").add(StubServer.today());
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(s.site.get("appName").getAsString()) + "</title></head><body><h2>"
                + esc(u.get("nickname").getAsString()) + " 邀请您一起读书</h2><p>邀请码：" + u.get("id").getAsString() + "</p></body></html>";
    }

    /** GET http://portal.example/ (JumpActivity) and Define.HOME_URL index.php?s=Home/index/index2 (shell Fragment1) -> the shell's home page: share info for getShareInfo1(), the red-packet groups and the
     *  JS callbacks dopay_ok / dowx that JumpActivity calls; buttons use the "app" bridge. */
    Object portal(StubServer.Req r) {
        String name = esc(s.site.get("appName").getAsString());
        // The script defines getShareInfo1, which passes name, slogan, link, logo and label to
        // webShare.getInfo only when that object exists, along with the dopay_ok and dowx
        // callbacks, which write their result into the msg paragraph.
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(name).append("</title><script>")
                .append("function getShareInfo1(){ if(window.webShare) webShare.getInfo('").append(name).append("','")
                .append(esc(s.site.get("slogan").getAsString())).append("','http://portal.example/','http://xs.bookapp.example/img/logo.png','分享给好友'); }")
                .append("function dopay_ok(ok){ document.getElementById('msg').innerText = ok==1 ? '支付成功' : '支付未完成'; }")
                .append("function dowx(code){ document.getElementById('msg').innerText = '微信绑定：' + code; }")
                .append("</script></head><body><h2>").append(name).append("</h2><p id=\"msg\"></p>")
                .append("<button onclick=\"app.login()\">登录</button> <button onclick=\"app.enterRed()\">红包群</button><ul>");
        for (JsonElement e : s.groups) {
            JsonObject g = e.getAsJsonObject();
            // Each group becomes a javascript: link that calls app.redRoom with the group id and
            // its escaped name.
            h.append("<li><a href=\"javascript:app.redRoom('").append(g.get("id").getAsString()).append("','").append(esc(g.get("n").getAsString()))
                    .append("')\">").append(esc(g.get("n").getAsString())).append("</a> ").append(esc(g.get("d").getAsString())).append("</li>");
        }
        return h.append("</ul></body></html>").toString();
    }
}
