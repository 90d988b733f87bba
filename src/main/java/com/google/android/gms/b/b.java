package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.agx;

public abstract class b extends agx implements a {
    /**
     * A null binder yields null. An in-process binder returns its local object and skips the
     * proxy.
     */
    public static a a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.iid.IMessengerCompat");
        return queryLocalInterface instanceof a ? (a) queryLocalInterface : new c(iBinder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
        // No transaction codes are served by this stub, so any incoming call fails.
        throw new NoSuchMethodError();
    }
}
