package stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in server, started in-process, answers through the JVM's proxy settings: plain HTTP and HTTPS via CONNECT. */
public class StubServerTest {
    static StubServer server;

    @BeforeClass public static void start() throws Exception { server = StubServer.startForTests(); }

    @AfterClass public static void stop() throws Exception { server.stop(); }

    static JsonObject call(Request request) throws Exception {
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, r.code());
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    @Test public void versionCheckOverPlainHttp() throws Exception {
        JsonObject v = call(new Request.Builder().url("http://api.example/index.php?s=/Appi/Index/ver").get().build());
        JsonObject data = server.site.getAsJsonObject("version");
        assertEquals(data.get("code").getAsString(), v.get("C").getAsString());
        assertEquals(data.get("name").getAsString(), v.get("V").getAsString());
        assertEquals(data.get("apk").getAsString(), v.get("D").getAsString());
    }

    @Test public void loginOverHttpsTunnel() throws Exception {
        String url = "https://api.example/index.php?s=/Appi/Index/login/";
        JsonObject bad = call(new Request.Builder().url(url).post(new FormBody.Builder()
                .add("password", "wrong").add("username", "13800138000").build()).build());
        assertEquals(0, bad.get("code").getAsInt());
        JsonObject ok = call(new Request.Builder().url(url).post(new FormBody.Builder()
                .add("password", "123456").add("username", "13800138000").build()).build());
        assertEquals(1, ok.get("code").getAsInt());
        assertEquals(1, ok.get("id").getAsInt());
    }
}
