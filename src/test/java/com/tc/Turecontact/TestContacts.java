/*
 * Serves the contacts authority for tests. After register(), CallHelper.contactExists lookups land
 * in query, the only method that does any work.
 */
package com.tc.Turecontact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The tests' stand-in for Android's contacts provider, which Robolectric lacks: it answers the
 * phone lookup with one contact, Alice Smith on 5550100.
 */
public class TestContacts extends ContentProvider {

	static void register() {
		Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Columns come from the caller's projection, and the row always supplies three values, so
		// the projection must have three columns or addRow throws.
		MatrixCursor cursor = new MatrixCursor(projection);
		// The number being looked up is the URI's last segment. Any other number yields an empty
		// cursor, which the tests see as an unknown sender.
		if ("5550100".equals(uri.getLastPathSegment()))
			cursor.addRow(new Object[] { 1, "5550100", "Alice Smith" });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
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
