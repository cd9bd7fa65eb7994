/*
 * Holds a place name, its coordinates and forecast text fields, plus a preset list of Norwegian
 * towns. The preset entries carry only name and coordinates; WeatherDAOImpl fills the forecast
 * fields on a fresh instance. getLink turns name and coordinates into a weather page address,
 * choosing one of three forms depending on which values are present.
 */
package no.tv2.android.beans;

import android.net.Uri;

public class Weather {

    /**
     * getLink appends the parameters below as "lat=..&lon=..&name=...".
     */
    public static final String STORM_URL = "http://wap.news-portal.example/wap/vaeret/check?go=/simple.aspx?";
    public static final String STORM_URL_PARAM_LAT = "lat=";
    public static final String STORM_URL_PARAM_LON = "lon=";
    public static final String STORM_URL_PARAM_NAME = "name=";

    /**
     * Each entry is given as name, latitude, longitude, in that order.
     */
    public static final Weather[] WEATHER_LOCATIONS = {
	    new Weather("Arendal", 58.462f, 8.772f),
	    new Weather("Bergen", 60.382f, 5.349f),
	    new Weather("Bodø", 67.283f, 14.385f),
	    new Weather("Drammen", 59.745f, 10.204f),
	    new Weather("Fredrikstad", 59.211f, 10.940f),
	    new Weather("Gjøvik", 60.797f, 10.691f),
	    new Weather("Halden", 59.133f, 11.387f),
	    new Weather("Hamar", 60.795f, 11.068f),
	    new Weather("Haugesund", 59.415100f, 5.267f),
	    new Weather("Harstad", 68.802f, 16.536f),
	    new Weather("Horten", 59.428f, 10.490f),
	    new Weather("Kongsberg", 59.669f, 9.649f),
	    new Weather("Kristiansand", 58.147f, 7.995f),
	    new Weather("Larvik", 59.054f, 10.034f),
	    new Weather("Lillehammer", 61.116f, 10.465f),
	    new Weather("Mo i Rana", 66.312f, 14.140f),
	    new Weather("Molde", 62.738f, 7.159f),
	    new Weather("Moss", 59.436f, 10.657f),
	    new Weather("Oslo", 59.919f, 10.717f),
	    new Weather("Porsgrunn", 59.143f, 9.656f),
	    new Weather("Sandefjord", 59.132f, 10.216f),
	    new Weather("Sandnes", 58.856f, 5.734f),
	    new Weather("Sarpsborg", 59.285f, 11.109f),
	    new Weather("Skien", 59.210f, 9.608f),
	    new Weather("Stavanger", 58.966f, 5.703f),
	    new Weather("Steinkjer", 64.014f, 11.496f),
	    new Weather("Tromsø", 69.650f, 18.955f),
	    new Weather("Trondheim", 63.430f, 10.390f),
	    new Weather("Tønsberg", 59.268f, 10.407f),
	    new Weather("Ålesund", 62.473f, 6.154f) };

    /**
     * Zero means unset; getLink treats any value that is not positive as missing.
     */
    public float lat = 0.0f;
    public float lon = 0.0f;
    public CharSequence name;
    public CharSequence windspeed;
    public CharSequence temperature;
    public CharSequence symbol;
    public CharSequence windarrow;

    public Weather() {
    }

    public Weather(final String name, final float lat, final float lon) {
	this.name = name;
	this.lat = lat;
	this.lon = lon;
    }

    /**
     * For Oslo this gives STORM_URL + "lat=59.919&lon=10.717&name=Oslo", and "Mo i Rana" is
     * encoded as "Mo%20i%20Rana". Without a name, the name parameter is left empty. If either
     * coordinate is zero or negative, only the bare STORM_URL is returned.
     */
    public CharSequence getLink() {
	String sRet;
	if(name != null && lon > 0  && lat > 0) {
	    sRet = STORM_URL + STORM_URL_PARAM_LAT + lat + "&" + STORM_URL_PARAM_LON + lon
		    + "&" + STORM_URL_PARAM_NAME + Uri.encode(name.toString());
	} else if(lon > 0  && lat > 0) {
	    sRet = STORM_URL + STORM_URL_PARAM_LAT + lat + "&" + STORM_URL_PARAM_LON + lon
		    + "&" + STORM_URL_PARAM_NAME;
	} else {
	    sRet = STORM_URL;
	}
	return sRet;
    }
}
