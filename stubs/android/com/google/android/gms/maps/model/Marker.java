package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Maps' Marker (Play services cannot run here): a marker kept by its
 * GoogleMap, whose view shows it. Changes show at once; showInfoWindow opens its info window
 * (closing any other).
 */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final float anchorU;
    private final float anchorV;
    private BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.refresh();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.refresh();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.remove(this);
    }

    /**
     * For the map view.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * For the map view.
     */
    public float getAnchorU() {
        return anchorU;
    }

    /**
     * For the map view.
     */
    public float getAnchorV() {
        return anchorV;
    }
}
