package com.drameto.learn_ateso;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The gallery a user picks a picture from: content://test.images/NAME is a small JPEG-like file.
 */
public class TestImageProvider extends ContentProvider {

    /**
     * TestSupport registers the provider under this same authority, and uri builds every address
     * with it.
     */
    public static final String AUTHORITY = "test.images";

    /** A real 1x1 PNG, so an ImageView can show the picked picture. */
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The Uri a picker hands back for the picture NAME. */
    public static Uri uri(String name) {
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{"/gallery/" + uri.getLastPathSegment(), uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // Each open writes a fresh temp file, so every reader gets its own copy, read from the
            // start.
            File file = File.createTempFile("gallery", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(PICTURE);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // openFile may only declare FileNotFoundException, so the IOException is rethrown as
            // one with the same message.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * Opening as "image/*" (ImageView.setImageURI's decoder) is refused, as some galleries do, so the
     * decoder falls back to a stream: Robolectric's decoder has no file-descriptor path on SDK 35.
     */
    @Override
    public android.content.res.AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
            android.os.Bundle opts) throws FileNotFoundException {
        if ("*/*".equals(mimeTypeFilter)) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        throw new FileNotFoundException("open " + uri + " as a stream");
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports image/jpeg, whatever name it carries.
        return "image/jpeg";
    }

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
