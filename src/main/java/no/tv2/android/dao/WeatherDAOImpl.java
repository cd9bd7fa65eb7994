/*
 * Fetches an XML point forecast for a coordinate pair and copies its values into a new Weather. It
 * first requests the URL with dot decimals and, if that fails, retries with comma decimals. The
 * children of every pointforecast element are read, so a later element overwrites values from an
 * earlier one. Errors are logged, and the Weather is still returned with name and coordinates set
 * and forecast fields possibly null.
 */
package no.tv2.android.dao;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.tv2.android.beans.Weather;
import no.tv2.android.util.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WeatherDAOImpl implements WeatherDAO {
    @Override
    public Weather getWeather(final CharSequence name, final float lon, final float lat) {
	final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// Keep the parser from loading external entities where the platform supports it
	try {
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (ParserConfigurationException ignored) {
	}
	Document dom;
	final Weather w = new Weather();
	w.name = name;
	w.lat = lat;
	w.lon = lon;
	try {
	    final String sUrl1 = "http://full.storm.no/kunder/havn/wod.aspx?lat=" + lat + "&lon=" + lon;
	    // The same request with comma decimals, e.g. lat 59.919 becomes "59,919".
	    final String sUrl2 = "http://full.storm.no/kunder/havn/wod.aspx?lat=" + String.valueOf(lat).replace('.', ',') + "&lon="
		    + String.valueOf(lon).replace('.', ',');
	    final DocumentBuilder builder = factory.newDocumentBuilder();
	    try {
		dom = builder.parse(getInputStream(sUrl1));
	    } catch (Exception e) {
		dom = builder.parse(getInputStream(sUrl2));
	    }
	    final Element root = dom.getDocumentElement();
	    final NodeList items = root.getElementsByTagName("pointforecast");
	    for (int i = 0; i < items.getLength(); i++) {
		final Node item = items.item(i);
		final NodeList properties = item.getChildNodes();
		for (int j = 0; j < properties.getLength(); j++) {
		    final Node property = properties.item(j);
		    final String nodeName = property.getNodeName();

		    // An element with no text child throws here, which stops parsing while keeping the
		    // fields already read.
		    if (nodeName.equalsIgnoreCase("windspeed")) {
			w.windspeed = property.getFirstChild().getNodeValue().trim();
		    } else if (nodeName.equalsIgnoreCase("temperature")) {
			w.temperature = property.getFirstChild().getNodeValue().trim();
		    } else if (nodeName.equalsIgnoreCase("symbol")) {
			// The value is lower-cased and prefixed, so "ABC" becomes "weatherabc"; windarrow is
			// handled the same way.
			w.symbol = "weather" + property.getFirstChild().getNodeValue().trim().toLowerCase();
		    } else if (nodeName.equalsIgnoreCase("windarrow")) {
			w.windarrow = "weather" + property.getFirstChild().getNodeValue().trim().toLowerCase();
		    }
		}
	    }
	} catch (Exception e) {
	    Utils.log(WeatherDAOImpl.class.getSimpleName(), Log.WARN, e);
	}
	return w;
    }

    private InputStream getInputStream(final String url) throws Exception {
	final URL url1 = new URL(url);
	final URLConnection con = url1.openConnection();
	// Turns off caching so each call goes to the server.
	con.setUseCaches(false);
	return con.getInputStream();
    }
}
