/*
 * Shows the billing and shipping details held in StaticData for a last check and sends them as an
 * order by POST to "checkout.php". onCreateView binds the views and starts with the confirm layout
 * showing. onActivityCreated then fills the text views, taking the shipping details from a source
 * chosen by StaticData.sameShipping. A confirm click runs sendOrder, which posts getParams(); its
 * response handler switches to the confirmed layout with the order id when the reply code is 100.
 * The continue button clears StaticData.isOrdered and starts Home in place of the current
 * activity.
 */
package net.peldebex.toyzone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.WaitDialogue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements View.OnClickListener {

	WaitDialogue wait;
	LinearLayout orderConfirmedLayout, confirmOrderLayout;
	Button confirmOrder, continueShopping;
	TextView billName, billAddress,billTel, shipName, shipAddress, shipTel, orderID;
	int index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_order, container, false);
		orderConfirmedLayout = (LinearLayout)v.findViewById(R.id.order_confirmed_layout);
		confirmOrderLayout = (LinearLayout)v.findViewById(R.id.confirm_order_layout);
		confirmOrder = (Button)v.findViewById(R.id.confirm_order);
		continueShopping = (Button)v.findViewById(R.id.continue_shipping);
		billName = (TextView)v.findViewById(R.id.bill_name);
		billTel = (TextView)v.findViewById(R.id.bill_no);
		billAddress = (TextView)v.findViewById(R.id.bill_address);
		shipName = (TextView)v.findViewById(R.id.ship_name);
		shipTel = (TextView)v.findViewById(R.id.ship_no);
		shipAddress = (TextView)v.findViewById(R.id.ship_address);
		orderID = (TextView)v.findViewById(R.id.order_id);
		confirmOrder.setOnClickListener(this);
		continueShopping.setOnClickListener(this);
		// INVISIBLE keeps the confirmed layout's space in the layout; that layout becomes visible
		// only after a reply with code 100.
		confirmOrderLayout.setVisibility(View.VISIBLE);
		orderConfirmedLayout.setVisibility(View.INVISIBLE);
		return v;
	}

	@Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	       
	        billName.setText(StaticData.ffname+" "+StaticData.flname);
	        billAddress.setText(StaticData.faddress+", "+StaticData.fcity);
	        billTel.setText(StaticData.fphone);
	      
	        // Integer.parseInt throws NumberFormatException when sameShipping is null or not a
	        // number. "1" repeats the billing details as shipping; any other number, such as the
	        // "0" set when a saved address is picked, shows the S* fields.
	        if(Integer.parseInt(StaticData.sameShipping) == 1){
	        	shipName.setText(StaticData.ffname+" "+StaticData.flname);
		        shipAddress.setText(StaticData.faddress+", "+StaticData.fcity);
		        shipTel.setText(StaticData.fphone);
	        }else{
	        	shipName.setText(StaticData.Sfname+" "+StaticData.Slname);
		        shipAddress.setText(StaticData.Saddress+", "+StaticData.Scity);
		        shipTel.setText(StaticData.Sphone);
	        }
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_order:
			sendOrder();
			break;
		case R.id.continue_shipping:
			// Cleared before leaving, so the next checkout starts from false; this fragment sets
			// it true only on code 100.
			StaticData.isOrdered = false;
			Intent i = new Intent(getActivity(), Home.class);
			startActivity(i);
			getActivity().finish();
			break;
		}

	}
	
	private void sendOrder(){
		// A new dialog for each request: the handler's onStart shows it and onFinish dismisses it.
		wait = new WaitDialogue(getActivity());
		WebServices.post("checkout.php", getParams(),
				new AsyncHttpResponseHandler() {

					// These handler fields carry what onSuccess or onFailure found into onFinish,
					// which the library calls after either of them.
					String code, message, orderId;
					boolean isError;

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
							// getString throws on a missing key, and the keys are read in order,
							// so the first missing key leaves that field and every later one null;
							// a body without "order_id" still sets code and message.
							JSONObject jsonobject = new JSONObject(str);
							code = jsonobject.getString("code");
							message = jsonobject.getString("message");
							orderId = jsonobject.getString("order_id");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (str == null)
							isError = true;
						else {
							Log.d("cart", str);
							// A plain substring test on the raw body, so "code" anywhere in the
							// text counts.
							if (str.contains("code"))
								isError = false;
							else
								isError = true;
						}
					}

					@Override
					public void onFailure(int error, Header[] header, byte[] str,
							Throwable t) {
						// Only the message is set here; code stays null, so onFinish keeps the
						// confirm layout and shows this text.
						message = "Connection Error";
					}

					@Override
					public void onFinish() {
						wait.finishDialogue();
						// Only code 100 counts as a placed order. For example, "100" hides the
						// confirm layout and shows orderId, while "101" leaves the screen as it
						// was and only shows the server message. A non-numeric code makes parseInt
						// throw.
						if (code != null && Integer.parseInt(code) == 100) {
							StaticData.isOrdered = true;
							confirmOrderLayout.setVisibility(View.INVISIBLE);
							orderConfirmedLayout.setVisibility(View.VISIBLE);
							orderID.setText(orderId);
						}
						// The toast needs an attached activity, which may be gone by the time the
						// reply arrives.
						if (message != null && message.length() > 0 && getActivity() != null) {
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
									.show();
						}
					}

				});

	}
	
	/**
	 * Builds the checkout form from StaticData. The six billing fields and sameShipping are always
	 * put. The five S* fields are added only when sameShipping parses to 0, which gives twelve
	 * entries. The save, password and signup fields are added when they are non-null. parseInt
	 * throws here as well if sameShipping is null or not numeric.
	 */
	private RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("fname", StaticData.ffname);
		params.put("lname", StaticData.flname);
		params.put("email", StaticData.femail);
		params.put("address", StaticData.faddress);
		params.put("phone", StaticData.fphone);
		params.put("city", StaticData.fcity);
		params.put("sameShipping", StaticData.sameShipping);
		
		if (Integer.parseInt(StaticData.sameShipping) == 0) {
			params.put("Sfname", StaticData.Sfname);
			params.put("Slname", StaticData.Slname);
			params.put("Saddress", StaticData.Saddress);
			params.put("Sphone", StaticData.Sphone);
			params.put("Scity", StaticData.Scity);
		}
		if (StaticData.saveAddressBill != null)
			params.put("saveAddressBill", StaticData.saveAddressBill);
		if (StaticData.saveAddressShip != null)
			params.put("saveAddressShip", StaticData.saveAddressShip);
		
		if (StaticData.password != null) {
			params.put("password1", StaticData.password);
			params.put("password2", StaticData.password);
		}
		if (StaticData.signUp != null)
			params.put("signup", StaticData.signUp);
		
		Log.d("cart", "fname "+StaticData.ffname);
		Log.d("cart", "fname "+StaticData.flname);
		Log.d("cart", "faddress "+StaticData.faddress);
		Log.d("cart", "phone "+StaticData.fphone);
		Log.d("cart", "city "+StaticData.fcity);
		Log.d("cart", "mail "+StaticData.femail);
		Log.d("cart", "Sname "+StaticData.Sfname);
		Log.d("cart", "Sname "+StaticData.Slname);
		Log.d("cart", "Saddress "+StaticData.Saddress);
		Log.d("cart", "Sphone "+StaticData.Sphone);
		Log.d("cart", "Scity "+StaticData.Scity);
		Log.d("cart", "sameshippin"+StaticData.sameShipping);
		Log.d("cart", "saveAddressbil "+StaticData.saveAddressBill);
		Log.d("cart", "saveShippingbil "+StaticData.saveAddressShip);
		Log.d("cart", "signup "+StaticData.signUp);
		return params;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the shared slide view while this screen is shown; SignInFragment makes it visible
		// in its own onResume.
		StaticData.slide.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
