package com.ixtatia.cynenix.android;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.splashscreen.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashLeadsToMainActivityWithItsThreeTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CynenixApp);
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("map", tabs.getTabAt(0).getTag());
        assertEquals("options", tabs.getTabAt(2).getTag());
    }
}
