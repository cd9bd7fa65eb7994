package no.tv2.android.nyheter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.standin.Host;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		App.getInstance().getLogin().logout();
		shadowOf(App.getInstance()).clearNextStartedActivities();
	}

	static VideoViewActivity play(String progId) {
		Intent intent = new Intent(App.getInstance(), VideoViewActivity.class).putExtra("no.tv2.android.PROGID", progId);
		return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
	}

	static String stream(final VideoViewActivity player) {
		final VideoView view = (VideoView) player.findViewById(R.id.videoview);
		Host.waitFor(() -> shadowOf(view).getVideoURIString() != null || player.isFinishing());
		return shadowOf(view).getVideoURIString();
	}

	static void closed(final VideoViewActivity player, String toast) {
		assertTrue(Host.waitFor(player::isFinishing));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Fills in and sends the login screen; its result goes back to the player. */
	static Activity logIn(VideoViewActivity player, Intent login, String user, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.login_user)).setText(user);
		((EditText) screen.findViewById(R.id.login_passw)).setText(password);
		screen.findViewById(R.id.login_but_login).performClick();
		shadowOf(player).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	@Test
	public void aFreeProgramPlaysItsBestStreamOnWifi() {
		assertEquals("http://stream.newsportal.example/live/82018_1200.mp4", stream(play("82018")));
	}

	@Test
	public void liveSoundAsksForTheAudioStream() {
		assertEquals("http://stream.newsportal.example/live/82018_audio.3gp", stream(play("82018s")));
	}

	@Test
	public void anUnknownProgramIsReportedAndClosed() {
		closed(play("99999"), "Beklager. \u00d8nsket video er ikke tilgjengelig for din mobil.");
	}

	@Test
	public void withoutAnAnswerThePlayerCloses() {
		StandInServer.setAnswering(false);
		closed(play("82018"), "Kunne ikke starte video");
	}

	@Test
	public void aPaidProgramAsksForLoginAndPlaysAfterIt() {
		VideoViewActivity player = play("5001");
		assertTrue(Host.waitFor(() -> shadowOf(player).peekNextStartedActivityForResult() != null));
		Intent login = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(player.isFinishing());

		assertTrue(logIn(player, login, "ola", "hemmelig").isFinishing());
		assertEquals("http://stream.newsportal.example/vod/5001_1500.mp4", stream(player));
	}

	@Test
	public void aCancelledLoginClosesThePlayer() {
		VideoViewActivity player = play("5001");
		assertTrue(Host.waitFor(() -> shadowOf(player).peekNextStartedActivityForResult() != null));
		Intent login = shadowOf(player).getNextStartedActivityForResult().intent;
		shadowOf(player).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aUserWithoutTheRightGetsTheWebLoginPage() {
		VideoViewActivity player = play("5001");
		assertTrue(Host.waitFor(() -> shadowOf(player).peekNextStartedActivityForResult() != null));
		Intent login = shadowOf(player).getNextStartedActivityForResult().intent;
		logIn(player, login, "kari", "passord1");
		closed(player, "Du har ikke tilgang til denne videoen!");
		Intent page = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://mob.newsportal.example/mobile-login/login.action?ref=3&progId=5001", page.getStringExtra("no.tv2.android.LINK"));
	}
}
