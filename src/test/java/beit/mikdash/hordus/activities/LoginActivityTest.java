package beit.mikdash.hordus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void FirstStartRegistersTheEmailAndLaterStartsSkipLogin() throws Exception {
		SetLanguage("English");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Idle(3000);
		LoginActivity login = Launch(WaitForNextActivity());

		login.findViewById(R.id.btnRegisterEmail).performClick();
		assertEquals(app.getString(R.string.email), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		((EditText) login.findViewById(R.id.txtEmail)).setText("pilgrim@example.com");
		login.findViewById(R.id.btnRegisterEmail).performClick();
		assertEquals("pilgrim@example.com", AppPreferences.getInstance().getString(AppParams.SHAREDP_EMAIL));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		WaitFor(() -> server.registrations().size() == 1);
		assertEquals("pilgrim@example.com", new JSONObject(server.registrations().get(0)).getString("username"));

		Robolectric.buildActivity(SplashActivity.class).setup();
		Idle(3000);
		assertEquals(MainActivity.class.getName(), WaitForNextActivity().getComponent().getClassName());
		WaitFor(() -> server.registrations().size() == 2);
		assertEquals("pilgrim@example.com", new JSONObject(server.registrations().get(1)).getString("username"));
	}
}
