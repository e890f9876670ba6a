/*
 * Robolectric test of the cold start. It checks the application class and builds the splash
 * screen, then draws the splash background and logo to compare their centre pixels. Next it
 * advances the main looper so the splash hands over to MainActivity, starts that activity from the
 * captured intent and checks its tab bar. centre() draws a drawable into a 24×24 bitmap and reads
 * pixel (12, 12), which gives real colours only under native graphics mode.
 */
package com.ixtatia.cynenix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.splashscreen.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashLeadsToMainActivityWithItsThreeTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CynenixApp);
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The logo stands out from the gradient behind it.
        ViewGroup splashRoot = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the splash root is cast to ImageView and taken as the logo. If its centre
        // pixel equals the background's centre pixel, the assertion fails.
        assertNotEquals(centre(splashRoot.getBackground()), centre(((ImageView) splashRoot.getChildAt(1)).getDrawable()));
        // idleFor runs every main-looper task due within two simulated seconds, so the splash's
        // delayed start of the next screen fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the exact intent the splash sent, so any extras in it reach
        // the activity as they would in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        // The tab tags are checked only at positions 0 and 2; position 1 is counted but its tag is
        // not compared.
        assertEquals(3, tabs.getTabCount());
        assertEquals("map", tabs.getTabAt(0).getTag());
        assertEquals("options", tabs.getTabAt(2).getTag());
    }

    /** The colour at the centre of the drawable drawn at 24×24 (needs native graphics). */
    public static int centre(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 24, 24);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(12, 12);
    }
}
