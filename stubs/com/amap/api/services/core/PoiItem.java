// Stand-in for the Amap search services (a server, not served): a small working replacement over pois.json.
package com.amap.api.services.core;

/** One place; plain fields so it survives a Gson round trip. */
public class PoiItem {
    private final String poiId, title, snippet, provinceName, cityName, adName;
    final String typeDes;
    private final LatLonPoint latLonPoint;

    PoiItem(String poiId, String title, String snippet, LatLonPoint latLonPoint, String provinceName, String cityName, String adName, String typeDes) {
        this.poiId = poiId;
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.typeDes = typeDes;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    /** Metres from the search centre; the search sets none, so -1. */
    public int getDistance() {
        return -1;
    }

    @Override
    public String toString() {
        return title;
    }
}
