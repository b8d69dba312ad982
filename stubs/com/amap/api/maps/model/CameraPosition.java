// Stand-in for the Amap map SDK (renderer, not served): a blank map view that keeps markers and the camera.
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom, tilt, bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
