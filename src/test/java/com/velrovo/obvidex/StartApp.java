/*
 * Starts whichever activity the manifest declares as launcher, found through the package manager
 * rather than by name, and waits for its total before capturing the screen.
 */
package com.velrovo.obvidex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.obvidex.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: brings the backend stand-in up, launches the app's launcher activity, prints what the
 * first screen shows and saves a picture of it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = (Activity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		TextView total = (TextView) main.findViewById(R.id.totaltextview);
		// Waiting for 24 makes the picture show loaded data rather than the initial layout.
		waitForText(total, "24");
		View screen = main.getWindow().getDecorView();
		System.out.println("First screen (" + main.getClass().getSimpleName() + "): " + texts(screen));
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must exist or opening the
		// stream throws.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
		assertEquals("24", total.getText().toString());
	}
}
