/*
 * Checks b.a on three inputs: null, a b that has attached itself as the local interface, and a
 * plain Binder.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerBinderTest {
    @Test
    public void wrapsOnlyBindersWithoutALocalMessenger() {
        // A null binder is expected to give null.
        assertNull(b.a(null));

        b local = new b() {
        };
        // Attaching under this descriptor is what makes b.a return the same object, not a wrapper.
        local.attachInterface(local, "com.google.android.gms.iid.IMessengerCompat");
        assertSame(local, b.a(local));

        Binder remote = new Binder();
        // A binder with no local interface is expected to come back wrapped in c, whose asBinder
        // returns the binder it was built with.
        a proxy = b.a(remote);
        assertTrue(proxy instanceof c);
        assertSame(remote, proxy.asBinder());
    }
}
