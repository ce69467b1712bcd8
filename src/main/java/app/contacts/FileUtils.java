/*
 * Copies a picked file from a content or file URI into a new folder under the app's temp directory
 * and returns the copy. The copy's name is the caller's base name plus the source's extension.
 * splitFileName supplies that extension and also works on its own, and rename moves a file to a
 * new name in its own folder. copyToTemp needs StorageUtils to report a temp directory; an empty
 * path means no storage, and the copy then fails with IOException before anything is written.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies, splits and renames attachment files.
 */
public class FileUtils {

    /**
     * Copies a picked file into a new subfolder of the temp directory, named name plus the
     * source's extension, taken from its display name or else from its path.
     */
    public static File copyToTemp(Context context, Uri source, String name) throws IOException {
        // Fallback name for file URIs, and for content URIs whose provider gives no display name.
        String sourceName = source.getLastPathSegment();
        if (ContentResolver.SCHEME_CONTENT.equals(source.getScheme())) {
            // Only the display-name column is asked for; query may return null, and then the path
            // segment stays.
            Cursor cursor = context.getContentResolver().query(source, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    sourceName = cursor.getString(0);
                }
                cursor.close();
            }
        }
        String tempDirectory = StorageUtils.getTempDirectory();
        if (tempDirectory.isEmpty()) {
            throw new IOException("no storage");
        }
        // The folder name is the temp path followed directly by the current time in milliseconds.
        // If that folder already exists, the suffixes "_1", "_2" and so on are tried, each with a
        // fresh time, until a free name turns up.
        File dir = new File(tempDirectory + System.currentTimeMillis());
        for (int i = 1; dir.exists(); i++) {
            dir = new File(tempDirectory + System.currentTimeMillis() + "_" + i);
        }
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // A null source name counts as "", which has no extension; a display name "scan.2.png"
        // with name "page1" gives "page1.png".
        File target = new File(dir, name + splitFileName(sourceName != null ? sourceName : "")[1]);
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("cannot read " + source);
        }
        // Both streams close here even when a read or write fails; the IOException then reaches
        // the caller, and the new folder with a partial file stays on disk.
        try (InputStream is = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    /**
     * Splits a file name into {base, extension}; the extension keeps its dot and is "" when
     * there is none.
     */
    public static String[] splitFileName(String fileName) {
        // The last dot decides: "a.tar.gz" gives {"a.tar", ".gz"} and ".hidden" gives {"",
        // ".hidden"}; a null name throws NullPointerException.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return new String[]{fileName, ""};
        }
        return new String[]{fileName.substring(0, dot), fileName.substring(dot)};
    }

    /**
     * Renames the file inside its folder. Returns the renamed file, or the file itself when the
     * rename fails.
     */
    public static File rename(File file, String newName) {
        // renameTo reports failure with false rather than an exception, so callers tell success by
        // comparing the returned file with the one they passed.
        File renamed = new File(file.getParentFile(), newName);
        return file.renameTo(renamed) ? renamed : file;
    }
}
