/*
 * Binds gallery entries into a RecyclerView, each shown as a thumbnail. Entries typed YOUTUBE show
 * a YouTube preview image with a play overlay and open FragmentVideo when tapped. All other
 * entries load their image directly and, when the host is GalleryImage, report the tapped position
 * through imgeClick.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvatec.timetochurch.DataModel.DMGlryImg;
import com.torvatec.timetochurch.Fragment.FragmentVideo;
import com.torvatec.timetochurch.GalleryImage;
import com.torvatec.timetochurch.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlryImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DMGlryImg> items;
    Context context;

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param items List<DMGlryImg> containing the gallery images and videos to display.
     */
    public GlryImgAdapter(Context context, List<DMGlryImg> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout for a gallery item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_glryimge, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateItemRows((ItemViewHolder) holder, position);
    }

    private void populateItemRows(final ItemViewHolder holder, final int position) {
        final DMGlryImg item = items.get(position);
        if (item != null) {

            // The type test is exact and case-sensitive; only YOUTUBE gets the play overlay, and
            // both branches set its visibility, so recycled rows stay correct.
            if (item.getType().equals("YOUTUBE")) {
                holder.rr_paly.setVisibility(View.VISIBLE);
                // The stored value is treated as what follows v=, so it is wrapped in a watch URL
                // for the regex to extract the id; for example, abc&t=5 yields abc.
                String videoUrl = ("https://www.youtube.com/watch?v=" + item.getURL());
                String imageURL = "https://img.youtube.com/vi/" + getVideoIdFromYoutubeUrl(videoUrl) + "/0.jpg";
                Picasso.with(context).load(imageURL).into(holder.imgGlry);
            } else {
                holder.rr_paly.setVisibility(View.GONE);
                Picasso.with(context).load("http://" + item.getURL()).into(holder.imgGlry);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getType().equals("YOUTUBE")) {
                        // The raw stored value, not the extracted id, is passed to FragmentVideo
                        // as url.
                        Intent i = new Intent(context, FragmentVideo.class).putExtra("url", item.getURL());
                        context.startActivity(i);
                    } else {
                        // Image taps act only inside GalleryImage and pass the bind-time position.
                        if (context instanceof GalleryImage) {
                            ((GalleryImage) context).imgeClick(position);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    // ViewHolder for gallery items
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgGlry;
        RelativeLayout rr_paly;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imgGlry = itemView.findViewById(R.id.imgGlry);
            rr_paly = itemView.findViewById(R.id.rr_play);
        }
    }

    public String getVideoIdFromYoutubeUrl(String url) {
        String videoId = null;
        String regex = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            videoId = matcher.group(1);
        }
        return videoId;
    }
}
