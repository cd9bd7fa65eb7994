/*
 * Drives the login screen against StandInServer and checks what it stores in the shared Login held
 * by the App instance. Each test first logs out and builds a fresh screen. send fills both fields
 * and clicks the login button; the Login fields and whether the screen finishes then show the
 * outcome. The new-user button is checked on its own for the page it opens.
 */
package no.tv2.android.nyheter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import no.tv2.android.beans.Login;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity screen;
	private Login login;

	@Before
	public void open() throws Exception {
		StandInServer.start();
		// The Login comes from the App instance and outlives each screen, so it is reset here and
		// read again after each send.
		login = App.getInstance().getLogin();
		login.logout();
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void send(String user, String password) {
		((EditText) screen.findViewById(R.id.login_user)).setText(user);
		((EditText) screen.findViewById(R.id.login_passw)).setText(password);
		// Tests assert as soon as this returns, with no wait.
		screen.findViewById(R.id.login_but_login).performClick();
	}

	@Test
	public void theRightPasswordLogsInAndCloses() {
		// Spaces around the user name are trimmed before it is stored, as the stored name shows.
		send(" ola ", "hemmelig");
		assertNotNull(login.getAuthtoken());
		assertNotNull(login.getRememberMe());
		assertEquals("ola", login.getUsername());
		// RESULT_OK is what a caller waiting on this screen, such as the video player, reads to
		// carry on.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aWrongOrEmptyPasswordKeepsTheScreenOpen() {
		send("ola", "feil");
		assertEquals("Feil brukernavn eller passord! Prøv igjen eller opprett en ny bruker.", ShadowToast.getTextOfLatestToast());
		assertNull(login.getAuthtoken());
		assertNull(login.getUsername());
		assertFalse(screen.isFinishing());

		// An empty password fails too, storing no token and leaving the screen open.
		send("ola", "");
		assertNull(login.getAuthtoken());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aLoginThatGetsNoAnswerKeepsTheScreenOpen() {
		// With the server silent, no user is stored and the screen stays open.
		StandInServer.setAnswering(false);
		send("ola", "hemmelig");
		assertNull(login.getUsername());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void newUserOpensTheOrderPage() {
		shadowOf(App.getInstance()).clearNextStartedActivities();
		screen.findViewById(R.id.login_but_new).performClick();
		Intent page = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The new-user button opens the order page in the web view and closes the login screen.
		assertEquals("http://mob.newsapp.example/mobile-login/order.action?ref=3&progId=82018", page.getStringExtra("no.tv2.android.LINK"));
		assertTrue(screen.isFinishing());
	}
}
