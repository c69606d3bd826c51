package com.selsanex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.selsanex.view.SplashActivity;
import com.selsanex.view.discover.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, the way its host runs it (README: mvn -B -Pstart test): SplashActivity's start-up against
 * the stand-in server, then Discover; prints what Discover shows and writes a screenshot. A run, not a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainMenuActivity discover = follow(splash, MainMenuActivity.class);
		// the covers go into the adapter on the task's thread; the gallery takes them when the task ends
		waitFor(() -> discover.findViewById(R.id.gallery_progress).getVisibility() == View.GONE);
		View root = discover.getWindow().getDecorView();
		// A fixed 480x800 measure and layout gives the views a size, so the bitmap below of the
		// same size gets the whole screen drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("== " + discover.getTitle() + " ==");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory. The path has a parent, so getParentFile is not null,
		// and mkdirs creates the folders when they are absent.
		File file = new File("target/start/main_menu.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery's adapter count is the number of covers loaded before the progress view went
		// away.
		System.out.println("covers: " + ((Gallery) discover.findViewById(R.id.main_menu_gallery)).getAdapter().getCount()
				+ ", screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Depth-first. A view that is not VISIBLE is skipped along with its whole subtree, and empty
	 * texts are not printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
