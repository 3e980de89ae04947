/*
 * Asks, before ordering, whether to create an account or skip. Both paths store the choice in
 * StaticData.signUp, "1" for create and "0" for skip, and then call sendOrder to open
 * OrderFragment. The create path first needs two non-empty, matching passwords of at least six
 * characters, and it leaves the password in StaticData.password. No request is sent from this
 * screen.
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.peldebex.toyzone.data.StaticData;

public class SignUpOptionFragment extends Fragment implements View.OnClickListener{
	
	EditText pass, cPass;
	FrameLayout skip;
	Button createAccount;
	/**
	 * Marks pass_layout and confirm_layout red when empty and pink otherwise, and returns true
	 * only when both fields are filled.
	 */
	private boolean correct() {
		boolean correct = true;
		
		if(pass.getText().toString().isEmpty())
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.pass_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.red));
			correct = false;
		}
		else
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.pass_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		if(cPass.getText().toString().isEmpty())
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.confirm_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.red));
			correct = false;
		}
		else
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.confirm_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		
		return correct;
	}
	
	/**
	 * Pops the "cart" back-stack entry and everything above it, then replaces main_container with
	 * OrderFragment. Both steps are queued, with the pop first, so Back from the order screen goes
	 * to whatever was below the cart.
	 */
	private void sendOrder() {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		    FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
		    fragmentManager.popBackStack("cart", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		    mFragmentTransaction.replace(R.id.main_container, new OrderFragment()).addToBackStack(null);
		    mFragmentTransaction.commit();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
	      View view = inflater.inflate(R.layout.fragment_signup_option, container,
				false);
	      
	      pass = (EditText) view.findViewById(R.id.pass_editText);
		 cPass = (EditText) view.findViewById(R.id.confirm_editText);
		 
		 skip = (FrameLayout) view.findViewById(R.id.skip);
		 skip.setOnClickListener(this);
		 createAccount = (Button) view.findViewById(R.id.create_account);
		 createAccount.setOnClickListener(this);
		 
		 StaticData.mainHeading.setText("Sign Up");
		 StaticData.mainHeading.setVisibility(View.VISIBLE);
		 return view;
	 }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.create_account:
			
			if(correct())
			{
				if(pass.getText().toString().equals(cPass.getText().toString()))
				{
					// Checked last, after non-empty and matching. Example: "abc12" typed twice has
					// length 5 and gets the length toast.
					if(pass.getText().length()>=6)
					{
						StaticData.password = pass.getText().toString();
						StaticData.signUp = "1";
						sendOrder();
					}
					else
						Toast.makeText(getActivity(), "Password must be atleast 6 characters long", Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(getActivity(), "Password does not match", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(getActivity(), "Please fill the required fields.", Toast.LENGTH_LONG).show();
			
			break;
		// Skip leaves StaticData.password untouched, so a value stored by an earlier create click
		// stays.
		case R.id.skip:
			StaticData.signUp = "0";
			sendOrder();
			
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		StaticData.mainHeading.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the slide image that SignUpFragment shows.
		StaticData.slide.setVisibility(View.INVISIBLE);
	}
}
