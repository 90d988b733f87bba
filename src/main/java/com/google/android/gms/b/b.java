/*
 * Turns an IBinder into an a: null stays null, a local object that implements a is returned
 * directly, and anything else is wrapped in a new c. onTransact accepts no calls and always throws
 * NoSuchMethodError.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.agx;

public abstract class b extends agx implements a {
    public static a a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.iid.IMessengerCompat");
        return localInterface instanceof a ? (a) localInterface : new c(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
