/*
 * Drives the program tab, index 3 of MainActivity. Its ProgramActivity shows programs in a
 * Coverflow with a row of pips, and a list of categories below. open selects that tab and waits
 * until the categories are loaded, no image fetch is queued and every item has a bitmap. main is
 * kept so a test can switch tabs later. Reload tests point CONTENT_FEED at another feed and call
 * loadData directly, with AsyncTask run inline so counts can be read at once. The category list
 * reuses ListViewActivityTest's static row, label and click helpers.
 */
package no.tv2.android.nyheter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import no.tv2.android.lib.beans.Item;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.nyheter.view.Coverflow;
import no.tv2.android.standin.Host;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	/**
	 * Kept from open so a test can switch the tab away and back again.
	 */
	private MainActivity main;

	private ProgramActivity open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(3);
		final ProgramActivity programs = (ProgramActivity) main.getCurrentActivity();
		// Waits on categories rather than the adapter count, since the list adapter holds only the
		// header and categories while the programs sit in the Coverflow.
		assertTrue(Host.waitFor(() -> programs.categories != null && programs.asynchQueue.isEmpty()
				&& programs.items.stream().allMatch(i -> i.bm != null)));
		return programs;
	}

	@Test
	public void programsShowInTheCoverflowWithPipsAndCategoriesBelow() {
		ProgramActivity programs = open();

		Coverflow coverflow = (Coverflow) programs.findViewById(R.id.coverflow);
		assertEquals(3, coverflow.getAdapter().getCount());
		assertEquals("http://img.newsportal.example/tvid/VMan-P82018_680x383.jpg", programs.items.get(0).image);
		ViewGroup cover = (ViewGroup) coverflow.getAdapter().getView(1, null, coverflow);
		assertEquals("Nyhetene kl. 21", ((TextView) cover.findViewById(R.id.label)).getText().toString());

		coverflow.setSelection(1);
		// Idling the main looper lets the selection handling run before the pips are read.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout pips = (LinearLayout) programs.findViewById(R.id.coverflowPips);
		assertEquals(3, pips.getChildCount());
		// Only the pip at the selected index carries the coverflowPipsOn id; the others have no
		// id, which View reports as -1 (View.NO_ID).
		assertEquals(R.id.coverflowPipsOn, pips.getChildAt(1).getId());
		assertEquals(-1, pips.getChildAt(0).getId());

		shadowOf(App.getInstance()).clearNextStartedActivities();
		// Clicking a program passes its id on to the video player.
		coverflow.performItemClick(null, 0, 0);
		Intent play = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("82018", play.getStringExtra("no.tv2.android.PROGID"));

		// The list holds one header followed by two categories; the category at row 2 opens with
		// the parent title "program".
		assertEquals(1 + 2, programs.getListAdapter().getCount());
		assertEquals("Kategorier", ListViewActivityTest.label(ListViewActivityTest.row(programs, 0)));
		Intent category = ListViewActivityTest.click(programs, 2);
		assertEquals(CategoryListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("Økonomi", category.getStringExtra("no.tv2.android.TITLE"));
		assertEquals("program", category.getStringExtra("no.tv2.android.PARENT_TITLE"));
	}

	@Test
	public void aReloadIsToldToBothListsAndTakesProgramsWithoutAnImage() {
		ProgramActivity programs = open();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		programs.CONTENT_FEED = "http://pub.newsapp.example/dyn-news/do/iphone?item=n&type=v";
		programs.loadData();
		// The video feed leaves two programs in the Coverflow and one header plus one category in
		// the list, so both views were told of the change.
		assertEquals(2, ((Coverflow) programs.findViewById(R.id.coverflow)).getCount());
		assertEquals(1 + 1, programs.getListView().getCount());

		programs.CONTENT_FEED = "http://pub.newsapp.example/dyn-news/do/iphone?item=n&type=a";
		// All four items of this feed are taken, including those without an image, and the list is
		// back to a header plus two categories.
		programs.loadData();
		assertEquals(4, programs.items.size());
		assertEquals(1 + 2, programs.getListAdapter().getCount());
	}

	@Test
	public void imagesOfALoadWhileTheTabIsHiddenComeWhenItShowsAgain() {
		final ProgramActivity programs = open();
		final List<Item> categories = programs.categories;
		// Switching to tab 1 hides the program tab before the reload starts.
		main.getTabHost().setCurrentTab(1);
		programs.loadData();
		// A new categories list shows the reload finished while hidden, and an empty queue shows
		// no image fetch is left pending.
		assertTrue(Host.waitFor(() -> programs.categories != categories && programs.asynchQueue.isEmpty()));
		main.getTabHost().setCurrentTab(3);
		// The bitmaps only have to arrive once the tab is shown again.
		assertTrue(Host.waitFor(() -> programs.items.stream().allMatch(i -> i.bm != null)));
	}
}
