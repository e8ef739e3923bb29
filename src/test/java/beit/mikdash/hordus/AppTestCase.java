package beit.mikdash.hordus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import beit.mikdash.hordus.activities.MainActivity;
import beit.mikdash.hordus.activities.ViewerActivity;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.sensors.SensorsManager;
import beit.mikdash.hordus.views.LandmarkView;

import host.ContentServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does, with the content server stand-in running on this machine.
 * Robolectric gives each test a new Application, but the app's singletons are static:
 * they are made anew here, with the new Application, as it does at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The GL thread's GL, which draws nothing here */
	protected static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	protected static ContentServer server;
	protected BeitMikdashApplication app;

	@BeforeClass
	public static void StartServer() throws Exception {
		server = new ContentServer();
	}

	@AfterClass
	public static void StopServer() {
		server.stop();
	}

	@Before
	public void StartApp() {
		AppParams.SERVER_ADDRESS = server.address();
		ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
		ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
		ReflectionHelpers.setStaticField(SensorsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(BeitMikdashApplication.class, "mProgressDialog", null);
		ReflectionHelpers.setStaticField(LandmarkView.class, "azimuthOffset", 0.0);
		app = (BeitMikdashApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
	}

	protected static void Idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while background work goes on */
	protected static void WaitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next activity the app starts and takes its intent */
	protected Intent WaitForNextActivity() {
		WaitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as Android would */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T Launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the viewer as the main menu's button does, with the controller that drives its lifecycle */
	protected ActivityController<ViewerActivity> OpenViewerController(int buttonId) {
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(buttonId).performClick();
		return Robolectric.buildActivity(ViewerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	/** Opens the viewer as the main menu's button does */
	protected ViewerActivity OpenViewer(int buttonId) {
		return OpenViewerController(buttonId).get();
	}

	/** Chooses an item of the main menu, as the user does */
	protected MainActivity ChooseFromMainMenu(int itemId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(app);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(itemId));
		return main;
	}

	protected void SetLanguage(String sLanguage) {
		AppPreferences.getInstance().setString(AppParams.SHAREDP_LANGUAGE, sLanguage);
	}
}
