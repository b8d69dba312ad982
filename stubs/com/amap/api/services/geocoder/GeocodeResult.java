// Stand-in for the Amap search services (a server, not served): a small working replacement over pois.json.
package com.amap.api.services.geocoder;

/** Forward geocoding result; forward geocoding is not asked for, so none is made. */
public class GeocodeResult {
}
