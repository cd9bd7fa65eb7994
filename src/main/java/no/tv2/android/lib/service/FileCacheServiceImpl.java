/*
 * Stores cached text and bitmaps as files in separate text and image subfolders, each named after
 * its key plus a fixed extension, and treats a file as stale once its last-modified time is older
 * than a time-to-live. The constructor uses external storage when it is mounted and falls back to
 * the internal cache directory for text; images are cached and read only on external storage.
 * Construction also creates the folders with .nomedia markers and starts a background task that
 * deletes stale files. Reads delete a stale file when they find one and return null.
 */
package no.tv2.android.lib.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import no.tv2.android.lib.util.Utils;

public class FileCacheServiceImpl implements CacheService {

	private static final String LOG_CLASS = FileCacheServiceImpl.class.getSimpleName();
	private final Context ctx;
	private static final String TEXT_DIR = "txt";
	private static final String IMAGES_DIR = "images";
	/**
	 * This is 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which still fits in an
	 * int.
	 */
	private static final long DEFAULT_TTL = 1000 * 60 * 60 * 24; // 1 day
	private static final String EXTENSION = ".tcf";
	/**
	 * Set only when a mounted external cache directory was resolved; every read and write checks
	 * it to choose where files go.
	 */
	private boolean hasWriteableExternalStorage = false;
	private final File internalCacheDir;
	private File externalCacheDir;

