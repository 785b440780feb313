/*
 * Lists music albums with their names and song counts, and opens the Music screen when an album's
 * row is tapped. populateItemRows binds each row: it sets both texts and attaches a click listener
 * that captures that row's DMAlbum. The listener then builds the Intent from that album's ID.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMAlbum;
import com.torvatec.timetochurch.Music;
import com.torvatec.timetochurch.R;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DMAlbum> items;
    Context context;

    public AlbumAdapter(Context context, List<DMAlbum> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new AlbumAdapter.ItemViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        AlbumAdapter.ItemViewHolder mHolder = (AlbumAdapter.ItemViewHolder) holder;
        populateItemRows(mHolder, position);

    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_mCount;


        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.a_name);
            tv_mCount = itemView.findViewById(R.id.m_count);


        }
    }


    /**
     * A null entry gets no text and no click listener, so a recycled holder keeps what its last
     * bind set.
     */
    private void populateItemRows(final AlbumAdapter.ItemViewHolder holder, final int position) {

        final DMAlbum item = items.get(position);


        if (item != null) {


            holder.tv_name.setText(item.getName());
            holder.tv_mCount.setText("Songs : "+item.getMcount());

            // A new listener replaces the old one on every bind, so the listener captures the
            // album that is shown now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An album with no songs is not opened, so a tap on it does nothing.
                    if(item.getMcount()>0) {
                        Intent intent = new Intent(context, Music.class);
                        Bundle mBundle = new Bundle();

                        // The ID becomes a string by concatenation with "", so an ID of 12 is
                        // passed as "12" under the key "AlbumID".
                        mBundle.putString("AlbumID", item.getID() + "");
                        intent.putExtras(mBundle);

                        context.startActivity(intent);
                    }
                }
            });


        }
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (items == null) ? 0 : items.size();
    }


}
