/*
 * Robolectric tests of the red-packet screens: the group list, a group's room with its packets and
 * grab popup, and the detail list of who got how much. Tests that need a logged-in user register a
 * fresh one through newShellUser, which sets the uid and cookie the screens send. The list and row
 * helpers wait for an adapter to fill from the server and then lay out the wanted row, because a
 * ListView only has child views for visible positions. Two tests take the server's lock to hold a
 * reply back and so force an order between a response and the UI. One is a grab answered after the
 * flip animation; the other is an avatar download that fails after its cache file exists.
 */
package com.briritra.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briritra.wealth.activity.JumpActivity;
import com.briritra.wealth.activity.RedDetail;
import com.briritra.wealth.activity.RedList;
import com.briritra.wealth.activity.RedPacket;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wxtt.Define;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class RedPacketTest extends ShellTest {

    /**
     * Waits until the adapter has at least one item, then drains the main looper so the rows are
     * laid out before a test reads them.
     */
    static ListView list(android.app.Activity a, int id) {
        ListView l = a.findViewById(id);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    /** The row of the list showing the item at position p. */
    static View row(ListView l, int p) {
        // Scrolls p into view first, because getChildAt counts only laid-out children; the index
        // is p minus the first visible position, e.g. position 5 with position 3 at the top is
        // child 2.
        l.setSelection(p);
        shadowOf(Looper.getMainLooper()).idle();
        return l.getChildAt(p - l.getFirstVisiblePosition());
    }

    @Test
    public void groupsWithAdAndTheEnterCheck() throws Exception {
        RedList r = Robolectric.buildActivity(RedList.class).setup().get();
        ListView l = list(r, R.id.redList_lv);
        // The server serves two groups, and the first is titled as asserted.
        assertEquals(2, l.getAdapter().getCount());
        assertEquals("新手福利群", ((Map<?, ?>) l.getAdapter().getItem(0)).get("title"));
        // The bottom ad image is shown, and it opens JumpActivity on the portal URL.
        View ad = r.findViewById(R.id.redList_ivBottom);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        Intent j = nextStarted(r);
        assertEquals(JumpActivity.class.getName(), j.getComponent().getClassName());
        assertEquals("http://portal.example/", j.getStringExtra("url"));

        // Without a logged-in user, a tap on the second group ends in the login-first toast.
        shadowOf(l).performItemClick(1);
        waitFor(() -> "请先登录后再进入红包群".equals(ShadowToast.getTextOfLatestToast()));
        // Once a fresh user is logged in, the same tap opens the room, with the group's id and
        // title as extras.
        newShellUser();
        shadowOf(l).performItemClick(1);
        Intent room = nextStarted(r);
        assertEquals(RedPacket.class.getName(), room.getComponent().getClassName());
        assertEquals("2", room.getStringExtra("id"));
        assertEquals("书友交流群", room.getStringExtra("title"));
    }

    @Test
    public void roomShowsPacketsAndCountdownAndAGrabShowsTheAmount() throws Exception {
        newShellUser();
        // The intent carries what the group list passes: the group id, and the title that becomes
        // the room's heading.
        Intent in = new Intent(app(), RedPacket.class).putExtra("id", "2").putExtra("title", "书友交流群");
        RedPacket p = Robolectric.buildActivity(RedPacket.class, in).setup().get();
        assertEquals("书友交流群", ((TextView) p.findViewById(R.id.redPacket_tvTitle)).getText().toString());
        ListView l = list(p, R.id.redPacket_lv);
        View first = row(l, 0);
        assertEquals("好书推荐奖励\n快来领取", ((TextView) first.findViewById(R.id.redPacketItem_info)).getText().toString());
        TextView time = p.findViewById(R.id.redPacket_tvTime);
        // The countdown to the next wave fills in once the room's data arrives, so it is waited
        // for.
        waitFor(() -> time.getText().toString().startsWith("下一波红包来袭倒计时:"));
        assertEquals(View.VISIBLE, time.getVisibility());

        // Tapping a packet's info text opens the grab popup as a PopupWindow, found through the
        // application shadow.
        first.findViewById(R.id.redPacketItem_info).performClick();
        PopupWindow pop = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        View open = pop.getContentView().findViewById(R.id.redPacketPop_ivOpen);
        TextView number = pop.getContentView().findViewById(R.id.redPacketPop_tvNumber);
        // The open button appears only once the popup is ready.
        waitFor(() -> open.getVisibility() == View.VISIBLE);
        open.performClick();
        Animation flip = open.getAnimation();
        // Pressing open starts a 3D flip on the button itself.
        assertEquals("Rotate3dAnimation", flip.getClass().getSimpleName());
        waitFor(() -> { // the amount shows at the end of the flip, or at once if the flip ended before the answer
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return number.getText().toString().matches("\\d+\\.\\d\\d元");
        });
        // Once the amount shows, the open button is hidden.
        assertEquals(View.GONE, open.getVisibility());
        pop.getContentView().findViewById(R.id.redPacketPop_ivDelete).performClick();
        assertFalse(pop.isShowing());

        Button refresh = p.findViewById(R.id.redPacket_btnRefresh);
        // Refresh locks itself: it shows the wait text and takes no clicks, and three seconds
        // later it is back to its normal label.
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请稍等", refresh.getText().toString());
        assertFalse(refresh.isClickable());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("刷新", refresh.getText().toString());
        // The list is looked up again because the refresh reloads it; after this user's grab, the
        // first packet's look link is visible and opens RedDetail for packet 201.
        View look = row(list(p, R.id.redPacket_lv), 0).findViewById(R.id.redPacketItem_tvLook);
        assertEquals(View.VISIBLE, look.getVisibility());
        look.performClick();
        Intent detail = nextStarted(p);
        assertEquals(RedDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("201", detail.getStringExtra("id"));
    }

    @Test
    public void aGrabAnsweredAfterTheFlipEndedStillShowsTheAmount() throws Exception {
        newShellUser();
        RedPacket p = Robolectric.buildActivity(RedPacket.class, new Intent(app(), RedPacket.class).putExtra("id", "2")).setup().get();
        row(list(p, R.id.redPacket_lv), 0).findViewById(R.id.redPacketItem_info).performClick();
        PopupWindow pop = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        View open = pop.getContentView().findViewById(R.id.redPacketPop_ivOpen);
        TextView number = pop.getContentView().findViewById(R.id.redPacketPop_tvNumber);
        waitFor(() -> open.getVisibility() == View.VISIBLE);
        // Holding the server's lock keeps the grab answer back, while idling one second runs the
        // 600 ms flip to its end first.
        synchronized (server) { // the server answers the grab only after the 600 ms flip
            open.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(open.getAnimation().hasEnded());
        }
        // Leaving the block lets the server answer; the amount must still appear even though the
        // flip has already ended.
        waitFor(() -> number.getText().toString().matches("\\d+\\.\\d\\d元"));
        assertEquals(View.GONE, open.getVisibility());
    }

    @Test
    public void aFailedAvatarDownloadLeavesNoCachedFile() throws Exception {
        MyApplication.networkState = false; // the rows show the default avatar; the one download below is the one looked at
        RedDetail d = Robolectric.buildActivity(RedDetail.class, new Intent(app(), RedDetail.class).putExtra("id", "201")).setup().get();
        MyApplication.networkState = true;
        // A uid made unique by nanoTime keeps the cache file name from clashing with earlier runs.
        String uid = "u" + System.nanoTime();
        // The path the download writes to: the head folder under the external cache dir, named by
        // uid with a .jpg suffix, whatever suffix the URL has.
        File cached = new File(d.getExternalCacheDir() + "/head/", uid + ".jpg");
        synchronized (server) { // the download waits here with its cache file made
            // downLoadPicture is called by reflection with its three arguments: an ImageView, a
            // URL under /gone/, and the uid that names the cache file.
            ReflectionHelpers.callInstanceMethod(d, "downLoadPicture", ClassParameter.from(ImageView.class, new ImageView(d)),
                    ClassParameter.from(String.class, "http://api.bookshop.example/gone/" + uid + ".png"), ClassParameter.from(String.class, uid));
            // The file exists while the server is held, which shows the download creates it before
            // the reply arrives.
            waitFor(cached::exists);
        }
        waitFor(() -> !cached.exists()); // then answered 404: no empty file may stay to be shown from then on
    }

    @Test
    public void detailShowsWhoGotHowMuchWithTheUsersRowInRed() throws Exception {
        // The user's phone is kept for the name check below.
        String phone = newShellUser();
        MyApplication a = MyApplication.getInstance();
        // With this user's cookie, fetches the value "v" the server returns for act=1 on packet
        // 201; the user's row must show that same amount.
        String got = new JSONObject(HttpUtils.requestByGet(Define.RED_CHATGET_URL + "?act=1&rid=201", a.getCookie())).getString("v");
        // offline avatars: the cached ones go through ImageView.setImageURI(file), which Robolectric's legacy graphics cannot decode
        MyApplication.networkState = false;
        RedDetail d = Robolectric.buildActivity(RedDetail.class, new Intent(app(), RedDetail.class).putExtra("id", "201")).setup().get();
        ListView l = list(d, R.id.redDetail_lv);
        // Stays -1 if the user is not in the list, in which case row gives null.
        int mine = -1;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object item = l.getAdapter().getItem(i); // the header's item is null
            // Matches the "id" in each item's map against the app's uid.
            if (item != null && a.getUid().equals(((Map<?, ?>) item).get("id"))) mine = i;
        }
        View row = row(l, mine);
        TextView red = row.findViewById(R.id.redDetailItem_red);
        assertEquals(got, red.getText().toString());
        // The logged-in user's amount is shown in red.
        assertEquals(Color.RED, red.getCurrentTextColor());
        // Users are named by the last four digits of their phone: the 11-digit number from
        // newShellUser is cut at index 7, e.g. 13712345678 gives the name ending 5678.
        assertEquals("书友" + phone.substring(7), ((TextView) row.findViewById(R.id.redDetailItem_title)).getText().toString());
        ImageView icon = row.findViewById(R.id.redDetailItem_img);
        // Offline, the row shows the default red_user avatar resource.
        waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.red_user);
        // Position 0 is the header, so when the user is below row 1, row 1 belongs to someone else
        // and its amount must be black.
        if (mine > 1) assertEquals(Color.BLACK, ((TextView) row(l, 1).findViewById(R.id.redDetailItem_red)).getCurrentTextColor());
    }
}
