/*
 * Lists tracks by name in a RecyclerView and hands taps back to the host screen. Every position
 * uses the same row layout. When the context is a Music activity, a tap calls actionplaysong with
 * that row's position, and the host decides which track to play.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMMusic;
import com.torvatec.timetochurch.Music;
import com.torvatec.timetochurch.R;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DMMusic> items;
    Context context;

    public MusicAdapter(Context context, List<DMMusic> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new ItemViewHolder(vi);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView imageView;

        public ItemViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.title);
            imageView = v.findViewById(R.id.icon_music);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Only one view type exists, so every holder is an ItemViewHolder.
        populateItemRows((ItemViewHolder) viewHolder, position);

    }

    private void populateItemRows(ItemViewHolder viewHolder, final int position) {
        DMMusic item = items.get(position);
        if (item != null) {
            viewHolder.tv_name.setText(item.getName());
        }

        // The position is captured at bind time. The listener is set again on every bind, so a
        // reused row reports its current position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (context instanceof Music) {
                    ((Music) context).actionplaysong(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0:items.size();
    }
}
