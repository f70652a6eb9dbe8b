/*
 * Stand-in for the public book API (api.zhuishushenqi.com) and its image host (statics.zhuishushenqi.com):
 * home sections, book info, tables of contents, chapter text, rankings, categories, book lists,
 * reviews/posts/comments and hot words, all computed from the data files and the store.
 * Also holds the book JSON builders that StoreApi (the own backend, same shapes) uses.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class BookApi {
    static final String API = "api.zhuishushenqi.com", STATICS = "http://statics.zhuishushenqi.com";
    final StubServer s;

    BookApi(StubServer s) {
        this.s = s;
        s.route(API + "/mweb/home", this::home);
        s.route(API + "/recommendPage/node/books/all/*", this::nodeBooks);
        s.route(API + "/book/hot-word", this::hotWords);
        s.route(API + "/book/by-categories", this::byCategory);
        s.route(API + "/cats/lv2/statistics", this::categories);
        s.route(API + "/book/*", this::bookInfo);
        s.route(API + "/mix-atoc/*", r -> toc(r.seg.get(1), null));
        s.route(API + "/chapter/*", this::chapter);
        s.route(API + "/ranking/*", this::ranking);
        s.route(API + "/book-list", this::bookLists);
        s.route(API + "/book-list/*", this::bookList);
        s.route(API + "/post/review/by-book", this::reviewsByBook);
        s.route(API + "/post/review", this::reviewsByBook);
        s.route(API + "/post/*", this::post);
        s.route("statics.zhuishushenqi.com/*", this::image);
    }

    // ---------------------------------------------------------------- shared builders

    static String coverUrl(JsonObject b) { return STATICS + "/cover/" + b.get("_id").getAsString() + ".png"; }

    /** Cover as each reader expects it: "full" = http://statics.../agent/<enc>, "agent" = /agent/<enc>, "enc" = <enc>. */
    static String cover(JsonObject b, String style) {
        String e = StubServer.enc(coverUrl(b));
        return style.equals("full") ? STATICS + "/agent/" + e : style.equals("agent") ? "/agent/" + e : e;
    }

    /** Followers: the data's count plus every user who keeps the book on a synced shelf. */
    int followers(JsonObject b) {
        int n = b.get("followers").getAsInt();
        for (JsonElement u : s.users)
            for (JsonElement c : u.getAsJsonObject().getAsJsonArray("shelf"))
                if (b.get("_id").getAsString().equals(StubServer.str(c.getAsJsonObject(), "_id"))) n++;
        return n;
    }

    /** Rating from the data's base plus every review of the book. */
    double[] rating(JsonObject b) {
        // The data's score counts as 20 ratings at that score, and each review adds one more
        // rating at twice its stars. For example, a book with score 8 and one 5-star review gives
        // (160 + 10) / 21 = 8.1 from 21 ratings. Even an unreviewed book reports 20 ratings,
        // whereas the public API reports the book's actual score and number of raters.
        double sum = b.get("score").getAsDouble() * 20, count = 20;
        for (JsonElement e : s.reviews) {
            JsonObject rv = e.getAsJsonObject();
            if (rv.get("book").getAsString().equals(b.get("_id").getAsString())) { sum += rv.get("rating").getAsInt() * 2; count++; }
        }
        return new double[]{Math.round(sum / count * 100) / 100.0, count};
    }

    String lastChapter(JsonObject b) {
        JsonArray ch = b.getAsJsonArray("chapters");
        return ch.get(ch.size() - 1).getAsJsonObject().get("title").getAsString();
    }

    JsonObject brief(JsonObject b, String coverStyle) {
        return StubServer.obj("_id", b.get("_id").getAsString(), "title", b.get("title").getAsString(),
                "author", b.get("author").getAsString(), "shortIntro", b.get("intro").getAsString(),
                "retentionRatio", b.get("retention").getAsString(), "latelyFollower", followers(b),
                "isSerial", b.get("serial").getAsBoolean(), "majorCate", b.get("cat").getAsString(),
                "cat", b.get("cat").getAsString(), "gender", b.get("gender").getAsString(),
                "cover", cover(b, coverStyle), "lastChapter", lastChapter(b));
    }

    JsonObject info(JsonObject b, String coverStyle) {
        JsonObject o = brief(b, coverStyle);
        int words = 0;
        for (JsonElement c : b.getAsJsonArray("chapters"))
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("body")) words += p.getAsString().length();
        double[] rt = rating(b);
        o.addProperty("longIntro", b.get("intro").getAsString());
        // The word count is the stored chapter text's length times the book's wordScale, and
        // serializeWordCount keeps the unscaled length. The public API reports the book's own word
        // count instead.
        o.addProperty("wordCount", words * b.get("wordScale").getAsInt());
        o.addProperty("updated", StubServer.iso(b.get("updatedHoursAgo").getAsDouble()));
        o.addProperty("serializeWordCount", words);
        o.addProperty("chaptersCount", b.getAsJsonArray("chapters").size());
        o.add("rating", StubServer.obj("count", (int) rt[1], "score", rt[0]));
        o.add("tags", b.get("tags"));
        return o;
    }

    /** Sorts books by a named measure, best first. */
    List<JsonObject> sorted(String sort) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.books) l.add(e.getAsJsonObject());
        Comparator<JsonObject> c;
        switch (sort) {
            case "retention": c = Comparator.comparingDouble(b -> -b.get("retention").getAsDouble()); break;
            case "score": c = Comparator.comparingDouble(b -> -rating(b)[0]); break;
            case "new": c = Comparator.comparingDouble(b -> b.get("updatedHoursAgo").getAsDouble()); break;
            case "words": c = Comparator.comparingInt(b -> -b.get("wordScale").getAsInt()); break;
            case "search": c = Comparator.comparingInt(b -> -s.searches.getOrDefault(b.get("title").getAsString(), 0) * 1000 - followers(b)); break;
            default: c = Comparator.comparingInt(b -> -followers(b));
        }
        l.sort(c);
        return l;
    }

    static List<JsonObject> gender(List<JsonObject> l, String g) {
        if (!"male".equals(g) && !"female".equals(g)) return l;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : l) if (g.equals(b.get("gender").getAsString())) out.add(b);
        return out;
    }

    /** The gender's books first, then the others (home sections need eight or more each). */
    static List<JsonObject> genderFirst(List<JsonObject> l, String g) {
        List<JsonObject> out = new ArrayList<>(gender(l, g));
        for (JsonObject b : l) if (!out.contains(b)) out.add(b);
        return out;
    }

    static <T> List<T> page(List<T> l, int start, int limit) {
        if (start < 0) start = 0;
        return start >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(start, Math.min(l.size(), start + limit)));
    }

    JsonArray briefs(List<JsonObject> l, String coverStyle) {
        JsonArray a = new JsonArray();
        for (JsonObject b : l) a.add(brief(b, coverStyle));
        return a;
    }

    String link(JsonObject b, int i) { return b.get("_id").getAsString() + "-" + (i + 1); }

    /** Table of contents; a paid chapter is unreadable unless the given user bought it (user null: not bought). */
    JsonObject toc(String bookId, JsonObject user) {
        JsonObject b = s.book(bookId);
        if (b == null) return StubServer.obj("ok", false, "msg", "没有这本书");
        JsonArray ch = new JsonArray();
        JsonArray list = b.getAsJsonArray("chapters");
        for (int i = 0; i < list.size(); i++) {
            JsonObject c = list.get(i).getAsJsonObject();
            boolean locked = c.has("vip") && c.get("vip").getAsBoolean() && !bought(user, link(b, i));
            ch.add(StubServer.obj("title", c.get("title").getAsString(), "link", link(b, i), "unreadble", locked,
                    "isVip", c.has("vip") && c.get("vip").getAsBoolean()));
        }
        JsonObject toc = StubServer.obj("_id", bookId, "book", bookId);
        toc.add("chapters", ch);
        JsonObject o = StubServer.obj("ok", true);
        o.add("mixToc", toc);
        return o;
    }

    static boolean bought(JsonObject user, String link) {
        if (user == null) return false;
        for (JsonElement e : user.getAsJsonArray("bought")) if (e.getAsString().equals(link)) return true;
        return false;
    }

    /** Chapter text by link "<bookId>-<n>"; a paid chapter only for a user who bought it. */
    JsonObject chapterText(String link, JsonObject user) {
        int dash = link.lastIndexOf('-');
        JsonObject b = dash < 0 ? null : s.book(link.substring(0, dash));
        int n;
        try { n = Integer.parseInt(link.substring(dash + 1)) - 1; } catch (Exception e) { n = -1; }
        if (b == null || n < 0 || n >= b.getAsJsonArray("chapters").size()) return StubServer.obj("ok", false, "msg", "章节不存在");
        JsonObject c = b.getAsJsonArray("chapters").get(n).getAsJsonObject();
        boolean vip = c.has("vip") && c.get("vip").getAsBoolean();
        if (vip && !bought(user, link))
            return StubServer.obj("ok", false, "isVip", true, "bookid", b.get("_id").getAsString(), "linkid", link, "msg", "本章为VIP章节，购买后阅读");
        StringBuilder body = new StringBuilder();
        for (JsonElement p : c.getAsJsonArray("body")) body.append(body.length() == 0 ? "" : "\n").append(p.getAsString());
        JsonObject o = StubServer.obj("ok", true);
        o.add("chapter", StubServer.obj("title", c.get("title").getAsString(), "body", body.toString(), "isVip", vip));
        return o;
    }

    // ---------------------------------------------------------------- public API endpoints

    /** GET /mweb/home?node=..&size=..&gender=male|female -> {data:{nodes:[{_id,title,books:[{book:{...}}]}]}} (nodes from site.json). */
    Object home(StubServer.Req r) {
        int size = r.i("size", 20);
        JsonArray nodes = new JsonArray();
        for (JsonElement e : s.site.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            JsonArray bl = new JsonArray();
            for (JsonObject b : page(genderFirst(sorted(n.get("sort").getAsString()), r.p("gender", "male")), 0, size))
                bl.add(wrap(brief(b, "full")));
            JsonObject node = StubServer.obj("_id", n.get("_id").getAsString(), "title", n.get("title").getAsString());
            node.add("books", bl);
            nodes.add(node);
        }
        JsonObject data = new JsonObject();
        data.add("nodes", nodes);
        JsonObject o = StubServer.obj("ok", true);
        o.add("data", data);
        return o;
    }

    static JsonObject wrap(JsonObject book) { JsonObject w = new JsonObject(); w.add("book", book); return w; }

    /** GET /recommendPage/node/books/all/<nodeId>?st=<page from 1>&size=.. -> {ok,data:[{book:{...}}]}; the node's order, all genders. */
    Object nodeBooks(StubServer.Req r) {
        JsonObject node = null;
        for (JsonElement e : s.site.getAsJsonArray("nodes"))
            if (e.getAsJsonObject().get("_id").getAsString().equals(r.seg.get(r.seg.size() - 1))) node = e.getAsJsonObject();
        if (node == null) return null;
        int size = r.i("size", 10), st = r.i("st", 1);
        JsonArray data = new JsonArray();
        for (JsonObject b : page(sorted(node.get("sort").getAsString()), (st - 1) * size, size)) data.add(wrap(brief(b, "full")));
        JsonObject o = StubServer.obj("ok", data.size() > 0);
        o.add("data", data);
        return o;
    }

    /** GET /book/<id> -> book info (see info()). */
    Object bookInfo(StubServer.Req r) {
        JsonObject b = s.book(r.seg.get(1));
        return b == null ? null : info(b, "agent");
    }

    /** GET /chapter/<url-encoded link> -> {ok,chapter:{title,body}}; paid chapters are not served here (ok:false). */
    Object chapter(StubServer.Req r) {
        String link = StubServer.dec(r.path.substring("/chapter/".length()));
        return chapterText(link, null);
    }

    /** GET /book/hot-word -> {ok,newHotWords:[{word,book}],hotWords:[..]}; data words ordered by base + searches made. */
    Object hotWords(StubServer.Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.site.getAsJsonArray("hotWords")) l.add(e.getAsJsonObject());
        l.sort(Comparator.comparingInt(w -> -(w.get("base").getAsInt() + s.searches.getOrDefault(w.get("word").getAsString(), 0))));
        JsonArray a = new JsonArray(), words = new JsonArray();
        for (JsonObject w : l) { a.add(StubServer.obj("word", w.get("word").getAsString(), "book", w.get("book").getAsString())); words.add(w.get("word")); }
        JsonObject o = StubServer.obj("ok", true);
        o.add("newHotWords", a);
        o.add("hotWords", words);
        return o;
    }

    /** GET /cats/lv2/statistics -> {ok,male:[{name,bookCount}],female:[..]} counted from the catalogue. */
    Object categories(StubServer.Req r) {
        JsonObject o = StubServer.obj("ok", true);
        for (String g : new String[]{"male", "female"}) {
            Map<String, Integer> count = new TreeMap<>();
            for (JsonObject b : gender(sorted("follow"), g)) count.merge(b.get("cat").getAsString(), 1, Integer::sum);
            JsonArray a = new JsonArray();
            for (Map.Entry<String, Integer> e : count.entrySet())
                a.add(StubServer.obj("name", e.getKey(), "bookCount", e.getValue(), "icon", STATICS + "/cat/" + StubServer.enc(e.getKey()) + ".png"));
            o.add(g, a);
        }
        return o;
    }

    /** GET /book/by-categories?gender=&type=hot|new|reputation|over&major=<cat>&start=&limit= -> {ok,total,books:[..]}. */
    Object byCategory(StubServer.Req r) {
        String type = r.p("type", "hot");
        List<JsonObject> l = gender(sorted(type.equals("new") ? "new" : type.equals("reputation") ? "score" : "follow"), r.p("gender", ""));
        List<JsonObject> f = new ArrayList<>();
        for (JsonObject b : l)
            if ((r.p("major", "").isEmpty() || b.get("cat").getAsString().equals(r.p("major")))
                    && (!type.equals("over") || !b.get("serial").getAsBoolean())) f.add(b);
        JsonObject o = StubServer.obj("ok", true, "total", f.size());
        o.add("books", briefs(page(f, r.i("start", 0), r.i("limit", 20)), "agent"));
        return o;
    }

    /** GET /ranking/<id> -> {ok,ranking:{_id,title,books:[..]}}; ids, measure and gender from site.json rankings; week top 4, month top 5, total all. */
    Object ranking(StubServer.Req r) {
        String id = r.seg.get(1);
        for (JsonElement e : s.site.getAsJsonArray("rankings")) {
            JsonArray k = e.getAsJsonArray(); // [title, gender, measure, weekId, monthId, totalId]
            int limit = id.equals(k.get(5).getAsString()) ? 1000 : id.equals(k.get(4).getAsString()) ? 5 : id.equals(k.get(3).getAsString()) ? 4 : 0;
            if (limit == 0) continue;
            String measure = k.get(2).getAsString();
            List<JsonObject> l = gender(sorted(measure.equals("over") ? "follow" : measure), k.get(1).getAsString());
            if (measure.equals("over")) l.removeIf(b -> b.get("serial").getAsBoolean());
            JsonObject rk = StubServer.obj("_id", id, "title", k.get(0).getAsString());
            rk.add("books", briefs(page(l, 0, limit), "agent"));
            JsonObject o = StubServer.obj("ok", true);
            o.add("ranking", rk);
            return o;
        }
        return StubServer.obj("ok", false, "msg", "没有这个榜单");
    }

    JsonObject listBrief(JsonObject l, String idKey) {
        JsonArray bs = l.getAsJsonArray("books");
        JsonObject first = s.book(bs.get(0).getAsJsonObject().get("book").getAsString());
        return StubServer.obj(idKey, l.get("_id").getAsString(), "title", l.get("title").getAsString(),
                "author", l.get("author").getAsString(), "desc", l.get("desc").getAsString(),
                "gender", l.get("gender").getAsString(), "bookCount", bs.size(),
                "collectorCount", l.get("collectors").getAsInt(), "cover", cover(first, "agent"));
    }

    /** GET /book-list?sort=collectorCount|created&duration=last-seven-days|all&start=&gender= -> {ok,total,bookLists:[..]} 20 a page. */
    Object bookLists(StubServer.Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.booklists) {
            JsonObject bl = e.getAsJsonObject();
            if (r.p("gender") != null && !r.p("gender").equals(bl.get("gender").getAsString())) continue;
            if ("last-seven-days".equals(r.p("duration")) && bl.get("createdHoursAgo").getAsDouble() > 24 * 7) continue;
            l.add(bl);
        }
        if ("created".equals(r.p("sort"))) l.sort(Comparator.comparingDouble(b -> b.get("createdHoursAgo").getAsDouble()));
        else l.sort(Comparator.comparingInt(b -> -b.get("collectors").getAsInt()));
        JsonArray a = new JsonArray();
        for (JsonObject bl : page(l, r.i("start", 0), r.i("limit", 20))) a.add(listBrief(bl, "_id"));
        JsonObject o = StubServer.obj("ok", true, "total", l.size());
        o.add("bookLists", a);
        return o;
    }

    /** GET /book-list/<listId> -> {ok,bookList:{..,books:[{comment,book:{..}}]}};
     *  GET /book-list/<bookId>/recommend?start=&limit= -> {ok,total,booklists:[{id,..}]}: the lists holding the book. */
    Object bookList(StubServer.Req r) {
        String id = r.seg.get(1);
        if (r.seg.size() > 2 && r.seg.get(2).equals("recommend")) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : s.booklists)
                for (JsonElement b : e.getAsJsonObject().getAsJsonArray("books"))
                    if (b.getAsJsonObject().get("book").getAsString().equals(id)) { l.add(e.getAsJsonObject()); break; }
            JsonArray a = new JsonArray();
            for (JsonObject bl : page(l, r.i("start", 0), r.i("limit", 20))) a.add(listBrief(bl, "id"));
            JsonObject o = StubServer.obj("ok", a.size() > 0, "total", l.size());
            o.add("booklists", a);
            return o;
        }
        for (JsonElement e : s.booklists) {
            JsonObject bl = e.getAsJsonObject();
            if (!bl.get("_id").getAsString().equals(id)) continue;
            JsonObject out = listBrief(bl, "_id");
            JsonArray bs = new JsonArray();
            for (JsonElement b : bl.getAsJsonArray("books")) {
                JsonObject w = wrap(brief(s.book(b.getAsJsonObject().get("book").getAsString()), "agent"));
                w.addProperty("comment", b.getAsJsonObject().get("comment").getAsString());
                bs.add(w);
            }
            out.add("books", bs);
            JsonObject o = StubServer.obj("ok", true);
            o.add("bookList", out);
            return o;
        }
        return StubServer.obj("ok", false, "msg", "书单不存在");
    }

    // ---------------------------------------------------------------- reviews and comments (shared with StoreApi)

    static boolean own(String id) { return id.startsWith("VIP_"); }

    JsonObject author(JsonObject item, boolean fullAvatar) {
        JsonObject u = item.has("uid") ? s.userById(item.get("uid").getAsString()) : null;
        String nick = u != null ? u.get("nickname").getAsString() : item.get("nick").getAsString();
        String avatar = u != null ? AccountApi.avatar(u) : (fullAvatar ? STATICS : "") + "/avatar/" + Math.abs(nick.hashCode()) + ".png";
        String g = u != null ? (StubServer.num(u, "sex", 1) == 2 ? "female" : "male") : item.get("gender").getAsString();
        // Every author gets level 3 here, whoever the user is, while the public API reports each
        // user's own level. An author with no account gets an id and an avatar path made from the
        // hash of the nickname.
        return StubServer.obj("_id", u != null ? u.get("id").getAsString() : "n" + Math.abs(nick.hashCode()), "nickname", nick, "avatar", avatar, "gender", g, "lv", 3);
    }

    static String created(JsonObject item) {
        return item.has("created") ? item.get("created").getAsString() : StubServer.iso(item.get("hoursAgo").getAsDouble());
    }

    List<JsonObject> commentsOf(String postId, boolean ownSide) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.comments) {
            JsonObject c = e.getAsJsonObject();
            boolean cOwn = c.has("uid") || own(postId);
            if (c.get("post").getAsString().equals(postId) && cOwn == ownSide) l.add(c);
        }
        l.sort(Comparator.comparing(BookApi::created));
        return l;
    }

    JsonObject reviewJson(JsonObject rv, boolean fullAvatar) {
        String id = rv.get("_id").getAsString();
        int cc = commentsOf(id, true).size() + commentsOf(id, false).size();
        JsonObject o = StubServer.obj("_id", id, "rating", rv.get("rating").getAsInt(), "title", rv.get("title").getAsString(),
                "content", rv.get("content").getAsString(), "created", created(rv), "updated", created(rv), "commentCount", cc);
        o.add("author", author(rv, fullAvatar));
        o.add("helpful", StubServer.obj("yes", StubServer.num(rv, "helpful", 0), "no", 0, "total", StubServer.num(rv, "helpful", 0)));
        JsonObject b = s.book(rv.get("book").getAsString());
        if (b != null) o.add("book", StubServer.obj("_id", b.get("_id").getAsString(), "title", b.get("title").getAsString(), "cover", cover(b, "agent")));
        return o;
    }

    /** Reviews of a book (every book for "") from one side (own backend: ids "VIP_..."), sorted by updated|created|helpful|comment-count. */
    JsonObject reviews(String bookId, boolean ownSide, String sort, int start, int limit, boolean fullAvatar) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.reviews) {
            JsonObject rv = e.getAsJsonObject();
            if ((bookId.isEmpty() || rv.get("book").getAsString().equals(bookId)) && own(rv.get("_id").getAsString()) == ownSide) l.add(reviewJson(rv, fullAvatar));
        }
        if ("helpful".equals(sort)) l.sort(Comparator.comparingInt(o -> -o.getAsJsonObject("helpful").get("yes").getAsInt()));
        else if ("comment-count".equals(sort)) l.sort(Comparator.comparingInt(o -> -o.get("commentCount").getAsInt()));
        else { l.sort(Comparator.comparing(o -> o.get("updated").getAsString())); Collections.reverse(l); }
        JsonArray a = new JsonArray();
        for (JsonObject o : page(l, start, limit)) a.add(o);
        JsonObject o = StubServer.obj("ok", a.size() > 0, "total", l.size());
        o.add("reviews", a);
        return o;
    }

    JsonObject postJson(String id, boolean fullAvatar) {
        for (JsonElement e : s.reviews)
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                JsonObject o = StubServer.obj("ok", true);
                o.add("post", reviewJson(e.getAsJsonObject(), fullAvatar));
                return o;
            }
        return StubServer.obj("ok", false, "msg", "帖子不存在");
    }

    /** Comments on a post from one side; best = liked ones by likes (3 at most), else by time, paged. */
    JsonObject comments(String postId, boolean ownSide, boolean best, int start, int limit, boolean fullAvatar) {
        List<JsonObject> l = commentsOf(postId, ownSide);
        JsonArray a = new JsonArray();
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            JsonObject c = l.get(i);
            JsonObject o = StubServer.obj("_id", c.get("_id").getAsString(), "floor", i + 1, "content", c.get("content").getAsString(),
                    "created", created(c), "likeCount", StubServer.num(c, "likeCount", 0));
            o.add("author", author(c, fullAvatar));
            out.add(o);
        }
        if (best) {
            out.removeIf(o -> o.get("likeCount").getAsInt() == 0);
            out.sort(Comparator.comparingInt(o -> -o.get("likeCount").getAsInt()));
            out = page(out, 0, 3);
        } else {
            Collections.reverse(out);
            out = page(out, start, limit);
        }
        for (JsonObject o : out) a.add(o);
        JsonObject o = StubServer.obj("ok", true);
        o.add("comments", a);
        return o;
    }

    /** GET /post/review/by-book?book=&sort=&start=&limit= -> {ok,total,reviews:[..]} (avatars are paths under statics);
     *  GET /post/review?sort=&start=&limit= (no book): every book's reviews. */
    Object reviewsByBook(StubServer.Req r) {
        return reviews(r.p("book", ""), false, r.p("sort", "updated"), r.i("start", 0), r.i("limit", 20), false);
    }

    /** GET /post/<id> -> {ok,post:{..}}; /post/<id>/comment/best -> {ok,comments}; /post/<id>/comment?start=&limit= -> {ok,comments}. */
    Object post(StubServer.Req r) {
        String id = r.seg.get(1);
        if (r.seg.size() == 2) return postJson(id, false);
        boolean best = r.seg.size() > 3 && r.seg.get(3).equals("best");
        return comments(id, false, best, r.i("start", 0), r.i("limit", 20), false);
    }

    /** Any image on statics.zhuishushenqi.com: a tiny PNG, the book's colour for /cover/<id>.png. */
    Object image(StubServer.Req r) {
        String name = r.seg.isEmpty() ? "x" : r.seg.get(r.seg.size() - 1).replaceAll("\\.[a-z]+$", "");
        JsonObject b = r.seg.size() > 1 && r.seg.get(0).equals("cover") ? s.book(name) : null;
        // The answer is a generated PNG in a single colour (the book's colour for a cover,
        // otherwise one derived from the file name). The public image host returns the stored
        // picture instead.
        return StubServer.png(b != null ? b.get("color").getAsString() : StubServer.colorOf(name), 16);
    }
}
