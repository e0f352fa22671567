/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.maps.MapView (the real native renderer cannot load
 * on this JVM): a plain view with no tiles. It draws each marker of its MapboxMap as the
 * marker's icon drawable, or as a dot when it has none, with its title, placed by a linear
 * projection of the last camera update (target and zoom, or bounds fitted into the view), and
 * passes a tap near a marker to the map's marker click listener. The lifecycle calls do nothing.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class MapView extends FrameLayout {

    private final MapboxMap map = new MapboxMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextSize(12 * density);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Hands the map to callback in a later message on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /**
     * Where latLng falls in this view, in pixels. Fitted bounds fill the view less the padding;
     * otherwise a degree is 512 dp times 2 to the zoom, divided by 360, from the target at the
     * centre (latitude 0, longitude 0 at zoom 0 before any camera update).
     */
    public PointF toScreenLocation(LatLng latLng) {
        CameraUpdate camera = map.camera;
        double lat = 0;
        double lon = 0;
        double scale;
        if (camera != null && camera.bounds != null) {
            LatLngBounds b = camera.bounds;
            lat = (b.getLatNorth() + b.getLatSouth()) / 2;
            lon = (b.getLonEast() + b.getLonWest()) / 2;
            scale = Math.min(
                    (getWidth() - 2 * camera.padding) / Math.max(b.getLonEast() - b.getLonWest(), 1e-9),
                    (getHeight() - 2 * camera.padding) / Math.max(b.getLatNorth() - b.getLatSouth(), 1e-9));
        } else {
            double zoom = 0;
            if (camera != null) {
                lat = camera.position.target.getLatitude();
                lon = camera.position.target.getLongitude();
                zoom = camera.position.zoom;
            }
            scale = 512 * density * Math.pow(2, zoom) / 360;
        }
        return new PointF((float) (getWidth() / 2f + (latLng.getLongitude() - lon) * scale),
                (float) (getHeight() / 2f - (latLng.getLatitude() - lat) * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int half = (int) (12 * density);
        for (Marker marker : map.getMarkers()) {
            PointF p = toScreenLocation(marker.getPosition());
            int x = (int) p.x;
            int y = (int) p.y;
            Drawable icon = marker.getIcon() == null || marker.getIcon().getResourceId() == 0
                    ? null : getContext().getDrawable(marker.getIcon().getResourceId());
            if (icon != null) {
                icon.setBounds(x - half, y - half, x + half, y + half);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, half / 2f, paint);
            }
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x + half, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    /** A tap ending within 20 dp of a marker clicks the nearest such marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.onMarkerClickListener != null) {
            Marker nearest = null;
            double best = 20 * density;
            for (Marker marker : map.getMarkers()) {
                PointF p = toScreenLocation(marker.getPosition());
                double d = Math.hypot(p.x - event.getX(), p.y - event.getY());
                if (d <= best) {
                    best = d;
                    nearest = marker;
                }
            }
            if (nearest != null) {
                map.onMarkerClickListener.onMarkerClick(nearest);
            }
        }
        return true;
    }
}
