/*
 * Turns XML feeds into lists of items, categories and assets, an error code and a chosen stream
 * url, each through a new SAX handler per call. The three list methods hand a URL to the private
 * parse(String, ...), which opens the connection and passes its stream on to parse(InputStream,
 * ...); getError and getVideo skip the fetch and parse a stream they are given. Both parse methods
 * log any exception and return false, and the list methods check that flag before reading the
 * handler's data.
 */
package no.tv2.android.lib.xml;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import no.tv2.android.lib.beans.Asset;
import no.tv2.android.lib.beans.Item;
import no.tv2.android.lib.util.Utils;
import no.tv2.android.lib.xml.handler.AssetHandler;
import no.tv2.android.lib.xml.handler.CategoryHandler;
import no.tv2.android.lib.xml.handler.ErrorHandler;
import no.tv2.android.lib.xml.handler.ItemHandler;
import no.tv2.android.lib.xml.handler.VideoHandler;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX implementation of FeedParser. The parse methods are given a feed URL, fetch it and give an
 * empty list when the fetch or the parse fails.
 */
public class FeedParserSaxImpl implements FeedParser {

	@Override
	public List<Item> parseItems(String xml) {
		ItemHandler handler = new ItemHandler();
		// A failed parse gives null here, and a null from the handler is turned into a new empty
		// list as well, so these methods never return null.
		List<Item> result = parse(xml, handler) ? handler.getParsedData() : null;
		return result != null ? result : new ArrayList<Item>();
	}

	@Override
	public List<Item> parseCategories(String xml) {
		CategoryHandler handler = new CategoryHandler();
		List<Item> result = parse(xml, handler) ? handler.getParsedData() : null;
		return result != null ? result : new ArrayList<Item>();
	}

	@Override
	public List<Asset> parseAssets(String xml) {
		AssetHandler handler = new AssetHandler();
		List<Asset> result = parse(xml, handler) ? handler.getParsedData() : null;
		return result != null ? result : new ArrayList<Asset>();
	}

	@Override
	public String getError(InputStream xml) {
		ErrorHandler handler = new ErrorHandler();
		// The success flag is not checked, so whatever the handler collected before a failure is
		// still returned.
		parse(xml, handler);
		return handler.getParsedData();
	}

	/**
	 * The url of the highest bitrate when isOverride (on wifi) is set, else of the lowest; null
	 * when the list has none.
	 */
	@Override
	public String getVideo(InputStream xml, boolean isOverride) {
		VideoHandler handler = new VideoHandler();
		parse(xml, handler);
		VideoHandler.VideoElement chosen = null;
		for (VideoHandler.VideoElement e : handler.getParsedData()) {
			// The strict comparison keeps the first of equal bitrates, and entries without a url
			// are skipped. For bitrates 700, 1500 and 300, isOverride gives 1500 and its absence
			// gives 300.
			if (e.url != null && (chosen == null || (isOverride ? e.bitrate > chosen.bitrate : e.bitrate < chosen.bitrate))) {
				chosen = e;
			}
		}
		return chosen != null ? chosen.url : null;
	}

	private boolean parse(String url, DefaultHandler handler) {
		InputStream in = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			in = conn.getInputStream();
			// The stream goes on open; the finally below closes it whether the parse succeeds,
			// fails or throws.
			return parse(in, handler);
		} catch (Exception e) {
			Utils.log(FeedParserSaxImpl.class.getSimpleName(), Log.WARN, e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private boolean parse(InputStream in, DefaultHandler handler) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			return true;
		} catch (Exception e) {
			Utils.log(FeedParserSaxImpl.class.getSimpleName(), Log.WARN, e);
			return false;
		}
	}
}
