/*
 * Rebuilds a w object from a Parcel, reading headers in a loop until the end position from
 * b.b(parcel) and switching on the value b.a gives for each header. Each value read is kept in a
 * local, and after the loop all six are passed to w's constructor.
 */
package com.google.android.gms.internal.b;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.a.b;

public final class x implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = b.b(parcel);
        IBinder fusedBinder = null;
        IBinder callbackBinder = null;
        u locationRequest = null;
        PendingIntent pendingIntent = null;
        IBinder locationBinder = null;
        // Unlike the other locals, this defaults to 1 rather than null or zero when field 1 is
        // missing.
        int priority = 1;
        while (parcel.dataPosition() < end) {
            int header = b.a(parcel);
            switch (b.a(header)) {
                case 1:
                    priority = b.d(parcel, header);
                    break;
                case 2:
                    locationRequest = b.a(parcel, header, u.CREATOR);
                    break;
                case 3:
                    // Fields 3, 5 and 6 are all read with b.i into IBinder locals, so only the
                    // field number tells them apart.
                    locationBinder = b.i(parcel, header);
                    break;
                case 4:
                    pendingIntent = b.a(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    callbackBinder = b.i(parcel, header);
                    break;
                case 6:
                    fusedBinder = b.i(parcel, header);
                    break;
                default:
                    b.b(parcel, header);
                    break;
            }
        }
        b.o(parcel, end);
        // Constructor arguments follow field numbers 1 to 6 in order.
        return new w(priority, locationRequest, locationBinder, pendingIntent, callbackBinder, fusedBinder);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new w[size];
    }
}
