package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (Play services cannot run here): keeps the markers,
 * polylines, circles, camera, padding, settings and listeners the app gives it. Its
 * SupportMapFragment's view (MapArea) shows them and turns clicks into the listener calls: a
 * marker click goes to the OnMarkerClickListener, and unless that returns true the marker's info
 * window opens and the camera centres on it; an info-window click goes to the
 * OnInfoWindowClickListener; a click elsewhere closes the info window and goes to the
 * OnMapClickListener. Camera moves are immediate (animateCamera too); the OnCameraChangeListener
 * hears of them, and of the view's size changes, on the main looper.
 */
public class GoogleMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /**
     * getInfoWindow gives the whole window; when it gives null, getInfoContents gives what goes
     * inside a plain frame; when that is null too, the frame shows the title and snippet.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    final List<CircleOptions> circles = new ArrayList<>();
    final Rect padding = new Rect();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    Marker infoWindowMarker;
    InfoWindowAdapter infoWindowAdapter;

    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private boolean cameraChangePending;
    private MapArea area;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Kept only: the plain map area draws no location dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    @Deprecated
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Pixels of the view kept free on each side: the camera target is the centre of the rest.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        refresh();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), padding, density());
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target;
        float zoom = update.zoom;
        if (update.bounds != null) {
            if (width() == 0 || height() == 0) {
                throw new IllegalStateException("Map size can't be 0: the map's view has not been laid out yet");
            }
            LatLngBounds bounds = update.bounds;
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            int freeWidth = Math.max(1, width() - padding.left - padding.right - 2 * update.padding);
            int freeHeight = Math.max(1, height() - padding.top - padding.bottom - 2 * update.padding);
            double tile = Projection.TILE * density();
            // The zoom at which the bounds just fit both ways (infinite for a single point).
            zoom = (float) Math.min(log2(freeWidth / (tile * (east - west))), log2(freeHeight / (tile * (south - north))));
            target = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        }
        if (Float.isNaN(zoom)) {
            zoom = camera.zoom;
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        refresh();
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        refresh();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        refresh();
    }

    public Circle addCircle(CircleOptions options) {
        circles.add(options);
        refresh();
        return new Circle(this, options);
    }

    /**
     * Removes every marker, polyline and circle.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        infoWindowMarker = null;
        refresh();
    }

    // For the model classes (Marker, Circle).

    public void showInfoWindow(Marker marker) {
        if (markers.contains(marker)) {
            infoWindowMarker = marker;
            if (area != null) {
                area.closeInfoWindow();
            }
            refresh();
        }
    }

    public void remove(Object shape) {
        markers.remove(shape);
        circles.remove(shape);
        if (shape == infoWindowMarker) {
            infoWindowMarker = null;
        }
        refresh();
    }

    public void refresh() {
        if (area != null) {
            area.update();
        }
    }

    // For the map's view.

    void setArea(MapArea area) {
        this.area = area;
    }

    void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    void clickMap(LatLng latLng) {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            refresh();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    /**
     * Tells the camera listener on the main looper, once for the changes made until then.
     */
    void cameraChanged() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    private int width() {
        return area != null ? area.getWidth() : 0;
    }

    private int height() {
        return area != null ? area.getHeight() : 0;
    }

    private float density() {
        return (area != null ? area.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
