/*
 * Looks up the forecast for a named place at given coordinates.
 */
package no.tv2.android.dao;

import no.tv2.android.beans.Weather;

public interface WeatherDAO {
    Weather getWeather(final CharSequence name, final float lon, final float lat);
}
