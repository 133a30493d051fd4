package com.calteren.wamiAPP.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves, read only, the files of the app files directory to the pages of WebFragment, which
 * rewrites their images and style sheets to content://<app_name, spaces as _>/<absolute path>.
 * The path of the address is the absolute path of the file.
 */
public class LocalFileContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file;
		try {
			String root = getContext().getFilesDir().getCanonicalPath() + File.separator;
			file = new File(uri.getPath()).getCanonicalFile();
			if (!file.getPath().startsWith(root)) {
				throw new FileNotFoundException(uri.getPath());
			}
		} catch (IOException e) {
			throw new FileNotFoundException(uri.getPath());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
