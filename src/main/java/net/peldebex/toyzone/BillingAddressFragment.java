/*
 * Checkout screen where a signed-in user picks a billing address from the server's address book or
 * adds a new one. When the activity is created, unless StaticData.isPopup is set, it posts to
 * checkoutForm.php. It stores the parsed AddressBook in StaticData.addressBook and fills the list
 * through AddressBookAdapter. Picking a row copies that address into the billing fields of
 * StaticData, marks shipping as the same address and replaces the checkout screens with
 * OrderFragment. The add button sets billingShipping to 1 and opens AddAddressFragment.
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import net.peldebex.toyzone.data.Address;
import net.peldebex.toyzone.data.AddressBook;
import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.WaitDialogue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingAddressFragment extends Fragment implements View.OnClickListener{



    FrameLayout addNew;

    /**
     * Progress bar
     */
    WaitDialogue wait;
    ListView addressListView;



    /**
     * The handler's callbacks run in the order onStart, then onSuccess or onFailure, then
     * onFinish, so onFinish acts on the error state and message that the earlier callback left in
     * the handler's fields.
     */
    private void loginData()
    {

        wait = new WaitDialogue(getActivity());





        WebServices.post("checkoutForm.php", null, new AsyncHttpResponseHandler() {

            boolean isError=false;
            String code,message;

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

                wait.finishDialogue();
                // The request can end after the fragment has left its activity; without one,
                // neither the toast nor the list can be shown, so it stops here.
                if (getActivity() == null)
                    return;

                if(isError)
                {
                    Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                }
                else
                {
                    setUserData();
                }


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {

                // res stays null only when the UTF-8 decoding throws, since new String never
                // returns null.
                String res = null;

                // called when response HTTP status is "200 OK"

                try {

                    res = new String(response, "UTF-8");

                    JSONObject reader = new JSONObject(res);

                    // For an address book body without a "code" key, getString throws
                    // JSONException, which is caught below, so code stays null and the body goes
                    // on to the Gson parse.
                    code=reader.getString("code");

                    message=reader.getString("message");



                } catch (UnsupportedEncodingException e) {


                    e.printStackTrace();
                } catch (JSONException e) {


                    e.printStackTrace();
                }
                if (res == null) {


                    isError = true;

                } else {


                    Log.d("cart", res);
                    // A body with a "code" counts as a server error, and onFinish shows its
                    // "message". Every other body is parsed as the address book.
                    if (code != null) {

                        isError = true;

                    }
                    else
                    {

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Pattern used for any Date fields in the reply.
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        // AddAddressFragment reads this shared book too, and takes the email for a
                        // new billing address from its info.
                        StaticData.addressBook = gson.fromJson(res,AddressBook.class);


                        isError=false;

                    }


                }

            }


        });

    }


    /**
     * Called from onFinish only when the reply was parsed without error.
     */
    private void setUserData() {

        AddressBookAdapter adapter = new AddressBookAdapter(getActivity(),StaticData.addressBook.getAddresses());

        addressListView.setAdapter(adapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The list items are untyped, so the chosen entry goes through JSON again to
                // become an Address; position is the same index the adapter used for that row.
                Gson gson = new Gson();
                String jsonArray = gson.toJson(StaticData.addressBook.getAddresses().get(position));
                Address addData = gson.fromJson(jsonArray,Address.class);


                StaticData.ffname=addData.getFirstName();
                StaticData.flname = addData.getLastName();
                StaticData.faddress = addData.getStreet();
                StaticData.fphone = addData.getTelephone();
                StaticData.fcity = addData.getCity();
                // An address entry carries no email, so it comes from the book's account info.
                StaticData.femail = StaticData.addressBook.getInfo().getEmail();
                // Marks shipping as the same as billing, as the checked box does in
                // BillingInformationFragment.
                StaticData.sameShipping = "1";
                OrderFragment confirm = new OrderFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // isPopup is true only while the immediate pop runs, so fragments brought back
                // during the pop skip their network loads; CartFragment's onStart and this class's
                // onActivityCreated both test it.
                StaticData.isPopup=true;
                // Drops the "cart" entries now, synchronously, so the order screen replaces
                // whatever the pop leaves in main_container and back from it skips the checkout
                // forms.
                fm.popBackStackImmediate("cart", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                StaticData.isPopup=false;
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.main_container,confirm).addToBackStack(null);
                transaction.commit();

            }

        });

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped while a pop runs with isPopup set, so a fragment restored during that pop
        // doesn't reload the address book.
        if(!StaticData.isPopup)
        {
            loginData();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View v =inflater.inflate(R.layout.fragment_billing_address, container, false);

        addressListView = (ListView) v.findViewById(R.id.address_listView);
        addNew =(FrameLayout) v.findViewById(R.id.add_new);
        addNew.setOnClickListener(this);

        StaticData.mainHeading.setText("Billing Address");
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
        StaticData.slide.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

        FragmentTransaction transaction;

        switch (v.getId())
        {
            case R.id.add_new:
                // Tells AddAddressFragment that the address about to be entered is a billing
                // address.
                StaticData.billingShipping = 1;
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Added under the "cart" name, so the pop made when the order screen opens removes
                // it with the other checkout screens.
                transaction.replace(R.id.main_container, new AddAddressFragment()).addToBackStack("cart");
                transaction.commit();
                break;

            default:
                //Nothing to do here
        }

    }
}
