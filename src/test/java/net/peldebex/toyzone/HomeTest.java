/*
 * Robolectric check of Home's start: the signed-out menu label, a drawable in each of the four
 * category images, and the SlideHolder side menu, which the menu button opens and closes.
 */
package net.peldebex.toyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeScreen {

    @Test
    public void homeShowsFourCategoryImagesAndItsSideMenu() {
        assertEquals("Sign In", ((TextView) home.findViewById(R.id.login_field)).getText().toString());
        for (int id : new int[]{R.id.home_image_1, R.id.home_image_2, R.id.home_image_3, R.id.home_image_4})
            assertNotNull(((ImageView) home.findViewById(id)).getDrawable());
        SlideHolder holder = home.findViewById(R.id.mainSlideHolder);
        // The menu item is hidden until the holder opens, because SlideHolder keeps the menu GONE
        // while closed; a second tap of the button hides it again.
        assertFalse(home.findViewById(R.id.menu_home).isShown());
        home.findViewById(R.id.menu_button).performClick();
        assertTrue(holder.isOpened());
        assertTrue(home.findViewById(R.id.menu_home).isShown());
        home.findViewById(R.id.menu_button).performClick();
        assertFalse(home.findViewById(R.id.menu_home).isShown());
    }
}
