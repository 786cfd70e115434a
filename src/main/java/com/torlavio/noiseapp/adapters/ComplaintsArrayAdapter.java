/*
 * Lists complaints as one line each, "address1, city", using the platform's simple list row.
 * getView inflates a new row on every call, ignores convertView, and stores the holder as the
 * row's tag.
 */
package com.torlavio.noiseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.models.Complaint;

import java.util.ArrayList;

@Deprecated
public class ComplaintsArrayAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<Complaint> data;

    public ComplaintsArrayAdapter(Context context, ArrayList<Complaint> data) {
        super(context, R.layout.fragment_default_list_item, data);
        this.context = context;
        this.data = data;
    }

    static class ViewHolder {
        TextView name;
        int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        View rowView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        holder = new ViewHolder();

        Complaint complaintData = data.get(position);
        // A complaint without an address shows as an empty row instead of failing.
        String address = "";
        if (complaintData.getAddress() != null) {
            address = complaintData.getAddress().getAddress1() + ", "
                    + complaintData.getAddress().getCity();
        }

        holder.name = rowView.findViewById(android.R.id.text1);
        holder.name.setText(address);

        // The tag is set but never read back, because convertView is not reused.
        rowView.setTag(holder);


        return rowView;
    }

}
