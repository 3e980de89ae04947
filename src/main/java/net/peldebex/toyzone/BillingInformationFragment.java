/*
 * Checkout form where a buyer types the billing details by hand, including an email, and chooses
 * whether shipping goes to the same address. A click on continue runs correct(), which marks each
 * empty field's row red and each filled one pink. If all are filled, it copies the six values into
 * the billing fields of StaticData. If the checkbox is ticked, sameShipping becomes "1" and
 * SignUpOptionFragment opens; otherwise it becomes "0" and ShippingInformationFragment opens.
 * Either screen is added under the back-stack name "cart".
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.WaitDialogue;

public class BillingInformationFragment extends Fragment implements View.OnClickListener{


    /**
     *
     * information fields
     */

    CheckBox check;
    FrameLayout continueButton;

    EditText firstName;
    EditText lastName;
    EditText email;
    EditText telephone;
    EditText address;
    EditText city;
    /**
     * Progress bar
     */
    WaitDialogue wait;


    /**
     * Tests all six fields on every call, so each empty one is marked at once, not only the first.
     * The rows are found through the activity, so this fragment's view must be attached. Example:
     * a blank email with everything else typed sets email_layout red and the five other rows pink,
     * and returns false. Only emptiness is tested, so a single space counts as filled.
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
        if(email.getText().toString().isEmpty())
        {
            ((LinearLayout)getActivity().findViewById(R.id.email_layout)).setBackgroundColor(getResources().getColor(R.color.red));
            correct = false;
        }
        else
        {
            ((LinearLayout)getActivity().findViewById(R.id.email_layout)).setBackgroundColor(getResources().getColor(R.color.pink));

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
        FragmentTransaction transaction;
        // The transaction is begun before the id is known and is committed only on the valid
        // continue path; a transaction that is never committed has no effect.
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (view.getId())
        {

            case R.id.continue_button:
                if(correct())
                {
                    StaticData.ffname=firstName.getText().toString();
                    StaticData.flname = lastName.getText().toString();
                    StaticData.faddress = address.getText().toString();
                    StaticData.fphone = telephone.getText().toString();
                    StaticData.fcity = city.getText().toString();
                    // Unlike AddAddressFragment, this form collects the email itself instead of
                    // reading it from the address book.
                    StaticData.femail = email.getText().toString();

                    // A ticked box means shipping goes to the billing address, so the shipping
                    // form is skipped.
                    if(check.isChecked())
                    {
                        StaticData.sameShipping = "1";
                        transaction.replace(R.id.main_container, new SignUpOptionFragment()).addToBackStack("cart");
                        transaction.commit();

                    }
                    else
                    {
                        StaticData.sameShipping = "0";

                        transaction.replace(R.id.main_container, new ShippingInformationFragment()).addToBackStack("cart");
                        transaction.commit();

                    }

                }
                else
                {
                    Toast.makeText(getActivity(),"Please fill the required fields.", Toast.LENGTH_LONG).show();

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

        View v =inflater.inflate(R.layout.fragment_billing_information, container, false);



        firstName = (EditText) v.findViewById(R.id.first_name);
        lastName = (EditText) v.findViewById(R.id.last_name);
        email = (EditText) v.findViewById(R.id.email);
        telephone = (EditText) v.findViewById(R.id.telephone);
        address = (EditText) v.findViewById(R.id.address);
        city = (EditText) v.findViewById(R.id.city);

        check = (CheckBox) v.findViewById(R.id.checkSame);

        continueButton =(FrameLayout) v.findViewById(R.id.continue_button);
        // Only this button gets the listener, although onClick still switches on the id.
        continueButton.setOnClickListener(this);


        StaticData.mainHeading.setText("Billing Information");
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
        // Hides the shared slide view, which CartFragment shows again when it resumes.
        StaticData.slide.setVisibility(View.INVISIBLE);
    }
}
