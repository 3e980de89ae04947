/*
 * Robolectric tests of the cart and of checking out as a guest. Items enter the bag through
 * addProduct.php posts, and the cart is opened from the side menu. The billing helper fills the
 * guest billing form with Ann Lee's details and sets the same-shipping box as asked, so each test
 * picks up at the next screen. Orders are placed through the inherited confirm, which returns the
 * newly recorded server order, and the tests compare its billing, shipping and total with what the
 * screens showed.
 */
package net.peldebex.toyzone;

import static net.peldebex.toyzone.Shop.fill;
import static net.peldebex.toyzone.Shop.tap;
import static net.peldebex.toyzone.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import net.peldebex.toyzone.data.StaticData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/** Cart and guest checkout, jobs 7, 8, 12, 13 and 16. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends HomeScreen {

    /**
     * Posts straight to addProduct.php with a size id and quantity, skipping the product screens.
     */
    private void addToBag(String sizeId, int qty) {
        RequestParams params = new RequestParams();
        params.put("id", sizeId);
        params.put("qty", Integer.toString(qty));
        Shop.post("addProduct.php", params);
    }

    private ListView openCart() {
        home.findViewById(R.id.menu_button).performClick();
        tap(home, R.id.menu_cart, CartFragment.class);
        ListView list = home.findViewById(R.id.listView);
        // Waits for either a row or a toast, because an empty cart shows only the server's
        // message.
        Shop.await(() -> list.getChildCount() > 0 || Shop.toast() != null);
        return list;
    }

    /** Two rag dolls in the bag, then cart > checkout > guest: the billing form. */
    private void guestBillingForm() {
        // Size 2011, two of it, the rag doll.
        addToBag("2011", 2);
        openCart();
        tap(home, R.id.checkout, CheckoutSignInFragment.class);
        tap(home, R.id.guest_checkout, BillingInformationFragment.class);
    }

    /** The billing form, filled, with the same-shipping box as given. */
    private void billing(boolean sameShipping, Class<?> next) {
        guestBillingForm();
        fill(home, R.id.first_name, "Ann");
        fill(home, R.id.last_name, "Lee");
        fill(home, R.id.email, "ann.guest@example.org");
        fill(home, R.id.telephone, "0300 1234567");
        fill(home, R.id.address, "1 Mall Road");
        fill(home, R.id.city, "Lahore");
        // The generic findViewById names CheckBox so setChecked needs no cast.
        home.<android.widget.CheckBox>findViewById(R.id.checkSame).setChecked(sameShipping);
        // Checked leads to SignUpOptionFragment, unchecked to ShippingInformationFragment.
        tap(home, R.id.continue_button, next);
    }

    @Test
    public void cartListsItsRowsAndTheServersTotal() {
        addToBag("1012", 2);
        addToBag("4011", 1);
        ListView list = openCart();
        assertEquals("Shopping Cart", text(home, R.id.main_heading));
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        // Item names are shown with a trailing space.
        assertEquals("Stacking blocks ", text(row, R.id.name));
        assertEquals("1200", text(row, R.id.price));
        assertEquals("2", text(row, R.id.qty));
        // The total comes from the server: two stacking blocks at 1200 make 2400, so the racing
        // car row accounts for the remaining 4800 of 7200.00.
        assertEquals("7200.00", text(home, R.id.cart_total));
        assertTrue(home.findViewById(R.id.checkout).isEnabled());
    }

    @Test
    public void emptyCartShowsTheServersErrorAndDisablesCheckout() {
        // Nothing was posted, so the cart is empty: the server's message shows and checkout is
        // disabled.
        openCart();
        assertEquals("Your shopping cart is empty", Shop.toast());
        assertFalse(home.findViewById(R.id.checkout).isEnabled());
    }

    @Test
    public void removingARowReloadsTheCartAndTotal() {
        addToBag("1012", 2);
        addToBag("4011", 1);
        ListView list = openCart();
        list.getChildAt(0).findViewById(R.id.cross).performClick();
        // Removing the stacking blocks leaves the racing car: 7200 − 2400 = 4800.00; the wait
        // covers both the reloaded total and the shortened list.
        Shop.await(() -> "4800.00".equals(text(home, R.id.cart_total)) && list.getChildCount() == 1);
        assertEquals("Racing car ", text(list.getChildAt(0), R.id.name));
        assertEquals(1, Shop.session(home).cart.size());
        // Offline, removal fails with a toast starting Connection error, and the row stays.
        Shop.offline(() -> {
            list.getChildAt(0).findViewById(R.id.cross).performClick();
            Shop.await(() -> Shop.toast().startsWith("Connection error"));
            assertEquals(1, list.getChildCount());
        });
    }

    @Test
    public void guestOrderWithTheSameShippingAddress() {
        billing(true, SignUpOptionFragment.class);
        // Skip declines to create an account and goes to the summary.
        tap(home, R.id.skip, OrderFragment.class);
        assertEquals("Ann Lee", text(home, R.id.bill_name));
        assertEquals("Ann Lee", text(home, R.id.ship_name));
        assertEquals("1 Mall Road, Lahore", text(home, R.id.ship_address));
        assertEquals("0300 1234567", text(home, R.id.ship_no));
        ShopServer.Order order = confirm();
        assertEquals("Thank you, your order has been placed", Shop.toast());
        assertEquals("ann.guest@example.org", order.billing.get("email"));
        assertEquals(order.billing.get("street"), order.shipping.get("street"));
        // Two rag dolls at 1500 each: 2 × 1500 = 3000.00.
        assertEquals("3000.00", order.total);
        // Placing the order empties the session's cart.
        assertTrue(Shop.session(home).cart.isEmpty());
    }

    @Test
    public void guestOrderWithAnotherShippingAddress() {
        // With the box unchecked, a separate shipping form follows; its values must reach the
        // order's shipping map while billing keeps Ann's street.
        billing(false, ShippingInformationFragment.class);
        fill(home, R.id.first_name, "Bo");
        fill(home, R.id.last_name, "Khan");
        fill(home, R.id.telephone, "0321 7654321");
        fill(home, R.id.address, "9 Sea View");
        fill(home, R.id.city, "Karachi");
        tap(home, R.id.continue_button, SignUpOptionFragment.class);
        tap(home, R.id.skip, OrderFragment.class);
        assertEquals("Ann Lee", text(home, R.id.bill_name));
        assertEquals("Bo Khan", text(home, R.id.ship_name));
        assertEquals("9 Sea View, Karachi", text(home, R.id.ship_address));
        ShopServer.Order order = confirm();
        assertEquals("1 Mall Road", order.billing.get("street"));
        assertEquals("Bo", order.shipping.get("firstname"));
        assertEquals("Karachi", order.shipping.get("city"));
    }

    @Test
    public void signUpOptionNeedsMatchingPasswordsOfSixCharacters() {
        billing(true, SignUpOptionFragment.class);
        // A five-character password fails the length check; then a six-character confirm against
        // the five-character password fails the match check.
        fill(home, R.id.pass_editText, "abc12");
        fill(home, R.id.confirm_editText, "abc12");
        home.findViewById(R.id.create_account).performClick();
        assertEquals("Password must be atleast 6 characters long", Shop.toast());
        fill(home, R.id.confirm_editText, "abc123");
        home.findViewById(R.id.create_account).performClick();
        assertEquals("Password does not match", Shop.toast());
        fill(home, R.id.pass_editText, "abc123");
        // Matching six-character passwords create the account and move on to the summary.
        tap(home, R.id.create_account, OrderFragment.class);
        confirm();
        // The new account is keyed by the billing email.
        ShopServer.Account account = Shop.server.accounts.get("ann.guest@example.org");
        assertEquals("abc123", account.password);
        // Logging in with the new password must give the session that email.
        RequestParams login = new RequestParams();
        login.put("email", "ann.guest@example.org");
        login.put("password", "abc123");
        Shop.post("login.php", login);
        assertEquals("ann.guest@example.org", Shop.session(home).email);
    }

    @Test
    public void continueShoppingOrBackAfterAnOrderRestartsHome() {
        billing(true, SignUpOptionFragment.class);
        tap(home, R.id.skip, OrderFragment.class);
        confirm();
        // Back on the confirmation starts a new Home and finishes the current one.
        home.onBackPressed();
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(Home.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A fresh Home for the second half, because the first one is finishing.
        home = Shop.home();
        billing(true, SignUpOptionFragment.class);
        tap(home, R.id.skip, OrderFragment.class);
        confirm();
        // Continue shopping restarts Home in the same way as back.
        home.findViewById(R.id.continue_shipping).performClick();
        assertEquals(Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void anOrderSentAsThePhoneTurnsIsPlaced() {
        billing(true, SignUpOptionFragment.class);
        tap(home, R.id.skip, OrderFragment.class);
        // The order count is taken before the tap, so exactly one new order is expected despite
        // the turn, and StaticData.isOrdered must be set.
        int orders = Shop.server.orders.size();
        home.findViewById(R.id.confirm_order).performClick();
        rotate();
        Shop.settle();
        assertEquals(orders + 1, Shop.server.orders.size());
        assertTrue(StaticData.isOrdered);
    }

    @Test
    public void billingFormMarksEmptyFieldsAndStays() {
        guestBillingForm();
        // Only the first name and city are filled: filled layouts turn pink, empty ones red, and
        // the billing form stays.
        fill(home, R.id.first_name, "Ann");
        fill(home, R.id.city, "Lahore");
        home.findViewById(R.id.continue_button).performClick();
        assertEquals("Please fill the required fields.", Shop.toast());
        int red = home.getResources().getColor(R.color.red);
        int pink = home.getResources().getColor(R.color.pink);
        assertEquals(pink, background(R.id.first_name_layout));
        assertEquals(red, background(R.id.last_name_layout));
        assertEquals(red, background(R.id.email_layout));
        assertEquals(pink, background(R.id.city_layout));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof BillingInformationFragment);
    }
}
