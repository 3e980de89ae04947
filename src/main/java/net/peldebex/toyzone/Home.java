/*
 * Hosts the app's single content container and side menu, and publishes shared views into
 * StaticData so that fragments can retitle or hide them. onCreate initializes WebServices and puts
 * HomeFragment in the container. homeOnclick then sends each menu or home tile click to a fragment
 * transaction, an email or store intent, or a logout request. Several branches first pop the back
 * stack when StaticData.sideFragment is set and then clear that flag, so a screen flagged as a
 * side screen is removed before the next one is pushed. Login state lives in StaticData.isLogin,
 * which logout clears and onResume shows through the login field's text.
 */
package net.peldebex.toyzone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.WaitDialogue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends FragmentActivity {
    /**
     * Strings
     */
    final String FIRST_TIME = "first_time";
    final String PREFS_NAME = "net.peldebex.toyzone";
    static final String TAG = "Register Activity";
    public static final String REG_ID = "regId";
    private static final String APP_VERSION = "appVersion";
    String regId;
    /**
     * Objects
     */
    SharedPreferences settings;
    Context context;
    AsyncTask shareRegidTask;

    private WaitDialogue wait;
    private SlideHolder mSlideHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The slide menu opens and closes through toggle() calls in homeOnclick and onBackPressed.
        mSlideHolder = (SlideHolder) findViewById(R.id.mainSlideHolder);
        mSlideHolder.setDirection(-1);
        mSlideHolder.setAllowInterceptTouch(false);

        // WebServices is initialized with this activity before the first fragment is added.
        WebServices.serviceInitialize(this);
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        // No addToBackStack here, so HomeFragment is the base screen that popping the whole stack
        // returns to.
        f.replace(R.id.main_container, new HomeFragment());
        f.commit();
        // The transaction above commits asynchronously, so these shared views are assigned before
        // HomeFragment's view is built and before any fragment reads them.
        StaticData.slide = (ImageView) findViewById(R.id.menu_button);
        StaticData.loginField = (TextView) findViewById(R.id.login_field);
        StaticData.mainHeading = (TextView) findViewById(R.id.main_heading);
    }

    /**
     * Call to the Catogery On HomeScreen
     */
    public void callCategory() {
        FragmentManager fm = getSupportFragmentManager();
        // A screen flagged by StaticData.sideFragment is popped first, so CategoryFragment
        // replaces it instead of stacking on top of it; callers set StaticData.categoryID just
        // before calling.
        if (StaticData.sideFragment) {
            fm.popBackStack();
            StaticData.sideFragment = false;
        }
        FragmentTransaction f = fm.beginTransaction();
        f.replace(R.id.main_container, new CategoryFragment()).addToBackStack(null);
        f.commit();
    }

    /**
     * One click handler serves the side menu and the home tiles and switches on the clicked view's
     * id. A transaction is begun at the start, but only the branches that replace the container
     * commit it.
     */
    public void homeOnclick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction f = fm.beginTransaction();
        Log.e("TAG", "" + v.getId());
        switch (v.getId()) {
            case R.id.menu_button:
                mSlideHolder.toggle();
                break;
            case R.id.home_image_1:
                // The four home tiles map to category indexes 0 to 3 and open only while
                // StaticData.isEnable is set; otherwise a connection error toast is shown.
                if (StaticData.isEnable) {
                    StaticData.categoryID = 0;
                    callCategory();
                } else
                    Toast.makeText(this, "Connection Error: no/slow internet", Toast.LENGTH_LONG).show();
                break;
            case R.id.home_image_2:
                if (StaticData.isEnable) {
                    StaticData.categoryID = 1;
                    callCategory();
                } else
                    Toast.makeText(this, "Connection Error: no/slow internet", Toast.LENGTH_LONG).show();
                break;
            case R.id.home_image_3:
                if (StaticData.isEnable) {
                    StaticData.categoryID = 2;
                    callCategory();
                } else
                    Toast.makeText(this, "Connection Error: no/slow internet", Toast.LENGTH_LONG).show();
                break;
            case R.id.home_image_4:
                if (StaticData.isEnable) {
                    StaticData.categoryID = 3;
                    callCategory();
                } else
                    Toast.makeText(this, "Connection Error: no/slow internet", Toast.LENGTH_LONG).show();
                break;
            case R.id.livechat:
                f.replace(R.id.main_container, new ChatFragment()).addToBackStack(null);
                f.commit();
                break;
            case R.id.menu_signin:
                mSlideHolder.toggle();
                // The same menu entry signs in or signs out depending on StaticData.isLogin, to
                // match the Sign In or Logout label on the login field.
                if (StaticData.isLogin) {
                    logout();
                } else {
                    if (StaticData.sideFragment) {
                        fm.popBackStack();
                        StaticData.sideFragment = false;
                    }
                    f.replace(R.id.main_container, new SignInFragment()).addToBackStack(null);
                    f.commit();
                }
                break;
            case R.id.menu_home:
                if (StaticData.sideFragment) {
                    fm.popBackStack();
                    StaticData.sideFragment = false;
                }
                mSlideHolder.toggle();
                // popBackStack only queues the pop, so the count does not shrink while the loop
                // runs. One pop is queued per entry, which empties the stack back to HomeFragment.
                for (int i = 0; i < fm.getBackStackEntryCount(); i++)
                    fm.popBackStack();
                break;

            case R.id.menu_cart:
                if (StaticData.sideFragment) {
                    fm.popBackStack();
                    StaticData.sideFragment = false;
                }
                mSlideHolder.toggle();
                f.replace(R.id.main_container, new CartFragment()).addToBackStack(null);
                f.commit();
                break;

            case R.id.menu_tell_us:
            case R.id.menu_tell_friend:
                mSlideHolder.toggle();
                // Tell us mails a bug report to support; Tell a friend mails the app's share text to
                // whom the user picks.
                boolean friend = v.getId() == R.id.menu_tell_friend;
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email.
                email.setType("message/rfc822");
                if (!friend)
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@shop.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, friend ? ItemDetailsFragment.SHARE_SUBJECT : "Bug in ToyZone App");
                email.putExtra(Intent.EXTRA_TEXT, friend ? ItemDetailsFragment.SHARE_TEXT : "I found a bug in ToyZone android App");

                try {
                    // The chooser lets the user pick a mail app; if no app can handle the intent,
                    // a toast is shown instead.
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_rate:
                mSlideHolder.toggle();
                // Opens the app's store listing through an ACTION_VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.peldebex.toyzone")));
                break;
        }
    }

    /**
     * Posts to logout.php with no parameters and reads code and message from a JSON reply, in the
     * same way as the login request; only a code of 100 clears StaticData.isLogin and relabels the
     * login field.
     */
    private void logout() {
        wait = new WaitDialogue(this);
        WebServices.post("logout.php", null, new AsyncHttpResponseHandler() {

            String message;
            String code;

            @Override
            public void onStart() {
                wait.ShowDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // called when response HTTP status is "200 OK"
                // store the response in String Variable
                String s = null;

                try {
                    s = new String(response, "UTF-8");
                    JSONObject jsonObject = new JSONObject(s);
                    code = jsonObject.getString("code");
                    message = jsonObject.getString("message");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("cart", s);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request sets only the message, so the login state stays unchanged.
                message = "Connection error";
            }

            @Override
            public void onFinish() {

                wait.finishDialogue();

                if (code != null && Integer.parseInt(code) == 100) {
                    StaticData.isLogin = false;
                    StaticData.loginField.setText("Sign In");
                }
                // message is null when the reply could not be parsed; the empty catch absorbs that
                // case, so no toast is shown.
                try {
                    if (message.length() > 0)
                        Toast.makeText(Home.this, message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }


        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity resets the shared views: the heading is hidden, the menu
        // button is shown, and the login label is brought back in line with StaticData.isLogin.
        StaticData.mainHeading.setVisibility(View.INVISIBLE);
        StaticData.slide.setVisibility(View.VISIBLE);
        if (StaticData.isLogin)
            StaticData.loginField.setText("Logout");
        else
            StaticData.loginField.setText("Sign In");
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open side menu. After an order, StaticData.isOrdered is cleared and
        // Home restarts as a fresh activity, which drops the whole fragment stack. Otherwise the
        // normal back behaviour runs.
        if (mSlideHolder.isOpened())
            mSlideHolder.toggle();
        else {
            if (StaticData.isOrdered) {

                StaticData.isOrdered = false;
                startActivity(new Intent(Home.this, Home.class));
                finish();
            } else
                super.onBackPressed();
        }
    }
}
