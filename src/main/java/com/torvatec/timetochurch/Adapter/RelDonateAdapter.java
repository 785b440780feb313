/*
 * Lists donation history entries in a RecyclerView, each row showing a cause name and an amount.
 * There is a single row layout, so every holder is an ItemViewHolder. Binding copies the two text
 * values from the entry at that position.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DataModelDonHis;
import com.torvatec.timetochurch.R;

import java.util.List;

public class RelDonateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DataModelDonHis> items;
    Context context;

    /**
     * Keeps the caller's list itself, so changes to it appear once the adapter is notified.
     */
    public RelDonateAdapter(Context context, List<DataModelDonHis> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rlted_dlist, parent, false);
        return new ItemViewHolder(vi);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_amount;
        public ItemViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.cause_history);
            tv_amount = v.findViewById(R.id.amount_history);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        populateItemRows((ItemViewHolder) viewHolder, position);

    }

    private void populateItemRows(ItemViewHolder viewHolder, int position) {

        DataModelDonHis item = items.get(position);
        if (item != null) {
            viewHolder.tv_name.setText(item.getName());
            viewHolder.tv_amount.setText(item.getAmount());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0:items.size();
    }
}
