/*
 * Binds a list of condolences to a RecyclerView. A null entry stands for a loading row, and any
 * other entry shows a name, birth and death dates and a photo. getItemViewType picks the row type
 * from the null check, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * item rows through populateItemRows. Tapping a row opens CondolenceDetail for that entry. The
 * list is the caller's own object, which the caller grows and trims and then tells the adapter
 * about.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.CondolenceDetail;
import com.torvatec.timetochurch.DataModel.DMCondolence;
import com.torvatec.timetochurch.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CondolenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same object the constructor received, not a copy, so changes made by the owner show up once
     * the adapter is notified.
     */
    private List<DMCondolence> items;
    Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public CondolenceAdapter(Context context, List<DMCondolence> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // A null entry got VIEW_TYPE_LOADING from getItemViewType, so only real entries get the
        // condolence layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_condolence, parent, false);
            vh = new ItemViewHolder(vi);
        } else {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(vi);
        }
        return vh;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_bdate, tv_ddate;
        ImageView imgv;

        public ItemViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.name);
            tv_bdate = v.findViewById(R.id.bdate);
            tv_ddate = v.findViewById(R.id.ddate);
            imgv = v.findViewById(R.id.pimgv);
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
        if (viewHolder instanceof ItemViewHolder) {
            populateItemRows((ItemViewHolder) viewHolder, position);
        } else if (viewHolder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) viewHolder, position);
        }
    }

    private void populateItemRows(ItemViewHolder viewHolder, final int position) {
        final DMCondolence item = items.get(position);
        if (item != null) {
            viewHolder.tv_name.setText(item.getName());
            viewHolder.tv_bdate.setText("Born : " + item.getBdate());
            viewHolder.tv_ddate.setText("Death : " + item.getDdate());
            if (item.getImgURL() != null && !item.getImgURL().isEmpty() && !item.getImgURL().equals("null")) {
                Picasso.with(context).load("http://" + item.getImgURL()).into(viewHolder.imgv);
            } else {
                // Set explicitly because a recycled row may still show the previous entry's photo.
                viewHolder.imgv.setImageResource(R.drawable.ic_profile);
            }

            // Replaced on every bind, so a recycled row opens the entry it now shows rather than
            // an earlier one.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CondolenceDetail.class);
                    // The numeric id goes as a String, e.g. 42 becomes "42".
                    intent.putExtra("conID", String.valueOf(item.getID()));
                    context.startActivity(intent);
                }
            });
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows instead of a NullPointerException.
        return items == null ? 0 : items.size();
    }
}
