/*
 * Builds a vertical screen with a heading, a hidden empty-state text and a list, then fetches a
 * video list from the service and fills the list. heading() and query() are the two hooks a
 * subclass overrides to change the title and the request's query string. onCreateView calls
 * load(), whose worker thread reads the response and posts the body, or null, to show() on the
 * main looper. The shared videos list is the adapter's backing data, and show() is the only place
 * that changes it.
 */
package com.norratia.android.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norratia.android.Credentials;
import com.norratia.android.Norratia;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The community's latest videos, as the video-community service lists them.
 */
public class DefaultFragment extends Fragment {
    /**
     * Sort code used by the default query, which gives "sort=0".
     */
    public static final int SORT_LATEST = 0;
    protected TextView title;
    protected ListView list;
    protected TextView empty;
    /**
     * The ArrayAdapter is built on this same list, so clearing it, adding to it and then calling
     * notifyDataSetChanged updates the rows.
     */
    protected final List<String> videos = new ArrayList<String>();

    /**
     * Called once in onCreateView, before load() runs.
     */
    protected String heading() {
        return "Latest videos";
    }

    /** The query string of the video list asked for. */
    protected String query() {
        // Appended after "videos?" in load(), so the default request is SERVICE_URL +
        // "videos?sort=0".
        return "sort=" + SORT_LATEST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(getActivity());
        title.setText(heading());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        root.addView(title);
        empty = new TextView(getActivity());
        empty.setVisibility(View.GONE);
        root.addView(empty);
        list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, videos));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs on every view creation, so a recreated view fetches again; it comes after list and
        // empty exist because show() uses both.
        load();
        return root;
    }

    void load() {
        // A handler on the main looper, so show() touches the views on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                String body = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(Norratia.SERVICE_URL + "videos?" + query()).openConnection();
                    c.setRequestProperty("X-Dev-Key", String.valueOf(Credentials.getDevKey()));
                    c.setRequestProperty("X-Dev-Secret", String.valueOf(Credentials.getDevSecret()));
                    c.setRequestProperty("X-App-Name", String.valueOf(Credentials.getAppName()));
                    // For a status of 400 or above, the error stream is read instead of the input
                    // stream; either way the body is kept only for a 200.
                    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Ends when read returns -1 at the end of the stream, and also on a read of 0.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // Any status but 200, for example 204 or 404, leaves body null, which show()
                    // treats as a load failure.
                    body = c.getResponseCode() == 200 ? out.toString("UTF-8") : null;
                } catch (Exception e) {
                    // Any failure, such as a bad URL or an I/O error, is only logged, and body
                    // stays null.
                    Norratia.Logger.error("Norratia", "video list failed: " + e);
                }
                final String result = body;
                main.post(new Runnable() {
                    public void run() {
                        show(result);
                    }
                });
            }
        }).start();
    }

    void show(String body) {
        videos.clear();
        try {
            JSONArray entries = new JSONObject(body).getJSONArray("videos");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);
                // Example: {"title":"Intro","author":"crew","views":12} gives "Intro - crew | 12
                // views". A missing author gives an empty string and missing views give 0, but a
                // missing title throws and ends the loop.
                videos.add(v.getString("title") + " - " + v.optString("author") + " | " + v.optInt("views") + " views");
            }
            // Set even on success; it only shows when the array had no entries.
            empty.setText("No videos match.");
        } catch (Exception e) {
            // Rows added before a failing entry stay in videos, so a partial list shows and this
            // text stays hidden.
            empty.setText("Videos could not be loaded.");
        }
        ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        empty.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
