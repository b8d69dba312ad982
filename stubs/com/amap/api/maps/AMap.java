// Stand-in for the Amap map SDK (renderer, not served): a blank map view that keeps markers and the camera.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    /** No positioning is available here: the fix reported is the app's default venue. */
    private static final double DEFAULT_LAT = 30.588781, DEFAULT_LNG = 104.086439;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(DEFAULT_LAT, DEFAULT_LNG), 10, 0, 0);
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled, locationPosted, destroyed;
    private OnMyLocationChangeListener locationListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        postLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
        postLocation();
    }

    /** One fix per map once location is on and someone listens. */
    private void postLocation() {
        // Unlike the real AMap, which keeps sending fixes at the interval set by MyLocationStyle,
        // this stub sends one fixed position and ignores the stored style.
        if (!myLocationEnabled || locationListener == null || locationPosted) {
            return;
        }
        locationPosted = true;
        MAIN.post(() -> {
            if (!myLocationEnabled || locationListener == null || destroyed) {
                return;
            }
            Location location = new Location("amap");
            location.setLatitude(DEFAULT_LAT);
            location.setLongitude(DEFAULT_LNG);
            location.setTime(System.currentTimeMillis());
            locationListener.onMyLocationChange(location);
        });
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps to the new position at once and nothing is drawn for it, unlike the
        // real map, which animates the move.
        camera = update.position;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** Draws the view into a bitmap once it is attached. */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        view.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, 1);
        });
    }

    void destroy() {
        destroyed = true;
        markers.clear();
    }
}
