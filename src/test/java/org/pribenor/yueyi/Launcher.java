/*
 * Renders what start leaves on screen into one bitmap: first the activity's decor view, then the
 * latest dialog that is still showing, centred on top. GraphicsMode NATIVE is what makes
 * Robolectric draw real pixels into that canvas.
 */
package org.pribenor.yueyi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.pribenor.yueyi.fragment.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program, not a test: the stand-in server on a free loopback port, then the app as Android
 * starts it (MyApplication, then MainActivity through its launcher intent), lets the first requests
 * finish and saves the window, with any dialog on top, to target/screenshot.png.
 * Run: mvn test -Dtest=Launcher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {
	@Test
	public void start() throws Exception {
		System.out.println("App server on " + server.url());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.pribenor.yueyi");
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		settle();
		View window = main.getWindow().getDecorView();
		// Sized to the decor view that setup has laid out; createBitmap rejects a zero width or
		// height.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		window.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog can return a dialog already dismissed, hence the isShowing check.
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// Centres the dialog: with a 480x800 screen and a 400x300 dialog the origin moves to
			// (40, 250).
			canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File file = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
