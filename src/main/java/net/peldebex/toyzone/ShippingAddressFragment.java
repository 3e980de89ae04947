/*
 * Lets the user choose where a checkout ships. When the activity is created, it fetches the saved
 * addresses from "checkoutForm.php", parses them with Gson into StaticData.addressBook, and
 * setUserData lists them. Picking an entry copies it into the S* fields, and "use same" sets
 * sameShipping to "1". Both of these pop the back stack through the entry named "cart" and then
 * open OrderFragment. "Add new" opens AddAddressFragment on top.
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
import android.widget.LinearLayout;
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

public class ShippingAddressFragment extends Fragment implements View.OnClickListener{

	LinearLayout useSame;
	FrameLayout addNew;
	ListView addressListView;
	WaitDialogue wait;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_shipping_address, container, false);
		addressListView = (ListView)v.findViewById(R.id.address_listView);
		useSame = (LinearLayout)v.findViewById(R.id.use_same);
		useSame.setOnClickListener(this);
		addNew = (FrameLayout)v.findViewById(R.id.add_new);
		addNew.setOnClickListener(this);
		// The shared heading set here is hidden again in onDestroy.
		StaticData.mainHeading.setText("Shipping Address");
		StaticData.mainHeading.setVisibility(View.VISIBLE);
		return v;
	}
	
	@Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	       // The address-book request is skipped while StaticData.isPopup is true. onClick sets it
	       // only around its popBackStackImmediate call.
	       if(!StaticData.isPopup)
	        loginData();
	 }

	private void loginData() {
		wait = new WaitDialogue(getActivity());
		// Sent with no parameters; the reply is either a code and message or the address book
		// itself.
		WebServices.post("checkoutForm.php", null,
				new AsyncHttpResponseHandler() {

					String code, message;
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
							JSONObject jsonobject = new JSONObject(str);
							// getString throws when "code" is missing, so code stays null and the
							// body is read as an address book below; a body that is not a JSON
							// object also leaves code null.
							code = jsonobject.getString("code");
							message = jsonobject.getString("message");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (str == null)
							isError = true;
						else {
							Log.d("cart", str);
							// Here a body with a "code" is treated as an error reply with a
							// message. Anything else is parsed as an AddressBook, with dates like
							// "3/7/14 09:05 PM".
							if (code != null)
								isError = true;
							else {
								GsonBuilder gsonb = new GsonBuilder();
								gsonb.setDateFormat("M/d/yy hh:mm a");
								Gson gson = gsonb.create();
								StaticData.addressBook = gson.fromJson(str, AddressBook.class);
								isError = false;
							}
						}

					}

					@Override
					public void onFailure(int error, Header[] header,
							byte[] str, Throwable t) {
						message = "Connection error";
						// code stays null here, but isError makes onFinish show this message
						// instead of listing addresses.
						isError = true;

					}

					@Override
					public void onFinish() {
						wait.finishDialogue();
						// Once the fragment is detached, nothing is shown and setUserData is not
						// reached.
						if (getActivity() == null)
							return;
						// A reply with "code" but no "message" leaves message null, so length()
						// throws and the catch returns without a toast. An error with an empty
						// message falls through to setUserData with whatever
						// StaticData.addressBook holds.
						try {
							if (isError) {
								if (message.length() > 0) {
									Toast.makeText(getActivity(), message,
											Toast.LENGTH_LONG).show();
									return;
								}
							}
						} catch (Exception ex) {
							return;
						}
						setUserData();
					}

				});

	}
	
	/**
	 * Click positions match the indices of addressBook.getAddresses(), so position indexes that
	 * list directly.
	 */
	private void setUserData(){
		AddressBookAdapter addAdapter = new AddressBookAdapter(getActivity(),
				StaticData.addressBook.getAddresses());
		addressListView.setAdapter(addAdapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
					
					// "0" makes OrderFragment and getParams use the S* fields copied below.
					StaticData.sameShipping = "0";
					Gson gson = new Gson();
					// Converts the list element to an Address by way of its JSON form, and the
					// shipping fields are read from that new object.
					Address address = gson.fromJson(gson.toJson(StaticData.addressBook.getAddresses().get(position)), Address.class);
					StaticData.Sfname = address.getFirstName();
					StaticData.Slname = address.getLastName();
					StaticData.Saddress = address.getStreet();
					StaticData.Sphone = address.getTelephone();
					StaticData.Scity = address.getCity();
					// The pop and the commit below are both queued and run later on the main
					// thread, in the order they were posted, so OrderFragment lands on the popped
					// stack as an unnamed entry.
					getActivity().getSupportFragmentManager().popBackStack("cart", FragmentManager.POP_BACK_STACK_INCLUSIVE);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.main_container, new OrderFragment()).addToBackStack(null);
					ft.commit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The transaction begins before the switch; for "use same" it is committed only after the
		// immediate pop, so OrderFragment goes onto the already popped stack.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.use_same:
			StaticData.sameShipping = "1";
			OrderFragment order = new OrderFragment();
			StaticData.isPopup = true;
			// The immediate pop runs synchronously, so any ShippingAddressFragment it brings back
			// sees isPopup as true and skips its request.
			getActivity().getSupportFragmentManager().popBackStackImmediate("cart", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			StaticData.isPopup = false;
			ft.replace(R.id.main_container, order).addToBackStack(null);
			ft.commit();
			break;
		case R.id.add_new:
			StaticData.billingShipping = 2;
			AddAddressFragment add = new AddAddressFragment();
			// Named "cart", so the later inclusive pops on "cart" also remove the add-address
			// screen.
			ft.replace(R.id.main_container, add).addToBackStack("cart");
			ft.commit();
			break;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Hides the shared slide view while this screen shows.
		StaticData.slide.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		StaticData.mainHeading.setVisibility(View.INVISIBLE);
	}
}
