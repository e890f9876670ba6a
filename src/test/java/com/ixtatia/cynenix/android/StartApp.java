/*
 * Runs the app outside a test suite. main starts the backend stub on port 8089, runs the nested
 * Robolectric test through JUnitCore, prints failure traces, stops the server and exits with 0 or
 * 1. The nested test resolves the launcher activity and shows the splash. It then advances two
 * seconds of looper time, builds whatever screen the splash started and advances three more. Each
 * screen's visible view tree is printed and drawn to a PNG.
 */
package com.ixtatia.cynenix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the backend stand-in, then the app as a user would, with
 * Robolectric as its host. Prints each screen's view tree and writes a screenshot of each.
 */
public class StartApp {
    /**
     * Screenshot directory, taken from the first argument or left as "target". FileOutputStream
     * does not create it, so it must already exist.
     */
    static String out = "target";

    public static void main(String[] args) throws Exception {
        if (args.length > 0) out = args[0];
        stubs.backend.BackendServer server = stubs.backend.BackendServer.start(8089);
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            // A fixed Android ID and the Play services setup give the app the device state the
            // stub expects.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            TestSync.playServices();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Takes the first launcher activity of the app's own package, the screen a user's tap
            // would open.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(cls, launch).setup().visible().get();
            show(splash, "splash");
            // Advancing the clock two seconds lets the splash's delayed start of the next screen
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Robolectric records the splash's start but does not run the screen, so it is built
            // by hand from the recorded intent.
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            show(main, "main");
        }
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root, "");
        // createBitmap rejects a zero size, so a root that was never laid out (0x0) still gets a
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, "start-" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + file);
    }

    static void print(View view, String indent) {
        // Hidden and gone views are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // Views without a positive id print no name, and a failed resource lookup leaves the
            // name empty.
            if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line gives class, id, position, size and, for text views, the quoted text, indented
        // two spaces per level.
        System.out.println(indent + view.getClass().getSimpleName() + id + " [" + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]" + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
