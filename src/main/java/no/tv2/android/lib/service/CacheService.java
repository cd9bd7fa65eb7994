/*
 * Key-based cache for text and bitmaps; one text lookup takes a caller-chosen time-to-live.
 */
package no.tv2.android.lib.service;

import android.graphics.Bitmap;

public interface CacheService {

	public void cache(String key, String text);
	public void cache(String key, Bitmap image);
	public String getText(String key);
	public String getText(String key, long ttl);
	public Bitmap getImage(String key);
}
