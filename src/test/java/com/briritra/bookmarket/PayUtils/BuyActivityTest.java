/*
 * Drives the chapter-buying screen: reaching it by broadcast or from a paid chapter in the
 * contents list, the price shown for each bundle, and real purchases after a paid top-up, checked
 * against the reader's own chapter endpoint. Balances come from the test server: a top-up order is
 * made with dopay_ok, confirmed paid with server.confirmPaid, and chapters can be bought with
 * buy_zj before the screen opens. open waits for the balance label, so assertions run after the
 * screen's request has answered.
 */
package com.briritra.bookmarket.PayUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.ChapterUtils.Common;
import com.briritra.bookmarket.ChapterUtils.ContentsActivity;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.MainActivity;
import com.briritra.bookmarket.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BuyActivityTest extends AppTest {

    private static String text(BuyActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static BuyActivity open(String bookid, String linkid) {
        Intent i = new Intent(app(), BuyActivity.class).putExtra("bookid", bookid).putExtra("linkid", linkid);
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class, i).setup().get();
        waitFor(() -> text(a, R.id.myjifen).length() > 0);
        return a;
    }

    /** The own chapter-text endpoint (as the reader asks it) serves the chapter to this user. */
    private static boolean readable(int uid, String linkid) throws Exception {
        // The reply's "ok" is true when the chapter is served to this uid; the book is fixed to
        // VIP_002.
        return new JSONObject(Common.postGetJson("http://api.bookserver.example/index.php?s=/Appi/Index/chapter/bookid/VIP_002/linkid/"
                + linkid + "/uid/" + uid, "")).getBoolean("ok");
    }

    @Test
    public void payBroadcastOpensLoginOrBuyScreen() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent pay = new Intent("com.briritra.broad.pay").putExtra("bookid", "VIP_002").putExtra("linkid", "VIP_002-3");
        app().sendBroadcast(pay);
        // While logged out, the pay broadcast sends the user to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
        newUser();
        // After newUser the same broadcast opens the buy screen for the chapter it names.
        app().sendBroadcast(pay);
        Intent buy = nextStarted(m);
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("VIP_002-3", buy.getStringExtra("linkid"));
    }

    @Test
    public void paidChapterInContentsShowsPricesAndTopUp() throws Exception {
        newUser();
        Intent toc = new Intent(app(), ContentsActivity.class).putExtra("book", "VIP_002").putExtra("Title", "桃花村的春天");
        ContentsActivity c = Robolectric.buildActivity(ContentsActivity.class, toc).setup().get();
        ListView list = c.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null);
        // Position 2 is the third chapter, a paid one, so clicking it opens the buy screen instead
        // of the reader.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent buy = nextStarted(c);
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
        waitFor(() -> text(a, R.id.title).length() > 0);
        assertEquals("桃花村的春天", text(a, R.id.title));
        assertEquals("第三章 修路", text(a, R.id.zjtitle));
        // A new user has 0 coins against 8 for one chapter, so the button offers to top up first.
        assertEquals("帐户余额：0阅读币", text(a, R.id.myjifen));
        assertEquals("实付：8阅读币", text(a, R.id.buy_jiage));
        assertEquals("充值并购买", text(a, R.id.bp));
        // 58 paid chapters left (51..99): 20 and 50 chapters, no 100
        a.findViewById(R.id.buy3).performClick();
        // 50 chapters at 8 cost 400; 392.0 is 98% of that, and the fractional result prints with
        // .0.
        assertEquals("实付：392.0阅读币", text(a, R.id.buy_jiage));
        assertEquals("原价：400阅读币", text(a, R.id.y_jiage));
        a.findViewById(R.id.buy2).performClick();
        // 20 chapters at 8 make 160, with no discount.
        assertEquals("实付：160阅读币", text(a, R.id.buy_jiage));
        assertEquals(View.GONE, a.findViewById(R.id.buy4).getVisibility());
        a.findViewById(R.id.bp).performClick();
        // With too few coins the button leads to PayActivity.
        assertEquals(PayActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void buyingAfterPaidTopUpTakesCoinsAndUnlocksChapters() throws Exception {
        int uid = newUser();
        // a top-up order as PayActivity makes it (10 yuan, 1000 coins), then the payment service confirms it paid
        Common.postGetJson("http://api.paysite.example/index.php?s=/Appi/Index/dopay_ok/uid/" + uid + "/money/10/z_type/3/type/2", "");
        // confirmPaid returns true once the order counts as paid, crediting 1000 coins.
        assertTrue(server.confirmPaid(server.lastOrderOf(uid)));
        assertFalse(readable(uid, "VIP_002-3"));
        BuyActivity a = open("VIP_002", "VIP_002-3");
        assertEquals("帐户余额：1000阅读币", text(a, R.id.myjifen));
        assertEquals("立刻购买", text(a, R.id.bp));
        a.findViewById(R.id.buy2).performClick();
        a.findViewById(R.id.bp).performClick();
        waitFor(a::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // 20 chapters at 8 coins: 1000 - 160 = 840.
        assertEquals("帐户余额：840阅读币", text(a, R.id.myjifen));
        assertTrue(readable(uid, "VIP_002-3"));
        // The 20 chapters run from VIP_002-3 through VIP_002-22, so -23 stays locked.
        assertTrue(readable(uid, "VIP_002-22"));
        assertFalse(readable(uid, "VIP_002-23"));
    }

    @Test
    public void balanceEqualToThePriceBuys() throws Exception {
        int uid = newUser();
        // 3 yuan gives 300 coins.
        Common.postGetJson("http://api.paysite.example/index.php?s=/Appi/Index/dopay_ok/uid/" + uid + "/money/3/z_type/3/type/0", "");
        assertTrue(server.confirmPaid(server.lastOrderOf(uid)));
        String buy = "http://api.bookshop.example/index.php?s=/Appi/Index/buy_zj/uid/" + uid;
        Common.postGetJson(buy + "/aid/VIP_004/zid/VIP_004-3/buytype/2", ""); // 2 chapters at 6
        Common.postGetJson(buy + "/aid/VIP_002/zid/VIP_002-3/buytype/2", ""); // 20 chapters at 8
        BuyActivity a = open("VIP_002", "VIP_002-45");
        // 300 - 2 * 6 - 20 * 8 = 128 coins left, and chapters 3 to 22 of VIP_002 are already
        // owned.
        assertEquals("帐户余额：128阅读币", text(a, R.id.myjifen));
        a.findViewById(R.id.buy2).performClick(); // the 16 chapters left, 128 coins
        assertEquals("实付：128阅读币", text(a, R.id.buy_jiage));
        // A balance equal to the price counts as enough, so no top-up is offered.
        assertEquals("立刻购买", text(a, R.id.bp));
        a.findViewById(R.id.bp).performClick();
        waitFor(a::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // Starting from VIP_002-45, the 16 chapters reach VIP_002-60.
        assertTrue(readable(uid, "VIP_002-60"));
    }
}
