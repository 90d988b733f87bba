package com.google.android.gms.internal;

/** Stand-in for a Play services marker annotation. */
public @interface ak {
}
