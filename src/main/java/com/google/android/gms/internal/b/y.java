package com.google.android.gms.internal.b;

import android.os.IInterface;

public interface y<T extends IInterface> {

    /**
     * Returns the held interface.
     * @return the interface
     */
    T a();

    void b();
}
