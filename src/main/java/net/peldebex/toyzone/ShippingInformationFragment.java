/*
 * Collects a shipping name, telephone, address and city for checkout. On continue, correct()
 * checks that all five fields are filled and colours each field's layout red or pink. If every
 * field passes, the text goes into the StaticData S* fields and SignUpOptionFragment replaces this
 * screen. The shared heading is set when the view is created and hidden on destroy, and the slide
 * view is hidden on each resume.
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

public class ShippingInformationFragment extends Fragment implements View.OnClickListener{

	FrameLayout continueButton;
	EditText firstName, lastName, telephone, address, city;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shipping_information, container, false);
		
		firstName = (EditText)v.findViewById(R.id.first_name);
		lastName = (EditText)v.findViewById(R.id.last_name);
		telephone = (EditText)v.findViewById(R.id.telephone);
		address = (EditText)v.findViewById(R.id.address);
		city = (EditText)v.findViewById(R.id.city);
		continueButton = (FrameLayout)v.findViewById(R.id.continue_button);
		continueButton.setOnClickListener(this);
		StaticData.mainHeading.setText("Shipping Information");
		StaticData.mainHeading.setVisibility(View.VISIBLE);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_button:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Nothing is stored until every field passes, so a failed check leaves the earlier S*
			// values as they were.
			if(correct()){
				// Values are stored untrimmed, exactly as typed.
				StaticData.Sfname = firstName.getText().toString();
				StaticData.Slname = lastName.getText().toString();
				StaticData.Saddress = address.getText().toString();
				StaticData.Sphone = telephone.getText().toString();
				StaticData.Scity = city.getText().toString();
				// Named "cart", so the inclusive pops on "cart" in later screens also remove this
				// one.
				ft.replace(R.id.main_container, new SignUpOptionFragment()).addToBackStack("cart");
				ft.commit();
			}else{
				Toast.makeText(getActivity(), "Please fill the required fields.", Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the shared slide view while this form shows.
		StaticData.slide.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		StaticData.mainHeading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Checks every field without stopping at the first empty one, so all empty fields turn red at
	 * once. For example, an empty first name and city give two red layouts, three pink ones and a
	 * false result. isEmpty only tests the length, so a field holding spaces counts as filled. The
	 * layouts are found through the activity's view tree, not through this fragment's view.
	 */
	private boolean correct(){
		boolean isCorrect = true;
		
		if (firstName.getText().toString().isEmpty()) {
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.first_name_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.red));
			isCorrect = false;
		} else{
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.first_name_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		
		if (lastName.getText().toString().isEmpty()) {
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.last_name_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.red));
			isCorrect = false;
		} else{
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.last_name_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.pink));
		}

		if (telephone.getText().toString().isEmpty()) {
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.telephone_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.red));
			isCorrect = false;
		} else{
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.telephone_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		
		if (address.getText().toString().isEmpty()) {
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.address_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.red));
			isCorrect = false;
		} else{
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.address_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		
		if (city.getText().toString().isEmpty()) {
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.city_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.red));
			isCorrect = false;
		} else{
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.city_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		
		return isCorrect;
	}
}
