/*
 * Rebuilds a u object from a Parcel by reading one header at a time until the position from
 * b.b(parcel) is reached, storing each recognised field in a local and then passing all the locals
 * to u's constructor. Any field that never appears keeps the default set before the loop. newArray
 * supplies typed u arrays for the Parcelable machinery.
 */
package com.google.android.gms.internal.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.a.b;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

public final class v implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = b.b(parcel);
        // Used as the list when field 5 is absent.
        List clients = u.a;
        LocationRequest locationRequest = null;
        String tag = null;
        // The three flags stay false unless fields 7, 8 or 9 appear.
        boolean flag7 = false;
        boolean flag8 = false;
        boolean flag9 = false;
        String contextId = null;
        while (parcel.dataPosition() < end) {
            int header = b.a(parcel);
            int fieldId = b.a(header);
            // Field 1 is handled outside the switch. Ids 2 to 4 and any other unlisted id fall to
            // the default branch, which passes the header to b.b.
            if (fieldId != 1) {
                switch (fieldId) {
                    case 5:
                        clients = b.c(parcel, header, com.google.android.gms.common.internal.g.CREATOR);
                        break;
                    case 6:
                        tag = b.h(parcel, header);
                        break;
                    case 7:
                        flag7 = b.c(parcel, header);
                        break;
                    case 8:
                        flag8 = b.c(parcel, header);
                        break;
                    case 9:
                        flag9 = b.c(parcel, header);
                        break;
                    case 10:
                        contextId = b.h(parcel, header);
                        break;
                    default:
                        b.b(parcel, header);
                        break;
                }
            } else {
                locationRequest = b.a(parcel, header, LocationRequest.CREATOR);
            }
        }
        b.o(parcel, end);
        // The argument order here, not the field numbering, decides which constructor parameter
        // gets each value.
        return new u(locationRequest, clients, tag, flag7, flag8, flag9, contextId);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Elements start as null.
        return new u[size];
    }
}
