// Stand-in for Play Services location (issue 6): receives positions from FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
