// Stand-in for Play Services (issue 6): connection result codes.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
