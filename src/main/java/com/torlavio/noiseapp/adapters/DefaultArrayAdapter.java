/*
 * Lists Image models as rows that show a translated name and an icon. Both constructors keep the
 * list for getView and give ArrayAdapter an array copy of it. getView inflates a new row each
 * time, asks ImageResolver for the item's icon and a default placeholder, and loads them with
 * Glide.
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
import com.torlavio.noiseapp.libraries.ImageResolver;
import com.torlavio.noiseapp.models.Image;

import io.realm.RealmResults;

import java.util.List;

public class DefaultArrayAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * getView reads items from this list by position, while the superclass counts rows from its
     * own array copy.
     */
    private final List<? extends Image> data;
    private ImageResolver imageResolver;

    public DefaultArrayAdapter(Context context, RealmResults<? extends Image> data) {
        // The superclass gets a snapshot array, so the count stays fixed even if the Realm results
        // change later. data must still hold at least as many items, or getView fails on a missing
        // index.
        super(context, R.layout.fragment_default_list_item, data.toArray());
        this.context = context;
        this.data = data;
        this.imageResolver = new ImageResolver(context);
    }

    public DefaultArrayAdapter(Context context, List<? extends Image> data) {
        super(context, R.layout.fragment_default_list_item, data.toArray());
        this.context = context;
        this.data = data;
        this.imageResolver = new ImageResolver(context);
    }

    static class ViewHolder {
        TextView name;
        ImageView image;
        int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        View rowView = inflater.inflate(R.layout.fragment_default_list_item, parent, false);

        holder = new ViewHolder();

        Image imageData = data.get(position);
        holder.name = rowView.findViewById(R.id.nameLabel);
        holder.image = rowView.findViewById(R.id.image);

        // The name is translated with this adapter's context.
        holder.name.setText(imageData.getTranslatedName(context));
        // The icon is passed to Glide exactly as ImageResolver returns it; the default icon shows
        // while it loads.
        Object icon = imageResolver.getIcon(imageData);
        Glide.with(context)
                .load(icon)
                .placeholder(imageResolver.getDefaultIcon())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);

        // The tag is set but never read, because convertView is not reused.
        rowView.setTag(holder);

        return rowView;
    }



}
