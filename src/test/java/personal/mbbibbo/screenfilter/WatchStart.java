/*
 * Runs the watch screen once as a manual check rather than an assertion test. NATIVE graphics mode
 * makes drawing produce real pixels, and the 320dp square qualifiers give a watch-sized window.
 * The watch service is created before the activity so the tap has a service to answer it, and the
 * picture is drawn only after the wait loop, so it shows the screen after the answer.
 */
package personal.mbbibbo.screenfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the watch program under Robolectric, its host: opens MainActivityWatch, taps its button
 * and writes a PNG of the screen to target/watch-screen.png. Run with
 * mvn -B test -Dtest=WatchStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp")
public class WatchStart {

	@Test
	public void start() throws Exception {
		// The system starts the service the screen asks for.
		Robolectric.buildService(ScreenFilterServiceWatch.class).create().startCommand(0, 1);
		ActivityController<MainActivityWatch> controller = Robolectric.buildActivity(MainActivityWatch.class).setup();
		MainActivityWatch activity = controller.get();
		System.out.println("Started " + activity.getClass().getName());
		activity.findViewById(R.id.widget_backimg).performClick();
		// Up to 300 rounds of 10 ms, about three seconds, stopping once the spinner is GONE; if it
		// never hides, the run still draws whatever is shown.
		for (int i = 0; i < 300 && activity.progressLayout.getVisibility() != View.GONE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		View screen = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; ARGB_8888 keeps full colour and alpha.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/watch-screen.png");
		// Creates the target folder if needed; the result of mkdirs is not checked.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Prints the static Preferences.turnOn after the tap.
		System.out.println("Tapped the filter button; the screen is in " + png.getPath() + " (filter on: " + Preferences.turnOn + ")");
	}
}
