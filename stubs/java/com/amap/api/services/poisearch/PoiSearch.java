// Stand-in for the AMap SDK's PoiSearch: keyword search over the table of places, answered later on
// the main looper with rCode 1000.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String type;
        final String city;
        boolean cityLimit;
        boolean subPois;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setCityLimit(boolean limit) {
            cityLimit = limit;
        }

        /** The table's places have no sub-places, so this changes no answer. */
        public void requireSubPois(boolean require) {
            subPois = require;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public int getPageNum() {
            return pageNum;
        }

        /** Pages count from 1; a lower number asks for the first page. */
        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** One page of the places whose name or type holds the keyword (of the query's type, in its
     *  city only with the city limit), within the bound and nearest first when one is set. */
    public void searchPOIAsyn() {
        Places.post(() -> {
            List<PoiItem> hits = new ArrayList<>();
            for (PoiItem place : Places.ALL) {
                if ((place.getTitle().contains(query.keyword) || place.getTypeDes().contains(query.keyword))
                        && place.getTypeDes().contains(query.type)
                        && (!query.cityLimit || place.getCityName().contains(query.city))
                        && (bound == null || Places.distance(place.getLatLonPoint(), bound.center) <= bound.radius)) {
                    hits.add(place);
                }
            }
            if (bound != null) {
                hits.sort(Comparator.comparingDouble(place -> Places.distance(place.getLatLonPoint(), bound.center)));
            }
            int from = Math.min(hits.size(), (Math.max(query.pageNum, 1) - 1) * query.pageSize);
            ArrayList<PoiItem> page = new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + query.pageSize)));
            if (listener != null) {
                listener.onPoiSearched(new PoiResult(page), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
