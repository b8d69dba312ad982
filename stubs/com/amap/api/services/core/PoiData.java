// Stand-in for the Amap search services (a server, not served): a small working replacement over pois.json.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** The places searched by PoiSearch and GeocodeSearch, read once from /com/amap/api/services/pois.json. */
public final class PoiData {
    private static List<PoiItem> all;

    public static synchronized List<PoiItem> all() {
        if (all == null) {
            try (InputStream in = PoiData.class.getResourceAsStream("/com/amap/api/services/pois.json")) {
                if (in == null) {
                    throw new IllegalStateException("pois.json is not on the class path");
                }
                JSONArray arr = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                List<PoiItem> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    list.add(new PoiItem(o.getString("id"), o.getString("title"), o.getString("snippet"),
                            new LatLonPoint(o.getDouble("latitude"), o.getDouble("longitude")),
                            o.getString("province"), o.getString("city"), o.getString("adName"), o.getString("typeDes")));
                }
                all = Collections.unmodifiableList(list);
            } catch (java.io.IOException | JSONException e) {
                throw new IllegalStateException("pois.json cannot be read", e);
            }
        }
        return all;
    }

    /** True when the category list ("a|b|c", empty for any) holds the start of the place's category path. */
    public static boolean inCategory(PoiItem p, String categories) {
        if (categories == null || categories.isEmpty()) {
            return true;
        }
        for (String c : categories.split("\\|")) {
            if (!c.isEmpty() && p.typeDes.startsWith(c)) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dLa = la2 - la1, dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        double bestD = Double.MAX_VALUE;
        for (PoiItem p : all()) {
            double d = distance(point, p.getLatLonPoint());
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }
}
