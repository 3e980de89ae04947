package net.peldebex.toyzone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.peldebex.toyzone.data.StaticData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Callable;

import shop.ShopServer;

/**
 * Test helper: starts the stand-in shop once, points the app's setting at it, starts Home as the
 * launcher does and runs the main looper while the app's requests go on.
 */
final class Shop {

    static final ShopServer server = start();

    private static ShopServer start() {
        try {
            ShopServer shop = new ShopServer(0);
            System.setProperty("toyzone.server", shop.url());
            return shop;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Home, started fresh, with the four category images shown. */
    static Home home() {
        StaticData.isLogin = false;
        StaticData.isOrdered = false;
        StaticData.sideFragment = false;
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        await(() -> home.findViewById(R.id.home_images).isShown());
        return home;
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for the app");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
