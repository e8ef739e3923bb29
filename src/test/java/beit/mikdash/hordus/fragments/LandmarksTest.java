/*
 * Tests the landmark and calibration screens by sending rotation-vector events to every sensor
 * listener. Turn holds the phone upright at a chosen heading, and Find picks a landmark view out
 * of the fragment's private list. The first test checks which landmarks show for a category and
 * heading, where each view is centred, and that the hotel's label opens its URL. The second checks
 * that calibration stores an azimuth offset that centres Augusta Victoria, and that a long click
 * clears it.
 */
package beit.mikdash.hordus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.activities.ViewerActivity;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.views.LandmarkView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The landmarks and calibration views, turned by rotation-vector events */
public class LandmarksTest extends AppTestCase {

	private SensorManager sensors;
	private Sensor rotation;

	@Before
	public void AddRotationSensor() throws Exception {
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager lists only the sensors added to it, and this is the sensor
		// every Turn event names.
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		DataManager.getInstance().LoadDefaults();
	}

	/** The phone held upright, turned by yaw degrees */
	private void Turn(int yaw) {
		// p is half of a 90 degree pitch and y is half the yaw, because a rotation quaternion is
		// built from half-angles.
		double p = Math.toRadians(90) / 2, y = Math.toRadians(yaw) / 2;
		// The values are x, y, z, w of the yaw turn combined with the 90 degree tilt; for yaw 270,
		// y is 135 degrees and the array is about (-0.5, 0.5, 0.5, -0.5).
		float[] quaternion = { (float) (Math.cos(y) * Math.sin(p)), (float) (Math.sin(y) * Math.sin(p)),
				(float) (Math.sin(y) * Math.cos(p)), (float) (Math.cos(y) * Math.cos(p)) };
		// The same reading is sent ten times, with timestamps 0 to 9.
		for (int i = 0; i < 10; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(quaternion).setTimestamp(i).build());
	}

	private static LandmarkView Find(ARFragment ar, String name) {
		ArrayList<LandmarkView> landmarks = getField(ar, "mNewLandMarks");
		for (LandmarkView landmark : landmarks)
			if (landmark.GetLandMark().GetName().equals(name))
				return landmark;
		// Fails the test with the name asked for when no landmark view carries it.
		throw new AssertionError(name);
	}

	@Test
	public void LandmarksInViewAndCategoryAreShownAndOpenTheirPage() {
		ViewerActivity viewer = OpenViewer(R.id.btnBinoculars);
		ARFragment ar = (ARFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		Spinner categories = (Spinner) viewer.findViewById(R.id.spinnerFilter);
		assertEquals("Religion", categories.getSelectedItem().toString());

		Turn(270);
		LandmarkView mosque = Find(ar, "Al Aqsa Mosque"), olives = Find(ar, "Mt. of Olives");
		LandmarkView hotel = Find(ar, "Intercontinental Hotel"), wall = Find(ar, "Western Wall");
		assertTrue(mosque.isShown() && olives.isShown());
		// At heading 270 the mosque and the Mount of Olives show, while the hotel and the Western
		// Wall are hidden, either by the heading or by the category.
		assertTrue(!hotel.isShown() && !wall.isShown());
		// getViewX and getViewY give the view's centre to within a pixel: its left or top plus
		// half its size.
		assertEquals(mosque.getViewX(), mosque.getX() + mosque.getWidth() / 2, 1);
		assertEquals(mosque.getViewY(), mosque.getY() + mosque.getHeight() / 2, 1);
		olives.findViewById(R.id.txtLabel).performClick();
		Idle(0);
		// Clicking the Mount of Olives label leaves the AR fragment in place.
		assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof ARFragment);

		categories.setSelection(1);
		Idle(0);
		// A new turn is sent after the selection so the views are placed again under the Culture
		// filter before they are checked.
		Turn(270);
		assertEquals("Culture", categories.getSelectedItem().toString());
		assertTrue(hotel.isShown() && !mosque.isShown() && !olives.isShown());
		// Facing 90 degrees hides the hotel, and turning back to 270 restores the heading before
		// its label is clicked.
		Turn(90);
		assertFalse(hotel.isShown());
		Turn(270);

		hotel.findViewById(R.id.txtLabel).performClick();
		Idle(0);
		WebView page = (WebView) viewer.findViewById(R.id.webView);
		// The hotel's label loads its landmark's URL in the web view, and back then restores the
		// AR fragment and the filter spinner.
		assertEquals(hotel.GetLandMark().GetUrl(), shadowOf(page).getLastLoadedUrl());
		viewer.onBackPressed();
		Idle(0);
		assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof ARFragment);
		assertEquals(View.VISIBLE, categories.getVisibility());
	}

	@Test
	public void CalibrationStoresTheOffsetThatCentresTheLandmark() {
		ChooseFromMainMenu(R.id.mnu_calibrate);
		ViewerActivity viewer = Launch(shadowOf(app).getNextStartedActivity());
		ARFragment ar = (ARFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		// Calibration opens with a toast naming the landmark to aim at.
		assertEquals("Find Augusta Victoria", ShadowToast.getTextOfLatestToast());

		Turn(315);
		LandmarkView augusta = Find(ar, "Augusta Victoria");
		float surfaceW = (Integer) getField(ar, "surfaceW");
		assertTrue(augusta.isShown());
		// Before calibrating, Augusta Victoria is more than 20 px from the horizontal centre of
		// the surface.
		assertTrue(Math.abs(augusta.getViewX() - surfaceW / 2) > 20);
		// The camera button stores the azimuth offset as a string preference, and after the same
		// turn the landmark sits at surfaceW / 2 to within a pixel.
		viewer.findViewById(R.id.cameraBtn).performClick();
		double offset = Double.parseDouble(AppPreferences.getInstance().getString(AppParams.SHAREDP_AZIMUTH_OFFSET));
		assertTrue(offset != 0);
		Turn(315);
		assertEquals(surfaceW / 2, augusta.getViewX(), 1);

		((View) getField(ar, "mRoundCyan")).performLongClick();
		assertEquals(0.0, Double.parseDouble(AppPreferences.getInstance().getString(AppParams.SHAREDP_AZIMUTH_OFFSET)), 0);
	}
}
