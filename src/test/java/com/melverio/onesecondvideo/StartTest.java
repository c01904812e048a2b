/*
 * Seeds clips A and C, launches the app, checks that the dashboard lists them as C then A in a
 * two-child grid, then renders the window into a PNG file.
 */
package com.melverio.onesecondvideo;

import static com.melverio.onesecondvideo.DashboardTest.A;
import static com.melverio.onesecondvideo.DashboardTest.C;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode lets the decor view draw real pixels into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** The launcher opens the dashboard, whose grid lists the clips; target/screenshot.png shows it. */
    @Test
    public void launcherOpensDashboardWithClips() throws Exception {
        App.putClips(".video", A, C);

        DashboardActivity dashboard = App.launch();

        // Expected order is the reverse of the order given to putClips.
        assertEquals(C + "," + A, App.shown(dashboard));
        assertEquals(2, App.grid(dashboard).getChildCount());

        View screen = dashboard.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
