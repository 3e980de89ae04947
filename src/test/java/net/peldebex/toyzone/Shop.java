package net.peldebex.toyzone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.peldebex.toyzone.data.StaticData;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import shop.ShopServer;

/**
 * Test helper: starts the stand-in shop once, points the app's setting at it, starts Home as the
 * launcher does and runs the main looper while the app's requests go on.
 */
final class Shop {

    static ShopServer server = start(0);

    /** The controller of the Home that home() started last. */
    static ActivityController<Home> controller;

    private static ShopServer start(int port) {
        try {
            ShopServer shop = new ShopServer(port);
            System.setProperty("toyzone.server", shop.url());
            return shop;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs with the stand-in stopped, then starts a new one on the same port. */
    static void offline(Runnable run) {
        int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/$", "$1"));
        server.stop();
        try {
            run.run();
        } finally {
            server = start(port);
        }
    }

    /** The stand-in's session that the app's cookie names. */
    static ShopServer.Session session(Context context) {
        for (Cookie cookie : new PersistentCookieStore(context).getCookies())
            if (cookie.getName().equals(ShopServer.COOKIE))
                return server.sessions.get(cookie.getValue());
        return null;
    }

    /** Posts through the app's own client, with its session cookie, and waits for the reply. */
    static void post(String url, RequestParams params) {
        boolean[] done = {false};
        WebServices.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /** Taps the view, then runs the main looper until the screen in main_container is of the class. */
    static <T> T tap(Home home, int id, Class<T> screen) {
        settle();
        home.findViewById(id).performClick();
        await(() -> screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.main_container)));
        return screen.cast(home.getSupportFragmentManager().findFragmentById(R.id.main_container));
    }

    static void fill(Home home, int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    static String text(Home home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Home, started fresh, with the four category images shown. */
    static Home home() {
        StaticData.isLogin = false;
        StaticData.isOrdered = false;
        StaticData.sideFragment = false;
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        await(() -> home.findViewById(R.id.home_images).isShown());
        return home;
    }

    /**
     * Runs the main looper until the app's requests and tasks under way are done, as a user waits
     * out the app's wait dialog before the next tap, and so that none answers into the next test,
     * whose looper no longer holds their start.
     */
    static void settle() {
        ThreadPoolExecutor http;
        try {
            Field client = WebServices.class.getDeclaredField("client");
            client.setAccessible(true);
            http = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        await(() -> {
            boolean busy = http.getActiveCount() + http.getQueue().size() + tasks.getActiveCount() + tasks.getQueue().size() > 0;
            quiet[0] = busy ? 0 : quiet[0] + 1;
            return quiet[0] > 3;
        });
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for the app");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
