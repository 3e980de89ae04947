/*
 * Shows a checkout sign-in screen with two paths: the guest area opens BillingInformationFragment,
 * while the login button checks the two fields, posts them to login.php and, on a success code,
 * moves on to BillingAddressFragment. onClick fills the params field just before calling
 * sendLogin, which sends whatever params holds. The fragment also changes shared state in
 * StaticData: it titles the main heading while its view exists, marks the user as logged in and
 * relabels the login field after a successful login, and hides the slide button whenever it
 * resumes.
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.WaitDialogue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class provides Signin Functionality
 * It's also provide the guest checkout function
 * Authenticate User on the API and returns result 
 * RequestParms serve the purpose of requesting url
 */
public class CheckoutSignInFragment extends Fragment implements View.OnClickListener{

    FrameLayout guestCheckOut;
    Button login;
    EditText userName,password;
    /**
     * Rebuilt on each login click and read by sendLogin; it stays null until the first login
     * click.
     */
    RequestParams params;
    /**
     * Replaced on every sendLogin call; the handler's start and finish callbacks show and close
     * whichever dialog this field holds when they run.
     */
    WaitDialogue wait;
    public CheckoutSignInFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);

        userName = (EditText) view.findViewById(R.id.user_name);
        password = (EditText) view.findViewById(R.id.password);

        guestCheckOut = (FrameLayout) view.findViewById(R.id.guest_checkout);
        guestCheckOut.setOnClickListener(this);

        login = (Button) view.findViewById(R.id.login);
        login.setOnClickListener(this);

        // mainHeading is a view that Home publishes through StaticData; this fragment gives it a
        // title here, and onDestroy hides it again.
        StaticData.mainHeading.setText("Sign In");
        StaticData.mainHeading.setVisibility(View.VISIBLE);
        return view;
    }
    // data check for empty fields
    private boolean correct() {
        // Both fields are checked instead of stopping at the first empty one, so each layout is
        // recoloured: red when its field is empty, pink when it is filled. For example, a filled
        // name and an empty password give pink, red and a result of false. The layouts are looked
        // up through the activity, not through this fragment's view.
        boolean isSend =true;
        if (userName.getText().toString().isEmpty())
        {
            ((LinearLayout) getActivity().findViewById(R.id.user_name_layout)).setBackgroundColor(getResources().getColor(R.color.red));
            isSend  = false;
        }
        else {
            ((LinearLayout) getActivity().findViewById(R.id.user_name_layout)).setBackgroundColor(getResources().getColor(R.color.pink));
        }

        if (password.getText().toString().isEmpty())
        {
            ((LinearLayout) getActivity().findViewById(R.id.password_layout)).setBackgroundColor(getResources().getColor(R.color.red));
            isSend  = false;
        }
        else {
            ((LinearLayout) getActivity().findViewById(R.id.password_layout)).setBackgroundColor(getResources().getColor(R.color.pink));
        }

        return isSend;
    }
    /**
     *  Call the service
     *  as user login then proceed to checkout
     */
    private void sendLogin() {

        // A new dialog is made for each request; onStart shows it and onFinish closes it.
        wait = new WaitDialogue(getActivity());
        WebServices.post("login.php", params, new AsyncHttpResponseHandler() {

            // message and code are set by onSuccess or onFailure and then read in onFinish, which
            // the library calls after either one.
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
                    // The body is decoded as UTF-8 and must be a JSON object with code and message
                    // entries. If parsing fails, code stays null and onFinish does not treat the
                    // login as successful.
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
                // Only the message is set here, so code stays null and onFinish does not navigate.
                message = "Connection error";
            }

            @Override
            public void onFinish() {

                wait.finishDialogue();

                // Only a code that parses to 100 counts as a successful login; any other reply
                // leaves the login state unchanged and just shows the message.
                if (code != null && Integer.parseInt(code)==100)
                {
                    StaticData.isLogin = true;
                    StaticData.loginField.setText("Logout");
                    // A screen no longer in its activity goes on to nothing and shows nothing.
                    if (getActivity() == null)
                        return;

                    // The most recent back-stack entry is popped first; BillingAddressFragment is
                    // then added as a new entry named cart.
                    getActivity().getSupportFragmentManager().popBackStack();

                    FragmentTransaction f = getActivity().getSupportFragmentManager().beginTransaction();

                    f.replace(R.id.main_container, new BillingAddressFragment()).addToBackStack("cart");
                    f.commit();
                }
                // The message is shown whether the login succeeded or not; after a failed request
                // it is the connection error text.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }


        });

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /***
     * related options for checkout  Button
     */
    @Override
    public void onClick(View v) {

        FragmentTransaction f = getActivity().getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.guest_checkout:
                // Guest checkout skips login and goes straight to billing information, pushed onto
                // the back stack with no name.
                f.replace(R.id.main_container, new BillingInformationFragment()).addToBackStack(null);
                f.commit();
            break;

            case R.id.login:
                // Making a new params object before the check means a failed check keeps no old
                // values; the two fields are sent as email and password.
                params = new RequestParams();
                if (correct()) {
                    params.put("email", userName.getText().toString());
                    params.put("password", password.getText().toString());
                    sendLogin();
                }
                else
                    Toast.makeText(getActivity(),"Please fill the required fields.",Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the shared slide button each time this screen comes back to the foreground;
        // Home.onResume makes it visible again.
        StaticData.slide.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the heading that onCreateView titled, when this fragment is destroyed.
        StaticData.mainHeading.setVisibility(View.INVISIBLE);
    }
}
