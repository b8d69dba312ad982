// Stand-in for the Amap map SDK (renderer, not served): a blank map view that keeps markers and the camera.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
