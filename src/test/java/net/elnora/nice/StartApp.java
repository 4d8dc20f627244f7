package net.elnora.nice;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.elnora.nice.activity.HomeActivity;

/**
 * Starts the app as a launcher would, in Robolectric with the stand-in server: prints what the
 * login screen shows and saves it as target/start.png, then goes on as a guest to the home screen
 * (target/home.png) and its first tab (target/home-tab.png). Run by the README's start command, not
 * by the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		// Uses the launcher entry from the manifest, so the first screen is whatever the package
		// declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.elnora.nice");
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Lets replies to the screen's first requests arrive before it is printed.
		settle();
		show(screen, "target/start.png");

		// "try" goes on as a guest to the home screen, whose first tab Robolectric does not start
		screen.findViewById(R.id.tv_try_login).performClick();
		// Robolectric records the started activity without starting it, so it is built here from
		// the recorded intent.
		HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class,
				Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		show(home, "target/home.png");
		// The current tab holds an intent. Its activity is built by hand for the same reason.
		Intent tab = Shadows.shadowOf(Shadows.shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity first = Robolectric.buildActivity(
				Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
		settle();
		show(first, "target/home-tab.png");
	}

	static void show(Activity screen, String png) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " (server " + server.host() + ")");
		print(root);
		// There is no real window, so the view is measured and laid out at a fixed 480×800 to
		// match the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if target/ is
		// not there.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	private static void print(View view) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets. A field with neither text nor hint
			// prints nothing.
			if (text.getText().length() > 0)
				System.out.println("  " + text.getText());
			else if (text.getHint() != null)
				System.out.println("  [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
