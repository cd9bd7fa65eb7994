/*
 * Drives the in-app web page against StandInServer. open builds WebViewActivity from an intent
 * carrying a link, a title and a back-override flag; web and started read its WebView and the next
 * started activity. Loaded URLs gain a wf parameter chosen by site, and articles show a share bar.
 * The WebViewClient routes links to the player, to other apps, to the browser or to the page
 * itself. Back goes through history or to MainActivity, and a login page exposes a JavaScript
 * interface whose call stores the login and closes the page.
 */
package no.tv2.android.nyheter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Method;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * An article address, used where the share bar and the app wf parameter are expected.
	 */
	private static final String ARTICLE = "http://mobil.tv2.no/nyheter/innenriks/stormen-1001.html";

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		// So that started() only sees activities this test starts.
		shadowOf(App.getInstance()).clearNextStartedActivities();
	}

	private static WebViewActivity open(String link, boolean overrideBack) {
		// OVERRIDE_BACK_BUTTON decides what back does once the page history is used up.
		Intent intent = new Intent(App.getInstance(), WebViewActivity.class).putExtra("no.tv2.android.LINK", link)
				.putExtra("no.tv2.android.TITLE", "Nyheter").putExtra("no.tv2.android.OVERRIDE_BACK_BUTTON", overrideBack);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView web(WebViewActivity page) {
		return (WebView) page.findViewById(R.id.webview);
	}

	private static Intent started() {
		return shadowOf(App.getInstance()).getNextStartedActivity();
	}

	@Test
	public void anArticleLoadsWithTheWfParameterUnderItsHeaderWithTheShareBar() {
		WebViewActivity page = open(ARTICLE, false);
		ShadowWebView web = shadowOf(web(page));
		// The parameters follow a "?" because the article link has no query of its own; the blog
		// test shows "&" when one exists.
		assertEquals(ARTICLE + "?wf=androidApp&skin=nyhetene", web.getLastLoadedUrl());
		assertEquals("Nyheter", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.sharebar).getVisibility());

		page.findViewById(R.id.refreshButton).performClick();
		// Refresh reloads the current page rather than loading a URL again.
		assertEquals(1, web.getReloadInvocations());

		View shareButton = page.findViewById(R.id.sharebar_share);
		// The whole gesture, down, move and up, is sent, and it must start exactly one send
		// intent.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			shareButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		}
		Intent share = started();
		// The second read must be empty, so the gesture started one activity only.
		assertNull(started());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the public page address for the article, not the mobile address that
		// was loaded.
		assertEquals("http://www.tv2.no/nyheter/innenriks/stormen-1001.html", share.getStringExtra(Intent.EXTRA_TEXT));
		// Puts the article into the page's history, where the share buttons below read the current
		// URL.
		web.pushEntryToHistory(ARTICLE);
		page.findViewById(R.id.sharebar_fb).performClick();
		// The article address is URL-encoded into the share link.
		assertTrue(started().getDataString().startsWith("http://www.facebook.com/sharer.php?u=http%3A%2F%2Fwww.tv2.no%2Fnyheter%2Finnenriks%2Fstormen-1001.html"));
		page.findViewById(R.id.sharebar_t).performClick();
		assertTrue(started().getDataString().startsWith("http://twitter.com/home?status="));

		page.findViewById(R.id.homeButton).performClick();
		// Home starts MainActivity.
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void aBlogPageUsesTheIphoneWfParameterAndOtherPagesHaveNoShareBar() {
		// A blog link that already has a query gets "&" and the iPhone wf parameter, with no skin
		// parameter.
		assertEquals("http://blogg.tv2blogg.no/politikk/valg?x=1&wf=iphoneApp", shadowOf(web(open("http://blogg.tv2blogg.no/politikk/valg?x=1", false))).getLastLoadedUrl());
		// The site's front page is not an article, so it has no share bar.
		assertEquals(View.GONE, open("http://mobil.tv2.no/", false).findViewById(R.id.sharebar).getVisibility());
	}

	@Test
	public void linksAreRoutedByKind() {
		WebViewActivity page = open(ARTICLE, false);
		WebView view = web(page);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// A video link starts the player with the progId from its query; the other parameter is
		// dropped.
		client.shouldOverrideUrlLoading(view, "http://mobil.tv2.no/video/?progId=5001&x=1");
		Intent video = started();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("5001", video.getStringExtra("no.tv2.android.PROGID"));
		// Market and tel links are handed on as intents with the same URI.
		client.shouldOverrideUrlLoading(view, "market://details?id=no.tv2.app");
		assertEquals("market://details?id=no.tv2.app", started().getDataString());
		client.shouldOverrideUrlLoading(view, "tel:22222222");
		assertEquals("tel:22222222", started().getDataString());
		// Links off the site go to an ACTION_VIEW intent for the browser.
		client.shouldOverrideUrlLoading(view, "http://www.elsewhere.example/side");
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.elsewhere.example/side", browser.getDataString());

		// A link on the site itself loads in this WebView with the app parameters, and the share
		// bar hides because the page is not an article.
		client.shouldOverrideUrlLoading(view, "http://mobil.tv2.no/sport/");
		assertEquals("http://mobil.tv2.no/sport/?wf=androidApp&skin=nyhetene", shadowOf(view).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.sharebar).getVisibility());

		// With checkActivities(true), startActivity throws when no activity resolves the intent;
		// the client must still return true for this scheme without throwing.
		shadowOf(App.getInstance()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(view, "spotify:track:42"));
	}

	@Test
	public void backGoesBackInHistoryOrWithTheOverrideToTheMainScreen() {
		WebViewActivity page = open(ARTICLE, true);
		shadowOf(web(page)).setCanGoBack(true);
		// With history left, back goes back in the WebView and the key is consumed.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web(page)).getGoBackInvocations());

		shadowOf(web(page)).setCanGoBack(false);
		// With no history and the override set, back starts MainActivity with CLEAR_TOP and
		// finishes the page.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent main = started();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Masking checks only the CLEAR_TOP bit, so other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(page.isFinishing());
	}

	@Test
	public void thePagesLoginCallStoresTheLoginAndCloses() throws Exception {
		// An ordinary article has no JavaScript interface under this name; only the login page
		// gets one.
		assertNull(shadowOf(web(open(ARTICLE, false))).getJavascriptInterface("tv2"));
		WebViewActivity page = open("http://mob.newsportal.example/mobile-login/login.action?ref=3&progId=5001", true);
		Object tv2 = shadowOf(web(page)).getJavascriptInterface("tv2");
		// Reflection calls the interface method as page script would, and setAccessible lets the
		// call succeed whatever the class's access.
		Method login = tv2.getClass().getMethod("loginSuccessRememberMe", String.class, String.class, String.class);
		login.setAccessible(true);
		// The first two arguments become the Login's auth token and remember-me value, as the
		// checks below show.
		login.invoke(tv2, "session-1", "remember-1", "2027-01-01");
		// Idling the main looper lets any work posted by the call run before the Login is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("session-1", App.getInstance().getLogin().getAuthtoken());
		assertEquals("remember-1", App.getInstance().getLogin().getRememberMe());
		assertTrue(page.isFinishing());
	}
}
