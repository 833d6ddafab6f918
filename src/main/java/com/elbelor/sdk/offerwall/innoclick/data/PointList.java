/*
 * Holds the point history entries in the service's order. Each Item reads its title, amount and
 * date from one JSON object. A missing field becomes empty text, or 0 for the amount.
 */
package com.elbelor.sdk.offerwall.innoclick.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's point history: what earned or spent points, how many, and when.
 */
public class PointList {
    public static class Item {
        public final String title;
        public final int point;
        public final String date;

        Item(JSONObject json) {
            title = json.optString("title");
            point = json.optInt("point");
            date = json.optString("date");
        }
    }

    private final List<Item> items = new ArrayList<Item>();

    public PointList() {
    }

    public PointList(JSONArray points) {
        // A null array leaves the list empty.
        for (int i = 0; points != null && i < points.length(); i++) {
            items.add(new Item(points.optJSONObject(i)));
        }
    }

    /**
     * The live list is returned, not a copy, so changes through it show for every holder.
     */
    public List<Item> getItems() {
        return items;
    }
}
