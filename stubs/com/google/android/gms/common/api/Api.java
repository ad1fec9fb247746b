// Stand-in for Play Services (issue 6): an API handle passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
