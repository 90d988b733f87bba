package com.google.android.gms.b;

import android.os.IInterface;

/** Stand-in for Play services' messenger interface. */
public interface a extends IInterface {
}
