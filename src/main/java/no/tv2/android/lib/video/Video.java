/*
 * Fetches the playable stream address for a programme from the web API and folds the three
 * authorization error markers into one. getNonPremiumVideoUrl calls getVideoLink, which issues a
 * GET with the caller's User-Agent, passes a 200 body to the feed parser's video lookup and turns
 * any other status into a marker string. Any exception along the way leaves the result null.
 */
package no.tv2.android.lib.video;

import android.util.Log;

import no.tv2.android.lib.util.Constants;
import no.tv2.android.lib.util.Utils;
import no.tv2.android.lib.xml.FeedParser;
import no.tv2.android.lib.xml.FeedParserSaxImpl;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class for getting the stream uri for a video
 */
public class Video {
	/**
	 * Error results start with "#ERR", the status code and the parsed error code, so these markers
	 * are matched by prefix.
	 */
	public final static String UNAUTHORIZED = "#ERR401UNAUTHORIZED";
	public final static String AUTHENTICATION_FAILED = "#ERR401AUTHENTICATION_FAILED";
	public final static String SESSION_NOT_AUTHENTICATED = "#ERR401SESSION_NOT_AUTHENTICATED";

	public static String getNonPremiumVideoUrl(String progId, String userAgent, boolean isWifi) {
		String url = null;
		try {
			url = getVideoLink(progId, userAgent, isWifi);
			if (url != null) {
				// All three 401 variants collapse to SESSION_NOT_AUTHENTICATED, so callers test
				// one value; other error strings pass through unchanged.
				if (url.startsWith(AUTHENTICATION_FAILED)
						|| url.startsWith(SESSION_NOT_AUTHENTICATED)
						|| url.startsWith(UNAUTHORIZED)) {
					url = SESSION_NOT_AUTHENTICATED;
				}
			} else {
				url = null;
			}
		} catch (Exception e) {
			Utils.log(Video.class.getSimpleName(), Log.DEBUG, e);
		}
		return url;
	}

	// Gets the stream link for a video, or "#ERR" + status code + error code on failure
	private static String getVideoLink(String progID, String useragent, boolean isWifi) {
		DefaultHttpClient client = null;
		String result = null;
		try {
			client = new DefaultHttpClient();
			String videoUrl = Constants.SUMO_API_PREFIX + "mobil/asset/"
					+ progID + "/play";

			HttpGet request = new HttpGet(videoUrl);
			request.setHeader("User-Agent",useragent);
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();

			FeedParser xmlHandler = new FeedParserSaxImpl();
			int statusCode = response.getStatusLine().getStatusCode();
			// Example: a 401 whose body yields the code AUTHENTICATION_FAILED becomes
			// "#ERR401AUTHENTICATION_FAILED".
			switch(statusCode){
				case 200:
					result = xmlHandler.getVideo(entity.getContent(), isWifi);
                    if (entity != null) {
                        entity.consumeContent();
                    }
					break;
				default:
					String errorMessage = xmlHandler.getError(entity.getContent());
					result = "#ERR" + statusCode + errorMessage;
			}
		} catch (Exception e) {
			Utils.log(Video.class.getSimpleName(), Log.WARN, e);
		} finally {
			if (client != null) {
				try {
					// Shutting down the connection manager releases the client's connections
					// whether or not the request succeeded.
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
}
