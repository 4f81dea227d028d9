package verify.synjones.com.authenmetric.app.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** Creates (if needed) and returns the folder <external storage>/authenliveness/<dirName>. */
    public static String initPath(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "authenliveness/" + dirName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
