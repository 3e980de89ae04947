/*
 * Runs the account sign-up form. onCreateView binds five text fields, makes this fragment the
 * click listener of the create_account view, and shows "Sign Up" in the shared heading. A click
 * first runs correct() to flag empty fields, then compares the two passwords. If both checks pass,
 * it puts the values into params and sendSignUp posts them to signup.php behind a wait dialog.
 * When the request ends, a response code of "100" pops this screen off the back stack, and any
 * message from the response is shown as a toast.
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SignUpFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Bound in onCreateView; correct() and onClick read them, so neither may run before the view
	 * exists.
	 */
	EditText firstName, lastName, pass, cPass, email;
	RequestParams params;
	FrameLayout createAccount;
	WaitDialogue wait;
	/**
	 * Checks all five fields without stopping at the first failure, so every empty field turns red
	 * at once and every filled one goes back to pink. A value of only spaces counts as filled.
	 * Example: blank first name with the rest filled gives a red first_name_layout, four pink
	 * layouts and a result of false.
	 */
	private boolean correct() {
		boolean correct = true;
		
		if(firstName.getText().toString().isEmpty())
		{
			// The layouts are looked up through the activity, not this fragment's view, so they
			// must be part of the activity's current hierarchy.
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.first_name_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.red));
			correct = false;
		}
		else
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.first_name_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		if(lastName.getText().toString().isEmpty())
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.last_name_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.red));
			correct = false;
		}
		else
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.last_name_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		if(email.getText().toString().isEmpty())
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.email_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.red));
			correct = false;
		}
		else
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.email_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		if(pass.getText().toString().isEmpty())
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.password_layout);
			layout.setBackgroundColor(getResources().getColor(R.color.red));
			correct = false;
		}
		else
		{
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.password_layout);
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
	 * Each call makes a new WaitDialogue and handler. onStart shows the dialog, then onSuccess or
	 * onFailure fills code and message, and onFinish closes the dialog and acts on them.
	 */
	private void sendSignUp() {
	
		wait=new WaitDialogue(getActivity());
		WebServices.post("signup.php", params, new AsyncHttpResponseHandler() {

				// Both stay null unless set below; onFailure sets only message.
				private String code , message;
			    @Override
			    public void onStart() {
			        // called before request is started
			    	wait.ShowDialog();
			    }
			    
			    @Override
		        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
		           String response = null;
					try {
						response = new String(binaryData, "UTF-8");
					
						// If "code" or "message" is missing, getString throws and the catch leaves
						// the remaining field null.
						JSONObject jsonObject = new JSONObject(response);
				    
						code = jsonObject.getString("code");
				    	message = jsonObject.getString("message");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					 Log.d("cart", response);
		        }
			    
			    @Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					message = "Connection error";
						
				}
				
			    @Override
			    public void onFinish() {
			        // called when request is finished
			    	wait.finishDialogue();
			    	// Only the code 100 counts as success. The null check on getActivity covers a
			    	// fragment detached while the request ran.
			    	if(code != null && Integer.parseInt(code) == 100 && getActivity() != null)
						getActivity().getSupportFragmentManager().popBackStack();
					
			    	// The catch also covers a null message, as after an unparsable body, so no
			    	// toast appears then.
			    	try
			    	{
			    		if(message.length()>0)
			    			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
			    	catch(Exception e){};
			    	
			    }
			    
			});
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
	      View view = inflater.inflate(R.layout.fragment_signup, container,
				false);
	      pass = (EditText) view.findViewById(R.id.pass_editText);
		 cPass = (EditText) view.findViewById(R.id.confirm_editText);
		 
		 firstName = (EditText) view.findViewById(R.id.first_name);
		 lastName = (EditText) view.findViewById(R.id.last_name);
		 email = (EditText) view.findViewById(R.id.email);
		 
		 createAccount = (FrameLayout) view.findViewById(R.id.create_account);
		 createAccount.setOnClickListener(this);
		 
		 
		 // A fresh, empty params each time the view is created.
		 params = new RequestParams();
		 
		 // StaticData.mainHeading must already be set; onDestroy hides it again.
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
				// Exact, case-sensitive comparison, reached only once every field is non-empty.
				if(pass.getText().toString().equals(cPass.getText().toString()))
				{
					params.put("fname", firstName.getText().toString());
					params.put("lname", lastName.getText().toString());
					params.put("email", email.getText().toString());
					// The server receives both entries, as password1 and password2.
					params.put("password1", pass.getText().toString());
					params.put("password2", cPass.getText().toString());
					sendSignUp();
				}
				else
					Toast.makeText(getActivity(), "Password does not match", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(getActivity(), "Please fill the required fields.", Toast.LENGTH_LONG).show();
			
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
		// Shows the shared slide image, which SignUpOptionFragment hides.
		StaticData.slide.setVisibility(View.VISIBLE);
	}
}
