/*
 * Reads the installed app's own version code from the package manager, returning -1 when the
 * package lookup fails.
 */
package cn.com.elnetor.app.mftg.update.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class UpdateUtils {

    private UpdateUtils() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
