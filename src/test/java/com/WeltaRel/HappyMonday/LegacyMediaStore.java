package com.WeltaRel.HappyMonday;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Stand-in for the device's MediaStore images table as an app that targets SDK 28 with storage
 * permission sees it: a row keeps the _data path that it is inserted with, and a query on _data
 * finds it. Robolectric's own MediaStore refuses that column, as it does for apps of SDK 30 on.
 */
public class LegacyMediaStore extends ContentProvider {

    private final ArrayList<String> paths = new ArrayList<String>();
    // Every cursor handed out, so a test can see that each was closed
    final ArrayList<Cursor> cursors = new ArrayList<Cursor>();

    @Override
    public boolean onCreate() {
        return true;
    }

    // Only the query that Gallery97110 makes: the _id of the row whose _data is the argument
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
        int id = paths.indexOf(selectionArgs[0]) + 1;
        if (id > 0) {
            cursor.addRow(new Object[] {id});
        }
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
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
