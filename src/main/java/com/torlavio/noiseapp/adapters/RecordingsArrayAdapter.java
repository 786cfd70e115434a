package com.torlavio.noiseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.DateFormatter;
import com.torlavio.noiseapp.models.Recording;

import io.realm.RealmList;

/**
 * Lists a complaint's recordings: date, duration, source and whether the recording and its audio
 * have reached the server. The recording being played is marked.
 */
public class RecordingsArrayAdapter extends ArrayAdapter {
    private final Context context;
    private final RealmList<Recording> data;
    private Recording playingRecording;

    public RecordingsArrayAdapter(Context context, RealmList<Recording> data) {
        // The superclass keeps the list itself, so a recording deleted from it drops out of the
        // count on the next notifyDataSetChanged.
        super(context, R.layout.fragment_recordings_list_item, data);
        this.context = context;
        this.data = data;
    }

    public void setIsPlaying(Recording recording) {
        this.playingRecording = recording;
    }

    public void clearPlaying() {
        this.playingRecording = null;
    }

    static class ViewHolder {
        TextView date;
        TextView duration;
        TextView source;
        TextView playing;
        ImageView synced;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.fragment_recordings_list_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.date = rowView.findViewById(R.id.textViewDate);
        holder.duration = rowView.findViewById(R.id.textViewDuration);
        holder.source = rowView.findViewById(R.id.textViewSource);
        holder.playing = rowView.findViewById(R.id.textViewPlaying);
        holder.synced = rowView.findViewById(R.id.imageViewSynced);

        Recording recording = data.get(position);

        holder.date.setText(new DateFormatter().getLocalShortDateString(recording.getCreatedAt()));

        // The duration is kept in seconds, in whole hours and five-minute steps.
        int seconds = recording.getDuration();
        holder.duration.setText(context.getString(R.string.RECORDING_DURATION, seconds / 3600, (seconds % 3600) / 60));

        // A recording that is still being filed may have no source yet.
        if (recording.getSource() != null) {
            holder.source.setText(recording.getSource().getTranslatedName(context));
        }

        // Synced once the recording has a server id and its audio has been uploaded.
        if (RealmHelper.isSynced(recording) && recording.getAudioFilename() != null) {
            holder.synced.setImageResource(R.drawable.synced);
            holder.synced.setContentDescription(context.getString(R.string.RECORDING_SYNCED));
        } else {
            holder.synced.setImageResource(R.drawable.unsynced);
            holder.synced.setContentDescription(context.getString(R.string.RECORDING_NOT_SYNCED));
        }

        if (playingRecording != null && playingRecording.equals(recording)) {
            holder.playing.setVisibility(View.VISIBLE);
            rowView.setBackgroundResource(R.color.background_grey);
        } else {
            holder.playing.setVisibility(View.GONE);
        }

        rowView.setTag(holder);

        return rowView;
    }
}
