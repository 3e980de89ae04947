/*
 * Holds one person's address. The constructor fills the names, phone, street and city. The other
 * fields, such as the default-billing flag, are null right after construction.
 */
package net.peldebex.toyzone.data;

public class Address {
	private String firstname;
	private String lastname;
	private String telephone;
	private String street;
	private String city;
	private String countryId;

	private String isDefaultBilling;
	private String isDefaultShipping;
	private String customerAddressId;
	private String postcode;
	private String createdAt;
	private String updatedAt;
	
	/**
	 * Argument order is first name, last name, phone, street (add), then city.
	 */
	public Address(String fname, String lname, String phone, String add, String city)
	{
		this.firstname = fname;
		this.lastname = lname;
		this.city = city;
		this.street = add;
		this.telephone = phone;
	}
	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the firstname
	 */
	public String getFirstName() {
		return firstname;
	}

	/**
	 * @return the isDefaultBilling flag
	 */
	public String getIsDefaultBilling() {
		return isDefaultBilling;
	}
	
	/**
	 * @return the lastname
	 */
	public String getLastName() {
		return lastname;
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * @return the telephone
	 */
	public String getTelephone() {
		return telephone;
	}

}
