/*
 * Drives the list screens under the main tab host through Robolectric, with StandInServer started
 * before each test. Tests reach a list in one of two ways: tab builds MainActivity and switches
 * its tab, or a category or blog activity is built from the intent a click or the menu produced.
 * Either way, loaded then waits until the feed, the adapter rows and every row image are in. Rows
 * are inflated straight from the adapter with row and read with label. click returns the intent
 * the list started, or null when it started none. The helpers are package-level static so
 * ProgramActivityTest can reuse them for its category list.
 */
package no.tv2.android.nyheter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import no.tv2.android.lib.beans.Item;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.standin.Host;
import no.tv2.android.standin.StandInServer;
import no.tv2.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListViewActivityTest {

	@Before
	public void startServer() throws Exception {
		// Runs before each test, ahead of any activity being built, because the activities fetch
		// their feeds as soon as they are set up.
		StandInServer.start();
	}

	static void touch(View v) {
		// Only an ACTION_DOWN is sent, with no matching ACTION_UP, so the buttons this is used on
		// must act on the down event itself; a plain click listener would not see it. The point
		// (1, 1) lies inside the view's top-left corner.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static ListViewActivity tab(int index) {
		// setup() takes MainActivity through create, start and resume, so the tab host exists and
		// can be switched before any tab is chosen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(index);
		// getCurrentActivity returns the activity embedded in the selected tab; tabs 1 and 2 hold
		// ListViewActivity instances in these tests.
		ListViewActivity list = (ListViewActivity) main.getCurrentActivity();
		loaded(list);
		return list;
	}

	/** Waits until the feed is in and each row's image has been handled. */
	static void loaded(final ListViewActivity list) {
		// All four conditions are needed. Non-null items means the feed was parsed, and a positive
		// count means the rows reached the adapter. An empty asynchQueue means no image fetch is
		// pending, and a non-null bm on every item means each image, or the placeholder, was set.
		// items is tested first so the stream never runs on null.
		assertTrue(Host.waitFor(() -> list.items != null && list.getListAdapter().getCount() > 0 && list.asynchQueue.isEmpty()
				&& list.items.stream().allMatch(i -> i.bm != null)));
	}

	static View row(ListViewActivity list, int position) {
		// A null convertView forces a fresh row, so what is read comes only from the adapter's
		// binding for this position.
		return list.getListAdapter().getView(position, null, (ViewGroup) list.getListView());
	}

	static String label(View row) {
		return ((TextView) row.findViewById(R.id.label)).getText().toString();
	}

	static Intent click(ListViewActivity list, int position) {
		// Cleared first so the returned intent belongs to this click alone; a row that starts
		// nothing, such as the header, then yields null.
		shadowOf(App.getInstance()).clearNextStartedActivities();
		ListView lv = list.getListView();
		// performItemClick reaches the list's item click listener with a null view and the
		// position reused as the row id.
		lv.performItemClick(null, position, position);
		return shadowOf(App.getInstance()).getNextStartedActivity();
	}

	@Test
	public void newsListShowsItemsThenHeaderThenCategoriesAndOpensEach() {
		ListViewActivity news = tab(1);
		// Seven rows: four feed items at 0-3, one header at 4, then two categories at 5-6.
		assertEquals(4 + 1 + 2, news.getListAdapter().getCount());
		View first = row(news, 0);
		assertEquals("Stormen stenger E6 over Dovrefjell", label(first));
		assertEquals(Utils.getDateFormated(news.items.get(0).date).toString(), ((TextView) first.findViewById(R.id.time)).getText().toString());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.icon_video).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.icon).getVisibility());
		// The first item's bitmap was made from a fetched image, while the fourth item ended on
		// the placeholder drawable.
		assertNotEquals(R.drawable.placeholder, shadowOf(news.items.get(0).bm.get()).getCreatedFromResId());
		assertEquals(R.drawable.placeholder, shadowOf(news.items.get(3).bm.get()).getCreatedFromResId());
		assertEquals(View.VISIBLE, row(news, 2).findViewById(R.id.icon_video).getVisibility());
		assertEquals("Kategorier", label(row(news, 4)));
		assertEquals("Økonomi", label(row(news, 6)));

		Intent page = click(news, 0);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(news.items.get(0).link, page.getStringExtra("no.tv2.android.LINK"));
		Intent video = click(news, 2);
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("5002", video.getStringExtra("no.tv2.android.PROGID"));
		assertNull(click(news, 4));
		// Row 5 is the first category; its intent carries the category title, the parent list's
		// title and a feed link built for that category.
		Intent category = click(news, 5);
		assertEquals(CategoryListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("Sport", category.getStringExtra("no.tv2.android.TITLE"));
		assertEquals("nyheter", category.getStringExtra("no.tv2.android.PARENT_TITLE"));
		assertEquals("http://pub.newsportal.example/dyn/do/iphone?item=c&cat=sport&ignoremobilecheck=true", category.getStringExtra("no.tv2.android.LINK"));
	}

	@Test
	public void refreshReloadsTheFeedAndTheTitleScrollsToTheTop() {
		ListViewActivity news = tab(1);
		Item before = news.items.get(0);
		int toasts = ShadowToast.shownToastCount();
		// The refresh button lives on the tab host's activity, not on the embedded list, so it is
		// found through getParent().
		touch(news.getParent().findViewById(R.id.refreshButton));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Henter nyheter…", ShadowToast.getTextOfLatestToast());
		// A different Item object at index 0, rather than equal content, proves the feed was
		// fetched again; a count of 7 shows the list was rebuilt in full.
		assertTrue(Host.waitFor(() -> news.items.get(0) != before && news.getListAdapter().getCount() == 7));

		news.getListView().setSelection(5);
		// Touching the title must move the selection from row 5 back to row 0.
		touch(news.getParent().findViewById(R.id.title));
		assertEquals(0, news.getSelectedItemPosition());
	}

	@Test
	public void aReloadChangesTheRowsOnlyWithTheListTold() {
		ListViewActivity news = tab(1);
		// From here on AsyncTasks run inline, so the reload below finishes within the touch. The
		// first load in tab() still ran asynchronously.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A different feed gives a different row count, so a changed count shows the rows followed
		// the reload.
		news.CONTENT_FEED = "http://pub.newsapp.example/dyn-news/do/iphone?item=n&type=v";
		touch(news.getParent().findViewById(R.id.refreshButton));
		assertEquals(2 + 1 + 1, news.getListAdapter().getCount());
		// The ListView's own count changes only once the adapter has notified the list of new
		// data, so both counts are asserted.
		assertEquals(2 + 1 + 1, news.getListView().getCount());
	}

	@Test
	public void aFailedFetchLeavesAnEmptyList() {
		// Switched off before the activity is built, so the very first fetch gets no answer.
		StandInServer.setAnswering(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(1);
		final ListViewActivity news = (ListViewActivity) main.getCurrentActivity();
		// Loading is judged finished once categories is set, even though the feed itself failed.
		assertTrue(Host.waitFor(() -> news.categories != null));
		assertEquals(0, news.getListAdapter().getCount());
	}

	@Test
	public void videoListShowsTheVideoFeed() {
		ListViewActivity video = tab(2);
		assertEquals(2 + 1 + 1, video.getListAdapter().getCount());
		assertEquals("Nyhetene kl. 21", label(row(video, 0)));
		assertEquals(View.VISIBLE, row(video, 0).findViewById(R.id.icon_video).getVisibility());
		assertEquals("5001", click(video, 0).getStringExtra("no.tv2.android.PROGID"));
	}

	@Test
	public void categoryListShowsItsFeedUnderItsTitleWithoutSubCategories() {
		// The intent is the one the news list's first category row started, so the category
		// activity is built just as a click would open it.
		Intent intent = click(tab(1), 5);
		CategoryListActivity sport = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
		loaded(sport);
		assertEquals(2, sport.getListAdapter().getCount());
		// A category list loads no sub-categories, so categories stays null and both rows are feed
		// items.
		assertNull(sport.categories);
		assertEquals("Norge til finalen i håndball-EM", label(row(sport, 0)));
		assertEquals("Sport", ((TextView) sport.findViewById(R.id.title)).getText().toString());

		int toasts = ShadowToast.shownToastCount();
		// Here the buttons belong to the category activity itself, not to a tab host parent.
		touch(sport.findViewById(R.id.refreshButton));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		touch(sport.findViewById(R.id.homeButton));
		assertTrue(sport.isFinishing());
	}

	@Test
	public void blogMenuOpensTheLatestBlogsList() {
		shadowOf(App.getInstance()).clearNextStartedActivities();
		// selectMenu returns true when it handled the item; the intent it started is then used to
		// build the blog list.
		assertTrue(Utils.selectMenu(new RoboMenuItem(R.id.menu_blog)));
		Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
		BloggListActivity blogs = Robolectric.buildActivity(BloggListActivity.class, intent).setup().get();
		loaded(blogs);
		assertEquals(2, blogs.getListAdapter().getCount());
		assertEquals("Valgkampen er i gang", label(row(blogs, 0)));
		assertEquals("Blogg", ((TextView) blogs.findViewById(R.id.title)).getText().toString());
		assertNotNull(blogs.findViewById(R.id.homeButton));
	}
}
