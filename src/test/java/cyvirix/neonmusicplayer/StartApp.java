/*
 * Starts the main screen at a fixed 480 by 800 size and writes a picture of it to disk as a PNG.
 */
package cyvirix.neonmusicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: the host's part (media store with three songs, bound service), then the app
 * from its launcher activity. A picture of the main screen is saved as target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        NeonPlayerMainActivity main = Host.start().get();
        View screen = main.getWindow().getDecorView();
        // The decor view is measured and laid out at an exact size by hand so that it has a size
        // to draw at. The bitmap has the same 480 by 800 size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The screens.dir system property overrides the target/screens folder.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            // PNG is lossless, so the quality of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + new File(dir, "main.png").getAbsolutePath());
    }
}
