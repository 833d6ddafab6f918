/*
 * Turns a PointList into list rows built in code. Each entry's title and date take 80% of the
 * row's width and its signed points the other 20%, both coloured from the offerwall palette.
 * setData replaces the list without notifying the view.
 */
package com.elbelor.sdk.offerwall.innoclick.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbelor.sdk.offerwall.innoclick.data.PointList;
import com.elbelor.sdk.offerwall.innoclick.resource.ColorResolver;

/**
 * One row an entry of the point history: what it was and when, and the points.
 */
public class PointAdapter extends BaseAdapter {
    private final Context context;
    private PointList pointList;

    public PointAdapter(Context context, PointList pointList) {
        this.context = context;
        this.pointList = pointList;
    }

    public void setData(PointList pointList) {
        this.pointList = pointList;
    }

    public int getCount() {
        return pointList.getItems().size();
    }

    public Object getItem(int position) {
        return pointList.getItems().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PointList.Item item = pointList.getItems().get(position);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(16, 16, 16, 16);
        TextView title = new TextView(context);
        title.setText(item.title + "  " + item.date);
        title.setTextColor(ColorResolver.getColor("text"));
        // Weights 8 and 2 out of 10 split the row between the text and the points.
        row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8f));
        TextView point = new TextView(context);
        // Positive amounts gain a plus sign, negative ones already carry their minus, and zero
        // stays bare: 50 shows "+50", -30 shows "-30" and 0 shows "0".
        point.setText((item.point > 0 ? "+" : "") + item.point);
        point.setTextColor(ColorResolver.getColor("point"));
        row.addView(point, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
        return row;
    }
}
