/*
 * The host's part (Robolectric): the device's media store, which Robolectric leaves out. A small provider over an
 * in-memory SQLite table of the SD card's pictures: it scans a file into the table (MediaStore.scanFile, as Android does
 * when the app starts the camera with a file:// output) and answers MediaStore.Images.Media queries: the album's, and
 * a picture's own (its file, where a camera app writes the photo for a content:// output). A test registers it with
 * Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY) and puts pictures on the card with picture().
 */
package com.telnovex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;

public class MediaProvider extends ContentProvider {
	private SQLiteDatabase db;

	/** Writes a one-colour JPEG under the SD card (path like "DCIM/Camera/a.jpg") and has it scanned. */
	public static File picture(String path, int color) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			jpeg(out, color);
		}
		MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), file);
		return file;
	}

	/** What a camera writes: a small one-colour photo. */
	public static void jpeg(OutputStream out, int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, bucket_id TEXT, bucket_display_name TEXT, date_modified INTEGER)");
		return true;
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		File file = new File(path);
		ContentValues row = new ContentValues();
		row.put(Media.DATA, path);
		row.put(Media.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
		row.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		row.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
		db.insertWithOnConflict("images", null, row, SQLiteDatabase.CONFLICT_IGNORE);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI,
				DatabaseUtils.longForQuery(db, "SELECT _id FROM images WHERE _data = ?", new String[] { path })));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.equals(Media.EXTERNAL_CONTENT_URI)) {
			return db.query("images", projection, selection, args, null, null, order == null ? null : order + ", _id DESC");
		}
		// one picture (content://media/external/images/media/{id}); no thumbnails are made
		boolean picture = uri.toString().startsWith(Media.EXTERNAL_CONTENT_URI + "/");
		return picture ? db.query("images", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null) : null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * This inserts nothing and returns null, unlike Android's media provider, which adds the row
	 * and returns its Uri.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
