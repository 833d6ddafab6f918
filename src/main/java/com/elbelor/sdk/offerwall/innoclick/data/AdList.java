/*
 * Holds the offerwall's ads in the order the service sent them; the empty constructor gives an
 * empty list.
 */
package com.elbelor.sdk.offerwall.innoclick.data;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads the service lists for the user.
 */
public class AdList {
    private final List<AdItem> items = new ArrayList<AdItem>();

    public AdList() {
    }

    public AdList(JSONArray ads) {
        // A null array leaves the list empty.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            items.add(new AdItem(ads.optJSONObject(i)));
        }
    }

    /**
     * The live list is returned, not a copy, so changes through it or through removeItem show for
     * every holder.
     */
    public List<AdItem> getItems() {
        return items;
    }

    public AdItem getItem(int position) {
        return items.get(position);
    }

    public void removeItem(int position) {
        items.remove(position);
    }
}