	public FileCacheServiceImpl(Context appContext) {
		ctx = appContext;
		// Used for folder setup and the startup cleanup; the text methods ask the context for this
		// directory again.
		internalCacheDir = ctx.getCacheDir();
		String state = Environment.getExternalStorageState();
		// Any state other than mounted, such as read-only, leaves external storage unused.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// API Level 8 exposes specific external directory
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				Utils.log(LOG_CLASS, Log.DEBUG, String.format("externalCacheDir: %s", ctx.getExternalCacheDir()));
				externalCacheDir = ctx.getExternalCacheDir();
			} else {
				// Before FroYo, build the app's cache path on external storage by hand
				File extStorageDir = Environment.getExternalStorageDirectory();
				String packageName = ctx.getPackageName();
				externalCacheDir = new File(extStorageDir, String.format("/Android/data/%s/cache/", packageName));
			}
			// getExternalCacheDir can return null, and then the flag stays false and text goes to
			// internal storage.
			if (externalCacheDir != null) {
				Utils.log(LOG_CLASS, Log.DEBUG, String.format("external storage available: %s", externalCacheDir));
				hasWriteableExternalStorage = true;
			}
		}
		// The folders are created here on the calling thread, before the cleanup task starts.
		setupCacheDirectories();
		deleteExpiredFiles();
	}

	/**
	 * Return true if file is expired (older than DEFAULT_TTL).
	 * 
	 * @param file
	 *            a file
	 * @return true if file is expired
	 */
	private static boolean isExpired(File file) {
		return isExpired(file, DEFAULT_TTL);
	}

	/**
	 * Return true if file is older than max age.
	 * 
	 * @param file
	 *            a file
	 * @param maxAge
	 *            the maximum age in milliseconds
	 * @return true if file age is larger than maxAge
	 */
	private static boolean isExpired(File file, long maxAge) {
		// Example: a file written 25 hours ago gives 90,000,000 ms, which is above the default
		// 86,400,000, so it is expired.
		return System.currentTimeMillis() - file.lastModified() > maxAge;
	}

	@Override
	public void cache(String key, String text) {
		boolean cachedOK;
		if (hasWriteableExternalStorage) {
			// Example: key "news" maps to the file txt/news.tcf under the external cache
			// directory.
			File cacheFile = new File(externalCacheDir, String.format("/%s/%s%s", TEXT_DIR, key, EXTENSION));
			// The write result is only logged, so callers get no sign that a write failed.
			cachedOK = Utils.writeTextToFile(text, cacheFile);
		} else {
			File internalCacheDir = ctx.getCacheDir();
			File cacheFile = new File(internalCacheDir, String.format("/%s/%s%s", TEXT_DIR, key, EXTENSION));
			cachedOK = Utils.writeTextToFile(text, cacheFile);
		}
		Utils.log(LOG_CLASS, Log.DEBUG, String.format("text cachedOK? %s", cachedOK));
	}

	@Override
	public void cache(String key, Bitmap image) {
		// only cache image if the external storage is writeable
		if (hasWriteableExternalStorage) {
			String filename = key;
			File imgFile = new File(externalCacheDir, String.format("/%s/%s%s", IMAGES_DIR, filename, EXTENSION));
			boolean cachedOK = Utils.writeImageToFile(image, imgFile);
			Utils.log(LOG_CLASS, Log.DEBUG, String.format("cached image %s --> %s", key, cachedOK));
		}
	}

	@Override
	public String getText(String key) {
		return getText(key, DEFAULT_TTL);
	}

	@Override
	public String getText(String key, long ttl) {
		// The caller's ttl replaces the default, so a file can be fresh for one caller and be
		// deleted by another that passes a shorter ttl.
		String s = null;
		if (hasWriteableExternalStorage) {
			File file = new File(externalCacheDir, String.format("/%s/%s%s", TEXT_DIR, key, EXTENSION));
			if (file.exists()) {
				if (isExpired(file, ttl)) {
					// A stale hit is deleted, not returned, so the next lookup misses at once.
					file.delete();
				} else {
					s = Utils.readStringFromFile(file);
				}
			}
		} else {
			File internalCacheDir = ctx.getCacheDir();
			File cacheFile = new File(internalCacheDir, String.format("/%s/%s%s", TEXT_DIR, key, EXTENSION));
			if (cacheFile.exists()) {
				if (isExpired(cacheFile, ttl)) {
					cacheFile.delete();
				} else {
					s = Utils.readStringFromFile(cacheFile);
				}
			}

		}
		return s;
	}

	@Override
	public Bitmap getImage(String key) {
		Bitmap bitmap = null;
		if (hasWriteableExternalStorage) {
			String filename = key;
			File imageFile = new File(externalCacheDir, String.format("/%s/%s%s", IMAGES_DIR, filename, EXTENSION));
			if (imageFile.exists()) {
				// Images always use the default one-day limit, because no ttl variant exists for
				// them.
				if (isExpired(imageFile)) {
					imageFile.delete();
				} else {
					bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				}
			}
		}
		return bitmap;
	}

	/**
	 * Creates the folder path if needed and adds an empty .nomedia marker, which tells Android's
	 * media scanner to skip the folder's files.
	 */
	private void addNomediaToDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Checked again because mkdirs can fail, and a folder that does not exist gets no marker.
		if (dir.exists()) {
			File nomedia = new File(dir, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					// fail silently
				}
			}
		}
	}

	private void setupCacheDirectories() {
		if (externalCacheDir != null) {
			addNomediaToDir(externalCacheDir);
			File txtDirectory = new File(externalCacheDir, "/" + TEXT_DIR);
			addNomediaToDir(txtDirectory);
			File imageDirectory = new File(externalCacheDir, "/" + IMAGES_DIR);
			addNomediaToDir(imageDirectory);
		}
		if (internalCacheDir != null) {
			addNomediaToDir(internalCacheDir);
			File txtDir = new File(internalCacheDir, TEXT_DIR);
			addNomediaToDir(txtDir);
			File imageDir = new File(internalCacheDir, IMAGES_DIR);
			addNomediaToDir(imageDir);
		}
	}

	private void deleteExpiredFiles() {
		// AsyncTask runs the cleanup off the calling thread, so construction does not wait for it.
		new DeleteExpiredFilesTask(internalCacheDir, externalCacheDir).execute();
	}

	/**
	 * Gets both directories through its constructor; externalCacheDir may be null, and
	 * doInBackground then checks only the internal folders.
	 */
	private class DeleteExpiredFilesTask extends AsyncTask<Void, Void, Void> {

		private final File internalCacheDir;
		private final File externalCacheDir;

		public DeleteExpiredFilesTask(File internalCacheDir, File externalCacheDir) {
			this.internalCacheDir = internalCacheDir;
			this.externalCacheDir = externalCacheDir;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (internalCacheDir != null) {
				checkFilesInDir(new File(internalCacheDir, TEXT_DIR));
				checkFilesInDir(new File(internalCacheDir, IMAGES_DIR));
			}
			if (externalCacheDir != null) {
				checkFilesInDir(new File(externalCacheDir, TEXT_DIR));
				checkFilesInDir(new File(externalCacheDir, IMAGES_DIR));
			}
			return null;
		}

		private void checkFilesInDir(File dir) {
			if (dir.exists()) {
				if (dir.isDirectory()) {
					File[] list = dir.listFiles();
					for (File file : list) {
						// The .nomedia marker is kept so the folders stay hidden from the media
						// scanner; subfolders are not searched.
						if (file.isFile() && !file.getName().equals(".nomedia")) {
							if (isExpired(file)) {
								file.delete();
							}
						}
					}
				}
			}
		}
	}

}
