package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api (Play services cannot run here): an API a GoogleApiClient is
 * built with (LocationServices.API); it carries nothing here.
 */
public final class Api {
}
