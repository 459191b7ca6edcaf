package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' PolylineOptions (Play services cannot run here): the points, width
 * (pixels) and colour of a line that the map keeps and draws. Geodesic lines are drawn straight,
 * as they look over a town.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = Color.BLACK;

    public PolylineOptions add(LatLng... points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    /**
     * For the map view.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * For the map view.
     */
    public float getWidth() {
        return width;
    }

    /**
     * For the map view.
     */
    public int getColor() {
        return color;
    }
}
