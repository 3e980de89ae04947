package net.peldebex.toyzone;

import static net.peldebex.toyzone.Shop.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Side menu, live chat, mail and rate, Back: jobs 17 and 18. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends HomeScreen {

    SlideHolder menu;

    @Before
    public void findMenu() {
        menu = home.findViewById(R.id.mainSlideHolder);
    }

    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void backClosesAnOpenMenuFirst() {
        tap(home, R.id.livechat, ChatFragment.class);
        home.findViewById(R.id.menu_button).performClick();
        assertTrue(menu.isOpened());
        home.onBackPressed();
        assertFalse(menu.isOpened());
        assertFalse(home.findViewById(R.id.menu_home).isShown());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ChatFragment);
        home.onBackPressed();
        Shop.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
    }

    @Test
    public void menuHomePopsEveryScreen() {
        home.findViewById(R.id.home_image_1).performClick();
        Shop.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CategoryFragment);
        home.findViewById(R.id.menu_button).performClick();
        tap(home, R.id.menu_cart, CartFragment.class);
        tap(home, R.id.livechat, ChatFragment.class);
        home.findViewById(R.id.menu_button).performClick();
        tap(home, R.id.menu_home, HomeFragment.class);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(menu.isOpened());
    }

    @Test
    public void liveChatLoadsTheChatPage() {
        tap(home, R.id.livechat, ChatFragment.class);
        WebView chat = home.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(chat);
        assertEquals(Shop.server.url() + "chat.html", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.findViewById(R.id.chat_layout).getVisibility());
        shadow.getWebViewClient().onPageFinished(chat, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, home.findViewById(R.id.chat_layout).getVisibility());
    }

    /** Taps the side menu's entry and returns the mail handed to the chooser. */
    private Intent mail(int entry) {
        home.findViewById(R.id.menu_button).performClick();
        home.findViewById(entry).performClick();
        assertFalse(menu.isOpened());
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        return mail;
    }

    @Test
    public void tellUsTellAFriendAndRate() {
        Intent bug = mail(R.id.menu_tell_us);
        assertArrayEquals(new String[]{"support@shop.example"}, bug.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug in ToyZone App", bug.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent friend = mail(R.id.menu_tell_friend);
        assertNull(friend.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(friend.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=net.peldebex.toyzone"));
        home.findViewById(R.id.menu_button).performClick();
        home.findViewById(R.id.menu_rate).performClick();
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=net.peldebex.toyzone", rate.getDataString());
    }
}
