/*
 * Displays notice board posts with a title, description, date and optional image, plus a progress
 * row for each null entry. getItemViewType maps a null entry to the loading type, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder dispatches on the holder
 * class and fills item rows from the post at that position. Post images load through Picasso into
 * a frame that is hidden when the post has no image.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMNotBoard;
import com.torvatec.timetochurch.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DMNotBoard> items;
    Context context;
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public NotBoardAdapter(Context context, List<DMNotBoard> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noticeboard, parent, false);
            vh = new ItemViewHolder(vi);
        } else {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(vi);
        }
        return vh;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title,tv_dis,tv_date;
        ImageView post_image;
        /**
         * Container around the image. Its visibility, not the ImageView's, decides whether the
         * image takes space in the row.
         */
        FrameLayout fl_img;
        public ItemViewHolder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.title);
            tv_dis = v.findViewById(R.id.disc);
            tv_date = v.findViewById(R.id.date);
            post_image = v.findViewById(R.id.imgv);
            fl_img = v.findViewById(R.id.fl_img);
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

        // The holder class mirrors the view type chosen for the position, so the casts match.
        if(viewHolder instanceof ItemViewHolder){
            populateItemRows((ItemViewHolder) viewHolder, position);
        }else if(viewHolder instanceof LoadingViewHolder){
            showLoadingView((LoadingViewHolder) viewHolder, position);
        }

    }

    private void populateItemRows(ItemViewHolder viewHolder, int position) {

        DMNotBoard item = items.get(position);
        if (item != null) {
            viewHolder.tv_title.setText(item.getTitle());
            viewHolder.tv_dis.setText(item.getDisc());
            viewHolder.tv_date.setText(item.getDate());
            if (item.getImageurl() != null && !item.getImageurl().isEmpty() && !item.getImageurl().equals("null")) {
                viewHolder.fl_img.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load("http://" + item.getImageurl())
                        .into(viewHolder.post_image);
            }else {
                // Holders are reused, so the frame must be hidden explicitly. Otherwise a row that
                // once showed an image would keep its frame visible for a post without one.
                viewHolder.fl_img.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Nothing to bind here; the loading layout shows its progress bar as inflated.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed
    }

    @Override
    public int getItemViewType(int position) {

        // Null entries render as progress rows.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0:items.size();
    }
}
