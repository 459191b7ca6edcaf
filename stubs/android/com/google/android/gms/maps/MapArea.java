/*
 * Stands in for the Google Maps view with a flat light background and no map tiles, unlike Google
 * Maps, which draws tiles. It has no pan, zoom or rotate gestures, and every touch that ends
 * counts as a click.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The view of the Google Maps stand-in (SupportMapFragment's view; Play services cannot run
 * here): a plain light area, no tiles. It draws its GoogleMap's polylines and circles, places a
 * MarkerView (an ImageView whose tag is its Marker) per marker with the marker's anchor on its
 * projected place, and the open info window (a FrameLayout tagged "info_window") centred above
 * its marker's icon. Clicking a MarkerView is a marker click, clicking the info window an
 * info-window click, and a touch elsewhere (or performClick on the area, taken at its centre) a
 * map click at the LatLng under it.
 */
class MapArea extends ViewGroup {
    static final String INFO_WINDOW = "info_window";

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<Marker, MarkerView> markerViews = new IdentityHashMap<>();
    private View infoWindow;
    private float touchX = -1;
    private float touchY = -1;

    MapArea(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(Color.rgb(242, 239, 233));
        setWillNotDraw(false);
        update();
    }

    /**
     * Shows the map's markers and info window as they are now.
     */
    void update() {
        removeAllViews();
        Map<Marker, MarkerView> views = new IdentityHashMap<>();
        for (Marker marker : map.markers) {
            MarkerView view = markerViews.get(marker);
            if (view == null) {
                view = new MarkerView(getContext(), marker);
            }
            view.show(marker.getIcon());
            views.put(marker, view);
            addView(view);
        }
        markerViews = views;
        if (map.infoWindowMarker == null) {
            infoWindow = null;
        } else {
            if (infoWindow == null) {
                infoWindow = makeInfoWindow(map.infoWindowMarker);
            }
            addView(infoWindow);
        }
        invalidate();
    }

    /**
     * Drops the info window's view, so that the next update asks the adapter again.
     */
    void closeInfoWindow() {
        infoWindow = null;
    }

    private View makeInfoWindow(final Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        FrameLayout frame = new FrameLayout(getContext());
        View content = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (content == null) {
            content = adapter != null ? adapter.getInfoContents(marker) : null;
            if (content == null) {
                TextView text = new TextView(getContext());
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() == null || marker.getSnippet().isEmpty() ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                content = text;
            }
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            frame.setBackgroundColor(Color.WHITE);
        }
        // An adapter may hand back the same view for each window.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        frame.addView(content);
        frame.setTag(INFO_WINDOW);
        // The info window stays a live view holding the adapter's view, unlike Google Maps, which
        // draws the adapter's view into a still image, so here views inside the window can still
        // take their own clicks.
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickInfoWindow(marker);
            }
        });
        return frame;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Projection projection = map.getProjection();
        for (Map.Entry<Marker, MarkerView> entry : markerViews.entrySet()) {
            Marker marker = entry.getKey();
            View view = entry.getValue();
            Point point = projection.toScreenLocation(marker.getPosition());
            int left = point.x - Math.round(marker.getAnchorU() * view.getMeasuredWidth());
            int top = point.y - Math.round(marker.getAnchorV() * view.getMeasuredHeight());
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
        if (infoWindow != null) {
            Marker marker = map.infoWindowMarker;
            Point point = projection.toScreenLocation(marker.getPosition());
            int bottom = markerViews.get(marker).getTop();
            int left = point.x - infoWindow.getMeasuredWidth() / 2;
            infoWindow.layout(left, bottom - infoWindow.getMeasuredHeight(), left + infoWindow.getMeasuredWidth(), bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.cameraChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions line : map.polylines) {
            Path path = new Path();
            for (LatLng latLng : line.getPoints()) {
                Point point = projection.toScreenLocation(latLng);
                if (path.isEmpty()) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        for (CircleOptions circle : map.circles) {
            Point centre = projection.toScreenLocation(circle.getCenter());
            float radius = (float) projection.pixels(circle.getRadius(), circle.getCenter().latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(centre.x, centre.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(centre.x, centre.y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that ends is a click, even after a drag, unlike Google Maps, where a drag
        // pans the map and makes no map click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Point point = touchX < 0 ? new Point(getWidth() / 2, getHeight() / 2) : new Point(Math.round(touchX), Math.round(touchY));
        touchX = -1;
        touchY = -1;
        map.clickMap(map.getProjection().fromScreenLocation(point));
        return true;
    }

    /**
     * A marker's icon; a click on it is a click on the marker.
     */
    private class MarkerView extends ImageView {
        private BitmapDescriptor icon;

        MarkerView(Context context, final Marker marker) {
            super(context);
            setTag(marker);
            setContentDescription(marker.getTitle());
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.clickMarker(marker);
                }
            });
        }

        void show(BitmapDescriptor icon) {
            if (icon != this.icon) {
                this.icon = icon;
                setImageDrawable(icon != null ? icon.getDrawable(getResources()) : null);
            }
        }
    }
}
