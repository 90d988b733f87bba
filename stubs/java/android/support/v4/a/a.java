package android.support.v4.a;

import android.app.Activity;

/** Stand-in for the support library's activity helper. */
public class a {
    /** Says whether to show a rationale for the permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Requests the permissions. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
