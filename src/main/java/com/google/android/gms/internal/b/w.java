/*
 * Holds one parcelable request: an int code in field a, an optional u request, up to two listener
 * interfaces, an optional PendingIntent and an optional g callback. The constructor turns incoming
 * IBinders into interfaces, and writeToParcel turns them back into binders under field ids 1 to 6,
 * the pair that crosses process boundaries along with CREATOR.
 */
package com.google.android.gms.internal.b;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.a.a_2;
import com.google.android.gms.common.internal.a.c;

public final class w extends a_2 {
    public static final Parcelable.Creator<w> CREATOR;

    private int a;
    private u b;
    private com.google.android.gms.location.u c_3;
    private PendingIntent d;
    private com.google.android.gms.location.r e;
    private g f;

    static {
        CREATOR = new x();
    }

    w(int priority, u locationRequest, IBinder locationBinder, PendingIntent pendingIntent, IBinder callbackBinder, IBinder fusedBinder) {
        this.a = priority;
        this.b = locationRequest;
        g fusedCallback = null;
        // A null binder leaves the matching field null rather than wrapping it.
        this.c_3 = locationBinder == null ? null : com.google.android.gms.location.v.a(locationBinder);
        this.d = pendingIntent;
        this.e = callbackBinder == null ? null : com.google.android.gms.location.s.a(callbackBinder);

        if (fusedBinder != null) {
            IInterface localInterface = (fusedBinder == null) ? null : fusedBinder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            // A same-process g is used directly; a remote binder gets an i proxy instead.
            fusedCallback = (localInterface instanceof g) ? (g) localInterface : new i(fusedBinder);
        }

        this.f = fusedCallback;
    }

    public static w a(com.google.android.gms.location.r callbackRequest, g fusedCallback) {
        IBinder fusedBinder = null;
        if(fusedCallback != null) {
            fusedBinder = fusedCallback.asBinder();
        }

        // Both factories set a to 2 and fill one listener slot; the listener must be non-null
        // because asBinder is called on it.
        return new w(2, null, null, null, callbackRequest.asBinder(), fusedBinder);
    }

    public static w a(com.google.android.gms.location.u listener, g fusedCallback) {
        IBinder fusedBinder = null;
        if(fusedCallback != null) {
            fusedBinder = fusedCallback.asBinder();
        }

        return new w(2, null, listener.asBinder(), null, null, fusedBinder);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = c.a(parcel);
        c.a(parcel, 1, a);
        c.a(parcel, 2, b, flags, false);
        c.a(parcel, 3, c_3 == null ? null : c_3.asBinder(), false);
        c.a(parcel, 4, d, flags, false);
        c.a(parcel, 5, e == null ? null : e.asBinder(), false);
        c.a(parcel, 6, f != null ? f.asBinder() : null, false);
        // Closes the header opened at start, so it must follow the last field.
        c.a(parcel, start);
    }
}
