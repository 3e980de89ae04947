/*
 * Robolectric tests of the account flows on Home: signing in, signing up, logging out and checking
 * out while signed in. Before each test a new account is posted to signup.php under a unique email
 * and given one saved address directly on the server's account record. Every test can therefore
 * start with a member who signs in with secret7 and has an address book of one entry. Private
 * helpers chain the side menu, the sign-in form, the cart and the address screens, each tapping
 * through to the fragment it names, so a test reads as a path of screens. Several tests turn the
 * phone mid-request or go offline to check that the flows still finish.
 */
package net.peldebex.toyzone;

import static net.peldebex.toyzone.Shop.fill;
import static net.peldebex.toyzone.Shop.tap;
import static net.peldebex.toyzone.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import net.peldebex.toyzone.data.StaticData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/** Sign in, sign up, log out and the signed-in checkout, jobs 9, 10, 11, 14 and 15. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends HomeScreen {

    static int accounts = 0;

    String email;

    /**
     * Signs the member up through the same post the app makes, then attaches a saved address so
     * the billing-address list shows one row, 5 Canal Bank, without driving the address form.
     */
    @Before
    public void startHomeWithAnAccount() {
        email = "member" + (++accounts) + "@example.org";
        RequestParams signUp = new RequestParams();
        signUp.put("fname", "Sara");
        signUp.put("lname", "Ali");
        signUp.put("email", email);
        signUp.put("password1", "secret7");
        signUp.put("password2", "secret7");
        Shop.post("signup.php", signUp);
        Map<String, String> saved = new LinkedHashMap<>();
        saved.put("firstname", "Sara");
        saved.put("lastname", "Ali");
        saved.put("telephone", "0333 1112223");
        saved.put("street", "5 Canal Bank");
        saved.put("city", "Multan");
        saved.put("postcode", "60000");
        // The account must already exist under this email to take an address, so this step has to
        // follow the signup post.
        Shop.server.accounts.get(email).addresses.add(saved);
    }

    /**
     * Opens the side menu and taps its sign-in entry; when a member is signed in, the same entry
     * logs out instead, which logoutSignsTheSessionOut relies on.
     */
    private void openSignIn() {
        home.findViewById(R.id.menu_button).performClick();
        tap(home, R.id.menu_signin, SignInFragment.class);
    }

    /** Sign in > create account, the form filled for Omar Shah with the password pass1234. */
    private void signUpForm(String address, String confirm) {
        // Sign-up is reached from the sign-in screen's create-account link, not from the menu.
        openSignIn();
        tap(home, R.id.create_account, SignUpFragment.class);
        fill(home, R.id.first_name, "Omar");
        fill(home, R.id.last_name, "Shah");
        fill(home, R.id.email, address);
        fill(home, R.id.pass_editText, "pass1234");
        fill(home, R.id.confirm_editText, confirm);
    }

    /**
     * Signs in as the member with the given password; the fragment that follows depends on where
     * sign-in began: HomeFragment from the menu, BillingAddressFragment from checkout.
     */
    private void login(String password, Class<?> next) {
        fill(home, R.id.user_name, email);
        fill(home, R.id.password, password);
        tap(home, R.id.login, next);
    }

    /** Adds a product to the bag, then side menu > Cart. */
    private void cart() {
        // The product enters the bag through addProduct.php rather than the product screens, so
        // the cart has a row without browsing.
        RequestParams add = new RequestParams();
        add.put("id", "3031");
        add.put("qty", "1");
        Shop.post("addProduct.php", add);
        home.findViewById(R.id.menu_button).performClick();
        tap(home, R.id.menu_cart, CartFragment.class);
        // Checkout is tapped only after this wait, once the cart list shows at least one row.
        Shop.await(() -> ((ListView) home.findViewById(R.id.listView)).getChildCount() > 0);
    }

    /** Cart > Checkout. */
    private <T> T checkout(Class<T> next) {
        cart();
        return tap(home, R.id.checkout, next);
    }

    /**
     * Waits for the list to hold the requested row and for the app to settle before the click,
     * then waits until the main container holds the expected next fragment.
     */
    private void pickAddress(int row, Class<?> next) {
        ListView list = home.findViewById(R.id.address_listView);
        Shop.await(() -> list.getChildCount() > row);
        Shop.settle();
        shadowOf(list).performItemClick(row);
        Shop.await(() -> next.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.main_container)));
    }

    /**
     * Fills and submits the add-address form with a fixed last name; Continue leads to
     * ShippingAddressFragment for a billing address and to OrderFragment for a shipping one.
     */
    private void newAddress(String first, String street, String city, Class<?> next) {
        fill(home, R.id.first_name, first);
        fill(home, R.id.last_name, "Ali");
        fill(home, R.id.telephone, "0300 5556667");
        fill(home, R.id.address, street);
        fill(home, R.id.city, city);
        tap(home, R.id.continue_button, next);
    }

    @Test
    public void signInMarksEmptyFieldsRefusesAWrongPasswordAndSignsIn() {
        openSignIn();
        // Login with both fields empty; the toast is asserted with no wait, so it has to appear
        // during the click itself, and both field layouts turn red.
        home.findViewById(R.id.login).performClick();
        assertEquals("Please fill the required fields.", Shop.toast());
        assertEquals(home.getResources().getColor(R.color.red), background(R.id.user_name_layout));
        assertEquals(home.getResources().getColor(R.color.red), background(R.id.password_layout));
        fill(home, R.id.user_name, email);
        fill(home, R.id.password, "wrong");
        home.findViewById(R.id.login).performClick();
        // Only the server can reject a wrong password, so this toast is awaited; the menu still
        // reads Sign In afterwards.
        Shop.await(() -> "Invalid email or password".equals(Shop.toast()));
        assertEquals("Sign In", text(home, R.id.login_field));
        login("secret7", HomeFragment.class);
        assertEquals("Logout", text(home, R.id.login_field));
        // The greeting uses the first name given at signup, Sara.
        assertEquals("Welcome back, Sara", Shop.toast());
        assertEquals(email, Shop.session(home).email);
    }

    @Test
    public void signUpFromSignInCreatesAnAccount() {
        // The confirm field differs by one character (pass1235), so the first tap must stop at the
        // mismatch check.
        signUpForm("omar" + email, "pass1235");
        home.findViewById(R.id.create_account).performClick();
        assertEquals("Password does not match", Shop.toast());
        fill(home, R.id.confirm_editText, "pass1234");
        // Offline, the valid form only earns a connection error; the tap after the block checks
        // that the same form goes through once the server is back.
        Shop.offline(() -> {
            home.findViewById(R.id.create_account).performClick();
            Shop.await(() -> "Connection error".equals(Shop.toast()));
        });
        tap(home, R.id.create_account, SignInFragment.class);
        assertEquals("Your account has been created", Shop.toast());
        // The account is looked up by the prefixed email to check that the form's first name and
        // password reached the server.
        ShopServer.Account account = Shop.server.accounts.get("omar" + email);
        assertEquals("Omar", account.fname);
        assertEquals("pass1234", account.password);
    }

    @Test
    public void signUpAndSignInAsThePhoneTurnsGoThrough() {
        signUpForm("turned" + email, "pass1234");
        // Sign-up starts and the phone turns before the answer settles; the account must still be
        // created.
        home.findViewById(R.id.create_account).performClick();
        rotate();
        Shop.settle();
        assertEquals("Omar", Shop.server.accounts.get("turned" + email).fname);
        // Sign-in is opened in the recreated Home; its login is also cut by a turn, and the
        // session must still end up with the member's email and the menu reading Logout.
        openSignIn();
        fill(home, R.id.user_name, email);
        fill(home, R.id.password, "secret7");
        home.findViewById(R.id.login).performClick();
        rotate();
        Shop.settle();
        assertEquals(email, Shop.session(home).email);
        assertEquals("Logout", text(home, R.id.login_field));
    }

    @Test
    public void logoutSignsTheSessionOut() {
        openSignIn();
        login("secret7", HomeFragment.class);
        home.findViewById(R.id.menu_button).performClick();
        // Tapping the same menu entry again logs out: the session email is cleared and
        // StaticData.isLogin turns false.
        home.findViewById(R.id.menu_signin).performClick();
        Shop.await(() -> "Sign In".equals(text(home, R.id.login_field)));
        assertEquals("You are logged out", Shop.toast());
        assertNull(Shop.session(home).email);
        assertFalse(StaticData.isLogin);
    }

    @Test
    public void signInAtCheckoutAndPickASavedBillingAddress() {
        // A signed-out checkout leads to CheckoutSignInFragment; signing in there goes straight to
        // the saved billing addresses, while the menu label still turns to Logout.
        checkout(CheckoutSignInFragment.class);
        login("secret7", BillingAddressFragment.class);
        assertEquals("Logout", text(home, R.id.login_field));
        ListView list = home.findViewById(R.id.address_listView);
        // Exactly one row: the address attached in setup.
        Shop.await(() -> list.getChildCount() == 1);
        assertEquals("5 Canal Bank", text(list.getChildAt(0), R.id.add_street));
        // Picking a saved billing address leads straight to the order summary, with the same
        // address used for shipping.
        pickAddress(0, OrderFragment.class);
        assertEquals("Sara Ali", text(home, R.id.bill_name));
        assertEquals("5 Canal Bank, Multan", text(home, R.id.ship_address));
        ShopServer.Order order = confirm();
        // The order's billing email is the signed-in member's, although the saved address map
        // holds no email.
        assertEquals(email, order.billing.get("email"));
        assertEquals("Multan", order.shipping.get("city"));
    }

    @Test
    public void addressBookThatLoadsAsThePhoneTurnsOrFails() {
        openSignIn();
        login("secret7", HomeFragment.class);
        cart();
        // Checkout is tapped and the phone turned before the address book has settled; the static
        // address book must still end up holding the answer, with the member's email in its info.
        home.findViewById(R.id.checkout).performClick();
        rotate();
        Shop.settle();
        assertEquals(email, StaticData.addressBook.getInfo().getEmail());

        // Clearing the static book makes the next checkout load it again, this time offline.
        StaticData.addressBook = null;
        cart();
        // Offline, the billing list only shows a connection error, yet Add New still opens the
        // form and the new address moves on to the shipping step.
        Shop.offline(() -> {
            tap(home, R.id.checkout, BillingAddressFragment.class);
            Shop.await(() -> "Connection error".equals(Shop.toast()));
            tap(home, R.id.add_new, AddAddressFragment.class);
            newAddress("Sara", "7 Mall Road", "Lahore", ShippingAddressFragment.class);
        });
        // The street typed while offline is kept in StaticData.faddress.
        assertEquals("7 Mall Road", StaticData.faddress);
    }

    @Test
    public void newBillingAddressWithEachShippingChoice() {
        // Three checkouts in one signed-in session cover the three shipping choices after a new
        // billing address: use the same one, pick a saved one, or add another.
        openSignIn();
        login("secret7", HomeFragment.class);

        checkout(BillingAddressFragment.class);
        tap(home, R.id.add_new, AddAddressFragment.class);
        newAddress("Sara", "7 Mall Road", "Lahore", ShippingAddressFragment.class);
        tap(home, R.id.use_same, OrderFragment.class);
        assertEquals("7 Mall Road, Lahore", text(home, R.id.ship_address));
        ShopServer.Order same = confirm();
        assertEquals("7 Mall Road", same.shipping.get("street"));
        assertEquals(email, same.billing.get("email"));

        checkout(BillingAddressFragment.class);
        tap(home, R.id.add_new, AddAddressFragment.class);
        newAddress("Sara", "8 Jail Road", "Lahore", ShippingAddressFragment.class);
        // Row 0 is the saved 5 Canal Bank address, so billing (8 Jail Road) and shipping differ.
        pickAddress(0, OrderFragment.class);
        assertEquals("8 Jail Road, Lahore", text(home, R.id.bill_address));
        assertEquals("5 Canal Bank, Multan", text(home, R.id.ship_address));
        ShopServer.Order saved = confirm();
        assertEquals("5 Canal Bank", saved.shipping.get("street"));

        checkout(BillingAddressFragment.class);
        tap(home, R.id.add_new, AddAddressFragment.class);
        newAddress("Sara", "9 Mall Road", "Lahore", ShippingAddressFragment.class);
        // Add New from the shipping screen: this address becomes the shipping one, and Continue
        // goes straight to the summary.
        tap(home, R.id.add_new, AddAddressFragment.class);
        newAddress("Nadia", "3 Sea View", "Karachi", OrderFragment.class);
        assertEquals("Nadia Ali", text(home, R.id.ship_name));
        ShopServer.Order other = confirm();
        assertEquals("3 Sea View", other.shipping.get("street"));
        assertEquals("9 Mall Road", other.billing.get("street"));

        // Each new address is appended to the account's book in the order it was entered, after
        // the setup address, and the shipping-only 3 Sea View is included.
        StringBuilder book = new StringBuilder();
        for (Map<String, String> address : Shop.server.accounts.get(email).addresses)
            book.append(address.get("street")).append('|');
        assertEquals("5 Canal Bank|7 Mall Road|8 Jail Road|9 Mall Road|3 Sea View|", book.toString());
    }
}
