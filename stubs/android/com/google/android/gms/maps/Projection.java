package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' Projection (Play services cannot run here): maps between LatLng and
 * pixels of the map's view by Web Mercator. The world is 256 x 2^zoom tiles' pixels wide, scaled
 * by the display density; the camera target sits at the centre of the view inside its padding.
 */
public final class Projection {
    static final int TILE = 256;
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;

    private final LatLng target;
    private final double world;
    private final double centreX;
    private final double centreY;

    Projection(CameraPosition camera, int width, int height, Rect padding, float density) {
        target = camera.target;
        world = TILE * density * Math.pow(2, camera.zoom);
        centreX = padding.left + (width - padding.left - padding.right) / 2.0;
        centreY = padding.top + (height - padding.top - padding.bottom) / 2.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(centreX + (x(latLng.longitude) - x(target.longitude)) * world),
                (int) Math.round(centreY + (y(latLng.latitude) - y(target.latitude)) * world));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(y(target.latitude) + (point.y - centreY) / world),
                longitude(x(target.longitude) + (point.x - centreX) / world));
    }

    /**
     * Pixels that the given metres span at the given latitude.
     */
    double pixels(double metres, double latitude) {
        return metres * world / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)));
    }

    /**
     * Web Mercator x of a longitude, from 0 (180° W) to 1 (180° E).
     */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Web Mercator y of a latitude, from 0 (north edge) to 1 (south edge).
     */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
