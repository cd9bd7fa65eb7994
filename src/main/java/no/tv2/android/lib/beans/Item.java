/*
 * Plain data holder for a listed entry; the bitmap sits behind a SoftReference, so the garbage
 * collector can clear it under memory pressure.
 */
package no.tv2.android.lib.beans;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Date;

public class Item {

	public String title;
	public String image;
	public String link;
	public Date date;
	public String progId;
	public SoftReference<Bitmap> bm;// used as a cache
	public String parentName;

}
