/*
 * Renders a complaint's activity feed of Syncable items (recordings, status logs and messages) as
 * list rows. getView inflates a new row on every call without reusing convertView, chooses layout
 * and text by the item's runtime type, and gives every row an accessibility description and the
 * short date. A message counts as the complainant's when its user id equals the complaint user's
 * id. Those rows show the sender's initials; all other messages use the service-provider layout,
 * with a logo loaded from the server when a provider can be found.
 */
package com.torlavio.noiseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torlavio.noiseapp.Config;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.DateFormatter;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Log;
import com.torlavio.noiseapp.models.Message;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Syncable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ActivityArrayAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<Syncable> data;
    /**
     * Supplies the complainant's id that decides which side a message is drawn on.
     */
    private final Complaint complaint;
    private Config config = new Config();


    public ActivityArrayAdapter(Context context, ArrayList<Syncable> data, Complaint complaint) {
        super(context, R.layout.fragment_activity_default_list_item, data);
        this.context = context;
        this.data = data;
        this.complaint = complaint;
    }

    /**
     * A message with no user is never the complainant's, so it is drawn as a provider message.
     */
    private boolean isFromComplainant(Message message, int complainantId) {
        if(message.getUser() != null) {
            int id = message.getUser().getId();
            return id == complainantId;
        } else {
            return false;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Syncable object = data.get(position);
        // At most one of these flags is true. An item of any other type keeps the default row with
        // only the date filled in.
        Boolean isLog = object instanceof Log;
        Boolean isMessage = object instanceof Message;
        Boolean isRecording = object instanceof Recording;
        // The holder is never set as the row's tag; it only groups the view lookups within this
        // call.
        ViewHolder holder = new ViewHolder();

        boolean isSP = false;
        // The default layout serves recordings and logs; the message branch replaces it with
        // another layout.
        View rowView = inflater.inflate(R.layout.fragment_activity_default_list_item, parent, false);
        rowView.setClickable(false);
        rowView.setLongClickable(false);

        DateFormatter df = new DateFormatter();
        // The date is formatted once and used in both the visible date and the content
        // description.
        String shortDate = df.getLocalShortDateString(object.getCreatedAt());

        if(isRecording) {
            Recording recording = (Recording) object;
            holder.textViewTitle = rowView.findViewById(R.id.textViewTitle);
            holder.textViewMessage =  rowView.findViewById(R.id.textViewMessage);
            String message = (recording.getComment() != null)
                    ? recording.getComment()
                    : getContext().getString(R.string.RECORDING_SUBMITTED_INTRO);
            String title = getContext().getString(R.string.RECORDING_SUBMITTED);
            // The description joins the strings with one space after the intro and no other
            // separators.
            rowView.setContentDescription(getContext().getString(R.string.TNA_SYSTEM_MESSAGE) +
                    getContext().getString(R.string.RECORDING_SUBMITTED_INTRO) + " " +
                    getContext().getString(R.string.RECORDING_SUBMITTED ) +
                    getContext().getString(R.string.MESSAGE_RECEIVED) +
                    shortDate);
            holder.textViewTitle.setText(title);
            holder.textViewMessage.setText(message);
        } else if(isLog) {
            Log log = (Log) object;

            holder.textViewTitle = rowView.findViewById(R.id.textViewTitle);
            holder.textViewMessage =  rowView.findViewById(R.id.textViewMessage);
            String message = (log.getProviderComment() != null)
                    ? log.getProviderComment()
                    : getContext().getString(R.string.STATUS_UPDATED);
            // The log's status must not be null here, because it is used for both the title and
            // the description.
            String title = log.getStatus().getTranslatedName(context);
            rowView.setContentDescription(getContext().getString(R.string.TNA_SYSTEM_MESSAGE) +
                    getContext().getString(R.string.STATUS_UPDATED) + " " +
                    log.getStatus().getTranslatedName(context) +
                    getContext().getString(R.string.MESSAGE_RECEIVED) +
                    shortDate);
            holder.textViewTitle.setText(title);
            holder.textViewMessage.setText(message);
        } else if (isMessage) {
            Message message = (Message) object;
            // The complaint must have a user, because its id is read for every message row.
            int complainantId = complaint.getUser().getId();
            if(isFromComplainant(message, complainantId)) {
                rowView = inflater.inflate(R.layout.fragment_activity_user_list_item, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.fragment_activity_service_provider_list_item, parent, false);
                isSP = true;
                // A message with no user takes its logo from the signed-in user's service
                // provider; a user without one sees no logo.
                if(message.getUser()==null && Auth.hasServiceProvider(context)) {
                    holder.imageViewLogo = rowView.findViewById(R.id.imageViewLogo);
                    holder.imageViewLogo.setVisibility(View.VISIBLE);
                    // For provider id 7 this gives the configured APP_URL followed by
                    // "/api/v1/providers/7/logo".
                    String logoUrl =
                            config.get("APP_URL")
                                    + "/api/v1/providers/"
                                    + Auth.getCurrentUser(context).getServiceProvider().getId()
                                    + "/logo";

                    // DiskCacheStrategy.ALL keeps both the original and the resized logo on disk,
                    // so rows seen again do not download it again.
                    Glide.with(context).load(logoUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.imageViewLogo);
                }
                else if(message.getUser() != null && message.getUser().getServiceProvider().getLogo() != null) {
                    holder.imageViewLogo = rowView.findViewById(R.id.imageViewLogo);
                    holder.imageViewLogo.setVisibility(View.VISIBLE);
                    String name = message.getUser().getServiceProvider().getName();
                    String logoUrl =
                            config.get("APP_URL")
                            + "/api/v1/providers/"
                            + message.getUser().getServiceProvider().getId()
                            + "/logo";

                    Glide.with(context).load(logoUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageViewLogo);
                }
            }

            // isSP is false only on the complainant path, where isFromComplainant has already
            // confirmed that the user is not null.
            if(!isSP) {
                holder.textViewInitials = rowView.findViewById(R.id.textViewInitials);
                holder.textViewInitials.setText(message.getUser().getInitials());
                holder.textViewInitials.setVisibility(View.VISIBLE);
                rowView.setContentDescription(getContext().getString(R.string.YOU_WROTE) + ": " + message.getText() +
                        getContext().getString(R.string.MESSAGE_RECEIVED) + shortDate);
            } else {
                rowView.setContentDescription(getContext().getString(R.string.SP_WROTE) + ": " + message.getText() +
                        getContext().getString(R.string.MESSAGE_RECEIVED) + shortDate);
            }
            holder.textViewMessage = rowView.findViewById(R.id.textViewMessage);
            holder.textViewMessage.setText(message.getText());
        }

        // The date view is looked up in the final rowView, so each row layout used here must
        // contain textViewDate.
        holder.textViewDate = rowView.findViewById(R.id.textViewDate);
        holder.textViewDate.setText(shortDate);

        return rowView;
    }

    static class ViewHolder {
        TextView textViewTitle;
        TextView textViewInitials;
        TextView textViewDate;
        TextView textViewMessage;
        CircleImageView imageViewLogo;
        int position;
    }
}
