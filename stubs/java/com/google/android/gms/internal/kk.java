package com.google.android.gms.internal;

import android.util.Log;

/** Stand-in for Play services' ads logger. */
public final class kk {
    public static void b(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
