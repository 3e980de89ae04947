/*
 * Form for entering a new address during checkout, used for both the billing and the shipping
 * step. onCreateView binds the five text fields and the continue button and sets the shared
 * heading. A click runs correct(), which colours every field's row and reports whether all are
 * filled, then copies the text into the StaticData fields chosen by StaticData.billingShipping.
 * Value 1 stores the f-prefixed billing fields and moves on to ShippingAddressFragment. Value 2
 * stores the S-prefixed shipping fields, drops the checkout screens named "cart" from the back
 * stack and opens OrderFragment; onDestroy hides the heading again.
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.peldebex.toyzone.data.StaticData;

public class AddAddressFragment extends Fragment implements View.OnClickListener{


    FrameLayout add;

    EditText firstName;
    EditText lastName;
    EditText telephone;
    EditText address;
    EditText city;


    /**
     * Checks every field without stopping at the first empty one, so all missing fields are marked
     * at once. An empty field turns its row red and a filled one turns it pink, which also clears
     * an earlier red mark. The rows are looked up through the activity, so the fragment's view
     * must be attached. Example: with only the city empty, four rows become pink, city_layout
     * becomes red and the result is false. Only emptiness is tested, so a single space counts as
     * filled.
     */
    private boolean correct() {
        boolean correct = true;
        if(firstName.getText().toString().isEmpty())
        {
            ((LinearLayout)getActivity().findViewById(R.id.first_name_layout)).setBackgroundColor(getResources().getColor(R.color.red));
            correct = false;
        }
        else
        {

            ((LinearLayout)getActivity().findViewById(R.id.first_name_layout)).setBackgroundColor(getResources().getColor(R.color.pink));

        }
        if(lastName.getText().toString().isEmpty())
        {
            ((LinearLayout)getActivity().findViewById(R.id.last_name_layout)).setBackgroundColor(getResources().getColor(R.color.red));
            correct = false;
        }
        else
        {
            ((LinearLayout)getActivity().findViewById(R.id.last_name_layout)).setBackgroundColor(getResources().getColor(R.color.pink));

        }
        if(telephone.getText().toString().isEmpty())
        {
            ((LinearLayout)getActivity().findViewById(R.id.telephone_layout)).setBackgroundColor(getResources().getColor(R.color.red));
            correct = false;
        }
        else
        {
            ((LinearLayout)getActivity().findViewById(R.id.telephone_layout)).setBackgroundColor(getResources().getColor(R.color.pink));

        }
        if(address.getText().toString().isEmpty())
        {
            ((LinearLayout)getActivity().findViewById(R.id.address_layout)).setBackgroundColor(getResources().getColor(R.color.red));
            correct = false;
        }
        else
        {
            ((LinearLayout)getActivity().findViewById(R.id.address_layout)).setBackgroundColor(getResources().getColor(R.color.pink));

        }
        if(city.getText().toString().isEmpty())
        {
            ((LinearLayout)getActivity().findViewById(R.id.city_layout)).setBackgroundColor(getResources().getColor(R.color.red));
            correct = false;
        }
        else
        {
            ((LinearLayout)getActivity().findViewById(R.id.city_layout)).setBackgroundColor(getResources().getColor(R.color.pink));

        }

        return correct;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View view)
    {
            if(correct())
            {
                // Value 1 means the billing step, as set by the add-new button in
                // BillingAddressFragment.
                if(StaticData.billingShipping == 1)
                {
                    // Marks the billing address as newly entered rather than picked from the book;
                    // CartFragment resets this to null before each checkout.
                    StaticData.saveAddressBill = "1";
                    // save in billing address

                    StaticData.ffname=firstName.getText().toString();
                    StaticData.flname = lastName.getText().toString();
                    StaticData.faddress = address.getText().toString();
                    StaticData.fphone = telephone.getText().toString();
                    StaticData.fcity = city.getText().toString();
                    // This form has no email field. The email comes from the address book that
                    // BillingAddressFragment loaded, where it could load it.
                    if (StaticData.addressBook != null)
                        StaticData.femail = StaticData.addressBook.getInfo().getEmail();


                    // Added under the back-stack name "cart", like the other checkout screens, so
                    // it is among the entries that the later "cart" pops remove.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_container, new ShippingAddressFragment()).addToBackStack("cart");
                    transaction.commit();
                }
                // This is not an else: each value enters at most one branch, and any other value
                // stores nothing and leaves this screen in place.
                if(StaticData.billingShipping  == 2)
                {
                    // Both flags are strings: "1" marks the shipping address as newly entered, and
                    // sameShipping "0" records that it differs from the billing address.
                    StaticData.saveAddressShip = "1";
                    StaticData.sameShipping = "0";

                    // save in shipping address

                    StaticData.Sfname=firstName.getText().toString();
                    StaticData.Slname = lastName.getText().toString();
                    StaticData.Saddress = address.getText().toString();
                    StaticData.Sphone = telephone.getText().toString();
                    StaticData.Scity = city.getText().toString();
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    // Removes the "cart" entries, the named one included, so back from the order
                    // screen doesn't return to the address forms. Unlike popBackStackImmediate
                    // this pop is queued, and it runs before the transaction committed below.
                    manager.popBackStack("cart", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction transaction = manager.beginTransaction();
                    OrderFragment order = new OrderFragment();
                    StaticData.isPopup=true;
                    transaction.replace(R.id.main_container,order).addToBackStack(null);
                    StaticData.isPopup=false;
                    transaction.commit();



                }

            }
            else
            {
                // Shown after correct() has already marked the empty rows red.
                Toast.makeText(getActivity(),"Please fill the required fields.", Toast.LENGTH_LONG).show();

            }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View v =inflater.inflate(R.layout.fragment_new_address, container, false);



        firstName = (EditText) v.findViewById(R.id.first_name);
        lastName = (EditText) v.findViewById(R.id.last_name);
        telephone = (EditText) v.findViewById(R.id.telephone);
        address = (EditText) v.findViewById(R.id.address);
        city = (EditText) v.findViewById(R.id.city);


        add = (FrameLayout) v.findViewById(R.id.continue_button);
        // The fragment handles the click itself; onClick never checks the view id, so this button
        // must be its only source.
        add.setOnClickListener(this);


        StaticData.mainHeading.setText("New Address");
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
        // Hides the shared slide view while the form is shown; CartFragment makes it visible again
        // in its own onResume.
        StaticData.slide.setVisibility(View.INVISIBLE);
    }
}
