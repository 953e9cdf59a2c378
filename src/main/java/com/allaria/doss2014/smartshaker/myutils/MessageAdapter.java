/*
 * Turns a list of Message objects into list rows by inflating list_item_message and caching its
 * four child views in a ViewHolder stored as the row's tag. getView fills the texts from the
 * Message at that position. It hands the icon to Picasso, which loads the image asynchronously
 * into the ImageView.
 */
package com.allaria.doss2014.smartshaker.myutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.doss2014.smartshaker.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** One row per message: its icon (loaded from imageUrl), title, subtitle and date. */
public class MessageAdapter extends ArrayAdapter<Message> {

    /**
     * Holds a row's child views so recycled rows skip repeated findViewById lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView date;
    }

    public MessageAdapter(Context context, ArrayList<Message> messages) {
        super(context, R.layout.list_item_message, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle; otherwise the holder set as the tag
        // on first inflation is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_message, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.message_icon);
            holder.title = convertView.findViewById(R.id.message_title);
            holder.subtitle = convertView.findViewById(R.id.message_subtitle);
            holder.date = convertView.findViewById(R.id.message_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = getItem(position);
        holder.title.setText(message.getTitle());
        holder.subtitle.setText(message.getSubtitle());
        holder.date.setText(message.getDate());
        // Picasso refuses an empty path; null just leaves the icon empty.
        String imageUrl = message.getImageUrl();
        // The trim check also treats a URL made only of whitespace as missing, not just an empty
        // one.
        Picasso.with(getContext())
                .load(imageUrl == null || imageUrl.trim().isEmpty() ? null : imageUrl)
                .into(holder.icon);
        return convertView;
    }
}
