/*
 * Checks the My tab of the main screen for a signed-in user: it shows the stored nickname, opens
 * the matching screen for each row, logs out back to the home tab, and shows the new user after
 * another sign-in. logIn only writes the two preferences the tab reads, and fragment looks up a
 * tab's fragment by its class.
 */
package com.briritra.bookmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.LoginUtils.MyjifenActivity;
import com.briritra.bookmarket.LoginUtils.TaskActivity;
import com.briritra.bookmarket.LoginUtils.UserinfoActivity;
import com.briritra.bookmarket.PayUtils.PayActivity;
import com.briritra.bookmarket.Utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFragmentTest extends AppTest {

    private static void logIn(int uid, String nicename) {
        PreferenceUtils.setInt("uid", uid);
        PreferenceUtils.setString("user_nicename", nicename);
    }

    @Test
    public void showsUserOpensEachRowAndLogoutGoesBackHome() {
        logIn(1, "书友小林");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ll_tab4).performClick();
        waitFor(() -> a.findViewById(R.id.my_nickname) != null);
        assertEquals("书友小林", ((TextView) a.findViewById(R.id.my_nickname)).getText().toString());
        // rows and screens line up by index: each row must start the screen at the same position.
        int[] rows = {R.id.my_userinfo, R.id.my_jifen, R.id.my_task, R.id.my_pay, R.id.my_history};
        Class<?>[] screens = {UserinfoActivity.class, MyjifenActivity.class, TaskActivity.class, PayActivity.class, HistoryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(a).getComponent().getClassName());
        }
        a.findViewById(R.id.my_logout).performClick();
        // The wait ends only when home is shown and My has been hidden.
        waitFor(() -> fragment(a, HomeFragment.class).isVisible() && !fragment(a, MyFragment.class).isVisible());
        assertFalse(((ImageView) a.findViewById(R.id.iv1)).isEnabled());
        // Home's icon disabled and My's enabled mark home as the selected tab.
        assertTrue(((ImageView) a.findViewById(R.id.iv4)).isEnabled());
        a.findViewById(R.id.ll_tab4).performClick();
        // With the uid gone the My tab asks for login again.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        logIn(2, "夏日微凉");   // another user signs in: the tab shows that user
        a.findViewById(R.id.ll_tab4).performClick();
        waitFor(() -> fragment(a, MyFragment.class).isVisible());
        assertEquals("夏日微凉", ((TextView) a.findViewById(R.id.my_nickname)).getText().toString());
    }

    private static Fragment fragment(MainActivity a, Class<? extends Fragment> type) {
        // Takes the first fragment of that class; get() throws if none has been added.
        return a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }
}
