/*
 * Starts the app from its splash activity and follows each activity it starts until one starts
 * nothing, using the launching and following helpers of AppTestBase. The screen it lands on is
 * printed with its texts, drawn into a bitmap and saved as a PNG. Only then does the test check
 * that it is the login preview with at least three texts.
 */
package cyvora.com.diya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cyvora.com.diya.Activity.LoginPreviewScreen;
import cyvora.com.diya.Activity.SplashScreen;

/**
 * The start command (README): launches the launcher activity as the host does, follows every activity it
 * starts, prints where it lands and what that screen shows, and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTestBase {

    @Test
    public void startLandsOnWelcomeScreen() throws Exception {
        Activity current = launch(SplashScreen.class);
        // Advances the main looper's clock by one second, so work the splash screen posted with a
        // delay runs and starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // follow consumes the intent it launches, and current moves to the new activity, so each
        // pass reads that activity's own started intent; the loop ends on the first screen that
        // starts nothing.
        for (Activity next = follow(current); next != null; next = follow(current)) {
            current = next;
            // Runs what the newly resumed activity posted before its own started intents are read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = current.getWindow().getDecorView();
        System.out.println("Landed on " + current.getClass().getSimpleName() + ": " + texts(screen));

        // The bitmap takes the laid-out decor view's size, which the Config qualifiers fix; NATIVE
        // graphics mode is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out.getPath());

        // The assertions come after saving, so a picture is written even when the test fails.
        assertEquals(LoginPreviewScreen.class, current.getClass());
        assertTrue(texts(screen).size() >= 3);
    }
}
