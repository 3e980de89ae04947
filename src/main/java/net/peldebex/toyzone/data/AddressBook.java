package net.peldebex.toyzone.data;

import java.util.List;

/**
 * An untyped address list plus its AddressInfo, exposed through getters only.
 */
public class AddressBook {
	
	private List addresses;
	private AddressInfo info;
	/**
	 * @return the addresses
	 */
	public List getAddresses() {
		return addresses;
	}
	/**
	 * @return the info
	 */
	public AddressInfo getInfo() {
		return info;
	}

	
}
