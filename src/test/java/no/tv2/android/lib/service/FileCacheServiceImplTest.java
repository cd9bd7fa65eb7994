/*
 * Checks that FileCacheServiceImpl returns stored text and images by key and treats them as gone
 * once their files are older than the allowed age. Ages are faked by moving back each file's
 * last-modified time, at the kind/key.tcf path the cache is expected to write to.
 */
package no.tv2.android.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheServiceImplTest {
	private static final long HOUR = 3600 * 1000L;

	/**
	 * Backdates the cache file so it looks millis old; the returned file is only a path for later
	 * checks.
	 */
	private static File age(File dir, String kind, String key, long millis) {
		File file = new File(dir, kind + "/" + key + ".tcf");
		file.setLastModified(System.currentTimeMillis() - millis);
		return file;
	}

	@Test
	public void textIsKeptPerKeyAndExpiresByAge() {
		// With external storage removed, text is expected under the app's internal cache dir,
		// which is where the checks below look for it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CacheService cache = new FileCacheServiceImpl(RuntimeEnvironment.getApplication());
		cache.cache("a", "<products>1</products>");
		cache.cache("b", "andre");
		assertEquals("<products>1</products>", cache.getText("a"));
		assertEquals("andre", cache.getText("b"));

		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		age(dir, "txt", "a", 7 * HOUR);
		assertEquals("<products>1</products>", cache.getText("a"));
		// Seven hours passes the default age check above but fails a six-hour limit, and the stale
		// file is then deleted rather than only skipped.
		assertNull(cache.getText("a", 6 * HOUR));
		assertFalse(new File(dir, "txt/a.tcf").exists());

		// At 25 hours even the default age check fails; a key never stored also reads back null.
		age(dir, "txt", "b", 25 * HOUR);
		assertNull(cache.getText("b"));
		assertNull(cache.getText("never"));
	}

	@Test
	public void imagesAreKeptOnExternalStorageForADay() {
		// With storage mounted, images are expected under the external cache dir, which is where
		// the file is backdated below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CacheService cache = new FileCacheServiceImpl(RuntimeEnvironment.getApplication());
		cache.cache("logo", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertNotNull(cache.getImage("logo"));

		age(RuntimeEnvironment.getApplication().getExternalCacheDir(), "images", "logo", 25 * HOUR);
		assertNull(cache.getImage("logo"));
	}
}
