package com.google.android.gms.ads;

/** Stand-in for Play services' ad listener type; no ad is ever loaded, so nothing calls it. */
public abstract class a_2 {
}
