/*
 * Stand-in for the account part of the app's own backend (index.php?s=/Appi/Index/... on the *.example hosts,
 * for both the book app and the web-shell screens): version check, register, SMS codes, login with cookie,
 * password reset, WeChat login/bind, profile and avatar, tasks and sign-in, points and records.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AccountApi {
    final StubServer s;

    AccountApi(StubServer s) {
        this.s = s;
        s.route("appi:index/ver", this::version);
        s.route("api.example/appapi/version.php", this::version);
        s.route("xs.bookstore.example/app/*", this::apk);
        s.route("appi:index/login", this::login);
        s.route("appi:index/register", this::register);
        s.route("appi:index/getsmsvcode", r -> sms(r, false));
        s.route("appi:index/getsmsvcode1", r -> sms(r, true));
        s.route("appi:index/resetpassword", this::reset);
        s.route("appi:index/wxreg", this::wxLogin);
        s.route("appi:index/bdwx", this::wxBind);
        s.route("appi:index/devtoken", this::devToken);
        s.route("appi:index/getuserinfo", this::userInfo);
        s.route("appi:index/edituser", this::editUser);
        s.route("appi:index/editpassword", this::editPassword);
        s.route("appi:index/edittel", this::editTel);
        s.route("appi:index/edituser_img", this::editAvatar);
        s.route("api.bookshop.example/avatar/*", r -> StubServer.png(StubServer.colorOf(r.path), 16));
        s.route("api.bookshop.example/upload/*", r -> s.uploads.get(r.path));
        s.route("appi:index/mytask", this::tasks);
        s.route("appi:index/qiandao", this::signIn);
        s.route("appi:index/my_xf_data", this::records);
    }

    static String avatar(JsonObject u) {
        String a = StubServer.str(u, "avatar");
        return a != null ? a : "http://api.bookshop.example/avatar/" + u.get("id").getAsString() + ".png";
    }

    static JsonObject fail(String msg) { return StubServer.obj("code", 0, "msg", msg); }

    static boolean phoneOk(String tel) { return tel != null && tel.matches("1\\d{10}"); }

    /** Index/ver -> {C: versionCode as string, D: apk url, V: versionName}; api.example/appapi/version.php (web shell) reads
     *  {versionCode: int, versionName, info, url}; both answers carry all fields, from site.json "version". */
    Object version(StubServer.Req r) {
        JsonObject v = s.site.getAsJsonObject("version");
        return StubServer.obj("C", v.get("code").getAsString(), "D", v.get("apk").getAsString(), "V", v.get("name").getAsString(),
                "versionCode", v.get("code").getAsInt(), "versionName", v.get("name").getAsString(),
                "url", v.get("apk").getAsString(), "info", v.get("info").getAsString());
    }

    /** The apk that site.json "version" names: a zip that carries the version it stands for. */
    Object apk(StubServer.Req r) throws java.io.IOException {
        JsonObject v = s.site.getAsJsonObject("version");
        if (!r.url.toString().equals(v.get("apk").getAsString())) return null;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
            z.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            z.write((v.get("code").getAsString() + " " + v.get("name").getAsString()).getBytes("UTF-8"));
        }
        return new okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new okio.Buffer().write(out.toByteArray()));
    }

    /** The login answer both clients read: flat {code,msg,id,weixin,avatar,user_nicename} (book app) and
     *  {code,msg,cookiekey,uinfo:{id,weixin}} (web shell); also sets the session cookie. */
    JsonObject loggedIn(StubServer.Req r, JsonObject u, String msg) {
        String cookie = s.newSession(r, u);
        String wx = StubServer.str(u, "weixin");
        JsonObject o = StubServer.obj("code", 1, "msg", msg, "id", u.get("id").getAsInt(), "weixin", wx == null ? "" : wx,
                "avatar", avatar(u), "user_nicename", u.get("nickname").getAsString(), "cookiekey", cookie);
        o.add("uinfo", StubServer.obj("id", u.get("id").getAsInt(), "weixin", wx == null ? "" : wx, "user_nicename", u.get("nickname").getAsString()));
        return o;
    }

    /** POST Index/login (username = phone, password) -> see loggedIn(); {code:0,msg} for an unknown phone or a wrong password. */
    Object login(StubServer.Req r) {
        JsonObject u = s.userByTel(r.p("username", "").trim());
        if (u == null) return fail("该手机号未注册");
        if (!r.p("password", "").equals(StubServer.str(u, "password"))) return fail("密码错误");
        return loggedIn(r, u, "登录成功");
    }

    /** POST Index/register: book app (tel, password, username = nickname) or web shell (username = phone, password, vcode = SMS code,
     *  puid = inviter id) -> {code,msg} (+ login fields for the web shell). */
    Object register(StubServer.Req r) {
        boolean shell = r.p("tel") == null;
        String tel = shell ? r.p("username", "") : r.p("tel", "");
        if (!phoneOk(tel)) return fail("手机号不正确");
        if (s.userByTel(tel) != null) return fail("该手机号已注册");
        if (r.p("password", "").length() < 6) return fail("密码长度小于6位");
        if (shell && !r.p("vcode", "").equals(s.smsCodes.get(tel))) return fail("短信验证码不正确");
        String nick = shell ? "书友" + tel.substring(7) : r.p("username", "").trim();
        if (nick.isEmpty()) return fail("呢称不能为空");
        int id = 0;
        for (JsonElement e : s.users) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        JsonObject u = StubServer.obj("id", id + 1, "tel", tel, "password", r.p("password"), "nickname", nick, "sex", 1,
                "jifen", 0, "money", 0);
        for (String k : new String[]{"shelf", "history", "bought", "records", "signs", "shares"}) u.add(k, new JsonArray());
        s.users.add(u);
        s.smsCodes.remove(tel);
        JsonObject inviter = shell ? s.userById(r.p("puid")) : null;
        if (inviter != null) reward(inviter, "invite", "邀请好友 " + nick);
        return shell ? loggedIn(r, u, "注册成功") : StubServer.obj("code", 1, "msg", "注册成功，请登录");
    }

    /** POST Index/getSmsVcode (mob: a new phone) / getSmsVcode1 (mob: a registered phone) -> {code,msg}; the code is kept (smsFor). */
    Object sms(StubServer.Req r, boolean registered) {
        String tel = r.p("mob", "");
        if (!phoneOk(tel)) return fail("手机号不正确");
        if (registered != (s.userByTel(tel) != null)) return fail(registered ? "该手机号未注册" : "该手机号已注册");
        String code = String.format("%04d", s.random.nextInt(10000));
        s.smsCodes.put(tel, code);
        return StubServer.obj("code", 1, "msg", "验证码已发送到 " + tel);
    }

    /** POST Index/resetPassword (tel, vcode) -> {code,msg}: a new 6-digit password, sent to the phone by SMS (kept: smsFor). */
    Object reset(StubServer.Req r) {
        String tel = r.p("tel", "");
        JsonObject u = s.userByTel(tel);
        if (u == null) return fail("该手机号未注册");
        if (!r.p("vcode", "").equals(s.smsCodes.get(tel))) return fail("短信验证码不正确");
        String pw = String.format("%06d", s.random.nextInt(1000000));
        u.addProperty("password", pw);
        s.smsCodes.put(tel, pw);
        return StubServer.obj("code", 1, "msg", "新密码已通过短信发送到您的手机");
    }

    /** GET Index/wxreg/.../code/<code>/channel/<ch> -> login answer for the WeChat account "wx_<code>" (made on first use). */
    Object wxLogin(StubServer.Req r) {
        String wx = "wx_" + r.p("code", "");
        JsonObject u = null;
        for (JsonElement e : s.users) if (wx.equals(StubServer.str(e.getAsJsonObject(), "weixin"))) u = e.getAsJsonObject();
        if (u == null) {
            int id = 0;
            for (JsonElement e : s.users) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            u = StubServer.obj("id", id + 1, "nickname", "微信用户" + (id + 1), "sex", 1, "weixin", wx, "jifen", 0, "money", 0,
                    "channel", r.p("channel", ""));
            for (String k : new String[]{"shelf", "history", "bought", "records", "signs", "shares"}) u.add(k, new JsonArray());
            s.users.add(u);
        }
        return loggedIn(r, u, "登录成功");
    }

    /** GET Index/bdwx/.../code/<code> (session cookie) -> {code,msg}: binds WeChat account "wx_<code>" to the signed-in user. */
    Object wxBind(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return fail("请先登录");
        String wx = "wx_" + r.p("code", "");
        for (JsonElement e : s.users)
            if (wx.equals(StubServer.str(e.getAsJsonObject(), "weixin")) && e != u) return fail("该微信已绑定其他帐号");
        u.addProperty("weixin", wx);
        return StubServer.obj("code", "1", "msg", "绑定成功");
    }

    /** POST Index/devtoken (uid, clientType, devToken) -> "1": keeps the push token with the user. */
    Object devToken(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return "0";
        u.addProperty("devToken", r.p("devToken", ""));
        return "1";
    }

    /** POST Index/getUserinfo (uid) -> {code,msg,uinfo:{avatar (URL-encoded),jifen,money,user_nicename,user_tel|null,sex,weixin|null}}. */
    Object userInfo(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return fail("用户不存在");
        JsonObject info = StubServer.obj("avatar", StubServer.enc(avatar(u)), "jifen", u.get("jifen").getAsInt(),
                "money", u.get("money").getAsInt(), "user_nicename", u.get("nickname").getAsString(), "sex", StubServer.num(u, "sex", 1));
        info.add("user_tel", u.has("tel") ? u.get("tel") : JsonNull.INSTANCE);
        info.add("weixin", u.has("weixin") ? u.get("weixin") : JsonNull.INSTANCE);
        JsonObject o = StubServer.obj("code", 1, "msg", "ok");
        o.add("uinfo", info);
        return o;
    }

    /** POST Index/editUser (uid, user_nicename | sex = 1|2) -> {code,msg}. */
    Object editUser(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return fail("用户不存在");
        if (r.p("user_nicename") != null) {
            if (r.p("user_nicename").trim().isEmpty()) return fail("呢称不能为空");
            u.addProperty("nickname", r.p("user_nicename").trim());
        }
        if (r.p("sex") != null) {
            int sex = r.i("sex", 0);
            if (sex != 1 && sex != 2) return fail("性别不正确");
            u.addProperty("sex", sex);
        }
        return StubServer.obj("code", 1, "msg", "修改成功");
    }

    /** POST Index/editPassword (uid, password_old, password_new) -> {code,msg}. */
    Object editPassword(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return fail("用户不存在");
        if (!r.p("password_old", "").equals(StubServer.str(u, "password"))) return fail("原密码不正确");
        if (r.p("password_new", "").length() < 6) return fail("密码长度小于6位");
        u.addProperty("password", r.p("password_new"));
        return StubServer.obj("code", 1, "msg", "密码修改成功");
    }

    /** POST Index/editTel (uid, stel, password_new) -> {code,msg}: binds a phone (and its password) to an account that has none. */
    Object editTel(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return fail("用户不存在");
        String tel = r.p("stel", "");
        if (u.has("tel")) return fail("手机号已绑定");
        if (!phoneOk(tel)) return fail("手机号不正确");
        if (s.userByTel(tel) != null) return fail("该手机号已被其他帐号使用");
        if (r.p("password_new", "").length() < 6) return fail("密码长度小于6位");
        u.addProperty("tel", tel);
        u.addProperty("password", r.p("password_new"));
        return StubServer.obj("code", 1, "msg", "绑定成功");
    }

    /** POST multipart Index/editUser_img (uid, file) -> {code,msg}: the picture is kept and served at api.bookshop.example/upload/... */
    Object editAvatar(StubServer.Req r) {
        JsonObject u = r.user();
        byte[] f = r.file("file");
        if (u == null) return fail("用户不存在");
        if (f == null || f.length == 0) return fail("没有收到图片");
        String path = "/upload/avatar_" + u.get("id").getAsString() + "_" + (s.nextId++) + ".jpg";
        s.uploads.put(path, f);
        u.addProperty("avatar", "http://api.bookshop.example" + path);
        return StubServer.obj("code", 1, "msg", "头像修改成功");
    }

    /** GET Index/mytask/uid/<uid> -> {ok,data:{qd,fx,yd1,yd2,yd3}}: signed in today, shared today, minutes read today >= 30/60/120. */
    Object tasks(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return StubServer.obj("ok", false, "msg", "用户不存在");
        int read = today().equals(StubServer.str(u, "readDay")) ? StubServer.num(u, "readMinutes", 0) : 0;
        JsonObject o = StubServer.obj("ok", true);
        o.add("data", StubServer.obj("qd", has(u, "signs"), "fx", has(u, "shares"), "yd1", read >= 30, "yd2", read >= 60, "yd3", read >= 120));
        return o;
    }

    static String today() { return StubServer.today(); }

    static boolean has(JsonObject u, String key) {
        for (JsonElement e : u.getAsJsonArray(key)) if (e.getAsString().equals(today())) return true;
        return false;
    }

    /** Credits a task reward (site.json rewards, in points = "money") and records it. */
    void reward(JsonObject u, String task, String title) {
        int n = s.site.getAsJsonObject("rewards").get(task).getAsInt();
        u.addProperty("money", u.get("money").getAsInt() + n);
        record(u, 3, title, "+" + n);
    }

    static void record(JsonObject u, int type, String title, String amount) {
        u.getAsJsonArray("records").add(StubServer.obj("type", type, "title", title, "time", StubServer.now("yyyy-MM-dd HH:mm:ss"), "money", amount));
    }

    /** POST Index/qiandao (uid) -> {code,msg}: once a day, credits the sign-in reward. */
    Object signIn(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return fail("请先登录");
        if (has(u, "signs")) return fail("今天已经签到过了");
        u.getAsJsonArray("signs").add(today());
        reward(u, "qd", "每日签到");
        return StubServer.obj("code", 1, "msg", "签到成功，获得" + s.site.getAsJsonObject("rewards").get("qd").getAsInt() + "积分");
    }

    /** GET Index/my_xf_data/type/<1 spent | 2 top-ups>/uid/<uid>/limit/<n>/start/<n> -> {ok,jifen,money,list:[{title,time,money}]} newest first. */
    Object records(StubServer.Req r) {
        JsonObject u = r.user();
        if (u == null) return StubServer.obj("ok", false, "jifen", 0, "money", 0, "list", new JsonArray());
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("records"))
            if (e.getAsJsonObject().get("type").getAsInt() == r.i("type", 1)) l.add(e.getAsJsonObject());
        Collections.reverse(l);
        JsonArray a = new JsonArray();
        for (JsonObject x : BookApi.page(l, r.i("start", 0), r.i("limit", 20)))
            a.add(StubServer.obj("title", x.get("title").getAsString(), "time", x.get("time").getAsString(), "money", x.get("money").getAsString()));
        JsonObject o = StubServer.obj("ok", a.size() > 0, "jifen", u.get("jifen").getAsInt(), "money", u.get("money").getAsInt());
        o.add("list", a);
        return o;
    }
}
