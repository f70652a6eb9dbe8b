/*
 * Stand-in for the paying part of the app's own backend: chapter prices and purchases with coins
 * (Index/buy_book, Index/buy_zj), top-up orders (Index/dopay_ok) and the payment order feed
 * (appapi/pay/apppay.php). Coins come only from a top-up order that the payment service confirms
 * as paid (here: StubServer.confirmPaid, called by test code only); nothing else credits coins.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PayApi {
    final StubServer s;

    PayApi(StubServer s) {
        this.s = s;
        s.route("appi:index/buy_book", this::price);
        s.route("appi:index/buy_zj", this::buy);
        s.route("appi:index/dopay_ok", this::makeOrder);
        s.route("api.paysite.example/appapi/pay/apppay.php", this::payInfo);
        s.route("api.example/appapi/pay/apppay.php", this::payInfo);
    }

    /** Index of the chapter named by link "<bookId>-<n>" in its book, or -1. */
    static int chapterIndex(JsonObject book, String link) {
        try {
            int n = Integer.parseInt(link.substring(link.lastIndexOf('-') + 1)) - 1;
            return link.startsWith(book.get("_id").getAsString() + "-") && n >= 0 && n < book.getAsJsonArray("chapters").size() ? n : -1;
        } catch (Exception e) { return -1; }
    }

    /** Links of the paid chapters from index n on that the user has not bought. */
    JsonArray unbought(JsonObject book, int n, JsonObject u) {
        JsonArray out = new JsonArray();
        JsonArray ch = book.getAsJsonArray("chapters");
        for (int i = n; i < ch.size(); i++) {
            JsonObject c = ch.get(i).getAsJsonObject();
            String link = s.bookApi.link(book, i);
            if (c.has("vip") && c.get("vip").getAsBoolean() && !BookApi.bought(u, link)) out.add(link);
        }
        return out;
    }

    /** POST Index/buy_book (uid, bookid, linkid) -> {status (signed in),ok,msg,jifen,title,zjtitle,zj_dianjia (price a chapter),zjcount (paid chapters left from here)}. */
    Object price(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return StubServer.obj("status", false, "ok", false, "msg", "没有登陆");
        JsonObject book = s.book(r.p("bookid", ""));
        int n = book == null ? -1 : chapterIndex(book, r.p("linkid", ""));
        JsonObject o = StubServer.obj("status", true, "jifen", u.get("jifen").getAsInt());
        if (n < 0) { o.addProperty("ok", false); o.addProperty("msg", "章节不存在"); return o; }
        JsonObject c = book.getAsJsonArray("chapters").get(n).getAsJsonObject();
        o.addProperty("title", book.get("title").getAsString());
        o.addProperty("zjtitle", c.get("title").getAsString());
        o.addProperty("zj_dianjia", book.get("price").getAsInt());
        o.addProperty("zjcount", unbought(book, n, u).size());
        boolean vip = c.has("vip") && c.get("vip").getAsBoolean();
        boolean has = BookApi.bought(u, s.bookApi.link(book, n));
        o.addProperty("ok", vip && !has);
        o.addProperty("msg", !vip ? "本章免费，无需购买" : has ? "本章已购买" : "");
        return o;
    }

    /** POST Index/buy_zj (uid, aid = book id, zid = chapter link, buytype 1 = this chapter, 2 = 20, 3 = 50 at 98%, 4 = 100 at 95%)
     *  -> {status,ok,msg,jifen,isbuy}: takes the coins and unlocks the next unbought paid chapters from zid. */
    Object buy(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return StubServer.obj("status", false, "ok", false, "msg", "没有登陆");
        JsonObject book = s.book(r.p("aid", ""));
        int n = book == null ? -1 : chapterIndex(book, r.p("zid", ""));
        int jifen = u.get("jifen").getAsInt();
        if (n < 0) return StubServer.obj("status", true, "ok", false, "msg", "章节不存在", "jifen", jifen, "isbuy", false);
        int type = r.i("buytype", 1);
        int want = type == 2 ? 20 : type == 3 ? 50 : type == 4 ? 100 : 1;
        double disc = type == 3 ? 0.98 : type == 4 ? 0.95 : 1;
        JsonArray links = unbought(book, n, u);
        int count = Math.min(want, links.size());
        if (count == 0) return StubServer.obj("status", true, "ok", false, "msg", "没有需要购买的章节", "jifen", jifen, "isbuy", false);
        int cost = (int) Math.ceil(count * book.get("price").getAsInt() * disc - 1e-9);
        if (cost > jifen) return StubServer.obj("status", true, "ok", false, "msg", "阅读币不足，请先充值", "jifen", jifen, "isbuy", false);
        u.addProperty("jifen", jifen - cost);
        for (int i = 0; i < count; i++) u.getAsJsonArray("bought").add(links.get(i));
        AccountApi.record(u, 1, "购买《" + book.get("title").getAsString() + "》" + count + "章", "-" + cost);
        return StubServer.obj("status", true, "ok", true, "msg", "购买成功", "jifen", jifen - cost, "isbuy", true);
    }

    /** POST Index/dopay_ok (uid, ordername, money, z_type 2 = WeChat | 3 = Alipay, type = tile 0..5 of site.json topups)
     *  -> {code,msg,type WXPAY|ALIPAY,ordernum,money,tit}: an unpaid top-up order. */
    Object makeOrder(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return AccountApi.fail("请先登录");
        JsonArray tiles = s.site.getAsJsonArray("topups");
        int t = r.i("type", -1);
        if (t < 0 || t >= tiles.size()) return AccountApi.fail("充值金额不正确");
        JsonObject tile = tiles.get(t).getAsJsonObject();
        if (tile.get("money").getAsInt() != r.i("money", -1)) return AccountApi.fail("充值金额不正确");
        String pay = "2".equals(r.p("z_type")) ? "WXPAY" : "3".equals(r.p("z_type")) ? "ALIPAY" : null;
        if (pay == null) return AccountApi.fail("请选择支付方式");
        JsonObject o = order(u.get("id").getAsInt(), tile.get("money").getAsInt(), tile.get("coins").getAsInt(), r.p("ordername", "阅读币"), pay);
        return StubServer.obj("code", 1, "msg", "订单已生成", "type", pay, "ordernum", o.get("ordernum").getAsString(),
                "money", o.get("money").getAsString(), "tit", o.get("tit").getAsString());
    }

    JsonObject order(int uid, int money, int coins, String tit, String pay) {
        String num = StubServer.now("yyyyMMddHHmmss") + (s.nextId++);
        JsonObject o = StubServer.obj("ordernum", num, "uid", uid, "money", "" + money, "coins", coins, "tit", tit, "pay", pay, "paid", false);
        s.orders.put(num, o);
        return o;
    }

    /** POST appapi/pay/apppay.php (type WXPAY|ALIPAY, order, money, tit) -> {s:1,v:<Alipay order string> | {appid,noncestr,package,partnerid,prepayid,timestamp,sign}}
     *  or {s:0,v:message}. An order number the server has not made (web-shell pages) becomes an order of the signed-in user. */
    Object payInfo(StubServer.Req r) {
        String num = r.p("order", "");
        JsonObject o = s.orders.get(num);
        if (o == null) {
            JsonObject u = r.user();
            int money = r.i("money", 0);
            if (num.isEmpty() || money <= 0) return StubServer.obj("s", 0, "v", "订单不存在");
            o = StubServer.obj("ordernum", num, "uid", u == null ? 0 : u.get("id").getAsInt(), "money", "" + money,
                    "coins", money * s.site.get("coinsPerYuan").getAsInt(), "tit", r.p("tit", ""), "pay", r.p("type", ""), "paid", false);
            s.orders.put(num, o);
        }
        if (o.get("paid").getAsBoolean()) return StubServer.obj("s", 0, "v", "订单已支付");
        String sign = Integer.toHexString((num + o.get("money").getAsString()).hashCode());
        if ("WXPAY".equals(r.p("type"))) {
            JsonObject v = StubServer.obj("appid", "YOUR_WECHAT_APP_ID", "noncestr", Long.toHexString(s.random.nextLong() & Long.MAX_VALUE),
                    "package", "Sign=WXPay", "partnerid", "stub", "prepayid", "wx" + num, "timestamp", "" + System.currentTimeMillis() / 1000, "sign", sign);
            JsonObject out = StubServer.obj("s", 1);
            out.add("v", v);
            return out;
        }
        return StubServer.obj("s", 1, "v", "out_trade_no=" + num + "&total_amount=" + o.get("money").getAsString()
                + "&subject=" + StubServer.enc(o.get("tit").getAsString()) + "&sign=" + sign);
    }

    /** The payment service's confirmation: marks the order paid and credits its coins (test code only). */
    static boolean confirm(StubServer s, String ordernum) {
        JsonObject o = s.orders.get(ordernum);
        if (o == null || o.get("paid").getAsBoolean()) return false;
        o.addProperty("paid", true);
        JsonObject u = s.userById(o.get("uid").getAsString());
        if (u == null) return true;
        int coins = o.get("coins").getAsInt();
        u.addProperty("jifen", u.get("jifen").getAsInt() + coins);
        AccountApi.record(u, 2, "充值" + coins + "阅读币", "+" + o.get("money").getAsString() + "元");
        return true;
    }
}
