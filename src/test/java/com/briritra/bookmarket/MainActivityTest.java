package com.briritra.bookmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsHomeTabAndTabsSwitch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() > 0);
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertFalse(((ImageView) a.findViewById(R.id.iv1)).isEnabled());
        a.findViewById(R.id.ll_tab2).performClick();
        waitFor(() -> !((ImageView) a.findViewById(R.id.iv2)).isEnabled());
        assertTrue(((ImageView) a.findViewById(R.id.iv1)).isEnabled());
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
    }
}
