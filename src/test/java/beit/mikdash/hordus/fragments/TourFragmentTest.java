/*
 * Walks through the 3D tour: after loading, it picks places from the spinner and drags and pinches
 * on the fragment's root view. It reads the renderer's private eye and centre fields to check
 * where the camera is. Touch builds one- or two-finger events, so drags and pinches both go
 * through the view's normal touch dispatch.
 */
package beit.mikdash.hordus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.EngineProbe;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.activities.ViewerActivity;
import beit.mikdash.hordus.viewers.TourViewer.TourViewRenderer;

import org.junit.Test;

public class TourFragmentTest extends AppTestCase {

	private TourViewRenderer renderer;

	private float Get(String field) {
		// Reflection returns the field as an Object, hence the cast to Float.
		return (Float) getField(renderer, field);
	}

	/** The eye's distance from the point it looks at */
	private double Radius() {
		// Euclidean distance between the eye and the centre; a drag keeps it, while a pinch
		// changes it.
		return Math.sqrt(Math.pow(Get("eyeX") - Get("centerX"), 2) + Math.pow(Get("eyeY") - Get("centerY"), 2) + Math.pow(Get("eyeZ") - Get("centerZ"), 2));
	}

	/** A touch of one finger or two: x, y of each */
	private static void Touch(View view, int action, float... xy) {
		// Each finger takes two values, so an odd trailing value is dropped, and pointer ids run
		// 0, 1 and so on.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, both precisions are 1, and meta state, button state, device,
		// edge flags, source and flags are all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void TourLoadsMovesToPlacesTurnsZoomsAndOpensPages() {
		ViewerActivity viewer = OpenViewer(R.id.btnTour);
		TourFragment tour = (TourFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		renderer = getField(tour, "mRenderer");
		assertTrue(BeitMikdashApplication.IsDialogShowing());
		renderer.onSurfaceCreated(GL, null);
		Idle(0);
		assertFalse(BeitMikdashApplication.IsDialogShowing());
		// With the flag true the engine counts 9 models here, against 17 with false for the AR
		// temple.
		assertEquals(9, EngineProbe.ModelCount(true));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.relativemessage).getVisibility());

		// the Altar: the eye moves to it and looks at the Temple
		Spinner places = (Spinner) viewer.findViewById(R.id.spinnerFilter);
		places.setSelection(0);
		Idle(0);
		assertEquals(-50.22, Get("eyeX"), 0.5);
		assertEquals(-126.477, Get("eyeY"), 0.5);
		assertEquals(79.42, Get("eyeZ"), 0.5);
		assertEquals(8, Get("centerX"), 0);
		View helpMark = viewer.findViewById(R.id.btnHelpMark);
		assertEquals(View.VISIBLE, helpMark.getVisibility());

		View root = tour.getView();
		float eyeX = Get("eyeX");
		Touch(root, MotionEvent.ACTION_DOWN, 100, 100);
		Touch(root, MotionEvent.ACTION_MOVE, 140, 110);
		// A drag of 40 px right and 10 px down moves the eye by more than 1 along x while keeping
		// it 76.64 from the centre. The drag therefore orbits rather than zooms, and it also hides
		// the help mark.
		assertNotEquals(eyeX, Get("eyeX"), 1);
		assertEquals(76.64, Radius(), 0.5);
		assertEquals(View.GONE, helpMark.getVisibility());
		Touch(root, MotionEvent.ACTION_MOVE, 140, -2000);
		// A 2110 px upward drag leaves the eye level with the centre, with eyeZ equal to centerZ
		// to within 0.01.
		assertEquals(Get("centerZ"), Get("eyeZ"), 0.01);
		Touch(root, MotionEvent.ACTION_UP, 141, -1999);

		Touch(root, MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger goes down at index 1, which is encoded in the action's pointer-index
		// bits.
		Touch(root, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 110, 100);
		Touch(root, MotionEvent.ACTION_MOVE, 0, 100, 2000, 100);
		// Spreading the fingers from 10 px to 2000 px apart, two hundred times wider, still leaves
		// the eye 60 away. Pinching them to 1 px apart then gives 711.95.
		assertEquals(60, Radius(), 0.5);
		Touch(root, MotionEvent.ACTION_MOVE, 100, 100, 101, 100);
		assertEquals(711.95, Radius(), 0.5);
		Touch(root, MotionEvent.ACTION_UP, 101, 101);

		// Place 5 and its help mark open the url_westren page, and back returns to the tour
		// fragment.
		places.setSelection(5);
		Idle(0);
		helpMark.performClick();
		Idle(0);
		assertEquals(app.getString(R.string.url_westren), shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
		viewer.onBackPressed();
		Idle(0);
		assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof TourFragment);
	}
}
