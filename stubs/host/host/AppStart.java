/*
 * The start: the host's part of launching the app here, as a phone would. It starts the
 * content server stand-in on 127.0.0.1, points AppParams.SERVER_ADDRESS at it, launches the
 * launcher activity SplashActivity under Robolectric, and prints the screen it reaches.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer();
		AppParams.SERVER_ADDRESS = server.address();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		StringBuilder screen = new StringBuilder("The app shows " + activity.getClass().getSimpleName() + ":\n");
		Print(activity.getWindow().getDecorView(), screen);
		System.out.println(screen);
		server.stop();
	}

	private static void Print(View view, StringBuilder screen) {
		if (!view.isShown())
			return;
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			screen.append("  [").append(view.getClass().getSimpleName()).append("]");
			for (int i = 0; i < spinner.getCount(); i++)
				screen.append(i == spinner.getSelectedItemPosition() ? " (" + spinner.getItemAtPosition(i) + ")" : " " + spinner.getItemAtPosition(i));
			screen.append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append("  [").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				Print(((ViewGroup) view).getChildAt(i), screen);
		}
	}
}
