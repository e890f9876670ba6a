package com.ixtatia.cynenix.android.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.ixtatia.cynenix.android.TestBackend;
import com.ixtatia.cynenix.android.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobilityMapTest {

    @Test
    public void explore() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("perm req: " + shadowOf(main).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MspMapFragment map = (MspMapFragment) main.getSupportFragmentManager().findFragmentByTag("map");
        System.out.println("map " + map + " gm " + map.googleMap + " view " + map.getView().getWidth());
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.5511, 9.9937), 15));
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50); }
        System.out.println("bounds " + map.getCurrentVisibleBounds());
        Intent n; while ((n = shadowOf(app).getNextStartedActivity()) != null) System.out.println("started " + n);
    }
}
