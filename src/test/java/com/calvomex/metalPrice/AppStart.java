/*
 * Launches whichever activity the manifest names as launcher, the way the app would open on a
 * device, with StandInServer already listening for the app's requests. After setup() creates,
 * starts and resumes it, the main looper runs for two seconds so work posted during startup
 * reaches the screen. The visible texts are then printed depth-first, and the window's decor view
 * is rendered at 480x800 into a PNG whose path comes from the system property start.screen.
 */
package com.calvomex.metalPrice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StandInServer;

/**
 * The app's start in its host, Robolectric (the README's start command runs it): the stand-in
 * servers, the Application from the manifest, then the manifest's launcher activity. It lets the
 * main looper run, prints the texts the screen shows and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// ensureStarted returns at once when the server is already up, so a later test in the same
		// JVM can call it again.
		StandInServer.ensureStarted();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is loaded by name; asSubclass throws ClassCastException if the
		// manifest's launcher were not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The main looper is paused under Robolectric, so idleFor advances its clock by two
		// seconds and runs every task posted or delayed into that window.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		System.out.println("Started " + launcher.getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// EXACTLY specs force a 480x800 size whatever the window reports, and layout must follow
		// measure before draw gives a correct picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File(System.getProperty("start.screen", "target/start-screen.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png);
	}

	private static void printTexts(View view) {
		// Returning here skips the whole subtree, so a VISIBLE child of an INVISIBLE or GONE
		// parent is never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their labels and contents print as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
