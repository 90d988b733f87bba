package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Play services' ad size: a width and a height in dp. */
public final class d_2 {
    private final int width;
    private final int height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Height in pixels. */
    public int a(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    /** Width in pixels. */
    public int b(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }
}
