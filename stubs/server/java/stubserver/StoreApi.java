/*
 * Stand-in for the app's own book store backend (index.php?s=/Appi/Index|Bbs/... on the *.example hosts):
 * own book lists and VIP books, tables of contents and chapter text with paid chapters, search,
 * reviews and replies, shelf/history sync, the banner feed and the book share page.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class StoreApi {
    final StubServer s;
    final BookApi b;

    StoreApi(StubServer s) {
        this.s = s;
        this.b = s.bookApi;
        s.route("appi:index/booklist", this::bookList);
        s.route("appi:index/booklisttj_n", this::bookList);
        s.route("appi:index/book", this::book);
        s.route("appi:index/mix_atoc", r -> b.toc(r.p("book", ""), r.user()));
        s.route("appi:index/chapter", this::chapter);
        s.route("appi:index/fuzzy_search", this::search);
        s.route("appi:index/updata_sj", r -> sync(r, false));
        s.route("appi:index/updata_login_sj", r -> sync(r, true));
        s.route("appi:bbs/bbs_show", r -> b.reviews("all".equals(r.p("id")) ? "" : r.p("id", ""), true, r.p("order", "updated"), r.i("start", 0), r.i("limit", 20), true));
        s.route("appi:bbs/bbs_list", r -> b.postJson("VIP_" + r.p("id", "").replace("VIP_", ""), true));
        s.route("appi:bbs/bbs_best", r -> b.comments(r.p("id", ""), true, true, 0, 3, true));
        s.route("appi:bbs/bbs_comment", r -> b.comments(r.p("id", ""), true, false, r.i("start", 0), r.i("limit", 20), true));
        s.route("appi:bbs/bbs_add", this::addReview);
        s.route("appi:bbs/bbs_hfadd", this::addComment);
        s.route("api.banner-host.example/appapi/headimg.php", this::banner);
        s.route("xs.bookstore.example/wx/index.php", this::sharePage);
        s.route("xs.bookstore.example/img/*", r -> StubServer.png(StubServer.colorOf(r.path), 16));
    }

    /** booklist|booklisttj_n /gender/<g>[/t_status/1][/r_status/1][/rand/1][/major/<a·b>][/ph/num]/limit/<n>/start/<n>
     *  -> {ok,total,books:[{_id,title,author,shortIntro,retentionRatio,latelyFollower,isSerial,majorCate,cover(URL-encoded)}]}.
     *  Default order newest first; t_status = recommended, r_status/ph = most followed, rand = shuffled; ok false on an empty page. */
    Object bookList(StubServer.Req r) {
        boolean hot = "1".equals(r.p("r_status")) || r.p("ph") != null;
        List<JsonObject> l = BookApi.gender(b.sorted(hot ? "follow" : "new"), r.p("gender", ""));
        if ("1".equals(r.p("t_status")) || r.action.endsWith("tj_n")) l.removeIf(x -> !x.get("tj").getAsBoolean());
        if ("1".equals(r.p("r_status"))) l.removeIf(x -> !x.get("hot").getAsBoolean());
        String major = r.p("major");
        if (major != null) l.removeIf(x -> {
            for (String part : major.split("·")) if (x.get("cat").getAsString().equals(part)) return false;
            return true;
        });
        if ("1".equals(r.p("rand"))) Collections.shuffle(l, s.random);
        JsonObject o = StubServer.obj("total", l.size());
        JsonArray a = b.briefs(BookApi.page(l, r.i("start", 0), r.i("limit", 20)), "enc");
        o.addProperty("ok", a.size() > 0);
        o.add("books", a);
        return o;
    }

    /** /Appi/Index/book/bookid/<id> (also via index.php?s=) -> the book info of /book/<id>, cover URL-encoded. */
    Object book(StubServer.Req r) {
        JsonObject x = s.book(r.p("bookid", ""));
        return x == null ? StubServer.obj("ok", false, "msg", "没有这本书") : b.info(x, "enc");
    }

    /** index.php?s=/Appi/Index/chapter/bookid/<bookId>/linkid/<bookId-n>[/uid/<uid>] -> {ok,chapter:{title,body}};
     *  a paid chapter not bought by the user -> {ok:false,isVip:true,bookid,linkid,msg}. */
    Object chapter(StubServer.Req r) {
        String link = r.p("linkid", r.p("link", r.p("bookid", "") + "-" + r.p("zid", "")));
        return b.chapterText(link, r.user());
    }

    /** fuzzy_search/query/<keyword> -> {ok,books:[..]}: title, author, category or tag containing the keyword. */
    Object search(StubServer.Req r) {
        String q = r.p("query", "").trim();
        List<JsonObject> hits = new ArrayList<>();
        if (!q.isEmpty())
            for (JsonObject x : b.sorted("follow")) {
                String text = x.get("title").getAsString() + " " + x.get("author").getAsString() + " " + x.get("cat").getAsString() + " " + x.get("tags");
                if (text.contains(q)) hits.add(x);
            }
        if (hits.size() > 0) {
            for (JsonElement w : s.site.getAsJsonArray("hotWords"))
                if (w.getAsJsonObject().get("word").getAsString().equals(q)) s.searches.merge(q, 1, Integer::sum);
            for (JsonObject x : hits) if (x.get("title").getAsString().equals(q)) s.searches.merge(q, 1, Integer::sum);
        }
        JsonObject o = StubServer.obj("ok", hits.size() > 0, "total", hits.size());
        o.add("books", b.briefs(hits, "enc"));
        return o;
    }

    /** POST updata_sj (uid, content = shelf JSON, history = records JSON, uptime) -> {ok,msg,uptime}: the server keeps the client's copy.
     *  POST updata_login_sj (same fields) -> {ok1,msg,content,history}: merges the client's copy into the kept one
     *  (by "_id" / "bookId", the later lastRead wins) and returns the merged lists as JSON strings. */
    Object sync(StubServer.Req r, boolean merge) {
        JsonObject u = r.user();
        if (u == null) return StubServer.obj("ok", false, "ok1", false, "msg", "用户不存在");
        JsonArray shelf = parse(r.p("content")), hist = parse(r.p("history"));
        if (merge) {
            shelf = union(u.getAsJsonArray("shelf"), shelf, "_id", null);
            hist = union(u.getAsJsonArray("history"), hist, "bookId", "lastRead");
        }
        u.add("shelf", shelf);
        u.add("history", hist);
        u.addProperty("uptime", System.currentTimeMillis() / 1000);
        if (!merge) return StubServer.obj("ok", true, "msg", "同步成功", "uptime", u.get("uptime").getAsLong());
        return StubServer.obj("ok1", true, "msg", "同步成功", "content", shelf.toString(), "history", hist.toString());
    }

    static JsonArray parse(String json) {
        try {
            JsonElement e = JsonParser.parseString(json == null || json.isEmpty() ? "[]" : json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (Exception ex) { return new JsonArray(); }
    }

    static JsonArray union(JsonArray kept, JsonArray sent, String key, String newer) {
        JsonArray out = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonArray a : new JsonArray[]{sent, kept})
            for (JsonElement e : a) {
                JsonObject o = e.getAsJsonObject();
                String id = StubServer.str(o, key);
                int at = ids.indexOf(id);
                if (at < 0) { ids.add(id); out.add(o); }
                else if (newer != null && String.valueOf(StubServer.str(o, newer)).compareTo(String.valueOf(StubServer.str(out.get(at).getAsJsonObject(), newer))) > 0)
                    out.set(at, o);
            }
        return out;
    }

    /** POST Bbs/bbs_add (uid, id = book id, title, content, rating) -> {code,msg}: a new own review "VIP_<n>". */
    Object addReview(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return StubServer.obj("code", 0, "msg", "请先登录");
        if (s.book(r.p("id", "")) == null) return StubServer.obj("code", 0, "msg", "没有这本书");
        if (r.p("title", "").trim().isEmpty() || r.p("content", "").trim().isEmpty()) return StubServer.obj("code", 0, "msg", "评论内容不能为空");
        int rating = Math.max(1, Math.min(5, r.i("rating", 5)));
        s.reviews.add(StubServer.obj("_id", "VIP_" + (s.nextId++), "book", r.p("id"), "uid", u.get("id").getAsString(),
                "title", r.p("title"), "content", r.p("content"), "rating", rating, "helpful", 0, "created", StubServer.iso(0)));
        return StubServer.obj("code", 1, "msg", "书评发表成功");
    }

    /** POST Bbs/bbs_hfadd (uid, id = post id, content, pid = comment replied to or "0") -> {code,msg}. */
    Object addComment(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return StubServer.obj("code", 0, "msg", "请先登录");
        String post = r.p("id", "");
        if (!b.postJson(post, true).get("ok").getAsBoolean()) return StubServer.obj("code", 0, "msg", "帖子不存在");
        if (r.p("content", "").trim().isEmpty()) return StubServer.obj("code", 0, "msg", "评论内容不能为空");
        String text = r.p("content"), pid = r.p("pid", "0");
        for (JsonElement e : s.comments) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("_id").getAsString().equals(pid))
                text = "回复 " + b.author(c, true).get("nickname").getAsString() + "：" + text;
        }
        s.comments.add(StubServer.obj("_id", "VIP_c" + (s.nextId++), "post", post, "uid", u.get("id").getAsString(),
                "content", text, "likeCount", 0, "created", StubServer.iso(0)));
        return StubServer.obj("code", 1, "msg", "0".equals(pid) ? "评论成功" : "回复成功");
    }

    /** GET api.banner-host.example/appapi/headimg.php -> {data:{spread:[{advs:[{img,link = book id,title}]}]}} from site.json banners. */
    Object banner(StubServer.Req r) {
        JsonArray advs = new JsonArray();
        for (JsonElement e : s.site.getAsJsonArray("banners")) {
            JsonObject x = s.book(e.getAsString());
            advs.add(StubServer.obj("img", BookApi.coverUrl(x), "link", x.get("_id").getAsString(), "title", x.get("title").getAsString()));
        }
        JsonObject spread = new JsonObject();
        spread.add("advs", advs);
        JsonArray sp = new JsonArray();
        sp.add(spread);
        JsonObject data = new JsonObject();
        data.add("spread", sp);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** GET xs.bookstore.example/wx/index.php?id=<book> -> the shared book's page (title, intro, first chapter). */
    Object sharePage(StubServer.Req r) {
        JsonObject x = s.book(r.p("id", ""));
        if (x == null) return null;
        JsonObject c = x.getAsJsonArray("chapters").get(0).getAsJsonObject();
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(x.get("title").getAsString())
                .append("</title></head><body><h2>").append(x.get("title").getAsString()).append("</h2><p>")
                .append(x.get("author").getAsString()).append(" 著</p><p>").append(x.get("intro").getAsString())
                .append("</p><h3>").append(c.get("title").getAsString()).append("</h3>");
        for (JsonElement p : c.getAsJsonArray("body")) h.append("<p>").append(p.getAsString()).append("</p>");
        return h.append("</body></html>").toString();
    }
}
