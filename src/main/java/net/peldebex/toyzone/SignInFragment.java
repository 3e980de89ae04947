/*
 * Signs a user in by posting the entered user name and password to "login.php". A login click runs
 * correct(), fills the params field and calls sendLogin, whose handler reads code and message from
 * the reply. On code 100 it sets StaticData.isLogin, relabels loginField to "Logout" and pops back
 * to the previous screen. The create-account button opens SignUpFragment instead. Unlike the
 * checkout screens, this one shows the slide view on resume.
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

public class SignInFragment extends Fragment implements View.OnClickListener{
	
	EditText userName, password;
	FrameLayout createAccount;
	Button login;
	/**
	 * Filled by onClick and read by sendLogin, so onClick must set it before calling sendLogin.
	 */
	RequestParams params;
	WaitDialogue wait;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_signin, container, false);
		userName = (EditText)v.findViewById(R.id.user_name);
		password = (EditText)v.findViewById(R.id.password);
		createAccount = (FrameLayout)v.findViewById(R.id.create_account);
		createAccount.setOnClickListener(this);
		login = (Button)v.findViewById(R.id.login);
		login.setOnClickListener(this);
		StaticData.sideFragment=true;
		StaticData.mainHeading.setText("Sign In");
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
		case R.id.create_account:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.main_container, new SignUpFragment()).addToBackStack(null);
			ft.commit();
			break;
		case R.id.login:
			// A fresh set on each click, so values from an earlier attempt never carry over.
			params = new RequestParams();
			if(correct()){
				// The user-name field is sent under the key "email".
				params.put("email", userName.getText().toString());
				params.put("password", password.getText().toString());
				sendLogin();
			}
			else{
				Toast.makeText(getActivity(), "Please fill the required fields.", Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}

	private void sendLogin(){
		wait = new WaitDialogue(getActivity());
		WebServices.post("login.php", params,
				new AsyncHttpResponseHandler() {

					String code, message;

					@Override
					public void onStart() {
						wait.ShowDialog();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String str = null;
						try {
							str = new String(response, "UTF-8");
							JSONObject jsonobject = new JSONObject(str);
							// A reply without "code" makes getString throw and leaves code and
							// message null, so onFinish treats the reply as not logged in.
							code = jsonobject.getString("code");
							message = jsonobject.getString("message");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
							Log.d("cart", str);
					}

					@Override
					public void onFailure(int error, Header[] header,
							byte[] str, Throwable t) {
						// code stays null, so a failed request never changes the login state.
						message = "Connection error";

					}

					@Override
					public void onFinish() {
						wait.finishDialogue();
						// Only code 100 signs in. "100" sets the login state and leaves this
						// screen, while "101" keeps the screen and shows the server message.
						// parseInt throws on a non-numeric code.
						if (code != null && Integer.parseInt(code)==100) {
							// The login state and loginField change even when the fragment is
							// detached; only the pop needs the activity.
							StaticData.isLogin = true;
							StaticData.loginField.setText("Logout");
							if (getActivity() != null)
								getActivity().getSupportFragmentManager().popBackStack();
						}
						// Shown on every outcome, including "Connection error" after a failed
						// request, while the screen is still in its activity.
						if (getActivity() != null)
							Toast.makeText(getActivity(), message,
								Toast.LENGTH_LONG).show();
					}

				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the slide view, which the checkout screens hide when they resume.
		StaticData.slide.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		StaticData.mainHeading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Checks both fields before returning, so in one pass each empty field turns red and each
	 * filled one pink.
	 */
	private boolean correct(){
		boolean isCorrect = true;
		
		if (userName.getText().toString().isEmpty()) {
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.user_name_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.red));
			isCorrect = false;
		} else{
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.user_name_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		
		if (password.getText().toString().isEmpty()) {
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.password_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.red));
			isCorrect = false;
		} else{
			LinearLayout lay = (LinearLayout) getActivity().findViewById(R.id.password_layout);
			lay.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		
		return isCorrect;
	}

}
