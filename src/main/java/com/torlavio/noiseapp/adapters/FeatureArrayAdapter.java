/*
 * An ArrayAdapter over a list of Feature objects that inflates one fragment_feature_list_item row
 * per position and sets its textViewName to that feature's name.
 */
package com.torlavio.noiseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.models.Feature;

import java.util.ArrayList;

/**
 * Lists the personal diary plan's features, one line each.
 */
public class FeatureArrayAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<Feature> data;

    public FeatureArrayAdapter(Context context, ArrayList<Feature> data) {
        // The superclass holds the same list, so the row count follows it.
        super(context, R.layout.fragment_feature_list_item, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. The row is not
        // attached to parent, so the list lays it out.
        View rowView = inflater.inflate(R.layout.fragment_feature_list_item, parent, false);
        ((TextView) rowView.findViewById(R.id.textViewName)).setText(data.get(position).getName());
        return rowView;
    }
}
