/*
 * Shows the shopping cart fetched from the server and starts checkout. On each onStart, unless
 * StaticData.isPopup is set, it posts to cart.php and parses the reply into a Cart. When the
 * request finishes, it either fills the list and total through setCartList, or disables checkout
 * and shows the server's message. The checkout button clears the checkout values in StaticData. It
 * then opens BillingAddressFragment for a signed-in user or CheckoutSignInFragment otherwise, both
 * under the back-stack name "cart".
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import net.peldebex.toyzone.data.Cart;
import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.WaitDialogue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements View.OnClickListener
{

    FrameLayout checkOut;
    ListView listView;
    TextView total;
    WaitDialogue wait;

    Cart cart;

    /**
     * Clears every value the checkout screens write into StaticData, so an earlier unfinished
     * checkout can't carry its billing or shipping data into this one; any new checkout value kept
     * there needs resetting here too.
     */
    private void nullValues()
    {


        StaticData.saveAddressBill=null;
        StaticData.sameShipping=null;
        StaticData.saveAddressShip=null;
        StaticData.ffname=null;
        StaticData.flname=null;
        StaticData.femail=null;
        StaticData.faddress=null;
        StaticData.fcity=null;
        StaticData.fphone=null;
        StaticData.Sfname=null;
        StaticData.Slname=null;
        StaticData.Saddress=null;
        StaticData.Scity=null;
        StaticData.Sphone=null;
        StaticData.password=null;
        StaticData.signUp=null;

    }

    @Override
    public void onClick(View v) {

        FragmentTransaction transaction;
        transaction = getActivity().getSupportFragmentManager().beginTransaction();

        switch (v.getId())
        {
            case R.id.checkout:
                // Runs before either branch, so signed-in and guest checkouts both start from
                // empty values.
                nullValues();
                if(StaticData.isLogin)
                {
                    transaction.replace(R.id.main_container, new BillingAddressFragment()).addToBackStack("cart");
                    transaction.commit();
                }
                else
                {
                    transaction.replace(R.id.main_container, new CheckoutSignInFragment()).addToBackStack("cart");
                    transaction.commit();
                }
                break;

            default:
                //Nothing to do here
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v =inflater.inflate(R.layout.fragment_cart, container, false);


        listView = (ListView) v.findViewById(R.id.listView);
        total = (TextView) v.findViewById(R.id.cart_total);
        checkOut = (FrameLayout) v.findViewById(R.id.checkout);
        checkOut.setOnClickListener(this);


        StaticData.sideFragment=true;

        StaticData.mainHeading.setText("Shopping Cart");
        StaticData.mainHeading.setVisibility(View.VISIBLE);

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        StaticData.mainHeading.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the shared slide view, which the checkout screens hide in their own onResume.
        StaticData.slide.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again each time the cart returns from the back stack, so the cart is
        // reloaded then too, except during a pop made with isPopup set, as in the address click in
        // BillingAddressFragment.
        if(!StaticData.isPopup)
        {
            wait = new WaitDialogue(getActivity());

            WebServices.post("cart.php", null, new AsyncHttpResponseHandler() {

                String code,message;

                boolean isError=false;

                @Override
                public void onStart() {
                    wait.ShowDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    message="Connection error";
                    isError=true;


                }

                @Override
                public void onFinish() {

                    // Closed before the activity check, so it is dismissed even when the fragment
                    // has already left its activity.
                    wait.finishDialogue();
                    if (getActivity() == null)
                        return;

                    if(isError)
                    {
                        // setCartList isn't called on this path, so checkout stays disabled until
                        // a later load succeeds.
                        checkOut.setEnabled(false);
                        try {

                            // The catch covers a null message, which happens when the reply had a
                            // "code" but no "error"; in that case no toast is shown.
                            if(message.length()>0)
                            {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e)
                        {

                        }

                    }
                    else
                    {



                        setCartList();
                    }


                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {

                    String res=null;

                    // called when response HTTP status is "200 OK"

                    try {

                        res = new String(response, "UTF-8");
                        if (res == null) {


                            isError = true;
                            return;

                        }

                        Log.d("cart", res);
                        // A plain substring test: any body containing the text "code" anywhere is
                        // read as a JSON object with "code" and "error". Example:
                        // {"code":"1","error":"Cart is empty"} sets code "1" and message "Cart is
                        // empty", then returns with isError true. If the "code" key itself is
                        // missing, getString throws and the body goes on to the Gson parse.
                        if (res.contains("code")) {

                            JSONObject reader = new JSONObject(res);

                            code = reader.getString("code");

                            message = reader.getString("error");

                            isError = true;
                            return;


                        }

                    } catch (UnsupportedEncodingException e) {


                        e.printStackTrace();
                    } catch (JSONException e) {


                        e.printStackTrace();
                    }

                    // Reached for a normal cart body, and also when the JSON reading above threw;
                    // in that second case code may already be set.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                    Gson gson = gsonBuilder.create();
                    cart = gson.fromJson(res,Cart.class);


                    // An error reply whose "error" is missing still counts as an error.
                    isError=code!=null;

                }


            });
        }


    }

    /**
     * Called from onFinish only after a successful parse. It re-enables checkout, which an earlier
     * failed load may have disabled, and hands the total view and the checkout button to
     * CartItemAdapter along with the products.
     */
    public void setCartList()
    {
        checkOut.setEnabled(true);
        total.setText(cart.getTotal());
        CartItemAdapter adapter = new CartItemAdapter(getActivity(),total,cart.getProducts(),checkOut);
        listView.setAdapter(adapter);

    }
}
