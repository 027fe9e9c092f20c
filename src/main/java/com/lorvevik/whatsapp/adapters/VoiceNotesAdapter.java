/*
 * Lists voice note files, each with its file name and its last-modified date and time in the
 * default locale's format. updateData replaces the whole list by reference and redraws.
 */
package com.lorvevik.whatsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvevik.whatsapp.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The voice note files, each with its name and date; the list may start as null.
 */
public class VoiceNotesAdapter extends BaseAdapter {

    private final Context context;
    private List<File> files;

    public VoiceNotesAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    public void updateData(List<File> files) {
        // Keeps the caller's list itself rather than a copy; passing null empties the view.
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never calls getItem or getView on it.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item__voice_note, parent, false);
        // If the file was removed after it was listed, lastModified returns 0 and the row shows
        // the epoch date.
        File file = files.get(position);
        ((TextView) row.findViewById(R.id.textview__voice_note__name)).setText(file.getName());
        ((TextView) row.findViewById(R.id.textview__voice_note__date)).setText(
                DateFormat.getDateTimeInstance().format(new Date(file.lastModified())));
        return row;
    }
}
