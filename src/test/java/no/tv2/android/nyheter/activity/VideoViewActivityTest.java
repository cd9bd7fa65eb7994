/*
 * Drives the video player against StandInServer for free, audio, unknown and paid program ids.
 * play builds the player from an intent carrying a program id. stream waits for the URI set on its
 * VideoView or for the player to finish, and closed checks that it finished with a given toast.
 * Paid programs ask for LoginActivity for a result. loginAskedFor catches that request and pauses
 * and stops the player, logIn fills and sends the login screen, and back brings the player back
 * with the result. Each test starts logged out.
 */
package no.tv2.android.nyheter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.standin.Host;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		// Logged out so that a paid program has to ask for a login.
		App.getInstance().getLogin().logout();
		shadowOf(App.getInstance()).clearNextStartedActivities();
	}

	static ActivityController<VideoViewActivity> play(String progId) {
		Intent intent = new Intent(App.getInstance(), VideoViewActivity.class).putExtra("no.tv2.android.PROGID", progId);
		return Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
	}

	static String stream(final VideoViewActivity player) {
		final VideoView view = (VideoView) player.findViewById(R.id.videoview);
		// The wait's result is not asserted: a player that finishes instead makes this return
		// null, which the caller's equality check then reports.
		Host.waitFor(() -> shadowOf(view).getVideoURIString() != null || player.isFinishing());
		return shadowOf(view).getVideoURIString();
	}

	static void closed(final VideoViewActivity player, String toast) {
		assertTrue(Host.waitFor(player::isFinishing));
		// The latest toast is compared, so it must be the one shown on closing.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the login screen that the player asks for, and pauses and stops the player under it. */
	static Intent loginAskedFor(ActivityController<VideoViewActivity> player) {
		assertTrue(Host.waitFor(() -> shadowOf(player.get()).peekNextStartedActivityForResult() != null));
		Intent login = shadowOf(player.get()).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Pausing and stopping matches what a device does to an activity covered by another, which
		// lets back restart it.
		player.pause().stop();
		return login;
	}

	/**
	 * Back from the login screen as on a device: the player is restarted, gets the result and is
	 * resumed. Its lookups run one after another on AsyncTask's serial executor; this waits until
	 * those started so far have answered.
	 */
	static void back(ActivityController<VideoViewActivity> player, Intent login, int resultCode, Intent data) throws Exception {
		// Restart, then the result, then resume: the order a device uses on returning, so the
		// result arrives before onResume.
		player.restart();
		shadowOf(player.get()).receiveResult(login, resultCode, data);
		player.resume();
		CountDownLatch answered = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down only after
		// every task queued before it has run.
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		// The wait is bounded at 10 seconds, and false fails the test.
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		// AsyncTask delivers results through the main looper, which idling runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills in and sends the login screen; its result goes back to the player. */
	static Activity logIn(ActivityController<VideoViewActivity> player, Intent login, String user, String password) throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.login_user)).setText(user);
		((EditText) screen.findViewById(R.id.login_passw)).setText(password);
		screen.findViewById(R.id.login_but_login).performClick();
		// The result code and intent the login screen set are handed to back as a device would
		// pass them.
		back(player, login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	@Test
	public void aFreeProgramPlaysItsBestStreamOnWifi() {
		// A free program plays without asking for a login.
		assertEquals("http://stream.newsportal.example/live/82018_1200.mp4", stream(play("82018").get()));
	}

	@Test
	public void liveSoundAsksForTheAudioStream() {
		assertEquals("http://stream.newsportal.example/live/82018_audio.3gp", stream(play("82018s").get()));
	}

	@Test
	public void anUnknownProgramIsReportedAndClosed() {
		// An id the server does not know closes the player with a toast.
		closed(play("99999").get(), "Beklager. \u00d8nsket video er ikke tilgjengelig for din mobil.");
	}

	@Test
	public void withoutAnAnswerThePlayerCloses() {
		StandInServer.setAnswering(false);
		// With no answer from the server, the player closes with a start error toast.
		closed(play("82018").get(), "Kunne ikke starte video");
	}

	@Test
	public void aPaidProgramAsksForLoginAndPlaysAfterIt() throws Exception {
		ActivityController<VideoViewActivity> player = play("5001");
		Intent login = loginAskedFor(player);
		// Asking for a login leaves the player open.
		assertFalse(player.get().isFinishing());

		// The login screen finishes, and the player then gets the stream for the paid program.
		assertTrue(logIn(player, login, "ola", "hemmelig").isFinishing());
		assertEquals("http://stream.newsportal.example/vod/5001_1500.mp4", stream(player.get()));
		VideoView view = (VideoView) player.get().findViewById(R.id.videoview);
		// Calling the prepared listener by hand marks playback as ready; after that, no dialog may
		// still be showing.
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
	}

	@Test
	public void aCancelledLoginClosesThePlayer() throws Exception {
		ActivityController<VideoViewActivity> player = play("5001");
		Intent login = loginAskedFor(player);
		// A cancelled result with no data finishes the player, and no new login is requested.
		back(player, login, Activity.RESULT_CANCELED, null);
		assertTrue(player.get().isFinishing());
		assertNull(shadowOf(player.get()).getNextStartedActivityForResult());
	}

	@Test
	public void aUserWithoutTheRightGetsTheWebLoginPage() throws Exception {
		ActivityController<VideoViewActivity> player = play("5001");
		Intent login = loginAskedFor(player);
		// This user logs in but lacks the right, so the player closes and opens the web login page
		// for the program.
		logIn(player, login, "kari", "passord1");
		closed(player.get(), "Du har ikke tilgang til denne videoen!");
		int pages = 0;
		// Every started activity is drained and only web view pages are counted, so exactly one
		// such page is required even if other activities were started.
		for (Intent started; (started = shadowOf(App.getInstance()).getNextStartedActivity()) != null; ) {
			if (WebViewActivity.class.getName().equals(started.getComponent().getClassName())) {
				assertEquals("http://mob.newsportal.example/mobile-login/login.action?ref=3&progId=5001", started.getStringExtra("no.tv2.android.LINK"));
				pages++;
			}
		}
		assertEquals(1, pages);
	}
}
