/*
 * Robolectric tests of browsing: the category tabs and their product lists, product details with
 * sizes and quantities, adding to the bag, sharing, and how the home and category screens act
 * without the server. Helpers tap a home image, wait for CategoryFragment and its pager, tap a tab
 * and find the child page whose position argument matches it, then open a product row. The offline
 * cases use Robolectric's paused AsyncTask shadow to hold background loads in a list and run them
 * at a chosen moment, such as after the activity has been recreated.
 */
package net.peldebex.toyzone;

import static net.peldebex.toyzone.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.peldebex.toyzone.data.StaticData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

/**
 * Inherits from HomeScreen a new Home before each test and a settle after it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends HomeScreen {

    /** Taps a home image, then the tab, and returns that tab's product list once it is filled. */
    private ListView openTab(int homeImage, int tab) {
        home.findViewById(homeImage).performClick();
        // The tab strip is read only once both the category fragment and its pager are present.
        Shop.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CategoryFragment
                && home.findViewById(R.id.pager) != null);
        // Tabs are the children of the strip's first child, the layout that PagerSlidingTabStrip
        // fills with one view per page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        Shop.await(() -> tabs.getChildCount() > tab);
        tabs.getChildAt(tab).performClick();
        // Pages live in the category's child fragment manager, and a ViewPager keeps neighbouring
        // pages too, so the page is chosen by its position argument rather than by its place in
        // the list.
        Fragment category = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // One-element array so the lambda can store the list it finds; a local variable used
        // inside a lambda must be effectively final.
        ListView[] list = new ListView[1];
        Shop.await(() -> {
            for (Fragment page : category.getChildFragmentManager().getFragments())
                if (page.getArguments().getInt("position") == tab && ((CategoryList) page).list.getChildCount() > 0)
                    list[0] = ((CategoryList) page).list;
            return list[0] != null;
        });
        return list[0];
    }

    private void openProduct(int homeImage, int tab, int row) {
        // Clicks the row through the list's shadow, which triggers its item-click listener, then
        // waits for the detail screen's name view.
        shadowOf(openTab(homeImage, tab)).performItemClick(row);
        Shop.await(() -> home.findViewById(R.id.detail_name) != null);
    }

    private RadioGroup sizes() {
        return home.findViewById(R.id.radio_size);
    }

    private RadioGroup quantities() {
        return home.findViewById(R.id.radio_quantity);
    }

    @Test
    public void categoryShowsOneTabPerSubcategoryWithItsProducts() {
        ListView list = openTab(R.id.home_image_1, 0);
        assertEquals("Toddlers & Kids", text(home, R.id.main_heading));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        // Toddlers & Kids has two subcategories, so two tabs, and the first row's price is shown
        // as the plain number 800.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Push and pull", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Blocks", ((TextView) tabs.getChildAt(1)).getText().toString());
        View row = list.getChildAt(0);
        assertEquals("Pull-along duck", ((TextView) row.findViewById(R.id.list_item_name)).getText().toString());
        assertEquals("800", ((TextView) row.findViewById(R.id.list_item_price)).getText().toString());
    }

    @Test
    public void productDetailsShowNamePriceSizesAndQuantities() {
        // Second home image, second tab, first row: the rag doll.
        openProduct(R.id.home_image_2, 1, 0);
        assertEquals("Rag doll", text(home, R.id.detail_name));
        assertEquals("1500", text(home, R.id.detail_price));
        assertEquals(2, sizes().getChildCount());
        assertEquals("30 cm", ((TextView) sizes().getChildAt(0)).getText().toString());
        assertEquals(5, quantities().getChildCount());
        // The detail screen's image strip has one tab per product image, two here.
        ViewGroup imageTabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, imageTabs.getChildCount());
    }

    @Test
    public void addToBagPostsThePickedSizeAndQuantity() {
        openProduct(R.id.home_image_1, 1, 0);
        // The detail menu must be opened first; its button then reads Close.
        home.findViewById(R.id.detail_menu_click).performClick();
        assertEquals("Close", text(home, R.id.button_text));
        sizes().getChildAt(1).performClick();
        // findViewById(4) relies on each quantity button's id being its quantity; the check below
        // expects a quantity of 4.
        quantities().findViewById(4).performClick();
        home.findViewById(R.id.add_to_bag).performClick();
        Shop.await(() -> "Product added to your bag".equals(Shop.toast()));
        ShopServer.CartRow row = Shop.session(home).cart.get(0);
        // 1012 is the id of the second size clicked above, so the posted id follows the chosen
        // size.
        assertEquals("1012", row.sizeId);
        assertEquals(4, row.qty);
    }

    @Test
    public void shareHandsTheFirstImageAndTextToAChooser() {
        openProduct(R.id.home_image_4, 0, 0);
        // Online, the shared intent carries text containing the app's package name and the first
        // image as a stream.
        Intent share = share();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("net.peldebex.toyzone"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // With both image caches cleared and the server gone, the image cannot be fetched, so the
        // share still goes out with text only.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        Shop.offline(() -> {
            Intent text = share();
            assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("net.peldebex.toyzone"));
            assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
        });
    }

    /** Taps share; what the chooser is handed. */
    private Intent share() {
        home.findViewById(R.id.share).performClick();
        // Waits for the chooser to start, then takes it; the share intent is wrapped inside it as
        // EXTRA_INTENT.
        Shop.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sizesSortByIdAndQuantitiesFollowThePickedSizeUpToFive() {
        openProduct(R.id.home_image_3, 1, 0);
        // Sizes are listed by id, so 100 pieces comes first with five quantities; picking the
        // second size cuts the quantities to two, labelled with two digits such as 02.
        assertEquals("100 pieces", ((TextView) sizes().getChildAt(0)).getText().toString());
        assertEquals(5, quantities().getChildCount());
        sizes().getChildAt(1).performClick();
        assertEquals(2, quantities().getChildCount());
        assertEquals("02", ((TextView) quantities().getChildAt(1)).getText().toString());
    }

    @Test
    public void homeShowsAConnectionErrorWithoutTheServer() {
        Shop.offline(() -> {
            // Clearing the cached categories makes Home request them instead of showing earlier
            // data.
            StaticData.Categories = null;
            // The load's answer comes after the phone has turned.
            List<Runnable> loads = new ArrayList<>();
            // Background tasks are queued instead of run, so the load is still pending when the
            // activity is recreated.
            ShadowPausedAsyncTask.overrideExecutor(loads::add);
            ActivityController<Home> turned = Robolectric.buildActivity(Home.class).setup().recreate();
            // Runs a copy of the queue, because a load that queues more tasks would otherwise add
            // to the list while it is being iterated.
            new ArrayList<>(loads).forEach(Runnable::run);
            Home offline = turned.get();
            // The failed answer reaches the recreated Home, which shows the error and hides both
            // the spinner and the images.
            Shop.await(() -> "Connection Error".equals(Shop.toast()));
            assertEquals(View.GONE, offline.findViewById(R.id.home_progress).getVisibility());
            assertEquals(View.GONE, offline.findViewById(R.id.home_images).getVisibility());
        });
    }

    @Test
    public void homeShowsItsImagesWhenTheyFailToLoad() {
        ImageLoader.getInstance().clearMemoryCache();
        // Both caches are cleared so the images must come from the server.
        ImageLoader.getInstance().clearDiskCache();
        // main.php answers; then the server goes before the images are asked for.
        List<Runnable> loads = new ArrayList<>();
        // Only the main.php load is released while online; the image requests then fail offline.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        loads.forEach(Runnable::run);
        Shop.offline(() -> {
            // Even with every image failing, the image area is shown and the spinner hidden.
            Shop.await(() -> again.findViewById(R.id.home_images).isShown());
            assertEquals(View.GONE, again.findViewById(R.id.home_progress).getVisibility());
        });
    }

    @Test
    public void categoryShowsAConnectionErrorWithoutTheServer() {
        // Clearing the cached subcategories forces a load, which fails offline; the category
        // screen stays open and shows the error.
        StaticData.toddlers = null;
        Shop.offline(() -> {
            home.findViewById(R.id.home_image_1).performClick();
            Shop.await(() -> "Connection Error".equals(Shop.toast()));
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CategoryFragment);
        });
    }
}
