package net.peldebex.toyzone.data;

/**
 * The account info that checkoutForm.php sends beside the saved addresses.
 */
public class AddressInfo {

	private String email;

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

}
