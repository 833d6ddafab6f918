/*
 * Turns an AdList into list rows built in code. Each row stacks the ad's title and content on the
 * left and shows its points on the right, coloured from the offerwall palette. In portrait the
 * points are plain text; in landscape they are a button that reports the row's position to the
 * click listener.
 */
package com.elbelor.sdk.offerwall.innoclick.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbelor.sdk.offerwall.innoclick.data.AdItem;
import com.elbelor.sdk.offerwall.innoclick.data.AdList;
import com.elbelor.sdk.offerwall.innoclick.listener.ItemClickListener;
import com.elbelor.sdk.offerwall.innoclick.resource.ColorResolver;
import com.elbelor.sdk.offerwall.innoclick.resource.MessageResources;

/**
 * One row an ad: its title, what it asks and the points it pays. In landscape each row has its
 * own button (the list is tapped by rows in portrait).
 */
public class AdAdapter extends BaseAdapter {
    private final Context context;
    private AdList adList;
    private final ItemClickListener clickListener;
    private final String localeCode;
    private final boolean portrait;

    public AdAdapter(Context context, AdList adList, ItemClickListener clickListener, String localeCode, boolean portrait) {
        this.context = context;
        this.adList = adList;
        this.clickListener = clickListener;
        this.localeCode = localeCode;
        this.portrait = portrait;
    }

    /**
     * Replaces the list without notifying observers, so the caller must refresh the list view
     * itself.
     */
    public void setData(AdList adList) {
        this.adList = adList;
    }

    public int getCount() {
        // Counts straight from the current list, so the list must not be null.
        return adList.getItems().size();
    }

    public Object getItem(int position) {
        return adList.getItem(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id points to a different ad after setData or
        // removeItem.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is built on every call instead of reusing convertView, so each row always
        // shows the item now at this position.
        AdItem item = adList.getItem(position);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(16, 16, 16, 16);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(item.getTitle());
        title.setTextColor(ColorResolver.getColor("text"));
        TextView content = new TextView(context);
        content.setText(item.getContent());
        content.setTextColor(ColorResolver.getColor("sub_text"));
        texts.addView(title);
        texts.addView(content);
        // Width 0 with weight 1 lets the texts take all the space that the points view leaves.
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // The unit comes from the user's language; for example 150 points in English reads
        // "+150P".
        String points = "+" + item.getPoint() + MessageResources.getMessage(MessageResources.POINT_UNIT, localeCode);
        if (portrait) {
            TextView point = new TextView(context);
            point.setText(points);
            point.setTextColor(ColorResolver.getColor("point"));
            row.addView(point);
        } else {
            Button button = new Button(context);
            button.setText(points);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tap reports only the row's index; the listener looks the ad up itself.
                    // The position is final so that this anonymous listener can capture it.
                    clickListener.onItemClick(position);
                }
            });
            row.addView(button);
        }
        return row;
    }
}
