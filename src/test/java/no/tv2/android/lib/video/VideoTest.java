/*
 * Checks that Video.getNonPremiumVideoUrl gives a stream url for a free program, chosen by its
 * connection flag, and gives error codes in place of a url when the program cannot be played.
 */
package no.tv2.android.lib.video;

import static org.junit.Assert.assertEquals;

import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	@Test
	public void aFreeProgramGivesTheStreamForTheConnection() {
		// Same program both times: the last argument alone decides which of its two streams is
		// returned.
		assertEquals("http://stream.newsportal.example/live/82018_1200.mp4", Video.getNonPremiumVideoUrl("82018", "Test", true));
		assertEquals("http://stream.newsportal.example/live/82018_300.mp4", Video.getNonPremiumVideoUrl("82018", "Test", false));
	}

	@Test
	public void errorsComeBackAsCodes() {
		// An error comes back as a plain string, either the SESSION_NOT_AUTHENTICATED constant or
		// a code beginning with #ERR.
		assertEquals(Video.SESSION_NOT_AUTHENTICATED, Video.getNonPremiumVideoUrl("5001", "Test", true));
		assertEquals("#ERR404NOT_FOUND", Video.getNonPremiumVideoUrl("99999", "Test", true));
	}
}
