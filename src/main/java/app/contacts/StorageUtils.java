/*
 * Finds the external storage root and the app's folders under it. getStorageRoot caches the path
 * for a minute in static fields shared by all callers, and the other two methods build Domashka
 * and Domashka/temp below it.
 */
package app.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

import app.text.TextConcat;
import ru.mitabex.domashka.MainApplication;

public class StorageUtils {
    /**
     * Cache lifetime in milliseconds: 60000 is one minute.
     */
    private static final int CACHED_TIME = 60000; // единица измерения - миллисекунда...
    private static final int EXTERNAL_PATH = 1;
    /**
     * Only the slot at EXTERNAL_PATH, index 1, is filled.
     */
    public final static String[] cachedStoragePaths = {"", "", ""};
    public static long lastCheckTime = 0;

    public static void createAppDirectories(boolean forceDirectories) {
        // If the user did not give us permission, do nothing to not disturb him.
        if (ContextCompat.checkSelfPermission(MainApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // do the required subdirectories exist? Create them if not
            String root = StorageUtils.getStorageRoot();
            // An empty root means storage is unavailable, so no folders are made.
            if (!root.isEmpty()) {
                String strAppDirectory = root + File.separator + "Domashka";
                File fAppDirectory = new File(strAppDirectory);
                if (!fAppDirectory.exists()) {
                    fAppDirectory.mkdirs();
                }
                File fTempDir = new File(StorageUtils.getTempDirectory());
                if(!fTempDir.exists()) {
                    fTempDir.mkdirs();
                }
            }
        } catch (Exception ignored) {
        }
    }

    static public String getStorageRoot() {
        String strPath;
        long now = System.currentTimeMillis();
        // lastCheckTime starts at 0, so the first call always checks. Example: after a check at
        // 100000 ms, calls up to 160000 ms reuse the cache.
        if (lastCheckTime < (now - CACHED_TIME)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                cachedStoragePaths[EXTERNAL_PATH] = strPath;
                lastCheckTime = now;
            } else {
                // An unmounted state is not cached: lastCheckTime keeps its old value, so the next
                // call checks again.
                strPath = "";
            }
        } else {
            // Within the minute the cached path is returned without checking whether storage is
            // still mounted.
            strPath = cachedStoragePaths[EXTERNAL_PATH];
        }
        return strPath;
    }

    static public String getTempDirectory() {
        String strPath = StorageUtils.getStorageRoot();
        if (strPath.isEmpty()) {
            return "";
        }
        // Produces root/Domashka/temp/ with a trailing separator, so callers can append a file
        // name directly.
        strPath = TextConcat.concat(strPath).append(File.separator).append("Domashka").append(File.separator).append("temp").append(File.separator).toString();
        return strPath;
    }
}
