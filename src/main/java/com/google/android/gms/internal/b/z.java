/*
 * Empty class that implements the f interface, adding no members.
 */
package com.google.android.gms.internal.b;

public final class z implements com.google.android.gms.location.f {
}
