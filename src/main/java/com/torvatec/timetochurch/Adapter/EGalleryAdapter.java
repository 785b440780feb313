/*
 * Adapts a list of event gallery entries to a RecyclerView. getItemViewType tests each entry for
 * null, onCreateViewHolder inflates either the event card or the loading layout, and
 * onBindViewHolder sends item rows to populateItemRows. Binding fills the texts and loads the
 * picture with Picasso from a source chosen by the entry's image type. It also toggles the play
 * button and sets a tap handler that starts GalleryImage. The list is the caller's object and is
 * read live at each position.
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

import com.squareup.picasso.Picasso;
import com.torvatec.timetochurch.DataModel.DataModelEGallery;
import com.torvatec.timetochurch.GalleryImage;
import com.torvatec.timetochurch.R;

import java.util.List;

/**
 * Completed events with their image or YouTube thumbnail and gallery counts. A null entry in items
 * is shown as a loading row, and tapping an event opens its gallery.
 */
public class EGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied, so the owner's later edits are seen after it notifies the adapter.
     */
    private List<DataModelEGallery> items;
    Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public EGalleryAdapter(Context context, List<DataModelEGallery> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch returns its own holder class, which onBindViewHolder tells apart with
        // instanceof.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_egallery, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            populateItemRows((ItemViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    private void populateItemRows(ItemViewHolder holder, int position) {
        // Final so the anonymous click listener below can capture it.
        final DataModelEGallery item = items.get(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_disc.setText(item.getDisc());
        holder.tv_date.setText(item.getDate());
        holder.tv_imgCount.setText(item.getImgCount());
        holder.tv_vidCount.setText(item.getVidCount());

        // A YouTube event image is a bare video id, shown by its thumbnail.
        if (item.getImageType().equals("YOUTUBE")) {
            // The thumbnail address is built by putting the id into the fixed img.youtube.com path
            // and asking for image 0.jpg, so no scheme prefixing is needed.
            Picasso.with(context).load("https://img.youtube.com/vi/" + item.getImgURL() + "/0.jpg").into(holder.img_event);
            // Both branches set visibility, so a recycled row never keeps the play button of the
            // entry it showed before.
            holder.btnPlay.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(context).load("http://" + item.getImgURL()).into(holder.img_event);
            holder.btnPlay.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry's gallery travels in the extra named GlryImages. A new listener is set
                // on each bind, so recycled rows open their own entry.
                Intent i = new Intent(context, GalleryImage.class).putExtra("GlryImages", item.getGallery());
                context.startActivity(i);
            }
        });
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
        // No list means no rows.
        return items == null ? 0 : items.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_disc, tv_date, tv_imgCount, tv_vidCount;
        ImageView img_event, btnPlay;

        /**
         * Views are looked up once per inflated card and reused on every bind.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.title);
            tv_disc = itemView.findViewById(R.id.disc);
            tv_date = itemView.findViewById(R.id.date);
            tv_imgCount = itemView.findViewById(R.id.img_count);
            tv_vidCount = itemView.findViewById(R.id.vid_count);
            img_event = itemView.findViewById(R.id.post_image);
            btnPlay = itemView.findViewById(R.id.button_play);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
