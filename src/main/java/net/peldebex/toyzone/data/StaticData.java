/*
 * Process-wide public static state shared between screens: header views, login flags, checkout
 * addresses, location and the sign-up choice. Nothing here initialises the view fields, so code
 * that uses them relies on an earlier assignment. Access is not synchronised.
 */
package net.peldebex.toyzone.data;

import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StaticData {

	public static ArrayList Categories = null;
	public static List games = null;
	public static List remoteControl = null;
	public static List girls = null;
	public static List toddlers = null;
	public static ImageLoader imageLoader=null;
	public static DisplayImageOptions options = null;
	public static int categoryID = 0;
	public static boolean isLogin = false;
	public static TextView loginField;
	public static boolean isEnable = true;
	
	public static boolean isPopup = false;
	public static boolean isOrdered = false;
	
	public static boolean sideFragment = false;
	
	public static int billingShipping = 0;
	
	//BillingAddress and ShippingAddress
	
	public static String faddress,fcity,ffname,flname,fphone,femail;
	public static String Saddress,Scity,Sfname,Slname,Sphone;
	
	public static String sameShipping = null;
	
	public static Address address;
	
	/**
	 * Must be set before either sign-up fragment creates its view, since both call setText on it.
	 */
	public static TextView mainHeading;
	
	public static int page = 0;
	
	public static String saveAddressBill = null;
	public static String saveAddressShip = null;
	
	/**
	 * Shown by SignUpFragment.onResume and hidden by SignUpOptionFragment.onResume.
	 */
	public static ImageView slide;
	
	public static WifiManager wifiManager;
	public static Double currentLatitude;
	public static Double currentLongitude;
	
	public static AddressBook addressBook;
	
	/**
	 * "1" when the user chose to create an account with a password, "0" when they skipped; set by
	 * SignUpOptionFragment.
	 */
	public static String signUp;
	public static String password;
	
	public static Item item;
	
}
