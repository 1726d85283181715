// Stand-in for the expansion zip library's APEZProvider (Google's outside library, not available
// here): a ContentProvider that answers, for its own authority only, from the entries of the app's
// main expansion file (main.<versionCode>.<package>.obb in the obb folder), when that file exists.
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class APEZProvider extends ContentProvider {
    public static final String FILENAME = "ZPFN";
    public static final String UNCOMPRESSEDLEN = "ZUNL";
    public static final String COMPRESSEDLEN = "ZCOL";

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The app's main expansion zip, or null when it is not there. */
    private ZipFile openZip() {
        Context c = getContext();
        try {
            int version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            // Only the main file is read here, whereas the library's provider also reads the patch
            // expansion file.
            File f = new File(c.getObbDir(), "main." + version + "." + c.getPackageName() + ".obb");
            return f.isFile() ? new ZipFile(f) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String entryName(Uri uri) {
        String path = uri.getPath();
        return path == null ? "" : path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!getAuthority().equals(uri.getAuthority())) return null;
        ZipFile zip = openZip();
        if (zip == null) return null;
        try {
            ZipEntry e = zip.getEntry(entryName(uri));
            if (e == null) return null;
            // These columns are fixed whatever the projection, whereas the library's provider
            // returns the asked columns and offers more of them.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", FILENAME, UNCOMPRESSEDLEN, COMPRESSEDLEN});
            cursor.addRow(new Object[] {0, e.getName(), e.getSize(), e.getCompressedSize()});
            return cursor;
        } finally {
            try { zip.close(); } catch (IOException ignored) { }
        }
    }

    /** Copies the entry out of the zip into the cache and hands that copy out read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ZipFile zip = getAuthority().equals(uri.getAuthority()) ? openZip() : null;
        if (zip == null) throw new FileNotFoundException(uri.toString());
        try {
            ZipEntry e = zip.getEntry(entryName(uri));
            if (e == null || e.isDirectory() || e.getName().contains("..")) throw new FileNotFoundException(uri.toString());
            // Copying lets compressed entries open, whereas the library's provider hands out a
            // descriptor into the zip itself, which works only for stored entries.
            File out = new File(getContext().getCacheDir(), "apez/" + e.getName());
            out.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(e); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            }
            return ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException ex) {
            throw new FileNotFoundException(ex.toString());
        } finally {
            try { zip.close(); } catch (IOException ignored) { }
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/asset";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
