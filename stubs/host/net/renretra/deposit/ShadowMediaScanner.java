package net.renretra.deposit;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's media scanner, which Robolectric lacks (robolectric.properties installs it
 * for every run). A file that exists gets one row in the media store with its path as _data; the
 * callback then gets the path and that row's URI, or null for a file that does not exist.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
		ContentResolver resolver = context.getContentResolver();
		for (String path : paths) {
			Uri uri = null;
			if (new File(path).exists()) {
				try (Cursor c = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {Images.Media._ID},
						Images.Media.DATA + " = ?", new String[] {path}, null)) {
					if (c.moveToFirst()) {
						uri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
					}
				}
				if (uri == null) {
					uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
					ContentValues data = new ContentValues();
					data.put(Images.Media.DATA, path);
					resolver.update(uri, data, null, null);
				}
			}
			Uri scanned = uri;
			new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, scanned));
		}
	}
}
