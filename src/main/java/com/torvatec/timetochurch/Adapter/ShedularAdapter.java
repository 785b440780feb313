/*
 * Adapts a list of DMShedular entries into RecyclerView rows, where a null entry stands for a
 * loading row with a progress bar. getItemViewType picks the row kind for each position.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends item rows to
 * populateItemRows. Tapping an item row opens SchedularDetailview with the entry's id. The
 * constructor stores the caller's list reference without copying, so later changes to that list
 * are shown once the adapter is notified.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMShedular;
import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.SchedularDetailview;

import java.util.List;

public class ShedularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DMShedular> items;

    /**
     * getItemViewType returns 0 for a non-null entry and 1 for a null placeholder, and
     * onCreateViewHolder branches on the same values.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Context context;

    public ShedularAdapter(Context context, List<DMShedular> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than VIEW_TYPE_ITEM falls through to the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            // Passing false lets the parent supply layout params without attaching the view,
            // because RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shedular, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            populateItemRows((ItemViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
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

    private void populateItemRows(ItemViewHolder viewHolder, int position) {
        final DMShedular item = items.get(position);
        // Item holders are created only for non-null entries, so this check guards against the
        // list changing between the type lookup and the bind.
        if (item != null) {

            viewHolder.tv_title.setText(item.getTitle());
            viewHolder.tv_dis.setText(item.getDisc());
            viewHolder.tv_date.setText(item.getDate());
            viewHolder.tv_month.setText(item.getMonth());

            // A recycled row is bound again for each new position, and each bind replaces the
            // listener, so a tap always opens the entry currently shown.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, SchedularDetailview.class);
                    // The int id is concatenated with "" to make a String extra, so 42 becomes
                    // "42"; the receiver must read "ID" as a String, not as an int.
                    i.putExtra("ID",item.getId()+"");
                    context.startActivity(i);

                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading placeholder, for example at the end of the list while
        // more rows are fetched.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {

    }
}
