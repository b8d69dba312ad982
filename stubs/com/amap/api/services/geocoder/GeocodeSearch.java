// Stand-in for the Amap search services (a server, not served): a small working replacement over pois.json.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
    public static final String AMAP = "amap";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The region and address of the nearest known place, answered on the main loop. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem p = PoiData.nearest(query.point);
        RegeocodeAddress address = new RegeocodeAddress(p.getProvinceName(), p.getProvinceName() + p.getCityName() + p.getSnippet());
        final RegeocodeResult result = new RegeocodeResult(query, address);
        final OnGeocodeSearchListener l = listener;
        if (l != null) {
            MAIN.post(() -> l.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS));
        }
    }
}
