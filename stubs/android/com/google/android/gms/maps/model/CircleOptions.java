package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * Stand-in for Google Maps' CircleOptions (Play services cannot run here): the centre, radius
 * (metres), fill and stroke of a circle that the map keeps and draws.
 */
public final class CircleOptions {
    private LatLng center;
    private double radius;
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor = Color.BLACK;
    private float strokeWidth = 10;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    /**
     * For the map view.
     */
    public LatLng getCenter() {
        return center;
    }

    /**
     * For the map view.
     */
    public double getRadius() {
        return radius;
    }

    /**
     * For the map view.
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * For the map view.
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * For the map view.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }
}
