// Stand-in for the Amap map SDK (renderer, not served): a blank map view that keeps markers and the camera.
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private float anchorU = 0.5f, anchorV = 1f;
    private boolean draggable;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
