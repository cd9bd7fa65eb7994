package no.tv2.android.lib.service;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParserFactory;

import no.tv2.android.lib.util.Utils;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the services that read XML over HTTP.
 */
public abstract class AbstractXMLService {

	/**
	 * The body of the answer as UTF-8 text, or null when the request fails.
	 */
	protected String getXML(String url) {
		InputStream in = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setUseCaches(false);
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			Utils.log(AbstractXMLService.class.getSimpleName(), Log.WARN, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Parses the text into the handler; a null text leaves the handler untouched.
	 */
	protected void parseXML(String xml, DefaultHandler handler) {
		if (xml == null) {
			return;
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			Utils.log(AbstractXMLService.class.getSimpleName(), Log.WARN, e);
		}
	}
}
