/*
 * Drives the app from its launch intent under Robolectric with native graphics, so drawing a view
 * produces real pixels. start() opens the activity the launch intent resolves to and gives its
 * first screen time to settle. It then waits, without any touch, for the splash to start the next
 * activity, and opens that one. open() turns any intent into a set-up activity, fired() polls for
 * the next started intent, and save() renders a window, optionally with a dialog over it, to a
 * PNG. NumberItTest reuses all three helpers.
 */
package com.example.numberit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part in starting the app: `mvn -B test -Dtest=Launcher`. Opens the launcher activity,
 * lets the splash run out, opens the activity its intent resolves to, and writes a PNG of each
 * screen, and of the licence dialog on top of the game, into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(launch).get();
		// The main looper is paused, so 200 ms of its time must pass before work queued for the
		// first screen runs and can be drawn.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		save(splash, null, "splash");

		// The splash is never touched here, so this relies on it starting the game by itself
		// within 10 s.
		Activity game = open(fired(10000)).get();
		save(game, null, "numberit");
		// The game was just opened with no accepted flag, so the latest dialog is taken to be the
		// licence.
		save(game, ShadowDialog.getLatestDialog(), "numberit-eula");
	}

	/** Waits, with the main looper running, for the intent that the splash fires. */
	static Intent fired(int millis) throws InterruptedException {
		Intent intent = null;
		// Each round sleeps 100 ms of wall time, then advances the looper by the same amount, and
		// stops once an intent is recorded. For millis 10000 that is at most 100 rounds; if
		// nothing fires, null is returned.
		for (int waited = 0; intent == null && waited < millis; waited += 100) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}

	/** Starts the activity of this package that the intent resolves to. */
	static ActivityController<? extends Activity> open(Intent intent) throws Exception {
		// Resolves the intent against the manifest and loads the class by name; asSubclass throws
		// if the resolved class is not an Activity. setup() takes it through create, start, resume
		// and visible.
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
				.setup();
	}

	static void save(Activity activity, Dialog dialog, String name) throws Exception {
		// Flushes pending layout first, so the decor view has its real size; a zero width or
		// height would make createBitmap throw.
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			// Centres the dialog over the screen: for a 480x800 screen and a 400x300 dialog the
			// canvas moves by 40 and 250.
			canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
