package com.google.android.gms.internal.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class t extends Binder implements IInterface {

    private static ac a = null;

    protected t(String descriptor)
    {
        // Registers this object under the descriptor, so a caller in the same process gets it back
        // from queryLocalInterface instead of a proxy.
        attachInterface(this, descriptor);
    }

    /**
     * Handles custom Binder transactions. The default implementation
     * handles nothing and returns false.
     */
    protected boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Codes above 0x00FFFFFF are handed to the superclass. For all other
     * codes the interface descriptor is enforced and the transaction goes
     * to {@code a}.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException on a mismatched token and consumes it, so a reads only the
            // arguments after it.
            data.enforceInterface(getInterfaceDescriptor());
        }

        if (handled) {
            return true;
        }

        return a(code, data, reply, flags);
    }
}
