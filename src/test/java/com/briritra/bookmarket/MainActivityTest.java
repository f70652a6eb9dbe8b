/*
 * Drives the main screen: its tab bar, the My tab that asks for login first, and the start-up
 * version check, which offers an update for a newer release and shows a network toast when no
 * connection can be made. A selected tab is marked by its icon being disabled, which the
 * assertions read through isEnabled. Server state changed for a test, such as the published
 * release or the proxy ports, is put back in a finally block so later tests are unaffected.
 */
package com.briritra.bookmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.Utils.PreferenceUtils;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsHomeTabAndTabsSwitch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragments are added after setup, so the test waits for the first one.
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() > 0);
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertFalse(((ImageView) a.findViewById(R.id.iv1)).isEnabled());
        a.findViewById(R.id.ll_tab2).performClick();
        waitFor(() -> !((ImageView) a.findViewById(R.id.iv2)).isEnabled());
        assertTrue(((ImageView) a.findViewById(R.id.iv1)).isEnabled());
        // Switching tabs adds the second fragment and keeps the first.
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void myTabOpensLoginWhenLoggedOutAndMyFragmentWhenLoggedIn() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ll_tab4).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The tab stays on home while logged out.
        assertFalse(((ImageView) a.findViewById(R.id.iv1)).isEnabled());
        // Setting a uid is enough for the My tab to show MyFragment.
        PreferenceUtils.setInt("uid", 1);
        a.findViewById(R.id.ll_tab4).performClick();
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyFragment && f.isVisible()));
        assertFalse(((ImageView) a.findViewById(R.id.iv4)).isEnabled());
    }

    @Test
    public void newerServerVersionOffersUpdate() {
        // Publishes release 2 as 1.1.0 so the app's own version is older than the server's.
        server.release(2, "1.1.0");
        server.fail("http://api.example/");   // the version check goes over TLS, not cleartext
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            server.release(1, "1.0.0");
        }
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("立即更新", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void failedVersionRequestShowsNetworkToast() throws Exception {
        String port = System.getProperty("http.proxyPort"), sslPort = System.getProperty("https.proxyPort");
        // Port 0 picks a free port; closing the socket at once leaves nothing listening there, so
        // both proxy settings point at a refused port and requests fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowToast.showedToast("网络异常！请检查网络连接状况及设置信息"));   // the home list says its own
        } finally {
            // The saved ports are put back so later tests reach the server again.
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyPort", sslPort);
        }
    }
}
