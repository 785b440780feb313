/*
 * Shows the current user's own likes and comments as RecyclerView rows, one row per DMActivitylog
 * entry in the list given to the constructor. onCreateViewHolder inflates item_activitylog and
 * keeps its views in an ItemViewHolder. onBindViewHolder passes each holder to populateItemRows,
 * which chooses the action and category labels from the entry's feed type and user action. It then
 * uses Picasso to load two pictures: the entry's church picture and the user's profile picture,
 * which it reads from shared preferences.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMActivitylog;
import com.torvatec.timetochurch.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivityLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Held by reference, so later binds read whatever the caller has put in this list.
     */
    private List<DMActivitylog> items;
    Context context;
    /**
     * Static, so every instance of this adapter shares it. It is reassigned on each bind before it
     * is read.
     */
    private static SharedPreferences prefs;

    public ActivityLogAdapter(Context context,List<DMActivitylog> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activitylog, parent, false);
        return new ActivityLogAdapter.ItemViewHolder(v);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


            ItemViewHolder mHolder = (ItemViewHolder) holder;
            populateItemRows(mHolder, position);

    }



    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date,tv_chName,tv_status,tv_action;
        ImageView userImgV,cImgeV;
        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_action = itemView.findViewById(R.id.user_action);
            tv_chName = itemView.findViewById(R.id.ch_name);
            tv_status = itemView.findViewById(R.id.event);
            tv_date = itemView.findViewById(R.id.date);
            cImgeV = itemView.findViewById(R.id.ch_imgv);
            userImgV = itemView.findViewById(R.id.imgv);

        }
    }


    /**
     * Any user action other than "like" is shown as a comment. Only the feed types "music_album"
     * and "bible_verse" get their own like category. Every comment is labelled "POST" whatever its
     * feed type.
     */
    private void populateItemRows(ActivityLogAdapter.ItemViewHolder holder, int position) {

        final DMActivitylog item = items.get(position);


        // A null entry skips every step below, so the holder keeps the texts and pictures of its
        // previous bind.
        if (item != null) {


            if(item.getFeedType().equals("music_album"))
            {
                if(item.getUsrAction().equals("like"))
                {
                    holder.tv_action.setText("You liked");
                    holder.tv_status.setText("MUSIC");
                }
                else
                {
                    holder.tv_action.setText("You Commented");
                    holder.tv_status.setText("POST");
                }
            }
            else if(item.getFeedType().equals("bible_verse"))
            {
                if(item.getUsrAction().equals("like"))
                {
                    holder.tv_action.setText("You liked");
                    holder.tv_status.setText("BIBLE VERSE");
                }
                else
                {
                    holder.tv_action.setText("You Commented");
                    holder.tv_status.setText("POST");
                }
            }
            else
            {
                if(item.getUsrAction().equals("like"))
                {
                    holder.tv_action.setText("You liked");
                    holder.tv_status.setText("POST");
                }
                else
                {
                    holder.tv_action.setText("You Commented");
                    holder.tv_status.setText("POST");
                }
            }

            holder.tv_chName.setText(item.getChName());
            holder.tv_date.setText(item.getDate());

            Picasso.with(context).load("http://"+item.getChURL()).into(holder.cImgeV);

            // Every row reads the same "ProfileURL" preference, so each row shows the current
            // user's picture rather than one tied to the entry.
            prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

            String imgURL = prefs.getString("ProfileURL", "");
            Picasso.with(context).load("http://"+imgURL).into(holder.userImgV);

       }
    }





    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a failure.
        return (items == null) ? 0 : items.size();
    }




}
