// Stand-in for the Amap search services (a server, not served): a small working replacement over pois.json.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
