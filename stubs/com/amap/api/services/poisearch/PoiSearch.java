// Stand-in for the Amap search services (a server, not served): a small working replacement over pois.json.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    private static final int CODE_NOT_FOUND = 1901;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString, category;
        private int pageSize = 20, pageNum;
        private boolean cityLimit;

        /** category: '|'-separated category names, or empty for any. */
        public Query(String queryString, String category) {
            this.queryString = queryString;
            this.category = category;
        }

        public String getQueryString() {
            return queryString;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Keyword in the title or address, any case; title hits first; one page, answered on the main loop. */
    public void searchPOIAsyn() {
        // Matching runs over the local list from PoiData instead of the remote Amap search
        // service, and the city limit kept in the query is never applied to it.
        final Query q = query;
        String kw = q.queryString == null ? "" : q.queryString.toLowerCase(Locale.ROOT);
        List<PoiItem> byTitle = new ArrayList<>(), bySnippet = new ArrayList<>();
        for (PoiItem p : PoiData.all()) {
            if (!PoiData.inCategory(p, q.category)) {
                continue;
            }
            if (p.getTitle().toLowerCase(Locale.ROOT).contains(kw)) {
                byTitle.add(p);
            } else if (p.getSnippet().toLowerCase(Locale.ROOT).contains(kw)) {
                bySnippet.add(p);
            }
        }
        byTitle.addAll(bySnippet);
        int from = Math.min(byTitle.size(), Math.max(0, q.pageNum) * q.pageSize);
        final ArrayList<PoiItem> page = new ArrayList<>(byTitle.subList(from, Math.min(byTitle.size(), from + q.pageSize)));
        final OnPoiSearchListener l = listener;
        if (l != null) {
            MAIN.post(() -> l.onPoiSearched(new PoiResult(q, page), AMapException.CODE_AMAP_SUCCESS));
        }
    }

    public void searchPOIIdAsyn(String poiId) {
        PoiItem found = null;
        for (PoiItem p : PoiData.all()) {
            if (p.getPoiId().equals(poiId)) {
                found = p;
            }
        }
        final PoiItem item = found;
        final OnPoiSearchListener l = listener;
        if (l != null) {
            MAIN.post(() -> l.onPoiItemSearched(item, item != null ? AMapException.CODE_AMAP_SUCCESS : CODE_NOT_FOUND));
        }
    }
}
