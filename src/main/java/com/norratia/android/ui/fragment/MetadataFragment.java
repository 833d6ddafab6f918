package com.norratia.android.ui.fragment;

import android.net.Uri;
import android.os.Bundle;

/**
 * The videos whose metadata match the constraints (a JSON list of filters: key, operator, type,
 * value), in the order of the sort model, under a title.
 */
public class MetadataFragment extends DefaultFragment {
    public MetadataFragment() {
    }

    public MetadataFragment(String title, String constraints, int sortModel) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("constraints", constraints);
        args.putInt("sort_model", sortModel);
        setArguments(args);
    }

    @Override
    protected String heading() {
        return getArguments().getString("title");
    }

    @Override
    protected String query() {
        return "sort=" + getArguments().getInt("sort_model") + "&constraints=" + Uri.encode(getArguments().getString("constraints"));
    }
}
