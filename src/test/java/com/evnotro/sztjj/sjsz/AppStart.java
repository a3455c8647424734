package com.evnotro.sztjj.sjsz;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.activity.MainActivity;

/**
 * The start: `mvn -q test -Dtest=AppStart`. Runs the launcher activity under Robolectric against
 * the stand-in server, lets its start-up work finish, prints the texts the first screen shows and
 * saves a picture of it as target/start.png. Kept out of the normal test run by its name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server at http://" + server.address() + "/sztjj");
		MainActivity activity = launch();
		final ViewPager banner = (ViewPager) activity.findViewById(R.id.imgViewPager);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		View window = activity.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The home screen shows:");
		printTexts(window);
		System.out.println("banner pages: " + banner.getAdapter().getCount());
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
