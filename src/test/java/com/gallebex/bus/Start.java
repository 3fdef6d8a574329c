/*
 * Launches one activity through its full lifecycle and draws its window to a PNG; it asserts
 * nothing and fails only if a step throws.
 */
package com.gallebex.bus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way `am start` would: the launcher, or the activity named by -Dactivity with
 * the string extras given as -Dextra.NAME=VALUE. Saves the drawn screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity");
		// Without -Dactivity the launcher intent is used; a name starting with a dot gets the
		// app's package name put in front, as am start does with short names.
		Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName()) : new Intent().setClassName(app, name.startsWith(".")
				? app.getPackageName() + name : name);
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("extra.")) {
				// substring(6) drops the "extra." prefix, so -Dextra.busw=15 becomes the string
				// extra busw with value "15".
				intent.putExtra(key.substring(6), System.getProperty(key));
			}
		}
		Activity activity = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
		View view = activity.getWindow().getDecorView();
		// The decor view has a size only after setup() lays it out; NATIVE graphics mode draws
		// real pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getLocalClassName() + " drawn to " + file);
	}
}
