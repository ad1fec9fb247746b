// Stand-in for Play Services location: the fused provider's calls used by the app.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

	void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
