// Stand-in for the phone framework's android.os.MotoEnvironment (the maker's addition to
// android.os): the alternate (removable) storage volume beside the primary external storage.
package android.os;

import java.io.File;

public class MotoEnvironment {

    /** The removable card, mounted beside the primary external storage. */
    public static File getExternalAltStorageDirectory() {
        File primary = Environment.getExternalStorageDirectory();
        File parent = primary.getParentFile();
        return new File(parent != null ? parent : primary, "sdcard-ext");
    }

    public static String getExternalAltStorageState() {
        return getExternalAltStorageDirectory().isDirectory() ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED;
    }

    public static boolean isExternalStorageDirectory(String path) {
        return path != null && new File(path).getAbsoluteFile().equals(Environment.getExternalStorageDirectory().getAbsoluteFile());
    }

    public static boolean isInExternalStorageDirectory(String path) {
        return path != null && path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
    }
}
