package com.google.android.gms.internal;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

/** Stand-in for Play services' ad view delegate: keeps the listener, the sizes and the ad unit id; loads no ad. */
public final class ato {
    private a_2 listener;
    private d_2[] sizes;
    private String adUnitId;

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(d_2[] sizes) {
        this.sizes = sizes;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public a_2 b() {
        return listener;
    }

    /** The first size, or null. */
    public d_2 c() {
        return sizes == null || sizes.length == 0 ? null : sizes[0];
    }

    public String e() {
        return adUnitId;
    }
}
