/*
 * Fills a RecyclerView with donation history rows. The row layout is chosen from getItemViewType,
 * and text fields are filled only for item rows. The adapter keeps the caller's list object, so
 * the owner edits that list and then notifies the adapter.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DataModelDonHis;
import com.torvatec.timetochurch.R;

import java.util.List;

/**
 * A null entry in items is shown as a loading row with a progress bar. Every other entry is a
 * donation with its date, category and amount.
 */
public class DonationHisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so position lookups read the owner's current contents.
     */
    private List<DataModelDonHis> items;
    Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public DonationHisAdapter(Context context, List<DataModelDonHis> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            // item_donation_history is used for real entries, and the shared item_loading layout
            // for null ones.
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_donation_history, parent, false);
            vh = new ItemViewHolder(vi);
        } else {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(vi);
        }
        return vh;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date,tv_name,tv_amount;

        public ItemViewHolder(View v) {
            super(v);
            tv_date = v.findViewById(R.id.date_history);
            tv_name = v.findViewById(R.id.cause_history);
            tv_amount = v.findViewById(R.id.amount_history);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof ItemViewHolder){
            populateItemRows((ItemViewHolder) viewHolder, position);
        }else if(viewHolder instanceof LoadingViewHolder){
            showLoadingView((LoadingViewHolder) viewHolder, position);
        }
    }

    private void populateItemRows(ItemViewHolder viewHolder, int position) {
        // No null check: only positions that getItemViewType marks as items reach an
        // ItemViewHolder.
        DataModelDonHis item = items.get(position);
        viewHolder.tv_date.setText(item.getDate());
        // The donation's name goes into the cause_history view.
        viewHolder.tv_name.setText(item.getName());
        // The amount is a String, so setText shows it as text; an int here would be taken as a
        // resource id.
        viewHolder.tv_amount.setText(item.getAmount());
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed
    }

    @Override
    public int getItemViewType(int position) {
        // Called before creating or binding, so the null test decides which holder a position
        // gets.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Zero rows when no list was given.
        return items == null ? 0:items.size();
    }
}
