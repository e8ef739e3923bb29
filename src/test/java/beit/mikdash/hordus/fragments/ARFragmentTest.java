/*
 * Drives the augmented-reality temple view under Robolectric. Each test opens the viewer from the
 * temple button and feeds the camera surface and preview frames by hand. The tests then check the
 * states the camera view moves through (IDLE, CALIBRATE, TRACK), the intro message and its stored
 * preference, the frame rate, snapshot saving and the debug overlay. Private fields of the
 * fragment and camera view are read by reflection, so renaming them breaks these tests.
 */
package beit.mikdash.hordus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.EngineProbe;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.activities.PreviewActivity;
import beit.mikdash.hordus.activities.ViewerActivity;
import beit.mikdash.hordus.camera.ARCameraView;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.enums.ARState;
import beit.mikdash.hordus.viewers.ARViewer.ARViewRenderer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class ARFragmentTest extends AppTestCase {

	private ViewerActivity viewer;
	private ARFragment ar;
	private ARCameraView cameraView;

	@Before
	public void OpenTemple() throws Exception {
		// Every media source reports a 200 ms duration and no preparation delay, so players the
		// fragment starts become ready without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// The static offsetY outlives each test, so it is set back to 0 before every one.
		ReflectionHelpers.setStaticField(ARFragment.class, "offsetY", 0f);
		DataManager.getInstance().LoadDefaults();
		viewer = OpenViewer(R.id.btnTemple);
		ar = (ARFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		cameraView = getField(ar, "mCameraView");
		// Robolectric makes no real surface, so every callback the camera view registered is told
		// by hand that the surface was created.
		for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(cameraView.getHolder());
	}

	private void DeliverFrame() {
		Camera camera = getField(cameraView, "cam");
		// One empty frame sized for 640x480 at 1.5 bytes per pixel, 460800 bytes, the size of an
		// NV21 preview buffer.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
	}

	@Test
	public void TempleLoadsThenCalibratesAndTracks() {
		assertTrue(BeitMikdashApplication.IsDialogShowing());
		ARViewRenderer renderer = getField(ar, "renderer");
		// The loading dialog stays up until the renderer's surface is created and the main looper
		// has run its queued work.
		renderer.onSurfaceCreated(GL, null);
		Idle(0);
		assertFalse(BeitMikdashApplication.IsDialogShowing());
		assertEquals(17, EngineProbe.ModelCount(false));

		View message = viewer.findViewById(R.id.relativemessage);
		assertEquals(View.VISIBLE, message.getVisibility());
		// Ticking don't-show hides the message after the idle and stores SHAREDP_INTRO_AR, which
		// is why the second viewer opened below starts with the message gone.
		viewer.findViewById(R.id.chkDontShow).performClick();
		Idle(1000);
		assertEquals(View.GONE, message.getVisibility());
		assertTrue(AppPreferences.getInstance().getBoolean(AppParams.SHAREDP_INTRO_AR));

		View circle = getField(ar, "mRoundCyan");
		View cameraButton = viewer.findViewById(R.id.cameraBtn);
		View startOver = viewer.findViewById(R.id.startoverBtn);
		circle.performClick();
		assertEquals(ARState.CALIBRATE, getField(cameraView, "mState"));
		// A single frame is enough to take the view from CALIBRATE to TRACK.
		DeliverFrame();
		assertEquals(ARState.TRACK, getField(cameraView, "mState"));
		assertEquals(View.VISIBLE, cameraButton.getVisibility());
		assertEquals(View.VISIBLE, startOver.getVisibility());
		assertEquals(View.GONE, circle.getVisibility());

		startOver.performClick();
		assertEquals(ARState.IDLE, getField(cameraView, "mState"));
		assertEquals(View.VISIBLE, circle.getVisibility());
		// INVISIBLE rather than GONE, so the start-over button keeps its place in the layout.
		assertEquals(View.INVISIBLE, startOver.getVisibility());

		ViewerActivity later = OpenViewer(R.id.btnTemple);
		ARFragment laterAr = (ARFragment) later.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		((ARViewRenderer) getField(laterAr, "renderer")).onSurfaceCreated(GL, null);
		Idle(0);
		assertEquals(View.GONE, later.findViewById(R.id.relativemessage).getVisibility());
	}

	@Test
	public void CameraFramesGiveTheFrameRate() throws Exception {
		for (int i = 0; i < 3; i++) {
			DeliverFrame();
			// Frames about 20 ms apart give at most 1000 / 20 = 50 fps, and sleep never returns
			// early, so the bound of 51 leaves room for rounding.
			Thread.sleep(20);
		}
		float fps = ar.getCameraFPS();
		assertTrue(fps > 0 && fps <= 51);
	}

	@Test
	public void SnapshotIsSavedAndPreviewed() {
		ARViewRenderer renderer = getField(ar, "renderer");
		renderer.onSurfaceCreated(GL, null);
		((View) getField(ar, "mRoundCyan")).performClick();
		// The circle click and one frame put the view in TRACK, as in the first test, before the
		// snapshot is taken.
		DeliverFrame();

		viewer.findViewById(R.id.cameraBtn).performClick();
		ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(saving.isShowing());
		assertEquals(app.getString(R.string.saving_image), shadowOf(saving).getMessage());

		// The test draws one frame and idles before expecting the dialog closed, the view back in
		// IDLE and PreviewActivity started with the saved picture's path.
		renderer.onDrawFrame(GL);
		Idle(0);
		assertFalse(saving.isShowing());
		assertEquals(ARState.IDLE, getField(cameraView, "mState"));
		Intent preview = shadowOf(app).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		File picture = new File(preview.getStringExtra(PreviewActivity.PREVIEW_URI));
		assertTrue(picture.getName().endsWith(".jpg") && picture.length() > 0);
	}

	@Test
	public void VolumeKeysMoveTheModelInDebugMode() {
		viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		Idle(300);
		TextView overlay = getField(ar, "tv");
		// The overlay is read after 300 ms of idling, so the text the key press changes has been
		// posted by then.
		assertTrue(overlay.getText().toString().contains("zCam = 225.5"));
	}
}
