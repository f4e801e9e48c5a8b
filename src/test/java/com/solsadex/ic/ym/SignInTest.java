package com.solsadex.ic.ym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsadex.ic.Screens;
import com.solsadex.ic.ui.HomeFragment;
import com.solsadex.ic.util.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @Test
    public void prepaidSignInOpensHomeWithBalance() {
        MenuNavigationDrawerActivity menu = Screens.signIn(Screens.PREPAID, "prepaid1");
        assertTrue(Screens.content(menu) instanceof HomeFragment);
        String shown = Screens.waitFor(menu, "Main Balance : ₹125.50");
        assertTrue(shown, shown.contains("Expiry Date : 31-12-2026"));
        assertEquals("#e5c100", AppGlobals.items.get(0).getSegColor());
        android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) menu.findViewById(R.id.bannerPager);
        assertEquals(1, banners.getAdapter().getCount());
    }
}
