/*
 * Lists completed events with their title, description, date and month, and shows a loading row
 * wherever the list holds null. getItemViewType picks the row type from whether the entry is null,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder fills event rows, while
 * loading rows need no binding. A tap on an event row passes its position to the hosting
 * CompletedEvent activity through fucClickComEvent.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.CompletedEvent;
import com.torvatec.timetochurch.DataModel.DMShedular;
import com.torvatec.timetochurch.R;

import java.util.List;

public class ComEvntAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes: getItemViewType returns them and onCreateViewHolder compares against them,
     * so the two values must stay different.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * May contain nulls, and each null becomes a loading row.
     */
    private List<DMShedular>items;
    Context context;

    public ComEvntAdapter(Context context,List<DMShedular> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cm_event, parent, false);
            return new ComEvntAdapter.ItemViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ComEvntAdapter.LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof ComEvntAdapter.ItemViewHolder) {
            final ItemViewHolder mHolder = (ItemViewHolder) holder;
            populateItemRows(mHolder, position);
        } else if(holder instanceof ComEvntAdapter.LoadingViewHolder) {
            LoadingViewHolder mHolder = (LoadingViewHolder) holder;
            showLoadingView(mHolder, position);
        }
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title,tv_dis,tv_date,tv_month;

        public ItemViewHolder(View itemView) {
            super(itemView);


            tv_title = itemView.findViewById(R.id.title);
            tv_dis = itemView.findViewById(R.id.disc);
            tv_date = itemView.findViewById(R.id.date);
            tv_month = itemView.findViewById(R.id.month);


        }
    }


    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }




    private void populateItemRows(ItemViewHolder holder, final int position) {

        final DMShedular item = items.get(position);

        // The date and month texts are shown as stored, with no parsing here.
        if (item != null) {

            holder.tv_title.setText(item.getTitle());
            holder.tv_dis.setText(item.getDisc());
            holder.tv_date.setText(item.getDate());
            holder.tv_month.setText(item.getMonth());

        }

        // Set even when the entry is null. The activity receives the position captured at this
        // bind, not the item itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                // The tap is ignored unless the context is a CompletedEvent.
                if (context instanceof CompletedEvent) {

                    ((CompletedEvent) context).fucClickComEvent(position);


                }
            }


        });

    }


    /**
     * Loading rows show the inflated progress bar as it is, so there is nothing to bind.
     */
    private void showLoadingView(LoadingViewHolder holder, int position) {

    }


    @Override
    public int getItemViewType(int position) {
        // A null element at any position makes that position a loading row. The list itself must
        // not be null when this is called.
        return items.get(position) == null ? VIEW_TYPE_LOADING :VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (items == null) ? 0 : items.size();
    }



}
