package com.elbelor.sdk.offerwall.innoclick.data;

import org.json.JSONObject;

/**
 * One ad of the offerwall: what it asks of the user and the points it pays. Status 0 is an app
 * to install (its package), other statuses are actions on a page.
 */
public class AdItem {
    private final String id;
    private final String title;
    private final String content;
    private final int point;
    private final int status;
    private final String packageName;

    public AdItem(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        point = json.optInt("point");
        status = json.optInt("status");
        packageName = json.optString("package");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }

    public String getPackageName() {
        return packageName;
    }
}
