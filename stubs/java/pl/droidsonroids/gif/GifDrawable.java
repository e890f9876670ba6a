// Stand-in for android-gif-drawable: its native decoder does not load on a JVM. Shows the
// resource as an ordinary still drawable; playback calls have nothing to drive.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.io.IOException;

public class GifDrawable extends LayerDrawable {
    public GifDrawable(Resources res, int id) throws IOException {
        super(new Drawable[]{res.getDrawable(id)});
    }

    public void start() {
    }

    public void stop() {
    }

    public void setSpeed(float factor) {
    }

    public void setLoopCount(int loopCount) {
    }

    /** A still image plays for no time. */
    public int getDuration() {
        return 0;
    }
}
