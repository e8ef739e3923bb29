package beit.mikdash.hordus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.fragments.TourFragment;
import beit.mikdash.hordus.fragments.WebInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ViewerActivityTest extends AppTestCase {

	@Test
	public void ToolbarSwitchesModesShowsHelpAndHidesItself() throws Exception {
		DataManager.getInstance().LoadDefaults();
		ActivityController<ViewerActivity> controller = OpenViewerController(R.id.btnWebView);
		ViewerActivity viewer = controller.get();
		View toolbar = viewer.findViewById(R.id.rootToolbar);
		View showMenu = viewer.findViewById(R.id.btnShowMenu);

		Idle(5600);
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
		assertEquals(View.VISIBLE, showMenu.getVisibility());
		showMenu.performClick();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals(View.GONE, showMenu.getVisibility());

		viewer.findViewById(R.id.btnTour).performClick();
		Idle(0);
		assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof TourFragment);
		assertEquals(R.drawable.mb_cube_selected, shadowOf(((ImageButton) viewer.findViewById(R.id.btnTour)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.mb_book, shadowOf(((ImageButton) viewer.findViewById(R.id.btnWeb)).getDrawable()).getCreatedFromResId());

		viewer.findViewById(R.id.btnHelp).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tour_help_title), shadowOf(help).getTitle());
		assertNotNull(((ImageView) help.findViewById(android.R.id.icon)).getDrawable());

		viewer.findViewById(R.id.btnHome).performClick();
		assertTrue(viewer.isFinishing());
		Fragment toolbarFragment = viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentToolBar);
		controller.pause().stop().destroy();
		assertFalse(((Handler) getField(toolbarFragment, "mHideHandler")).hasCallbacks((Runnable) getField(toolbarFragment, "rHideRunnable")));
	}

	@Test
	public void ToolbarStaysWhileADialogShows() {
		ViewerActivity viewer = OpenViewer(R.id.btnTour);
		View toolbar = viewer.findViewById(R.id.rootToolbar);
		Idle(5600);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		BeitMikdashApplication.DismissDialog();
		Idle(5000);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		Idle(5600);
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
	}

	@Test
	public void WebModeShowsTheDefaultPageWithProgress() throws Exception {
		DataManager.getInstance().LoadDefaults();
		ViewerActivity viewer = OpenViewer(R.id.btnWebView);
		WebView webView = (WebView) viewer.findViewById(R.id.webView);
		View progress = viewer.findViewById(R.id.pbLoadingWebView);
		assertEquals(DataManager.getInstance().GetDefaultUrl(), shadowOf(webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, DataManager.getInstance().GetDefaultUrl(), null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(webView, DataManager.getInstance().GetDefaultUrl());
		assertEquals(View.GONE, progress.getVisibility());

		// hosted by an activity started with no extras
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WebInfoFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals(DataManager.getInstance().GetDefaultUrl(), shadowOf((WebView) host.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Detaches the shown fragment and attaches it again, which makes its view anew, then loads its models */
	private static void RemakeViewAndLoad(FragmentManager fragments, String rendererField) {
		Fragment fragment = fragments.findFragmentById(R.id.fragmentHolder);
		fragments.beginTransaction().detach(fragment).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(fragment).commit();
		fragments.executePendingTransactions();
		((GLSurfaceView.Renderer) getField(fragment, rendererField)).onSurfaceCreated(GL, null);
		Idle(0);
	}

	@Test
	public void ViewsAreMadeAgainAndLeftWhileTheirMessagesShow() throws Exception {
		DataManager.getInstance().LoadDefaults();
		ViewerActivity viewer = OpenViewer(R.id.btnTour);
		FragmentManager fragments = viewer.getSupportFragmentManager();
		RemakeViewAndLoad(fragments, "mRenderer");
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.relativemessage).getVisibility());

		viewer.findViewById(R.id.btnTemple).performClick();
		Idle(0);
		RemakeViewAndLoad(fragments, "renderer");
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.relativemessage).getVisibility());

		viewer.findViewById(R.id.btnWeb).performClick();
		Idle(10000);
		assertTrue(fragments.findFragmentById(R.id.fragmentHolder) instanceof WebInfoFragment);
	}

	@Test
	public void PushedUrlOpensInWebModeAndBackGoesToMain() {
		SetLanguage("English");
		AppPreferences.getInstance().setString(AppParams.SHAREDP_EMAIL, "pilgrim@example.com");
		Intent push = new Intent(app, SplashActivity.class).putExtra(AppParams.URBAN, true).putExtra(AppParams.URBANURL, "www.temple-guide.example/news.html");
		Robolectric.buildActivity(SplashActivity.class, push).setup();
		Idle(3000);

		ViewerActivity viewer = Launch(WaitForNextActivity());
		assertEquals("http://www.temple-guide.example/news.html", shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
		viewer.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
