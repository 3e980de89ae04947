package net.peldebex.toyzone;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

/**
 * Shared static HTTP client. serviceInitialize must run before get or post, because client is null
 * until then.
 */
public class WebServices {
    private static AsyncHttpClient client ;
    private static PersistentCookieStore myCookieStore;
    public static void serviceInitialize (Activity act){
        client = new AsyncHttpClient();
        // 60000 ms, which is 60 seconds.
        client.setTimeout(60000);

        // Cookies set by the server are stored on the device and sent with later requests,
        // including after a restart.
        myCookieStore = new PersistentCookieStore(act);
        client.setCookieStore(myCookieStore);
    }

    /**
     * The shop's addresses: BASE_URL for the .php calls, API_URL for the catalog, CHAT_URL for the
     * chat page, which runs JavaScript and so comes over HTTPS. The system property toyzone.server,
     * where set, points them all at another server, such as the stand-in in stubs/ on this machine.
     */
    public static final String BASE_URL = System.getProperty("toyzone.server", "https://shop.example/");
    public static final String API_URL = System.getProperty("toyzone.server", "http://api.shop.example/");
    public static final String CHAT_URL = System.getProperty("toyzone.server", "https://api.shop.example/") + "chat.html";

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation with no separator added or removed: "signup.php" becomes BASE_URL
     * followed by "signup.php".
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

}
