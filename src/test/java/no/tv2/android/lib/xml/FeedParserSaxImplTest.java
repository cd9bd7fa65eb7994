/*
 * Exercises FeedParserSaxImpl both on feed URLs fetched after StandInServer.start() and on XML
 * given directly as streams built by xml(). It covers the parsed fields, the empty-list fallback
 * when a fetch fails, error codes and the choice of stream by bitrate. One test drives ItemHandler
 * directly to show that a parse which stopped midway does not affect a later one.
 */
package no.tv2.android.lib.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import no.tv2.android.lib.beans.Asset;
import no.tv2.android.lib.beans.Item;
import no.tv2.android.lib.xml.handler.ItemHandler;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class FeedParserSaxImplTest {
	private static final String NEWS = "http://pub.newsapp.example/dyn-news/do/iphone?item=n&type=a";
	private final FeedParser parser = new FeedParserSaxImpl();

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	/**
	 * Wraps the text as a UTF-8 byte stream for the methods that take a stream instead of a URL.
	 */
	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void itemsCategoriesAndAssetsComeFromAFeedUrl() {
		// The same URL is given to parseItems and parseCategories; each handler picks its own
		// elements from it, four items and two categories here.
		List<Item> items = parser.parseItems(NEWS);
		assertEquals(4, items.size());
		assertEquals("Stormen stenger E6 over Dovrefjell", items.get(0).title);
		// The date is compared as epoch milliseconds, so the check does not depend on the test's
		// time zone.
		assertEquals(1797405300000L, items.get(0).date.getTime());
		// Missing progId and image come back as null, not as empty strings.
		assertNull(items.get(0).progId);
		assertEquals("5002", items.get(2).progId);
		assertEquals("http://img.newsportal.example/tvid/VMan-P5002_122x90.jpg", items.get(2).image);
		assertNull(items.get(3).image);

		List<Item> categories = parser.parseCategories(NEWS);
		assertEquals(2, categories.size());
		assertEquals("Økonomi", categories.get(1).title);
		assertEquals("http://img.newsportal.example/ikoner/sport.png", categories.get(0).image);

		List<Asset> assets = parser.parseAssets("http://pub.newsportal.example/dyn/do/iphone?type=assets");
		assertEquals(2, assets.size());
		assertEquals("http://www.tv2.no/tvid/VMan-P82/VMan-P82018_122x90.jpg", assets.get(0).image);
		assertTrue(assets.get(0).live);
		assertEquals(310, assets.get(1).views);
		assertEquals("3", assets.get(1).treeId);
	}

	@Test
	public void aFailedFetchGivesEmptyLists() {
		// An unknown host fails while connecting, and after setAnswering(false) the fetches fail
		// too; every case ends in an empty list rather than null or an exception.
		assertTrue(parser.parseItems("http://unknown-host.invalid/feed").isEmpty());
		StandInServer.setAnswering(false);
		assertTrue(parser.parseCategories(NEWS).isEmpty());
		assertTrue(parser.parseAssets(NEWS).isEmpty());
	}

	@Test
	public void aParseThatStopsInsideAnItemLeavesTheNextParseAlone() throws Exception {
		try {
			// The cut-off document makes the parser throw SAXException, caught here, after the
			// handler has already started an item.
			SAXParserFactory.newInstance().newSAXParser().parse(xml("<rss><item><title>Halv"), new ItemHandler());
		} catch (SAXException expected) {
		}
		ItemHandler next = new ItemHandler();
		// A new handler is then used; the channel's own title lies outside any item and must not
		// become one, so the first item's title is "Sak".
		SAXParserFactory.newInstance().newSAXParser().parse(xml("<rss><title>Kanal</title><item><title>Sak</title></item></rss>"), next);
		assertEquals("Sak", next.getParsedData().get(0).title);
	}

	@Test
	public void anErrorDocumentGivesItsCode() {
		// The code text is trimmed of spaces, and an error element with no code gives an empty
		// string rather than null.
		assertEquals("UNAUTHORIZED", parser.getError(xml("<error><message>Nei</message><code> UNAUTHORIZED </code></error>")));
		assertEquals("", parser.getError(xml("<error/>")));
	}

	@Test
	public void aStreamListGivesTheHighestBitrateOnWifiElseTheLowest() {
		// Bitrates come as 700, 1500, 300, so neither expected pick is simply the first or last
		// entry.
		String list = "<playback><items><item><url>http://s/700</url><bitrate>700</bitrate></item>"
				+ "<item><url>http://s/1500</url><bitrate>1500</bitrate></item><item><url>http://s/300</url><bitrate>300</bitrate></item></items></playback>";
		assertEquals("http://s/1500", parser.getVideo(xml(list), true));
		assertEquals("http://s/300", parser.getVideo(xml(list), false));
		// An empty stream list gives null.
		assertNull(parser.getVideo(xml("<playback><items/></playback>"), true));
	}
}
