package net.peldebex.toyzone;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.After;
import org.junit.Before;

import shop.ShopServer;

/** Base of the job tests: Home started against the stand-in before each test, the app settled after it. */
abstract class HomeScreen {

    Home home;

    @Before
    public void startHome() {
        home = Shop.home();
    }

    @After
    public void settle() {
        Shop.settle();
    }

    /** Turns the phone: Home is made anew from its saved state, as the system does. */
    void rotate() {
        Shop.controller.recreate();
        home = Shop.controller.get();
    }

    int background(int id) {
        return ((ColorDrawable) home.findViewById(id).getBackground()).getColor();
    }

    /** Confirms the order on the summary; the stand-in's new order, whose id the screen shows. */
    ShopServer.Order confirm() {
        int orders = Shop.server.orders.size();
        home.findViewById(R.id.confirm_order).performClick();
        Shop.await(() -> home.findViewById(R.id.order_confirmed_layout).getVisibility() == View.VISIBLE);
        ShopServer.Order order = Shop.server.orders.get(orders);
        assertEquals(order.id, Shop.text(home, R.id.order_id));
        return order;
    }
}
