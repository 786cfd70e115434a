/*
 * Spinner adapter that shows each country's name and flag. The closed view and the dropdown both
 * go through getCustomView, so they look the same. Each call inflates a new row and looks the flag
 * up as a drawable named after the country code.
 */
package com.torlavio.noiseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.models.Country;

import java.util.ArrayList;

public class CountryArrayAdapter extends ArrayAdapter {
    private final ArrayList<Country> data;

    public CountryArrayAdapter(Context context, ArrayList<Country> data) {
        super(context, R.layout.fragment_country_spinner, data);
        this.data = data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.fragment_country_spinner, parent, false);
        Country country = data.get(position);
        ((TextView) rowView.findViewById(R.id.textViewName)).setText(country.getName());
        ImageView imageView = rowView.findViewById(R.id.imageViewCountry);
        // The drawable name is the lower-cased code, so "GB" looks for drawable "gb".
        // getIdentifier returns 0 when no such drawable exists in this package.
        int drawableResourceId = getContext().getResources().getIdentifier(country.getCode().toLowerCase(), "drawable", getContext().getPackageName());
        // Glide loads the resource id into the flag view and caches it on disk with
        // DiskCacheStrategy.ALL.
        Glide.with(getContext()).load(drawableResourceId).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        return rowView;
    }
}
