/*
 * Whatever URI it receives, openFile opens the same temp_photo file in the app's files folder, in
 * the mode the caller asks for, so a camera app can write the picture through CONTENT_URI. Every
 * other operation does nothing: query and insert return null, and delete and update report zero
 * rows.
 */
package com.image.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gives the camera the files folder's temp_photo, where MainTskActivity keeps the photo when
 * external storage is not mounted. Only files are served: there are no rows to query or change.
 */
public class mProvider extends ContentProvider {
    /**
     * The authority part has to match the authority the provider is declared under for this URI to
     * reach it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.freesharpapps.reverse.image.search.provider/temp_photo");

    @Override
    public boolean onCreate() {
        // Returning true reports the provider loaded; there is nothing to set up.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), "temp_photo");
        // parseMode turns "w" into write-only with create and truncate, so a new picture replaces
        // the previous one.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, matching the one file served.
        return "image/jpeg";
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
