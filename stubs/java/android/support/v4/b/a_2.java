package android.support.v4.b;

import android.content.Context;

/** Stand-in for the support library's context helper. */
public class a_2 {
    /** Checks a permission. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
